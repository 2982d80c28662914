/*
 * Shows the answers of one survey question in a single-column RecyclerView. Once the activity
 * exists, setupRecyclerView asks the host, through SurveyQuestionInterface, for the current
 * question. It uses FormQuestionAnswersViewAdapter for formname questions and
 * QuestionAnswersViewAdapter for every other type, handing each the layout manager, the question
 * and the context.
 */
package ru.quatero.leader.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.quatero.leader.R;
import ru.quatero.leader.providers.SurveyQuestion;
import ru.quatero.leader.surveys.entities.QuestionType;

/**
 * A fragment representing a list of answers to a survey question.
 * <p/>
 * Activities containing this fragment MUST implement the {@link SurveyQuestionInterface}
 * interface.
 */
public class SurveyQuestionFragment extends Fragment {

    private static final String TAG = "SurveyQuestionFragment";
    /**
     * Key under which newInstance stores the question as a Parcelable. setupRecyclerView reads the
     * question from the host, not from these arguments.
     */
    protected static final String QUESTION_BUNDLE_KEY = "question";

    private Context mContext;

    private RecyclerView mAnswersRecyclerView;

    /**
     * The host activity, set in onAttach. It supplies the question and declares the quiz-mode
     * flag.
     */
    private SurveyQuestionInterface mCallbackListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param question Survey question for this fragment
     * @return A new instance of fragment SurveyQuestionFragment.
     */
    public static SurveyQuestionFragment newInstance(SurveyQuestion question) {
        SurveyQuestionFragment fragment = new SurveyQuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable(QUESTION_BUNDLE_KEY, question);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SurveyQuestionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_question, container, false);
        this.mAnswersRecyclerView = view.findViewById(R.id.answersRecyclerView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the RecyclerView field is set, and after onAttach, so the
        // callback is available.
        setupRecyclerView();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        try {
            // Attaching to a context that does not implement SurveyQuestionInterface fails here
            // with a message naming that context.
            mCallbackListener = (SurveyQuestionInterface) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement SurveyQuestionInterface");
        }
    }

    private void setupRecyclerView() {
        this.mAnswersRecyclerView.setHasFixedSize(false);
        // A grid with a span count of 1 lays the answers out as one column. The same manager is
        // passed to whichever adapter is chosen.
        final GridLayoutManager adapterLayoutManager = new GridLayoutManager(mContext, 1);
        this.mAnswersRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int curPosition = parent.getChildAdapterPosition(view);
                // Each answer gets an 8 dp bottom gap, and the first answer also gets an 8 dp top
                // gap. At density 2.0 that is 16 px.
                int allCount = parent.getAdapter().getItemCount();

                int cellTopBottomSpacing = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8,SurveyQuestionFragment.this.mContext.getResources().getDisplayMetrics())).intValue();

                outRect.bottom = cellTopBottomSpacing;
                if (curPosition == 0) {
                    outRect.top = cellTopBottomSpacing;
                }

                if (curPosition == allCount-1) {
                    outRect.bottom = cellTopBottomSpacing;
                }
            }
        });
        this.mAnswersRecyclerView.setLayoutManager(adapterLayoutManager);

        SurveyQuestion surveyQuestion = this.mCallbackListener.getSurveyQuestion();
        // Only formname questions use the form adapter. Every other question type goes to
        // QuestionAnswersViewAdapter.
        if (surveyQuestion.getQuestionType() == QuestionType.formname) {
            FormQuestionAnswersViewAdapter answersViewAdapter = new FormQuestionAnswersViewAdapter(adapterLayoutManager, surveyQuestion, mContext);
            this.mAnswersRecyclerView.setAdapter(answersViewAdapter);
        }
        else {
            QuestionAnswersViewAdapter answersViewAdapter = new QuestionAnswersViewAdapter(adapterLayoutManager, surveyQuestion, mContext);
            this.mAnswersRecyclerView.setAdapter(answersViewAdapter);
        }
    }

    /**
     * The contract the host activity implements: it returns the question to display and reports
     * whether a quiz is running.
     */
    public interface SurveyQuestionInterface {
        public SurveyQuestion getSurveyQuestion();
        public boolean isQuizMode();
    }
}
