/*
 * Binds a list of CompanyPerson objects to person cards and sends button taps to the
 * CompanyPersonListener given by the owner. The constructor reads the API host once, and
 * onBindViewHolder puts it before any avatar path that is not an absolute URL. The list is stored
 * as given, not copied, so the owner changes it and notifies the adapter.
 */
package ru.quatero.leader.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.quatero.leader.R;
import ru.quatero.leader.providers.CompanyPerson;
import ru.quatero.leader.utils.AuxManager;

/**
 * Person cards of a company: avatar, name, post and contacts, with "add to contacts" and, for a
 * person with a user account, "matchmaking".
 */
public class CompanyPersonsAdapter extends RecyclerView.Adapter<CompanyPersonsAdapter.CompanyPersonViewHolder> {
    private static final String LOG_TAG = "CompanyPersonsAdapter";

    private final Context mContext;
    private final ArrayList<CompanyPerson> mCompanyPersons;
    private final CompanyPersonListener mListener;
    /**
     * Read once in the constructor, so a host changed later through AuxManager is not seen by an
     * adapter that already exists.
     */
    private final String mApiHost;

    public CompanyPersonsAdapter(Context context, ArrayList<CompanyPerson> companyPersons, CompanyPersonListener listener) {
        mContext = context;
        mCompanyPersons = companyPersons;
        mListener = listener;
        mApiHost = AuxManager.getInstance(context).getApiHost();
    }

    @NonNull
    @Override
    public CompanyPersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CompanyPersonViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_company_person, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CompanyPersonViewHolder holder, int position) {
        // Final because the click listeners below capture it; each listener reports the person
        // bound at this position.
        final CompanyPerson person = mCompanyPersons.get(position);
        String avatar = person.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            Glide.with(mContext).load(R.drawable.no_image).circleCrop().into(holder.mAvatarImageView);
        } else {
            boolean absolute = avatar.toLowerCase().startsWith("http://") || avatar.toLowerCase().startsWith("https://");
            Glide.with(mContext).load(absolute ? avatar : mApiHost + avatar).circleCrop().into(holder.mAvatarImageView);
        }
        holder.mFullNameTextView.setText(person.getFullName());
        holder.mPostTextView.setText(person.getPost());

        // Order is mobile phone, phone, then email, and null or empty values are skipped. Mobile
        // "+7 900", empty phone and email "a@b" give two lines. With no contacts the text view is
        // hidden.
        ArrayList<String> contacts = new ArrayList<>();
        for (String contact : new String[]{person.getMobilePhone(), person.getPhone(), person.getEmail()}) {
            if (!TextUtils.isEmpty(contact)) {
                contacts.add(contact);
            }
        }
        holder.mContactsTextView.setText(TextUtils.join("\n", contacts));
        holder.mContactsTextView.setVisibility(contacts.isEmpty() ? View.GONE : View.VISIBLE);

        // Listeners are set again on every bind because holders are recycled and would otherwise
        // report the person they showed before.
        holder.mAddToAddrBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCompanyPersonAddToAddrBookClicked(person);
            }
        });
        // Only a positive user id shows matchmaking. Visibility is set both ways on every bind so
        // a recycled holder never keeps the state of its previous person.
        holder.mMatchMakingButton.setVisibility(person.getUserId() > 0 ? View.VISIBLE : View.GONE);
        holder.mMatchMakingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onShowMatchMakingClicked(person);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mCompanyPersons == null ? 0 : mCompanyPersons.size();
    }

    public static class CompanyPersonViewHolder extends RecyclerView.ViewHolder {
        public ImageView mAvatarImageView;
        public TextView mFullNameTextView;
        public TextView mPostTextView;
        public TextView mContactsTextView;
        public Button mAddToAddrBookButton;
        public Button mMatchMakingButton;

        public CompanyPersonViewHolder(View itemView) {
            super(itemView);
            mAvatarImageView = itemView.findViewById(R.id.avatarImageView);
            mFullNameTextView = itemView.findViewById(R.id.fullnameTextView);
            mPostTextView = itemView.findViewById(R.id.postTextView);
            mContactsTextView = itemView.findViewById(R.id.contactsTextView);
            mAddToAddrBookButton = itemView.findViewById(R.id.addToAddrBookButton);
            mMatchMakingButton = itemView.findViewById(R.id.matchmakingButton);
        }
    }

    /**
     * Implemented by the owner; each callback receives the person of the tapped card.
     */
    public interface CompanyPersonListener {
        void onCompanyPersonAddToAddrBookClicked(CompanyPerson companyPerson);

        void onShowMatchMakingClicked(CompanyPerson companyPerson);
    }
}
