package com.app.mytime.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.app.mytime.R;
import com.app.mytime.adapters.DeviceManageAdapter;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.JsonModels;

/**
 * Lists the account's devices; the edit icon of a row (DeviceManageAdapter) renames that device.
 */
public class ManageDeviceName extends BaseActivity {

    private DeviceManageAdapter mAdapter;
    private JsonModels.ManageDeviceData mDeviceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_device);
        setUpToolBar(getString(R.string.manage_device), true);
        mAdapter = new DeviceManageAdapter(this);
        ((ListView) findViewById(R.id.device_list)).setAdapter(mAdapter);
        fetchDevices();
    }

    private void fetchDevices() {
        if (isNetworkAvailable())
            RequestApi.getInstance().fetchDeviceList(this, new Request<JsonModels.ManageDeviceData>() {
                @Override
                public void onDone(JsonModels.ManageDeviceData response) {
                    mDeviceData = response;
                    mAdapter.setList(response.devices);
                }
            });
        else
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
    }

    /**
     * Asks for the new name of the device at position; an empty or unchanged name sends nothing.
     */
    public void showEditDialog(final int position) {
        final JsonModels.DeviceNameModel device = mDeviceData.devices.get(position);
        final EditText editText = new EditText(this);
        editText.setText(device.device_name);
        new AlertDialog.Builder(this).setTitle(R.string.edit_device_name).setView(editText)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = editText.getText().toString().trim();
                        if (!TextUtils.isEmpty(name) && !name.equals(device.device_name))
                            sendEditNameRequest(name, position);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    private void sendEditNameRequest(String name, final int position) {
        if (!isNetworkAvailable()) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            return;
        }
        JsonModels.DeviceNameModel device = mDeviceData.devices.get(position);
        RequestApi.getInstance().editDeviceNameRequest(this, name, device.id, device.device_id, new Request<JsonModels.DeviceNameModel>() {
            @Override
            public void onDone(JsonModels.DeviceNameModel response) {
                mDeviceData.devices.set(position, response);
                mAdapter.setList(mDeviceData.devices);
            }
        });
    }
}
