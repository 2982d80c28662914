/*
 * Loads one exposition's data by id from get_exposition into RawGetExposition.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExposition {
    @GET("/index.php?method=get_exposition")
    Call<RawGetExposition> getExposition(
            @Query("expo_id") long expoId
    );
}
