/*
 * A VideoView that takes its measured size from the parent's constraints instead of the video's
 * own dimensions; its listener setter only delegates to VideoView.
 */
package com.neusoft.ssp.intlqdriveassistant.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MVideoView extends VideoView{


    public MVideoView(Context context) {
        super(context);
    }

    public MVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Fills the space offered by the parent instead of keeping the video's aspect ratio
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST, so a 1080-pixel-wide
        // match_parent slot gives 1080; under UNSPECIFIED it falls back to the 0 passed in.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }


    /**
     * Adds no behaviour; the listener is handed straight to VideoView.
     */
    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(l);
    }

}
