package com.sylania.temptraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.sylania.temptraq.core.Reading;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.database.NoteStore;

import java.util.List;

/**
 * Lists the notes of the patch of the profile passed in the "profile" extra; add and tap open the
 * note editor.
 */
public class NoteListActivity extends BaseTemptraqActivity {
    private Session profile;
    private NoteListAdapter adapter;

    private final BroadcastReceiver noteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadNotes();
        }
    };

    @Override
    protected String getScreenName() {
        return "Note List";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);
        profile = getIntent().getParcelableExtra("profile");
        setToolbarTitle(profile.getName());

        adapter = new NoteListAdapter(this);
        ListView list = findViewById(R.id.note_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openEditor(adapter.getItem(position).getId());
            }
        });

        ContextCompat.registerReceiver(this, noteReceiver,
                new IntentFilter("com.sylania.temptraq.NOTE_UPDATE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        reloadNotes();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(noteReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            openEditor(0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void reloadNotes() {
        List<Reading> notes = NoteStore.requireInstance().getByPatchUuid(profile.getTracker().getUuid());
        // the editor looks the note it edits up in the profile's readings
        profile.setReadings(notes);
        adapter.clearNotes();
        adapter.addNotes(notes);
        adapter.notifyDataSetChanged();
    }

    private void openEditor(int noteId) {
        Intent intent = new Intent(this, NoteEditorActivity.class);
        intent.putExtra("profile", profile);
        intent.putExtra("patch_id", profile.getTracker().getId());
        intent.putExtra("note_id", noteId);
        startActivity(intent);
    }
}
