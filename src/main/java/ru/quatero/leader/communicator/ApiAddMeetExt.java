/*
 * Sends an extra data item for a meeting as a multipart POST to index2.php and returns
 * RawAddMeetExt.
 */
package ru.quatero.leader.communicator;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Обновить доп данные пользователя
 */
public interface ApiAddMeetExt {
    /**
     * The method name, lgn, pswd and devicekey travel as form parts rather than in the URL. Each
     * RequestBody part is named by its annotation, while dataPart carries its own name and
     * headers.
     */
    @Multipart
    @POST("/index2.php")
    Call<RawAddMeetExt> apiAddMeetExt
            (@Part("method") RequestBody method,
             @Part("api") RequestBody api,
             @Part("app") RequestBody app,
             @Part("lgn") RequestBody lgn,
             @Part("pswd") RequestBody pswd,
             @Part("devicekey") RequestBody devicekey,
             @Part("lang") RequestBody lang,

             @Part("meet_id") RequestBody meet_id,
             @Part("type") RequestBody type,
             @Part("value") RequestBody value,
             @Part MultipartBody.Part dataPart,
             @Part("datecheck") RequestBody datecheck
            );
}
