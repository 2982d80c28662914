/*
 * Loads the questions of one company survey at an expo, and because these ids are int rather than
 * long, they must fit in 32 bits.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetSurveyQuestions {

    /**
     * Получить вопросы опросника
     */
    @GET("/index.php?method=get_survey_questions")
    Call<RawGetSurveyQuestions> getSurveyQuestions(
            @Query("expo_id") int expo_id,
            @Query("comp_id") int comp_id,
            @Query("survey_id") int survey_id
    );

}
