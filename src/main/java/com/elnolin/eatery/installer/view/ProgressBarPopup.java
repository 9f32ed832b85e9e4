/*
 * Drives a progress-bar popup added to the container at construction. Every public method posts
 * its view change through runOnUiThread, so it may be called from any thread. A caller either sets
 * a size with setTotal and then reports amounts with updateProgress, or reports a plain percentage
 * with setPercent.
 */
package com.elnolin.eatery.installer.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnolin.eatery.installer.R;

public class ProgressBarPopup {

    private Activity activity;
    private LayoutInflater inflater;
    private ViewGroup container;

    private View rootView;
    private ProgressBar progressBar;
    private TextView titleText;
    private TextView rateText;
    /**
     * The 100% point for updateProgress, written only inside the UI Runnable of setTotal.
     */
    private long total;

    public ProgressBarPopup(Activity activity, LayoutInflater inflater, ViewGroup container) {
        this.activity = activity;
        this.inflater = inflater;
        this.container = container;
        this.initViews();
    }

    private void initViews() {
        this.rootView = this.inflater.inflate(R.layout.progress_bar_popup, null);
        this.progressBar = rootView.findViewById(R.id.progressBar);
        this.titleText = rootView.findViewById(R.id.txt_title);
        this.rateText = rootView.findViewById(R.id.txt_rate);
        this.container.addView(this.rootView);
    }

    private void showWithTitle(final String title) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleText.setText(title);
                // Each show resets the bar to zero but keeps the rate text and max from the
                // previous use.
                progressBar.setProgress(0);
                rootView.bringToFront();
                rootView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideView() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void updateProgress(final long progress){
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Max is total/100 and position progress/100, so both are scaled alike: with total
                // 5000 and progress 2500 the bar is at 25 of 50 and the text reads 50%. total must
                // be nonzero, so setTotal must be called first; both calls post in call order, so
                // the new total is in place before this runs.
                progressBar.setProgress((int)(progress / 100));
                rateText.setText(progress * 100 / total + "%");
            }
        });
    }

    public void setPercent(final long percent){
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The position is measured against the bar's current max, which setTotal may have
                // set to total/100.
                progressBar.setProgress((int) percent);
                rateText.setText(percent + "%");
            }
        });
    }

    public void setTotal(final long total){
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setMax((int)(total / 100));
                ProgressBarPopup.this.total = total;
            }
        });
    }

    public void show(String title) {
        this.showWithTitle(title);
    }

    public void hide() {
        this.hideView();
    }
}
