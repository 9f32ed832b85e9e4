/*
 * Groups video rows under one title. The constructor keeps the main activity, host activity and
 * source URL, fetches the shared InfoPopup and inflates the container layout. bindData sets the
 * title, then builds one VideoInfoItem per VideoInfo, binds it and appends its view to the
 * container in array order. Although it extends Activity, it is used here only through its
 * constructor and methods.
 */
package com.elnolin.eatery.installer.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolin.eatery.installer.MainActivity;
import com.elnolin.eatery.installer.R;
import com.elnolin.eatery.installer.view.InfoPopup;
import com.elnolin.eatery.installer.vo.VideoData;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类说明：视频详细项
 * 
 * 
 */
public class VideoDataItem extends Activity {

    private MainActivity mainActivity;
    private LayoutInflater inflater;
    private View itemView;
    private Activity hostActivity;

    private LinearLayout listContainer;

    /**
     * Passed to each child as its starting video URL; a child replaces it when bound to a non-null
     * VideoInfo.
     */
    private String sourceUrl;

    private String sourceTitle;
    private TextView titleView;

    private List<VideoInfoItem> videoItems = new ArrayList<VideoInfoItem>();

    private InfoPopup dialog;

    public VideoDataItem(MainActivity mainActivity, LayoutInflater inflater, Activity hostActivity, String sourceTitle,
                         String sourceUrl) {
        this.mainActivity = mainActivity;
        this.inflater = inflater;
        this.hostActivity = hostActivity;
        this.sourceUrl = sourceUrl;
        this.sourceTitle = sourceTitle;

        dialog = mainActivity.getCommonLayout().getInfoPopup();

        initViews();
    }

    private void initViews() {
        itemView = inflater.inflate(R.layout.video_data_item, null);

        listContainer = itemView.findViewById(R.id.video_list_container);
        titleView = itemView.findViewById(R.id.title);
    }

    public View getView() {
        return itemView;
    }

    /**
     * videoData and its VideoInfo array must be non-null. A second call appends another set of
     * rows rather than replacing the first.
     */
    public void bindData(VideoData videoData) {
        titleView.setText(videoData.getTitle());
        for (int i = 0; i < videoData.getVideoInfos().length; i++) {
            VideoInfoItem item = new VideoInfoItem(mainActivity, inflater, hostActivity, sourceUrl);
            item.bindData(videoData.getVideoInfos()[i]);
            listContainer.addView(item.getView());
            videoItems.add(item);
        }
    }
}
