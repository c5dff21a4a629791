package alerts;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.sylania.temptraq.R;

import java.util.Calendar;

/**
 * Time picker shown as a dialog; the chosen time goes to the listener only when Done is pressed.
 */
public class TimePickerDialog extends DialogFragment {

	private TimePicker timePicker;
	private TimePicker.OnTimeChangedListener timeListener;
	private View.OnClickListener doneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hour is in 24-hour form, 0 to 23, whatever the picker's display mode.
			int hour = timePicker.getCurrentHour();
			int min = timePicker.getCurrentMinute();
			
			if (timeListener != null) {
				timeListener.onTimeChanged(timePicker, hour, min);
			}
			
			dismiss();
		}
	};

	/**
	 * Set through newInstance and kept in the arguments, from which onCreateView reads it, so a
	 * fragment the framework recreates has it too; its listener is then the target fragment.
	 */
	private Calendar calendar;

	/**
	 * 
	 * @param timeChangedListener receives the picked time when Done is pressed
	 * @param calendar the time the picker starts at
	 */
	public static TimePickerDialog newInstance(TimePicker.OnTimeChangedListener timeChangedListener, Calendar calendar) {
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.timeListener = timeChangedListener;

		dialog.calendar = calendar;
		Bundle args = new Bundle();
		args.putSerializable("calendar", calendar);
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        calendar = (Calendar) getArguments().getSerializable("calendar");
        if (timeListener == null) timeListener = (TimePicker.OnTimeChangedListener) getTargetFragment();
        // HOUR_OF_DAY gives 0 to 23, e.g. 2 PM is 14, matching setCurrentHour.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

		// A shown dialog has no container, so the inflated view is returned.
		View view = inflater.inflate(R.layout.dialog_time_picker, container);
		
		getDialog().getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.app_background));
		
		timePicker = view.findViewById(R.id.dlgTimePicker);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(min);

		view.findViewById(R.id.dlgPickerBtnDone).setOnClickListener(doneClickListener );
		
		getDialog().setTitle("Pick Time");
		
		return view;
	}

}
