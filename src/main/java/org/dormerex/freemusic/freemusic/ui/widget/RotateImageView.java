/*
 * Spins the image view continuously at constant speed, one full turn every 7200 ms, restarting
 * from 0 degrees forever. Every constructor builds the animator. startRotation restarts it, and
 * stopRotation ends it. Detaching from the window cancels and drops it, so a later startRotation
 * builds a fresh one.
 */
package org.dormerex.freemusic.freemusic.ui.widget;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class RotateImageView extends ImageView {
    private ObjectAnimator rotationAnimator;

    public RotateImageView(Context context) {
        this(context, null);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimator();
    }

    @TargetApi(21)
    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAnimator();
    }

    private void initAnimator() {
        // Animates the view's own rotation property by name, so the whole view turns about its
        // pivot, which defaults to its centre.
        rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
        rotationAnimator.setDuration(7200);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    public void startRotation() {
        // Cancel first so every start begins again from 0 degrees. A view that was detached makes a
        // new animator.
        if (rotationAnimator == null) {
            initAnimator();
        }
        rotationAnimator.cancel();
        rotationAnimator.start();
    }

    public void stopRotation() {
        // end() jumps to 360 degrees, which looks the same as upright. A detached view has none to
        // end.
        if (rotationAnimator != null) {
            rotationAnimator.end();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancel stops the running animation before the reference is dropped. The null is what
        // makes startRotation rebuild the animator.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
    }
}
