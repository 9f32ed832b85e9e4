/*
 * Row for a UtilAppInfo whose single button installs or uninstalls the app, depending on whether
 * PackageManager finds its package. bindData stores the item and makes the row visible.
 * refreshStatus is called separately and sets the button and status texts from the install state.
 * A click on an installed app opens the system uninstall screen and drops its file name from the
 * "appFileName" preference. Otherwise a confirm dialog is shown with this object passed in, and
 * onRefresh asks AppDetailView to start the util update. Nothing happens on a click before
 * bindData.
 */
package com.elnolin.eatery.installer.item;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elnolin.eatery.installer.MainActivity;
import com.elnolin.eatery.installer.R;
import com.elnolin.eatery.installer.RefreshListener;
import com.elnolin.eatery.installer.util.DialogUtils;
import com.elnolin.eatery.installer.util.PreferenceUtil;
import com.elnolin.eatery.installer.view.AppDetailView;
import com.elnolin.eatery.installer.vo.UtilAppInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * 列表---增值应用程序
 * 
 * 
 */
public class UtilAppInfoItem implements View.OnClickListener, RefreshListener {
	private UtilAppInfo utilAppInfo;
	private AppDetailView appDetailView;
	private View itemView;
	private TextView nameText;
	private Button installButton;
	private ImageView logoImage;
	private MainActivity mainActivity;
	private LayoutInflater inflater;
	/**
	 * Fetched only inside removeAppRecord, each time it runs.
	 */
	private SharedPreferences preferences;

	private TextView operText;
	private View operIcon;

	public UtilAppInfoItem(MainActivity mainActivity,
			LayoutInflater inflater,
			AppDetailView appDetailView) {
		this.mainActivity = mainActivity;
		this.inflater = inflater;
		this.appDetailView = appDetailView;
		initialize();
	}

	private void initialize() {
		initViews();
		bindListeners();
	}

	private void initViews() {
		itemView = inflater.inflate(R.layout.util_app_info_item, null);
		nameText = itemView.findViewById(R.id.txt_name);
		installButton = itemView.findViewById(R.id.btn_install);
		logoImage = itemView.findViewById(R.id.img_logo);
		operText = itemView.findViewById(R.id.txt_oper);
		operIcon = itemView.findViewById(R.id.img_oper);
	}

	private void bindListeners() {
		installButton.setOnClickListener(this);
	}

	public void bindData(UtilAppInfo utilAppInfo) {
		if (utilAppInfo != null) {
			if (StringUtils.isNotBlank(utilAppInfo.getIconPath())
					&& (utilAppInfo.getIconPath().startsWith("http://") || utilAppInfo.getIconPath().startsWith("https://"))) {
				Picasso.with(mainActivity)
						.load(utilAppInfo.getIconPath()).placeholder(R.drawable.ic_default).fit()
						.into(logoImage);
			}
			this.utilAppInfo = utilAppInfo;
			nameText.setText(utilAppInfo.getName());

			// The row is shown once data is bound; setVisibility lets the caller hide it again.
			setVisibility(View.VISIBLE);
		}
	}

	public View getView() {
		return itemView;
	}

	public void setVisibility(int visibility) {
		itemView.setVisibility(visibility);
	}

	/**
	 * With no bound item, or any Throwable from the lookup, pi stays null and the row shows the
	 * not-installed state.
	 */
	public void refreshStatus() {
		PackageInfo pi = null;
			try {
				if(utilAppInfo!=null){
					pi = mainActivity.getPackageManager()
							.getPackageInfo(utilAppInfo.getPackageUrl(), 0);
				}
			} catch (Throwable e) {

			}
	
		if (pi == null) {
			installButton.setText(mainActivity.getString(R.string.install));
			installButton.setBackgroundResource(R.drawable.btn_bold_style);
			installButton.setTextColor(mainActivity.getResources().getColor(
					R.color.white));

			operText.setText(R.string.uninstall);
			operText.setTextColor(mainActivity.getResources().getColor(
					R.color.dark_grey));
			operIcon.setBackgroundResource(R.drawable.icon_status_down);
		} else {
			installButton.setText(mainActivity
					.getString(R.string.uninstall_app));
			installButton.setBackgroundResource(R.drawable.btn_empty_style);
			operText.setText(R.string.installed);
			installButton.setTextColor(mainActivity.getResources().getColor(
					R.color.blue));
			operText.setTextColor(mainActivity.getResources().getColor(
					R.color.green));
			operIcon.setBackgroundResource(R.drawable.icon_status_check);
			

		}
	}

	protected void uninstall(String name, String fileName) {
		// The package: URI with ACTION_DELETE opens the system uninstall screen for this package.
		// startActivity returns at once, so the record below is removed whether or not the user
		// confirms.
		Uri deleteUri = Uri.parse("package:" + utilAppInfo.getPackageUrl());
		Intent intent = new Intent(Intent.ACTION_DELETE, deleteUri);
		mainActivity.startActivity(intent);

		removeAppRecord(fileName);
	}

	/**
	 * appFileName is a comma-separated list. Starting from "a,b,c", removing "a" gives "b,c", and
	 * removing "b" gives "a,c". A list that is exactly "a" becomes empty. Only a whole entry
	 * matches: removing "a" leaves "ab,ba" as it is.
	 */
	private void removeAppRecord(String fileName) {
		preferences = PreferenceUtil.getPreferences(mainActivity);
		String appFileName = preferences.getString("appFileName", "");
		// Wrapping the list in commas lets the first and last entries match the same ",name,"
		// pattern. For example, ",a,b,c," minus ",b," gives ",a,c,". Adjacent duplicates share a
		// comma, so removing "a" from "a,a" leaves "a".
		appFileName = ("," + appFileName + ",").replace("," + fileName + ",", ",");
		// This strips the added commas: ",a,c," becomes "a,c". Math.max keeps the end index at
		// least 1, so a lone "," becomes "" instead of throwing.
		appFileName = appFileName.substring(1, Math.max(1, appFileName.length() - 1));
		PreferenceUtil.putString(preferences, "appFileName", appFileName);
	}
	

	@Override
	public void onRefresh(String action, Object... params) {
		
		if (utilAppInfo != null) {
			appDetailView.startUtilUpdate(utilAppInfo);
		}
	}

	@Override
	public void onClick(View v) {

		if (utilAppInfo != null) {
			PackageInfo pi = null;
			try {
				 pi = mainActivity.getPackageManager().getPackageInfo(utilAppInfo.getPackageUrl(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				// A missing package is logged and treated as not installed.
				e.printStackTrace();
			}
			if (pi == null) {
				// This item is passed in as the RefreshListener, so its onRefresh carries out the
				// install.
				DialogUtils.createConfirmDialog(mainActivity, mainActivity.getString(R.string.reinstall_confirm_info),this).show();
			} else {
				if(utilAppInfo!=null){
					// The app name is the entry removed from the "appFileName" record; the package
					// itself comes from the bound item.
					uninstall(utilAppInfo.getName(), utilAppInfo.getAppName());
				}
			}
		}
	}
}
