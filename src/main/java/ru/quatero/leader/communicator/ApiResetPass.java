/*
 * Starts password recovery for an email, with lgn and pswd fixed in the path.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Восстановление пароля пользователя
 */
public interface ApiResetPass {
    @GET("/index.php?method=reset_pass&lgn=mobile_app&pswd=PASSWORD_PLACEHOLDER")
    Call<RawApiAnswer> resetPass(
            @Query("email") String email
    );
}
