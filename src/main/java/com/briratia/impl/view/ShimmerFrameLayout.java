/*
 * Overlays a slanted, translucent white strip on the frame and animates it. On first use,
 * startShimmer adds the inner ShimmerView as a full-height child that is stripWidth wide. It also
 * builds a 1200 ms animator on Constants.SHIMMER_PROPERTY whose values run from a sixth of the
 * width before zero to a sixth past the width. Later calls only restart that animator. ShimmerView
 * draws a parallelogram whose top and bottom edges are shifted by slantPercent of its own width.
 */
package com.briratia.impl.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briratia.impl.Constants;

public class ShimmerFrameLayout extends FrameLayout {
    private ShimmerView shimmerView;
    private ObjectAnimator shimmerAnimator;
    private int stripWidth;
    private int slantPercent = 65;

    public ShimmerFrameLayout(Context context) {
        this(context, null);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shimmerView = new ShimmerView(context);
    }

    public final void startShimmer() {
        // The view, params and animator are built only once, using getWidth and getHeight from
        // that first call. A call made before layout therefore bakes in zero sizes.
        if (shimmerView.getParent() == null) {
            if (stripWidth == 0) {
                // By default the strip is a quarter of the height, so a 320 px frame gives 80 px.
                // setStripWidth only has an effect before the first startShimmer.
                stripWidth = getHeight() / 4;
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(stripWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(shimmerView, layoutParams);
            // Integer division is used, so a width of 600 gives values from -100 to 700.
            shimmerAnimator = ObjectAnimator.ofFloat(shimmerView, Constants.SHIMMER_PROPERTY, -(getWidth() / 6), 7 * getWidth() / 6);
            shimmerAnimator.setDuration(1200L);
        }
        shimmerAnimator.start();
    }

    public void setStripWidth(int stripWidth) {
        this.stripWidth = stripWidth;
    }

    public void setSlantPercent(int slantPercent) {
        // Values of 0 or less, and of 100 or more, are ignored, which keeps the previous value (65
        // by default).
        if (slantPercent <= 0 || slantPercent >= 100) {
            return;
        }
        this.slantPercent = slantPercent;
    }

    final class ShimmerView extends View {
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private ShimmerFrameLayout owner;
        private Path path;

        public ShimmerView(Context context) {
            super(context);
            owner = ShimmerFrameLayout.this;
            paint.setColor(0xC4FFFFFF);
        }

        @Override
        protected final void onSizeChanged(int width, int height, int oldw, int oldh) {
            super.onSizeChanged(width, height, oldw, oldh);
            // The path is rebuilt only here, so a later setSlantPercent takes effect only after
            // the next size change.
            path = new Path();
            // With width 80 and slant 65, the top edge spans 52 to 80 and the bottom edge spans 0
            // to 28, so the strip leans right.
            path.moveTo(owner.slantPercent * width / 100, 0.0F);
            path.lineTo(width, 0.0F);
            path.lineTo(width - owner.slantPercent * width / 100, height);
            path.lineTo(0.0F, height);
        }

        @Override
        protected final void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // path stays null until the first size change, so nothing is drawn before layout.
            if (path != null) {
                canvas.drawPath(path, paint);
            }
        }
    }
}
