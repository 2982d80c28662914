/*
 * Lists a manager's meetings for one date through index2.php, with the date passed as a string the
 * caller formats.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Список встреч для менеджера
 */
public interface ApiGetManagerMeets {
    @GET("/index2.php?method=get_manager_meets")
    Call<RawGetManagerMeets> getManagerMeets
            (@Query("date") String date
            );
}
