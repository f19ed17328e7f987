/*
 * Draws the most recent waveform capture as a ring of 360 short line segments around the view
 * centre, one per degree. updateVisualizer stores the byte array and requests a redraw. onDraw
 * then recomputes the radial scale from the screen width, sizes the stroke from the view height
 * and fills a reused point buffer for Canvas.drawLines.
 */
package com.vallarel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {
    private byte[] mBytes;
    private float[] mPoints;
    private Rect mRect = new Rect();
    private Paint mForePaint = new Paint();
    /**
     * A fraction of the view height: the default 1/200 gives a 2 px stroke on a 400 px tall view.
     */
    private float strokeWidth = 1 / 200f;
    private float innerRadiusMultiplier = 2f;
    /**
     * Set on each draw to screen width / 360. On a 1080 px screen that is 3.0, so a byte magnitude
     * of 128 reaches 384 px from the centre.
     */
    private double outerRadiusMultiplier;
    private int color = Color.BLUE;
    private int backgroundColor = Color.BLACK;

    private int radius = -1;
    static MediaPlayer mp = SongListFragment.mp;


    public VisualizerView(Context context) {
        super(context);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // For visualizer we set the parameters we will need
    private void init() {
        mBytes = null;
        mForePaint.setStrokeWidth(1f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.rgb(0, 128, 255));
    }

    // update the visualizer while a song is playing
    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    private double getVisualizerSize() {
        outerRadiusMultiplier = ((double) getContext().getResources().getDisplayMetrics().widthPixels) /
                (2 * 180);
        return 0;
    }

    /**
     * Values from 1 to 10 become value/200, so 4 gives 0.02, which is a 10 px stroke on a 500 px
     * view. Values above 10 use just under 0.05, and values below 1 use 1/200.
     */
    public void setStrokeWidth (int strokeWidth) {
        if (strokeWidth > 10) {
            this.strokeWidth = 0.049999997f;
        }
        else if (strokeWidth < 1) {
            this.strokeWidth = 1 / 200f;
        }
        else {
            this.strokeWidth = strokeWidth / 200f;
        }
    }

    /**
     * The paint starts with the color set in init, so this field's default takes effect only after
     * this method is called.
     */
    public void setColor (int color) {
        this.color = color;
        mForePaint.setColor(this.color);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        getVisualizerSize();

        setBackgroundColor(backgroundColor);
        if (mBytes != null) {

            // Scale the stroke width to the view height
            mForePaint.setStrokeWidth(this.getHeight() * strokeWidth);


            // The buffer grows only when it is too small, at four floats per captured byte, and is
            // otherwise reused across frames.
            if(mPoints == null || mPoints.length < mBytes.length * 4) {
                mPoints = new float[mBytes.length * 4];
            }
            double angle = 0;
            // Step i starts at angle i with a radius taken from byte 2i and ends at angle i+1 with
            // a radius from byte 2i+1, so bytes 0 to 719 are read. Math.abs widens to int, so -128
            // becomes 128.
            for (int i = 0; i < 360; i++) {

                //calculating starting point
                mPoints[i * 4] = (float) ((getWidth()/2) + (Math.abs(mBytes[i*2])* outerRadiusMultiplier)*Math.cos(Math.toRadians(angle)));
                mPoints[i * 4 + 1] = (float) ((getHeight()/2) + (Math.abs(mBytes[i * 2])* outerRadiusMultiplier) *Math.sin(Math.toRadians(angle)));

                //calculating ending point
                mPoints[i * 4 + 2] = (float) ((getWidth()/2) + (Math.abs(mBytes[i*2+1])* outerRadiusMultiplier)*Math.cos(Math.toRadians(angle+1)));
                mPoints[i * 4 + 3] = (float) ((getHeight()/2) + ( Math.abs(mBytes[i * 2 + 1])* outerRadiusMultiplier) *Math.sin(Math.toRadians(angle+1)));
                angle ++;
            }

            // drawLines reads the buffer as groups of x0, y0, x1, y1.
            canvas.drawLines(mPoints, mForePaint);
        }
        super.onDraw(canvas);
    }
}
