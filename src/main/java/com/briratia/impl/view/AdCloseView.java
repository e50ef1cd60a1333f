/*
 * Draws a clickable close button whose look follows its pressed state. drawableStateChanged
 * invalidates the view, so onDraw repaints the disc colour on each press and release.
 */
package com.briratia.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The close button. Placeholder art: a solid dark-grey disc, black while pressed, with the word
 * "Close" in white, drawn by the view.
 */
public class AdCloseView extends View {
    static final String LABEL = "Close";
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdCloseView(Context context) {
        super(context);
        setClickable(true);
        setContentDescription(LABEL);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        discPaint.setColor(isPressed() ? 0xFF000000 : 0xFF424242);
        // The radius is the smaller half-dimension, so the disc fits inside a view that is not
        // square.
        canvas.drawCircle(cx, cy, Math.min(cx, cy), discPaint);
        // Text size is a quarter of the width, so a 48-pixel button gets 12-pixel text.
        textPaint.setTextSize(getWidth() / 4f);
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the text is centred vertically on cy.
        canvas.drawText(LABEL, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
