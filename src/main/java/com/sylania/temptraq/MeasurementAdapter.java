/*
 * Backs a list of temperature readings whose rows can't be clicked. Readings sit in a map keyed by
 * minute offset, and a separate list holds those offsets in sorted order. A position is turned
 * into an offset through that list, reversed when ascending is false, and the reading is then
 * looked up in the map. Each row shows the reference start time plus the reading's minute offset,
 * and the temperature in the unit from settings, colored by the threshold band of its rounded
 * value.
 */
package com.sylania.temptraq;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylania.temptraq.alert.AlertConfig;
import com.sylania.temptraq.core.TempReading;
import com.sylania.temptraq.core.TemperatureUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 List adapter showing temperature readings ordered by their id, colored by threshold.
 */
public class MeasurementAdapter extends BaseAdapter {

  protected LayoutInflater inflater = null;
  /**
   * When false, position 0 maps to the largest offset; the order list itself stays ascending after
   * sortEntries.
   */
  public boolean ascending;
  protected double coolThreshold;
  protected double highThreshold;
  protected double normalThreshold;
  /**
   * Start time that each reading's minute offset is added to, to produce its timestamp.
   */
  protected long referenceTime;
  /**
   * Readings by minute offset; a second reading with the same offset replaces the first.
   */
  private LinkedHashMap<Integer, TempReading> entriesById;
  /**
   * Offsets in display order; addEntry and sortEntries keep it in step with the map's keys.
   */
  private ArrayList<Integer> orderedIds;
  protected int coolColor;
  protected int normalColor;
  protected int highColor;
  protected int alertColor;
  protected String temperatureUnit;
  protected DateTimeFormatter dateFormatter;

  /**
   * The layoutId and multiplier parameters are not used. The thresholds are rounded to one decimal
   * so that comparisons in getView match the rounded readings.
   */
  public MeasurementAdapter(Context ctx, int layoutId, long startTime, int multiplier, double cool, 
      double normal, double high) {
    inflater = LayoutInflater.from(ctx);
    ascending = true;
    coolThreshold = TemperatureUtils.roundToOneDecimal(cool);
    normalThreshold = TemperatureUtils.roundToOneDecimal(normal);
    highThreshold = TemperatureUtils.roundToOneDecimal(high);
    referenceTime = startTime;
    entriesById = new LinkedHashMap<>();
    orderedIds = new ArrayList<>();
    coolColor = ctx.getResources().getColor(R.color.color_cool);
    normalColor = ctx.getResources().getColor(R.color.color_normal);
    highColor = ctx.getResources().getColor(R.color.color_high);
    alertColor = ctx.getResources().getColor(R.color.color_alert);
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(
        ctx.getApplicationContext());
    // Unit code from settings, "I" when unset. It is both the suffix after the degree sign and the
    // argument to toDisplayTemp.
    temperatureUnit = settings.getString("temperatureDisplay", "I");
    dateFormatter = DateTimeFormat.forPattern(
        AlertConfig.getDateFormat() + " " + AlertConfig.getTimeFormat());

  }

  /**
   * With sortNow false, a new offset is appended at the end and orderedIds stays unsorted until
   * sortEntries runs. A duplicate offset leaves orderedIds as it is and only replaces the stored
   * reading. Nothing here notifies observers, so callers must call notifyDataSetChanged after
   * adding.
   */
  public void addEntry(TempReading reading, boolean sortNow) {
    if (!orderedIds.contains(reading.getMinuteOffset())) {
      orderedIds.add(reading.getMinuteOffset());
      if (sortNow)
        sortEntries();
    }
    entriesById.put(reading.getMinuteOffset(), reading);
  }

  /**
   * Adds every reading without sorting, then sorts once; for example offsets 10, 0, 5 give
   * orderedIds 0, 5, 10.
   */
  public void addEntries(Collection<TempReading> newEntries) {
    for (TempReading reading : newEntries) {
      addEntry(reading, false);
    }
    sortEntries();
  }

  @Override
  public TempReading getItem(int position) {
    int key = (int) getItemId(position);
    return entriesById.get(key);
  }

  /**
   * Orders readings by minute offset, smallest first.
   */
  private class ReadingComparator implements Comparator<TempReading> {
    @Override
    public int compare(TempReading tempReading, TempReading tempReading2) {
      return tempReading.getMinuteOffset() - tempReading2.getMinuteOffset();
    }

  }

  /**
   * Rebuilds the order list from the map's values, so it ends up holding the map's keys in
   * ascending order, whatever order they were added in.
   */
  public void sortEntries() {
    ReadingComparator comparator = new ReadingComparator();
    ArrayList<TempReading> sortList = new ArrayList<>(entriesById.values());
    Collections.sort(sortList, comparator);
    orderedIds.clear();
    for (TempReading reading : sortList) {
      orderedIds.add(reading.getMinuteOffset());
    }
  }

  @Override
  public int getCount() {
    return orderedIds.size();
  }

  @Override
  public long getItemId(int position) {
    // Example: offsets 0, 5, 10 with ascending false; position 0 gives index 3 - 0 - 1 = 2, so the
    // key is 10.
    int idx = ascending ? position : getCount() - position - 1;
    long key = orderedIds.get(idx);
    return key;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    final TempReading entry = getItem(i);
    View rowView = view;
    TextView timeStamp;
    TextView temp;

    if (rowView == null) {
      rowView = inflater.inflate(R.layout.measurement_list_item, viewGroup, false);
    }
    timeStamp = rowView.findViewById(R.id.timeStamp);
    temp = rowView.findViewById(R.id.temp);
    timeStamp.setText(
        dateFormatter.print(
            TemperatureUtils.addMinutes(entry.getMinuteOffset(), referenceTime)));
    // Only the displayed value is converted to the chosen unit. The color test below uses the
    // stored temperature, so the thresholds must be in the same unit as the stored readings.
    temp.setText(String.format("%.1f°" + temperatureUnit,
        TemperatureUtils.toDisplayTemp(entry.getTemperature(), temperatureUnit)));
    double theTemp = TemperatureUtils.roundTo(entry.getTemperature(), "###.#");
    int tempColor;
    // Bands rise in order, each a strict less-than. Example with cool 36.0, normal 37.5, high
    // 38.5: 35.9 gets the cool color, 37.0 normal, 37.5 high, and 38.5 or more the alert color.
    if (theTemp < coolThreshold)
      tempColor = coolColor;
    else if (theTemp < normalThreshold)
      tempColor = normalColor;
    else if (theTemp < highThreshold)
      tempColor = highColor;
    else
      tempColor = alertColor;
    temp.setTextColor(tempColor);
    return rowView;
  }

  @Override
  public boolean isEnabled(int position) {
    return false;
  }

}
