/*
 * Fetches the results for one program question of an expo from get_program_question_result.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetQuizResults {

    @GET("/index.php?method=get_program_question_result")
    Call<RawGetQuizResults> apiGetQuizResults(
            @Query("expo_id") long expoId,
            @Query("question_id") long questionId
    );
}
