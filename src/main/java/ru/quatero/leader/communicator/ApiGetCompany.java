/*
 * Loads one company's details by comp_id from get_company into RawGetCompany.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetCompany {

    @GET("/index.php?method=get_company")
    Call<RawGetCompany> getCompany(
            @Query("comp_id") long comp_id
    );
}
