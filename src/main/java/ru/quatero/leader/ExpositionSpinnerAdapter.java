/*
 * Feeds the exposition spinner from a list of Exposition objects. Both the closed view and the
 * dropdown rows show each item's short name in a text view with the same id, inflated from two
 * different layouts.
 */
package ru.quatero.leader;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.quatero.leader.providers.Exposition;

class ExpositionSpinnerAdapter implements SpinnerAdapter {

    final MainActivity activity;
    final ArrayList expositions;

    ExpositionSpinnerAdapter(MainActivity activity, ArrayList meetups) {
        this.activity = activity;
        this.expositions = meetups;
    }

    /**
     * Observers are not stored, so the spinner is never told when the list changes.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public int getCount() {
        return expositions.size();
    }

    @Override
    public Object getItem(int i) {
        return expositions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Inside the list the id is the exposition's own id. Outside it, the position itself is
        // returned, so position 5 of a 3-item list gives 5.
        if(i >= 0 && expositions.size() > i){
            return ((Exposition)expositions.get(i)).getId();
        }else{
            return i;
        }
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids hold because in-range ids come from the Exposition objects, not from
        // positions.
        return true;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused as is, and only its text is replaced.
        if( view == null ){
            view = LayoutInflater.from(activity).inflate(R.layout.exposition_title_spinner_item, viewGroup, false);
        }
        TextView textView = view.findViewById(R.id.email_text_view);
        textView.setText(((Exposition)expositions.get(i)).getShortName());
        return view;
    }

    @Override
    public int getItemViewType(int i) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        if( view == null ){
            // The dropdown uses its own layout but the same text view id, so the binding code
            // matches getView.
            view = LayoutInflater.from(activity).inflate(R.layout.title_spinner_dropdown, viewGroup, false);
        }
        TextView textView = view.findViewById(R.id.email_text_view);
        textView.setText(((Exposition)expositions.get(i)).getShortName());
        return view;
    }

}
