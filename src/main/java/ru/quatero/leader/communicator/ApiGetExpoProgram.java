/*
 * Downloads the event program of one exposition from get_expo_program as RawGetExpoProgram.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Программа выставки
 */
public interface ApiGetExpoProgram {
    @GET("/index.php?method=get_expo_program")
    Call<RawGetExpoProgram> getExpoProgram(
            @Query("expo_id") long expo_id
    );
}
