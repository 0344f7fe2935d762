/*
 * Ends the child setup flow: it resets the shared ChildDataHolder and shows completion and
 * default-PIN messages with the child's name. It offers to add another child or go home. The done
 * button starts HomeActivity in a fresh task and passes the incoming id extra on, while back needs
 * two presses within three seconds.
 */
package com.app.mytime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.mytime.R;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.data.ChildDataHolder;
import com.app.mytime.utils.AppUtils;

public class SetUpCompleteActivity extends BaseActivity {
    private final int MENU_ID_DONE = 100;
    String mName;
    private boolean isAnotherChild, isBackPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup_complete);


        isAnotherChild = getIntent().getBooleanExtra("anotherChild", false);
        if (getIntent().hasExtra("name")) {
            mName = getIntent().getStringExtra("name");
        } else {
            // Fallback name used when no name extra is passed.
            mName = "Child";
        }
        setUpToolBar(getString(R.string.child_profile_complete), false);
        setUpViews();
        AppUtils.updateChildSetUpInterComAttributes(SetUpCompleteActivity.this);

    }

    private void setUpViews() {

        // Resets the shared holder through setNull once the profile is complete, before the views
        // are set up.
        ChildDataHolder.getUniqueInstance(SetUpCompleteActivity.this).setNull();
        ((ImageView) findViewById(R.id.page_indicate_layout).findViewById(R.id.img_3)).setImageResource(R.drawable.dot_yellow);
        // The another-child flow hides the second dot; in both flows the third dot is highlighted.
        if (isAnotherChild) {
            findViewById(R.id.page_indicate_layout).findViewById(R.id.img_2).setVisibility(View.GONE);
        } else {
            findViewById(R.id.page_indicate_layout).findViewById(R.id.img_2).setVisibility(View.VISIBLE);
        }
        AppPreferences.getPreferenceInstance(SetUpCompleteActivity.this).getParenEmail();

        ((TextView) findViewById(R.id.complete_msg)).setText(String.format(getString(R.string.setUp_completed_msg), formatChildName(mName)));
        ((TextView) findViewById(R.id.default_msg)).setText(String.format(getString(R.string.default_pin), formatChildName(mName)));

        findViewById(R.id.btn_another_child).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkChildSubscription(SetUpCompleteActivity.this, true);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem doneMenu = menu.add(Menu.NONE, MENU_ID_DONE, 1, getString(R.string.text_done));
        doneMenu.setIcon(getResources().getDrawable(R.drawable.ic_white_tick));
        doneMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == MENU_ID_DONE) {

            // clicked on done menu
            Intent intent = new Intent(SetUpCompleteActivity.this, HomeActivity.class);
            intent.putExtra("id", getIntent().getStringExtra("id"));
            // Clearing the task removes the setup screens, so back from home does not return to
            // them.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The first press shows a hint and sets the flag; a second press within 3000 ms leaves,
        // and after that time the handler clears the flag again.
        if (isBackPressed) {
            super.onBackPressed();
        } else {
            isBackPressed = true;
            showSnackBar(findViewById(R.id.root_view), getString(R.string.back_msg));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBackPressed = false;
                }
            }, 3000);
        }
    }

}
