/*
 * Shows one exposition's contact information as HTML in a WebView. onAttach casts the host context
 * to MainFragmentInterface and opens the DatabaseManager for that user's GUID. onActivityCreated
 * and onSyncCompleted both go through bindSelectedMode to bindWebView. bindWebView loads the
 * Exposition named by the id argument and feeds its contact HTML to the WebView. onResume hides
 * the action bar's custom view and sets a page title, and onPause undoes this. mExposition is set
 * only inside bindWebView, so onPause and showNotifications rely on that load having succeeded
 * first.
 */
package ru.quatero.leader.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import ru.quatero.leader.MainActivity;
import ru.quatero.leader.R;
import ru.quatero.leader.dialogs.ChatMsgListDialogFragment;
import ru.quatero.leader.menu.InterfaceLanguage;
import ru.quatero.leader.menu.InterfaceSettings;
import ru.quatero.leader.menu.MainMenuItemType;
import ru.quatero.leader.providers.Exposition;
import ru.quatero.leader.providers.ExpositionProvider;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

public class OrgContactsFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the exposition id, read back in bindWebView.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";

    private static final String LOG_TAG = "OrgContactsFragment";

    /**
     * The host activity, set in onAttach. It supplies the interface settings and the user GUID,
     * and it is null after onDetach.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;

    private Context mContext;
    private DatabaseManager mDatabaseManager;
    /**
     * Filled by bindWebView and null until then. onPause reads its short name and
     * showNotifications reads its id.
     */
    private Exposition mExposition;
    private View mView;
    private WebView mWebView;

    public OrgContactsFragment() {
    }

    /**
     * The id travels in the fragment arguments rather than a field, so the platform restores it
     * when the fragment is recreated.
     */
    public static OrgContactsFragment newInstance(long exId) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, exId);

        OrgContactsFragment instance = new OrgContactsFragment();
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its WebView are inflated once and the same instance is returned on later
        // calls, so already loaded content is kept.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_org_contacts_webview, container, false);
            mWebView = mView.findViewById(R.id.webView);
        }

        return mView;
    }

    /**
     * Opens the chat message list dialog for this exposition under the child fragment manager,
     * passing the id as "EXPO_ID". It needs mExposition to be loaded.
     */
    public void showNotifications() {
        Bundle chatData = new Bundle();
        chatData.putLong("EXPO_ID", mExposition.getId());

        ChatMsgListDialogFragment.newInstance(chatData).show(getChildFragmentManager(), "chatMsgListDialogFragment");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the fragment to be hosted by MainActivity.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            if (actionBar.getCustomView() != null)
                actionBar.getCustomView().setVisibility(View.GONE);        // hide toolbar title frame
        }

        // customize title
        InterfaceSettings settings = mCallbackListener.getInterfaceSettings();
        // Uses the PAGECONTACTS string from the server-supplied interface settings, in the
        // language taken from the context. Without settings it falls back to the bundled resource.
        if (settings != null) {
            actionBar.setTitle(settings.getInterfaceStrings().get(MainMenuItemType.PAGECONTACTS).get(
                    InterfaceLanguage.initFromContext(mContext),
                    mContext
            ));
        } else {
            actionBar.setTitle(getResources().getString(R.string.main_menu_item_org_contacts));     // default behaviour
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Restores the action bar for the next screen. It clears the title and shows the custom
        // view again, or, when there is none, puts the exposition's short name back as the title.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            } else
                actionBar.setTitle(mExposition.getShortName(AuxManager.getInstance(mContext).getDesiredLanguage()));
        }
    }

    private void bindWebView() {
        try {
            Bundle args = getArguments();
            // Without arguments nothing is loaded and mExposition stays null.
            if (args == null) return;

            long exId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);
            ExpositionProvider expoProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            mExposition = expoProvider.select(exId);

            // JavaScript is switched on for the contact HTML.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Web links are handed to an external viewer through ACTION_VIEW. Returning
                    // true stops the WebView from loading them itself.
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } else if ((url != null && (url.startsWith("tel:") || url.startsWith("mailto:")))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    // Any other scheme, or a null url, returns false, so the WebView loads it
                    // itself.
                    return false;
                }
            });
            // Stored contact info may hold &quot; entities, which are turned back into quotes
            // first. Base64 is used because loadData with raw data misreads '#' and '%'
            // characters.
            String html = Base64.encodeToString(
                    mExposition.getContactInfo(AuxManager.getInstance(mContext).getDesiredLanguage())
                            .replaceAll("&quot;", "\"")
                            .getBytes("UTF-8"), Base64.DEFAULT);
            // The "base64" encoding argument tells loadData that html is the Base64 text built
            // above, not raw markup.
            mWebView.loadData(html, "text/html; charset=utf-8", "base64");

        } catch (Exception e) {
            // Any failure, such as a missing exposition or a bad charset, is only printed, and the
            // WebView stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binding waits until the activity exists, by which point onAttach has set
        // mDatabaseManager and mContext.
        bindSelectedMode();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        try {
            // A host that does not implement the interface gets a ClassCastException with a
            // clearer message.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            // The database is opened per user GUID, so each user reads their own data.
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // References to the activity are dropped so the detached fragment does not keep it alive.
        mContext = null;
        mCallbackListener = null;
    }

    public void onSyncCompleted() {
        // A sync result that arrives while the fragment is detached is ignored, because mContext
        // and the database are not usable then.
        if (!isAdded()) return;

        bindSelectedMode();
    }

    /**
     * Only one display mode exists, so this just binds the WebView.
     */
    private void bindSelectedMode() {
            bindWebView();
    }
}
