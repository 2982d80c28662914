/*
 * Reports a visit to a company stand at an expo through add_vizit, with items passed as one
 * string.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Отправить параметры посещения пользователя
 */
public interface ApiAddVizit {
    @GET("/index.php?method=add_vizit")
    Call<RawApiAnswer> apiAddVizit(
            @Query("cartkey") String cartkey,
            @Query("datecheck") String datecheck,
            @Query("expo_id") long expo_id,
            @Query("comp_id") long comp_id,
            @Query("stand_id") long stand_id,
            @Query("items") String items
    );
}
