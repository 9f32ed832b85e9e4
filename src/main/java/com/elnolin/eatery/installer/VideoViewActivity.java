/*
 * Shows a video screen: it inflates the layout, attaches playback controls, and starts streaming
 * from the URL passed in the intent.
 */
package com.elnolin.eatery.installer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video whose address comes in the "videoUrl" extra.
 */
public class VideoViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        VideoView videoView = findViewById(R.id.video_view);
        // Gives the user play, pause and seek controls over the video.
        videoView.setMediaController(new MediaController(this));
        String videoUrl = getIntent().getStringExtra("videoUrl");
        // Without the extra, the view stays empty and nothing plays.
        if (videoUrl != null) {
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.start();
        }
    }
}
