/*
 * Sends a device token for an expo to the index2.php set_device_token method and returns
 * RawApiAnswer.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Передать токен устройства
 */
public interface ApiSetDeviceToken {
    @GET("/index2.php?method=set_device_token")
    Call<RawApiAnswer> apiSetDeviceToken(
            @Query("expo_id") long expo_id,
            @Query("token") String token
    );
}
