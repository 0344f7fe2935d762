/*
 * Lists who can log in: one fixed parent row followed by one row per child, showing the child's
 * name, profile picture and a padlock whose color reflects the child's restriction state. Row
 * positions are offset by one from the child list, and getCount, getItem and getView all keep that
 * offset in step. getView inflates a new row on every call instead of recycling one. setList
 * replaces the children and refreshes the view.
 */
package com.app.mytime.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.mytime.R;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LoginDialogAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<JsonModels.childModel> mChildList;
    private int TYPE_PARENT = 0;
    private int TYPE_CHILD = 1;


    public LoginDialogAdapter(Context context) {
        this.mContext = context;

    }

    // Row 0 is the parent entry; child rows are offset by one.
    @Override
    public int getCount() {
        // With no list there are no rows at all, not even the parent row; an empty list still
        // yields the parent row alone.
        if (mChildList == null)
            return 0;
        return mChildList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Subtracts the parent row, so row 1 returns the first child.
        return mChildList.get(position - 1);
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
        if(position == 0)
            return TYPE_PARENT;
        else
            return TYPE_CHILD;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // Both branches inflate a new view and never read convertView, so every row gets a freshly
        // built holder.
        if (getItemViewType(position) == TYPE_PARENT) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_login_dialog, parent, false);
            viewHolder.name = (TextView) view.findViewById(R.id.child_name);
            viewHolder.dividerView = view.findViewById(R.id.divider_view);
            viewHolder.profileImage = (ImageView) view.findViewById(R.id.child_image);
            viewHolder.name.setText(mContext.getString(R.string.parent));
            viewHolder.profileImage.setImageResource(R.drawable.parent_dp);
        } else {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_login_dialog, parent, false);
            viewHolder.dividerView = view.findViewById(R.id.divider_view);
            viewHolder.name = (TextView) view.findViewById(R.id.child_name);
            viewHolder.profileImage = (ImageView) view.findViewById(R.id.child_image);
            viewHolder.lock = (ImageView) view.findViewById(R.id.lock_small);
            viewHolder.name.setText(mChildList.get(position - 1).first_name);
            viewHolder.profileImage.setImageResource(R.drawable.profile_placeholder);

            // A null or empty picture URL keeps the placeholder; otherwise Universal Image Loader
            // loads the URL into the image view.
            if (TextUtils.isEmpty(mChildList.get(position - 1).profile_picture)) {
                viewHolder.profileImage.setImageResource(R.drawable.profile_placeholder);
            } else {
                ImageLoader.getInstance().displayImage(mChildList.get(position - 1).profile_picture, viewHolder.profileImage);
            }
            if(mChildList.get(position-1).is_mytime_enabled){
                // checkRestriction returns strings: element 0 is parsed as a boolean that picks a
                // red or a green padlock, and element 1 holds a message.
                String[] lockImageVisibility = AppUtils.checkRestriction(mChildList.get(position-1), mContext, false);
                boolean lockVisibile = Boolean.parseBoolean(lockImageVisibility[0]);
                String message = lockImageVisibility[1];
                if (lockVisibile) {
                    viewHolder.lock.setVisibility(View.VISIBLE);
                    viewHolder.lock.setImageResource(R.drawable.padlock_red);
                } else {
                    viewHolder.lock.setVisibility(View.VISIBLE);
                    viewHolder.lock.setImageResource(R.drawable.padlock_green);
                }
            } else {
                // A child without the feature enabled always shows the green padlock.
                viewHolder.lock.setImageResource(R.drawable.padlock_green);
                viewHolder.lock.setVisibility(View.VISIBLE);
            }



        }

        // Because of the parent row, the last row index equals the child count: with three
        // children the rows are 0 to 3, and row 3 hides its divider.
        if(position == mChildList.size()){
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }

        return view;
    }


    private class ViewHolder {
        ImageView profileImage;
        ImageView lock;
        TextView name;
        View dividerView;
    }

    public void setList(ArrayList<JsonModels.childModel> list) {
        mChildList = list;

        notifyDataSetChanged();
    }
}
