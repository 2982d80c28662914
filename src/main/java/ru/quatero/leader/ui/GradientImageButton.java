package ru.quatero.leader.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import ru.quatero.leader.R;
import ru.quatero.leader.menu.InterfaceSettings;
import ru.quatero.leader.menu.MainMenuItem;
import ru.quatero.leader.menu.MainMenuItemType;
import ru.quatero.leader.menu.MainMenuSection;

/**
 * The round "create meeting" button, filled with a gradient of the app's colours. It is disabled
 * when the exposition's interface settings offer no meetings.
 */
public class GradientImageButton extends AppCompatImageButton {
    private boolean mDisabled = false;

    public GradientImageButton(Context context) {
        this(context, null);
    }

    public GradientImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                ContextCompat.getColor(context, R.color.colorAccent), ContextCompat.getColor(context, R.color.colorPrimary)});
        background.setShape(GradientDrawable.OVAL);
        setBackground(background);
    }

    /**
     * Disabled unless the main menu or the bottom bar holds the MEETINGS item.
     */
    public void setDisabled(InterfaceSettings interfaceSettings) {
        boolean hasMeetings = false;
        if (interfaceSettings != null) {
            hasMeetings = interfaceSettings.getBottomItems().contains(MainMenuItemType.MEETINGS);
            for (MainMenuSection section : interfaceSettings.getMainMenuSections()) {
                for (MainMenuItem item : section.getFilteredSectionItems()) {
                    hasMeetings |= item.getType() == MainMenuItemType.MEETINGS;
                }
            }
        }
        mDisabled = !hasMeetings;
        setEnabled(hasMeetings);
    }

    public boolean isDisabled() {
        return mDisabled;
    }
}
