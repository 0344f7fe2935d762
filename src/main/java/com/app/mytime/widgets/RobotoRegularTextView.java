/*
 * Gives text views the application's Roboto regular typeface; every constructor calls the same
 * init step, so the font is set however the view is created.
 */
package com.app.mytime.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.app.mytime.app.MyTimeApplication;

public class RobotoRegularTextView extends AppCompatTextView {

    Context mContext;

    public RobotoRegularTextView(Context context) {
        super(context);
        mContext = context;

        init();
    }
    public RobotoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
    public RobotoRegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        // The font comes from a static getter on the application class and is read once, when the
        // view is constructed.
        setTypeface(MyTimeApplication.getRobotoRegularFont());
    }
}
