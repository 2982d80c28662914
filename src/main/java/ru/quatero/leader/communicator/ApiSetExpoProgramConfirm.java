/*
 * Sends a status_id for one program event of an expo through set_expo_program_confirm and returns
 * RawApiAnswer.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Подтвердить участие в событии на выставке
 */
public interface ApiSetExpoProgramConfirm {
    @GET("/index.php?method=set_expo_program_confirm")
    Call<RawApiAnswer> setExpoProgramConfirm(
            @Query("expo_id") long expo_id,
            @Query("program_id") long program_id,
            @Query("status_id") long status_id
    );
}
