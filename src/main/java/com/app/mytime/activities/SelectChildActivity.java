/*
 * Lets the parent pick one child from the locally stored users and returns the pick to the caller.
 * getChildData asks UserHelperClass for all users. When onDataComplete receives them with type
 * GET, initializeView drops the entries for the current MAU id and user id, fills the list and
 * wires the two buttons. The adapter callback stores the tapped child's id in mChildId, and
 * resultData hands that id back under the extra "mChildId" with result code SLECT_CHILD_CODE.
 */
package com.app.mytime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.app.mytime.Database.ListenerClass;
import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.R;
import com.app.mytime.adapters.ChildDialogAdapter;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.dataModels.JsonModels;

import java.util.ArrayList;

public class SelectChildActivity extends BaseActivity implements ListenerClass.onDataCompleteListener, View.OnClickListener
{
	private  ArrayList<JsonModels.childModel> mChild = new ArrayList<>();
	/**
	 * Empty until the adapter reports a selection; an empty value is what the caller receives when
	 * nothing was picked.
	 */
	private String mChildId = "" ;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_child);
		getChildData();
	}

    @Override
    public void onBackPressed()
    {
	    // The result is set before the default back handling, so backing out still delivers
	    // SLECT_CHILD_CODE with the current id.
	    resultData();
	    super.onBackPressed();
    }

	private void getChildData()
	{
		UserHelperClass userHelperClass = new UserHelperClass(SelectChildActivity.this);
		userHelperClass.setOnDataCompleteListener(SelectChildActivity.this);
		userHelperClass.getAllUser();
	}

	@Override
	public void onDataComplete(String type, Object obj)
	{
		switch (type)
		{
			case AppConstants.GET:
				initializeView((ArrayList<JsonModels.childModel>) obj);
				break;
		}
	}

	private void initializeView(ArrayList<JsonModels.childModel> children)
	{

		// -1 while an id is not in the list; only ids found are removed.
		int selfIndex = -1;
		int makeAsChildIndex = -1;

		// If one entry matches both ids, the else-if records it only as selfIndex.
		for (int i=0 ; i<children.size() ; i++)
		{
			if (AppPreferences.getPreferenceInstance(SelectChildActivity.this).getMauId().equals(children.get(i).id))
			{
				selfIndex = i;
			}
			else if (AppPreferences.getPreferenceInstance(SelectChildActivity.this).getUserId().equals(children.get(i).id))
			{
				makeAsChildIndex = i;
			}
		}

		// Remove the higher index first so the lower one still points at the right entry
		if (Math.max(selfIndex, makeAsChildIndex) >= 0)
			children.remove(Math.max(selfIndex, makeAsChildIndex));
		// Example: selfIndex 2 and makeAsChildIndex 5 remove index 5, then 2; with selfIndex -1
		// and makeAsChildIndex 3, only index 3 is removed.
		if (Math.min(selfIndex, makeAsChildIndex) >= 0)
			children.remove(Math.min(selfIndex, makeAsChildIndex));

		mChild = children;
		ListView listView = findViewById(R.id.child_list);
		ChildDialogAdapter childDialogAdapter = new ChildDialogAdapter(SelectChildActivity.this, new ListenerClass.OnChildSelectListner()
		{
			@Override
			public void onChildSelect(String childId)
			{
				mChildId= childId;
			}
		});
		listView.setAdapter(childDialogAdapter);
		childDialogAdapter.setList(children);


		findViewById(R.id.no_btn).setOnClickListener(this);
		findViewById(R.id.yes_btn).setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.no_btn:
				// No returns whatever mChildId holds, so a child tapped before pressing No is
				// still sent back.
				resultData();
				break;


			case R.id.yes_btn:
				if (!mChildId.isEmpty())
				{
					resultData();
				}
				else
				{
					showSnackBar(findViewById(R.id.root_view),getString(R.string.child_select));
				}
			break;
		}
	}


	private void resultData()
	{
		Intent intent = new Intent();
		intent.putExtra("mChildId", mChildId);
		setResult(AppConstants.SLECT_CHILD_CODE, intent);
		finish();
	}
}
