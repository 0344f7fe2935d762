package com.app.mytime.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mytime.Database.ListenerClass;
import com.app.mytime.Database.RewardHelper;
import com.app.mytime.R;
import com.app.mytime.adapters.BonusRewardAdapter;
import com.app.mytime.data.AppConstants;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.Empty;
import com.app.mytime.network.dataModels.JsonModels;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The rewards a child can earn. The child arrives as the sticky childModel; with "isparent" the
 * rewards can be added, renamed (edit icon) and deleted (swipe), otherwise they are only shown.
 * Online the list comes from the server and replaces the local copy; offline the local copy is
 * shown.
 */
public class BonusRewardActivity extends BaseActivity implements ListenerClass.OnRecyclerClickListener, ListenerClass.onDataCompleteListener {
    private JsonModels.childModel mChildData;
    private boolean isParent;
    private final ArrayList<JsonModels.RewardModel> mList = new ArrayList<>();
    private BonusRewardAdapter mAdapter;
    private RewardHelper mRewardHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_reward);
        setUpToolBar(getString(R.string.rewards), true);
        isParent = getIntent().getBooleanExtra("isparent", false);
        mRewardHelper = new RewardHelper(this);
        mRewardHelper.setOnDataCompleteListener(this);
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataReceive(JsonModels.childModel model) {
        mChildData = model;
        EventBus.getDefault().removeStickyEvent(JsonModels.childModel.class);
        EventBus.getDefault().unregister(this);
        if (model == null) return;
        mAdapter = new BonusRewardAdapter(this, this, isParent);
        mAdapter.setList(mList);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        View addView = findViewById(R.id.add_reward);
        addView.setVisibility(isParent ? View.VISIBLE : View.GONE);
        addView.setOnClickListener(v -> showRewardDialog(null));
        if (isNetworkAvailable()) {
            RequestApi.getInstance().fetchRewardList(model.id, this, new Request<JsonModels.RewardList>() {
                @Override
                public void onDone(JsonModels.RewardList reply) {
                    ArrayList<JsonModels.RewardModel> rewards = reply != null && reply.rewards != null ? reply.rewards : new ArrayList<>();
                    mRewardHelper.deleteChildRewards(mChildData.id);
                    mRewardHelper.insertChildReward(rewards, mChildData.id);
                    setRewards(rewards);
                }
            });
        } else {
            mRewardHelper.getChildReward(model.id);
        }
    }

    @Override
    public void onDataComplete(String which, Object value) {
        if (AppConstants.GET_REWARD.equals(which)) setRewards((ArrayList<JsonModels.RewardModel>) value);
    }

    private void setRewards(ArrayList<JsonModels.RewardModel> rewards) {
        mList.clear();
        mList.addAll(rewards);
        refresh();
    }

    private void refresh() {
        mAdapter.notifyDataSetChanged();
        findViewById(R.id.empty_view).setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks for a reward's text; with a reward given, renames it, otherwise adds a new one.
     */
    private void showRewardDialog(final JsonModels.RewardModel reward) {
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        if (reward != null) editText.setText(reward.reward);
        new AlertDialog.Builder(this).setTitle(reward == null ? R.string.add_reward : R.string.edit_reward).setView(editText)
                .setPositiveButton(R.string.ok, (dialog, which) -> saveReward(reward, editText.getText().toString().trim()))
                .setNegativeButton(R.string.cancel, null).show();
    }

    private void saveReward(final JsonModels.RewardModel reward, final String text) {
        if (TextUtils.isEmpty(text)) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.reward_empty));
        } else if (!isNetworkAvailable()) {
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        } else if (reward == null) {
            RequestApi.getInstance().rewardCreateRequest(this, text, mChildData.id, new Request<JsonModels.RewardModel>() {
                @Override
                public void onDone(JsonModels.RewardModel reply) {
                    if (reply == null) return;
                    reply.child = mChildData.id;
                    mRewardHelper.addSingleReward(reply);
                    mList.add(reply);
                    refresh();
                }
            });
        } else {
            RequestApi.getInstance().rewardEditRequest(this, text, reward.id, mChildData.id, new Request<JsonModels.RewardModel>() {
                @Override
                public void onDone(JsonModels.RewardModel reply) {
                    reward.reward = text;
                    mRewardHelper.updateChildReward(text, reward.id);
                    refresh();
                }
            });
        }
    }

    /**
     * The swipe's delete view, after a confirmation.
     */
    @Override
    public void onRecyclerClick(View view, int position) {
        final JsonModels.RewardModel reward = mList.get(position);
        showIconAlertDialog(this, getString(R.string.delete_reward_msg), v -> {
            dismissIconDialog();
            if (!isNetworkAvailable()) {
                showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                return;
            }
            RequestApi.getInstance().rewardDeleteRequest(this, reward.id, new Request<Empty>() {
                @Override
                public void onDone(Empty reply) {
                    mRewardHelper.deleteReward(reward.id);
                    mList.remove(reward);
                    refresh();
                }
            });
        }, getString(R.string.ok), getString(R.string.cancel), null, R.drawable.question_dialog);
    }

    /**
     * The edit icon.
     */
    @Override
    public void onRecyclerLongClick(View view, int position) {
        showRewardDialog(mList.get(position));
    }

    @Override
    public void onRecyclerMsgClick(String message) {
    }
}
