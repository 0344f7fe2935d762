/*
 * Shows reward names in swipeable rows whose delete and edit actions exist only when the adapter
 * is built for a parent. A tap on the swipe-revealed delete button reaches the outer listener's
 * onRecyclerClick. A tap on the edit icon reaches its onRecyclerLongClick, so the caller tells the
 * two actions apart by which callback fires. The caller supplies rewards through setList, and one
 * swipe manager is shared by the adapter and all holders.
 */
package com.app.mytime.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.mytime.Database.ListenerClass.OnRecyclerClickListener;
import com.app.mytime.R;
import com.app.mytime.network.dataModels.JsonModels.RewardModel;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;

import java.util.ArrayList;

/**
 * Adapter for the bonus reward list
 */

public class BonusRewardAdapter extends RecyclerSwipeAdapter<BonusRewardAdapter.SimpleViewHolder> {

  /**
   * Tracks which rows are swiped open, and is shared with every holder so a delete can close all
   * of them.
   */
  protected SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);
  private Context mContext;
  private OnRecyclerClickListener mListener;
  private ArrayList<RewardModel> mRewardList;
  /**
   * Fixed at construction; it decides per row whether swiping and the edit icon are enabled.
   */
  private boolean mIsParent;

  public BonusRewardAdapter(Context context, OnRecyclerClickListener listener,
      boolean isParent) {
    this.mContext = context;
    this.mListener = listener;
    mIsParent = isParent;
  }

  @Override
  public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.list_item_reward, parent, false);
    // Each holder receives the list reference current at creation, and a later setList does not
    // change it.
    return new SimpleViewHolder(mItemManger, v, mRewardList, new OnRecyclerClickListener() {
      @Override
      public void onRecyclerMsgClick(String msg) {

      }

      @Override
      public void onRecyclerClick(View view, int position) {
        if (mListener != null)
          mListener.onRecyclerClick(view, position);
      }

      @Override
      public void onRecyclerLongClick(View view, int position) {
        // Long-click callbacks are forwarded because the edit icon is reported through
        // onRecyclerLongClick.
        if (mListener != null)
          mListener.onRecyclerLongClick(view, position);
      }
    });
  }

  @Override
  public int getItemCount() {
    return mRewardList == null ? 0 : mRewardList.size();
  }

  @Override
  public void onBindViewHolder(SimpleViewHolder viewHolder, final int position) {
    viewHolder.name.setText(mRewardList.get(position).reward);
    // Both branches set swipe and icon state because holders are reused across rows.
    if (mIsParent) {
      viewHolder.swipeView.setSwipeEnabled(true);
      viewHolder.editIcon.setVisibility(View.VISIBLE);
    } else {
      viewHolder.swipeView.setSwipeEnabled(false);
      viewHolder.editIcon.setVisibility(View.GONE);
    }
    mItemManger.bindView(viewHolder.itemView, position);
  }

  /**
   * Returns prevStatus when it is non-empty, otherwise status; for example ("a", "b") gives "b",
   * while ("a", "") or ("a", null) gives "a".
   */
  public String checkStatus(String status, String prevStatus) {
    return (!TextUtils.isEmpty(prevStatus)) ? prevStatus : status;
  }

  /**
   * Only stores the reference; the caller must notify the adapter for the change to appear.
   */
  public void setList(ArrayList<RewardModel> rewardList) {
    this.mRewardList = rewardList;
  }

  @Override
  public int getSwipeLayoutResourceId(int position) {
    return R.id.swipe_layout;
  }

  public static class SimpleViewHolder extends RecyclerView.ViewHolder implements
      View.OnClickListener,
      View.OnLongClickListener {
    TextView name;
    TextView deleteView;
    ImageView editIcon;
    SwipeLayout swipeView;
    OnRecyclerClickListener mInnerListener;
    SwipeItemRecyclerMangerImpl itemManager;
    ArrayList<RewardModel> list;

    public SimpleViewHolder(SwipeItemRecyclerMangerImpl manger, View itemView,
        ArrayList<RewardModel> rewardList, OnRecyclerClickListener listener) {
      super(itemView);
      this.itemManager = manger;
      list = rewardList;
      mInnerListener = listener;
      name = itemView.findViewById(R.id.name);
      deleteView = itemView.findViewById(R.id.delete_view);
      swipeView = itemView.findViewById(R.id.swipe_layout);
      editIcon = itemView.findViewById(R.id.edit_icon);
      deleteView.setOnClickListener(this);
      editIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

      switch (v.getId()) {
        case R.id.delete_view:
          // Open rows are closed before the delete is reported, so none stays swiped while
          // positions shift.
          itemManager.closeAllItems();
          this.mInnerListener.onRecyclerClick(v, getLayoutPosition());
          break;
        case R.id.edit_icon:
          // The edit tap is routed through the long-click callback, which keeps it distinct from
          // the delete tap.
          this.mInnerListener.onRecyclerLongClick(v, getLayoutPosition());
          break;
      }
    }

    @Override
    public boolean onLongClick(View v) {
      return true;
    }
  }
}
