package alerts;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.sylania.temptraq.R;

import java.util.Calendar;

/**
 * Date picker shown as a dialog; the chosen date goes to the listener only when Done is pressed.
 */
public class DatePickerDialog extends DialogFragment {

	private DatePicker datePicker;
	private DatePicker.OnDateChangedListener dateListener;
	private View.OnClickListener doneClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int day = datePicker.getDayOfMonth();
			// DatePicker months are zero-based, so the listener receives a one-based month, e.g.
			// March arrives as 3, unlike the Calendar convention.
			int month = datePicker.getMonth() + 1;
			int year = datePicker.getYear();
			
			if (dateListener != null) {
				dateListener.onDateChanged(datePicker, year, month, day);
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
	 * @param dateListener receives the picked date when Done is pressed
	 * @param calendar the date the picker starts at
	 */
	public static DatePickerDialog newInstance(DatePicker.OnDateChangedListener dateListener, Calendar calendar) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.dateListener = dateListener;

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
        if (dateListener == null) dateListener = (DatePicker.OnDateChangedListener) getTargetFragment();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, matching what updateDate expects.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

		// A shown dialog has no container, so the inflated view is returned.
		View view = inflater.inflate(R.layout.dialog_date_picker, container);
		
		getDialog().getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.app_background));
		
		datePicker = view.findViewById(R.id.dlgDatePicker);
        datePicker.updateDate(year, month, day);

		view.findViewById(R.id.dlgPickerBtnDone).setOnClickListener(doneClickListener );
		
		getDialog().setTitle("Pick Date");
		
		return view;
	}

}
