/*
 * A confirmation-style dialog whose title, message and up to two buttons are set through the
 * nested builder before it is displayed. The builder writes resource ids, text and listeners into
 * private fields. show() first lets the base dialog run onCreate, which inflates the layout and
 * looks up the child views, and only then copies those fields onto the views. Integer fields use
 * -1 for unset, so any part left unset keeps what the layout gives it. The public no-argument
 * showDialog applies the same settings again, except spanned text, to a dialog that is already
 * created.
 */
package com.neusoft.ssp.intlqdriveassistant.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.ssp.intlqdriveassistant.R;

public class MyDialog extends AlertDialog {
    private View titleView;
    /**
     * These are resource ids for the button labels, the message and the title; -1 means not set,
     * and showDialog then skips that step.
     */
    private int leftBtnString = -1;
    private int rightBtnString = -1;
    private int contextStr=-1;
    private int titleStr=-1;

    /**
     * Styled message text that replaces a message built from contextStr, because showDialog
     * applies it afterwards.
     */
    private Spanned spannableStr;

    /**
     * Context that the messages of this dialog resolve against.
     */
    private Context context;
    /**
     * Only this constructor turns off cancel-on-outside-touch; the themed constructor keeps the
     * base dialog default. The builder uses this constructor.
     */
    public MyDialog(Context context) {
        super(context);
        this.context = context;
        setCanceledOnTouchOutside(false);
    }
    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }
    /**
     * onPositiveListener goes on the left button and onNativeListener on the right one, each only
     * when that button's label id is set.
     */
    private android.view.View.OnClickListener onPositiveListener;
    private android.view.View.OnClickListener onNativeListener;

    public android.view.View.OnClickListener getOnPositiveListener() {
        return onPositiveListener;
    }

    public void setOnPositiveListener(
            android.view.View.OnClickListener onPositiveListener) {
        this.onPositiveListener = onPositiveListener;
    }

    public int getContextStr() {
        return contextStr;
    }

    /**
     * Only the stored id changes; the visible text updates on the next show or showDialog call.
     */
    public void setContextStr(int contextStr) {
        this.contextStr = contextStr;
    }

    private String appName;

    /**
     * appName becomes the format argument of the message string, so getString fills a placeholder
     * such as %1$s with it.
     */
    public void setContextStr(int contextStr,String appName) {
        this.contextStr = contextStr;
        this.appName=appName;
    }

    @Override
    public void show() {
        // super.show() must run first: the first show triggers onCreate, which assigns the view
        // fields that showDialog writes to. Before that they are null.
        super.show();
        showDialog(this);
    }

    private void showDialog(MyDialog dialog){
        if(titleView != null){
            // The title view is added on the first show; later shows find it already in place.
            dialog.view_title.setVisibility(View.VISIBLE);
            if(titleView.getParent() != dialog.view_title){
                dialog.view_title.addView(titleView);
            }
        }
        if(this.contextStr != -1){
            dialog.txtcontext.setText(context.getString(this.contextStr,appName));
        }
        if(this.spannableStr != null){
            dialog.txtcontext.setText(this.spannableStr);
        }
        if(this.leftBtnString != -1){
            dialog.cancel_btn.setText(this.leftBtnString);
            dialog.cancel_btn.setOnClickListener(onPositiveListener);
        }
        if(this.rightBtnString != -1){
            dialog.set_btn.setVisibility(View.VISIBLE);
            dialog.set_btn.setText(this.rightBtnString);
            dialog.set_btn.setOnClickListener(onNativeListener);
        }
        if(titleStr != -1){
            dialog.view_title.setVisibility(View.VISIBLE);
            tv_title.setText(this.titleStr);
        }
    }

    /**
     * onCreate must already have run, so this works only on a dialog that has been shown. Unlike
     * the private overload, it never applies spannableStr.
     */
    public void showDialog(){

        if(titleView != null){
            view_title.setVisibility(View.VISIBLE);
            if(titleView.getParent() != view_title){
                view_title.addView(titleView);
            }
        }
        if(this.contextStr != -1){
            txtcontext.setText(context.getString(this.contextStr,appName));
        }
        if(this.leftBtnString != -1){
            cancel_btn.setText(this.leftBtnString);
            cancel_btn.setOnClickListener(onPositiveListener);
        }
        if(this.rightBtnString != -1){
            set_btn.setVisibility(View.VISIBLE);
            set_btn.setText(this.rightBtnString);
            set_btn.setOnClickListener(onNativeListener);
        }
        if(titleStr != -1){
            view_title.setVisibility(View.VISIBLE);
            tv_title.setText(this.titleStr);
        }
    }

    private ViewGroup view_title;
    private TextView tv_title;
    private TextView txtcontext;
    private Button cancel_btn;
    private Button set_btn;
    /**
     * Runs on the first show and caches the looked-up child views in the fields above for both
     * showDialog methods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydialog);
        view_title=(ViewGroup) findViewById(R.id.view_title);
        tv_title=(TextView) findViewById(R.id.tv_title);
        txtcontext=(TextView) findViewById(R.id.txtcontext);
        cancel_btn=(Button) findViewById(R.id.cancel_btn_home);
        set_btn=(Button) findViewById(R.id.set_btn_home);
    }

    /**
     * This fluent builder writes straight into the single MyDialog made in its constructor. create
     * returns that same instance, so calling it twice gives the same dialog, and later setter
     * calls still change it.
     */
    public static class MyDialogBuilder {
        private MyDialog mydialog = null;

        public MyDialogBuilder(Context context){
            mydialog = new MyDialog(context);
        }
        public MyDialogBuilder setContextText(int string) {
            mydialog.contextStr = string;
            return this;
        }
        public MyDialogBuilder setContextText(int string,String appName) {
            mydialog.contextStr = string;
            mydialog.appName=appName;
            return this;
        }
        public MyDialogBuilder setSpanContextText(Spanned spannableStr) {
            mydialog.spannableStr = spannableStr;
            return this;
        }
        public MyDialogBuilder setLeftButton(int string,android.view.View.OnClickListener listener) {
            mydialog.leftBtnString=string;
            mydialog.onPositiveListener = listener;
            return this;
        }
        public MyDialogBuilder setrightButton(int string,android.view.View.OnClickListener listener) {
            mydialog.rightBtnString=string;
            mydialog.onNativeListener = listener;
            return this;
        }
        public MyDialogBuilder setTitleView(View tView) {
            mydialog.titleView = tView;
            return this;
        }
        public MyDialogBuilder setTitleTv(int string) {
            mydialog.titleStr = string;
            return this;
        }
        public MyDialog create(){
            return this.mydialog;
        }
    }

}
