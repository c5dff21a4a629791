/*
 * Backs a patch list that splits sessions into an active block and an expired block, each sorted
 * by latest start first, and lays them out as one flat list of four row kinds. getCount,
 * getItemViewType and getItem each derive the same row layout from the two list sizes, so a change
 * to one must be matched in the others. Selection is kept by session id rather than row position,
 * and selected rows get a border when redrawn. Each patch row is colored and labelled from the
 * session's status and temperature level in the unit saved in preferences.
 */
package com.sylania.temptraq;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylania.temptraq.core.Analytics;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.TemperatureUtils;
import com.sylania.temptraq.core.Tracker;
import com.sylania.views.ProgressWheel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PatchListAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater = null;

	/**
	 * Sessions whose status was neither EXPIRED nor ERROR when setPatches ran; shown first.
	 */
	protected LinkedList<Session> activeItems;
	/**
	 * EXPIRED and ERROR sessions, shown below the section header.
	 */
	protected LinkedList<Session> expiredItems;
	protected int itemLayoutRes = R.layout.profile_list_item;
	NewestFirstComparator comparator = new NewestFirstComparator();

	/**
	 * Keys are session ids, not positions; only true values are stored, because deselecting
	 * deletes the key.
	 */
	private SparseBooleanArray selectedItems;
	/**
	 * Preference value from loadTemperatureUnit, passed unchanged to formatting and to level
	 * checks.
	 */
	protected String temperatureUnit;
	/**
	 * Start and end of the Bluetooth icon tint animation; inactiveColor is also the resting tint.
	 */
	protected int activeColor;
	protected int inactiveColor;

	public PatchListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.selectedItems = new SparseBooleanArray();
		activeColor = this.context.getResources().getColor(R.color.bt_active);
		inactiveColor = this.context.getResources().getColor(R.color.bt_inactive);
		activeItems = new LinkedList<Session>();
		expiredItems = new LinkedList<Session>();
		loadTemperatureUnit();
	}

	private void animateColorFilter(ImageView imageView) {
		// ObjectAnimator drives ImageView.setColorFilter(int) through the colorFilter property,
		// and ArgbEvaluator blends each color channel from the active to the inactive tint over
		// two seconds; with a repeat count of 0 it plays once and ends on the inactive color.
		ValueAnimator anim = ObjectAnimator.ofInt(imageView, "colorFilter", activeColor, inactiveColor);
		anim.setDuration(2000);
		anim.setRepeatCount(0);
		anim.setRepeatMode(ValueAnimator.REVERSE);
		anim.setEvaluator(new ArgbEvaluator());

		anim.start();
	}

	public void setPatches(List<Session> items) {
		// Every status is judged against one timestamp so all sessions are split by the same
		// clock. Items are appended to what is already held, so callers clear first or sessions
		// appear twice; nothing here notifies the list view.
		long now = System.currentTimeMillis();
		for (Session item : items) {
			Session.SessionStatus status = item.getStatus(now);
			if (status == Session.SessionStatus.EXPIRED || status == Session.SessionStatus.ERROR) {
				expiredItems.add(item);
			} else {
				activeItems.add(item);
			}
		}
		Collections.sort(expiredItems, comparator);
		Collections.sort(activeItems, comparator);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	public void clearPatches() {
		activeItems.clear();
		expiredItems.clear();
	}

	public View createSectionView(int position, View convertView, ViewGroup parent) {
		View sectionView = inflater.inflate(R.layout.profile_list_section, null);

		TextView sectionText = sectionView.findViewById(R.id.section_name);
		sectionText.setText(R.string.completed_patches_header);

		return sectionView;
	}

	public View createInstructionsView(int position, View convertView, ViewGroup parent) {
		View instructionsView = inflater.inflate(R.layout.list_instructions, null);
		// The minimum height is two thirds of the parent's measured height, e.g. 900 px gives 600;
		// before the parent is measured it is 0.
		double h = parent.getMeasuredHeight();
		instructionsView.setMinimumHeight((int) (h / 1.5));

		return instructionsView;
	}

	@Override
	public Session getItem(int position) {
		LinkedList<Session> selectedList;
		int adjustedPosition;
		// Only valid for patch rows. Expired rows skip the active block, which takes at least one
		// row because an empty block shows the purchase row, plus the header: with 2 active,
		// position 3 maps to expired index 3 - 1 - 2 = 0; with none active, position 2 maps to 2 -
		// 1 - 1 = 0.
		if (position < activeItems.size()) {
			selectedList = activeItems;
			adjustedPosition = position;
		} else {
			selectedList = expiredItems;
			adjustedPosition = position - 1 - (activeItems.size() > 0 ? activeItems.size() : 1);
		}
		return selectedList.get(adjustedPosition);
	}

	public View createPatchView(int position, View convertView, ViewGroup parent) {
		Session session = getItem(position);
		Tracker tracker = session.getTracker();
		long now = System.currentTimeMillis();

		// A fresh row is inflated on every call; convertView is not reused.
		View patchView = this.inflater.inflate(this.itemLayoutRes, parent, false);

		ImageView btIcon = patchView.findViewById(R.id.btIcon);
		// Connected sessions show a cloud icon in place of the layout's default.
		if (session.isConnected()) {
			Drawable drawable = context.getResources().getDrawable( R.drawable.ic_cloud_queue_white_48dp );
			btIcon.setImageDrawable( drawable );
		}
		ProgressWheel timeRemaining = patchView.findViewById(R.id.progress);
		View infoPanel = patchView.findViewById(R.id.coloredSection);

		TextView profileName = patchView.findViewById(R.id.profileName);

		profileName.setText(session.getName());

		View tempHolder = patchView.findViewById(R.id.section_temperature);
		TextView tempView = patchView.findViewById(R.id.currentTemp);
		TextView alertView = patchView.findViewById(R.id.alertTemp);

		alertView.setText(TemperatureUtils.formatReading(session.getAlertTemp(), temperatureUnit, true));

		tempView.setTextSize(32);
		// The calibrated reading is what gets displayed; the raw getTemperature value is only
		// tested for the codes below 4.
		double temperatureCode = tracker.getCalibratedTemperature();
		Session.SessionStatus status = session.getStatus(now);
		Session.TempLevel tempLevel = session.getTempLevel(temperatureUnit);

		// animate bluetooth connect
		if (now - tracker.getLastContact() < 750 && status != Session.SessionStatus.ERROR && status != Session.SessionStatus.EXPIRED && !session.isConnected()) {
			// The icon flashes only after contact within the last 750 ms on a session that is not
			// connected, errored or expired; otherwise it rests on the inactive tint.
			animateColorFilter(btIcon);
		} else {
			btIcon.setColorFilter(inactiveColor);
		}

		// A NEW session hides temperature and alert, showing only a label and the time wheel.
		if (status == Session.SessionStatus.NEW) {
			infoPanel.setBackgroundColor(this.context.getResources().getColor(R.color.color_outofrange));

			tempHolder.setVisibility(View.GONE);
			alertView.setVisibility(View.GONE);
			tempView.setText(R.string.patch_new);
			tempView.setTextSize(20);

			btIcon.setVisibility(View.VISIBLE);
			// The remaining fraction is scaled to the wheel's 360 degrees: duration 100 with 25
			// elapsed gives 75 / 100 * 360 = 270.
			int remaining = (int) ((double) (tracker.getDurationSeconds() - tracker.getElapsed()) / tracker.getDurationSeconds() * 360.0);
			timeRemaining.setProgress(remaining);
			timeRemaining.setText(tracker.getRemainingText());

		} else if (status == Session.SessionStatus.ERROR) {
			// Error rows show an empty wheel and no alert temperature.
			infoPanel.setBackgroundColor(this.context.getResources().getColor(R.color.color_error));

			alertView.setVisibility(View.INVISIBLE);
			btIcon.setVisibility(View.INVISIBLE);

			tempHolder.setVisibility(View.VISIBLE);
			tempView.setText(context.getString(R.string.state_error));
			tempView.setTextSize(20);

			btIcon.setVisibility(View.VISIBLE);
			timeRemaining.setProgress(0);
			timeRemaining.setText("");

		} else if (status == Session.SessionStatus.ACTIVE) {
			btIcon.setVisibility(View.VISIBLE);

			alertView.setVisibility(View.VISIBLE);

			tempHolder.setVisibility(View.VISIBLE);
			double t = tracker.getTemperature();
			// Readings under 4 are not shown as temperatures: 1 shows the high indicator and 0 the
			// low one, and both get the out-of-range color.
			if (t < 4) {
				if (t == 1) {
					tempView.setText(context.getString(R.string.temp_indicator_hi));
				} else if (t == 0) {
					tempView.setText(context.getString(R.string.temp_indicator_lo));
				}
				infoPanel.setBackgroundColor(this.context.getResources().getColor(R.color.color_outofrange));

			} else {
				tempView.setText(TemperatureUtils.formatReading(temperatureCode, temperatureUnit, true));
				// The background follows the session's level in the chosen unit.
				if (tempLevel == Session.TempLevel.NORMAL) {
					infoPanel.setBackgroundColor(this.context.getResources().getColor(R.color.color_normal));

				} else if (tempLevel == Session.TempLevel.HIGH) {
					infoPanel.setBackgroundColor(this.context.getResources().getColor(R.color.color_high));

				} else if (tempLevel == Session.TempLevel.ALERT) {
					infoPanel.setBackgroundColor(this.context.getResources().getColor(R.color.color_alert));

				}
			}
			int remaining = (int) ((double) (tracker.getDurationSeconds() - tracker.getElapsed()) / tracker.getDurationSeconds() * 360.0);
			timeRemaining.setProgress(remaining);
			timeRemaining.setText(tracker.getRemainingText());

		} else if (status == Session.SessionStatus.EXPIRED) {
			infoPanel.setBackgroundColor(this.context.getResources().getColor(R.color.color_expired));

			alertView.setVisibility(View.INVISIBLE);
			btIcon.setVisibility(View.INVISIBLE);

			tempHolder.setVisibility(View.VISIBLE);
			long expired = tracker.getExpiry();
			// The locale's short date-time pattern is reused for Joda with ":ss" removed, so a
			// pattern such as "H:mm:ss" prints as "H:mm".
			String dateFormatString = ((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)).toLocalizedPattern();
			dateFormatString = dateFormatString.replace(":ss", "");
			tempView.setText(org.joda.time.format.DateTimeFormat.forPattern(dateFormatString).print(expired));
			tempView.setTextSize(20);

			btIcon.setVisibility(View.VISIBLE);

			// Expired rows show an empty wheel with the done text.
			timeRemaining.setProgress(0);
			String msgtext = this.context.getResources().getString(R.string.patch_done_short);
			timeRemaining.setText(msgtext);

		} else if (status == Session.SessionStatus.STARTING) {
			infoPanel.setBackgroundColor(this.context.getResources().getColor(R.color.color_outofrange));

			tempHolder.setVisibility(View.VISIBLE);

			alertView.setVisibility(View.VISIBLE);
			tempView.setText(R.string.patch_starting);
			tempView.setTextSize(20);

			btIcon.setVisibility(View.VISIBLE);
			int remaining = (int) ((double) (tracker.getDurationSeconds() - tracker.getElapsed()) / tracker.getDurationSeconds() * 360.0);
			timeRemaining.setProgress(remaining);
			timeRemaining.setText(tracker.getRemainingText());

		} else if (status == Session.SessionStatus.OUTOFRANGE) {
			btIcon.setVisibility(View.VISIBLE);
			alertView.setVisibility(View.VISIBLE);
			infoPanel.setBackgroundColor(this.context.getResources().getColor(R.color.color_outofrange));

			tempView.setText(this.context.getString(R.string.state_norecentdata));
			tempView.setTextSize(20);

			// A last contact of 0 is treated as no contact yet, so the wheel stays empty with the
			// waiting text instead of a remaining time.
			if (tracker.getLastContact() == 0) {
				timeRemaining.setProgress(0);
				String msgtext = this.context.getString(R.string.timeremaining_waiting);
				timeRemaining.setText(msgtext);

			} else {
				int remaining = (int) ((double) (tracker.getDurationSeconds() - tracker.getElapsed()) / tracker.getDurationSeconds() * 360.0);
				timeRemaining.setProgress(remaining);
				timeRemaining.setText(tracker.getRemainingText());
			}
		}

		// A selected row swaps its status color for a border drawable, matched by session id.
		if (selectedItems.size() > 0) {
			if (selectedItems.get(session.getId(), false)) {
				infoPanel.setBackgroundResource(R.drawable.profile_selected_border);
			}

		}
		return patchView;
	}

	@Override
	public int getCount() {
		// Two empty lists give no rows at all, not even a purchase or instructions row. Otherwise
		// an empty active block still takes one row; e.g. 0 active and 2 expired give 1 + 1 + 2 =
		// 4 rows, and 2 active with 0 expired give 2 + 1 = 3.
		if (activeItems.size() == 0 && expiredItems.size() == 0) {
			return 0;
		} else {
			int c = 0;
			c += activeItems.size() == 0 ? 1 : activeItems.size();
			if (expiredItems.size() == 0) {
				c++;
			}
			// The expired block adds one header row plus its items; without it the instructions
			// row above (getItemViewType type 3) comes right after the active block.
			if (expiredItems.size() > 0) {
				c++;
				c += expiredItems.size();
			}
			return c;
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row that is not a patch shares id 0. A patch's id doubles while disconnected, e.g.
		// session 5 is 5 when connected and 10 otherwise, so a change in connection state changes
		// the row id.
		int type = getItemViewType(position);
		if (type == 1) {
			Session session = getItem(position);
			return session.getId() * (session.isConnected() ? 1 : 2);
		} else {
			return 0;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The purchase row takes position 0 when the active block is empty. The row at index
		// max(active count, 1) is the header when expired sessions exist, else the instructions
		// row. All other rows are patches.
		if (position == 0 && activeItems.size() == 0) {
			return 2; //purchases row
		} else if (position == (activeItems.size() + (activeItems.size() > 0 ? 0 : 1) )) {
			if (expiredItems.size() == 0) {
				return 3;
			} else {
				return 0; //Section row
			}
		} else {
			return 1; //a patch row
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each row kind builds its own view; none of them recycles convertView.
		int type = getItemViewType(position);

		if (type == 0) {
			return createSectionView(position, convertView, parent);
		} else if (type == 1) {
			return createPatchView(position, convertView, parent);
		} else if (type == 2) {
			return createPurchaseView(position, convertView, parent);
		} else if (type == 3) {
			return createInstructionsView(position, convertView, parent);
		}
		return null;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay equal to the number of kinds getItemViewType returns, 0 to 3.
		return 4;
	}

	public View createPurchaseView(int position, View convertView, ViewGroup parent) {
		View purchaseView = inflater.inflate(R.layout.profile_list_purchase, null);
		purchaseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap logs a "Buy Patch" event tagged with its source, then opens the order URL
				// from resources with ACTION_VIEW.
				Map<String, String> params = new HashMap<String, String>();
				params.put("Source", "Patch List");
				Analytics.tagEvent("Buy Patch", params);

				Uri uri = Uri.parse(context.getString(R.string.url_order));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
		});

		return purchaseView;
	}

	public ArrayList<Integer> getSelectedIds() {
		// Ids come out in the array's key order, which for SparseBooleanArray is ascending.
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < selectedItems.size(); i++) {
			if (selectedItems.valueAt(i)) {
				ids.add(selectedItems.keyAt(i));
			}
		}
		return ids;

	}

	@Override
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);
		return type == 1;
	}

	public void clearSelection() {
		// Swaps in a new empty array, then redraws so every border disappears.
		selectedItems = new SparseBooleanArray();
		this.notifyDataSetChanged();
	}

	public void setSelected(int id, boolean selected) {
		if (selected) {
			selectedItems.put(id, true);
		} else {
			selectedItems.delete(id);
		}
		this.notifyDataSetChanged();
	}

	public void setSelectedIds(ArrayList<Integer> ids) {
		// Adds to the existing selection rather than replacing it, with one redraw after all ids
		// are put.
		for (int i = 0; i < ids.size(); i++) {
			selectedItems.put(ids.get(i), true);
		}
		this.notifyDataSetChanged();
	}

	public void toggleSelection(int position) {
		// The position must be a patch row; a missing key reads as false, so the first toggle
		// selects.
		Session session = getItem(position);
		setSelected(session.getId(), !selectedItems.get(session.getId()));
	}

	public void loadTemperatureUnit() {
		// Read once in the constructor; after the preference changes, call this again and redraw
		// so rows use the new unit.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		temperatureUnit = prefs.getString("temperatureDisplay", "I");
	}

	/**
	 * Orders by tracker start time, latest first, and puts null sessions and sessions without a
	 * tracker last; e.g. starts of 1000 and 2000 sort as 2000, 1000.
	 */
	protected class NewestFirstComparator implements Comparator<Session> {
		@Override
		public int compare(Session lhs, Session rhs) {
			if (lhs == null && rhs == null) {
				return 0;
			} else if (lhs == null || lhs.getTracker() == null) {
				return 1;
			} else if (rhs == null || rhs.getTracker() == null) {
				return -1;
			} else {
				long lts = lhs.getTracker().getStartedAt();
				long rts = rhs.getTracker().getStartedAt();
				if (lts > rts) {
					return -1;
				} else if (lts < rts) {
					return 1;
				} else {
					return 0;
				}
			}
		}

	}

}
