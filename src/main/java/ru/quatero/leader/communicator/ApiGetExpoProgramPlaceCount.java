/*
 * Asks get_expo_program_place_count for the number of places at one program event of an expo and
 * returns RawGetExpoProgramPlaceCount.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Количество мест на событии программы выставки
 */
public interface ApiGetExpoProgramPlaceCount {
    @GET("/index.php?method=get_expo_program_place_count")
    Call<RawGetExpoProgramPlaceCount> getExpoProgramPlaceCount(
            @Query("expo_id") long expo_id,
            @Query("program_id") long program_id

    );
}
