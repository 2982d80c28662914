/*
 * Sends a text as the msg query parameter of add_message and returns RawApiAnswer.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Отправить сообщение
 */
public interface ApiAddMessage {
    @GET("/index.php?method=add_message")
    Call<RawApiAnswer> addMessage(
            @Query("msg") String msg
    );
}
