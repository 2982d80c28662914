/*
 * Sends favourite company ids for an expo to upd_fav_company together with an int mode and returns
 * RawApiAnswer.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Обновить список избранных компаний
 */
public interface ApiUpdFavCompany {
    @GET("/index.php?method=upd_fav_company")
    Call<RawApiAnswer> apiUpdFavCompany(
        @Query("expo_id") long expoId,
        @Query("company_ids") String company_ids, // через запятную
        @Query("mode") int mode
    );
}
