/*
 * Shows the help screen: two items open web pages through openWebActivity, and three compose mail
 * through openEmailIntent. The log-file item attaches the app's log file, shared through a
 * FileProvider URI so a mail app can read it.
 */
package com.app.mytime.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.FileProvider;

import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.app.mytime.utils.FileUtils;

import java.io.File;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setUpToolBar(getString(R.string.help_suprt), true);
        setUpViews();

    }

    /**
     * Private method to define and initialize views
     */

    private void setUpViews() {
        findViewById(R.id.help).setOnClickListener(this);
        findViewById(R.id.faq).setOnClickListener(this);
        findViewById(R.id.contactus).setOnClickListener(this);
        findViewById(R.id.send_file).setOnClickListener(this);
        findViewById(R.id.app_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help:
                openWebActivity("http://www.company.example", getString(R.string.help));
                break;
            case R.id.faq:
                openWebActivity("http://www.company.example/faqs/", getString(R.string.faq));
                break;
            case R.id.contactus:
                openEmailIntent("contact@company.example", "", false);
                break;
            case R.id.send_file:
                // Only this item asks for the log file attachment; the other mail items send with
                // either an empty subject or a fixed one.
                openEmailIntent("support@company.example", getString(R.string.log_file_subject), true);
                break;
            case R.id.app_feedback:
                openEmailIntent("support@company.example", getString(R.string.app_feedback_subject), false);
                break;
            default:
                break;
        }
    }

    /**
     * Private method to open mail application with specified data
     *
     * @param mail       String mail
     * @param subject    String subject
     * @param attachment boolean if file needs to be attached or not
     */


    private void openEmailIntent(String mail, String subject, boolean attachment) {
        // Mail is offered only with network; otherwise a snackbar shows the network error.
        if (isNetworkAvailable()) {
            // An ACTION_SENDTO intent with a bare mailto: URI, used as the selector, limits the
            // chooser to mail apps, while the ACTION_SEND intent carries the recipient, subject,
            // text and attachment.
            Intent emailSelectorIntent = new Intent(Intent.ACTION_SENDTO);
            emailSelectorIntent.setData(Uri.parse("mailto:"));

            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            if (attachment) {
                if (FileUtils.checkFileExists(AppConstants.LOGS_FILE_NAME)) {
                    File filePath = FileUtils.getFileExists(AppConstants.LOGS_FILE_NAME);
                    // The authority, package name plus ".provider", must match the FileProvider
                    // declared for the app, or getUriForFile throws IllegalArgumentException.
                    Uri fileUri = FileProvider.getUriForFile(
                            this,
                            getApplicationContext().getPackageName() + ".provider",
                            filePath);
                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.file_body));
                } else {
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.file_not_exist));
                }
            }
            emailIntent.setSelector(emailSelectorIntent);

            // The catch covers a chooser that cannot be started and leaves only a printed stack
            // trace.
            try {
                startActivity(Intent.createChooser(emailIntent,
                        getString(R.string.send_email)));
            } catch (Exception e) {
                e.printStackTrace();

            }

        } else {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }


    }
}
