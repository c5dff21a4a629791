/*
 * Hosts NoteEditorFragment, passing it the patch and note ids from the launching intent; a missing
 * id arrives as -1.
 */
package com.sylania.temptraq;

import android.app.Fragment;
import android.os.Bundle;

public class NoteEditorActivity extends BaseTemptraqActivity
{
    int noteId = 0;
    int patchId = 0;

    @Override
    protected String getScreenName() {
        // Both 0 and the -1 default count as adding a new note.
        if (noteId < 1)
        {
            return "Note Add";
        }
        return "Note Edit";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_editor);
        setToolbarTitle(getString(R.string.edit_note_title));

        // The fragment is added only on first creation; when the activity is recreated, the
        // fragment manager restores the existing fragment instead.
        if (savedInstanceState == null)
        {
            Bundle args = new Bundle();
            patchId = getIntent().getIntExtra("patch_id", -1);
            noteId = getIntent().getIntExtra("note_id", -1);
            args.putInt("patch_id", patchId);
            args.putInt("note_id", noteId);
            Fragment fragment = new NoteEditorFragment();
            fragment.setArguments(args);
            fragment.setRetainInstance(true);
            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

}
