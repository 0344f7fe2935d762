/*
 * Lists children in a single-choice dialog, each row showing a name, photo, padlock and radio
 * button. setList stores the children and redraws, and getView fills each row from that list. The
 * selected row is tracked by lastSelectedPosition, which starts at 0, so the first child begins
 * selected. A radio click updates it, redraws all rows so only that one is checked, and reports
 * the child's id through OnChildSelectListner.
 */
package com.app.mytime.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.app.mytime.Database.ListenerClass;
import com.app.mytime.R;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChildDialogAdapter extends BaseAdapter {
    private int TYPE_CHILD = 1;
    private int lastSelectedPosition = 0;
    private Context mContext;
    private ListenerClass.OnChildSelectListner mListener;
    private ArrayList<JsonModels.childModel> mChildList;
    private String childId = "";

    public ChildDialogAdapter(Context mContext, ListenerClass.OnChildSelectListner listener) {
        this.mContext = mContext;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return (mChildList == null) ? 0 : mChildList.size();
    }

    @Override
    public Object getItem(int position) {
        return mChildList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_CHILD;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so convertView is not reused and the holder lives
        // only for this row.
        final ViewHolder mHolder = new ViewHolder();
        convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_child_dialog, parent, false);
        mHolder.name = (TextView) convertView.findViewById(R.id.child_name);
        mHolder.profileImage = (ImageView) convertView.findViewById(R.id.child_image);
        mHolder.lock = (ImageView) convertView.findViewById(R.id.lock_small);
        mHolder.selectChild = (AppCompatRadioButton) convertView.findViewById(R.id.btn_select_child);

        mHolder.name.setText(mChildList.get(position).first_name);
        mHolder.profileImage.setImageResource(R.drawable.profile_placeholder);
        mHolder.view = convertView.findViewById(R.id.view);
        // The divider view shows only on the first row.
        if (position == 0) {
            mHolder.view.setVisibility(View.VISIBLE);
        } else {
            mHolder.view.setVisibility(View.GONE);
        }
        // A null or empty picture URL keeps the placeholder; otherwise the shared ImageLoader
        // loads the URL into the view.
        if (TextUtils.isEmpty(mChildList.get(position).profile_picture)) {
            mHolder.profileImage.setImageResource(R.drawable.profile_placeholder);
        } else {
            ImageLoader.getInstance().displayImage(
                    mChildList.get(position).profile_picture, mHolder.profileImage);
        }

        boolean isRestricted = false;
        String msgRestricted = "";
        // Only children with MyTime enabled are checked for restrictions. Element 0 of the result
        // is parsed as a boolean, and element 1 is a message not shown here. Restricted children
        // get a red padlock and all others a green one.
        if (mChildList.get(position).is_mytime_enabled) {

            String[] resultRestriction = AppUtils.checkRestriction(mChildList.get(position), mContext, false);
            isRestricted = Boolean.parseBoolean(resultRestriction[0]);
            msgRestricted = resultRestriction[1];
            if (isRestricted) {
                mHolder.lock.setVisibility(View.VISIBLE);
                mHolder.lock.setImageResource(R.drawable.padlock_red);
            } else {
                mHolder.lock.setVisibility(View.VISIBLE);
                mHolder.lock.setImageResource(R.drawable.padlock_green);
            }

        } else {
            mHolder.lock.setImageResource(R.drawable.padlock_green);
            mHolder.lock.setVisibility(View.VISIBLE);

        }

        if (lastSelectedPosition == position) {
            mHolder.selectChild.setChecked(true);
        } else {
            mHolder.selectChild.setChecked(false);
        }
        // While the first row is the selection, every row drawn reports the first child's id, so
        // the listener learns of the default choice without a click, once per getView call.
        if (lastSelectedPosition == 0) {
            mListener.onChildSelect(mChildList.get(0).id);
        }
        mHolder.selectChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is set before notifyDataSetChanged so the redraw unchecks the old
                // radio and checks this one.
                lastSelectedPosition = position;
                notifyDataSetChanged();
                childId = mChildList.get(position).id;
                mListener.onChildSelect(mChildList.get(position).id);
                Log.d("USer Id", "" + mChildList.get(position).id);
            }
        });
        return convertView;
    }

    public void setList(ArrayList<JsonModels.childModel> mList) {
        this.mChildList = mList;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView name;
        ImageView profileImage;
        ImageView lock;
        View view;
        AppCompatRadioButton selectChild;

    }

}
