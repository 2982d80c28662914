/*
 * Requests reference-book data from get_directory, selected by a pids string that the caller
 * builds.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Запрос справочника
 */
public interface ApiGetDirectory {
    @GET("/index.php?method=get_directory")
    Call<RawGetDirectory> getDirectory(
            @Query("pids") String pids
    );
}
