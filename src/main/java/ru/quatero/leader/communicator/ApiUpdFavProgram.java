/*
 * Declares a Retrofit GET call that sends an expo id, program ids and a mode as query parameters
 * and parses the reply as RawApiAnswer.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiUpdFavProgram {
    @GET("/index.php?method=upd_fav_program")
    Call<RawApiAnswer> apiUpdFavProgram(@Query("expo_id") long expoId, @Query("program_ids") String program_ids, @Query("mode") int mode);
}
