package com.cyvonia.cam.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal LinearLayout that shrinks its one ellipsizing TextView so that the children fit an
 * exact width. Before the normal measure pass, it measures each visible child once and sums their
 * widths plus horizontal margins. If the sum exceeds the available width, it caps that TextView's
 * max width by the overflow. super.onMeasure then measures with the cap in place, so the text is
 * cut to fit instead of pushing its siblings out.
 */
public class EllipsizeLayout extends LinearLayout {

    public EllipsizeLayout(Context context) {
        this(context, null);
    }

    public EllipsizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The adjustment runs only for a horizontal orientation with an EXACTLY width; otherwise
        // the layout measures as a plain LinearLayout.
        if (getOrientation() == LinearLayout.HORIZONTAL
                && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int totalLength = 0;
            boolean unspecifiedWidth = false;
            TextView lastTextView = null;
            int count = getChildCount();
            // stop measuring as soon as the width can no longer be distributed
            for (int i = 0; i < count && !unspecifiedWidth; i++) {
                final View child = getChildAt(i);
                if (null != child && child.getVisibility() != View.GONE) {
                    if (child instanceof TextView) {
                        final TextView childTextView = (TextView) child;
                        if (null != childTextView.getEllipsize()) {
                            if (null == lastTextView) {
                                // The cap from the previous pass is lifted first, so this
                                // measurement gives the text's full natural width.
                                childTextView.setMaxWidth(Integer.MAX_VALUE);
                                lastTextView = childTextView;
                            } else {
                                // With two ellipsizing TextViews there is no single view to
                                // shrink, so no cap is applied.
                                unspecifiedWidth = true;
                            }
                        }
                    }
                    final LayoutParams params = (LayoutParams) child
                            .getLayoutParams();
                    // A weighted child also cancels the adjustment, since weight is distributed
                    // later by the normal pass.
                    unspecifiedWidth |= params.weight > 0;
                    measureChildWithMargins(child, widthMeasureSpec, 0,
                            heightMeasureSpec, 0);
                    totalLength += child.getMeasuredWidth() + params.leftMargin
                            + params.rightMargin;
                }
            }
            // The adjustment is also skipped when no ellipsizing TextView was found or the
            // children took no width.
            unspecifiedWidth |= null == lastTextView || 0 == totalLength;
            final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            if (!unspecifiedWidth && totalLength > widthSize) {
                // Example: a width of 300, a total of 380 and a TextView measured at 200 give a
                // cap of 200 - 80 = 120. An overflow larger than the TextView's own width is
                // clamped to 0.
                int maxWidth = lastTextView.getMeasuredWidth()
                        - (totalLength - widthSize);
                lastTextView.setMaxWidth(maxWidth < 0 ? 0 : maxWidth);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
