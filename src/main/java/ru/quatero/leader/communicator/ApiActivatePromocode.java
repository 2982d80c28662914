/*
 * Sends a code as promocode to the index2.php activate_promocode method and parses the reply into
 * RawActivatePromocode.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Активация промокода
 */
public interface ApiActivatePromocode {

    @GET("/index2.php?method=activate_promocode")
    Call<RawActivatePromocode> apiActivatePromocode(
            @Query("promocode") String prom


    );
}
