/*
 * Shows the instruction pages in a swipeable pager with a dot indicator. Continue appears on the
 * last page, where the indicator is hidden, and closes the screen. The back key does nothing, so
 * Continue is the only way out. Each creation also increments a view counter in the default shared
 * preferences.
 */
package com.sylania.temptraq.instructions;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.sylania.temptraq.R;
import com.viewpagerindicator.CirclePageIndicator;

public class InstructionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_instructions);

        final ViewPager viewPager = findViewById(R.id.view_pager);
        final InstructionPagerAdapter adapter = new InstructionPagerAdapter(this);
        viewPager.setAdapter(adapter);

        final Button btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        final CirclePageIndicator pageIndicator = findViewById(R.id.pageIndicator);
        pageIndicator.setViewPager(viewPager);

        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With four pages, only position 3 shows the button and hides the indicator; the
                // button and the indicator always take opposite visibilities.
                btnContinue.setVisibility(position == adapter.getCount() - 1 ? Button.VISIBLE : Button.INVISIBLE);
                pageIndicator.setVisibility(position == adapter.getCount() - 1 ? Button.INVISIBLE : Button.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //Update number of views in SharedPreferences.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing key reads as 0, so the first creation stores 1.
        int numViews = preferences.getInt("Instruction_NumViews", 0);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Instruction_NumViews", numViews + 1);
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        //Do nothing
    }
}
