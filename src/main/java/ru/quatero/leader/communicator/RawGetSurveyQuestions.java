/*
 * Turns each raw survey question record into a SurveyQuestion for a given survey. Numeric flags
 * arrive as text and are parsed with Integer.valueOf, and option lists arrive as
 * semicolon-separated text and are split into lists. Text and memo questions then have their
 * options replaced by a single empty entry. The finished question is activated before it is
 * returned.
 */
package ru.quatero.leader.communicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.quatero.leader.contracts.ApiContract;
import ru.quatero.leader.providers.SurveyQuestion;
import ru.quatero.leader.surveys.entities.MappingRule;
import ru.quatero.leader.surveys.entities.QuestionType;

public class RawGetSurveyQuestions extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<SurveyQuestionRecordItem> RECORDITEMS;

    public static class SurveyQuestionRecordItem {
        public int id;
        public int survey_id;

        public String type;

        public String title;
        public String title_en;

        public String required;

        public String values;
        public String values_en;

        public String answer_other;
        public String sr_formid;
        public String ordering;
        public String auto_next;

        public String answer_one;
        public String mapping_rules;

        /**
         * The surveyId argument is used instead of the record's survey_id field. ordering,
         * required, answer_other and sr_formid must hold integer text: a null or non-numeric value
         * makes Integer.valueOf throw NumberFormatException, which is not caught here.
         */
        public SurveyQuestion toSurveyQuestion(int surveyId) {
            SurveyQuestion surveyQuestion;

            surveyQuestion = new SurveyQuestion(id);
            surveyQuestion.setSurveyId(surveyId);

            surveyQuestion.setTitle(title);
            surveyQuestion.setTitleEn(title_en);

            surveyQuestion.setOrdering(Integer.valueOf(ordering));
            surveyQuestion.setIsRequired(Integer.valueOf(required).equals(1));

            // values must be present, unlike values_en, which is split only when non-null. For
            // example "Yes;No;Maybe" becomes three entries, "a;b;" becomes two because trailing
            // empties are dropped, and "" becomes one empty entry.
            surveyQuestion.setValues(new ArrayList<String>(Arrays.asList(values.split(";"))));
            if (values_en != null) surveyQuestion.setValuesEn(new ArrayList<String>(Arrays.asList(values_en.split(";"))));

            surveyQuestion.setIsOther(Integer.valueOf(answer_other).equals(1));
            surveyQuestion.setQuestionType(QuestionType.fromString(type));

            // A rule is built only when the text is non-empty and is not the word null in any
            // letter case.
            if (mapping_rules != null && !mapping_rules.equalsIgnoreCase("null") && mapping_rules.length() > 0)
                surveyQuestion.setMappingRule(new MappingRule(mapping_rules));

            // text and memo questions get a single empty value
            if (surveyQuestion.getQuestionType() == QuestionType.text || surveyQuestion.getQuestionType() == QuestionType.memo) {
                // This replaces whatever was split above, and one list instance is set for both
                // values and values_en.
                ArrayList<String> tmpList = new ArrayList<String>();
                tmpList.add("");
                surveyQuestion.setValues(tmpList);
                surveyQuestion.setValuesEn(tmpList);
            }

            if (auto_next != null) {
                // Auto-next is on only when the parsed number equals the contract's yes value. A
                // missing auto_next means off.
                surveyQuestion.setIsAutoNext(Integer.valueOf(auto_next).equals(ApiContract.GetSurveyQuestions.Response.autoNextYesValue));
            } else {
                surveyQuestion.setIsAutoNext(false);
            }
            surveyQuestion.setSrFormId(Integer.valueOf(sr_formid));
            surveyQuestion.activate();

            return surveyQuestion;
        }
    }
}
