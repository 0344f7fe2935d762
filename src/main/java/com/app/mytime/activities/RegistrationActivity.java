package com.app.mytime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.app.mytime.utils.AppUtils;

/**
 * This activity shows two buttons- Sign Up and Sign in. When the user tap on sign up button
 * a dialog will be shown describing the benefit of children's account for the parent and what
 * is the difference between parent and children's account and then the parent can sign up
 * for a new account or login to an existing account.
 *
 * Using "SpannableString" we are providing clickable spans within the Terms and
 * Condition and privacy policy.
 */
public class RegistrationActivity extends BaseActivity implements View.OnClickListener
{

	private boolean isBackPressed;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);

		setTerms();

		findViewById(R.id.sign_up_btn).setOnClickListener(this);
		findViewById(R.id.sign_in_btn).setOnClickListener(this);
	}


	/**
	 * Using "SpannableString" when the user tap on the text "Terms and Conditions"
	 * or "privacy policy", the respective URL will be opened.
	 */
	private void setTerms()
	{
		// The span offsets below are fixed character positions in sign_up_msg, so any change to
		// that text, including a translation, must move them too.
		SpannableString ss = new SpannableString(getString(R.string.sign_up_msg));

		ClickableSpan terms = new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				openWebActivity("http://www.company.example/terms-of-service/",getString(R.string.terms_of_service));
			}

		};

		ClickableSpan privacyPolicy = new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				openWebActivity("http://www.company.example/privacy-policy/",getString(R.string.privacy_policy));
			}
		};

		// The terms link covers characters 44 up to, but not including, 61. The privacy link runs
		// from 63 to one before the end, so the last character is not a link.
		ss.setSpan(terms, 44, 61, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(privacyPolicy, 63, ss.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 44, 60, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 63, ss.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView tv = findViewById(R.id.terms_text);
		tv.setText(ss);
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.sign_in_btn:
				hideKeyBoard(RegistrationActivity.this);
				// Sign in and sign up both use REQUEST_CODE_SIGNUP, so a successful result from
				// either flow closes this screen in onActivityResult.
				startActivityForResult(new Intent(RegistrationActivity.this, LoginSignUpActivity.class), AppConstants.REQUEST_CODE_SIGNUP);
				break;

			case R.id.sign_up_btn:
				hideKeyBoard(this);
				if (isNetworkAvailable())
				{
					showSignUpDialog();
				}
				else
				{
					showSnackBar(findViewById(R.id.root_view),getString(R.string.network_error));
				}
				break;
		}
	}


	/**
	 * This method shows a dialog describing the benefit of children's account for the parent and
	 * what is the difference between parent and children's account
	 */
	private void showSignUpDialog()
	{
		View.OnClickListener negativeListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismissIconDialog();
			}
		};

		//Moving to Sign up screen
		View.OnClickListener positiveListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismissIconDialog();
				moveToSignUp();
			}
		};

		showIconAlertDialog(RegistrationActivity.this, getString(R.string.signup_info_msg), positiveListener,
									getString(R.string.ok), getString(R.string.cancel),
									negativeListener, R.drawable.info_dialog);
	}


	/**
	 * This method moves the user to Parent email activity to proceed the sign up process.
	 */
	private void moveToSignUp()
	{
		String device = AppUtils.getAndroidDeviceName();

		// Checked again because the sign-up dialog can stay open for some time after the first
		// check in onClick.
		if (isNetworkAvailable())
		{
			Intent i = new Intent(RegistrationActivity.this, ParentEmailActivity.class);
			// For a fresh sign up the email and PIN start out empty.
			i.putExtra("Device",device);
			i.putExtra("email","");
			i.putExtra("pin","");
			startActivityForResult(i, AppConstants.REQUEST_CODE_SIGNUP);
		}
		else
		{
			showSnackBar(findViewById(R.id.root_view),getString(R.string.network_error));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the data of a completed sign in or sign up on to this screen's caller.
		if (resultCode == RESULT_OK && requestCode == AppConstants.REQUEST_CODE_SIGNUP)
		{
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * The empty body means the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed()
	{
	}
}
