/*
 * VideoView that drops the aspect-ratio-based size chosen by VideoView and takes whatever space
 * its parent's measure specs offer.
 */
package com.fenletia.officealive.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MotiveVideoView extends VideoView {
    public MotiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super so the raw specs replace the size super set; getMeasuredWidth and
        // getMeasuredHeight mask off the mode bits.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
