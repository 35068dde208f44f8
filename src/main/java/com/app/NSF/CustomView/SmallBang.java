/*
 * Plays a short radial burst over a tapped view. bang centres eight dots on the target, and a
 * ValueAnimator runs progress from 0 to 1 over 400 ms; each update redraws the dots further out,
 * smaller and fainter. attach2Window must run first, so the view sits in the decor view and shares
 * window coordinates with the target. Visibility is switched on when the animation starts and off
 * when it ends, and the optional SmallBangListener is told of both.
 */
package com.app.NSF.CustomView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * A burst of coloured dots that flies out from a tapped view. It covers the whole window from the
 * decor view, so setContentView does not remove it, and it stays hidden between bursts.
 */
public class SmallBang extends View {

    private static final long DURATION = 400;
    private static final int DOTS = 8;
    /**
     * Dot i takes COLORS[i % 4], so the four colours repeat twice round the ring.
     */
    private static final int[] COLORS = {0xFFFF6F00, 0xFF1A5FB4, 0xFF2E7D32, 0xFFC62828};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * bang sets the centre and radius, the animator updates progress from 0 to 1, and onDraw reads
     * all of them, all on the main thread.
     */
    private float centerX, centerY, maxRadius, progress;

    public SmallBang(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setVisibility(GONE);
    }

    public static SmallBang attach2Window(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        SmallBang smallBang = new SmallBang(activity);
        decorView.addView(smallBang, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return smallBang;
    }

    public void bang(View view, final SmallBangListener listener) {
        int[] target = new int[2];
        int[] self = new int[2];
        view.getLocationInWindow(target);
        getLocationInWindow(self);
        // Both locations are in window coordinates, so their difference places the target's centre
        // in this view's own space. For example, a target at x 100 with width 40 over this view at
        // x 0 gives centerX 120.
        centerX = target[0] - self[0] + view.getWidth() / 2f;
        centerY = target[1] - self[1] + view.getHeight() / 2f;
        // The burst never spreads less than 24 dp: a 20 by 30 px view at density 2 gives max(30,
        // 48) = 48 px.
        maxRadius = Math.max(Math.max(view.getWidth(), view.getHeight()), 24 * density);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is shown only for the run, so the full-window overlay is gone between
                // bursts.
                setVisibility(VISIBLE);
                if (listener != null)
                    listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                if (listener != null)
                    listener.onAnimationEnd();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = maxRadius * progress;
        // At progress 0.5 and density 2, the radius is half of maxRadius, dotRadius is 4 * 2 *
        // 0.75 = 6 px, and alpha is 127.
        float dotRadius = 4 * density * (1 - progress / 2);
        for (int i = 0; i < DOTS; i++) {
            // The eight dots are spaced 2π/8, that is 45 degrees apart.
            double angle = 2 * Math.PI * i / DOTS;
            paint.setColor(COLORS[i % COLORS.length]);
            paint.setAlpha((int) (255 * (1 - progress)));
            canvas.drawCircle(centerX + (float) Math.cos(angle) * radius,
                    centerY + (float) Math.sin(angle) * radius, dotRadius, paint);
        }
    }
}
