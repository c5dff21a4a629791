/*
 * A TextView that runs an initialization hook after construction; the hook applies no typeface, so
 * the inherited font stays.
 */
package com.sylania.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {
    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont();
    }

    private void initFont() {
        // no custom typeface is applied
    }
}
