/*
 * A compound title bar that inflates its own layout into this RelativeLayout and offers chainable
 * setters for left, center and right text, icons and custom views. Every constructor runs
 * initView, which caches the child views and, on KitKat and later, stretches a top spacer to the
 * status bar height. Text given as resource ids is resolved through the context field. The center
 * and right ids are remembered so that reFreshTextview can resolve them again after setContext
 * supplies another context. Each setter returns this so calls can be chained.
 */
package com.neusoft.ssp.intlqdriveassistant.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.intlqdriveassistant.util.MPhoneUtil;

public class ViewTitleBar extends RelativeLayout {

    /**
     * context resolves string resources and setContext can swap it; ctx is the constructor
     * context, used for inflation and the status bar height.
     */
    private Context context;
    private TextView leftTv, centerTv, rightTv, rightTv2;
    private ImageView rightImg, rightImg2, leftImg;
    private ViewGroup leftLayout, centerLayout, rightLayout,rightLayout2;
    /**
     * These hold the last resource ids passed to setCenterTv and setRightTv, kept for
     * reFreshTextview, with -1 meaning none; size holds the last format argument for the right
     * text.
     */
    private int centerStr = -1;
    private int rightStr = -1;
    private int size = -1;

    private Context ctx;

    public ViewTitleBar(Context context) {
        super(context);
        this.ctx = context;
        initView();
    }

    public ViewTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        initView();
    }

    public ViewTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.ctx = context;
        initView();
    }

    public TextView getCenterTv() {
        return centerTv;
    }

    /**
     * Inflation uses ctx. Text from resource ids uses the separate context field, which starts
     * as ctx and setContext can replace.
     */
    private void initView() {
        this.context = this.ctx;
        inflate(this.ctx, R.layout.qd_view_titlebar, this);
        leftTv = (TextView) findViewById(R.id.qd_view_titlebar_left_tv);
        leftImg = (ImageView) findViewById(R.id.qd_view_titlebar_left_img);
        rightTv = (TextView) findViewById(R.id.qd_view_titlebar_right_tv);
        rightImg = (ImageView) findViewById(R.id.qd_view_titlebar_right_img);

        rightTv2 = (TextView) findViewById(R.id.qd_view_titlebar_right_tv2);
        rightImg2 = (ImageView) findViewById(R.id.qd_view_titlebar_right_img2);
        centerTv = (TextView) findViewById(R.id.qd_view_titlebar_center_tv);

        leftLayout = (ViewGroup) findViewById(R.id.qd_view_titlebar_left_layout);
        rightLayout = (ViewGroup) findViewById(R.id.qd_view_titlebar_right_layout);
        rightLayout2 = (ViewGroup) findViewById(R.id.qd_view_titlebar_right_layout2);
        centerLayout = (ViewGroup) findViewById(R.id.qd_view_titlebar_center_layout);

        titleView = findViewById(R.id.qd_view_title_bar_top);
        titlebView = findViewById(R.id.qd_view_title_bar_title);

        // Size the top spacer to the status bar height
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only the height of the existing layout params changes, so the spacer keeps its other
            // layout rules.
            ViewGroup.LayoutParams viewLayoutParams = titleView.getLayoutParams();
            viewLayoutParams.height = MPhoneUtil.getInstance().getStatusBarHeight(ctx);
            titleView.setLayoutParams(viewLayoutParams);
        }
    }

    /**
     * Add left button custom view
     */
    public ViewTitleBar addLeftView(View view, OnClickListener listener) {
        // Views are appended, so repeated calls stack several views in the left container; a view
        // that already has a parent makes addView throw.
        leftLayout.addView(view);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Add right button custom view
     */
    public ViewTitleBar addRightView(View view, OnClickListener listener) {
        rightLayout.addView(view);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Add center title custom view
     */
    public ViewTitleBar addCenterView(View view, OnClickListener listener) {
        centerLayout.addView(view);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Set left button word
     */
    public ViewTitleBar setLeftTv(CharSequence str, OnClickListener listener) {
        leftTv.setVisibility(VISIBLE);
        leftTv.setOnClickListener(listener);
        leftTv.setText(str);
        return this;
    }

    /**
     * Set left button icon
     */
    public ViewTitleBar setLeftImg(int resid, OnClickListener listener) {
        leftImg.setVisibility(VISIBLE);
        leftImg.setOnClickListener(listener);
        leftImg.setImageResource(resid);
        return this;
    }

    public ViewTitleBar setLeftBackBtn(OnClickListener listener){
        leftImg.setVisibility(VISIBLE);
        // A null listener still gets a no-op listener, so the icon is shown and clickable but does
        // nothing.
        if (listener == null) {
            leftImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            leftImg.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Set center title text
     */
    public ViewTitleBar setCenterTv(int resid) {
        centerTv.setVisibility(VISIBLE);
        // The id is stored so that reFreshTextview can resolve it again.
        centerStr = resid;
        centerTv.setText(context.getString(resid));

        setTextMarquee(centerTv);

        return this;
    }

    /**
     * centerStr is left unchanged, so a later reFreshTextview replaces this text with the last
     * title set by id, if there was one.
     */
    public ViewTitleBar setCenterTv(String str) {
        centerTv.setVisibility(VISIBLE);
        centerTv.setText(str);

        setTextMarquee(centerTv);

        return this;
    }

    public ViewTitleBar setRightTv(int resid, OnClickListener listener) {
        rightStr = resid;
        rightTv.setVisibility(VISIBLE);
        rightTv.setOnClickListener(listener);
        rightTv.setText(context.getString(resid));

        // rightTv2 gets the same text but stays INVISIBLE, which keeps layout space sized to that
        // text without drawing it.
        rightTv2.setVisibility(View.INVISIBLE);
        rightTv2.setText(context.getString(resid));
        return this;
    }

    /**
     * The id must name a format string that size fills, e.g. a string "Delete (%d)" with size 3
     * shows "Delete (3)".
     */
    public ViewTitleBar setRightTv(int resid,int size, OnClickListener listener) {
        rightStr = resid;
        this.size = size;
        rightTv.setVisibility(VISIBLE);
        rightTv.setOnClickListener(listener);
        Log.e("TitleBar","rightStr:"+resid+"size:"+size);
        rightTv.setText(context.getString(resid,size));

        rightTv2.setVisibility(View.INVISIBLE);
        rightTv2.setText(context.getString(resid,size));
        return this;
    }

    public ViewTitleBar setRightTv(int resid,int size) {
        rightStr = resid;
        this.size = size;
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(context.getString(resid, size));

        rightTv2.setVisibility(View.INVISIBLE);
        rightTv2.setText(context.getString(resid,size));
        return this;
    }

    /**
     * size keeps its earlier value; reFreshTextview still passes it as a format argument, and
     * String.format ignores it when the string has no placeholder.
     */
    public ViewTitleBar setRightTv(int resid) {
        rightStr = resid;
        rightTv.setVisibility(VISIBLE);
        rightTv.setText(context.getString(resid));

        rightTv2.setVisibility(View.INVISIBLE);
        rightTv2.setText(context.getString(resid));
        return this;
    }

    /**
     * rightStr is left unchanged, so reFreshTextview would replace this text with the last right
     * text set by id, if there was one.
     */
    public ViewTitleBar setRightTv(String str) {
        rightTv.setVisibility(VISIBLE);
        rightTv.setText(str);

        rightTv2.setVisibility(View.INVISIBLE);
        rightTv2.setText(str);
        return this;
    }

    /**
     * Only rightTv is affected; rightImg and custom right views keep their own enabled state.
     */
    public ViewTitleBar setRightTvEnable(boolean enabled) {
        rightTv.setEnabled(enabled);
        return this;
    }

    public ViewTitleBar setRightImg(int resid, OnClickListener listener) {
        rightImg.setVisibility(VISIBLE);
        rightImg.setOnClickListener(listener);
        rightImg.setImageResource(resid);
        return this;
    }

    /**
     * Takes a View visibility constant and applies it to the whole right container, including
     * views added through addRightView.
     */
    public ViewTitleBar setRLayoutVisible(int visible) {
        rightLayout.setVisibility(visible);
        return this;

    }

    private View titleView,titlebView;

    /**
     * GONE, not INVISIBLE, so hiding the title row also frees its space; the status bar spacer is
     * not affected.
     */
    public void setTitleVisible(boolean nowVisiable){

        if(nowVisiable){
            titlebView.setVisibility(VISIBLE);
        }else{
            titlebView.setVisibility(GONE);
        }
    }


    /**
     * A marquee scrolls only on a single-line, selected view, which is why each of these
     * properties is set; a null view is ignored.
     */
    public static void setTextMarquee(TextView textview) {
        if (textview != null) {

            textview.setEllipsize(TextUtils.TruncateAt.MARQUEE);

            textview.setSingleLine(true);

            textview.setSelected(true);

            textview.setFocusable(true);

            textview.setFocusableInTouchMode(true);
        }
    }

    public void setContext(Context mcontext) {
        this.context = mcontext;
    }

    /**
     * Resolves the stored ids again through the current context. Only text set by id is redone,
     * and rightTv2 keeps its earlier text. The right text is always formatted with size, which is
     * -1 if no size was ever given.
     */
    public void reFreshTextview() {

        if (this.centerStr != -1) {
            centerTv.setText(context.getString(this.centerStr));
        }
        if (this.rightStr != -1) {
            rightTv.setText(context.getString(this.rightStr, this.size));
        }
    }



}
