/*
 * Fetches upcoming expositions for the visitor with a request that carries no parameters.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiGetNextExpositions {

    @GET("/index.php?method=get_next_expositions_for_visitor")
    Call<RawGetNextExpositions> getNextExpositions();

}
