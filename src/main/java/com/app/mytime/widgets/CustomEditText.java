/*
 * Sets the app's Roboto Regular typeface on every instance, whichever of the three view
 * constructors Android or code calls. Each constructor runs super first and then init, so the font
 * is applied after the base EditText is set up.
 */
package com.app.mytime.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.app.mytime.app.MyTimeApplication;

/**
 * EditText drawn in the app's Roboto Regular font.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTypeface(MyTimeApplication.getRobotoRegularFont());
    }
}
