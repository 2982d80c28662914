/*
 * Shows one meeting attachment image in an alert dialog with a share button. onCreateDialog looks
 * up the ManagerMeetExt record by the local id in the arguments and loads its image with Glide,
 * using the local file when the path is absolute and the file exists and the remote URL otherwise.
 * The share button makes the same choice to load a full Bitmap, and shareImageAndText writes it as
 * a PNG into the cache and offers it through a FileProvider URI in a chooser. The two static
 * helpers take any Context and Bitmap, so other code can share a Bitmap the same way.
 */
package ru.quatero.leader.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;

import ru.quatero.leader.R;
import ru.quatero.leader.providers.ManagerMeetExt;
import ru.quatero.leader.providers.ManagerMeetExtProvider;
import ru.quatero.leader.userProfile.UserProfile;
import ru.quatero.leader.utils.AuxManager;
import ru.quatero.leader.utils.DatabaseManager;

public class ShowImageDialog extends AppCompatDialogFragment {
    /**
     * Set in onAttach and cleared in onDetach; onCreateDialog falls back to a plain dialog when it
     * is null.
     */
    private Context mContext;

    /**
     * Argument key for the record's local id, read as a long.
     */
    public static final String MEET_EXT_LOCAL_ID = "meet_ext_local_id";


    public static ShowImageDialog newInstance(Bundle bundle) {
        ShowImageDialog dialog = new ShowImageDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        if (mContext == null) return super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // Inflated without a parent because the AlertDialog builder attaches the view itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_show_image, null);
        ImageView imageView = v.findViewById(R.id.imageView);

        // Both stay empty when no arguments were passed, and the share handler still reads them.
        String imagePath = "";
        String imageUrl = "";

        if (getArguments() != null) {
            long meetExtLocalId = getArguments().getLong(MEET_EXT_LOCAL_ID);
            UserProfile userProfile = UserProfile.getInstance();
            DatabaseManager databaseManager = DatabaseManager.getInstance(mContext, userProfile.getUserGuid());

            ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(databaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());

            ManagerMeetExt managerMeetExt = managerMeetExtProvider.selectByInternalMeetExtId(meetExtLocalId);

            imagePath = managerMeetExt.getFilePath();
            imageUrl = managerMeetExt.getFileUrl();

            // A path under the app files directory or any absolute path counts as local; the file
            // is used only if it exists, otherwise the URL is loaded.
            if (imagePath.startsWith(mContext.getFilesDir().toString()) ||
                    imagePath.startsWith("/")) {
               File localFile = new File(imagePath);
               if (localFile.exists()) {
                   // override(1280) limits the decoded image to 1280 pixels on each side,
                   // fitCenter keeps the aspect ratio, and no_image shows while loading and on
                   // failure.
                   Glide.with(mContext)
                           .load(localFile)
                           .placeholder(R.drawable.no_image)
                           .override(1280)
                           .fitCenter()
                           .error(R.drawable.no_image)
                           .into(imageView);
               } else {
                   Glide.with(mContext)
                           .load(imageUrl)
                           .placeholder(R.drawable.no_image)
                           .override(1280)
                           .fitCenter()
                           .error(R.drawable.no_image)
                           .into(imageView);
               }
            } else {
                Glide.with(mContext)
                        .load(imageUrl)
                        .placeholder(R.drawable.no_image)
                        .override(1280)
                        .fitCenter()
                        .error(R.drawable.no_image)
                        .into(imageView);
            }
        }

        ImageButton imageButton = v.findViewById(R.id.shareImageButton);

        // Copied into final locals so the click listener can capture them.
        final String finalImageUrl = imageUrl;
        final String finalImagePath = imagePath;
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A CustomTarget receives the decoded Bitmap instead of drawing it into a view;
                // with no size given Glide decodes at the original size.
                CustomTarget target = new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The button's context: mContext is gone once the dialog is dismissed.
                        shareImageAndText(v.getContext(), resource,
                                null, null);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                };

                // Repeats the display's source choice, without the 1280 size limit, so the full
                // image is shared.
                if (finalImagePath.startsWith(mContext.getFilesDir().toString())
                        || finalImagePath.startsWith("/")) {
                    File localFile = new File(finalImagePath);
                    if (localFile.exists()) {
                        Glide.with(mContext)
                                .asBitmap()
                                .load(localFile)
                                .into(target);
                    } else {
                        Glide.with(mContext)
                                .asBitmap()
                                .load(finalImageUrl)
                                .into(target);
                    }
                } else {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(finalImageUrl)
                            .into(target);
                }

            }
        });


        // The positive button has no action of its own; AlertDialog dismisses itself when it is
        // clicked.
        builder.setView(v)
                .setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        final AlertDialog alertDialog = builder.create();
        // The title feature is removed before the dialog is shown, when it can still take effect.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return alertDialog;
    }

    /**
     * Subject and text may be null, as the share button passes them.
     */
    public static void shareImageAndText(Context context, Bitmap bitmap, String subject, String text ){
        Uri uri = getImageToShare(context, bitmap);

        Intent intent = new Intent(Intent.ACTION_SEND);

        //Тут указываем картинку
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        //Тут текст
        intent.putExtra(Intent.EXTRA_TEXT, text);

        //Тут заголовок
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // The MIME type matches the PNG file written by getImageToShare; the chooser title comes
        // from the share string.
        intent.setType("image/png");
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share)));
    }

    /**
     * Writes the bitmap to one fixed cache file, so each share overwrites the previous image;
     * returns null after showing a toast if writing or building the URI fails.
     */
    public static Uri getImageToShare(Context context, Bitmap bitmap) {
        File imagefolder = new File(context.getCacheDir(), "images");
        Uri uri = null;
        try {
            // The result of mkdirs is not checked; an existing folder is fine.
            imagefolder.mkdirs();
            File file = new File(imagefolder, "shared_image.png");

            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 90 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                outputStream.flush();
            }
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // the cache images folder, otherwise getUriForFile throws and the catch below runs.
            uri = FileProvider.getUriForFile(context, "ru.quatero.leader.provider", file);

        }catch (Exception e){
            // The exception message is shown as the toast text.
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return uri;
    }
}
