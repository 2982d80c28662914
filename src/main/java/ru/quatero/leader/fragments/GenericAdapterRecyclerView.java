/*
 * Binds one survey answer row for each adapter position. `onBindViewHolder` turns the position's
 * view type into a `QuestionType` and sends the holder to a bind method for that type. Subclasses
 * supply the item text, the selection state and the binders for text, date, time, date-time and
 * rating. Check and select rows are bound here. Select rows also size their font from the item
 * count, and a select row of the "other" type shows the free-text answer held on the survey
 * question.
 */
package ru.quatero.leader.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;

import androidx.recyclerview.widget.RecyclerView;

import ru.quatero.leader.R;
import ru.quatero.leader.providers.SurveyQuestion;
import ru.quatero.leader.surveys.entities.QuestionType;

abstract public class GenericAdapterRecyclerView extends RecyclerView.Adapter<AnswerViewHolder> {


    protected Context mContext;
    /**
     * Scratch fields that every check or select bind overwrites, so they only ever hold the values
     * of the most recently bound row.
     */
    protected Spannable mSpannable;
    protected int mFirstLineBreak;
    /**
     * Read only in `bindViewHolderSelect`, where it allows the smaller 22dp font once there are
     * more than 4 items.
     */
    protected boolean mIsKeyboardRequired;

    public GenericAdapterRecyclerView(Context context,  boolean isKeyboardRequired) {
        mContext = context;
        mIsKeyboardRequired = isKeyboardRequired;
    }

    /**
     * Read only for the "other" row, to fetch the free-text answer the user typed.
     */
    abstract protected SurveyQuestion getSurveyQuestion();

    /**
     * Text shown in a check or select row; a newline splits it into a main line and a styled
     * second part.
     */
    abstract protected String getItem(int index);
    abstract protected String getItemEn(int index);
    /**
     * Raw per-language values that `getLocalizedItemString` chooses between.
     */
    abstract protected String getItemRu(int index);

    /**
     * Decides between the plain and the checked background drawable.
     */
    abstract protected boolean isItemSelected(int index);

    abstract protected void bindViewHolderText(AnswerViewHolder answerViewHolder, int index);
    abstract protected void bindViewHolderDate(AnswerViewHolder answerViewHolder, int index);
    abstract protected void bindViewHolderTime(AnswerViewHolder answerViewHolder, int index);
    abstract protected void bindViewHolderDateTime(AnswerViewHolder answerViewHolder, int index);
    abstract protected void bindViewHolderRating(AnswerViewHolder answerViewHolder, int index);

    /**
     * Everything after the first newline is drawn smaller, italic and in another colour. For
     * example, "Yes\nextra" gives indexOf 3, so the start is 4 and the spans cover "extra". With
     * no newline, indexOf is -1, the start is 0 and no span is added.
     */
    protected void bindViewHolderCheck(AnswerViewHolder answerViewHolder, int index) {
        mSpannable = new SpannableString(getItem(index));
        mFirstLineBreak = mSpannable.toString().indexOf("\n") + 1;

        if(mFirstLineBreak > 0) {
            mSpannable.setSpan(new RelativeSizeSpan(0.8f), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(new StyleSpan(Typeface.ITALIC), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(new ForegroundColorSpan(0xAAFFFFFF), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        answerViewHolder.mTextView.setText(mSpannable);

        if(!isItemSelected(index)) {
            answerViewHolder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_check));
        } else {
            answerViewHolder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_check_checked));
        }
    }

    /**
     * Memo, integer, double and currency rows all reuse the subclass's text binder.
     */
    protected void bindViewHolderMemo(AnswerViewHolder answerViewHolder, int index) {
        bindViewHolderText(answerViewHolder, index);
    }

    /**
     * Search-select rows look the same as plain select rows.
     */
    protected void bindViewHolderSelectSearch(AnswerViewHolder answerViewHolder, int index) {
        bindViewHolderSelect(answerViewHolder, index);
    }

    /**
     * The font size falls in steps as the list grows. With the keyboard required and more than 4
     * items it is 22dp; otherwise more than 14 items gives 21dp, 13–14 gives 25dp and up to 12
     * gives 28dp. For example, 6 items with the keyboard required gives 22; 6 items without it
     * gives 28; and 3 items with the keyboard required also gives 28.
     */
    protected void bindViewHolderSelect(AnswerViewHolder answerViewHolder, int index) {
        if (mIsKeyboardRequired && answerViewHolder.mTextView != null && getItemCount() > 4) {
            answerViewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22f);

            if(answerViewHolder.mEditText != null) {
                answerViewHolder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22f);
            }

            if(answerViewHolder.mQuestionTextView != null) {
                answerViewHolder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22f);
            }
        } else if (getItemCount() > 14) {
            answerViewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,21f);

            if(answerViewHolder.mEditText != null) {
                answerViewHolder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,21f);
            }

            if(answerViewHolder.mQuestionTextView != null) {
                answerViewHolder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,21f);
            }
        } else if (getItemCount() > 12) {
            answerViewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25f);

            if(answerViewHolder.mEditText != null) {
                answerViewHolder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25f);
            }

            if(answerViewHolder.mQuestionTextView != null) {
                answerViewHolder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25f);
            }
        } else {
            answerViewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,28f);

            if(answerViewHolder.mEditText != null) {
                answerViewHolder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,28f);
            }

            if(answerViewHolder.mQuestionTextView != null) {
                answerViewHolder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,28f);
            }
        }

        // The "other" row must come after the size ladder: `getTextSize` returns pixels, so this
        // shrinks whatever size was just set by 4px. The row's label is a fixed string, its text
        // is the typed answer, and the row counts as checked as soon as that answer is non-empty.
        if (QuestionType.fromTypeId(getItemViewType(index)) == QuestionType.other) {
            answerViewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, answerViewHolder.mTextView.getTextSize() - 4);
            answerViewHolder.mQuestionTextView.setText(mContext.getResources().getString(R.string.general_option_other));

            String selectedOtherAnswer = getSurveyQuestion().getSelectedOtherAnswer();

            answerViewHolder.mTextView.setText(selectedOtherAnswer);

            if(selectedOtherAnswer != null && selectedOtherAnswer.length() > 0) {
                answerViewHolder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select_checked));
            } else {
                answerViewHolder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select));
            }
        } else {
            // Regular select rows get the same newline styling as check rows.
            mSpannable = new SpannableString(getItem(index));
            mFirstLineBreak = mSpannable.toString().indexOf("\n") + 1;

            if (mFirstLineBreak > 0) {
                mSpannable.setSpan(new RelativeSizeSpan(0.8f), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpannable.setSpan(new StyleSpan(Typeface.ITALIC), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpannable.setSpan(new ForegroundColorSpan(0xAAFFFFFF), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            answerViewHolder.mTextView.setText(mSpannable);

            if (!isItemSelected(index)) {
                answerViewHolder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select));
            } else {
                answerViewHolder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select_checked));
            }
        }
    }

    protected void bindViewHolderInteger (AnswerViewHolder answerViewHolder, int index) {
        bindViewHolderText(answerViewHolder, index);
    }

    protected void bindViewHolderDouble(AnswerViewHolder answerViewHolder, int index) {
        bindViewHolderText(answerViewHolder, index);
    }

    protected void bindViewHolderCurrency(AnswerViewHolder answerViewHolder, int index) {
        bindViewHolderText(answerViewHolder, index);
    }

    /**
     * Russian is preferred and English is the fallback. A null or the literal text "null" in any
     * case counts as missing. For example, ru "NULL" with en "Yes" returns "Yes", and both missing
     * returns "".
     */
    protected String getLocalizedItemString (int index) {
        String ru = getItemRu(index);
        String en = getItemEn(index);

        if(ru != null && !ru.equalsIgnoreCase("null")) {
            return ru;
        } else if(en != null && !en.equalsIgnoreCase("null")) {
            return en;
        } else {
            return "";
        }
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder answerViewHolder, int index) {
        // `getItemViewType` must return ids that `fromTypeId` understands. Multi and other rows go
        // through the select binder, whose "other" branch handles the latter. A type with no case
        // here leaves the holder as it was.
        QuestionType currQuestion = QuestionType.fromTypeId(getItemViewType(index));

        switch (currQuestion) {
            case select    : bindViewHolderSelect(answerViewHolder, index); break;
            case selectSearch : bindViewHolderSelectSearch(answerViewHolder,index); break;
            case check     : bindViewHolderCheck(answerViewHolder, index); break;
            case memo      : bindViewHolderMemo(answerViewHolder, index); break;
            case multi     : bindViewHolderSelect(answerViewHolder, index); break;
            case text      : bindViewHolderText(answerViewHolder, index); break;
            case rating    : bindViewHolderRating(answerViewHolder, index); break;
            case integer      : bindViewHolderInteger(answerViewHolder, index); break;
            case _double      : bindViewHolderDouble(answerViewHolder, index); break;
            case currency: bindViewHolderCurrency(answerViewHolder, index); break;
            case other: bindViewHolderSelect(answerViewHolder, index); break;
            case date: bindViewHolderDate(answerViewHolder, index); break;
            case time: bindViewHolderTime(answerViewHolder, index); break;
            case datetime: bindViewHolderDateTime(answerViewHolder, index); break;
        }
    }
}
