/*
 * Draws an ImageView's drawable clipped to a rounded rectangle. onSizeChanged records the view's
 * bounds. onDraw turns the drawable into a bitmap, stretches it per axis with a shader matrix to
 * fill the view, and paints the bounds with the current corner radius, which is 7 dp unless
 * setRadius changed it. super.onDraw is never called, so the view's scale type has no effect on
 * drawing.
 */
package com.briratia.impl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.briratia.impl.cache.CampaignUtils;

public class RoundImageView extends ImageView {
    private Matrix matrix;
    private Paint paint;
    private float radius;
    private RectF bounds;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        matrix = new Matrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        radius = CampaignUtils.dpToPx(context, 7);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (getDrawable() == null) {
                return;
            }
            Drawable drawable = getDrawable();
            if (drawable != null) {
                Bitmap bitmap = toBitmap(drawable);
                if (null != bitmap) {
                    BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    // Each axis scales on its own, so the aspect ratio is lost; a 68x68 px view
                    // over a 100x50 bitmap gives 0.68 and 1.36.
                    float scaleWidth = (float) getWidth() * 1.0f / bitmap.getWidth();
                    float scaleHeight = (float) getHeight() * 1.0f / bitmap.getHeight();
                    matrix.setScale(scaleWidth, scaleHeight);
                    bitmapShader.setLocalMatrix(matrix);
                    paint.setShader(bitmapShader);
                }
            }
            // If toBitmap returns null, the paint keeps whatever shader it already had.
            canvas.drawRoundRect(bounds, radius, radius, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt at each size change to cover the whole view; onDraw paints this rectangle.
        bounds = new RectF(0, 0, getWidth(), getHeight());
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable supplies its own bitmap without being redrawn.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            // A drawable with no intrinsic size reports -1; it is drawn 1x1 and onDraw stretches it.
            int w = Math.max(drawable.getIntrinsicWidth(), 1);
            int h = Math.max(drawable.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes pixels, not dp; RectangleBannerView passes 4 dp converted by dpToPx. No redraw is
     * requested, so the new radius shows at the next draw.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }
}
