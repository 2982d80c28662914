/*
 * Lists the surveys of a company at an expo, taking both ids as int rather than long.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetSurveys {

    /**
     * Список опросников
     */
    @GET("/index.php?method=get_surveys")
    Call<RawGetSurveys> getSurveys(
            @Query("expo_id") int expo_id,
            @Query("comp_id") int comp_id
    );

}
