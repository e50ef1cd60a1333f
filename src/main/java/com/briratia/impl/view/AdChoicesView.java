/*
 * Draws the AdChoices mark as a rounded rectangle filling the view.
 */
package com.briratia.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The AdChoices mark. Placeholder art: one solid light-blue rounded bar, drawn by the view.
 */
public class AdChoicesView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdChoicesView(Context context) {
        super(context);
        paint.setColor(0xFF90CAF9);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height makes the ends fully round: a 40x16 view gets radius 8.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
    }
}
