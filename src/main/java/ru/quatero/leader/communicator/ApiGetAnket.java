/*
 * Fetches the get_anket data for one expo id and parses it into RawGetAnket.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetAnket {

    @GET("/index.php?method=get_anket")
    Call<RawGetAnket> getAnket(
            @Query("expo_id") long expo_id
    );
}
