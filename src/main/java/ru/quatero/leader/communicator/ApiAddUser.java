/*
 * Registers a user from an email, name parts and a mobile phone through add_user.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Регистрация пользователя и участника
 */
public interface ApiAddUser {
    /**
     * lgn, pswd and ignore_dns are fixed in the path, and Retrofit appends the arguments after
     * them.
     */
    @GET("/index.php?method=add_user&lgn=mobile_app&pswd=PASSWORD_PLACEHOLDER&ignore_dns=0")
    Call<RawApiAnswer> addUser(
            @Query("email") String email,
            @Query("lastname") String lastName,
            @Query("firstname") String firstName,
            @Query("secondname") String secondname,
            @Query("mobilephone") String mobilePhone
    );


}
