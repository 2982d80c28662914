/*
 * Converts raw survey records into Survey objects. Date text in the yyyy-MM-dd HH:mm:ss pattern is
 * parsed, and flag text is turned into booleans. The caller says whether the survey belongs to
 * visitors.
 */
package ru.quatero.leader.communicator;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import ru.quatero.leader.providers.Survey;

public class RawGetSurveys extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<SurveyRecordItem> RECORDITEMS;

    public static class SurveyRecordItem {
        public int id;

        public Integer survey_id;

        public String title;
        public String title_en;

        public Long exposition_id;

        public String dt_start;
        public String dt_end;

        public String published;
        public String trash;
        public String passed;

        public Long company_id;

        public String last_msg;
        public String last_msg_en;

        public Survey toSurvey(boolean isVisitorSurvey) {
            Survey survey;

            // A new formatter is built on each call; Locale.US keeps parsing independent of the
            // device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            // A positive survey_id takes priority over the record id. For example, id 7 with
            // survey_id 12 yields a Survey numbered 12, while a survey_id of null or 0 keeps 7.
            int id = this.id;
            if (survey_id != null && survey_id > 0)
                id = survey_id;

            survey = new Survey("RU", id);

            survey.setVisitorSurvey(isVisitorSurvey);

            survey.setTitle(title);
            survey.setTitleEn(title_en);

            survey.setExpositionId(exposition_id);

            // Both dates share one try block, so an unparsable dt_start stops before dt_end is
            // read and leaves both unset.
            try {
                if (!TextUtils.isEmpty(dt_start)) survey.setDateStart(sdf.parse(dt_start));
                if (!TextUtils.isEmpty(dt_end)) survey.setDateEnd(sdf.parse(dt_end));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Empty or null text leaves a flag at the Survey's own default. Otherwise only "1"
            // means true, so "0" or "yes" give false.
            if (!TextUtils.isEmpty(published)) survey.setPublished(published.equalsIgnoreCase("1"));
            if (!TextUtils.isEmpty(trash)) survey.setTrash(trash.equalsIgnoreCase("1"));
            if (!TextUtils.isEmpty(passed)) survey.setPassed(passed.equalsIgnoreCase("1"));

            survey.setCompanyId(company_id);

            survey.setLastMsg(last_msg);
            survey.setLastMsgEn(last_msg_en);

            survey.activate();

            return survey;
        }
    }
}
