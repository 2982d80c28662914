/*
 * Shows one survey question's answers in a RecyclerView and writes each change straight into the
 * SurveyQuestion's selected values and "other" text, so the question itself holds all the answer
 * state. The row count and row types come from the question type. Choice types give one row per
 * option plus an optional trailing "other" row, and every other type gives a single row at
 * position 0. onCreateViewHolder attaches listeners once per holder, and these read the row
 * position only when they fire. Binding sets mIsBinding so that the text watchers ignore the texts
 * it writes into the fields.
 */
package ru.quatero.leader.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ru.quatero.leader.R;
import ru.quatero.leader.providers.SurveyQuestion;
import ru.quatero.leader.surveys.entities.QuestionType;
import ru.quatero.leader.utils.AuxManager;

/**
 * The answers of one survey question. Choice questions get a row per option and, when the
 * question allows it, an "other" row with a free text; the others get one row to type or pick
 * the answer. The answer is kept on the question: the chosen options or the text in
 * getSelectedValues, the "other" text in getSelectedOtherAnswer.
 */
public class QuestionAnswersViewAdapter extends GenericAdapterRecyclerView {
    protected final SurveyQuestion mSurveyQuestion;
    protected final QuestionType mQuestionType;
    private final boolean mIsEnglish;
    /**
     * Set while a row is bound, so that the texts the binding puts into the fields are not taken
     * for the user's input.
     */
    protected boolean mIsBinding;

    public QuestionAnswersViewAdapter(GridLayoutManager layoutManager, SurveyQuestion question, Context context) {
        // The flag passed up is true when the question has a typed row, from either a text-like
        // type or an "other" row.
        super(context, isTextType(question.getQuestionType()) || question.isOther());
        mSurveyQuestion = question;
        // A missing type is treated as a plain text question, so mQuestionType is never null in
        // the rest of the adapter.
        mQuestionType = question.getQuestionType() == null ? QuestionType.text : question.getQuestionType();
        // The language is read once here, so a later change of the desired language takes effect
        // only in a new adapter.
        mIsEnglish = "en".equalsIgnoreCase(AuxManager.getInstance(context).getDesiredLanguage());
    }

    private static boolean isTextType(QuestionType type) {
        // A null type counts as text, which matches the fallback in the constructor.
        return type == null || type == QuestionType.text || type == QuestionType.memo || type == QuestionType.integer
                || type == QuestionType._double || type == QuestionType.currency;
    }

    /**
     * Questions answered by choosing among their options.
     */
    private boolean isChoice() {
        return mQuestionType == QuestionType.select || mQuestionType == QuestionType.selectSearch
                || mQuestionType == QuestionType.rating || isMultipleChoice();
    }

    private boolean isMultipleChoice() {
        return mQuestionType == QuestionType.multi || mQuestionType == QuestionType.check;
    }

    @Override
    protected SurveyQuestion getSurveyQuestion() {
        return mSurveyQuestion;
    }

    @Override
    public int getItemCount() {
        if (!isChoice()) {
            return 1;
        }
        // With three options and isOther, this gives four rows, with the "other" row at position
        // 3.
        return mSurveyQuestion.getValues().size() + (mSurveyQuestion.isOther() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last option is the "other" row. For non-choice questions
        // this check is skipped, so the single row keeps the question's own type even when its
        // values list is empty.
        if (isChoice() && position == mSurveyQuestion.getValues().size()) {
            return QuestionType.other.getTypeId();
        }
        return mQuestionType.getTypeId();
    }

    @Override
    protected String getItem(int index) {
        String en = getItemEn(index);
        // Falls back to getLocalizedItemString when English is not wanted or the English value is
        // missing or empty.
        return mIsEnglish && en != null && !en.isEmpty() ? en : getLocalizedItemString(index);
    }

    @Override
    protected String getItemEn(int index) {
        ArrayList<String> values = mSurveyQuestion.getValuesEn();
        // Returns null when there is no English list or the list is shorter than the index.
        return values != null && index < values.size() ? values.get(index) : null;
    }

    @Override
    protected String getItemRu(int index) {
        ArrayList<String> values = mSurveyQuestion.getValues();
        // Returns null for the "other" row, whose position equals the size of the values list.
        return index < values.size() ? values.get(index) : null;
    }

    @Override
    protected boolean isItemSelected(int index) {
        // Selections are stored and compared as the values from getValues, whatever language is
        // shown, so they survive a switch of display language.
        return mSurveyQuestion.getSelectedValues().contains(getItemRu(index));
    }

    /**
     * A tap on an option: a single choice keeps only this option and drops the "other" text; a
     * multiple choice adds or removes it.
     */
    public void onItemClicked(int index) {
        ArrayList<String> selected = mSurveyQuestion.getSelectedValues();
        String value = getItemRu(index);
        if (isMultipleChoice()) {
            // remove returns false when the value was not selected, so a second tap on the same
            // option unselects it.
            if (!selected.remove(value)) {
                selected.add(value);
            }
        } else {
            selected.clear();
            selected.add(value);
            mSurveyQuestion.setSelectedOtherAnswer(null);
        }
        // The whole list is redrawn because a single choice also has to unmark the row chosen
        // before.
        notifyDataSetChanged();
    }

    /**
     * The "other" text: in a single choice a text replaces the chosen option; in a multiple
     * choice it goes along with the options.
     */
    public void setOtherAnswer(String text) {
        // An empty text is stored as null, so clearing the field removes the "other" answer.
        mSurveyQuestion.setSelectedOtherAnswer(text == null || text.isEmpty() ? null : text);
        if (!isMultipleChoice() && mSurveyQuestion.getSelectedOtherAnswer() != null
                && !mSurveyQuestion.getSelectedValues().isEmpty()) {
            mSurveyQuestion.getSelectedValues().clear();
            // Only the option rows are refreshed; the "other" row, which holds the field being
            // typed in, is not rebound.
            notifyItemRangeChanged(0, mSurveyQuestion.getValues().size());
        }
    }

    /**
     * The typed or picked answer of a one-row question; an empty one clears it.
     */
    protected void setTextAnswer(int index, String text) {
        // Afterwards the list holds at most one entry, whatever the index.
        mSurveyQuestion.getSelectedValues().clear();
        if (text != null && !text.isEmpty()) {
            mSurveyQuestion.getSelectedValues().add(text);
        }
    }

    protected String getTextAnswer(int index) {
        ArrayList<String> selected = mSurveyQuestion.getSelectedValues();
        // Returns "" rather than null when nothing is stored, so the binders can test isEmpty.
        return index < selected.size() ? selected.get(index) : "";
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        QuestionType type = QuestionType.fromTypeId(viewType);
        // Options, ratings and date or time rows use the choice cell. Only "other" and the
        // text-like types get their own layouts.
        int layout = R.layout.cell_answer_choice;
        if (type == QuestionType.other) {
            layout = R.layout.cell_answer_other;
        } else if (isTextType(type)) {
            layout = R.layout.cell_answer_text;
        }
        final AnswerViewHolder holder = new AnswerViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
        if (type == QuestionType.other) {
            holder.mTextView.addTextChangedListener(new AnswerTextWatcher() {
                @Override
                void onText(String text) {
                    setOtherAnswer(text);
                }
            });
        } else if (holder.mEditText != null) {
            holder.mEditText.addTextChangedListener(new AnswerTextWatcher() {
                @Override
                void onText(String text) {
                    // The position is read when the text changes, not captured at creation,
                    // because holders are reused for other rows.
                    setTextAnswer(holder.getBindingAdapterPosition(), text);
                }
            });
        } else {
            holder.mParentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getBindingAdapterPosition();
                    // NO_POSITION comes back while the row is being removed or is not yet laid
                    // out. The tap is then dropped instead of being passed to getItemViewType.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The type is looked up on each tap because this holder may be rebound. Date,
                    // time and date-time rows open pickers, and all other rows toggle an option.
                    QuestionType rowType = QuestionType.fromTypeId(getItemViewType(position));
                    if (rowType == QuestionType.date || rowType == QuestionType.time || rowType == QuestionType.datetime) {
                        pickDateTime(position, rowType);
                    } else {
                        onItemClicked(position);
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder answerViewHolder, int index) {
        // The finally clears the flag even if binding throws. If the flag stayed set, the watchers
        // would drop all later typing.
        mIsBinding = true;
        try {
            super.onBindViewHolder(answerViewHolder, index);
        } finally {
            mIsBinding = false;
        }
    }

    @Override
    protected void bindViewHolderText(AnswerViewHolder answerViewHolder, int index) {
        // Plain and memo text start each sentence with a capital. Numeric types replace the whole
        // input type, so integers accept only a sign and digits, while double and currency also
        // accept a decimal point.
        int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        if (mQuestionType == QuestionType.memo) {
            inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        } else if (mQuestionType == QuestionType.integer) {
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        } else if (mQuestionType == QuestionType._double || mQuestionType == QuestionType.currency) {
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        }
        answerViewHolder.mEditText.setInputType(inputType);
        // This setText fires the text watcher, which ignores it because mIsBinding is set.
        answerViewHolder.mEditText.setText(getTextAnswer(index));
    }

    @Override
    protected void bindViewHolderDate(AnswerViewHolder answerViewHolder, int index) {
        bindPicked(answerViewHolder, index);
    }

    @Override
    protected void bindViewHolderTime(AnswerViewHolder answerViewHolder, int index) {
        bindPicked(answerViewHolder, index);
    }

    @Override
    protected void bindViewHolderDateTime(AnswerViewHolder answerViewHolder, int index) {
        bindPicked(answerViewHolder, index);
    }

    /**
     * A rating is the choice of one of its values.
     */
    @Override
    protected void bindViewHolderRating(AnswerViewHolder answerViewHolder, int index) {
        bindViewHolderSelect(answerViewHolder, index);
    }

    private void bindPicked(AnswerViewHolder answerViewHolder, int index) {
        String value = getTextAnswer(index);
        // With no answer yet, the row shows the survey_choose prompt on the unchecked background.
        // Once a value is stored, it shows the value on the checked background.
        answerViewHolder.mTextView.setText(value.isEmpty() ? mContext.getString(R.string.survey_choose) : value);
        answerViewHolder.mParentLayout.setBackgroundResource(value.isEmpty()
                ? R.drawable.grid_cell_background_answer_select : R.drawable.grid_cell_background_answer_select_checked);
    }

    /**
     * Picks a date ("yyyy-MM-dd"), a time ("HH:mm") or both for the row.
     */
    private void pickDateTime(final int index, final QuestionType type) {
        // The pickers open at the current date and time, not at the stored answer.
        final Calendar calendar = Calendar.getInstance();
        final TimePickerDialog.OnTimeSetListener onTime = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(android.widget.TimePicker view, int hour, int minute) {
                // Locale.US keeps the digits ASCII; hour 9 and minute 5 give "09:05" in 24-hour
                // form.
                String time = String.format(Locale.US, "%02d:%02d", hour, minute);
                // For a date-time, the time is appended to the date that the date picker stored
                // just before, giving the date, a space and then, for example, "09:05".
                setTextAnswer(index, type == QuestionType.time ? time : getTextAnswer(index) + " " + time);
                notifyItemChanged(index);
            }
        };
        if (type == QuestionType.time) {
            new TimePickerDialog(mContext, onTime, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            return;
        }
        new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
                // DatePickerDialog months are zero-based, hence month + 1.
                setTextAnswer(index, String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
                notifyItemChanged(index);
                // A date-time takes two steps: the date is stored first, then the time picker
                // appends to it. Cancelling the time picker leaves the date alone.
                if (type == QuestionType.datetime) {
                    new TimePickerDialog(mContext, onTime, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Passes on what the user types, not what a binding puts in.
     */
    abstract class AnswerTextWatcher implements TextWatcher {
        abstract void onText(String text);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged reacts, receiving the full text once per change; the other two
            // callbacks are left empty.
            if (!mIsBinding) {
                onText(s.toString());
            }
        }
    }
}
