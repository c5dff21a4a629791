package com.sylania.temptraq;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

/**
 * Settings: the temperature display unit, Fahrenheit or Celsius (preference "temperatureDisplay").
 */
public class SettingsActivity extends BaseTemptraqActivity {

    @Override
    protected String getScreenName() {
        return "Settings";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setToolbarTitle(getString(R.string.title_settings));

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        RadioGroup unitGroup = findViewById(R.id.temperatureDisplay);
        unitGroup.check("C".equals(preferences.getString("temperatureDisplay", "F"))
                ? R.id.temperatureCelsius : R.id.temperatureFahrenheit);
        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                preferences.edit()
                        .putString("temperatureDisplay", checkedId == R.id.temperatureCelsius ? "C" : "F")
                        .apply();
                setResult(RESULT_OK);
            }
        });
    }
}
