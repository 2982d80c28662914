/*
 * Sends a visitor's registration and contact details to the add_cart method and returns a
 * RawApiAnswer.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Наборы параметров, передаваемые в сервис по адресу "/index.php?method=add_cart"
 */
public interface ApiAddCart {
    /**
     * Each argument is appended as a query parameter. Retrofit omits nulls, so a null Integer
     * expo_id drops that key, and the leading slash resolves the path against the host root.
     */
    @GET("/index.php?method=add_cart")
    Call<RawApiAnswer> apiAddCart(
            @Query("email") String email,
            @Query("lastname") String lastname,
            @Query("firstname") String firstname,
            @Query("secondname") String secondname,

            @Query("cartkey") String cartkey,
            @Query("datecheck") String datecheck,

            @Query("mobilephone") String mobilephone,
            @Query("expo_id") Integer expo_id,

            @Query("city") String city,
            @Query("company") String company,
            @Query("post") String post,
            @Query("email_biz") String email_biz,
            @Query("website") String website,
            @Query("regtype") String regtype,
            @Query("visitor_status_id") String visitor_status_id,
            @Query("phone") String phone
    );
}
