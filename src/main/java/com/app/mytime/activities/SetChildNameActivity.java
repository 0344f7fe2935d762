/*
 * Collects a new child's name, gender, birth date, photo and two permission switches, then creates
 * the child on the server and mirrors it into local tables. The Done menu item validates the name
 * and either checks name availability first or, if nothing changed since the last save, goes
 * straight to saving. Saving fills the shared ChildDataHolder singleton, fetches the parent's
 * responsibilities, builds a JSON payload with fixed defaults and posts it. The returned child is
 * then written locally by a chain of helpers: each one reports back through onDataComplete with a
 * flag that starts the next insert, and the last flag opens SetUpCompleteActivity in a fresh task.
 * Photos from the camera or gallery pass through mFileTemp and the crop screen into
 * mCameraByteArray, which is uploaded only after the name check succeeds.
 */
package com.app.mytime.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.app.mytime.Database.AvailableAppHelper;
import com.app.mytime.Database.ChildBonusHelper;
import com.app.mytime.Database.ChildResponsibilityHelper;
import com.app.mytime.Database.DeviceAllowanceHelper;
import com.app.mytime.Database.ListenerClass;
import com.app.mytime.Database.ParentChildTable;
import com.app.mytime.Database.SettingHelper;
import com.app.mytime.Database.TodayUsageHelper;
import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.data.ChildDataHolder;
import com.app.mytime.location.LocationTracker;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.Empty;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.TimeUtils;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetChildNameActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ListenerClass.onDataCompleteListener {

    /**
     * Item id of the Done entry added in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    private static final int MENU_ID_DONE = 100;
    /**
     * One temp file shared by the camera capture, the gallery copy, the crop screen (which edits
     * it in place) and getByte, so every step reads and writes the same path.
     */
    private File mFileTemp;
    /**
     * JPEG bytes of the cropped photo, null until a crop result is decoded; when non-null, a
     * successful name check is followed by an upload instead of an immediate save.
     */
    private byte[] mCameraByteArray;
    /**
     * When isBackPressed is true, back leaves at once: it is set at launch on the "anotherChild"
     * path and for three seconds after a first back press; isAnotherChild changes the page dots
     * and is forwarded to the completion screen.
     */
    private boolean isBackPressed, isAnotherChild;
    private RadioButton mMaleBtn, mFemaleBtn;
    /**
     * Starts as "M" to match the male button that setUpViews checks by default.
     */
    private String mGender = "M";
    /**
     * Birth date in the string form TimeUtils.parseDateObject produces; stays null until the user
     * picks a date.
     */
    private String mDob;
    private TextView mDOBTextView;
    private SwitchCompat mProfile, mLocation;
    /**
     * Starts true so the first Done always runs the availability check; saveChildData clears it,
     * and any name edit or new photo sets it again.
     */
    private boolean isChangesDone = true;
    /**
     * Empty until an upload returns an "image" value; it is reused unchanged when Done skips the
     * availability check.
     */
    private String mImageUrl="";
    /**
     * Holds only the single child returned by the creation request, and every insert step in
     * onDataComplete reads it.
     */
    private ArrayList<JsonModels.childModel> mChildDataList;
    private JsonModels.UserDataModel mUserDataModel;
    /**
     * Built once in setUpAlertDialog and shown each time the child image is tapped.
     */
    private AlertDialog mChooseImageAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_name);
        // Clears the singleton so values from an earlier child setup can't end up in this child's
        // payload.
        ChildDataHolder.getUniqueInstance(this).setNull();
        // The toolbar back arrow appears only when extras are present and the screen was not
        // opened from email; that path also sets isBackPressed so back exits without the
        // double-press prompt.
        if (getIntent().getExtras() == null) {
            setUpToolBar(getString(R.string.setup_child_name), false);
        } else {
            if(getIntent().getBooleanExtra("isFromEmail",false)){
                setUpToolBar(getString(R.string.setup_child_name), false);
            }else {
                isAnotherChild = getIntent().getBooleanExtra("anotherChild", false);
                setUpToolBar(getString(R.string.setup_child_name), true);
                isBackPressed = true;
            }
        }
        setUpViews();
        // mFileTemp has to be set before the picker dialog can be used, because its camera option
        // reads the field when tapped.
        mFileTemp = getTempFile();
        setUpAlertDialog();

        // From email, a notice is shown with the subscription date from TimeUtils inserted into
        // the message format, followed by a second sentence.
        if(getIntent().getBooleanExtra("isFromEmail",false)) {
            View.OnClickListener positiveClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissIconDialog();
                }
            };
            String subsDate = TimeUtils.getSubsDate();
            String message = getString(R.string.subs_alert_msg);
            String finalAlertMessage = String.format(message, subsDate);
            finalAlertMessage += " " + getString(R.string.subs_alert_msg_new_new);
            showIconAlertDialog(this, finalAlertMessage, positiveClick, getString(R.string.ok), null, null, R.drawable.ic_launcher);
        }

        settingForHelpDialog(this);
    }

    /**
     * method to setUp the view
     */
    private void setUpViews() {

        //Check if user clicked on add another child button
        if (isAnotherChild) {
            ((ImageView) findViewById(R.id.page_indicate_layout).findViewById(R.id.img_1)).setImageResource(R.drawable.dot_yellow);
            ((ImageView) findViewById(R.id.page_indicate_layout).findViewById(R.id.img_2)).setVisibility(View.GONE);
        } else {
            ((ImageView) findViewById(R.id.page_indicate_layout).findViewById(R.id.img_2)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.page_indicate_layout).findViewById(R.id.img_3)).setImageResource(R.drawable.dot_yellow);
        }
        // Any exception thrown while showing the picker dialog is printed and otherwise ignored.
        findViewById(R.id.child_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mChooseImageAlert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((EditText) findViewById(R.id.child_name)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text change, even one that restores the old name, marks the form as changed
                // so the next Done repeats the availability check.
                isChangesDone = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mProfile = (SwitchCompat) findViewById(R.id.profile_switch);
        mLocation = (SwitchCompat) findViewById(R.id.location_switch);
        mMaleBtn = (RadioButton) findViewById(R.id.btn_male);
        mFemaleBtn = (RadioButton) findViewById(R.id.btn_female);
        // Clicked before the listeners are attached, so only the radio button checks itself and
        // the activity's onClick does not run; mGender already holds "M".
        mMaleBtn.performClick();
        mMaleBtn.setOnClickListener(this);
        mFemaleBtn.setOnClickListener(this);
        mDOBTextView = (TextView) findViewById(R.id.child_dob);
        mDOBTextView.setOnClickListener(this);
        mLocation.setOnClickListener(this);
        // The touch listener consumes every touch on the switch and turns only finger-up into a
        // click, so onClick decides the final state instead of a drag.
        mLocation.setOnTouchListener(this);
        setGPSListener();

    }

    /**
     * Registered only when location permission is already held; it updates the switch to the
     * current GPS state on start and stop events and ignores all other events.
     */
    private void setGPSListener() {
        if (AppUtils.checkLocationPermission(this)) {
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            locationManager.addGpsStatusListener(new GpsStatus.Listener() {
                public void onGpsStatusChanged(int event) {
                    switch (event) {
                        case GpsStatus.GPS_EVENT_STARTED:
                        case GpsStatus.GPS_EVENT_STOPPED:
                            mLocation.setChecked(AppUtils.isGpsEnabled(SetChildNameActivity.this));
                            break;
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Added with order 1 and shown permanently as an arrow icon in the action bar.
        MenuItem itemDone = menu.add(Menu.NONE, MENU_ID_DONE, 1,
                getString(R.string.text_done));
        itemDone.setIcon(getResources().getDrawable(R.drawable.ic_right_arrow));
        itemDone.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * method to handle the action bar item click
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For Done, a valid name with network goes to the availability check when isChangesDone is
        // true; otherwise it saves directly with the last uploaded mImageUrl. Every item still
        // falls through to super.
        switch (item.getItemId()) {

            case MENU_ID_DONE:
                hideKeyBoard(this);
                String name = ((EditText) findViewById(R.id.child_name)).getText().toString().trim();
                if (checkData(name, mGender, mDob)) {
                    if (isNetworkAvailable()) {
                        if (isChangesDone) {
                            sendChildNameAvailablity(name, mGender, mDob);
                        } else {
                            saveChildData(name, mImageUrl , mGender, mDob);
                        }

                    } else {
                        showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                    }

                }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * check all Data Entered by User
     *
     * @return true
     */
    private boolean checkData(String name, String gender, String dob) {
        // Only the name is checked here: empty text fails first, then the base-class
        // isPatternMatch; each failure shows its own snackbar and stops the Done flow.
        if (TextUtils.isEmpty(name)) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.child_empty));
            return false;
        }else if (!isPatternMatch(name)) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.child_valid_name));
            return false;
        }
        return true;
    }

    /**
     * over ridden method on back pressed
     */
    @Override
    public void onBackPressed() {
        // Double-press exit: the first press sets the flag and shows a hint, a Handler clears the
        // flag after 3000 ms, and a second press inside that window calls super and leaves.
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

    /**
     * method to check name availability
     */
    private void sendChildNameAvailablity(final String name, final String gender, final String dob) {
        // The progress dialog opens when the request starts. On success without a photo it is
        // hidden and the data saved; with a photo it stays up while sendUploadImage runs and hides
        // it. On error it is hidden and a parsed message shown unless avoidError filters the
        // error.
        if (isNetworkAvailable()) {
            RequestApi.getInstance().sendChildNameRequest(this, name, new ApiRequestListener<Empty>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    showProgressDialog(SetChildNameActivity.this);
                }

                @Override
                public void onRequestCompleted(Empty empty) throws Exception {
                    super.onRequestCompleted(empty);
                    if (mCameraByteArray == null) {
                        hideProgressDialog();
                        saveChildData(name, mImageUrl , gender, dob);
                    } else {
                        sendUploadImage(name, gender, dob);
                    }
                }

                @Override
                public void onRequestError(VolleyError error) throws Exception {
                    super.onRequestError(error);
                    hideProgressDialog();
                    if (!avoidError(error)) {
                        showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
                    }

                }
            });
        } else {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }

    /**
     * method to upload profile image
     */
    private void sendUploadImage(final String name, final String gender, final String dob) {
        if (isNetworkAvailable()) {
            // Uploads the cropped JPEG bytes; the progress dialog opened by the name check stays
            // visible until this request ends.
            RequestApi.getInstance().sendImageUploadRequest(true, mCameraByteArray, this, new ApiRequestListener<JSONObject>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                }

                @Override
                public void onRequestCompleted(JSONObject jsonObject) throws Exception {
                    super.onRequestCompleted(jsonObject);
                    // optString gives an empty string when the response has no "image" key, and
                    // that value becomes the profile image URL.
                    mImageUrl = jsonObject.optString("image");
                    hideProgressDialog();
                    saveChildData(name, mImageUrl , gender, dob);
                }

                @Override
                public void onRequestError(VolleyError error) throws Exception {
                    super.onRequestError(error);
                    hideProgressDialog();
                    if (!avoidError(error)) {
                        showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
                    }
                }
            });
        } else {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }

    }

    /**
     * Method to save the child data
     */
    private void saveChildData(String name, String imageUrl, String gender, String dob) {

        // Writes the form into the singleton that prepareDefaultServerData reads later, so this
        // must run before fetchParentActivity.
        ChildDataHolder dataHolder = ChildDataHolder.getUniqueInstance(this);
        dataHolder.setImage(imageUrl);
        dataHolder.setName(name);
        dataHolder.setGenderDOB(gender, dob);
        dataHolder.setProfileEdit(mProfile.isChecked());
        dataHolder.setLocationEdit(mLocation.isChecked());
        // Cleared here so a retry after a failed creation request skips the name check and photo
        // upload and reuses mImageUrl.
        isChangesDone = false;
        moveAhead();
    }

    /**
     * method to decide and navigate to next activity flow
     */
    private void moveAhead() {
        // Continues the save flow by fetching the parent's responsibilities, which the payload
        // needs before the child can be created.
        fetchParentActivity();
    }




    public  void  setUpAlertDialog()
    {
        // Define 3 options in an array
        final CharSequence options[] = getResources().getStringArray(R.array.upload_photo);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.upload_photo));

        // Set 3 options to our dialog and their actions
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Matches the tapped label against the array's first three entries: the first
                // takes a picture into mFileTemp, the second opens the gallery, the third closes
                // the dialog; results come back in onActivityResult.
                if (options[which].equals(options[0])) {
                    takePicture(mFileTemp);

                } else if (options[which].equals(options[1])) {
                    openGallery();

                } else if (options[which].equals(options[2])) {
                    mChooseImageAlert.dismiss();
                }
            }
        });

      // Create this dialog
        mChooseImageAlert = builder.create();

    }
    /*
     * method to convert image bitmap to byte array
     */
    public void getByte() {
        // Decodes the cropped temp file; if decoding gives null, the bytes, the preview and the
        // change flag are all left as they were.
        ImageView imageView = (ImageView) findViewById(R.id.child_image);
        String selectedImagePath = mFileTemp.getPath();
        Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (bitmap != null) {
            int targetW = imageView.getWidth();
            int targetH = imageView.getHeight();
            // The bitmap is fitted to the ImageView only once the view has a size; with zero width
            // or height the full decoded bitmap is compressed.
            if (targetW > 0 && targetH > 0) {
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, targetW, targetH);
            }
            // JPEG at quality 50; these bytes are what sendUploadImage sends, and isChangesDone is
            // set so the next Done uploads them.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            mCameraByteArray = bos.toByteArray();
            imageView.setImageBitmap(bitmap);
            isChangesDone = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The location-settings result is handled before the RESULT_OK check because a refusal
        // must also reach the switch, turning it off.
        super.onActivityResult(requestCode, resultCode, intent);
        /*User enable GPS after this show dialog*/
        if (requestCode == AppConstants.REQUEST_CODE_FETCH_LOCATION) {
            mLocation.setChecked(resultCode == RESULT_OK);
            return;
        }
        // Every other request is ignored unless it succeeded.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {

            // picked from gallery
            case AppConstants.REQUEST_CODE_GALLERY:
                // A gallery pick is copied into mFileTemp so the crop screen can work from a file
                // path; any failure while opening or copying shows a retry message.
                InputStream inputStream;
                FileOutputStream fileOutputStream;
                try {
                    inputStream = getContentResolver().openInputStream(intent.getData());
                    fileOutputStream = new FileOutputStream(mFileTemp);
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    startCropImage();
                } catch (Exception e) {
                    e.printStackTrace();
                    showSnackBar(findViewById(R.id.root_view), getString(R.string.please_try_again));
                }

                break;

            // taken with camera
            case AppConstants.REQUEST_CAMERA:
                // The camera already wrote into mFileTemp, so the crop can start directly.
                startCropImage();
                break;

            // cropped image
            case AppConstants.REQUEST_CODE_CROP_IMAGE:
                // The crop screen saved over mFileTemp, so getByte reads the final image from
                // there.
                getByte();
                break;
        }

    }

    private void startCropImage() {
        // Crops mFileTemp in place with a 1:1 aspect ratio and scaling on; the result returns as
        // REQUEST_CODE_CROP_IMAGE.
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
        intent.putExtra(CropImage.SCALE, true);

        intent.putExtra(CropImage.ASPECT_X, 1);
        intent.putExtra(CropImage.ASPECT_Y, 1);

        startActivityForResult(intent, AppConstants.REQUEST_CODE_CROP_IMAGE);
    }

    @Override
    public void onClick(View view) {
        // The male and female buttons are unchecked by hand to keep them exclusive, and mGender
        // follows them as "M" or "F".
        hideKeyBoard(this);
        switch (view.getId()) {

            case R.id.btn_male:
                mMaleBtn.setChecked(true);
                mFemaleBtn.setChecked(false);
                mGender = "M";
                break;

            case R.id.btn_female:
                mFemaleBtn.setChecked(true);
                mMaleBtn.setChecked(false);
                mGender = "F";
                break;

            case R.id.child_dob:
                showDatePicker();
                break;

            // The state read here is already the toggled one; only a switch that was just turned
            // on is checked, and turning it off is always accepted.
            case R.id.location_switch:
                boolean currentState = ((SwitchCompat)view).isChecked();
                if(currentState) {
                    checkSwitchState();
                }
                break;
        }
    }

    private void checkSwitchState() {
        // With permission and GPS off, the switch is flipped back and LocationTracker asked to
        // enable location; its callback sets the switch to the outcome and, on failure, shows the
        // enable dialog with the returned exception. With GPS on, the switch stays on.
        if(AppUtils.checkLocationPermission(this)) {
            boolean isLocationEnable = AppUtils.isGpsEnabled(this);
            if(!isLocationEnable) {
                mLocation.setChecked(!mLocation.isChecked());
                new LocationTracker(this).checkDeviceLocation(new LocationTracker.OnLocationEnableListener() {
                    @Override
                    public void isLocationEnable(boolean isEnable, Exception exception) {
                        mLocation.setChecked(isEnable);
                        if(!isEnable) {
                            new LocationTracker(SetChildNameActivity.this).showDeviceLocationEnableDialog(exception);
                        }
                    }
                });
            }
        } else {
            // Without permission the switch is flipped back before the request, so it stays off
            // unless onRequestPermissionsResult clicks it again.
            mLocation.setChecked(!mLocation.isChecked());
            AppUtils.requestLocationPermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // location permission request
        if (requestCode == AppConstants.MY_PERMISSIONS_REQUEST_LOCATION) {

            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Clicking the switch again toggles it back on and runs checkSwitchState,
                    // which now sees the permission.
                    mLocation.performClick();
                } else {
                    // The settings hint appears only after a denial where the system will no
                    // longer show the request dialog.
                    if(!shouldShowRequestPermissionRationale(permissions[0])) {
                        showSnackBar(findViewById(R.id.root_view), getString(R.string.location_permission_msg));
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * method to open date picker dialog and save date
     */
    private void showDatePicker() {

        DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // Starts from the current time and replaces year, month and day, so the time of
                // day carries over; the month index is the zero-based value DatePicker passes.
                Calendar calender = Calendar.getInstance();
                calender.set(Calendar.YEAR, selectedYear);
                calender.set(Calendar.MONTH, selectedMonth);
                calender.set(Calendar.DAY_OF_MONTH, selectedDay);

                mDob = TimeUtils.parseDateObject(calender.getTime());
                mDOBTextView.setText(TimeUtils.formatBirthDateString(mDob));

            }
        };

        // The picker opens on the stored birth date when one exists, otherwise on today.
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(mDob)) {
            calendar.setTime(TimeUtils.formatDateString(mDob));
        }
        /*set current date to initialize date picker*/
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, pickerListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        /*disable future date*/
        datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        // No dialog is shown once the activity is finishing, and exceptions from show are printed
        // and ignored.
        if (isFinishing()) {
            return;
        }
        try {
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true for every touch on the views it is attached to, consuming it; only a finger
        // lifted from the location switch becomes a click.
        if (v.getId() == R.id.location_switch && event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return true;
    }

    private String prepareDefaultServerData(ArrayList<JsonModels.ResponsibilityModel> responsibilityModels) {
        // Reads the fields saveChildData stored in the singleton; the remaining flags and the
        // bonus and deduction strings are fixed values sent for every new child.
        ChildDataHolder dataHolder = ChildDataHolder.getUniqueInstance(this);
        JSONObject childDataObject = new JSONObject();
        try {
            childDataObject.put("first_name", dataHolder.mChildName);
            childDataObject.put("gender", dataHolder.mChildGender);
            childDataObject.put("dob", dataHolder.mChildDob);
            childDataObject.put("profile_picture", dataHolder.mProfileImage);
            childDataObject.put("is_mytime_enabled",true);
            childDataObject.put("is_usage_restricted",false);

            childDataObject.put("child_bonus","300");
            childDataObject.put("child_deduction","900");
            childDataObject.put("is_allow_profile_edit",dataHolder.mIsAllowProfileEdit);
            childDataObject.put("is_allow_location_fetch",dataHolder.mIsAllowLocationEdit);

            // A fixed seven-entry daily_allowance template is parsed by Gson into models and
            // passed through updateCurrentWeekDate before being embedded as a JSONArray.
            String defaultDeviceAllowance = "{\"daily_allowance\":[{\"date\":\"2019-07-08\",\"start_time\":\"2019-07-08T08:00:00.000001Z\",\"end_time\":\"2019-07-08T20:00:00.000001Z\",\"daily_allowance\":\"5400\",\"max_daily_allowance\":\"7200\"},{\"date\":\"2019-07-09\",\"start_time\":\"2019-07-09T08:00:00.000001Z\",\"end_time\":\"2019-07-09T20:00:00.000001Z\",\"daily_allowance\":\"5400\",\"max_daily_allowance\":\"7200\"},{\"date\":\"2019-07-10\",\"start_time\":\"2019-07-10T08:00:00.000001Z\",\"end_time\":\"2019-07-10T20:00:00.000001Z\",\"daily_allowance\":\"5400\",\"max_daily_allowance\":\"7200\"},{\"date\":\"2019-07-11\",\"start_time\":\"2019-07-11T08:00:00.000001Z\",\"end_time\":\"2019-07-11T20:00:00.000001Z\",\"daily_allowance\":\"5400\",\"max_daily_allowance\":\"7200\"},{\"date\":\"2019-07-12\",\"start_time\":\"2019-07-12T08:00:00.000001Z\",\"end_time\":\"2019-07-12T20:00:00.000001Z\",\"daily_allowance\":\"5400\",\"max_daily_allowance\":\"7200\"},{\"date\":\"2019-07-13\",\"start_time\":\"2019-07-08T07:00:00.000001Z\",\"end_time\":\"2019-07-13T20:00:00.000001Z\",\"daily_allowance\":\"10800\",\"max_daily_allowance\":\"14400\"},{\"date\":\"2019-07-14\",\"start_time\":\"2019-07-08T07:00:00.000001Z\",\"end_time\":\"2019-07-14T20:00:00.000001Z\",\"daily_allowance\":\"10800\",\"max_daily_allowance\":\"14400\"}]}";
            ArrayList<JsonModels.DailyTimeLogModel> logModels = new Gson().fromJson(defaultDeviceAllowance, JsonModels.DeviceUsageData.class).daily_allowance;
            logModels = updateCurrentWeekDate(logModels);
            String allowance = new Gson().toJson(logModels);
            childDataObject.put("daily_allowance", new JSONArray(allowance));
            childDataObject.put("responsibilities",new JSONArray(getDefaultResponsibilityData(responsibilityModels)));
            System.out.println("Name screen child data is :: "+ childDataObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return childDataObject.toString();
    }

    public String getDefaultResponsibilityData(ArrayList<JsonModels.ResponsibilityModel> list ){
        // Keeps only the models whose name AppUtils.isDefaultResponsibility accepts, and copies
        // each source id into both activity and id; with no match the result is "[]".
        ArrayList<JsonModels.postResponsibilityModel> finalList = new ArrayList<>();
        for(int i=0;i<list.size();i++){
            if(AppUtils.isDefaultResponsibility(list.get(i).name)){
                JsonModels.postResponsibilityModel model = new JsonModels.postResponsibilityModel();
                model.activity =list.get(i).id;
                model.id = model.activity;
                finalList.add(model);
            }
        }
        return new Gson().toJson(finalList);
    }

    private void sendChildRequest(String child_data) {
        if (isNetworkAvailable()) {
            // On success the progress dialog stays open while the local insert chain runs, and is
            // hidden only at INSERT_APP.
            RequestApi.getInstance().sendChildCreationRequest(child_data, SetChildNameActivity.this, new ApiRequestListener<JsonModels.childModel>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                }

                @Override
                public void onRequestCompleted(JsonModels.childModel childData) throws Exception {
                    super.onRequestCompleted(childData);
                    mChildDataList = new ArrayList<JsonModels.childModel>();
                    mUserDataModel = new JsonModels.UserDataModel();
                    mChildDataList.add(childData);
                    // Wraps the single returned child in a user model under the stored user id, in
                    // the shape ParentChildTable expects, then starts the insert chain.
                    mUserDataModel.id = AppPreferences.getPreferenceInstance(SetChildNameActivity.this).getUserId();
                    mUserDataModel.children = mChildDataList;

                    ParentChildTable parentChildTable = new ParentChildTable(SetChildNameActivity.this, mUserDataModel);
                    parentChildTable.setOnDataCompleteListener(SetChildNameActivity.this);
                    parentChildTable.insertAllData();

                }

                @Override
                public void onRequestError(VolleyError error) throws Exception {
                    super.onRequestError(error);
                    hideProgressDialog();
                    // Unless the error is a version-update error, its body is parsed for "detail"
                    // and "subscription_err"; if the body can't be read or parsed, the
                    // network-error text and a false subscription flag remain.
                    if (!isVersionUpdateError(error)) {
                        String errMsg = getString(R.string.network_error);
                        boolean is_subscription_error = false;
                        try {
                            JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                            errMsg = jsonObject.optString("detail");
                            is_subscription_error = jsonObject.optBoolean("subscription_err");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A subscription error shows an alert whose OK clears the task and opens
                        // HomeActivity; other errors just show the message.
                        if (is_subscription_error) {
                            View.OnClickListener positiveButtonClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissIconDialog();
                                    Intent intent = new Intent(SetChildNameActivity.this, HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            };
                            showIconAlertDialog(SetChildNameActivity.this, getString(R.string.child_exceed),
                                    positiveButtonClick, "OK", null, null, R.drawable.alert);
                        } else
                            showSnackBar(findViewById(R.id.root_view), errMsg);
                    }

                }
            });
        } else {
            // The progress dialog is opened by fetchParentActivity, so this offline branch has to
            // hide it too.
            hideProgressDialog();
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }

    private void fetchParentActivity() {
        // The progress dialog opens when the request starts and stays up through child creation; a
        // missing or empty responsibilities list stops the flow with a retry message.
        if (isNetworkAvailable()) {
            RequestApi.getInstance().sendFetchParentActivityRequest(this, new ApiRequestListener<JsonModels.ResponsibilitiesData>() {
                @Override
                public void onRequestStarted() throws Exception {
                    super.onRequestStarted();
                    showProgressDialog(SetChildNameActivity.this);
                }

                @Override
                public void onRequestCompleted(JsonModels.ResponsibilitiesData jsonModel) throws Exception {
                    super.onRequestCompleted(jsonModel);
                    if(jsonModel != null && jsonModel.responsibilities != null && jsonModel.responsibilities.size() != 0 ) {
                        String data = prepareDefaultServerData(jsonModel.responsibilities);
                        sendChildRequest(data);
                    } else {
                        hideProgressDialog();
                        showSnackBar(findViewById(R.id.root_view), getString(R.string.please_try_again));
                    }
                }

                @Override
                public void onRequestError(VolleyError error) throws Exception {
                    super.onRequestError(error);
                    hideProgressDialog();
                    if (!avoidError(error)) {
                        showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
                    }
                }
            });

        } else {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
    }

    @Override
    public void onDataComplete(String flag, Object object) {

        // Each case starts the next helper with this activity as listener: parent-child, child
        // user, allowance, responsibility, bonus, setting, today usage, then app status. Flags not
        // listed are ignored.
        switch (flag) {

            case AppConstants.INSERT_PARENTCHILD_DATA:

                UserHelperClass userHelperClass = new UserHelperClass(this);
                userHelperClass.setOnDataCompleteListener(SetChildNameActivity.this);
                userHelperClass.insertChildUser(mChildDataList, true);

                break;
            case AppConstants.INSERT_CHILD:
                DeviceAllowanceHelper deviceAllowanceHelper = new DeviceAllowanceHelper(this);
                deviceAllowanceHelper.setOnDataCompleteListener(SetChildNameActivity.this);
                deviceAllowanceHelper.insertAllChildAllowance(mChildDataList);
                break;
            case AppConstants.INSERT_ALLOWANCE:
                ChildResponsibilityHelper responsibilityHelper = new ChildResponsibilityHelper(this);
                responsibilityHelper.setOnDataCompleteListener(SetChildNameActivity.this);
                responsibilityHelper.insertAllChildResponsibility(mChildDataList);
                break;
            case AppConstants.INSERT_RESPONSIBILITY:
                ChildBonusHelper childBonusHelper = new ChildBonusHelper(this);
                childBonusHelper.setOnDataCompleteListener(SetChildNameActivity.this);
                childBonusHelper.insertAllChildBonus(mChildDataList);
                break;
            case AppConstants.INSERT_BONUS:
                SettingHelper settingHelper = new SettingHelper(this);
                settingHelper.setOnDataCompleteListener(SetChildNameActivity.this);
                settingHelper.insertAllUserSetting(mChildDataList);
                break;
            case AppConstants.INSERT_SETTING:
                TodayUsageHelper todayUsageHelper = new TodayUsageHelper(this);
                todayUsageHelper.setOnDataCompleteListener(SetChildNameActivity.this);
                // Today's usage is stored for the first child only, with "0" and that child's
                // duration_used.
                todayUsageHelper.insertChildTodayUsage(mChildDataList.get(0).id, "0", mChildDataList.get(0).duration_used);
                break;
            case AppConstants.INSERT_CHILD_TODAY_USAGE:
                AvailableAppHelper availableAppHelper = new AvailableAppHelper(this);
                availableAppHelper.setOnDataCompleteListener(SetChildNameActivity.this);
                availableAppHelper.insertAllAppStatus(mChildDataList);
                break;
            case AppConstants.INSERT_APP:
                // Last step: marks the child as set up, reports registration through AppUtils, and
                // opens the completion screen in a cleared task with the child's name and id and
                // the anotherChild flag.
                hideProgressDialog();
                String email = AppPreferences.getPreferenceInstance(SetChildNameActivity.this).getParenEmail();
                AppPreferences.getPreferenceInstance(SetChildNameActivity.this).setIsChildSetUp(true);
                AppUtils.registrationCompleteOnAppsFlyer(this, email,
                        AppPreferences.getPreferenceInstance(this).getMarketingCompain(), getCurrentDate());
                Intent intent = new Intent(SetChildNameActivity.this, SetUpCompleteActivity.class);
                intent.putExtra("anotherChild", isAnotherChild);
                intent.putExtra("name", mChildDataList.get(0).first_name);
                intent.putExtra("id", mChildDataList.get(0).id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }
}
