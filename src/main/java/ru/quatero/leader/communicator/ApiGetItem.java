package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Наборы параметров, передаваемые в сервис по адресу "/index.php?method=get_item"
 */
public interface ApiGetItem {
    @GET("/index.php?method=get_item")
    Call<RawGetItem> apiGetItem(
        @Query("expo_id") long expoId,
        @Query("item_id") long item_id,
        @Query("cdr") String cdr
    );
}
