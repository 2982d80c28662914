/*
 * Moves surveys, their questions and the user's answers between the app's objects and three SQLite
 * tables. Server data enters through save and saveQuestion, which replace rows by id;
 * selectByExpoId and selectQuestions read them back, and the Survey objects they build localize
 * text with the language given to the constructor. Each answered question goes through saveAnswer,
 * which queues a row with transferred = 0 and marks its survey passed. Callers that upload answers
 * read that queue with selectNotSentAnswers and call setAnswerTransferred for each row sent, so it
 * is not returned again. Option lists are joined with ';' on write and split back on read.
 */
package ru.quatero.leader.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import ru.quatero.leader.surveys.entities.MappingRule;
import ru.quatero.leader.surveys.entities.QuestionType;

import static ru.quatero.leader.providers.ProviderUtils.getBoolean;
import static ru.quatero.leader.providers.ProviderUtils.getInt;
import static ru.quatero.leader.providers.ProviderUtils.getLong;
import static ru.quatero.leader.providers.ProviderUtils.getString;

/**
 * Surveys (table Surveys), their questions (Survey_questions) and the user's answers
 * (survey_answers, transferred = 1 once uploaded).
 */
public class SurveyProvider {
    /**
     * Joins option lists into one column on write and splits them on read, so both directions must
     * use the same separator.
     */
    private static final String VALUES_SEPARATOR = ";";

    private final SQLiteDatabase mDb;
    /**
     * Passed to each Survey read here and written with each answer, so one provider works in one
     * language.
     */
    private final String mLang;

    public SurveyProvider(SQLiteDatabase db, String lang) {
        mDb = db;
        mLang = lang;
    }

    /**
     * The exposition's published surveys, not in the trash.
     */
    public ArrayList<Survey> selectByExpoId(long expoId) {
        ArrayList<Survey> result = new ArrayList<>();
        // Only published surveys outside the trash are returned, ordered by id.
        try (Cursor c = mDb.query("Surveys", null, "exposition_id = ? AND published = 1 AND trash = 0",
                new String[]{String.valueOf(expoId)}, null, null, "id")) {
            while (c.moveToNext()) {
                Survey survey = new Survey(mLang, getInt(c, "id"));
                survey.mTitle = getString(c, "title");
                survey.mTitleEn = getString(c, "title_en");
                survey.mExpositionId = getLong(c, "exposition_id");
                // getLong gives 0 for a NULL column, so a survey without a company ends up with
                // company id 0 here rather than null.
                survey.mCompanyId = getLong(c, "company_id");
                survey.mLastMsg = getString(c, "last_msg");
                survey.mLastMsgEn = getString(c, "last_msg_en");
                survey.mPassed = getBoolean(c, "passed");
                // Set without reading the column, since the selection admits only published rows.
                survey.mPublished = true;
                result.add(survey);
            }
        }
        return result;
    }

    /**
     * The survey's questions in their order.
     */
    public ArrayList<SurveyQuestion> selectQuestions(long surveyId) {
        ArrayList<SurveyQuestion> result = new ArrayList<>();
        // Questions are ordered by ordering, with question_id breaking ties between equal values.
        try (Cursor c = mDb.query("Survey_questions", null, "survey_id = ?", new String[]{String.valueOf(surveyId)},
                null, null, "ordering, question_id")) {
            while (c.moveToNext()) {
                SurveyQuestion question = new SurveyQuestion(getInt(c, "question_id"));
                question.mSurveyId = getInt(c, "survey_id");
                question.mTitle = getString(c, "title");
                question.mTitleEn = getString(c, "title_en");
                // A NULL column gives an empty list rather than null.
                question.mValues = split(getString(c, "question_values"));
                question.mValuesEn = split(getString(c, "question_values_en"));
                question.mIsOther = getBoolean(c, "answer_other");
                question.mOrdering = getInt(c, "ordering");
                question.mIsRequired = getBoolean(c, "required");
                String rules = getString(c, "mapping_rules");
                // A NULL rules column leaves the question without a mapping rule.
                question.mMappingRule = rules == null ? null : new MappingRule(rules);
                question.mQuestionType = QuestionType.fromString(getString(c, "type"));
                question.mIsAutoNext = getBoolean(c, "auto_next");
                question.mSrFormId = getInt(c, "sr_formid");
                result.add(question);
            }
        }
        return result;
    }

    private static ArrayList<String> split(String values) {
        // The -1 limit keeps trailing empty options: "a;b;" gives three items, the last empty. An
        // empty string gives a list holding one empty string.
        return values == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(values.split(VALUES_SEPARATOR, -1)));
    }

    /**
     * Inserts the survey, or replaces the stored one with the same id.
     */
    public void save(Survey survey) {
        // Created per call; Locale.US keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        ContentValues v = new ContentValues();
        v.put("id", survey.mId);
        v.put("title", survey.mTitle);
        v.put("title_en", survey.mTitleEn);
        v.put("exposition_id", survey.mExpositionId);
        // A missing date is stored as NULL rather than formatted.
        v.put("dt_start", survey.mDateStart == null ? null : format.format(survey.mDateStart));
        v.put("dt_end", survey.mDateEnd == null ? null : format.format(survey.mDateEnd));
        v.put("published", survey.mPublished ? 1 : 0);
        v.put("trash", survey.mTrash ? 1 : 0);
        v.put("company_id", survey.mCompanyId);
        v.put("last_msg", survey.mLastMsg);
        v.put("last_msg_en", survey.mLastMsgEn);
        v.put("passed", survey.mPassed ? 1 : 0);
        v.put("is_visitor_mode", survey.mVisitorSurvey ? 1 : 0);
        mDb.insertWithOnConflict("Surveys", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Inserts the question, or replaces the stored one with the same id.
     */
    public void saveQuestion(SurveyQuestion question) {
        ContentValues v = new ContentValues();
        v.put("question_id", question.mId);
        v.put("survey_id", question.mSurveyId);
        // A null title is stored as an empty string; the English title is stored as given.
        v.put("title", question.mTitle == null ? "" : question.mTitle);
        v.put("title_en", question.mTitleEn);
        v.put("question_values", TextUtils.join(VALUES_SEPARATOR, question.mValues));
        v.put("question_values_en", TextUtils.join(VALUES_SEPARATOR, question.mValuesEn));
        v.put("answer_other", question.mIsOther ? 1 : 0);
        // A null ordering is stored as 0, so such questions sort before those with positive
        // values.
        v.put("ordering", question.mOrdering == null ? 0 : question.mOrdering);
        v.put("required", question.mIsRequired ? 1 : 0);
        v.put("mapping_rules", question.mMappingRule == null ? null : question.mMappingRule.toString());
        // A question without a type is stored as the text type.
        v.put("type", question.mQuestionType == null ? QuestionType.text.name() : question.mQuestionType.name());
        v.put("auto_next", question.mIsAutoNext ? 1 : 0);
        v.put("sr_formid", question.mSrFormId == null ? 0 : question.mSrFormId);
        mDb.insertWithOnConflict("Survey_questions", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores the answer the question holds, to be uploaded, and marks its survey passed.
     */
    public void saveAnswer(long expoId, long companyId, String cardKey, SurveyQuestion question) {
        ContentValues v = new ContentValues();
        v.put("expo_id", expoId);
        v.put("company_id", companyId);
        v.put("survey_id", question.mSurveyId);
        v.put("card_key", cardKey);
        v.put("question_id", question.mId);
        // Selected options are joined the same way as the option lists: ["a","b"] becomes "a;b",
        // and no selection gives "".
        v.put("answer_values", TextUtils.join(VALUES_SEPARATOR, question.mSelectedValues));
        v.put("answer_value_other", question.mSelectedOtherAnswer == null ? "" : question.mSelectedOtherAnswer);
        // Milliseconds since the epoch at the time of saving.
        v.put("timestamp", new Date().getTime());
        v.put("lang", mLang);
        v.put("transferred", 0);
        // A plain insert, so answering the same question twice queues two rows and both are
        // returned for upload.
        mDb.insert("survey_answers", null, v);
        ContentValues passed = new ContentValues();
        passed.put("passed", 1);
        // The survey is marked passed as soon as any of its answers is saved, not only once all
        // questions are answered.
        mDb.update("Surveys", passed, "id = ?", new String[]{String.valueOf(question.mSurveyId)});
    }

    /**
     * Answers not uploaded yet, oldest first.
     */
    public ArrayList<SurveyAnswer> selectNotSentAnswers() {
        ArrayList<SurveyAnswer> result = new ArrayList<>();
        // The _id order returns the queued answers oldest first.
        try (Cursor c = mDb.query("survey_answers", null, "transferred = ?", new String[]{"0"}, null, null, "_id")) {
            while (c.moveToNext()) {
                SurveyAnswer answer = new SurveyAnswer();
                answer.mId = getLong(c, "_id");
                answer.mExpoId = getLong(c, "expo_id");
                answer.mCompanyId = getLong(c, "company_id");
                answer.mSurveyId = getLong(c, "survey_id");
                answer.mCardKey = getString(c, "card_key");
                answer.mQuestionId = getLong(c, "question_id");
                answer.mValues = getString(c, "answer_values");
                answer.mValueOther = getString(c, "answer_value_other");
                answer.mTimestamp = getLong(c, "timestamp");
                answer.mLang = getString(c, "lang");
                result.add(answer);
            }
        }
        return result;
    }

    /**
     * Sets the flag to 1; the row stays in the table but selectNotSentAnswers no longer returns
     * it.
     */
    public void setAnswerTransferred(long answerId) {
        ContentValues v = new ContentValues();
        v.put("transferred", 1);
        mDb.update("survey_answers", v, "_id = ?", new String[]{String.valueOf(answerId)});
    }
}
