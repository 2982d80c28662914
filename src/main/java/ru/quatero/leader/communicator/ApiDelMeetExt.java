/*
 * Removes one extra record from a meeting through the index2.php del_meet_ext method, identified
 * by expo, record and meeting ids.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Удалить приглашение
 */
public interface ApiDelMeetExt {
    @GET("/index2.php?method=del_meet_ext")
    Call<RawApiAnswer> apiDelMeetExt
            (@Query("expo_id") long expo_id,
             @Query("meet_ext_id") long meet_ext_id,
             @Query("meet_id") long meet_id
            );
}
