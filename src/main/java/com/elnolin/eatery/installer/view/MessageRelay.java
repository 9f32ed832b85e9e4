/*
 * Passes ResultListener messages on to an InfoPopup once one has been set.
 */
package com.elnolin.eatery.installer.view;

import com.elnolin.eatery.installer.InstallerApplication;
import com.elnolin.eatery.installer.listener.ResultListener;

/**
 * 发送消息到前台界面
 */
public class MessageRelay implements ResultListener {

    private InfoPopup listener;

    private InstallerApplication application;

    public MessageRelay(InstallerApplication app){
        this.application = app;
    }

    public void setListener(InfoPopup listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(String title, String content) {
        // Messages that arrive while no popup is set are dropped.
        if (this.listener != null) {
            this.listener.showMessage(title, content);
        }
    }

}
