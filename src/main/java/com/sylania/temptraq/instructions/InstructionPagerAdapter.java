/*
 * Supplies the instruction pages: each position pairs an image and a text from two parallel
 * arrays, and the page count follows the image array. Each inflated view serves as its own page
 * key.
 */
package com.sylania.temptraq.instructions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.sylania.temptraq.R;

public class InstructionPagerAdapter extends PagerAdapter {

    /**
     * Must stay the same length as textResources, since getCount uses this array alone.
     */
    private int[] imageResources = {
            R.drawable.instruction1,
            R.drawable.instruction2,
            R.drawable.instruction3,
            R.drawable.instruction4
    };
    private int[] textResources = {
            R.string.instruction_1,
            R.string.instruction_2,
            R.string.instruction_3,
            R.string.instruction_4
    };

    /**
     * The context is not kept; views are inflated from the container's context.
     */
    InstructionPagerAdapter(Context context) {

    }

    @Override
    public int getCount() {
        return imageResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.instruction_page, null);

        ImageView imageView = view.findViewById(R.id.imageView);
        imageView.setImageResource(imageResources[position]);

        TextView textView = view.findViewById(R.id.textView);
        textView.setText(textResources[position]);

        // The returned view is the key that isViewFromObject compares by identity and that
        // destroyItem removes.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
