/*
 * Declares a Retrofit multipart POST to index.php that sends several text parts plus one file part
 * and parses the reply as RawAddMeetExt.
 */
package ru.quatero.leader.communicator;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiUpdUserAvatar {
    /**
     * Each text field travels as a named RequestBody part, while the file part names itself and
     * its content type through MultipartBody.Part, so its annotation carries no name.
     */
    @Multipart
    @POST("/index.php")
    Call<RawAddMeetExt> apiUpdUserAvatar(
            @Part("method") RequestBody method,
            @Part("api") RequestBody api,
            @Part("app") RequestBody app,
            @Part("lgn") RequestBody lngn,
            @Part("pswd") RequestBody pswd,
            @Part("devicekey") RequestBody devicekey,
            @Part("lang") RequestBody lang,
            @Part("avatar_params") RequestBody avatar_params,
            @Part MultipartBody.Part avatar
    );
}
