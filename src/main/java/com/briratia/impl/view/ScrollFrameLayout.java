/*
 * Builds a two-page text panel inside a FrameLayout. A vertical LinearLayout holds a one-line
 * title above a one-line body and fills the frame. A two-line secondPageBody lies over it and is
 * pushed down by the frame's height whenever the size changes. The four ObjectAnimator fields are
 * package-visible and are assigned outside this class. The page listeners chain those animators,
 * and startDelayed adds an 1800 ms pause between some steps.
 */
package com.briratia.impl.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratia.impl.cache.CampaignUtils;

public class ScrollFrameLayout extends FrameLayout {
    /**
     * None of these animators is created here, so each stays null until other code in the package
     * sets it.
     */
    ObjectAnimator firstPageAnimator;
    ObjectAnimator secondPageAnimator;
    ObjectAnimator thirdPageAnimator;
    ObjectAnimator fourthPageAnimator;
    TextView secondPageBody;

    private TextView firstPageTitle;
    private TextView firstPageBody;
    private Context context;
    LinearLayout contentLayout;

    public ScrollFrameLayout(Context context) {
        this(context, null);
    }

    public ScrollFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        firstPageTitle = new TextView(this.context);
        firstPageTitle.setTextColor(0xFF2B2B2B);
        firstPageTitle.setTextSize(16);
        firstPageTitle.setLines(1);
        firstPageTitle.setEllipsize(TextUtils.TruncateAt.END);
        firstPageTitle.setGravity(Gravity.BOTTOM);
        firstPageBody = new TextView(this.context);
        firstPageBody.setTextColor(0xFF707070);
        firstPageBody.setTextSize(14);
        firstPageBody.setLines(1);
        firstPageBody.setEllipsize(TextUtils.TruncateAt.END);
        firstPageBody.setGravity(Gravity.CENTER_VERTICAL);
        // Title and body share these params. A height of 0 with weight 1 splits the column evenly,
        // so a 60 px tall layout gives each view 30 px.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        textParams.weight = 1.0F;
        textParams.leftMargin = CampaignUtils.dpToPx(this.context, 10.0F);
        textParams.rightMargin = CampaignUtils.dpToPx(this.context, 2.0F);
        contentLayout.addView(firstPageTitle, textParams);
        contentLayout.addView(firstPageBody, textParams);
        addView(contentLayout, contentParams);
        FrameLayout.LayoutParams bodyParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bodyParams.leftMargin = CampaignUtils.dpToPx(this.context, 10.0F);
        // This view is added after contentLayout, so the FrameLayout draws it on top of the first
        // page.
        secondPageBody = new TextView(context);
        secondPageBody.setTextColor(0xFF707070);
        secondPageBody.setTextSize(14);
        secondPageBody.setLines(2);
        secondPageBody.setEllipsize(TextUtils.TruncateAt.END);
        secondPageBody.setGravity(Gravity.CENTER_VERTICAL);
        addView(secondPageBody, bodyParams);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Offsetting by the new height places the second page just below the visible area. This
        // runs on every resize, so any translation it had is reset to h.
        secondPageBody.setTranslationY(h);
    }

    /**
     * Each call posts its own Runnable and never cancels earlier ones, so two calls within 1800 ms
     * start the animator twice.
     */
    final void startDelayed(ObjectAnimator animator) {
        if (animator == null) return;
        postDelayed(new Runnable() {
            @Override
            public final void run() {
                animator.start();
            }
        }, 1800L);
    }

    /**
     * Every setter ignores null or empty text, which leaves the previously shown text in place.
     */
    public void setFirstPageTitle(String title) {
        if (TextUtils.isEmpty(title)) return;
        firstPageTitle.setText(title);
    }

    public void setFirstPageBody(String body) {
        if (TextUtils.isEmpty(body)) return;
        firstPageBody.setText(body);
    }

    public void setSecondPageBody(String body) {
        if (TextUtils.isEmpty(body)) return;
        secondPageBody.setText(body);
    }
}
