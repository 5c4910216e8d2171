/*
 * Builds and updates one ongoing progress notification whose custom layout has a status line, a
 * percent label and two buttons. The constructor builds the notification and registers a receiver
 * for the two button broadcasts; button taps reach the caller's listener as left or right clicks.
 * setProgress pushes a percent while in the normal state and moves to the finish state at 100, and
 * setState rewrites the texts and colors for each of the four states, choosing car or phone
 * wording through dlCar. onDestroy must be called to stop the timer and unregister the receiver.
 */
package com.neusoft.ssp.intlqdriveassistant.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.neusoft.ssp.intlqdriveassistant.ActMain;
import com.neusoft.ssp.intlqdriveassistant.R;

public class MyProgressNotificationHelper {
    /** 通知栏存在的一个通知的标识 */
    private final int notification_id = 74040;
    /**
     * The four values setState handles; any other value is still stored but only re-posts the
     * notification unchanged.
     */
    public static final int State_Normal = 0x00;
    public static final int State_Pause = 0x01;
    public static final int State_Error = 0x02;
    public static final int State_Finish = 0x03;
    /**
     * Distinct request codes and actions keep the two button PendingIntents separate, so
     * FLAG_UPDATE_CURRENT on one does not replace the other.
     */
    private static final int REQUESTCODE_BT1 = 1;
    private static final int REQUESTCODE_BT2 = 2;
    private static final String ACTION_BT1 = "qdrive_onclick_bt1";
    private static final String ACTION_BT2 = "qdrive_onclick_bt2";
    /** 按钮点击事件监听接口 */
    public interface notificationBtClickListener {
        public void onClickLeftBt();

        public void onClickRightBt();
    }

    private notificationBtClickListener mlistener;
    /** 通知布局 */
    private RemoteViews remoteViews;
    /** 此时Notification当前状态 */
    private int state = State_Normal;
    /** 通知栏管理器 */
    private NotificationManager mNotificationManager;
    /** 要显示的通知 */
    private Notification mNotification;
    private Context ctx;
    /**
     * Not used by the code shown; the progress loop posts through hd.
     */
    Handler handler = new Handler();
    /** state = State_Normal时，下载进度显示 */
    private int count = 0;
    /**
     * true:有车机;false:无车机
     */
    private boolean dlCar = true;

    public boolean isDlCar() {
        return dlCar;
    }

    public void setDlCar(boolean dlCar) {
        this.dlCar = dlCar;
    }

    public MyProgressNotificationHelper(Context ctx,
            notificationBtClickListener l) {
        mlistener = l;
        this.ctx = ctx;
        initNotification();
        registerReceiver();
    }

    /** 获得当前Notification状态 */
    public int getState() {
        return state;
    }

    /**
     * Removes the notification but leaves the receiver registered; onDestroy is still needed.
     */
    public void cancelNotification() {
        mNotificationManager.cancel(notification_id);
    }

    /** 设置进度条。count==100，就会自动调用setState(State_Finish) */
    public void setProgress(int count) {
        // Stored in every state, but the view is only updated while normal, so progress that
        // arrives during pause or error is remembered without being shown.
        this.count = count;
        if (state == State_Normal) {
            mNotification.contentView.setProgressBar(R.id.noti_pb, 100, count,
                    false);
            mNotification.contentView.setTextViewText(R.id.noti_bfbtv,
                    count + "%");
            mNotificationManager.notify(notification_id, mNotification);
            // Reaching exactly 100 switches to the finish texts; a value above 100 is drawn but
            // does not trigger the switch.
            if (count == 100) {
                setState(State_Finish);
            }
        }
    }

    /** 设置两个按钮的文字 */
    public void setBtText(CharSequence text1, CharSequence text2) {
        // Rewrites both button labels at once; a later setState call overwrites them with that
        // state's labels.
        mNotification.contentView.setTextViewText(R.id.noti_bt1, text1);
        mNotification.contentView.setTextViewText(R.id.noti_bt2, text2);
        mNotificationManager.notify(notification_id, mNotification);
    }

    /** 设置状态，刷新notification */
    public void setState(int state) {
        // The new state is stored before the views change, so getState already returns it; every
        // branch edits the shared contentView and a single notify at the end posts it.
        this.state = state;
        switch (this.state) {
        case State_Normal:
            if (dlCar) {
                mNotification.contentView.setTextViewText(R.id.noti_bfbtv,
                        count + "%");
                mNotification.contentView.setTextViewText(R.id.noti_tv,
                        ctx.getString(R.string.cardownloading));
            } else {
                mNotification.contentView.setTextViewText(R.id.noti_bfbtv,
                        count + "%");
                mNotification.contentView.setTextViewText(R.id.noti_tv,
                        ctx.getString(R.string.phonedownloading));
            }
            // Grey for the percent label in the normal and finish states, red in pause and error.
            mNotification.contentView.setTextColor(R.id.noti_bfbtv,
                    ctx.getResources()
                            .getColor(R.color.unConnectedText8888Gray));
            mNotification.contentView.setTextViewText(R.id.noti_bt1,
                    ctx.getString(R.string.zanting));
            mNotification.contentView.setTextViewText(R.id.noti_bt2,
                    ctx.getString(R.string.yincang));
            break;
        case State_Pause:
            if (dlCar) {
                mNotification.contentView.setTextViewText(R.id.noti_tv,
                        ctx.getString(R.string.carpause));
                mNotification.contentView.setTextViewText(R.id.noti_bfbtv,
                        count + "%");
                // 可变内容
                if (ctx.getResources().getConfiguration().locale.getLanguage()
                        .equals("fa")) {
                    mNotification.contentView.setTextViewText(R.id.noti_tv,
                            ctx.getString(R.string.carpause) + " !Qdrive");
                }
            } else {
                mNotification.contentView.setTextViewText(R.id.noti_tv,
                        ctx.getString(R.string.phonepause));
                mNotification.contentView.setTextViewText(R.id.noti_bfbtv,
                        count + "%");
            }
            mNotification.contentView.setTextColor(R.id.noti_bfbtv,
                    ctx.getResources().getColor(R.color.unConnectBaseRed));
            // Written after the percent above, so in pause the label ends up showing this string
            // instead of the number.
            mNotification.contentView.setTextViewText(R.id.noti_bfbtv,
                    ctx.getString(R.string.zantingzhong));
            mNotification.contentView.setTextViewText(R.id.noti_bt1,
                    ctx.getString(R.string.jixu));
            mNotification.contentView.setTextViewText(R.id.noti_bt2,
                    ctx.getString(R.string.guanbi));
            break;
        case State_Error:
            if (dlCar) {
                mNotification.contentView.setTextViewText(R.id.noti_tv,
                        ctx.getString(R.string.carerror));
                // 可变内容
                if (ctx.getResources().getConfiguration().locale.getLanguage()
                        .equals("fa")) {
                    mNotification.contentView.setTextViewText(R.id.noti_tv,
                            ctx.getString(R.string.carerror) + " !Qdrive");
                }
            } else {
                mNotification.contentView.setTextViewText(R.id.noti_tv,
                        ctx.getString(R.string.dianhuacuowu));
            }
            mNotification.contentView.setTextColor(R.id.noti_bfbtv,
                    ctx.getResources().getColor(R.color.unConnectBaseRed));
            mNotification.contentView.setTextViewText(R.id.noti_bt1,
                    ctx.getString(R.string.chongshi));
            mNotification.contentView.setTextViewText(R.id.noti_bfbtv,
                    ctx.getString(R.string.gengxinshibai));
            mNotification.contentView.setTextViewText(R.id.noti_bt2,
                    ctx.getString(R.string.guanbi));
            break;
        case State_Finish:
            if (dlCar) {
                mNotification.contentView.setTextViewText(R.id.noti_tv,
                        ctx.getString(R.string.carfinish));
                // In the finish state the suffix is added for the Arabic locale, in both the car
                // and phone branches.
                if (ctx.getResources().getConfiguration().locale.getLanguage()
                        .equals("ar")) {
                    mNotification.contentView.setTextViewText(R.id.noti_tv,
                            ctx.getString(R.string.carfinish) + " !Qdrive");
                }
            } else {
                mNotification.contentView.setTextViewText(R.id.noti_tv,
                        ctx.getString(R.string.phonefinish));
                if (ctx.getResources().getConfiguration().locale.getLanguage()
                        .equals("ar")) {
                    mNotification.contentView.setTextViewText(R.id.noti_tv,
                            ctx.getString(R.string.phonefinish) + " !Qdrive");
                }
            }
            mNotification.contentView.setTextColor(R.id.noti_bfbtv,
                    ctx.getResources()
                            .getColor(R.color.unConnectedText8888Gray));
            mNotification.contentView.setTextViewText(R.id.noti_bt1,
                    ctx.getString(R.string.finish));
            mNotification.contentView.setTextViewText(R.id.noti_bt2,
                    ctx.getString(R.string.guanbi));
            break;
        default:
            break;
        }
        mNotificationManager.notify(notification_id, mNotification);
    }

    private BroadcastReceiver receiver;

    private void registerReceiver() {
        // Any action other than ACTION_BT1 counts as the right button; the filter below admits
        // only the two button actions.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(ACTION_BT1)) {
                    if (mlistener != null) {
                        mlistener.onClickLeftBt();
                    }
                } else {
                    if (mlistener != null) {
                        mlistener.onClickRightBt();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BT1);
        filter.addAction(ACTION_BT2);
        // Registered on the context passed in, so onDestroy must unregister it on that same
        // context.
        ctx.registerReceiver(receiver, filter);
    }

    private Handler hd = new Handler();;
    /**
     * Demo loop: adds 1 modulo 100 every 200 ms, so count runs 0 to 99 and starts over, never
     * reaching the 100 that triggers finish.
     */
    Runnable run = new Runnable() {

        @Override
        public void run() {
            count = (count + 1) % 100;
            setProgress(count);
            hd.postDelayed(run, 200);
        }
    };

    /**
     * Starts the loop after one second; it keeps posting itself until onDestroy removes it.
     */
    public void test() {
        hd.postDelayed(run, 1000);
    }

    /**
     * Stops the loop and unregisters the receiver; a second call would unregister a receiver that
     * is no longer registered, which Android rejects.
     */
    public void onDestroy() {
        hd.removeCallbacks(run);
        ctx.unregisterReceiver(receiver);
    }

    /** 初始化Notification */
    @SuppressWarnings("deprecation")
    private void initNotification() {
        // Without a context nothing is built, and mNotificationManager and mNotification stay
        // null.
        if (ctx == null) {
            return;
        }
        mNotificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        remoteViews = new RemoteViews(ctx.getPackageName(),
                R.layout.progress_notifycation);
        // 通知栏中的按钮事件
        Intent intent = new Intent(ACTION_BT1);

        // Each button sends its own action as a broadcast, which the receiver from
        // registerReceiver picks up.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, REQUESTCODE_BT1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.noti_bt1, pi);

        Intent intent2 = new Intent(ACTION_BT2);
        PendingIntent pi2 = PendingIntent.getBroadcast(ctx, REQUESTCODE_BT2,
                intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.noti_bt2, pi2);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                ctx);
        // Tapping the body of the notification opens ActMain; SINGLE_TOP reuses it if it is
        // already on top.
        Intent activityIntent = new Intent(ctx, ActMain.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent activity = PendingIntent.getActivity(ctx, 0,
                activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 设置优先级
        mBuilder.setContent(remoteViews).setSmallIcon(R.mipmap.qdrive_icon)
                .setOngoing(true).setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(activity);
        mNotification = mBuilder.build();
        // Assigning the flags replaces any flags the builder set with just the ongoing flag.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        // The custom layout is set as contentView, so every later update works on remoteViews and
        // needs a notify to show.
        mNotification.contentView = remoteViews;
        mNotification.defaults = Notification.DEFAULT_LIGHTS;

    }

}
