/*
 * Loads an exposition's surveys from the signed-in user's database and runs one of them, either
 * directly or after a choice dialog. The chosen survey's question list and the current position
 * mIndex are the shared state. showQuestion puts a SurveyQuestionFragment for the current question
 * in the container, and the fragment reads that question back through getSurveyQuestion. Next
 * checks required answers before moving on. Both the survey id and the question objects go into
 * the saved state, so a recreated screen resumes at the same question.
 */
package ru.quatero.leader;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.quatero.leader.fragments.SurveyQuestionFragment;
import ru.quatero.leader.providers.Survey;
import ru.quatero.leader.providers.SurveyProvider;
import ru.quatero.leader.providers.SurveyQuestion;
import ru.quatero.leader.service.ServiceExpodatApi;
import ru.quatero.leader.surveys.AnswerItemDecoration;
import ru.quatero.leader.utils.DatabaseManager;

/**
 * An exposition's survey, one question at a time with back and next. Finishing stores the
 * answers (survey_answers) and uploads them. With several surveys the user picks one first.
 */
public class SurveyActivity extends LocalizedActivity implements SurveyQuestionFragment.SurveyQuestionInterface {
    /**
     * Read from the intent. -1 when the extra is absent.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    private static final String SURVEY_ID_BUNDLE_KEY = "survey_id";
    private static final String QUESTIONS_BUNDLE_KEY = "questions";
    private static final String INDEX_BUNDLE_KEY = "index";

    private long mExpositionId;
    private SurveyProvider mSurveyProvider;
    private SQLiteDatabase mDb;
    private Survey mSurvey;
    /**
     * Saved as parcelables on recreation rather than reloaded from the database.
     */
    private ArrayList<SurveyQuestion> mQuestions = new ArrayList<>();
    /**
     * While this is not below the list size, updateViews treats the screen as having no question.
     */
    private int mIndex;
    private TextView mQuestionTextView;
    private FrameLayout mFragmentContainerFrameLayout;
    private Button mBackButton;
    private Button mNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.main_menu_item_surveys);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mQuestionTextView = findViewById(R.id.questionTextView);
        mFragmentContainerFrameLayout = findViewById(R.id.fragmentContainerFrameLayout);
        mBackButton = findViewById(R.id.backButton);
        mNextButton = findViewById(R.id.nextButton);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the first question this asks for -1, which showQuestion ignores.
                showQuestion(mIndex - 1);
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        // The answers are laid out with the surveys' own spacing
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
                if (f instanceof SurveyQuestionFragment) {
                    ((RecyclerView) v.findViewById(R.id.answersRecyclerView)).addItemDecoration(new AnswerItemDecoration(1));
                }
            }
        }, false);

        // Kept as a field because finishSurvey wraps the answer writes in a transaction on it.
        mDb = DatabaseManager.getInstance(this, mUserProfile.getUserGuid()).getDb();
        mSurveyProvider = new SurveyProvider(mDb, mDesiredLanguage);
        mExpositionId = getIntent().getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1);
        final ArrayList<Survey> surveys = mSurveyProvider.selectByExpoId(mExpositionId);

        if (savedInstanceState != null) {
            for (Survey survey : surveys) {
                // If the saved survey is no longer among the exposition's surveys, mSurvey stays
                // null and the screen starts over below.
                if (survey.getId() == savedInstanceState.getInt(SURVEY_ID_BUNDLE_KEY)) mSurvey = survey;
            }
            ArrayList<SurveyQuestion> questions = savedInstanceState.getParcelableArrayList(QUESTIONS_BUNDLE_KEY);
            if (mSurvey != null && questions != null) {
                mQuestions = questions;
                mIndex = savedInstanceState.getInt(INDEX_BUNDLE_KEY);
                // The fragment manager restores the question fragment itself, so only the texts
                // and buttons are refreshed here.
                updateViews();
                return;
            }
        }
        if (surveys.size() == 1) {
            startSurvey(surveys.get(0));
        } else if (surveys.isEmpty()) {
            // With no surveys, updateViews shows the no-surveys text and hides the next button.
            updateViews();
        } else {
            String[] titles = new String[surveys.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = surveys.get(i).getTitle();
            }
            // The no-surveys text shows behind the dialog until a survey is picked. Cancelling the
            // dialog closes the screen.
            updateViews();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.main_menu_item_surveys)
                    .setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startSurvey(surveys.get(which));
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before a survey is chosen, so a recreated screen shows the choice
        // again.
        if (mSurvey != null) {
            outState.putInt(SURVEY_ID_BUNDLE_KEY, mSurvey.getId());
            outState.putParcelableArrayList(QUESTIONS_BUNDLE_KEY, mQuestions);
            outState.putInt(INDEX_BUNDLE_KEY, mIndex);
        }
    }

    private void startSurvey(Survey survey) {
        mSurvey = survey;
        // For a survey without questions, showQuestion(0) does nothing and the views are not
        // refreshed.
        mQuestions = mSurveyProvider.selectQuestions(survey.getId());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(survey.getTitle());
        }
        showQuestion(0);
    }

    private void showQuestion(int index) {
        // Out-of-range requests, such as back from the first question, are ignored.
        if (index < 0 || index >= mQuestions.size()) {
            return;
        }
        mIndex = index;
        // A new fragment each time, so the isAdded check never skips it. It is not added to the
        // back stack, so system back leaves the screen instead of stepping back.
        MeetExtActivity.replaceFragment(getSupportFragmentManager(), mFragmentContainerFrameLayout,
                SurveyQuestionFragment.newInstance(mQuestions.get(index)), false);
        updateViews();
    }

    private void updateViews() {
        boolean hasQuestion = mIndex < mQuestions.size();
        mQuestionTextView.setText(hasQuestion ? mQuestions.get(mIndex).getTitle(mDesiredLanguage)
                : getString(R.string.survey_no_surveys));
        mBackButton.setVisibility(hasQuestion && mIndex > 0 ? View.VISIBLE : View.INVISIBLE);
        mNextButton.setVisibility(hasQuestion ? View.VISIBLE : View.GONE);
        // With 3 questions, index 2 shows the finish label and index 0 hides back. With none, size
        // - 1 is -1, so the next label is set on a hidden button.
        mNextButton.setText(mIndex == mQuestions.size() - 1 ? R.string.survey_finish : R.string.survey_next);
    }

    /**
     * An answer counts when any selected value is non-empty or an other-answer exists. Empty
     * selections and a null other-answer count as unanswered.
     */
    private static boolean isAnswered(SurveyQuestion question) {
        for (String value : question.getSelectedValues()) {
            if (!value.isEmpty()) return true;
        }
        return question.getSelectedOtherAnswer() != null;
    }

    private void onNextClicked() {
        SurveyQuestion question = mQuestions.get(mIndex);
        // A required question without an answer keeps the user on it.
        if (question.isRequired() && !isAnswered(question)) {
            Toast.makeText(this, R.string.survey_answer_required, Toast.LENGTH_SHORT).show();
        } else if (mIndex < mQuestions.size() - 1) {
            showQuestion(mIndex + 1);
        } else {
            finishSurvey();
        }
    }

    /**
     * Stores the answered questions for upload, starts it, and shows the survey's last message.
     */
    private void finishSurvey() {
        // A survey without a company is stored with company 0.
        long companyId = mSurvey.getCompanyId() == null ? 0 : mSurvey.getCompanyId();
        // Either all answers are written or, when an exception skips setTransactionSuccessful,
        // none are.
        mDb.beginTransaction();
        try {
            for (SurveyQuestion question : mQuestions) {
                // Unanswered optional questions produce no rows.
                if (isAnswered(question)) {
                    mSurveyProvider.saveAnswer(mExpositionId, companyId, mUserProfile.getCartGuid(), question);
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
        // The same upload-only command that MeetExtActivity sends after each change.
        startService(new Intent(this, ServiceExpodatApi.class)
                .putExtra(ServiceExpodatApi.COMMAND_NAME, ServiceExpodatApi.ONLY_UPLOAD_NEW_DATA));
        // A toast outlives the activity, so the last message still shows after finish.
        if (!mSurvey.getLastMsg().isEmpty()) {
            Toast.makeText(this, mSurvey.getLastMsg(), Toast.LENGTH_LONG).show();
        }
        finish();
    }

    @Override
    public SurveyQuestion getSurveyQuestion() {
        // Called by the question fragment, and valid only while mIndex points at a question.
        return mQuestions.get(mIndex);
    }

    @Override
    public boolean isQuizMode() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving by the up arrow closes the screen without storing any answers.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
