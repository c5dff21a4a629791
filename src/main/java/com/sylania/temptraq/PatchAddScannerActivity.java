package com.sylania.temptraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.database.LivePatchCache;
import com.sylania.temptraq.database.PatchDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the patches seen over BLE that no profile uses yet; the one tapped is returned in the
 * "patch" extra.
 */
public class PatchAddScannerActivity extends BaseTemptraqActivity {
    private final List<Tracker> patches = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private final BroadcastReceiver newPatchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadPatches();
        }
    };

    @Override
    protected String getScreenName() {
        return "Patch Scanner";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patch_add_scanner);
        setToolbarTitle(getString(R.string.title_scanner));

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = findViewById(R.id.patch_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("patch", patches.get(position));
                setResult(RESULT_OK, result);
                finish();
            }
        });

        ContextCompat.registerReceiver(this, newPatchReceiver,
                new IntentFilter("com.sylania.temptraq.BLEADV.NEW_UNUSED_PATCH"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        ensureBluetoothEnabled(true);
        reloadPatches();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(newPatchReceiver);
        super.onDestroy();
    }

    private void reloadPatches() {
        patches.clear();
        adapter.clear();
        for (Tracker tracker : LivePatchCache.requireInstance().getAll()) {
            // a stored patch belongs to a profile already
            if (PatchDao.getInstance().getPatchById(tracker.getAddress()) == null) {
                patches.add(tracker);
                adapter.add(tracker.getAddressHex());
            }
        }
        adapter.notifyDataSetChanged();
    }
}
