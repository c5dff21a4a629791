/*
 * Draws a temperature chart for the profile that the host activity supplies, with minutes since
 * the tracker start on the x axis. refresh reloads the readings and notes into minute-keyed maps.
 * It then rebuilds every series: readings are split into four bar series by comparing each value
 * with three limits, next to three limit lines, a day-separator series and note markers. onCreate
 * configures the renderer and creates the series objects. onResume wraps them in the chart view
 * once and then calls refresh, and note or block broadcasts call refresh again later.
 */
package com.sylania.temptraq;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sylania.temptraq.core.Reading;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.TempReading;
import com.sylania.temptraq.core.TemperatureUtils;
import com.sylania.temptraq.database.NoteStore;
import com.sylania.temptraq.database.PatchDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The maps below are keyed by Integer minute, which is what this lint check flags.
 */
@SuppressLint("UseSparseArrays")

public class MeasurementGraphFragment extends Fragment
{

	/**
	 * Configured once in configureChart and shared by every series renderer added in onResume;
	 * updateXAxisLabels reads its bounds and rewrites its labels.
	 */
	final f.a.h.d_2 chartRenderer = new f.a.h.d_2();

	private f.a.b_2 chartView;


	f.a.g.c_2 dataSet = new f.a.g.c_2();
	protected String temperatureUnit;

	/**
	 * Placeholder values; configureChart replaces both with 43.0 and 30.0 converted to the display
	 * unit.
	 */
	private double yAxisMax = 108;
	private double yAxisMin = 90;
	/**
	 * Keyed by getMinuteOffset, so a later reading with the same minute replaces an earlier one.
	 */
	Map<Integer, TempReading> readingsByTime = new HashMap<>();
	/**
	 * Keyed by the minutes between a note's timestamp and profileStartTime.
	 */
	Map<Integer, Reading> notesByTime = new HashMap<>();
	f.a.g.d_2 notesSeries;
	f.a.g.d_2 normalSeries;
	f.a.g.d_2 coolSeries;
	f.a.g.d_2 highSeries;
	f.a.g.d_2 alertSeries;

	f.a.g.d_2 coolLimitSeries;
	f.a.g.d_2 normalLimitSeries;
	f.a.g.d_2 highLimitSeries;

	f.a.g.d_2 daySeries;

	f.a.h.e_2 coolRenderer;
	f.a.h.e_2 normalRenderer;
	f.a.h.e_2 highRenderer;
	f.a.h.e_2 alertRenderer;
	f.a.h.e_2 coolLineRenderer;
	f.a.h.e_2 highLineRenderer;
	f.a.h.e_2 alertLineRenderer;
	f.a.h.e_2 notesRenderer;

	f.a.h.e_2 dayLineRenderer;
	/**
	 * The three limits are set by populateLimitSeries in the display unit, rounded to one decimal,
	 * and populateReadingSeries uses them as thresholds.
	 */
	private double coolLimit;
	private double normalLimit;
	private double highLimit;

	protected View rootView;
	private long profileStartTime;
	private int minX = 0;
	private int maxX = 24 * 60;
	/**
	 * Number of minutes, starting at 0, that populateReadingSeries scans for readings.
	 */
	private int readingSpan = 24 * 60;
	/**
	 * Copied back from the renderer in updateXAxisLabels and saved and restored through the
	 * instance state bundle.
	 */
	private int xAxisMin = 0;
	private int xAxisMax = 0;

	/**
	 * Twelve-hour time with an AM/PM marker and no separator, for example 03:45PM.
	 */
	org.joda.time.format.DateTimeFormatter dateFormatter = org.joda.time.format.DateTimeFormat.forPattern("hh:mma");


	/**
	 * Read from the host activity, which must implement ProfileProvider, in onCreate, onCreateView
	 * and refresh.
	 */
	Session profile = null;

	public MeasurementGraphFragment()
	{

	}

	/**
	 * Needs profile to be set, because the x range comes from its tracker's multiplier.
	 */
	private void configureChart()
	{
		final SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		// Any stored value other than "C" takes the second set of tick values below.
		temperatureUnit = prefs.getString("temperatureDisplay", "I");
		yAxisMax = TemperatureUtils.toDisplayTemp(43.0, temperatureUnit);
		yAxisMin = TemperatureUtils.toDisplayTemp(30.0, temperatureUnit);



		minX = 0;

		// Example: a multiplier of 3 gives maxX = 1440 * 3 = 4320 minutes.
		maxX = minX + (24 * 60) * profile.getTracker().getMultiplier();
		xAxisMax = maxX;
		readingSpan = (24 * 60) * profile.getTracker().getMultiplier();

		chartRenderer.L("");
		chartRenderer.N(false);
		chartRenderer.X(false);
		chartRenderer.K(0);
		chartRenderer.Y(false);
		chartRenderer.W(true);

		chartRenderer.P(32);
		int[] margins = chartRenderer.j();
		margins[1] = (int) chartRenderer.g() + 29;
		margins[3] = (int) chartRenderer.g() + 29;
		chartRenderer.Q(margins);

		chartRenderer.T(true);
		chartRenderer.j1(this.getResources().getColor(R.color.app_background));

		chartRenderer.I(false);
		chartRenderer.p1(xAxisMin);
		chartRenderer.n1(xAxisMax);

		chartRenderer.U(true);
		chartRenderer.s1(Paint.Align.CENTER);

		chartRenderer.v1(yAxisMin);
		chartRenderer.t1(yAxisMax);
		chartRenderer.V(false);

		chartRenderer.d0();

		chartRenderer.x1(0);
		chartRenderer.B1(-10);
		chartRenderer.y1(Paint.Align.RIGHT);
		chartRenderer.A1(10);

		// The tick positions depend on the unit so that they fall inside the converted y range.
		if ("C".equals(temperatureUnit)) {
				chartRenderer.a0(32, "32 ");
				chartRenderer.a0(35, "35 ");
				chartRenderer.a0(38, "38 ");
				chartRenderer.a0(41, "41 ");

		}
		else {
			chartRenderer.a0(90, "90 ");
			chartRenderer.a0(95, "95 ");
			chartRenderer.a0(100, "100 ");
			chartRenderer.a0(105, "105 ");
		}

		chartRenderer.C1(true, false);
		chartRenderer.J(Color.LTGRAY);
		chartRenderer.O(Color.LTGRAY);

		// The same range, minX, maxX, yAxisMin and yAxisMax, is passed in three times.
		chartRenderer.h1(new double[]{minX, maxX, yAxisMin, yAxisMax});
		chartRenderer.k1(new double[]{minX, maxX, yAxisMin, yAxisMax});
		chartRenderer.D1(50);

		chartRenderer.E1(new double[]{minX, maxX, yAxisMin, yAxisMax});

		chartRenderer.l1(8);

		chartRenderer.S(400);
		chartRenderer.g1(30);
		chartRenderer.f1(0.2);
		chartRenderer.M(true);
		chartRenderer.S(10);

		// These instances are later handed to dataSet in onResume, so the populate methods call
		// b() and refill these same objects.
		notesSeries = new f.a.g.d_2("notes");

		coolSeries = new f.a.g.d_2("cool");
		normalSeries = new f.a.g.d_2("normal");
		highSeries = new f.a.g.d_2("high");
		alertSeries = new f.a.g.d_2("alert");

		daySeries = new f.a.g.d_2("day");

		coolLimitSeries = new f.a.g.d_2(String.format("%.1f", coolLimit));
		normalLimitSeries = new f.a.g.d_2(String.format("%.1f", normalLimit));
		highLimitSeries = new f.a.g.d_2(String.format("%.1f", highLimit));

	}

	/**
	 * Example: with bounds 0 and 1440, space is 480, so labels go at minutes 1, 480, 960 and 1440;
	 * integer division drops any remainder.
	 */
	private void updateXAxisLabels(f.a.h.d_2 ra)
	{
		xAxisMin = (int) ra.s0();
		xAxisMax = (int) ra.q0();
		int start = xAxisMin;
		int span = xAxisMax - xAxisMin;
		int space = span / 3;

		ra.c0();
		// Each label is the start time plus the minute offset, formatted by dateFormatter.
		ra.Z(start + 1, dateFormatter.print(new Date(TemperatureUtils.addMinutes(start, profileStartTime)).getTime()));
		int endMinute = xAxisMax;
		long endMillis = TemperatureUtils.addMinutes(endMinute, profileStartTime);
		ra.Z(endMinute, dateFormatter.print(new Date(endMillis).getTime()));

		for (int i = 0; i < 2; i++)
		{
			int labelMinute = xAxisMin + ((i + 1) * space);
			long millis = TemperatureUtils.addMinutes(labelMinute, profileStartTime);
			ra.Z(labelMinute, dateFormatter.print(new Date(millis).getTime()));
		}
		ra.r1(0);
	}

	/**
	 * Must run before populateReadingSeries, which compares readings against the limits computed
	 * here.
	 */
	private void populateLimitSeries()
	{
		coolLimit = TemperatureUtils.roundToOneDecimal(TemperatureUtils.toDisplayTemp(profile.getCoolLimit(), temperatureUnit));
		normalLimit = TemperatureUtils.roundToOneDecimal(TemperatureUtils.toDisplayTemp(profile.getNormalLimit(), temperatureUnit));
		highLimit = TemperatureUtils.roundToOneDecimal(TemperatureUtils.toDisplayTemp(profile.getAlertTemp(), temperatureUnit));

		coolLimitSeries.b();
		// Each limit series gets two points with the same value at minX and maxX, which its Line
		// renderer spans across the whole range.
		coolLimitSeries.a(minX, coolLimit);
		coolLimitSeries.a(maxX, coolLimit);

		normalLimitSeries.b();
		normalLimitSeries.a(minX, normalLimit);
		normalLimitSeries.a(maxX, normalLimit);

		highLimitSeries.b();
		highLimitSeries.a(minX, highLimit);
		highLimitSeries.a(maxX, highLimit);

		daySeries.b();

		// A tall point at each day boundary draws the day separator line
		for (int i = 0; i < maxX; i++)
		{
			// Example: with maxX 2880 only minute 1440 gets 108; with maxX 1440 the loop ends at
			// 1439, so no separator is drawn.
			daySeries.a(i, i > 0 && i % 1440 == 0 ? 108 : 0);
		}

		// Replaces the margin entries set in configureChart on every call, using 60 instead of 29
		// for index 1.
		int[] margins = chartRenderer.j();
		margins[1] = (int) chartRenderer.g() + 60;
		margins[3] = (int) chartRenderer.g() + 29;
		chartRenderer.Q(margins);
	}

	/**
	 * Only keys from 0 up to readingSpan - 1 are looked at, so readings at other minutes are never
	 * plotted.
	 */
	private void populateReadingSeries()
	{
		double v;

		coolSeries.b();
		normalSeries.b();
		highSeries.b();
		alertSeries.b();

		int measurementCount = 0;

		for (int i = 0; i < readingSpan; i++)
		{
			TempReading r = readingsByTime.get(i);
			if (r != null) {
				measurementCount++;
				v = TemperatureUtils.roundToOneDecimal(TemperatureUtils.toDisplayTemp(r.getTemperature(), temperatureUnit));

				// The reading goes into its range's series; the others get the axis minimum at this minute
				if (v != 0) {
					// Example: with limits 97.0, 99.5 and 100.4, a value of 99.5 is not below 99.5
					// and so goes to highSeries; any value equal to a limit falls into the next
					// range up.
					if (v < coolLimit) {
						coolSeries.a(i, v);
						normalSeries.a(i, yAxisMin);
						highSeries.a(i, yAxisMin);
						alertSeries.a(i, yAxisMin);
					}
					else if (v < normalLimit) {
						normalSeries.a(i, v);
						coolSeries.a(i, yAxisMin);
						highSeries.a(i, yAxisMin);
						alertSeries.a(i, yAxisMin);
					}
					else if (v < highLimit) {
						highSeries.a(i, v);
						coolSeries.a(i, yAxisMin);
						normalSeries.a(i, yAxisMin);
						alertSeries.a(i, yAxisMin);
					}
					else {
						alertSeries.a(i, v);
						coolSeries.a(i, yAxisMin);
						normalSeries.a(i, yAxisMin);
						highSeries.a(i, yAxisMin);
					}
				}
			}
		}
		// This counts non-null readings, so when no minute had one, each series gets a single
		// point at minute 0 at the axis minimum.
		if (measurementCount == 0)
		{
			coolSeries.a(0, yAxisMin);
			normalSeries.a(0, yAxisMin);
			highSeries.a(0, yAxisMin);
			alertSeries.a(0, yAxisMin);
		}
	}

	private void populateNoteSeries()
	{
		// A fixed point at (0, 0) comes first, then one point per note minute placed one unit
		// below the top of the y range.
		notesSeries.b();
		notesSeries.a(0, 0);
		for (int minute : notesByTime.keySet())
		{
			notesSeries.a(minute, yAxisMax - 1);
		}
	}

	/**
	 * Reloads the profile, readings and notes from storage and redraws. Readings are keyed by
	 * getMinuteOffset, and a later duplicate key overwrites an earlier one.
	 */
	public void refresh()
	{
		// Throws ClassCastException if the host activity does not implement ProfileProvider.
		ProfileProvider profileProvider = (ProfileProvider) getActivity();
		profile = profileProvider.getProfile();

		profileStartTime = profile.getTracker().getStartedAt();
		readingsByTime.clear();
		java.util.Collection<TempReading> measurements = PatchDao.getInstance().getMeasurements(profile.getTracker(), profileStartTime);
		for (TempReading r : measurements)
		{
			readingsByTime.put(r.getMinuteOffset(), r);
		}

		notesByTime.clear();
		// Notes that land in the same minute collapse into one entry, and the last one iterated
		// wins.
		for (Reading note : NoteStore.requireInstance().getByPatchUuid(profile.getTracker().getUuid()))
		{
			notesByTime.put(TemperatureUtils.diffMinutes(note.getTimestamp(), profileStartTime), note);
		}

		// The order matters: limits first, then the readings classified against them, then notes,
		// then labels.
		populateLimitSeries();
		populateReadingSeries();

		populateNoteSeries();

		updateXAxisLabels(chartRenderer);

		// chartView is null until onResume builds it, but the receiver can call refresh before
		// that.
		if (chartView != null) {
			chartView.c();
		}
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Intent intent = this.getActivity().getIntent();
		// Copies any saved keys, such as xaxismin and xaxismax, into the activity's intent extras.
		if (savedInstanceState != null) {
			intent.putExtras(savedInstanceState);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ProfileProvider profileProvider = (ProfileProvider) getActivity();
		profile = profileProvider.getProfile();

		// Restores the x bounds saved by onSaveInstanceState; on first creation they start at minX
		// and maxX.
		if (savedInstanceState != null)
		{
			xAxisMin = savedInstanceState.getInt("xaxismin");
			xAxisMax = savedInstanceState.getInt("xaxismax");
		}
		else {
			xAxisMin = minX;
			xAxisMax = maxX;
		}
		configureChart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sylania.temptraq.NOTE_UPDATE");
		filter.addAction("com.sylania.temptraq.BLEADV.BLOCK");
		// Registered for the fragment's whole life and unregistered in onDestroy, so refresh can
		// run while the fragment is paused.
		getActivity().registerReceiver(refreshReceiver, filter);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ProfileProvider profileProvider = (ProfileProvider) getActivity();
		profile = profileProvider.getProfile();
		// Inflated with no parent, so the fragment manager attaches the view.
		return inflater.inflate(R.layout.chart_fragment, null);
	}

	@Override
	public void onDestroy()
	{
		getActivity().unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onResume()
	{
		super.onResume();

		// The chart view is built only on the first resume; later resumes take the else branch.
		if (chartView == null) {
			List<String> typeList = new ArrayList<String>();
			populateLimitSeries();

			populateReadingSeries();

			populateNoteSeries();

			// Each series, its renderer and its type string are added in the same order, so the
			// three lists stay aligned by position: four Bar, four Line, then one Scatter.
			coolRenderer = new f.a.h.e_2();
			coolRenderer.p(this.getResources().getColor(R.color.color_cool));
			dataSet.a(coolSeries);
			chartRenderer.a(coolRenderer);
			typeList.add("Bar");

			normalRenderer = new f.a.h.e_2();
			normalRenderer.p(this.getResources().getColor(R.color.color_normal));
			dataSet.a(normalSeries);
			chartRenderer.a(normalRenderer);
			typeList.add("Bar");

			highRenderer = new f.a.h.e_2();
			highRenderer.p(this.getResources().getColor(R.color.color_high));
			dataSet.a(highSeries);
			chartRenderer.a(highRenderer);
			typeList.add("Bar");


			alertRenderer = new f.a.h.e_2();
			alertRenderer.p(this.getResources().getColor(R.color.color_alert));
			dataSet.a(alertSeries);
			chartRenderer.a(alertRenderer);
			typeList.add("Bar");

			coolLineRenderer = new f.a.h.e_2();
			coolLineRenderer.p(this.getResources().getColor(R.color.color_cool));
			coolLineRenderer.v(3.0f);
			dataSet.a(coolLimitSeries);
			chartRenderer.a(coolLineRenderer);
			typeList.add("Line");

			highLineRenderer = new f.a.h.e_2();
			highLineRenderer.p(this.getResources().getColor(R.color.color_high));
			highLineRenderer.v(3.0f);
			dataSet.a(normalLimitSeries);
			chartRenderer.a(highLineRenderer);
			typeList.add("Line");

			alertLineRenderer = new f.a.h.e_2();
			alertLineRenderer.p(this.getResources().getColor(R.color.color_alert));
			alertLineRenderer.v(3.0f);
			dataSet.a(highLimitSeries);
			chartRenderer.a(alertLineRenderer);
			typeList.add("Line");

			dayLineRenderer = new f.a.h.e_2();
			dayLineRenderer.p(this.getResources().getColor(R.color.color_dayline));
			dayLineRenderer.v(3.0f);
			dataSet.a(daySeries);
			chartRenderer.a(dayLineRenderer);
			typeList.add("Line");

			notesRenderer = new f.a.h.e_2();
			notesRenderer.p(Color.LTGRAY);
			notesRenderer.x(f.a.f.h.CIRCLE);
			notesRenderer.v(0);

			notesRenderer.w(4 * getResources().getDisplayMetrics().density);
			dataSet.a(notesSeries);
			chartRenderer.a(notesRenderer);
			typeList.add("Scatter");

			updateXAxisLabels(chartRenderer);



			// typeList supplies one chart type per series, in the order the series were added to
			// dataSet.
			chartView = f.a.a_2.b(this.getActivity(), dataSet, chartRenderer, typeList.toArray(new String[typeList.size()]));
			chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			chartView.b(new f.a.i.g_2() {
				@Override public void a() {

				}
				@Override public void b(f.a.i.f_2 e) {
					// Both callbacks recompute the axis labels from the renderer's current bounds.
					updateXAxisLabels(chartRenderer);
				}
			}, true, true);

			chartView.a(new f.a.i.d_2() {
				@Override public void a() {
					updateXAxisLabels(chartRenderer);
				}
			});

			chartView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

				}

			});
			// getView is available here because onCreateView has already run.
			LinearLayout layout = getView().findViewById(R.id.chartFragment);
			layout.setPadding(60, 6, 6, 6);

			layout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Loads the stored readings and notes; the populate calls above ran with whatever the
			// maps held at that point.
			refresh();
		}
		else
		{
			// Later resumes do not reload data; they only make the same c() call that refresh
			// makes.
			chartView.c();
		}

	}

	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			refresh();
		}
	};

	/**
	 * Saves the bounds that onCreate restores when the fragment is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("xaxismin", xAxisMin);
		outState.putInt("xaxismax", xAxisMax);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
	}
}
