/*
 * Supplies Reading notes to a list view in the order of an internal list that callers fill, clear
 * and sort. Selection is kept separately, keyed by note id rather than position, so it survives
 * re-sorting. Only the selection methods call notifyDataSetChanged; callers must notify after
 * addNotes, clearNotes or sortNotes. getView inflates a new row each time, showing the formatted
 * time, text, a type icon and a border for selected notes.
 */
package com.sylania.temptraq;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylania.temptraq.core.Reading;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * Handles pulling of Note information to display in a List view.
 */
public class NoteListAdapter extends BaseAdapter {
    protected LayoutInflater inflater = null;
    protected LinkedList<Reading> notes = new LinkedList<Reading>();
    public int viewMode = 1;
    DateTimeFormatter formatter;
    /**
     * Maps note ids to true; deselected ids are deleted rather than stored as false.
     */
    private SparseBooleanArray selectedIds;

    public NoteListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        selectedIds = new SparseBooleanArray();
        // This uses the same seconds-free localized pattern as the note editor.
        formatter = DateTimeFormat.forPattern(((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)).toLocalizedPattern().replace(":ss", ""));
    }

    public void addNotes(Collection<Reading> notes) {
        this.notes.addAll(notes);
    }

    public void clearNotes() {
        notes.clear();
    }

    /**
     * Returns 0 when no note has the id, which cannot be told apart from a match at the first
     * position.
     */
    public int getPositionForId(int id) {
        int position = 0;
        for (int i = 0, len = notes.size(); i < len; i++) {
            if (notes.get(i).getId() == id) {
                position = i;
                break;
            }
        }
        return position;
    }

    public Reading getItem(int index) {
        return notes.get(index);
    }

    /**
     * Collects the keys whose value is true, in the array's ascending key order.
     */
    public ArrayList<Integer> getSelectedIds() {
        ArrayList<Integer> values = new ArrayList<>();

        for (int i = 0; i < selectedIds.size(); i++)
            if (selectedIds.valueAt(i)) {
                values.add(selectedIds.keyAt(i));
            }

        return values;
    }

    public void clearSelection() {
        selectedIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void setItemSelected(int id, boolean selected) {
        if (selected) {
            selectedIds.put(id, true);
        } else {
            selectedIds.delete(id);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public long getItemId(int index) {
        // The row id is the note's own id, not its position.
        return getItem(index).getId();
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        Reading note = getItem(index);
        view = inflater.inflate(R.layout.note_list_item, viewGroup, false);

        TextView noteTime = view.findViewById(R.id.note_time);
        TextView noteText = view.findViewById(R.id.note_text);
        ImageView noteType = view.findViewById(R.id.note_type);
        View coloredSection = view.findViewById(R.id.coloredSection);

        noteTime.setText(formatter.print(note.getTimestamp()));
        noteText.setText(note.getText());
        int iconId = 0;
        // A type outside 1 to 4 leaves iconId at 0.
        switch (note.getType()) {
            case 1:
                iconId = R.drawable.note_pencil;
                break;
            case 2:
                iconId = R.drawable.note_pill;
                break;
            case 3:
                iconId = R.drawable.note_bath;
                break;
            case 4:
                iconId = R.drawable.note_meal;
                break;
        }
        noteType.setImageResource(iconId);

        /******** Set Item Selected if Selected **********/
        if (selectedIds.size() > 0 && selectedIds.get(note.getId(), false)) {
            coloredSection.setBackgroundResource(R.drawable.profile_selected_border);
        }

        Log.w("_NOTES", note.getId() + " = " + note.getType() + " (" + iconId + ")");

        return view;
    }

    /**
     * Adds to the current selection without clearing it first.
     */
    public void selectIds(ArrayList<Integer> selectedIds) {
        for (int i = 0; i < selectedIds.size(); i++) {
            this.selectedIds.put(selectedIds.get(i), true);
        }
        notifyDataSetChanged();
    }

    /**
     * The raw Comparator must accept Reading objects, and the list view only shows the new order
     * after the adapter is notified.
     */
    public void sortNotes(Comparator comparator){
        Collections.sort(notes, comparator);
    }

    /**
     * Converts the position to a note id, so a later sort does not move the selection to another
     * note.
     */
    public void toggleSelection(int position) {
        /***** Get object for selected position *****/
        Reading note = getItem(position);

        /******** If item is already selected then remove else add it ******/
        if (selectedIds.get(note.getId())) {
            setItemSelected(note.getId(), false);
        } else {
            setItemSelected(note.getId(), true);
        }
    }
}
