/*
 * Draws a vertically scrolling, wrap-around text picker. The chosen entry sits at selectedIndex
 * and is drawn in the middle, with its neighbours drawn above and below it at a spacing of three
 * minTextSize. Drag moves shift scrollOffset and rotate the list whenever the drag passes half a
 * spacing, so the list never runs out at either end. On release, startAutoScroll schedules a
 * ScrollTask on the Timer that posts to scrollHandler every 10 ms; the handler eases scrollOffset
 * back to zero, then refreshes selectedValue and notifies the OnSelectListener. onMeasure must
 * have run before items are drawn.
 */
package cn.welsania.puppycam.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerWheelView extends View {

    /**
     * Sizes are converted from sp to pixels once, at construction; with these values the centred
     * item draws at 1.5 × 24sp + 8sp = 44sp and far items at 36sp.
     */
    public final float maxTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 32, getResources().getDisplayMetrics());
    public final float minTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics());
    /**
     * With both bounds at 255 the alpha interpolation yields 255; the colour constants carry no
     * alpha byte, so these setAlpha calls are what make the text opaque.
     */
    public float maxAlpha = 255;
    public float minAlpha = 255;
    public int normalColor = 0x737373;
    public int selectedColor = 0xFF6757;

    public float lastTouchY;
    /**
     * Pixel shift of the centre item from the middle of the view, positive when dragged down; the
     * rotations in onTouchEvent keep it within about half an item spacing.
     */
    public float scrollOffset = 0;
    public int viewHeight;
    public int viewWidth;
    public int selectedIndex;
    /**
     * Only updateSelectedValue refreshes this, so it lags behind the list while a drag is in
     * progress.
     */
    public String selectedValue;
    // 控制绘制
    public boolean measured = false;

    /**
     * The handler runs on the looper of the thread that created the view, so invalidate happens
     * there even though the Timer fires on its own thread. Each tick steps scrollOffset 2 px
     * toward zero, e.g. 7 → 5 → 3 → 1, and a value under 2 snaps to 0.
     */
    @SuppressLint("HandlerLeak")
    public Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Math.abs(scrollOffset) < 2) {
                scrollOffset = 0;
                // The null check makes the finish step run once: messages still queued after
                // cancelling find scrollTask null and only redraw.
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    updateSelectedValue();
                    if (onSelectListener != null) {
                        onSelectListener.onItemSelected(selectedValue);
                    }
                }

            } else {
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 2.0f;
            }


            invalidate();
        }
    };

    public Timer timer = new Timer();

    public ScrollTask scrollTask;
    public List<String> items = new ArrayList<>();
    public Paint normalPaint;
    public Paint selectedPaint;
    public Paint linePaint;
    public OnSelectListener onSelectListener;

    public PickerWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);        //抗锯齿
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setColor(normalColor);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);        //抗锯齿
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(selectedColor);
        selectedPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);        //抗锯齿
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(normalColor);
        // setColor above received a colour with zero alpha, so alpha must be restored after it for
        // the lines to show.
        linePaint.setAlpha(255);
        linePaint.setStrokeWidth(dpToPx(1f));

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measured) {
            // Scale is 1 at the centre and falls to 0 once the item is a quarter of the view
            // height away.
            float selectScale = computeScaleFactor(viewHeight / 4f, scrollOffset);
            selectedPaint.setTextSize(minTextSize * 1.5f + (maxTextSize - minTextSize) * selectScale);
            selectedPaint.setAlpha((int) ((maxAlpha - minAlpha) * selectScale + minAlpha));
            float x1 = (float) (viewWidth / 2.0);
            float y1 = (float) (viewHeight / 2.0 + scrollOffset);
            Paint.FontMetricsInt fm1 = selectedPaint.getFontMetricsInt();
            // Shifting by the average of the font's top and bottom puts the text's vertical
            // middle, not its baseline, on y1.
            float baseline1 = (float) (y1 - (fm1.bottom / 2.0 + fm1.top / 2.0));
            // Requires a non-empty list with selectedIndex in range.
            canvas.drawText(items.get(selectedIndex), x1, baseline1, selectedPaint);
            int up = 1;
            while (selectedIndex - up >= 0) {
                drawItem(canvas, up, -1);
                up++;
            }

            int down = 1;
            while (selectedIndex + down < items.size()) {
                drawItem(canvas, down, 1);
                down++;
            }

        }
        // The separator lines are drawn even before measurement; they bracket the middle third of
        // the height, widened by 10 px on each side.
        int padding = dpToPx(24f);
        int top = viewHeight / 3 - 10;
        int bottom = viewHeight * 2 / 3 + 10;
        canvas.drawLine(padding, top, viewWidth - padding, top, linePaint);
        canvas.drawLine(padding, bottom, viewWidth - padding, bottom, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastTouchY;
                // Past half a spacing (1.5 × minTextSize) the last item moves to the front and the
                // offset drops by a full spacing, so the centre index stays fixed while the
                // content shifts; e.g. with minTextSize 72 px, an offset of 110 becomes 110 − 216
                // = −106.
                if (scrollOffset > 3.0f * minTextSize / 2) {
                    moveLastItemToFirst();
                    scrollOffset -= minTextSize * 3.0f;
                } else if (scrollOffset < -3.0f * minTextSize / 2) {
                    String temp = items.get(0);
                    items.remove(0);
                    items.add(temp);
                    scrollOffset += minTextSize * 3.0f;
                }
                lastTouchY = event.getY();
                invalidate();
                break;

            case MotionEvent.ACTION_DOWN:
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                }
                lastTouchY = event.getY();
                break;


            case MotionEvent.ACTION_UP:
                startAutoScroll();
                break;
        }
        // Consuming every event keeps the later MOVE and UP events coming to this view.
        return true;
    }


    public final int dpToPx(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 1 dp at density 2.625
        // gives 3.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setData(List<String> data) {
        // The caller's list is kept and later rotated in place by drags.
        items = data;
        // Starting at index 1 needs at least two items, or updateSelectedValue throws
        // IndexOutOfBoundsException.
        selectedIndex = 1;
        updateSelectedValue();
        invalidate();
    }

    public void setSelected(int position) {
        selectedIndex = position;
        updateSelectedValue();
        // Rotates the chosen item to index size/2 so equal neighbours lie on each side; e.g. size
        // 5, position 4: p = −2, two rotations turn [a,b,c,d,e] into [c,d,e,a,b] and selectedIndex
        // becomes 2, still e.
        int p = items.size() / 2 - selectedIndex;
        if (p < 0) {
            for (int i = 0; i < -p; i++) {
                String temp = items.get(0);
                items.remove(0);
                items.add(temp);
                selectedIndex--;
            }
        } else if (p > 0) {
            for (int i = 0; i < p; i++) {
                moveLastItemToFirst();
                selectedIndex++;
            }
        }
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }


    public final void startAutoScroll() {
        // Already centred means nothing to animate, so no task runs and the listener is not
        // called.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }

        // Cancelling first keeps one task ticking; two would step the offset twice per interval.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }

        scrollTask = new ScrollTask(scrollHandler);
        timer.schedule(scrollTask, 0, 10);
    }

    public final void drawItem(Canvas canvas, int pos, int sign) {
        // Distance from the centre: pos spacings, shrunk when the drag moves this item toward the
        // middle and grown when it moves away.
        float offset = minTextSize * 3.0f * pos + sign * scrollOffset;
        float scale = computeScaleFactor(viewHeight / 4f, offset);
        normalPaint.setTextSize(minTextSize * 1.5f + (maxTextSize - minTextSize) * scale);
        normalPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + sign * offset);

        Paint.FontMetricsInt fm = normalPaint.getFontMetricsInt();
        float baseline = (float) (y - (fm.bottom / 2.0 + fm.top / 2.0));
        // sign * pos turns the distance back into a list index above (−) or below (+) the centre.
        canvas.drawText(items.get(selectedIndex + sign * pos), x, baseline, normalPaint);
    }

    public final void moveLastItemToFirst() {
        String temp = items.get(items.size() - 1);

        items.remove(items.size() - 1);
        items.add(0, temp);
    }

    public final float computeScaleFactor(float range, float offset) {
        // Parabolic falloff, for example an offset of half the range gives 1 - 0.25 = 0.75,
        // clamped at 0 beyond the range.
        float result = (float) (1 - Math.pow(offset / range, 2));
        return result < 0 ? 0 : result;
    }

    public final void updateSelectedValue() {
        selectedValue = items.get(selectedIndex);
    }

    /**
     * The returned value is current only after a snap animation ends or after setData or
     * setSelected.
     */
    public String getCurrentSelectedValue() {
        return selectedValue;
    }

    /**
     * Runs on the Timer thread and only posts an empty message, leaving every change to
     * scrollHandler.
     */
    public class ScrollTask extends TimerTask {

        public Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    public interface OnSelectListener {
        void onItemSelected(String item);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Item drawing is enabled from here on, since item positions depend on the measured size.
        measured = true;
        invalidate();
    }


    /**
     * Picks the first item equal to text; if none matches, nothing changes. Items must be
     * non-null, since equals is called on them.
     */
    public void setSelected(String text) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(text)){
                setSelected(i);
                break;
            }
        }
    }
}
