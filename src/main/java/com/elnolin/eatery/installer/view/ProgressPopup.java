/*
 * Shows or hides a loading overlay inflated from progress_popup and added once to the container.
 * show and hide post their change through runOnUiThread, so any thread may call them.
 */
package com.elnolin.eatery.installer.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnolin.eatery.installer.R;

public class ProgressPopup {

    private Activity activity;
    private LayoutInflater inflater;
    private ViewGroup container;

    private View rootView;

    public ProgressPopup(Activity activity, LayoutInflater inflater, ViewGroup container) {
        this.activity = activity;
        this.inflater = inflater;
        this.container = container;
        this.init();
    }

    private void init() {
        this.rootView = this.inflater.inflate(R.layout.progress_popup, null);
        this.container.addView(this.rootView);
    }

    private void showView() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Raises the overlay above siblings added after it before making it visible.
                rootView.bringToFront();
                rootView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideView(){
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void show() {
        this.showView();
    }

    public void hide() {
        this.hideView();
    }
}
