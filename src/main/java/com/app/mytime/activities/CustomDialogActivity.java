/*
 * Shows the message from the "msg" extra with an OK button that closes the screen. On opening it
 * plays a sound whose kind depends on the "bonus" extra.
 */
package com.app.mytime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.mytime.R;
import com.app.mytime.utils.AppUtils;

public class CustomDialogActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_dialog);
        Intent intent = getIntent();
        String text = "";
        boolean isBonus = false;
        // With no intent the text stays empty and the sound is played as non-bonus.
        if(intent != null) {
            text = getIntent().getStringExtra("msg");
            isBonus = getIntent().getBooleanExtra("bonus", false);
        }

        AppUtils.playSound(isBonus, "", true, this);
        TextView msg = (TextView) findViewById(R.id.dialog_title);
        msg.setText(text);

        findViewById(R.id.okay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
