/*
 * Replaces the ZXing embedded viewfinder drawing. It masks everything outside the framing
 * rectangle, draws a rounded border and a pulsing centre line, and marks candidate result points.
 * It then schedules its own redraw of the frame area after 80 ms, so the animation keeps running.
 */
package cn.welsania.puppycam.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.List;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.Size;

public class PuppycamViewfinderView extends ViewfinderView {

    public Paint framePaint;

    public PuppycamViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Updates framingRect and previewSize; while either is null nothing is drawn and no redraw
        // is scheduled.
        refreshSizes();

        Rect frame = framingRect;
        Size previewSize = this.previewSize;
        if (frame == null || previewSize == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setColor(maskColor);
        // Four strips cover the area outside the frame; the +1 leaves the frame's right and bottom
        // pixel rows unmasked.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);


        framePaint.setStrokeWidth(10);
        framePaint.setColor(laserColor);

        // The 10 px stroke is centred on a rectangle 2 px outside the frame, so its inner half
        // overlaps the frame edge.
        int cornerWidth = 20;
        RectF rectangle = new RectF();
        rectangle.top = frame.top - 2;
        rectangle.bottom = frame.bottom + 2;
        rectangle.left = frame.left - 2;
        rectangle.right = frame.right + 2;
        canvas.drawRoundRect(rectangle, cornerWidth, cornerWidth, framePaint);

        if (laserVisibility) {
            paint.setColor(laserColor);
            // Alpha advances one SCANNER_ALPHA entry per draw and wraps, making the 3 px line
            // pulse.
            paint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
            scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
            int middle = frame.height() / 2 + frame.top;
            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);
        }

        // Result points are in preview coordinates; e.g. a 1280 px wide preview in a 1080 px wide
        // view scales x by 0.84375.
        float scaleX = (float) getWidth() / previewSize.width;
        float scaleY = (float) getHeight() / previewSize.height;

        if (!lastPossibleResultPoints.isEmpty()) {
            paint.setAlpha(80);
            paint.setColor(resultPointColor);
            for (ResultPoint point : lastPossibleResultPoints) {
                canvas.drawCircle((int) (point.getX() * scaleX), (int) (point.getY() * scaleY), 3.0f, paint);
            }
            lastPossibleResultPoints.clear();
        }

        // Current points are drawn at radius 6, then swapped into lastPossibleResultPoints, so the
        // next draw shows them once more at radius 3 before they are cleared.
        if (!possibleResultPoints.isEmpty()) {
            paint.setAlpha(160);
            paint.setColor(resultPointColor);
            for (ResultPoint point : possibleResultPoints) {
                canvas.drawCircle((int) (point.getX() * scaleX), (int) (point.getY() * scaleY), 6.0f, paint);
            }

            //交换点集合
            final List<ResultPoint> swap = possibleResultPoints;
            possibleResultPoints = lastPossibleResultPoints;
            lastPossibleResultPoints = swap;
            possibleResultPoints.clear();
        }


        // Only the frame plus a 6 px margin is invalidated.
        postInvalidateDelayed(80L, frame.left - 6, frame.top - 6, frame.right + 6,
                frame.bottom + 6);
    }
}
