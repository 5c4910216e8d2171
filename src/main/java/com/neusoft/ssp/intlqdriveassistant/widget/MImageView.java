/*
 * An ImageView for the app grid icons; the three constructors only pass their arguments to
 * ImageView and nothing is overridden.
 */
package com.neusoft.ssp.intlqdriveassistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * App icon of the app grids.
 */
public class MImageView extends ImageView {

    public MImageView(Context context) {
        super(context);
    }

    public MImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
