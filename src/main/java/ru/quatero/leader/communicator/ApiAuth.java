/*
 * Logs a visitor in, and because this is a form-encoded POST, lgn and pswd go in the request body
 * rather than the URL.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Авторизация посетителя
 */
public interface ApiAuth {
    @FormUrlEncoded
    @POST("/index.php?method=auth")
    Call<RawAuth> auth(
            @Field("lgn") String lgn,
            @Field("pswd") String pswd
    );
}
