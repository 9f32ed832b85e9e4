/*
 * Creates each overlay of the main activity the first time it is asked for and returns the same
 * instance after that. All overlays share the activity, the inflater and the single container they
 * are placed in; only InnerAppView also receives the application. The getters build views and have
 * no locking, so calls belong on the UI thread.
 */
package com.elnolin.eatery.installer.common;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.elnolin.eatery.installer.InstallerApplication;
import com.elnolin.eatery.installer.MainActivity;
import com.elnolin.eatery.installer.view.InfoPopup;
import com.elnolin.eatery.installer.view.InnerAppView;
import com.elnolin.eatery.installer.view.MessagePopup;
import com.elnolin.eatery.installer.view.ProgressBarPopup;
import com.elnolin.eatery.installer.view.ProgressPopup;

/**
 * The overlays of the activity's global container, each made when first asked.
 */
public class PageHolder {

    private final InstallerApplication app;
    private final MainActivity activity;
    private final LayoutInflater inflater;
    /**
     * The single parent that every overlay is inflated into.
     */
    private final FrameLayout container;

    private ProgressPopup progressPopup;
    private ProgressBarPopup progressBarPopup;
    private InfoPopup infoPopup;
    private MessagePopup messagePopup;
    private InnerAppView innerAppView;

    public PageHolder(InstallerApplication app, MainActivity activity, LayoutInflater inflater, FrameLayout container) {
        this.app = app;
        this.activity = activity;
        this.inflater = inflater;
        this.container = container;
    }

    public ProgressPopup getProgressPopup() {
        // Built lazily, so an overlay that is never used costs no inflation.
        if (progressPopup == null) {
            progressPopup = new ProgressPopup(activity, inflater, container);
        }
        return progressPopup;
    }

    public ProgressBarPopup getProgressBarPopup() {
        if (progressBarPopup == null) {
            progressBarPopup = new ProgressBarPopup(activity, inflater, container);
        }
        return progressBarPopup;
    }

    public InfoPopup getInfoPopup() {
        if (infoPopup == null) {
            // The info popup gets a handler on the main looper, so work it posts runs on the UI
            // thread.
            infoPopup = new InfoPopup(activity, inflater, container, new Handler(Looper.getMainLooper()));
        }
        return infoPopup;
    }

    public MessagePopup getMessagePopup() {
        if (messagePopup == null) {
            messagePopup = new MessagePopup(inflater, container);
        }
        return messagePopup;
    }

    public InnerAppView getInnerAppView() {
        if (innerAppView == null) {
            innerAppView = new InnerAppView(app, activity, inflater, container);
        }
        return innerAppView;
    }
}
