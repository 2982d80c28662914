/*
 * Downloads the exhibitor list for one exposition id from get_exhibitors into RawGetExhibitors.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Получить участников выставки
 */
public interface ApiGetExhibitors {
    @GET("/index.php?method=get_exhibitors")
    Call<RawGetExhibitors> getExhibitors(
            @Query("expo_id") long expo_id
    );
}
