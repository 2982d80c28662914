/*
 * Sends a meet number, cart key, expo id and company id to the index2.php add_meet method and
 * parses the reply as RawAddMeet.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Добавить встречу
 */
public interface ApiAddMeet {
    @GET("/index2.php?method=add_meet")
    Call<RawAddMeet> apiAddMeet
            (@Query("meet_number") String meet_number,
             @Query("cartkey") String cartkey,
             @Query("expo_id") long expo_id,
             @Query("comp_id") long comp_id
            );
}
