/*
 * One video row with a thumbnail, name and memo. The constructor inflates the layout, takes the
 * shared InfoPopup from the main activity's common layout, and gives the thumbnail and the content
 * area the same click behavior. With a network available, a click starts VideoViewActivity with
 * the current videoUrl as the "videoUrl" extra. Without a network, it shows a tip with the
 * connect-failed message. bindData replaces the constructor's URL with the bound video's URL.
 */
package com.elnolin.eatery.installer.item;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elnolin.eatery.installer.MainActivity;
import com.elnolin.eatery.installer.R;
import com.elnolin.eatery.installer.VideoViewActivity;
import com.elnolin.eatery.installer.util.NetworkUtil;
import com.elnolin.eatery.installer.view.InfoPopup;
import com.elnolin.eatery.installer.vo.VideoInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 类说明：视频信息项
 * 
 * 
 */
public class VideoInfoItem extends Activity {

    private MainActivity mainActivity;
    private LayoutInflater inflater;
    private Activity hostActivity;
    private View itemView;

    private LinearLayout contentLayout;
    private ImageView thumbView;
    private TextView nameView;
    private TextView memoView;

    /**
     * Read when the click happens, not captured earlier, so the value set by bindData is the one
     * played.
     */
    private String videoUrl;

    private InfoPopup dialog;

    public VideoInfoItem(MainActivity mainActivity, LayoutInflater inflater, Activity hostActivity, String videoUrl) {
        this.mainActivity = mainActivity;
        this.inflater = inflater;
        this.hostActivity = hostActivity;
        this.videoUrl = videoUrl;

        // Taken from the main activity's common layout, so every row shows messages in the same
        // popup.
        dialog = mainActivity.getCommonLayout().getInfoPopup();

        initialize();
    }

    private void initialize() {
        initViews();
    }

    private void initViews() {
        itemView = inflater.inflate(R.layout.video_info_item, null);

        thumbView = itemView.findViewById(R.id.video_view);
        contentLayout = itemView.findViewById(R.id.layout);
        memoView = itemView.findViewById(R.id.video_memo);
        nameView = itemView.findViewById(R.id.video_name);

        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean networkState = NetworkUtil.isNetworkAvailable(mainActivity);
                if (networkState) {
                    // The intent is built from hostActivity but started through mainActivity.
                    Intent intent = new Intent(hostActivity, VideoViewActivity.class);
                    Bundle bundle = new Bundle();
                    // "videoUrl" is the extra key the started activity has to read.
                    bundle.putString("videoUrl", videoUrl);
                    intent.putExtras(bundle);
                    mainActivity.startActivity(intent);
                } else {
                    dialog.showMessage(mainActivity.getString(R.string.tip), mainActivity.getString(R.string.connect_failed));
                }
            }
        });
        // Duplicates the thumbnail handler, so a tap on the text area behaves the same way; any
        // change must be made in both.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean networkState = NetworkUtil.isNetworkAvailable(mainActivity);
                if (networkState) {
                    Intent intent = new Intent(hostActivity, VideoViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("videoUrl", videoUrl);
                    intent.putExtras(bundle);
                    mainActivity.startActivity(intent);
                } else {
                    dialog.showMessage(mainActivity.getString(R.string.tip), mainActivity.getString(R.string.connect_failed));
                }
            }
        });
    }

    public View getView() {
        return itemView;
    }

    /**
     * A null videoInfo leaves the row unchanged. The Picasso load runs only for a non-blank icon path;
     * otherwise the thumbnail keeps its layout image.
     */
    public void bindData(VideoInfo videoInfo) {
        if (videoInfo != null) {
            // Set before the icon check, so the URL is replaced even when no icon is loaded,
            // including with a null URL.
            videoUrl = videoInfo.getUrl();
            if (StringUtils.isNotBlank(videoInfo.getIconPath())) {
                Picasso.with(mainActivity).load(videoInfo.getIconPath()).placeholder(R.drawable.ic_default).fit()
                        .into(thumbView);
            }
            nameView.setText(videoInfo.getName());
            memoView.setText(videoInfo.getMemo());
        }
    }
}
