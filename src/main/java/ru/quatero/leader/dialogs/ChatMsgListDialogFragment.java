/*
 * Builds a dialog listing the chat messages stored locally for one exposition. The id comes from
 * the fragment arguments and the messages from ChatMsgProvider in the current user's database.
 * Each row shows the sender, the company when set and the send time above the text. With no
 * messages, the dialog shows a fixed empty-list text in place of the list.
 */
package ru.quatero.leader.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import ru.quatero.leader.R;
import ru.quatero.leader.providers.ChatMsg;
import ru.quatero.leader.providers.ChatMsgProvider;
import ru.quatero.leader.userProfile.UserProfile;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

/**
 * The organiser's messages for the exposition in EXTRA_EXPOSITION_ID, the latest first: sender and
 * date over the text.
 */
public class ChatMsgListDialogFragment extends DialogFragment {
    /**
     * Argument key holding the exposition id as a long; the bundle given to newInstance must carry
     * it.
     */
    public static final String EXTRA_EXPOSITION_ID = "EXPO_ID";
    private static final String LOG_TAG = "ChatMsgListDialogFragment";

    /**
     * The caller's bundle becomes the arguments as given; without EXTRA_EXPOSITION_ID, the lookup
     * uses -1.
     */
    public static ChatMsgListDialogFragment newInstance(Bundle bundle) {
        ChatMsgListDialogFragment fragment = new ChatMsgListDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        DatabaseManager databaseManager = DatabaseManager.getInstance(context, UserProfile.getInstance().getUserGuid());
        ArrayList<ChatMsg> messages = new ChatMsgProvider(databaseManager.getDb(),
                AuxManager.getInstance(context).getDesiredLanguage())
                .selectByExpoId(requireArguments().getLong(EXTRA_EXPOSITION_ID, -1));

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.chat_msg_list_title)
                .setPositiveButton(android.R.string.ok, null);
        // An empty list gets a message instead of an adapter, since an AlertDialog with a message
        // does not show the list.
        if (messages.isEmpty()) {
            return builder.setMessage(R.string.chat_msg_list_empty).create();
        }
        // The click listener is null, so the rows have no click action.
        return builder.setAdapter(new ArrayAdapter<ChatMsg>(context, android.R.layout.simple_list_item_2, android.R.id.text1, messages) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // super.getView inflates or reuses simple_list_item_2 and fills text1 from
                // toString(); both lines are then overwritten below.
                View view = super.getView(position, convertView, parent);
                ChatMsg message = getItem(position);
                // The company is appended after ", " only when set. For example, name "A" with
                // company "B" gives "A, B", while an empty name gives just "B". Two spaces then
                // separate the sender from the date.
                String sender = message.getFullName();
                if (message.getCompany() != null && !message.getCompany().isEmpty()) {
                    sender += (sender.isEmpty() ? "" : ", ") + message.getCompany();
                }
                ((TextView) view.findViewById(android.R.id.text1)).setText(
                        sender + "  " + DateFormat.format("dd.MM.yyyy HH:mm", message.getSent()));
                ((TextView) view.findViewById(android.R.id.text2)).setText(message.getMessage());
                // The view may be a reused one, which is why both text lines are set on every
                // call.
                return view;
            }
        }, null).create();
    }
}
