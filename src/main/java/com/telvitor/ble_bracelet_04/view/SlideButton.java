/*
 * Toggle switch view drawn as a rounded track with a round thumb, all laid out around the view's
 * centre. onMeasure fixes the width and derives the height, thumb radius and gap, so drawing and
 * touch handling depend on measurement having run first. A drag moves the thumb with the finger
 * and, on release, the side of the centre the finger is on sets the state; a tap with no drag
 * flips it. Each release that is not blocked and each setChecked call reports the state to the
 * single listener. Once setIsBlockTouch has been called, a checked switch ignores drags and taps,
 * so touch cannot turn it off.
 */
package com.telvitor.ble_bracelet_04.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SlideButton extends View {

    private final String TAG = getClass().getSimpleName();

    private OnCheckedChangeListener mListener;

    private int mTrunkOnColor = Color.parseColor("#e94c2b");
    private int mTrunkOffColor = Color.parseColor("#c4d825");
    private int mThumbColor = Color.WHITE;
    private Paint mPaint;
    private int mWidth, mHeight;
    /**
     * Acts as both the preferred and the largest width: measureWidth returns 250 unless the parent
     * offers less.
     */
    private static final int MIN_WIDTH = 250;
    private int mThumbRadius;
    private int mThumbSpace;
    /**
     * Centre-relative x of the thumb, with 0 at the middle; only drawn while mIsMove is true.
     */
    private float mThumbX = 0;
    private boolean mIsCheck = false;
    /**
     * True from the first unblocked ACTION_MOVE until the next ACTION_UP.
     */
    private boolean mIsMove = false;
    // 为 true 时，选中状态下不再响应触摸
    public boolean mIsBlockTouch = false;

    public SlideButton(Context context) {
        super(context);
        initPaint();
    }

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SlideButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * One-way switch; no method clears it, only the public field.
     */
    public void setIsBlockTouch() {
        mIsBlockTouch = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Moves the origin to the centre, so every x used in drawTrunk, drawThumb and onTouchEvent
        // is measured from the middle.
        canvas.translate(mWidth / 2, mHeight / 2);

        drawTrunk(canvas);
        drawThumb(canvas);
    }

    // 画控件背景
    private void drawTrunk(Canvas canvas) {
        if (mIsCheck) {
            mPaint.setColor(mTrunkOnColor);
        } else {
            mPaint.setColor(mTrunkOffColor);
        }

        RectF rectF = new RectF(-mWidth / 2, -mHeight / 2, mWidth / 2, mHeight / 2);

        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(rectF, mHeight / 2, mHeight / 2, mPaint);
    }

    // 画滑块
    private void drawThumb(Canvas canvas) {
        mPaint.setColor(mThumbColor);

        // At rest the thumb centre sits mThumbSpace + mThumbRadius inside an edge; at width 250
        // and height 135 that is x = ±(125 - 3 - 64) = ±58.
        if (!mIsMove && mIsCheck) {
            canvas.drawCircle(mWidth / 2 - mThumbSpace - mThumbRadius, 0, mThumbRadius, mPaint);
        } else if (!mIsMove && !mIsCheck) {
            canvas.drawCircle(-(mWidth / 2 - mThumbSpace - mThumbRadius), 0, mThumbRadius, mPaint);
        } else {
            canvas.drawCircle(mThumbX, 0, mThumbRadius, mPaint);
        }
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Converts the touch to centre-relative x; at width 250 a touch at x = 200 gives 75.
        float thumbX = event.getX() - mWidth / 2;

        switch (event.getAction()) {
            // These do nothing but still reach the return true below; consuming ACTION_DOWN is
            // what makes the view receive the later move and up events.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL:
                break;

            case MotionEvent.ACTION_MOVE:
                if (mIsBlockTouch && mIsCheck)
                    break;

                mIsMove = true;

                // 防止滑块连续拖拽的时候超出边界
                if (thumbX <= -(mWidth / 2 - mThumbSpace - mThumbRadius)) {
                    mThumbX = -(mWidth / 2 - mThumbSpace - mThumbRadius);
                } else if (thumbX >= mWidth / 2 - mThumbSpace - mThumbRadius) {
                    mThumbX = (mWidth / 2 - mThumbSpace - mThumbRadius);
                } else {
                    mThumbX = thumbX;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mIsBlockTouch && mIsCheck)
                    break;

                if (mIsMove) {
                    mIsMove = false;

                    // Decided by the raw finger position, not the clamped thumb; releasing exactly
                    // at the centre gives unchecked.
                    if (thumbX <= 0) {
                        mIsCheck = false;
                    } else {
                        mIsCheck = true;
                    }
                } else {
                    mIsCheck = !mIsCheck;
                }

                // Fires on every unblocked release, even when a drag ends on the side the switch
                // was already on.
                if (mListener != null) {
                    mListener.onCheckedChange(this, mIsCheck);
                }
                break;

        }
        invalidate();// 刷新控件；

        return true;// 让事件一直保持，不被传递;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; the height is width / 9 * 5 in integer maths, so 250 gives
        // 27 * 5 = 135.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureWidth(widthMeasureSpec) / 9 * 5);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // At height 135 this gives a gap of 3 and a thumb radius of 67 - 3 = 64.
        mThumbSpace = mHeight / 40;
        mThumbRadius = mHeight / 2 - mThumbSpace;
    }

    // 宽度取 MIN_WIDTH，EXACTLY/AT_MOST 时不超过给定尺寸
    private int measureWidth(int measureSpec) {
        int ret = MIN_WIDTH;
        int mode = MeasureSpec.getMode(measureSpec);
        int val = MeasureSpec.getSize(measureSpec);

        // With an offered width of 200 this returns 200, and onMeasure then sets the height to 22
        // * 5 = 110.
        if (mode == MeasureSpec.EXACTLY) {
            ret = ret < val ? ret : val;
        } else if (mode == MeasureSpec.AT_MOST) {
            ret = ret < val ? ret : val;
        }
        return ret;
    }

    /**
     * Only the first non-null listener is kept; later calls are ignored once one is set.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        if (mListener == null)
            mListener = listener;
    }

    public static interface OnCheckedChangeListener {
        public void onCheckedChange(SlideButton slideButton, boolean isChecked);

    }

    /**
     * Notifies the listener even when the state does not change, and applies whatever the
     * touch-blocking flag says.
     */
    public void setChecked(boolean b) {
        mIsCheck = b;
        if (mListener != null) {
            mListener.onCheckedChange(this, mIsCheck);
        }

        invalidate();
    }

}
