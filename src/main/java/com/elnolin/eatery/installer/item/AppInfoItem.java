/*
 * Builds one row of the app list from an AppInfo and shows whether that app is missing, installed
 * or older than the listed version. The constructor inflates the layout, finds the child views and
 * wires the row click once. bindData then fills the texts, loads a remote icon, shows the tip
 * layout for flagged requirements and calls refreshStatus. A row click asks the AppListView to
 * select this item and show the bound AppInfo. refreshStatus reads appInfo, so it needs bindData
 * to have run first.
 */
package com.elnolin.eatery.installer.item;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elnolin.eatery.installer.MainActivity;
import com.elnolin.eatery.installer.R;
import com.elnolin.eatery.installer.view.AppListView;
import com.elnolin.eatery.installer.vo.AppInfo;

/**
 * 列表---基础应用程序
 * 
 * 
 */
public class AppInfoItem {
	private AppInfo appInfo;
	private AppListView listView;
	private View itemView;
	private TextView nameText;
	private TextView versionText;
	private TextView publishTimeText;
	private TextView sizeText;
	private TextView operText;
	private View operIcon;
	private ImageView logoImage;
	private MainActivity mainActivity;
	private LayoutInflater inflater;
	private LinearLayout tipLayout;

	public AppInfoItem(MainActivity mainActivity, LayoutInflater inflater,
			AppListView listView) {
		this.mainActivity = mainActivity;
		this.inflater = inflater;
		this.listView = listView;

		initialize();
	}

	private void initialize() {
		initViews();
		bindListeners();
	}

	private void initViews() {
		// Inflated without a parent; getView hands the view to the caller to attach.
		itemView = inflater.inflate(R.layout.app_info_item, null);
		nameText = itemView.findViewById(R.id.txt_name);
		versionText = itemView.findViewById(R.id.txt_version);
		logoImage = itemView.findViewById(R.id.img_logo);
		publishTimeText = itemView
				.findViewById(R.id.txt_publish_time);
		sizeText = itemView.findViewById(R.id.txt_size);
		operText = itemView.findViewById(R.id.txt_oper);
		operIcon = itemView.findViewById(R.id.img_oper);
		tipLayout = itemView.findViewById(R.id.tip_layout);

	}

	private void bindListeners() {
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.selectItem(AppInfoItem.this);
				listView.showAppDetail(appInfo);
			}
		});
	}

	public void bindData(AppInfo appInfo) {
		if (appInfo != null) {
			if (!TextUtils.isEmpty(appInfo.getIconPath())
					&& (appInfo.getIconPath().startsWith("http://") || appInfo.getIconPath().startsWith("https://"))) {
				Picasso.with(mainActivity)
						.load(appInfo.getIconPath()).placeholder(R.drawable.ic_default).fit()
						.into(logoImage);
			}
			// Stored for the click listener and refreshStatus, which both read this field later.
			this.appInfo = appInfo;
			nameText.setText(toHalfWidth(appInfo.getName()));
			versionText.setText(appInfo.getVersion());
			publishTimeText.setText(appInfo.getPublishTime());
			sizeText.setText(appInfo.getSize());
			// -----重大提醒-----
			if (appInfo.getSystemRequirementVoList() != null) {
				// The tip layout becomes visible when any requirement's flag byte equals 1. This
				// method only ever shows it and never hides it again.
				for (int i = 0; i < appInfo.getSystemRequirementVoList().length; i++) {
					if (1 == appInfo.getSystemRequirementVoList()[i].getFlag()
							.byteValue()) {
						tipLayout.setVisibility(View.VISIBLE);
					}
				}
			}

			refreshStatus();
		}
	}

	/**
	 * Maps full-width characters to their ASCII forms. U+3000 becomes a space, and U+FF01 to
	 * U+FF5E shift down by 65248. For example, U+FF21 (65313) becomes 65, which is 'A'. Other
	 * characters are copied unchanged, and a null str throws from toCharArray.
	 */
	private String toHalfWidth(String str) {
		char[] cc = str.toCharArray();
		for (int i = 0; i < cc.length; i++) {
			// 全角空格
			if (cc[i] == '\u3000') {
				cc[i] = ' ';
			}
			// 全角字符（除空格）根据关系转化
			else if (cc[i] > '\uFF00' && cc[i] < '\uFF5F') {
				cc[i] -= 65248;
			}
		}
		return new String(cc);
	}

	public void setHighlighted(boolean isHighlighted) {
		if (isHighlighted) {
			itemView.setBackgroundResource(R.color.black_trans);
		} else {
			itemView.setBackgroundDrawable(null);
		}
	}

	public void refreshStatus() {
		PackageInfo pi = null;
		try {
			// getPackageUrl is used as the package name. NameNotFoundException is swallowed,
			// leaving pi null, which is the not-installed case.
			pi = mainActivity.getPackageManager().getPackageInfo(
					appInfo.getPackageUrl(), 0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		if (pi == null) {
			operText.setText(R.string.uninstall);
			operText.setTextColor(mainActivity.getResources()
					.getColor(R.color.fire_txt_color_red));
			operIcon.setBackgroundResource(R.drawable.icon_status_down);
		} else if (pi.versionCode >= appInfo.getVersionCode()) {
			operText.setText(R.string.installed);
			operText.setTextColor(mainActivity.getResources()
					.getColor(R.color.fire_txt_color_green));
			operIcon.setBackgroundResource(R.drawable.icon_status_check);
		} else {
			operText.setText(R.string.need_upgrade);
			operText.setTextColor(mainActivity.getResources()
					.getColor(R.color.fire_txt_color_red));
			operIcon.setBackgroundResource(R.drawable.icon_status_warning);
		}
	}

	public View getView() {
		return itemView;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

}
