package ru.quatero.leader.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.quatero.leader.R;

/**
 * One answer row of a survey question. The layouts of the row kinds hold some of the views; the
 * others stay null.
 */
public class AnswerViewHolder extends RecyclerView.ViewHolder {
    public View mParentLayout;
    public TextView mTextView;
    public EditText mEditText;
    public TextView mQuestionTextView;

    public AnswerViewHolder(View itemView) {
        super(itemView);
        mParentLayout = itemView;
        mTextView = itemView.findViewById(R.id.textView);
        mEditText = itemView.findViewById(R.id.editText);
        mQuestionTextView = itemView.findViewById(R.id.questionTextView);
    }
}
