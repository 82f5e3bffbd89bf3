/*
 * Tracks a finger across nine circles laid out as a 3 x 3 grid sized to the view. Each touch
 * records the points it enters, and every event triggers a redraw of the circles, the lines
 * between chosen points and a trailing line to the finger. On release the chosen points become a
 * digit string, and the listener gets success or failure depending on its length.
 */
package com.melvavio.htreader.view.graphiclock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 pattern pad. The points are numbered 1 to 9, so a pattern reads as the digits it
 * passes, in order.
 */
public class GraphicLockView extends View {
    /**
     * A pattern with fewer points than this is reported as a failure.
     */
    private static final int MIN_POINTS = 4;
    /**
     * Points in the order they were entered, without repeats; cleared at the start and the end of
     * each gesture.
     */
    private final List<Integer> selected = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnGraphicLockListener listener;
    /**
     * The latest touch position, used by onDraw for the line that follows the finger.
     */
    private float touchX, touchY;

    public GraphicLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    public void setOnGraphicLockListener(OnGraphicLockListener listener) {
        this.listener = listener;
    }

    private float cellWidth() {
        return getWidth() / 3f;
    }

    private float cellHeight() {
        return getHeight() / 3f;
    }

    /**
     * The column is (point - 1) % 3; point 6 gives column 2, so x = 2.5 cell widths.
     */
    private float centerX(int point) {
        return ((point - 1) % 3 + 0.5f) * cellWidth();
    }

    /**
     * The row uses integer division: point 6 gives row 1, so y = 1.5 cell heights.
     */
    private float centerY(int point) {
        return ((point - 1) / 3 + 0.5f) * cellHeight();
    }

    /** The point whose circle holds x, y, or 0. */
    private int pointAt(float x, float y) {
        // The radius is a third of the smaller cell side. In a 300 x 300 view, cells are 100 and
        // the radius is about 33, so circles never overlap and at most one point matches.
        float radius = Math.min(cellWidth(), cellHeight()) / 3;
        for (int point = 1; point <= 9; point++) {
            float dx = x - centerX(point);
            float dy = y - centerY(point);
            if (dx * dx + dy * dy <= radius * radius) {
                return point;
            }
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // There is no break here: the down event falls through into the move case, so the
                // point under the first touch is recorded too.
                selected.clear();
            case MotionEvent.ACTION_MOVE:
                int point = pointAt(touchX, touchY);
                // Re-entering a point adds nothing, so a pattern has at most nine digits.
                if (point > 0 && !selected.contains(point)) {
                    selected.add(point);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Each point is one digit, so the length equals the point count; the path 1, 5, 9,
                // 6 gives "1596".
                StringBuilder pwd = new StringBuilder();
                for (int p : selected) {
                    pwd.append(p);
                }
                // Cleared before the callback, so the redraw below shows an empty pad whatever the
                // listener does.
                selected.clear();
                if (listener != null) {
                    if (pwd.length() < MIN_POINTS) {
                        listener.setPwdFailure();
                    } else {
                        listener.setPwdSuccess(pwd.toString());
                    }
                }
                break;
        }
        // Redraws after every event, including actions this switch ignores.
        invalidate();
        // Consuming the down event is what makes the view receive the following moves and the up.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(cellWidth(), cellHeight()) / 3;
        paint.setColor(0xFF3F8CFF);
        // Joins consecutive chosen points, so nothing is drawn until two are chosen.
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), paint);
        }
        if (!selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            // Line from the last point to the finger; after release the list is empty, so it
            // disappears.
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
        for (int point = 1; point <= 9; point++) {
            // Chosen circles are filled in the line color and the others are outlined; style and
            // color are set for each circle.
            paint.setStyle(selected.contains(point) ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(selected.contains(point) ? 0xFF3F8CFF : 0xFF999999);
            canvas.drawCircle(centerX(point), centerY(point), radius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Receives the digit string of a long enough pattern, or a failure for a short one.
     */
    public interface OnGraphicLockListener {
        void setPwdSuccess(String pwd);

        void setPwdFailure();
    }
}
