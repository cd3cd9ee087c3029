package org.dormerex.freemusic.freemusic.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import remix.myplayer.flashstudio.R;

public class KnobView extends View {
    Bitmap rotateBitmap;

    OnKnobChangeListener listener;
    Bitmap scaledBitmap;
    int bitmapWidth;
    int bitmapHeight;
    int max = 1000;
    float degreesPerUnit = 0.27f;
    double boxSize;
    float centerX;
    float centerY;
    int viewSize;
    int halfSize;
    float lastTouchAngle;
    float angle;
    float touchX;
    float touchY;

    BitmapDrawable knobDrawable;
    BitmapDrawable rotateDrawable;

    public KnobView(Context context) {
        super(context);
    }

    public KnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Software rendering keeps the non-rectangular clipPath in drawClippedKnob working on
        // platform versions whose hardware renderer cannot clip to a path.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Read the knob and rotate drawables from XML.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KnobView, 0, 0);
        knobDrawable = (BitmapDrawable) a.getDrawable(R.styleable.KnobView_knobDrawable);
        rotateDrawable = (BitmapDrawable) a.getDrawable(R.styleable.KnobView_rotateDrawable);
        a.recycle();

        // The rotate bitmap is set before updateScaledBitmap, so updateSizes has filled
        // bitmapWidth and boxSize before any measuring.
        setRotateDrawable(rotateDrawable);

        updateScaledBitmap();
    }

    /**
     * It is necessary to set the rotate drawable programmatically when using this constructor.
     */
    public KnobView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(OnKnobChangeListener listener) {
        this.listener = listener;
    }

    public void updateScaledBitmap() {
        int knobDesiredWidth = 120;

        float pixelDensity = getContext().getResources().getDisplayMetrics().density;
        // Rounds dp to pixels. At density 2.0, 120 * 2.0 + 0.5 = 240.5, which becomes 240.
        knobDesiredWidth = (int) (pixelDensity *knobDesiredWidth + 0.5);
        // The knob is 30 px wider than the rotate bitmap, the same as boxSize, so it fills the
        // whole view. At density 2.0 that is 270 px.
        scaledBitmap = drawableToBitmap(knobDrawable, knobDesiredWidth + 30);
    }

    public void setRotateDrawableResource(int resource) {
        rotateDrawable = (BitmapDrawable) getContext().getResources().getDrawable(resource);
        setRotateDrawable(rotateDrawable);
    }

    public void setRotateDrawable(BitmapDrawable rotateDrawable) {
        int rotateDesiredWidth = 120;
        float pixelDensity = getContext().getResources().getDisplayMetrics().density;
        rotateDesiredWidth = (int) (pixelDensity * rotateDesiredWidth + 0.5);

        // Get a bitmap from the drawable.
        rotateBitmap = drawableToBitmap(rotateDrawable, rotateDesiredWidth);

        updateSizes();

        postInvalidate();
    }

    /**
     * Set a new bitmap to rotate
     * @param bitmap The new bitmap.
     */
    public void setRotateBitmap(Bitmap bitmap) {
        rotateBitmap = bitmap;
        updateSizes();
        postInvalidate();
    }

    /**
     * Call this after changing the size of the rotate bitmap or setting a new rotate bitmap.
     * Updates all the sizes and offsets.
     */
    private void updateSizes() {
        // Useful variables.
        if (null != rotateBitmap) {
            bitmapWidth = rotateBitmap.getWidth();
            bitmapHeight = rotateBitmap.getHeight();
            // The 30 px gives a 15 px margin on each side around the rotate bitmap. At 240 px,
            // boxSize is 270 and the center is at 135.
            boxSize = bitmapWidth + 30;
            centerX = centerY = (float) (boxSize / 2.0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Parent constraints are ignored: the view is always a square of bitmapWidth + 30, or 30
        // before any bitmap is set.
        int size = bitmapWidth + 30;
        setMeasuredDimension(size, size);

        // drawClippedKnob uses viewSize, so it stays 0 until the first measure pass.
        viewSize = getMeasuredWidth();
        halfSize = viewSize / 2;
    }

    /**
     * Gets a bitmap from the given drawable at the desired size.
     * @param drawable A drawable.
     * @param desiredSize The desired width and height of the bitmap.
     * @return A bitmap scaled according to desiredSize.
     */
    public Bitmap drawableToBitmap(Drawable drawable, int desiredSize) {
        // Opaque drawables get RGB_565, which uses half the memory of ARGB_8888 and has no alpha.
        // The drawable is stretched to a square, so its aspect ratio is not kept.
        Bitmap bitmap = Bitmap.createBitmap(desiredSize, desiredSize, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, desiredSize, desiredSize);

        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the knob image, clipped by angle (so we can see how much it has turned).
        canvas.save();
        drawClippedKnob((int) this.angle, canvas);
        canvas.restore();

        // Translate to the center of the bitmap, rotate, then translate back.
        Matrix matrix = new Matrix();
        // Translate to the center of the bitmap.
        matrix.setTranslate(bitmapWidth / 2.0f, bitmapHeight / 2.0f);
        // Matrix steps run in reverse order. preTranslate moves the bitmap center to the origin,
        // then it is rotated, then moved back. postTranslate then centers it in the box, 15 px in
        // for a 240 px bitmap.
        matrix.preRotate(angle);
        // Translate from the center, rotate based on the current angle, then translate back.
        matrix.preTranslate(-bitmapWidth / 2.0f, -bitmapHeight / 2.0f);
        // Translate to the middle of the canvas.
        matrix.postTranslate((float) (boxSize - bitmapWidth) / 2.0f, (float) (boxSize - bitmapHeight) / 2.0f);

        canvas.drawBitmap(rotateBitmap, matrix, null);
    }

    /**
     * Rotate by a given number of degrees relative to the current rotation.
     * @param degrees Degrees to turn the view relative to the current rotation.
     */
    private void rotateBy(float degrees) {
        angle += degrees;

        // Cap the angles so you can only turn where you should.
        float maxAngle = 270;
        // 270 degrees is the full sweep, matching the arc in drawClippedKnob and max units (1000
        // at 0.27 degrees each unless setMax says otherwise).
        if (angle > maxAngle) {
            angle = maxAngle;
        }
        if (angle < 0) {
            angle = 0;
        }
    }

    /**
     * Get the angle about the given center point corresponding the given second point.
     * @param centerX center of reference for the calculated angle.
     * @param centerY center of reference for the calculated angle.
     * @param touchX the point you wish to calculate an angle for.
     * @param touchY the point you wish to calculate an angle for.
     * @return the angle of touch relative to the center in degrees
     */
    float angleFromCenter(float centerX, float centerY, float touchX, float touchY) {
        double angle = 0;
        // Screen y grows downward, so the angle grows clockwise on screen.
        float dx = touchX - centerX, dy = touchY - centerY;

        // Protect against divide by 0.
        if (dx != 0) {
            float theta = Math.abs(dy / dx);

            if (dx > 0) {
                // Right.
                if (dy >= 0) {
                    angle = Math.atan(theta);
                } else {
                    angle = (2.0 * Math.PI) - Math.atan(theta);
                }
            } else {
                // Left.
                if (dy >= 0) {
                    angle = Math.PI - Math.atan(theta);
                } else {
                    angle = Math.PI + Math.atan(theta);
                }
            }
        } else {
            // The angle is 90 degrees or -90 degrees.
            if (dy > 0) {
                angle = Math.PI / 2.0;
            } else {
                // This returns -90 instead of 270. The wrap in onTouchEvent absorbs it: going from
                // 269 to -90 gives -359, which becomes +1.
                angle = -Math.PI / 2.0;
            }
        }

        // In degrees rather than radians.
        return (float) (angle * 180.0 / Math.PI);
    }

    /*
        This method turns the knob. If you want to receive callbacks when the knob is turned, 
        you must set the listener with setListener.

        For more information about this method, refer to the android.view.View class.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The angle is only recorded here, so the knob turns by the drag amount and
                    // does not jump to the touched point.
                    lastTouchAngle = angleFromCenter(centerX, centerY, event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (null != listener){
                        listener.onKnobReleased(this);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.touchX = event.getX();
                    this.touchY = event.getY();

                    // Compute and update the rotation.
                    float currentAngle = angleFromCenter(centerX, centerY, this.touchX, this.touchY);
                    float deltaAngle = currentAngle - lastTouchAngle;

                    // Undoes the jump across 0/360. Moving from 350 to 10 gives -340, which
                    // becomes +20.
                    if (deltaAngle < -270) {
                        deltaAngle += 360;
                    } else if (deltaAngle > 270){
                        deltaAngle -= 360;
                    }

                    lastTouchAngle = currentAngle;
                    rotateBy(deltaAngle);

                    // Provide a progress to the listener.
                    if (null != listener){
                        // This rounds, as getProgress does.
                        int progress = Math.round(angle/degreesPerUnit);
                        listener.onProgressChanged(this, progress);
                    }
                    postInvalidate();
                    break;
            }
        }
        // Returning true claims the whole gesture, even while disabled, so MOVE and UP events keep
        // arriving here.
        return true;
    }

    /**
     * This method clips off the processed knob in order to make its progress obvious.
     * @param degrees The number of degrees the knob has turned.
     * @param canvas The canvas on which to do the clipping.
     */
    public void drawClippedKnob(int degrees, Canvas canvas) {
        // Use a path object to specify the drawn region.
        Path path = new Path();

        // Add an arc to the path.
        RectF arcRect = new RectF(0, 0, viewSize, viewSize);
        // 135 degrees because the knob starts at a 135 degree angle.
        path.addArc(arcRect, 135, degrees);

        // Add a line to the center from the end of the arc.
        path.lineTo(viewSize / 2, viewSize / 2);
        // Closing back to the center turns the arc into a pie slice. At 0 degrees it is empty and
        // nothing of the knob is drawn.
        path.close();

        // Use the path to specify the clipping area.
        canvas.clipPath(path);

        // Do the clipped drawing. Only the XML constructor reads a knob drawable, so the others
        // draw no knob.
        if (scaledBitmap != null) {
            canvas.drawBitmap(scaledBitmap, null, new RectF(0, 0, viewSize, viewSize), null);
        }
    }

    public void setMax(int max) {
        this.max = max;
        this.degreesPerUnit = 270f / max;
    }

    public int getProgress() {
        return Math.round(angle / degreesPerUnit);
    }

    public void setProgress(int progress) {
        // Clamped to 0..270 degrees, which is progress 0..max. The listener is not notified.
        angle = progress * degreesPerUnit;
        float maxAngle = 270;
        if (angle > maxAngle) {
            angle = maxAngle;
        }
        if (angle < 0) {
            angle = 0;
        }

        // invalidate must run on the UI thread, unlike the postInvalidate calls elsewhere.
        invalidate();
    }

    public interface OnKnobChangeListener {
        /**
         * Called when the knob has been changed.
         * @param knob the knob that was changed.
         * @param progress the new progress.
         */
        void onProgressChanged(KnobView knob, int progress);

        /**
         * Called when the user lets go of the knob.
         * @param knob the knob that the user released.
         */
        void onKnobReleased(KnobView knob);
    }
}
