/*
 * Builds a CSV export of one session's tracker and offers it to other apps through a share intent.
 * The file has a localized header row, then one row per temperature reading or note, merged and
 * ordered by time, and is written to the app's external cache directory. collectEntries gathers
 * and sorts the rows, and noteTypeLabel turns note type codes into localized text. exportAndShare
 * then writes the buffer, resolves a FileProvider URI and starts the ACTION_SEND activity. The
 * session must already have a tracker, since its start time and address appear in every row and in
 * the file name.
 */
package com.sylania.temptraq.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.sylania.temptraq.R;
import com.sylania.temptraq.database.NoteStore;
import com.sylania.temptraq.database.PatchDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CsvExporter
{
    public static void exportAndShare(Context context, Session profile)
    {
        Tracker tracker = profile.getTracker();

        StringBuffer stringBuffer = new StringBuffer();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Only "C" and "F" convert; an unset preference reads as "F", as the drawer's start sets it.
        String displayMode = sharedPref.getString("temperatureDisplay", "F");


        stringBuffer.append("\"").append(context.getString(R.string.export_header_starttime)).append("\"");
        stringBuffer.append(",");

        stringBuffer.append("\"").append(context.getString(R.string.export_header_patchname)).append("\"");
        stringBuffer.append(",");

        stringBuffer.append("\"").append(context.getString(R.string.export_header_patchid)).append("\"");
        stringBuffer.append(",");

        stringBuffer.append("\"").append(context.getString(R.string.export_header_time)).append("\"");
        stringBuffer.append(",");

        // The temperature header takes the unit letter as a format argument, so it reads C or F to
        // match the converted values below.
        stringBuffer.append("\"").append(context.getString(R.string.export_header_temperature, displayMode)).append("\"");
        stringBuffer.append(",");

        stringBuffer.append("\"").append(context.getString(R.string.export_header_notetype)).append("\"");
        stringBuffer.append(",");

        stringBuffer.append("\"").append(context.getString(R.string.export_header_notetext)).append("\"");
        stringBuffer.append("\n");

        // Readings and notes arrive already merged and sorted by time; see collectEntries.
        Collection<Timed> measurements = collectEntries(tracker);

        for (Timed span : measurements) {
            // Every row repeats the tracker's start time, written with Date.toString in the
            // default time zone, so each line stands alone.
            stringBuffer.append("\"").append(new Date(tracker.getStartedAt())).append("\"");
            stringBuffer.append(",");

            // Double quotes inside the name are doubled, as CSV requires inside a quoted field;
            // String.valueOf turns a null name into the text null.
            stringBuffer.append("\"").append(String.valueOf(profile.getName()).replace("\"", "\"\"")).append("\"");
            stringBuffer.append(",");

            stringBuffer.append("\"").append(tracker.getAddressHex()).append("\"");
            stringBuffer.append(",");

            stringBuffer.append("\"").append(new Date(span.getTime())).append("\"");
            stringBuffer.append(",");

            // Temperature rows fill the temperature column and leave both note columns empty, and
            // note rows do the reverse. An entry of any other type gets only the first four
            // columns.
            if (span instanceof TempReading) {
                TempReading measurement = (TempReading) span;
                // Calibrated Celsius is converted to the chosen unit, then printed with one
                // decimal in the default locale, e.g. 37.0 C becomes 98.6 with F.
                double temperature = TemperatureUtils.toDisplayTemp(measurement.getTemperature(), displayMode);
                stringBuffer.append("\"").append(String.format("%.1f", temperature)).append("\"");
                stringBuffer.append(",");

                stringBuffer.append("\"").append("\"");
                stringBuffer.append(",");

                stringBuffer.append("\"").append("\"");
                stringBuffer.append(",");
            }
            else if (span instanceof Reading) {
                stringBuffer.append("\"").append("\"");
                stringBuffer.append(",");

                Reading reading = (Reading) span;
                stringBuffer.append("\"").append(noteTypeLabel(context, reading.getType())).append("\"");
                stringBuffer.append(",");

                stringBuffer.append("\"").append(String.valueOf(reading.getText()).replace("\"", "\"\"")).append("\"");
                stringBuffer.append(",");
            }
            stringBuffer.append("\n");
        }

        // The name comes from the profile name and tracker address, so a later export of the same
        // session overwrites the earlier file.
        File file = new File(context.getExternalCacheDir(), profile.getName() + " - " + tracker.getAddressHex() + ".csv");

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);
            // getBytes encodes with the platform default charset.
            fos.write(stringBuffer.toString().getBytes());
        }
        catch (IOException e) {
            // A failed write is logged, and nothing is shared.
            e.printStackTrace();
            return;
        }
        finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        // If the provider rejects the file, path stays null and the intent below is still started,
        // with a null stream extra.
        Uri path = null;

        try {
            path = FileProvider.getUriForFile(context, "com.sylania.temptraq.fileprovider", file);
        }
        catch (IllegalArgumentException e) {
            Log.e("File Selector", "The csv file can't be shared");
        }

        String emailHeader = context.getResources().getString(R.string.export_email_header, profile.getName(), tracker.getAddressHex());
        String emailBody = context.getResources().getString(R.string.export_email_body, profile.getName(), new Date(profile.getTracker().getStartedAt()));

        Intent data = new Intent(Intent.ACTION_SEND);
        data.putExtra(Intent.EXTRA_SUBJECT, emailHeader);
        data.putExtra(Intent.EXTRA_TEXT, emailBody);
        data.putExtra(Intent.EXTRA_STREAM, path);
        data.setType("text/html");

        context.startActivity(data);
    }

    private static Collection<Timed> collectEntries(Tracker tracker)
    {
        List<Timed> entries = new ArrayList<>();

        long start = tracker.getStartedAt();

        // Measurements are fetched from the tracker's start time onward; notes are matched by the
        // tracker's UUID.
        entries.addAll(PatchDao.getInstance().getMeasurements(tracker, start));

        entries.addAll(NoteStore.requireInstance().getByPatchUuid(tracker.getUuid()));

        // Orders by time ascending. Entries at the same time are ordered by getKind, so a
        // temperature reading (kind 0) comes before any entry with a larger kind at that instant.
        Collections.sort(entries, new Comparator<Timed>()
        {
            @Override
            public int compare(Timed first, Timed second)
            {
                int result;

                if (first.getTime() == second.getTime()) {
                    result = Integer.compare(first.getKind(), second.getKind());
                }
                else {
                    // Equal times are handled above, so this branch only sees a strictly greater
                    // or smaller time.
                    result = first.getTime() >= second.getTime() ? 1 : -1;

                }
                return result;
            }
        });
        return entries;
    }

    /**
     * Maps note type codes 1 to 4 to localized labels; any other code, including 0 or negative
     * values, falls back to the unknown label.
     */
    private static String noteTypeLabel(Context context, int type)
    {
        String label = context.getString(R.string.note_type_unknown);

        switch (type) {
            case 1:
                label = context.getString(R.string.note_type_misc);
                break;

            case 2:
                label = context.getString(R.string.note_type_meds);
                break;

            case 3:
                label = context.getString(R.string.note_type_bath);
                break;

            case 4:
                label = context.getString(R.string.note_type_meal);
                break;
        }

        return label;
    }
}
