/*
 * Shows one working condition as a row with an icon, a name and a memo. The constructor inflates
 * the layout and finds the views. bindData fills them and keeps no reference to the data. A null
 * argument leaves the row unchanged.
 */
package com.elnolin.eatery.installer.item;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elnolin.eatery.installer.MainActivity;
import com.elnolin.eatery.installer.R;
import com.elnolin.eatery.installer.vo.WorkingConditionVoList;

/**
 * 
 * 类说明：应用程序工作条件列表Item
 * 
 * 
 */
public class WorkingConditionItem {
	private View itemView;
	private ImageView iconView;
	private TextView nameText;
	private TextView memoText;
	private LayoutInflater inflater;	
	private MainActivity mainActivity;
	
	public WorkingConditionItem(MainActivity mainActivity,
			LayoutInflater inflater) {
		this.mainActivity = mainActivity;
		this.inflater = inflater;

		initViews();
	}

	private void initViews() {
		// Inflated without a parent; callers attach the result of getView.
		itemView = inflater.inflate(R.layout.working_condition_info_item, null);
		iconView = itemView.findViewById(R.id.workingConditionMemoView);		
		nameText = itemView.findViewById(R.id.workingConditionName);
		memoText = itemView.findViewById(R.id.workingConditionMemo);
	}

	public View getView() {
		return itemView;
	}
	
	public void bindData(WorkingConditionVoList workingConditionVoList) {
		if (workingConditionVoList != null) {
			
			// Only http or https paths are loaded; an empty or other path leaves iconView on its
			// current image.
			if (!TextUtils.isEmpty(workingConditionVoList.getIconpath())
					&& (workingConditionVoList.getIconpath().startsWith("http://") || workingConditionVoList.getIconpath().startsWith("https://"))) {
				Picasso.with(mainActivity)
						.load(workingConditionVoList.getIconpath()).placeholder(R.drawable.ic_default).fit()
						.into(iconView);
			}									
			nameText.setText(workingConditionVoList.getName());
			memoText.setText(workingConditionVoList.getMemo() );
		}		
	}
}
