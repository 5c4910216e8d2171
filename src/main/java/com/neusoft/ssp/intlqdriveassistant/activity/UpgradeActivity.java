/*
 * Downloads a phone or car package passed in the intent extra "car" and shows its progress,
 * completion or failure on one screen. initData picks the download type and starts DownLoadManager
 * with commonCallback, which runs outside the UI thread. The callback only stores progress and
 * posts numbered messages to mHandler, which switches the views between states. A successful file
 * must match the package MD5; a mismatch or error cleans the download folders and marks the
 * package as needing update. Static fields hold the current activity, download type, loading flag,
 * manager and package.
 */
package com.neusoft.ssp.intlqdriveassistant.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.intlqdriveassistant.base.BaseActivity;
import com.neusoft.ssp.intlqdriveassistant.entity.CarSysEntity;
import com.neusoft.ssp.intlqdriveassistant.manager.DownLoadManager;
import com.neusoft.ssp.intlqdriveassistant.util.MD5Generator;
import com.neusoft.ssp.intlqdriveassistant.util.PreferenceUtil;

import java.io.File;

/**
 * 升级页面
 */
public class UpgradeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Points at the live screen; onDestroy clears it only while it still refers to that instance,
	 * so a newer screen keeps its reference when an older one is destroyed.
	 */
	public static UpgradeActivity ma;
	/**
	 * Stays -1 until initData sets 0 for a phone package or 1 for a car package; the value is
	 * passed to DownLoadManager and selects which folders get deleted.
	 */
	public static int mDownLoadType = -1;
	/**
	 * True once progress callbacks arrive; every terminal callback resets it to false.
	 */
	public static boolean isOnLoading;
	private boolean isPhonePackage;
	private Button btn_cancel, btn_cancel_downloading, btn_reload;
	private RelativeLayout ll_reload;
	private int progress = 0;
	private TextView tv_upgrade_fail;
	private RelativeLayout rl_cancel, rl_reload;
	private TextView tv_message;
	private ProgressBar pro_load;
	public static DownLoadManager instance;

	/**
	 * The package being downloaded; its MD5 checks the result and its needUpdate flag decides
	 * whether cancelling deletes the car folder.
	 */
	public static CarSysEntity phonePackage;
	private BroadcastReceiver mDisconnectBroadcastReceiver;


	/**
	 * Runs on the download side, so views are never touched here; each event becomes a message for
	 * mHandler.
	 */
	org.xutils.common.Callback.ProgressCallback<File> commonCallback = new org.xutils.common.Callback.ProgressCallback<File>() {
		@Override
		public void onStarted() {
			Message msg = new Message();
			msg.what = 256;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onWaiting() {}

		// 进度实时回调
		@Override
		public void onLoading(long total, long current, boolean isDownloading) {
			isOnLoading = true;
			Message msg = new Message();
			msg.what = 257;
			// The multiply happens in long before the int cast, e.g. current 512 of total 2048
			// gives 512*100/2048 = 25.
			progress = (int) (current * 100 / total);
			mHandler.sendMessage(msg);
		}

		@Override
		public void onSuccess(File file) {
			isOnLoading = false;
			boolean verified;
			try {
				// Any exception while hashing counts as a failed check instead of escaping the
				// callback.
				verified = MD5Generator.getMD5EncryptedFile(file.getAbsolutePath()).equals(phonePackage.getMD5());
			} catch (Exception e) {
				e.printStackTrace();
				verified = false;
			}
			// A checksum mismatch is handled exactly like onError: show the failed state, then
			// clean up.
			if (!verified) {
				Message errorMsg = new Message();
				errorMsg.what = 259;
				mHandler.sendMessage(errorMsg);
				downLoadError(phonePackage, mDownLoadType);
				return;
			}
			Message msg = new Message();
			msg.what = 258;
			mHandler.sendMessage(msg);
			// Only car packages are saved, broadcast as "car_down_ok" and closed automatically; a
			// phone package stays on the completed message.
			if (!isPhonePackage) {
				Log.e("guo", "获取缓存版本号来自服务器下载" + phonePackage.getCarVersion() + "获取缓存MD5" + phonePackage.getMD5());
				PreferenceUtil.saveCarSys(UpgradeActivity.this, phonePackage);
				// The delay keeps the completed text visible for three seconds before message 261
				// closes the page.
				mHandler.sendEmptyMessageDelayed(261, 3000);
				Intent bIntent = new Intent();
				bIntent.setAction("car_down_ok");
				sendBroadcast(bIntent);

			}
		}

		@Override
		public void onError(Throwable throwable, boolean isFinished) {
			isOnLoading = false;
			Message msg = new Message();
			msg.what = 259;
			mHandler.sendMessage(msg);
			downLoadError(phonePackage, mDownLoadType);
			Log.e("jiang", "throwable" + throwable);
		}

		@Override
		public void onCancelled(CancelledException e) {
			isOnLoading = false;
			// downLoadError sets needUpdate and already deletes this folder, so after a failure
			// the check skips the second deletion.
			if (mDownLoadType == 1 && !phonePackage.getNeedUpdate()) {
				instance.DeleteFolder(instance.generatePath(phonePackage.getCarFactory(), phonePackage.getCarType(), mDownLoadType));
			}
		}

		@Override
		public void onFinished() {
			isOnLoading = false;

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		initView();
		setListener();
		initData();
	}

	private void initView() {
		tv_message = (TextView) findViewById(R.id.tv_message);
		setTextMarquee(tv_message);
		pro_load = (ProgressBar) findViewById(R.id.pro_load);
		tv_upgrade_fail = (TextView) findViewById(R.id.tv_upgrade_fail);
		rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);
		rl_reload = (RelativeLayout) findViewById(R.id.rl_reload);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel_downloading = (Button) findViewById(R.id.btn_cancel_download);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		ll_reload = (RelativeLayout) findViewById(R.id.ll_reload);

	}

	private void setListener() {
		btn_cancel.setOnClickListener(this);
		btn_cancel_downloading.setOnClickListener(this);
		btn_reload.setOnClickListener(this);
	}

	private void initData() {
		ma = this;
		Intent intent = getIntent();
		// The intent must carry a serializable CarSysEntity under "car"; getExtras returns null
		// when no extras were supplied.
		phonePackage = (CarSysEntity) intent.getExtras().getSerializable("car");
		instance = DownLoadManager.getInstance(this);
		// Stops whatever the shared manager was still downloading before this package starts.
		instance.cancel();
		isPhonePackage = phonePackage.isPhonePackage();
		if (isPhonePackage) {
			mDownLoadType = 0;
			if (mDownLoadType != -1) {
				if (instance != null) {
					instance.downLoad(phonePackage, commonCallback, mDownLoadType);
				}
			}
		} else {
			mDownLoadType = 1;
			if (mDownLoadType != -1) {
				if (instance != null) {
					instance.downLoad(phonePackage, commonCallback, mDownLoadType);
				}
			}
		}

	}

	private void initBroadcastReceiver() {
		mDisconnectBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.e("guo", "UpgradeActivity------收到断连广播");
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("exitapp");
		registerReceiver(mDisconnectBroadcastReceiver, intentFilter);
	}

	/**
	 * 下载失败后清理下载目录并标记需要更新
	 */
	private void downLoadError(CarSysEntity mMcuVersionEntity, int downloadType) {
		if (mMcuVersionEntity == null) {
			return;
		}
		// Looks the manager up again rather than using the static field.
		DownLoadManager instance = DownLoadManager.getInstance(this);
		instance.cancel();
		// The "SSP"/"QDrive" folder is removed for both types; car downloads also lose their
		// factory and type folder below.
		instance.DeleteFolder(instance.generatePath("SSP", "QDrive", downloadType));
		// Marking needUpdate makes the later cancel paths skip their folder deletion.
		mMcuVersionEntity.setNeedUpdate(true);
		if (downloadType == 1) {
			instance.DeleteFolder(instance.generatePath(mMcuVersionEntity.getCarFactory(), mMcuVersionEntity.getCarType(), downloadType));
		}
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		// Both cancel buttons stop the download, remove an unfinished car folder and close the
		// page.
		switch (view.getId()) {
			case R.id.btn_cancel:
				instance.cancel();
				if (mDownLoadType == 1 && !phonePackage.getNeedUpdate()) {
					instance.DeleteFolder(instance.generatePath(phonePackage.getCarFactory(),
							phonePackage.getCarType(), mDownLoadType));
				}
				finishByAnim();
				break;
			case R.id.btn_cancel_download:
				instance.cancel();
				if (mDownLoadType == 1 && !phonePackage.getNeedUpdate()) {
					instance.DeleteFolder(instance.generatePath(phonePackage.getCarFactory(),
							phonePackage.getCarType(), mDownLoadType));
				}
				finishByAnim();
				break;
			case R.id.btn_reload:
				// Retrying reuses the same callback and type; its onStarted message hides the
				// retry layout again.
				instance.downLoad(phonePackage, commonCallback, mDownLoadType);
				break;
		}
	}

	private void reload() {
		progress = 0;
		pro_load.setProgress(progress);
		startDownload();
	}

	/**
	 * 定义界面更新
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 256) {
				rl_reload.setVisibility(View.GONE);
				tv_upgrade_fail.setVisibility(View.INVISIBLE);
			} else if (msg.what == 257) {//LoadingState
				pro_load.setProgress(progress);
				// The downloading text is set only on the first progress message; the flag is
				// never reset, so a retry keeps the text.
				if (!setLoadingTexted) {

					if (isPhonePackage) {
						// Marquee settings are applied around setText so the new text scrolls when
						// it is too long.
						setTextMarquee(tv_message);
						tv_message.setText(getString(R.string.phonedownloading));
						setTextMarquee(tv_message);
					} else {
						setTextMarquee(tv_message);
						tv_message.setText(getString(R.string.cardownloading));
						setTextMarquee(tv_message);
					}
					setLoadingTexted = true;
				}
				rl_reload.setVisibility(View.GONE);
				tv_upgrade_fail.setVisibility(View.INVISIBLE);
				ll_reload.setVisibility(View.INVISIBLE);
				btn_cancel_downloading.setVisibility(View.VISIBLE);

			} else if (msg.what == 258) {
				tv_upgrade_fail.setVisibility(View.INVISIBLE);
				ll_reload.setVisibility(View.INVISIBLE);
				btn_cancel_downloading.setVisibility(View.INVISIBLE);
				rl_cancel.setVisibility(View.INVISIBLE);
				rl_reload.setVisibility(View.INVISIBLE);
				if (isPhonePackage) {
					setTextMarquee(tv_message);
					tv_message.setText(getString(R.string.phonedownloadcompleted));
					setTextMarquee(tv_message);
				} else {
					setTextMarquee(tv_message);
					tv_message.setText(getString(R.string.cardownloadcompleted));
					setTextMarquee(tv_message);

				}
			} else if (msg.what == 259) {
				// The failure state shows the error text, the retry button and the cancel layout,
				// with wording depending on package type.
				btn_cancel_downloading.setVisibility(View.INVISIBLE);
				tv_upgrade_fail.setVisibility(View.VISIBLE);
				ll_reload.setVisibility(View.VISIBLE);
				if(isPhonePackage) {
					tv_upgrade_fail.setText(getString(R.string.gengxinshibai));
				}else{
					tv_upgrade_fail.setText(getString(R.string.xiazaishibai));
				}
				rl_cancel.setVisibility(View.VISIBLE);
				rl_reload.setVisibility(View.VISIBLE);
				btn_reload.setText(getString(R.string.chongxinchangshi));

			} else if (msg.what == 261) {//下载完成后关闭页面
				finishByAnim();
			}
		}
	};

	private int doWork() {
		progress++;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return progress;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ma == this) {
			if (instance != null) {
				instance.cancel();
			}
			ma = null;
		}
		// Dropping pending messages, including a delayed 261, stops finishByAnim and view updates
		// from running after destroy.
		mHandler.removeCallbacksAndMessages(null);
		Log.e("guo", "UpgradeActivity------onDestroy");
	}
	private boolean setLoadingTexted = false;

	/**
	 * 开始下载线程
	 */
	private void startDownload() {
		new Thread() {
			public void run() {
				while (progress < 100) {
					progress = doWork();
					Message msg = new Message();
					msg.what = 257;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * A TextView only scrolls as a marquee when it is single-line and selected; focus is enabled
	 * as well, and a null view is ignored.
	 */
	public static void setTextMarquee(TextView tv){
		if(tv != null){
			tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tv.setSingleLine(true);
			tv.setSelected(true);
			tv.setFocusable(true);
			tv.setFocusableInTouchMode(true);
		}
	}
}
