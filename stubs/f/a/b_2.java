/*
 * Stand-in for the chart library's chart view (class name as the app's code calls it). The
 * charting library is not served by any registry. This plain view draws each series of its
 * dataset as bars, a line or point marks in its renderer's colour, scaled to the visible range of
 * the chart renderer, with axes and text labels; one finger pans and two fingers zoom that range
 * (within the renderer's pan and zoom limits), and the pan and zoom listeners are told.
 */
package f.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import f.a.g.c_2;
import f.a.g.d_2;
import f.a.h.e_2;
import f.a.i.f_2;
import f.a.i.g_2;

public class b_2 extends View {
    private static final List<String> TYPES = Arrays.asList("Bar", "Line", "Scatter");

    private final c_2 dataset;
    private final f.a.h.d_2 renderer;
    private final String[] types;
    private final List<f.a.i.d_2> panListeners = new ArrayList<>();
    private final List<g_2> zoomInListeners = new ArrayList<>();
    private final List<g_2> zoomOutListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private boolean dragging;
    private float lastX;
    private float lastY;

    b_2(Context context, c_2 dataset, f.a.h.d_2 renderer, String[] types) {
        super(context);
        if (types.length != dataset.getSeriesCount() || types.length != renderer.getSeriesRendererCount()) {
            throw new IllegalArgumentException("one type and one renderer per series");
        }
        // Only "Bar", "Line" and "Scatter" are accepted here, and any other name throws; the
        // library this stub imitates can also combine further chart types, such as time and cubic
        // line charts.
        for (String type : types) {
            if (!TYPES.contains(type)) {
                throw new IllegalArgumentException("unknown chart type " + type);
            }
        }
        this.dataset = dataset;
        this.renderer = renderer;
        this.types = types.clone();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** Redraws the chart from its dataset and renderers as they are now. */
    public void c() {
        // Unlike the chart library, whose own method for this posts the redraw to the main thread,
        // this stub calls invalidate directly, so it must be called on the UI thread.
        invalidate();
    }

    /** Adds a listener told after each pan. */
    public void a(f.a.i.d_2 listener) {
        panListeners.add(listener);
    }

    /** Adds a listener told after each zoom in (when onZoomIn) and each zoom out (when onZoomOut). */
    public void b(g_2 listener, boolean onZoomIn, boolean onZoomOut) {
        if (onZoomIn) {
            zoomInListeners.add(listener);
        }
        if (onZoomOut) {
            zoomOutListeners.add(listener);
        }
    }

    private RectF plotArea() {
        int[] m = renderer.j();
        return new RectF(m[1], m[0], getWidth() - m[3], getHeight() - m[2]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger zooms; the pan waits for the next first finger.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && !scaleDetector.isInProgress()) {
                    pan(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Moves the visible range with a finger that moved by (dx, dy) pixels. */
    void pan(float dx, float dy) {
        RectF plot = plotArea();
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        boolean moved = false;
        if (renderer.isXMovable() && dx != 0) {
            double shift = -dx / plot.width() * (renderer.q0() - renderer.s0());
            moved = setX(renderer.s0() + shift, renderer.q0() + shift, renderer.getPanLimits());
        }
        if (renderer.isYMovable() && dy != 0) {
            double shift = dy / plot.height() * (renderer.getYAxisMax() - renderer.getYAxisMin());
            moved |= setY(renderer.getYAxisMin() + shift, renderer.getYAxisMax() + shift, renderer.getPanLimits());
        }
        if (moved) {
            invalidate();
            for (f.a.i.d_2 listener : panListeners) {
                listener.a();
            }
        }
    }

    /** Zooms in (factor above 1) or out around the pixel (focusX, focusY). */
    void zoom(float factor, float focusX, float focusY) {
        RectF plot = plotArea();
        if (plot.width() <= 0 || plot.height() <= 0 || factor <= 0 || factor == 1) {
            return;
        }
        boolean zoomed = false;
        if (renderer.isXMovable()) {
            double min = renderer.s0();
            double max = renderer.q0();
            double focus = min + (focusX - plot.left) / plot.width() * (max - min);
            zoomed = setX(focus - (focus - min) / factor, focus + (max - focus) / factor, renderer.getZoomLimits());
        }
        if (renderer.isYMovable()) {
            double min = renderer.getYAxisMin();
            double max = renderer.getYAxisMax();
            double focus = min + (plot.bottom - focusY) / plot.height() * (max - min);
            zoomed |= setY(focus - (focus - min) / factor, focus + (max - focus) / factor, renderer.getZoomLimits());
        }
        if (zoomed) {
            invalidate();
            for (g_2 listener : factor > 1 ? zoomInListeners : zoomOutListeners) {
                listener.b(new f_2());
            }
        }
    }

    private boolean setX(double min, double max, double[] limits) {
        double[] r = fit(min, max, limits, 0);
        boolean changed = r[0] != renderer.s0() || r[1] != renderer.q0();
        renderer.p1(r[0]);
        renderer.n1(r[1]);
        return changed;
    }

    private boolean setY(double min, double max, double[] limits) {
        double[] r = fit(min, max, limits, 2);
        boolean changed = r[0] != renderer.getYAxisMin() || r[1] != renderer.getYAxisMax();
        renderer.v1(r[0]);
        renderer.t1(r[1]);
        return changed;
    }

    /** Shifts (and if need be shrinks) [min, max] into limits[at], limits[at + 1]. */
    private static double[] fit(double min, double max, double[] limits, int at) {
        if (limits == null) {
            return new double[]{min, max};
        }
        double low = limits[at];
        double high = limits[at + 1];
        double span = Math.min(max - min, high - low);
        if (min < low) {
            min = low;
            max = low + span;
        } else if (max > high) {
            max = high;
            min = high - span;
        }
        return new double[]{min, max};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(renderer.getBackgroundColor());
        RectF plot = plotArea();
        double xMin = renderer.s0();
        double xMax = renderer.q0();
        double yMin = renderer.getYAxisMin();
        double yMax = renderer.getYAxisMax();
        if (plot.width() <= 0 || plot.height() <= 0 || xMax <= xMin || yMax <= yMin) {
            return;
        }
        float sx = (float) (plot.width() / (xMax - xMin));
        float sy = (float) (plot.height() / (yMax - yMin));

        canvas.save();
        canvas.clipRect(plot);
        for (int i = 0; i < types.length; i++) {
            d_2 series = dataset.getSeries(i);
            e_2 r = renderer.getSeriesRenderer(i);
            paint.setColor(r.getColor());
            int n = series.getItemCount();
            if ("Bar".equals(types[i])) {
                // A bar rises from the bottom of the plot to its point.
                paint.setStyle(Paint.Style.FILL);
                float half = Math.max(1f, sx * (float) (1 - renderer.getBarSpacing())) / 2;
                for (int k = 0; k < n; k++) {
                    float x = plot.left + (float) (series.getX(k) - xMin) * sx;
                    float top = plot.bottom - (float) (series.getY(k) - yMin) * sy;
                    if (x + half >= plot.left && x - half <= plot.right && top < plot.bottom) {
                        canvas.drawRect(x - half, top, x + half, plot.bottom, paint);
                    }
                }
            } else if ("Line".equals(types[i])) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(r.getLineWidth());
                Path path = new Path();
                for (int k = 0; k < n; k++) {
                    float x = plot.left + (float) (series.getX(k) - xMin) * sx;
                    float y = plot.bottom - (float) (series.getY(k) - yMin) * sy;
                    if (k == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                canvas.drawPath(path, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                float size = r.getPointSize();
                for (int k = 0; k < n; k++) {
                    float x = plot.left + (float) (series.getX(k) - xMin) * sx;
                    float y = plot.bottom - (float) (series.getY(k) - yMin) * sy;
                    if (r.getPointStyle() == f.a.f.h.CIRCLE) {
                        canvas.drawCircle(x, y, size, paint);
                    } else {
                        canvas.drawRect(x - size, y - size, x + size, y + size, paint);
                    }
                }
            }
        }
        canvas.restore();

        if (renderer.isShowAxes()) {
            paint.setColor(renderer.getAxesColor());
            paint.setStrokeWidth(1);
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getLabelsColor());
        paint.setTextSize(renderer.g());
        if (renderer.isShowLabels()) {
            paint.setTextAlign(renderer.getXLabelsAlign());
            for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
                if (label.getKey() >= xMin && label.getKey() <= xMax) {
                    float x = plot.left + (float) (label.getKey() - xMin) * sx;
                    canvas.drawText(label.getValue(), x, plot.bottom + renderer.g() + 4, paint);
                }
            }
            paint.setTextAlign(renderer.getYLabelsAlign());
            for (Map.Entry<Double, String> label : renderer.getYTextLabels().entrySet()) {
                if (label.getKey() >= yMin && label.getKey() <= yMax) {
                    float y = plot.bottom - (float) (label.getKey() - yMin) * sy;
                    canvas.drawText(label.getValue(), plot.left - renderer.getYLabelsPadding(),
                            y - renderer.getYLabelsVerticalPadding(), paint);
                }
            }
        }
        if (!renderer.getTitle().isEmpty()) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(renderer.getTitle(), plot.centerX(), renderer.g(), paint);
        }
    }
}
