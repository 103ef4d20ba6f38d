/*
 * Stand-in for the FadingTextView library, which no registry reachable here serves: a TextView
 * that shows the given texts in turn. Only what AboutFragment and its layout call is here.
 */
package com.tomer.fadingtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FadingTextView extends TextView {

    private static final long TIMEOUT = 15000;

    private String[] texts;
    private int position;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            position = (position + 1) % texts.length;
            setText(texts[position]);
            postDelayed(this, TIMEOUT);
        }
    };

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
        position = 0;
        removeCallbacks(next);
        setText(texts[0]);
        postDelayed(next, TIMEOUT);
    }
}
