// Small stand-in for MagicIndicator's LinePagerIndicator (net.lucode.hackware.magicindicator), written from this app's callers.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line is as wide as the title's text. */
    public static final int MODE_WRAP_CONTENT = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int mode;
    private float lineWidth, lineHeight, roundRadius;
    private View from, to;
    private float offset;

    public LinePagerIndicator(Context context) {
        super(context);
        float d = context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * d;
        lineHeight = 3 * d;
    }

    public void setMode(int mode) { this.mode = mode; invalidate(); }

    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; invalidate(); }

    public void setLineHeight(float lineHeight) { this.lineHeight = lineHeight; invalidate(); }

    public void setRoundRadius(float roundRadius) { this.roundRadius = roundRadius; invalidate(); }

    /**
     * Only the first colour is kept here, so the line never changes colour; MagicIndicator's
     * LinePagerIndicator blends between the given colours as the pages scroll.
     */
    public void setColors(Integer... colors) {
        if (colors.length > 0) paint.setColor(colors[0]);
        invalidate();
    }

    @Override
    public void onPageScrolled(View from, View to, float offset) {
        this.from = from;
        this.to = to;
        this.offset = offset;
        invalidate();
    }

    /**
     * Any mode other than MODE_WRAP_CONTENT gives the fixed lineWidth here, while the library's
     * default mode stretches the line across the title's width.
     */
    private float width(View v) {
        return mode == MODE_WRAP_CONTENT && v instanceof TextView
                ? ((TextView) v).getPaint().measureText(((TextView) v).getText().toString()) : lineWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (from == null) return;
        float c = from.getLeft() + from.getWidth() / 2f, c2 = to.getLeft() + to.getWidth() / 2f;
        float w = width(from), w2 = width(to);
        float center = c + (c2 - c) * offset, half = (w + (w2 - w) * offset) / 2;
        rect.set(center - half, getHeight() - lineHeight, center + half, getHeight());
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
    }
}
