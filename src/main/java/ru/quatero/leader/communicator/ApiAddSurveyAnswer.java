/*
 * Sends one survey answer for a company's survey at an expo to add_survey_answer and returns
 * RawApiAnswer.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddSurveyAnswer {

    /**
     * values and value_other are plain strings, so the caller formats them, and null strings are
     * dropped from the URL.
     */
    @GET("/index.php?method=add_survey_answer")
    Call<RawApiAnswer> apiAddSurveyAnswer(
            @Query("comp_id") long company_id,
            @Query("expo_id") long expo_id,
            @Query("survey_id") long survey_id,
            @Query("cartkey") String cartkey,
            @Query("question_id") long question_id,
            @Query("values") String values,
            @Query("value_other") String value_other,

            @Query("datecheck") String datecheck,
            @Query("lang") String lang
    );

}
