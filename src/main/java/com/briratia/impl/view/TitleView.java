/*
 * Shows a centered image decoded from an embedded Base64 resource. The frame for the image is 60%
 * of a screen dimension chosen by orientation, and its height is 30% of that width. CENTER_CROP
 * fills this fixed frame and crops whatever overflows it.
 */
package com.briratia.impl.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.device.ImageResource;

import java.io.ByteArrayInputStream;

public class TitleView extends FrameLayout {
    private int screenSize;

    public TitleView(Context context) {
        super(context);
        int orientation = context.getResources().getConfiguration().orientation;
        // Any other orientation leaves screenSize at 0, which gives a 0x0 image.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape reads index 1 of getScreenSize, while portrait reads index 0.
            screenSize = CampaignUtils.getScreenSize(context)[1];
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenSize = CampaignUtils.getScreenSize(context)[0];
        }
        // Each cast truncates, so a size of 1080 gives a width of 648 and a height of 194 (from
        // 194.4).
        int width = (int) (screenSize * 0.6);
        int height = (int) (width * 0.3);
        ImageView view = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(layoutParams);

        // The resource is decoded on every construction, on the thread that creates the view.
        byte[] decode = Base64.decode(ImageResource.REDIRECT_LOADING_IMG.imageBase64, Base64.DEFAULT);
        ByteArrayInputStream stream = new ByteArrayInputStream(decode);
        BitmapDrawable drawable = new BitmapDrawable(null, stream);
        view.setImageDrawable(drawable);
        addView(view);
    }
}
