/*
 * Fetches data sets for several expositions in one request, with expo_ids, ds_names and datestart
 * as strings the caller builds.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Получить данные по выставкам
 */
public interface ApiGetExpositionsData {

    @GET("/index.php?method=get_expositions_data")
    Call<RawGetExpositionsData> GetExpositionsData(
            @Query("expo_ids") String expo_ids,
            @Query("ds_names") String ds_names,
            @Query("datestart") String datestart
    );
}
