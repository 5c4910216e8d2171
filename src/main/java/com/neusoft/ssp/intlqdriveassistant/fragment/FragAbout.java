/*
 * Shows the about page, with the app version from MPhoneUtil and a fixed last-upgrade label, and
 * hides two tap-sequence switches behind it. Five taps on the icon within DURATION flip
 * HCLink.integratorServer between 1 and 2 and save the new value in MConstants.aCache. Five taps
 * on the version text post a message to a Handler. Its callback builds a popup where
 * HCLink.controlAndroidVersion is picked from a spinner and saved to the same cache. Each detector
 * keeps its own timestamp array, and the handler is created in init, before any version tap can
 * post to it.
 */
package com.neusoft.ssp.intlqdriveassistant.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hclink.aoa.HCLink;
import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.intlqdriveassistant.base.BaseFragment;
import com.neusoft.ssp.intlqdriveassistant.util.MPhoneUtil;
import com.neusoft.ssp.intlqdriveassistant.widget.MConstants;
import com.neusoft.ssp.intlqdriveassistant.widget.ViewTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于
 */
public class FragAbout extends BaseFragment {

    private ViewTitleBar tb;
    private ImageView iv_icon;  //图标
    private TextView tv; //版本号
    /**
     * Sliding window of the last five icon-tap times in uptime milliseconds. Slot 0 holds the
     * oldest tap, so the check passes only when all five taps fall inside DURATION.
     */
    long[] mHits = new long[5];
    /**
     * Must equal the array lengths, because both detectors reset their arrays with new
     * long[COUNTS].
     */
    final static int COUNTS = 5;         // 点击次数
    final static long DURATION = 1000;    // 规定有效时间

    private TextView tv_lastUpgradeTime; //最后一次升级时间

    //修改控制安卓的版本
    long[] mHitsVersion = new long[5];
    /**
     * Created in init, on the UI thread. Its callback builds the version popup on that thread.
     */
    private Handler handler = null;
    private TextView nowcontrolandridver;
    /**
     * Set by the spinner's selection callback and parsed when the set button is pressed.
     */
    private String selectedVersion = "";
    /**
     * Values offered by the spinner, largest first. The popup reuses this list each time it opens.
     */
    private List<String> turtleList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.qd_frag_about, container, false);
        tb = v.findViewById(R.id.qd_frag_about_title);
        tb.setContext(getActivity());
        tv = v.findViewById(R.id.version);
        iv_icon = v.findViewById(R.id.iv_icon);

        //版本号触发切换控制安卓的版本
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continuousVersionClick(COUNTS, DURATION);

            }

        });

//图标连续点击切换IntegratorServer
        iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continuousClick(COUNTS, DURATION);
            }
        });


        tv_lastUpgradeTime = v.findViewById(R.id.tv_lastUpgradeTime);
        turtleList = new ArrayList<>();
        turtleList.add("28");
        turtleList.add("27");
        turtleList.add("26");
        turtleList.add("25");
        turtleList.add("24");
        turtleList.add("23");
        turtleList.add("22");
        turtleList.add("21");
        init();
        return v;
    }

    private void init() {
        tb.setCenterTv(R.string.guanyu);
        tb.setLeftBackBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishByAnim();
            }
        });

        // Everything below needs a Context, so initialisation stops here when the fragment has no
        // activity.
        if (getActivity() == null) return;

        tv.setText("V" + MPhoneUtil.getVersionName(getActivity()));
        tv_lastUpgradeTime.setText("2020.02.10");
        // Only messages whose what equals the code posted by continuousVersionClick are handled.
        // Returning false passes every message on to Handler.handleMessage.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0x44401) {

                    View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindowandroidver, null, false);
                    // Full-screen focusable popup with a transparent background drawable, so the
                    // page stays visible around the popup's content.
                    final PopupWindow popupWindow = new PopupWindow(contentView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, true);
                    ColorDrawable dw = new ColorDrawable(0x00000000);
                    popupWindow.setBackgroundDrawable(dw);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setTouchable(true);

                    nowcontrolandridver = (TextView) contentView.findViewById(R.id.nowcontrolandridver);
                    Button btn_set = (Button) contentView.findViewById(R.id.btn_set);
                    Spinner spinner = (Spinner) contentView.findViewById(R.id.spinner);


                    // Reloads the saved value from the cache each time the popup opens.
                    // Integer.parseInt throws NumberFormatException when the stored text is not a
                    // decimal integer. Without a cache the value falls back to 28.
                    if (MConstants.aCache != null) {
                        HCLink.controlAndroidVersion = (int) Integer.parseInt(MConstants.aCache.getAsString("ControlAndroidVersion"));
                    } else {
                        HCLink.controlAndroidVersion = 28;
                    }
                    nowcontrolandridver.setText(String.valueOf(HCLink.controlAndroidVersion));

                    btn_set.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Saves the choice as text and applies it at once. The label below is
                            // refreshed in both branches, so it always shows the value now in
                            // HCLink.
                            if (MConstants.aCache != null) {
                                MConstants.aCache.put("ControlAndroidVersion", selectedVersion);
                                HCLink.controlAndroidVersion = Integer.parseInt(selectedVersion);
                                Toast.makeText(getActivity(), "设置控制版本成功！", Toast.LENGTH_SHORT).show();
                            } else {
                                HCLink.controlAndroidVersion = 28; //设置为默认的28
                                Toast.makeText(getActivity(), "设置控制版本失败！", Toast.LENGTH_SHORT).show();
                            }

                            nowcontrolandridver.setText(String.valueOf(HCLink.controlAndroidVersion));

                        }
                    });


                    // 绑定Adapter
                    ArrayAdapter<String> spinneradapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, turtleList);
                    spinneradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(spinneradapter);
                    // Reads the chosen item back from the adapter by position. For example,
                    // picking index 2 sets selectedVersion to "26".
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            ArrayAdapter<String> adapters = (ArrayAdapter<String>) arg0.getAdapter();
                            selectedVersion = adapters.getItem(arg2);

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                            Toast.makeText(getActivity(), "spinner onNothingSelected ", Toast.LENGTH_SHORT).show();
                        }
                    });
                    //进行popupwindow显示的显示控制

                    popupWindow.showAsDropDown(tv);

                }

                return false;
            }
        });
    }

    /**
     * 连续点击图标切换HCLink.integratorServer
     */
    private void continuousClick(int count, long time) {

        // Shifts the window left by one, dropping the oldest tap, then writes the current uptime
        // into the last slot. Example: taps at 10000, 10200, 10400, 10600 and 10800 ms leave slot
        // 0 at 10000. That is at least 10800 - 1000 = 9800, so the toggle fires. A first tap after
        // a pause leaves slot 0 older than the window, and nothing happens.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于DURATION，即连续COUNTS次点击
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] >= SystemClock.uptimeMillis() - DURATION) {

            // Clears the history, so the next toggle needs five new taps instead of firing again
            // on the sixth.
            mHits = new long[COUNTS];//重新初始化数组


            if (MConstants.aCache != null) {
                // Reads the current value from the cache rather than from HCLink, flips 1 to 2 or
                // 2 to 1, and writes the new value back. Any other stored value is only copied
                // into HCLink and left as it is.
                HCLink.integratorServer = (int) Integer.parseInt(MConstants.aCache.getAsString("IntegratorServer"));
                switch (HCLink.integratorServer) {
                    case 1:
                        HCLink.integratorServer = 2;
                        MConstants.aCache.put("IntegratorServer", String.valueOf(HCLink.integratorServer));
                        Toast.makeText(getActivity(), "设置成功：IntergratorServer=" + HCLink.integratorServer + "  当前使用的是HID", Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        HCLink.integratorServer = 1;
                        MConstants.aCache.put("IntegratorServer", String.valueOf(HCLink.integratorServer));
                        Toast.makeText(getActivity(), "设置成功：IntergratorServer=" + HCLink.integratorServer + "  当前使用的是ooomserver", Toast.LENGTH_LONG).show();
                        break;
                }

            } else {
                // Without a cache nothing is toggled; the toast only reports the current value.
                Toast.makeText(getActivity(), "ACache初始化失败 HCLink.integratorServer：" + HCLink.integratorServer, Toast.LENGTH_LONG).show();
            }


        }
    }


    /**
     * 连续点击版本号弹出设置HCLink.controlAndroidVersion的窗口
     */
    private void continuousVersionClick(int count, long time) {
        // Uses the same five-tap window as continuousClick but with a separate array, so taps on
        // the icon and on the version text are counted apart.
        System.arraycopy(mHitsVersion, 1, mHitsVersion, 0, mHitsVersion.length - 1);
        //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于DURATION，即连续COUNTS次点击
        mHitsVersion[mHitsVersion.length - 1] = SystemClock.uptimeMillis();
        if (mHitsVersion[0] >= SystemClock.uptimeMillis() - DURATION) {
            mHitsVersion = new long[COUNTS];//重新初始化数组
            // Only the message is sent here; the handler callback builds the popup.
            Message message = new Message();
            message.what = 0x44401;
            handler.sendMessage(message);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the title bar text each time the page becomes active.
        tb.reFreshTextview();
    }
}
