package cn.welsania.puppycam.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.List;

import l.b.c.t;
import l.c.a.v;

public class PuppycamViewfinderView extends ViewfinderView {

    public Paint framePaint;

    public PuppycamViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
    }


    @Override
    public void onDraw(Canvas canvas) {
        a();

        // The frame and preview size may not exist yet; until then nothing is drawn and no redraw
        // is scheduled.
        Rect frame = p;
        v previewSize = q;
        if (frame == null || previewSize == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        f.setColor(g);
        canvas.drawRect(0, 0, width, frame.top, f);
        // The four rectangles shade everything outside the frame, and the +1 reaches past the
        // inclusive bottom and right edges.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, f);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, f);
        canvas.drawRect(0, frame.bottom + 1, width, height, f);


        framePaint.setStrokeWidth(10);
        framePaint.setColor(i);

        int cornerWidth = 20;
        RectF rectangle = new RectF();
        // The rounded border sits 2 px outside the frame so the 10 px stroke does not cover the
        // scan area.
        rectangle.top = frame.top - 2;
        rectangle.bottom = frame.bottom + 2;
        rectangle.left = frame.left - 2;
        rectangle.right = frame.right + 2;
        canvas.drawRoundRect(rectangle, cornerWidth, cornerWidth, framePaint);

        if (k) {
            f.setColor(i);
            f.setAlpha(e[l_3]);
            // Steps through the alpha table on each frame so the centre line pulses.
            l_3 = (l_3 + 1) % e.length;
            int middle = frame.height() / 2 + frame.top;
            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, f);
        }

        // Maps point coordinates from preview size to view size.
        float scaleX = (float) getWidth() / previewSize.e;
        float scaleY = (float) getHeight() / previewSize.f;

        if (!n.isEmpty()) {
            f.setAlpha(80);
            f.setColor(j);
            for (t point : n) {
                canvas.drawCircle((int) (point.a * scaleX), (int) (point.b * scaleY), 3.0f, f);
            }
            n.clear();
        }

        if (!m.isEmpty()) {
            f.setAlpha(160);
            f.setColor(j);
            for (t point : m) {
                canvas.drawCircle((int) (point.a * scaleX), (int) (point.b * scaleY), 6.0f, f);
            }

            //交换点集合
            final List<t> swap = m;
            m = n;
            n = swap;
            m.clear();
        }


        // Redraws only the frame area, with a 6 px margin, every 80 ms.
        postInvalidateDelayed(80L, frame.left - 6, frame.top - 6, frame.right + 6,
                frame.bottom + 6);
    }
}
