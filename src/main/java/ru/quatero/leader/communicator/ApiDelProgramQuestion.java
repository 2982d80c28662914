/*
 * Deletes a program question by id through del_program_question and returns the generic
 * RawApiAnswer.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiDelProgramQuestion {

    @GET("/index.php?method=del_program_question")
	Call<RawApiAnswer> delProgramQuestion(
        @Query("question_id") long questionId
    );

}
