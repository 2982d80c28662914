package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Список доп данных о пользователе для встречи
 */
public interface ApiGetMeetExt {
    @GET("/index2.php?method=get_meet_ext")
    Call<RawGetManagerMeetExt> getManagerMeetExt
            (
                    @Query("meet_id") long meet_id
            );
}
