/*
 * Reacts to a choice in the exposition spinner. When the chosen item's id differs from the
 * activity's current exposition id, it closes the activity and starts a new MainActivity that
 * carries the new id in the "exposition_id" extra.
 */
package ru.quatero.leader;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import ru.quatero.leader.providers.Exposition;

class ExpositionSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

    final MainActivity activity;
    final ArrayList expositions;

    ExpositionSelectedListener(MainActivity activity, ArrayList expositions) {
        this.activity = activity;
        this.expositions = expositions;
    }

    @Override
    public void onItemSelected(android.widget.AdapterView<?> adapterView, android.view.View view, int i,
                               long l) {
        long newMeetupId = ((Exposition)expositions.get(i)).getId();
        // Choosing the exposition already on screen does nothing, so the screen is not restarted.
        if(activity.mExposition.getId() == newMeetupId){
            return;
        }

        // The current screen is told to finish before the new one starts. If starting fails, the
        // exception is only printed and the old screen still closes.
        activity.finish();
        try{
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("exposition_id", newMeetupId);
            activity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

}
