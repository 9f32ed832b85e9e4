/*
 * Shows one system requirement as a row with an icon, a logo, a name and a memo. The constructor
 * inflates the layout and looks up the views. bindData loads the icon and logo each into its own
 * image view, then sets the texts. The item keeps no reference to the bound data, so rebinding
 * only overwrites what the views show.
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
import com.elnolin.eatery.installer.vo.SystemRequirementVoList;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 类说明：应用程序系统要求列表Item
 * 
 * 
 */
public class SystemRequirementItem {
	private View itemView;
	private ImageView iconView;
	private ImageView logoView;
	private TextView nameText;
	private TextView memoText;
	private LayoutInflater inflater;
	private MainActivity mainActivity;

	public SystemRequirementItem(MainActivity mainActivity,
			LayoutInflater inflater) {
		this.mainActivity = mainActivity;
		this.inflater = inflater;

		initViews();
	}

	private void initViews() {
		itemView = inflater.inflate(R.layout.system_requirement_info_item, null);
		iconView = itemView
				.findViewById(R.id.systemRequirementsView);
		logoView = itemView.findViewById(R.id.systemRequirementslogo);
		nameText = itemView.findViewById(R.id.systemRequirementsName);
		memoText = itemView.findViewById(R.id.systemRequirementsMemo);
	}

	public View getView() {
		return itemView;
	}
	
	/**
	 * A null argument leaves the row as it is.
	 */
	public void bindData( SystemRequirementVoList systemRequirementVoList ){
		if (systemRequirementVoList != null) {
		
			// A path that is empty or not http/https leaves iconView on its current image.
			if (!TextUtils.isEmpty(systemRequirementVoList.getIconpath())
					&& (systemRequirementVoList.getIconpath().startsWith("http://") || systemRequirementVoList.getIconpath().startsWith("https://"))) {
				Picasso.with(mainActivity)
						.load(systemRequirementVoList.getIconpath()).placeholder(R.drawable.ic_default).fit()
						.into(iconView);
			}

			// The logo follows the same rule as the icon, into logoView.
			if (StringUtils.isNotBlank(systemRequirementVoList.getLogopath())&& (systemRequirementVoList.getLogopath().startsWith("http://") || systemRequirementVoList.getLogopath().startsWith("https://"))) {
				Picasso.with(mainActivity).load(systemRequirementVoList.getLogopath()).placeholder(R.drawable.ic_default).fit().into(logoView);
			}
		
			nameText.setText( systemRequirementVoList.getName() );
			memoText.setText( systemRequirementVoList.getMemo() );
	  }
	}
	
	
	
}
