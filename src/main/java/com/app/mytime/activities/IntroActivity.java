/*
 * Shows an intro screen whose continue button opens AccessibilityActivity for a result. When that
 * returns RESULT_OK, this screen passes RESULT_OK to its own caller and closes, and the back
 * button does nothing.
 */
package com.app.mytime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.mytime.R;

public class IntroActivity extends BaseActivity {
    /**
     * Request code that onActivityResult matches to the accessibility screen's result.
     */
    int REQUEST_CODE_ACCESS = 920;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.continuee).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(IntroActivity.this, AccessibilityActivity.class), REQUEST_CODE_ACCESS);
            }
        });
    }

    /**
     * The empty override swallows back presses.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result keeps the intro open so the user can continue again.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_ACCESS){
            setResult(RESULT_OK);
            finish();
        }
    }
}
