/*
 * Horizontal container for tab views that draws an optional divider at the top or bottom edge, a
 * coloured selection indicator under the current tab, and a bottom border. Callers push the scroll
 * state through setScrollPosition, and onDraw slides the indicator between the current and next
 * tab by the fractional offset, blending their colours on the way. Indicator colours come from a
 * custom TabColorizer if one is set, otherwise from the built-in colour list.
 */
package com.oblalio.mmv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.oblalio.mmv.R;

class SlidingTabStrip extends LinearLayout {

    private int dividerPosition = 0;    //分割线所在的位置 ：1 -上；2-下
    private final Paint dividerPaint;         //分割线画笔
    private final int dividerColor;
    private boolean indicatorEnabled = true;
    /**
     * Does not invalidate, so a change shows on the next redraw; 0 stops onDraw from painting
     * anything of its own.
     */
    public void setDividerPosition(int dividerPosition) {
        this.dividerPosition = dividerPosition;
    }

    /**
     * Default colorizer; positions beyond the list wrap with modulo, e.g. with two colours
     * position 3 uses colors[1].
     */
    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            return colors[position % colors.length];
        }

        void setColors(int... colors) {
            this.colors = colors;
        }
    }

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int indicatorThickness;
    private final Paint indicatorPaint;

    private final int bottomBorderColor;

    private final SimpleTabColorizer defaultTabColorizer;
    /**
     * Takes precedence over defaultTabColorizer while non-null.
     */
    private SlidingTabLayout.TabColorizer customTabColorizer;

    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default; this turns it back on so the divider and indicator
        // are painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        bottomBorderColor = withAlpha(outValue.data, (byte) 0x26);

        defaultTabColorizer = new SimpleTabColorizer();
        // Initial indicator colour until setSelectedIndicatorColors replaces the list.
        defaultTabColorizer.setColors(0xFF33B5E5);

        bottomBorderThickness = (int) (0.0f * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);

        //指示器的宽度
        indicatorThickness = (int) (2 * density);
        indicatorPaint = new Paint();

        // 分割线
        dividerColor = getResources().getColor(R.color.color_e3e3e3);
        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);
    }



    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Like setDividerPosition, no invalidate; the change applies at the next redraw.
     */
    public void setIndicatorEnabled(boolean indicatorEnabled) {
        this.indicatorEnabled = indicatorEnabled;
    }

    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setColors(colors);
        invalidate();
    }

    void setScrollPosition(int position, float positionOffset) {
        // position is the left tab of the current scroll and positionOffset the fraction, from 0
        // to 1, toward the next tab.
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null
                ? customTabColorizer
                : defaultTabColorizer;

        // With dividerPosition 0 the method returns here, so neither the indicator nor the bottom
        // border is drawn; any value other than 1 or 2 skips only the divider.
        if (dividerPosition == 0) {
            return;
        }
        if (dividerPosition == 1) {    //绘制分割线
            //说明在顶部
            canvas.drawRect(0, 0, getWidth(), getResources().getDimensionPixelOffset(R.dimen.dp_1), dividerPaint);
        } else if (dividerPosition == 2) {
            //说明在底部
            canvas.drawRect(0, height - getResources().getDimensionPixelOffset(R.dimen.dp_1), getWidth(), height, dividerPaint);
        }

        if (childCount > 0&&indicatorEnabled) {
            // Assumes selectedPosition is a valid child index.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Interpolation only happens mid-scroll and when a next tab exists; on the last tab
            // the indicator stays under it.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The next tab's colour is color1, so its weight grows with the offset; at
                    // 0.25 the result is 25% next colour and 75% current.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Example: tab 0 spans 0 to 200, tab 1 spans 200 to 400, offset 0.25 gives left 50
                // and right 250.
                left = (int) (selectionOffset * nextTitle.getLeft() +
                        (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() +
                        (1.0f - selectionOffset) * right);
            }
            int tabWidth = (right - left);
            // Indicator width is capped at 60dp and centred in the span: with density 2 the cap is
            // 120 px, so the 250 - 50 = 200 px span above loses 40 px per side, giving 90 to 210.
            int maxIndicatorWidth = (int) (60 * getResources().getDisplayMetrics().density);
            if(tabWidth > maxIndicatorWidth) {
                left += ((tabWidth - maxIndicatorWidth) / 2);
                right -= ((tabWidth - maxIndicatorWidth) / 2);
            }
            indicatorPaint.setColor(color);
            // Drawn as a bar indicatorThickness tall along the bottom edge.
            canvas.drawRect(left, height - indicatorThickness, right,
                    height, indicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(int color, byte alpha) {
        return android.graphics.Color.argb(alpha, Color.red(color),Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // Alpha is dropped, so the result is always fully opaque, and channels are truncated
        // rather than rounded.
        return Color.rgb((int) r, (int) g, (int) b);
    }
}
