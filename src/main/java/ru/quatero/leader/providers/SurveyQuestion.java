/*
 * Carries one survey question between the database, SurveyProvider and the question screen.
 * SurveyProvider.selectQuestions fills the fields directly and saveQuestion writes them back; the
 * screen changes the selected values and the other answer, which saveAnswer then stores. The
 * object is passed between components as a Parcelable: writeToParcel and the Parcel constructor
 * must handle the same fields in the same order, or every later field is read from the wrong
 * position.
 */
package ru.quatero.leader.providers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.quatero.leader.surveys.entities.MappingRule;
import ru.quatero.leader.surveys.entities.QuestionType;

/**
 * A question of a survey (table Survey_questions, keyed by question_id) with its answer options
 * per language, and the user's answer while the survey is shown. It is handed to the question
 * screen as a Parcelable.
 */
public class SurveyQuestion implements Parcelable {
    final int mId;
    int mSurveyId;
    String mTitle;
    String mTitleEn;
    /**
     * Boxed so it can be null; saveQuestion stores null as 0.
     */
    Integer mOrdering;
    boolean mIsRequired;
    /**
     * The lists start empty and non-null, because the Parcel constructor fills these instances
     * with readStringList instead of assigning new ones.
     */
    ArrayList<String> mValues = new ArrayList<>();
    ArrayList<String> mValuesEn = new ArrayList<>();
    boolean mIsOther;
    QuestionType mQuestionType;
    MappingRule mMappingRule;
    boolean mIsAutoNext;
    Integer mSrFormId;
    /**
     * Joined with ';' by SurveyProvider.saveAnswer; an empty list is stored as an empty string.
     */
    ArrayList<String> mSelectedValues = new ArrayList<>();
    String mSelectedOtherAnswer;

    public SurveyQuestion(int id) {
        mId = id;
    }

    public void setSurveyId(int surveyId) { mSurveyId = surveyId; }

    public void setTitle(String title) { mTitle = title; }

    public void setTitleEn(String titleEn) { mTitleEn = titleEn; }

    /**
     * The English title for "en" (any case), else the base title.
     */
    public String getTitle(String lang) { return "en".equalsIgnoreCase(lang) ? mTitleEn : mTitle; }

    public void setOrdering(Integer ordering) { mOrdering = ordering; }

    public void setIsRequired(boolean isRequired) { mIsRequired = isRequired; }

    public boolean isRequired() { return mIsRequired; }

    public void setValues(ArrayList<String> values) { mValues = values; }

    public ArrayList<String> getValues() { return mValues; }

    public void setValuesEn(ArrayList<String> valuesEn) { mValuesEn = valuesEn; }

    public ArrayList<String> getValuesEn() { return mValuesEn; }

    public void setIsOther(boolean isOther) { mIsOther = isOther; }

    public boolean isOther() { return mIsOther; }

    public void setQuestionType(QuestionType questionType) { mQuestionType = questionType; }

    public QuestionType getQuestionType() { return mQuestionType; }

    public void setMappingRule(MappingRule mappingRule) { mMappingRule = mappingRule; }

    public MappingRule getMappingRule() { return mMappingRule; }

    public void setIsAutoNext(boolean isAutoNext) { mIsAutoNext = isAutoNext; }

    public void setSrFormId(Integer srFormId) { mSrFormId = srFormId; }

    /**
     * The options the user picked, changed in place by the answer screen.
     */
    public ArrayList<String> getSelectedValues() { return mSelectedValues; }

    public void setSelectedOtherAnswer(String selectedOtherAnswer) { mSelectedOtherAnswer = selectedOtherAnswer; }

    /**
     * The user's free-text "other" answer; null when none was given.
     */
    public String getSelectedOtherAnswer() { return mSelectedOtherAnswer; }

    /**
     * Completes a record filled from the server: a missing English title falls back to the base
     * one.
     */
    public void activate() {
        if (mTitleEn == null || mTitleEn.isEmpty()) mTitleEn = mTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here is matched by a read at the same position in the Parcel constructor.
        dest.writeInt(mId);
        dest.writeInt(mSurveyId);
        dest.writeString(mTitle);
        dest.writeString(mTitleEn);
        // writeValue records null as well as a number, so a missing ordering survives the round
        // trip; mSrFormId uses the same method for the same reason.
        dest.writeValue(mOrdering);
        dest.writeInt(mIsRequired ? 1 : 0);
        dest.writeStringList(mValues);
        dest.writeStringList(mValuesEn);
        dest.writeInt(mIsOther ? 1 : 0);
        // The type travels by its enum name, and the Parcel constructor rebuilds it with valueOf.
        dest.writeString(mQuestionType == null ? null : mQuestionType.name());
        // The rule travels as its toString text and is rebuilt by parsing that text.
        dest.writeString(mMappingRule == null ? null : mMappingRule.toString());
        dest.writeInt(mIsAutoNext ? 1 : 0);
        dest.writeValue(mSrFormId);
        dest.writeStringList(mSelectedValues);
        dest.writeString(mSelectedOtherAnswer);
    }

    protected SurveyQuestion(Parcel in) {
        mId = in.readInt();
        mSurveyId = in.readInt();
        mTitle = in.readString();
        mTitleEn = in.readString();
        mOrdering = (Integer) in.readValue(Integer.class.getClassLoader());
        mIsRequired = in.readInt() == 1;
        // readStringList fills the list created by the field initializer, which has already run
        // before this constructor body.
        in.readStringList(mValues);
        in.readStringList(mValuesEn);
        mIsOther = in.readInt() == 1;
        String type = in.readString();
        // valueOf throws IllegalArgumentException for a name the enum lacks; names written by
        // name() always match.
        mQuestionType = type == null ? null : QuestionType.valueOf(type);
        String rules = in.readString();
        mMappingRule = rules == null ? null : new MappingRule(rules);
        mIsAutoNext = in.readInt() == 1;
        mSrFormId = (Integer) in.readValue(Integer.class.getClassLoader());
        in.readStringList(mSelectedValues);
        mSelectedOtherAnswer = in.readString();
    }

    /**
     * Android rebuilds parceled questions through this field, which must be public, static and
     * named CREATOR.
     */
    public static final Creator<SurveyQuestion> CREATOR = new Creator<SurveyQuestion>() {
        @Override
        public SurveyQuestion createFromParcel(Parcel in) {
            return new SurveyQuestion(in);
        }

        @Override
        public SurveyQuestion[] newArray(int size) {
            return new SurveyQuestion[size];
        }
    };
}
