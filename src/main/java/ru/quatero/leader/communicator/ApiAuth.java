package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Авторизация посетителя
 */
public interface ApiAuth {
    @GET("/index.php?method=auth")
    Call<RawAuth> auth(
            @Query("lgn") String lgn,
            @Query("pswd") String pswd
    );
}
