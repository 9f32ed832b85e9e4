/*
 * Row view for one InnerAppInfo. The constructor inflates the layout, finds the name, size, logo
 * and button views, and attaches the button listener once. bindData fills the texts and keeps the
 * item that the button later acts on. The row itself has no click handling; only the button
 * reacts.
 */
package com.elnolin.eatery.installer.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elnolin.eatery.installer.MainActivity;
import com.elnolin.eatery.installer.R;
import com.elnolin.eatery.installer.view.InnerAppView;
import com.elnolin.eatery.installer.vo.InnerAppInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * Row for an inner app; its button downloads the app through InnerAppView.
 */
public class InnerAppInfoItem {
    private InnerAppInfo innerAppInfo;
    private InnerAppView innerAppView;
    private View itemView;
    private TextView nameText;
    private TextView sizeText;
    private Button operButton;
    private ImageView logoImage;
    private MainActivity mainActivity;
    private LayoutInflater inflater;

    public InnerAppInfoItem(MainActivity mainActivity, LayoutInflater inflater, InnerAppView innerAppView) {

        this.mainActivity = mainActivity;
        this.inflater = inflater;
        this.innerAppView = innerAppView;
        initialize();
    }

    private void initialize() {
        initViews();
        bindListeners();

    }

    private void initViews() {
        // Inflated without a parent; the caller attaches the result of getView.
        itemView = inflater.inflate(R.layout.inner_app_info_item, null);
        nameText = itemView.findViewById(R.id.txt_name);
        logoImage = itemView.findViewById(R.id.img_logo);
        sizeText = itemView.findViewById(R.id.txt_size);
        operButton = itemView.findViewById(R.id.btn_oper);
    }

    private void bindListeners() {
        operButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before any non-null bindData does nothing, since no item is stored yet.
                if (innerAppInfo != null) {
                    innerAppView.download(innerAppInfo);
                }
            }
        });


    }

    /**
     * Null input is ignored and keeps any earlier data. Any non-blank icon path goes to
     * Picasso, without the http or https check the other rows apply.
     */
    public void bindData(InnerAppInfo innerAppInfo) {
        if (innerAppInfo != null) {
            if (StringUtils.isNotBlank(innerAppInfo.getIconPath())) {
                Picasso.with(mainActivity)
                        .load(innerAppInfo.getIconPath())
                        .placeholder(R.drawable.ic_default)
                        .fit()
                        .into(logoImage);
            }
            // Replaces any earlier item, so the button always downloads the most recently bound
            // one.
            this.innerAppInfo = innerAppInfo;
            nameText.setText(innerAppInfo.getName());
            sizeText.setText(innerAppInfo.getSize());

        }
    }

    public View getView() {
        return itemView;
    }

}
