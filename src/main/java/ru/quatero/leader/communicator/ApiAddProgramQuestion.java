/*
 * Submits a question on a program item through add_program_question.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddProgramQuestion {

    /**
     * The three ids are primitive longs, so each is always sent, while questionText is left out of
     * the URL when null.
     */
    @GET("/index.php?method=add_program_question")
    Call<RawAddProgramQuestion> addProgramQuestion(
            @Query("program_id") long programId,
            @Query("speaker_id") long speakerId,
            @Query("pid_question") long pidQuestion,
            @Query("question_text") String questionText
    );

}
