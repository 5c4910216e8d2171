/*
 * Shows a help screen with a title bar, a no-network banner and three entries that each open
 * ActWeb with the index 0, 1 or 2 under the "url" extra. onCreateView looks up the views and calls
 * init, which wires the clicks and puts a network-change listener into the static
 * BaseActivity.evevt slot. onResume re-enables the entries and reloads their texts, and onDestroy
 * empties the slot only if it still holds this fragment's listener.
 */
package com.neusoft.ssp.intlqdriveassistant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.ssp.intlqdriveassistant.MApplication;
import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.intlqdriveassistant.activity.ActWeb;
import com.neusoft.ssp.intlqdriveassistant.base.BaseActivity;
import com.neusoft.ssp.intlqdriveassistant.base.BaseFragment;
import com.neusoft.ssp.intlqdriveassistant.receiver.NetBroadcastReceiver;
import com.neusoft.ssp.intlqdriveassistant.widget.ViewTitleBar;

public class FragHelp extends BaseFragment {

    /**
     * Banner shown while the network state is -1; noNetCancel hides it by hand until the next
     * network change.
     */
    private View nonetWorkly;
    private View noNetCancel;
    private ViewTitleBar tb;
    private View bt1;
    private View bt2;
    private View bt3;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    /**
     * The listener this fragment put into BaseActivity.evevt, kept so onDestroy can check whether
     * the static slot still points to it.
     */
    private NetBroadcastReceiver.NetEvevt netEvevt;

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.qd_frag_help,
                container, false);
        tb = (ViewTitleBar) view.findViewById(R.id.qd_frag_help_title);
        tb.setContext(getActivity());
        nonetWorkly = view.findViewById(R.id.qd_frag_help_nonetwork);
        noNetCancel = view.findViewById(R.id.qd_frag_help_noNetCancel);
        bt1 = view.findViewById(R.id.qd_frag_help_bt1);
        bt2 = view.findViewById(R.id.qd_frag_help_bt2);
        bt3 = view.findViewById(R.id.qd_frag_help_bt3);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv3 = (TextView) view.findViewById(R.id.tv3);
        // Must run after every lookup above, since init puts listeners on these fields and reads
        // nonetWorkly right away.
        init();// 初始化界面相关内容
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reference comparison, so a listener that another screen put into the slot later is
        // left alone; only this fragment's own listener is cleared.
        if (BaseActivity.evevt == netEvevt) {
            BaseActivity.evevt = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        tb.reFreshTextview();
        // Each entry disables itself when tapped, so coming back from ActWeb is what makes the
        // entries usable again.
        bt1.setEnabled(true);
        bt2.setEnabled(true);
        bt3.setEnabled(true);
        // Texts are fetched through getString on every resume, so they follow the resources in
        // effect at that moment.
        tv1.setText(getString(R.string.jingxiangyingyongshuoming));
        tv2.setText(getString(R.string.n));
        tv3.setText(getString(R.string.lianjiechenggonghou));

    }

    /** 初始化界面相关内容 */
    private void init() {
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the launch so that a second tap cannot start ActWeb twice;
                // onResume turns it back on.
                bt1.setEnabled(false);
                Intent intent = new Intent(getActivity(),
                        ActWeb.class);
                // ActWeb gets only this index (0, 1 or 2 for the three entries), not an address.
                intent.putExtra("url", 0);
                startActivityByAnim(intent);
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bt2.setEnabled(false);

                Intent intent = new Intent(getActivity(),
                        ActWeb.class);
                intent.putExtra("url", 1);
                startActivityByAnim(intent);

            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bt3.setEnabled(false);
                Intent intent = new Intent(getActivity(),
                        ActWeb.class);
                intent.putExtra("url", 2);
                startActivityByAnim(intent);

            }
        });

        tb.setCenterTv(R.string.mengjia);
        // Sets the first visibility from the state the application already holds; later changes
        // arrive through the listener set below.
        if (MApplication.getInstance().mNetWorkState == -1) {
            nonetWorkly.setVisibility(View.VISIBLE);
        } else {
            nonetWorkly.setVisibility(View.INVISIBLE);
        }
        noNetCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE, unlike the INVISIBLE used elsewhere, frees the banner's layout space; the
                // next onNetChange sets it to VISIBLE or INVISIBLE again.
                nonetWorkly.setVisibility(View.GONE);
            }
        });
        // Overwrites whatever listener the static slot held, so only the most recently created
        // screen gets network changes.
        BaseActivity.evevt = new NetBroadcastReceiver.NetEvevt() {
            @Override
            public void onNetChange(int netMobile) {
                if (netMobile == -1) {
                    nonetWorkly.setVisibility(View.VISIBLE);
                } else {
                    nonetWorkly.setVisibility(View.INVISIBLE);
                }
            }
        };
        netEvevt = BaseActivity.evevt;
    }

}
