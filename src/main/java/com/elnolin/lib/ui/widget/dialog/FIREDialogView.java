/*
 * A LinearLayout for dialog content whose width is kept between a minimum and a maximum read from
 * theme attributes, and which lets a listener draw extra decoration. onMeasure first caps the
 * incoming width at maxWidth and measures. If the result came out narrower than minWidth, it
 * measures again at exactly minWidth. onDraw and dispatchDraw hand the canvas to the
 * DecorationListener at two points in the drawing pass.
 */
package com.elnolin.lib.ui.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elnolin.lib.ui.R;
import com.elnolin.lib.ui.util.ThemeAttrs;

public class FIREDialogView extends LinearLayout
{
    public FIREDialogView(Context context)
    {
        this(context, null);
    }

    public FIREDialogView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FIREDialogView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        minWidth = ThemeAttrs.resolveDimensionAttr(context, R.attr.fire_dialog_min_width);
        maxWidth = ThemeAttrs.resolveDimensionAttr(context, R.attr.fire_dialog_max_width);
    }

    public void setOnDecorationListener(DecorationListener decorationListener)
    {
        this.decorationListener = decorationListener;
    }

    /**
     * Both width bounds start from theme attributes; a maxWidth of 0 or less turns off the cap in
     * onMeasure.
     */
    private int minWidth;
    private int maxWidth;
    private int minHeight;
    private int maxHeight;


    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSpecSize   = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode   = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize  = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode  = MeasureSpec.getMode(heightMeasureSpec);

        int theWidthMeasureSpec = widthMeasureSpec;
        // Only the size is capped and the parent's mode is kept, so EXACTLY 1000 with maxWidth 600
        // becomes EXACTLY 600.
        if (maxWidth > 0 && widthSpecSize > maxWidth)
        {
            theWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, widthSpecMode);
        }

        super.onMeasure(theWidthMeasureSpec, heightMeasureSpec);

        // The checks below compare against the parent's original size, not the capped one.
        if (widthSpecMode == MeasureSpec.AT_MOST)
        {
            // For example, with an AT_MOST limit of 1000, children needing 200 and minWidth 300:
            // 200 < 300 and 300 < 1000, so the view is measured again at exactly 300.
            if (getMeasuredWidth() < minWidth && minWidth < widthSpecSize)
            {
                super.onMeasure(MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        } else if (widthSpecMode == MeasureSpec.EXACTLY)
        {
            // With an exact spec, the re-measure at minWidth happens only while minWidth does not
            // exceed maxWidth.
            if (getMeasuredWidth() < minWidth && minWidth <= maxWidth)
            {
                super.onMeasure(MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }

    private DecorationListener decorationListener;

    @Override protected void onDraw(Canvas canvas)
    {
        // Children are drawn afterwards in dispatchDraw, so drawOverlay paints beneath them.
        super.onDraw(canvas);
        if (decorationListener != null)
        {
            decorationListener.drawOverlay(canvas, this);
        }
    }

    @Override protected void dispatchDraw(Canvas canvas)
    {
        // Runs after the children have been drawn, so drawAfterChildren paints on top of them.
        super.dispatchDraw(canvas);
        if (decorationListener != null)
        {
            decorationListener.drawAfterChildren(canvas, this);
        }
    }

    public void setMinWidth(int minWidth)
    {
        this.minWidth = minWidth;
        // Sets both bounds to the same value, so onMeasure caps the width at it and also raises it
        // to it; call setMaxWidth afterwards to give a different upper bound.
        this.maxWidth = minWidth;
    }

    public void setMaxWidth(int maxWidth)
    {
        this.maxWidth = maxWidth;
    }

    public void setMinHeight(int minHeight)
    {
        this.minHeight = minHeight;
    }

    public void setMaxHeight(int maxHeight)
    {
        this.maxHeight = maxHeight;
    }

    /**
     * Optional hooks set through setOnDecorationListener; both receive the canvas of the current
     * draw pass and this view.
     */
    public static interface DecorationListener
    {
        void drawAfterChildren(Canvas canvas, FIREDialogView dialogView);
        void drawOverlay(Canvas canvas, FIREDialogView dialogView);
    }
}
