/*
 * Updates a meeting's status through index2.php set_meet_status, with a datecheck string that the
 * caller formats and a message that is dropped from the URL when null.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Подтверждению / отмена встречи
 */
public interface ApiSetMeetStatus {
    @GET("/index2.php?method=set_meet_status")
    Call<RawApiAnswer> apiSetMeetStatus
            (@Query("meet_id") long meet_id,
             @Query("status") long status,
             @Query("message") String message,
             @Query("datecheck") String datecheck
            );
}
