/*
 * Shrinks its own text size in one-pixel steps until the widest line fits the width its parent
 * allows, never going above the size set by the layout or a caller and never below an 8sp floor.
 * maxTextSize follows every outside setTextSize call. The fitting flag stops onMeasure's own
 * resize from overwriting that maximum, so the text can grow back when more width is offered
 * later.
 */
package net.obdefen.util.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 幅に収まるまで文字サイズを小さくする TextView.
 * The size set in the layout is the largest; each measure pass picks the largest size (in whole
 * pixels, down to a floor) at which the widest line fits the width the parent allows.
 */
public class FontFitTextView extends TextView {

    private float maxTextSize;
    private float minTextSize;
    private boolean fitting;

    public FontFitTextView(Context context) {
        super(context);
        init();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
        // An 8sp floor converted to pixels: with scaledDensity 3 this is 24 px.
        minTextSize = 8 * getResources().getDisplayMetrics().scaledDensity;
    }

    // 指定された文字サイズを最大とする
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // fitting is true only around onMeasure's own call, so only outside calls move the
        // maximum.
        if (!fitting) {
            maxTextSize = getTextSize();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width sets no limit, so the size is left as it is.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            float size = fitTextSize(width);
            // Sets the size only when it changed, which avoids a needless relayout.
            if (size != getTextSize()) {
                fitting = true;
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                fitting = false;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // 幅に収まる文字サイズを求める
    private float fitTextSize(int width) {
        if (width <= 0) {
            return getTextSize();
        }
        // Uses a copy of the paint so the trial sizes do not touch the paint the view draws with.
        Paint paint = new Paint(getPaint());
        // Each line is measured on its own and wrapping is not considered. For example, a line of
        // 600 px at a 40 px size in a 500 px width steps the size down until it fits.
        String[] lines = getText().toString().split("\n");
        float size = maxTextSize;
        while (size > minTextSize) {
            paint.setTextSize(size);
            float widest = 0;
            for (String line : lines) {
                widest = Math.max(widest, paint.measureText(line));
            }
            if (widest <= width) {
                break;
            }
            size -= 1;
        }
        // The loop stops at a fitting size or at the first size not above the floor; the max
        // returns the floor when even that is too wide.
        return Math.max(size, minTextSize);
    }
}
