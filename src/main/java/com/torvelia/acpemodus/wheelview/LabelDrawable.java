/*
 * Draws a filled circle in its color with a centered text label, sized to the drawable's bounds.
 * The text is black on light fills and white on dark ones. Its size is capped so the label fits
 * inside the circle, and setAlpha fades the fill and the text together.
 */
package com.torvelia.acpemodus.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class LabelDrawable extends Drawable {
    private static final float TEXT_SIZE_SP = 14f;

    private final String label;
    private final int color;
    private final float baseTextSize;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;

    public LabelDrawable(Context context, String label, int color) {
        // A null label becomes empty, and draw then shows only the circle.
        this.label = label == null ? "" : label;
        this.color = color;
        // 14sp converted to pixels for this display; the text never gets larger than this.
        this.baseTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(isLight(color) ? Color.BLACK : Color.WHITE);
        applyAlpha();
    }

    private static boolean isLight(int color) {
        // Weighted brightness: pure yellow (255,255,0) gives about 225.7, which is 0.885 of 255,
        // so it gets black text; pure red gives 76.2, which is 0.299, so it gets white text.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color);
        return luminance / 255.0 > 0.6;
    }

    private void applyAlpha() {
        // setColor resets the paint's alpha to the color's own alpha, so the scaled alpha must be
        // set after it.
        fillPaint.setColor(color);
        // The fill keeps its own transparency, scaled by the drawable's alpha: a color alpha of
        // 200 with alpha 128 gives 200*128/255 = 100.
        fillPaint.setAlpha(Color.alpha(color) * alpha / 255);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) {
            return;
        }
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        float radius = Math.min(b.width(), b.height()) / 2f;
        canvas.drawCircle(cx, cy, radius, fillPaint);
        if (label.length() == 0) {
            return;
        }
        // The text may be at most 60% of the radius, and it is then shrunk to fit 1.6 radii, which
        // is 80% of the diameter. With radius 50 and a 42px base, the size is 30; a label
        // measuring 120px is wider than 80, so it ends at 30*80/120 = 20.
        float size = Math.min(baseTextSize, radius * 0.6f);
        textPaint.setTextSize(size);
        float maxWidth = radius * 1.6f;
        float width = textPaint.measureText(label);
        if (width > maxWidth) {
            textPaint.setTextSize(size * maxWidth / width);
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // and centers the glyphs on cy.
        canvas.drawText(label, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        applyAlpha();
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, because the circle leaves the corners of the bounds
        // empty.
        return PixelFormat.TRANSLUCENT;
    }
}
