/*
 * Animates a view's height open or shut over ANIMATION_DURATION milliseconds by rewriting its
 * layout height on each animation frame and requesting a new layout. The public entry points post
 * the work to a Handler bound to the calling thread's looper, so it runs on a later pass of that
 * looper rather than inline. The private expand and collapse methods each build a one-off
 * Animation that captures the view and its target or starting height.
 */
package org.fenvotra.history.animation;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimationUtils {

    public static final int ANIMATION_DURATION = 500;

    private static void expand(final View view) {
        // Measures at the parent's current width exactly and with unbounded height, so
        // targetHeight is the height the content wants at that width; the parent must already be
        // laid out, or its width is 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int targetHeight = view.getMeasuredHeight();

        // The height is set to 0 before the view is made visible, so the first frame does not
        // flash the full view.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        final Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {

                // On the last frame the height returns to WRAP_CONTENT so later content changes
                // can still resize the view; for example, a target of 200 at time 0.25 gives a
                // height of 50.
                view.getLayoutParams().height = (interpolatedTime == 1) ?
                        ViewGroup.LayoutParams.WRAP_CONTENT :
                        (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(ANIMATION_DURATION);
        view.startAnimation(animation);
    }

    private static void collapse(final View view) {
        // Uses the last measured height, so the view must already have been laid out.
        final int initialHeight = view.getMeasuredHeight();

        final Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                // At the end the view is set GONE instead of getting height 0; for example, a
                // starting height of 200 at time 0.25 gives 200 - 50 = 150.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight
                            - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(ANIMATION_DURATION);
        view.startAnimation(animation);
    }

    public static void expandView(final View inactive) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                expand(inactive);
            }
        });
    }

    public static void collapseView(final View view) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                collapse(view);
            }
        });
    }
}
