/*
 * Adapter for a form question that shows one captioned text field per question value. Each row
 * uses the text view type. Text typed into field i is stored at index i of the question's selected
 * values, which is padded with "" up to the field count. A field counts as answered once its
 * stored text is non-empty.
 */
package ru.quatero.leader.fragments;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;

import ru.quatero.leader.R;
import ru.quatero.leader.providers.SurveyQuestion;
import ru.quatero.leader.surveys.entities.QuestionType;

/**
 * The fields of a form question (formname): the question's values are the captions, and the
 * text typed into each field is kept at the same index of getSelectedValues.
 */
public class FormQuestionAnswersViewAdapter extends QuestionAnswersViewAdapter {

    public FormQuestionAnswersViewAdapter(GridLayoutManager layoutManager, SurveyQuestion question, Context context) {
        super(layoutManager, question, context);
        // Every row is a text field, so the base adapter's keyboard flag is set from the start.
        mIsKeyboardRequired = true;
    }

    @Override
    public int getItemCount() {
        return mSurveyQuestion.getValues().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the same for every position, so all rows are created by
        // onCreateViewHolder below.
        return QuestionType.text.getTypeId();
    }

    @Override
    protected boolean isItemSelected(int index) {
        return !getTextAnswer(index).isEmpty();
    }

    @Override
    protected void setTextAnswer(int index, String text) {
        ArrayList<String> selected = mSurveyQuestion.getSelectedValues();
        // Padding lets any field be written first. With 3 fields and an empty list, typing "abc"
        // into field 2 gives ["", "", "abc"].
        while (selected.size() < getItemCount()) {
            selected.add("");
        }
        // An index of -1, which a holder reports while unbound, is dropped, and so is any index
        // past the padded size.
        if (index >= 0 && index < selected.size()) {
            selected.set(index, text == null ? "" : text);
        }
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final AnswerViewHolder holder = new AnswerViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.cell_answer_form, parent, false));
        holder.mEditText.addTextChangedListener(new AnswerTextWatcher() {
            @Override
            void onText(String text) {
                // The position is read when the text changes, not at creation, so a recycled
                // holder writes to the row it currently shows.
                setTextAnswer(holder.getBindingAdapterPosition(), text);
            }
        });
        return holder;
    }

    @Override
    protected void bindViewHolderText(AnswerViewHolder answerViewHolder, int index) {
        answerViewHolder.mQuestionTextView.setText(getItem(index));
        answerViewHolder.mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The input type is set before the text, and the text comes from the stored answer so a
        // rebound row shows what was typed.
        answerViewHolder.mEditText.setText(getTextAnswer(index));
    }
}
