/*
 * Square view that places the adapter's drawables around a ring under a fixed pointer at the top,
 * and spins the ring with a decelerating animation. spinTo turns the wheel several full times
 * until the chosen item sits under the pointer, then reports that item to the listener.
 * wheelRotation, in degrees, is shared between the animation and onDraw. spinning blocks any new
 * spin until the current one ends.
 */
package com.torvelia.acpemodus.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.torvelia.acpemodus.wheelview.adapter.ListWheelAdapter;

public class WheelView extends View {
    public interface OnWheelItemClickListener {
        void onWheelItemClick(WheelView wheelView, int position, boolean userClick);
    }

    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path pointerPath = new Path();
    private ListWheelAdapter<?> adapter;
    /**
     * Fetched once in setAdapter; changes to the adapter's list appear only after setAdapter is
     * called again.
     */
    private Drawable[] drawables = new Drawable[0];
    private OnWheelItemClickListener listener;
    private float wheelRotation;
    private boolean spinning;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointerPaint.setColor(Color.DKGRAY);
        ringPaint.setColor(Color.LTGRAY);
    }

    public void setAdapter(ListWheelAdapter<?> adapter) {
        this.adapter = adapter;
        int count = adapter == null ? 0 : adapter.getCount();
        drawables = new Drawable[count];
        for (int i = 0; i < count; i++) {
            drawables[i] = adapter.getDrawable(i);
        }
        invalidate();
    }

    public void setOnWheelItemClickListener(OnWheelItemClickListener listener) {
        this.listener = listener;
    }

    public void spinTo(final int position) {
        // A call made during a spin, without an adapter, or with a position outside 0 to count
        // minus 1 does nothing and never reaches the listener.
        if (spinning || adapter == null) {
            return;
        }
        int count = drawables.length;
        if (position < 0 || position >= count) {
            return;
        }
        // Item i sits at wheelRotation + i*360/count degrees clockwise from the top, so a rotation
        // of -position*360/count brings it under the pointer. With 8 items and position 3 that is
        // -135, which normalizes to 225.
        final float finalRotation = normalize(-position * 360f / count);
        float start = normalize(wheelRotation);
        // Five full turns plus the forward distance to the target: going from 0 to 225, the
        // animation runs from 0 to 2025 degrees, and 2025 mod 360 is 225.
        float end = start + 5 * 360f + normalize(finalRotation - start);
        spinning = true;
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(3000L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                wheelRotation = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Snapping to the normalized angle keeps wheelRotation between 0 and 360 for the
                // next spin, and it points the same way as the animated end.
                wheelRotation = finalRotation;
                spinning = false;
                invalidate();
                if (listener != null) {
                    // spinTo always passes userClick as true.
                    listener.onWheelItemClick(WheelView.this, position, true);
                }
            }
        });
        animator.start();
    }

    private static float normalize(float angle) {
        // Java's % keeps the sign, so -135 % 360 is -135, and adding 360 gives 225.
        float a = angle % 360f;
        return a < 0 ? a + 360f : a;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The 280dp default is used only for a side whose size is unspecified; AT_MOST and EXACTLY
        // both take the given size. Using the smaller side makes the view square.
        int def = Math.round(280 * getResources().getDisplayMetrics().density);
        int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? def : MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? def : MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (radius <= 0) {
            return;
        }
        // The outer 12% of the radius is kept for the pointer, and the ring is drawn inside it.
        float pointerHeight = radius * 0.12f;
        float outer = radius - pointerHeight;
        canvas.drawCircle(cx, cy, outer, ringPaint);
        int count = drawables.length;
        float slot = outer / 3f;
        if (count > 1) {
            // Neighbouring slot centers are 2*ring*sin(pi/count) apart, so capping the slot at 0.9
            // of that distance leaves a gap between drawables. With outer 100 and 20 items, the
            // slot starts at 33.3 and the cap is 1.8*83.3*sin(9°) = 23.5, so slots shrink to 23.5.
            // With 8 items the cap is 57.4, so 33.3 stays.
            slot = Math.min(slot, 1.8f * (outer - slot / 2f) * (float) Math.sin(Math.PI / count));
        }
        // Slot centers sit half a slot inside the outer edge, so a drawable reaches the ring's rim
        // at most.
        float ring = outer - slot / 2f;
        int half = Math.round(slot / 2f);
        for (int i = 0; i < count; i++) {
            // sin for x and minus cos for y measure the angle clockwise from the top, which
            // matches the pointer.
            double a = Math.toRadians(wheelRotation + i * 360f / count);
            int x = Math.round(cx + ring * (float) Math.sin(a));
            int y = Math.round(cy - ring * (float) Math.cos(a));
            // A null drawable from the adapter leaves its slot empty.
            if (drawables[i] != null) {
                drawables[i].setBounds(x - half, y - half, x + half, y + half);
                drawables[i].draw(canvas);
            }
        }
        pointerPath.reset();
        // A triangle whose base, 1.2 pointer heights wide, lies on the view's top edge and whose
        // tip touches the ring's outer edge.
        pointerPath.moveTo(cx - pointerHeight * 0.6f, cy - radius);
        pointerPath.lineTo(cx + pointerHeight * 0.6f, cy - radius);
        pointerPath.lineTo(cx, cy - outer);
        pointerPath.close();
        canvas.drawPath(pointerPath, pointerPaint);
    }
}
