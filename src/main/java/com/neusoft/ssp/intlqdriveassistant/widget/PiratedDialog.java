package com.neusoft.ssp.intlqdriveassistant.widget;

import android.app.Dialog;
import android.content.Context;

import com.neusoft.ssp.intlqdriveassistant.R;

/**
 * Full-screen notice that blocks the app while the server says it is not allowed for this car;
 * the user can't dismiss it, ActMain does when the server allows the app again.
 */
public class PiratedDialog extends Dialog {

    public PiratedDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.qd_dialog_pirated);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
