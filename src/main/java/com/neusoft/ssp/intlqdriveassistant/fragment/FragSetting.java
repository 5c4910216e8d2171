/*
 * Settings screen fragment that shows whether a newer phone app is known, whether a car has been
 * recognized, and the download or upgrade state of that car's link package. onCreateView runs
 * initView (views plus a broadcast receiver), initListener and initData in that order; initData
 * reads the last car from preferences, looks up its DBInfo, sets Constant.APPID and the local
 * package, then asks the server silently through callBack. Tapping the upgrade row repeats the
 * request through callBackWithDialog, which fills mServerCarPackage and opens one of three
 * dialogs. carTypeStr and carUpdateStr keep the shown resource ids so onResume can re-set the
 * texts.
 */
package com.neusoft.ssp.intlqdriveassistant.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.neusoft.hclink.vlink.AppUpdate;
import com.neusoft.ssp.intlqdriveassistant.ActMain;
import com.neusoft.ssp.intlqdriveassistant.Constant;
import com.neusoft.ssp.intlqdriveassistant.MApplication;
import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.intlqdriveassistant.activity.ActAbout;
import com.neusoft.ssp.intlqdriveassistant.activity.UpgradeActivity;
import com.neusoft.ssp.intlqdriveassistant.base.BaseActivity;
import com.neusoft.ssp.intlqdriveassistant.base.BaseFragment;
import com.neusoft.ssp.intlqdriveassistant.entity.APPInfoEntity;
import com.neusoft.ssp.intlqdriveassistant.entity.CarSysEntity;
import com.neusoft.ssp.intlqdriveassistant.manager.DownLoadManager;
import com.neusoft.ssp.intlqdriveassistant.util.MAppUtil;
import com.neusoft.ssp.intlqdriveassistant.util.MD5Generator;
import com.neusoft.ssp.intlqdriveassistant.util.MUrls;
import com.neusoft.ssp.intlqdriveassistant.util.PreferenceUtil;
import com.neusoft.ssp.intlqdriveassistant.util.RequestUtil;
import com.neusoft.ssp.intlqdriveassistant.widget.MyDialog;
import com.neusoft.ssp.intlqdriveassistant.widget.ViewTitleBar;
import com.neusoft.ssp.qdrive.DBInfo;
import com.neusoft.ssp.qdrive.util.QD_LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment implements the click listener itself, so onClick dispatches on the id of the row that
 * was tapped.
 */
public class FragSetting extends BaseFragment implements View.OnClickListener {
    private ViewTitleBar mTitleBar;
    private LinearLayout mLinearLayout_Version, mLinearLayout_CarType, mLinearLayout_About;
    private ConstraintLayout mLinearLayout_UpgradePackage;
    private TextView mTextView_CarType, mTextView_UpgradePackage;
    private ImageView mImageView_Red_Point_Phone;
    private ImageView mImageView_Red_Point_Car;
    private TextView chejishengjibao;
    private TextView check_new_version;
    private TextView vechile;
    private TextView about;

    /**
     * Filled once from MApplication in initView; the phone red point is driven by
     * ActMain.phonePackage instead.
     */
    private boolean haveNewVersion;

    private String mLocalCarType = "";
    private String mLocalCarFactory = "";

    /**
     * Static, so it is shared by every instance of this fragment; it delays the opening of
     * UpgradeActivity by one second, and onDestroy clears every pending message on it.
     */
    public static Handler mDownLoadDelayHandler  = new Handler();

    /**
     * Configuration row for the recognized car; stays null when no car is stored or the lookup
     * fails, and onClick then ignores the upgrade row.
     */
    private DBInfo dbInfo = null;
    /**
     * Car type and factory as returned by dbInfo; these, not the raw preference strings, build the
     * request parameters and the package paths.
     */
    private String CAR_TYPE = "";//车型
    private String FACTORY_TYPE = "";//车厂
    private CarSysEntity mLocalCarPackage = null;
    /**
     * Built from the matching server entry in callBackWithDialog and handed to UpgradeActivity; it
     * is never reset, so it keeps the last match across requests.
     */
    private CarSysEntity mServerCarPackage = null;
    private CarSysEntity mPhonePackage = null;


    /**
     * String resource ids currently shown for the car type and package state, reapplied by
     * refreshView; initData sets both on each of its paths before onResume runs.
     */
    private int carTypeStr;
    private int carUpdateStr;


    /**
     * Kept as fields so that a dialog which was open can be shown again when the view is recreated
     * or resumed.
     */
    private MyDialog mPhoneVersionRemindDialog;
    private MyDialog mLinkPackageRemindDialog;

    private DownLoadManager mDownLoadManager;
    private String mDownloadPath;
    private String mMD5;

    /**
     * Receiver created in initView and unregistered in onDestroy; it reacts to a finished car
     * package download and to a completed car recognition.
     */
    private BroadcastReceiver mDownloadOkReceiver; //车机APP下载完成后，通知设置页修改显示，广播接收者

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.qd_frag_setting, container, false);
        initView(rootView);
        initListener();
        initData();
        Log.e("setting_ui","FragSetting");
        //重新进入页面后，查看当前是否有需要显示的升级提示
        if(mPhoneVersionRemindDialog!=null){
            mPhoneVersionRemindDialog.showDialog();
        }
        if(mLinkPackageRemindDialog!=null){
            mLinkPackageRemindDialog.showDialog();
        }
        return rootView;
    }

    private void initView(View rootView) {
        mLinearLayout_Version = rootView.findViewById(R.id.ll_check_version);
        mLinearLayout_UpgradePackage = rootView.findViewById(R.id.ll_upgrade_package);
        mLinearLayout_CarType = rootView.findViewById(R.id.ll_car_type);
        mLinearLayout_About = rootView.findViewById(R.id.ll_about);
        mImageView_Red_Point_Phone = rootView.findViewById(R.id.iv_red_icon);
        mImageView_Red_Point_Car = rootView.findViewById(R.id.iv_red_icon_car);
        mTextView_UpgradePackage = rootView.findViewById(R.id.tv_upgrade_package_state);
        //增加TextView的滚动公告设置
        chejishengjibao = rootView.findViewById(R.id.chejishengjibao);
        check_new_version = rootView.findViewById(R.id.check_new_version);
        vechile = rootView.findViewById(R.id.vechile);
        about = rootView.findViewById(R.id.about);
        // Both texts are made single-line marquees so long translated labels scroll instead of
        // being cut off.
        setTextMarquee(chejishengjibao);
        setTextMarquee(mTextView_UpgradePackage);

        mTextView_CarType = rootView.findViewById(R.id.tv_car_type_state);
        mTitleBar = rootView.findViewById(R.id.qd_frag_setting_title);
        mTitleBar.setContext(getActivity());
        mTitleBar.setCenterTv(R.string.shezhi);
        haveNewVersion = MApplication.getInstance().haveNewPhoneVersion();//是否需要升级的手机APP状态位
        // The phone red point is visible only while ActMain holds a phone package; notifyPhoneRed
        // repeats this check later.
        if (ActMain.phonePackage != null) {
            mImageView_Red_Point_Phone.setVisibility(View.VISIBLE);
        } else {
            mImageView_Red_Point_Phone.setVisibility(View.INVISIBLE);
        }

        mDownloadOkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A finished download marks the package as downloaded at once, hides the car red
                // point, and then reruns initData to refresh paths and ask the server again.
                if (intent.getAction().equals("car_down_ok")) {
                    mTextView_UpgradePackage.setText(getString(R.string.yixiazai));
                    carUpdateStr=R.string.yixiazai;
                    setTextMarquee(mTextView_UpgradePackage);
                    mImageView_Red_Point_Car.setVisibility(View.INVISIBLE);
                    //重新更新数据
                    initData();
                }else if(intent.getAction().equals("have_recognized")){
                    //车型识别完成
                    initData();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("car_down_ok");//文件下载完成动作
        intentFilter.addAction("have_recognized");//车型识别完成
        // Registered on the hosting activity, so the activity must be present when the view is
        // created; onDestroy unregisters it on the same activity.
        getActivity().registerReceiver(mDownloadOkReceiver, intentFilter);
    }

    private void initListener() {
        mLinearLayout_Version.setOnClickListener(FragSetting.this);
        mLinearLayout_UpgradePackage.setOnClickListener(FragSetting.this);
        mLinearLayout_CarType.setOnClickListener(FragSetting.this);
        mLinearLayout_About.setOnClickListener(FragSetting.this);
    }

    /**
     * Rebuilds all car state from preferences and local files; it runs from onCreateView and again
     * from the receiver, and each run that reaches the end sends one silent server request.
     */
    private void initData() {
        MUrls.skipServiceAddress();
        mLocalCarType = PreferenceUtil.getLastCar(getContext());
        mLocalCarFactory = PreferenceUtil.getLastFactory(getContext());

        Log.e("setting_data","MyLastCar:"+mLocalCarType);
        Log.e("setting_data","MyLastCar:"+mLocalCarFactory);
        // An empty or null value for either car type or factory counts as no car recognized, and
        // the package state then reads "none".
        if (mLocalCarType == null || "".equals(mLocalCarType) || mLocalCarFactory == null || "".equals(mLocalCarFactory)) {
            //未识别到车
            mTextView_CarType.setText(getString(R.string.weishibie));
            carTypeStr=R.string.weishibie;
            mTextView_UpgradePackage.setText(getString(R.string.wu));
            carUpdateStr=R.string.wu;
            setTextMarquee(mTextView_UpgradePackage);
        } else {
            Log.e("setting_data","获取本地车场车型不为null");
            //获得车的路径，判断更新包是否已经下载
            String NEW_CAR_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Qdrive/car/" + mLocalCarFactory+"/" + mLocalCarType;
            mTextView_CarType.setText(getString(R.string.yishibie));
            carTypeStr=R.string.yishibie;
            if (new File(NEW_CAR_DIR).exists()) {
                mTextView_UpgradePackage.setText(getString(R.string.yixiazai));
                carUpdateStr=R.string.yixiazai;
                setTextMarquee(mTextView_UpgradePackage);
            } else {
                mTextView_UpgradePackage.setText(getString(R.string.weixiazai));
                carUpdateStr=R.string.weixiazai;
                setTextMarquee(mTextView_UpgradePackage);
            }

            dbInfo = getDbByFacAndCar(mLocalCarFactory, mLocalCarType);
            // Without a DBInfo row the method stops here, so the APPID, local package and download
            // path keep whatever an earlier run left.
            if (dbInfo == null) {
                Log.e("setting_data","查询db3对象为-----db3 is null");
                return;
            }
            MAppUtil.printPath(new File(MApplication.getInstance().getFilesDir().getPath()));
            // The presence of this file under the SD path chooses the test APPID; when it is
            // absent the normal APPID is used, and an exception while checking also falls back to
            // the test id.
            File file = new File(MUrls.getSDPath() + "/phoneassis/jwcl_zh");
            try {
                if(!file.exists()){
                    Log.e("setting_data","db3 isnt exist");
                    Constant.APPID = dbInfo.getLinkappid();
                }else{
                    Log.e("setting_data","db3 is exist");
                    Constant.APPID = dbInfo.getLinkappidtest();
                }
            } catch (Exception e) {
                Log.e("setting_data","db3 exception");
                Constant.APPID = dbInfo.getLinkappidtest();
                e.printStackTrace();
            }
            CAR_TYPE = dbInfo.getType();//车型
            FACTORY_TYPE = dbInfo.getFac();//车厂
            Log.e("111111","车型："+CAR_TYPE+"车厂:"+FACTORY_TYPE);
            // Local package record saved in preferences for this car; it provides the installed
            // car version and the package file name.
            mLocalCarPackage = PreferenceUtil.getCarSys(getContext(), CAR_TYPE, FACTORY_TYPE);//获得Car包对象---Car的Version和APPId
            mDownLoadManager = DownLoadManager.getInstance((BaseActivity) getActivity());//下载类
            // Path to the local package file; when the local package is null or its version is the
            // empty string the path ends in the car folder itself. A null version is not equal to
            // the empty string, so it still uses the file name.
            mDownloadPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Qdrive/car/" + FACTORY_TYPE + "/" + CAR_TYPE + "/" + (mLocalCarPackage != null && !"".equals(mLocalCarPackage.getCarVersion()) ? mLocalCarPackage.getFileName() : "");
            try {
                // A failed MD5 calculation is only printed; mMD5 then keeps its previous value.
                mMD5 = MD5Generator.getMD5EncryptedFile(mDownloadPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With no local package record the state is forced to "none", replacing the downloaded
            // or not-downloaded text set above, and no server request is made.
            if (mLocalCarPackage == null) {
                Log.e("setting_data","查询本地车机对象为null");
                mTextView_UpgradePackage.setText(getString(R.string.wu));
                carUpdateStr=R.string.wu;
                setTextMarquee(mTextView_UpgradePackage);
            } else {
                Log.e("setting_data","走了初始化获取车机链路升级包状态");
                //获取车机链路升级包信息
                getCarPackageInfo();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_about:
                // The activity can be gone when the click arrives, so the about page is opened
                // only while it is attached.
                if(getActivity()==null){
                    return;
                }
                getActivity().startActivity(new Intent(getContext(), ActAbout.class));
                break;
            case R.id.ll_check_version:
                // Passes the package ActMain found; null means the phone app is current and a
                // single-button notice is shown.
                showPhoneVersionRemindDialog(ActMain.phonePackage);
                break;
            case R.id.ll_upgrade_package:
                // The upgrade row needs both the car configuration and a local package record,
                // because the callback reads the local version and the paths built from them.
                if(dbInfo==null||mLocalCarPackage==null){
                    //如果车机配置内容为null，则无法进行下载按钮的点击交互
                    return;
                }
                // Called before each request, as initData also does, and then the server is asked
                // again with the dialog callback.
                MUrls.skipServiceAddress();
                getCarPackageInfoWithDialog();
                break;
        }
    }

    /**
     * 显示需要下载/升级手机版本的相关提示
     */
    private void showPhoneVersionRemindDialog(final CarSysEntity appinfo) {
        // Only one phone dialog is kept; an open one is dismissed before the field is replaced.
        if(mPhoneVersionRemindDialog!=null){
            mPhoneVersionRemindDialog.dismiss();
        }
        if (appinfo == null) {
            mPhoneVersionRemindDialog = new MyDialog.MyDialogBuilder(getContext()).setContextText(R.string.zuixinbanben).setLeftButton(R.string.queding, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPhoneVersionRemindDialog.dismiss();
                }
            }).create();
        } else {
            mPhoneVersionRemindDialog = new MyDialog.MyDialogBuilder(getContext()).setContextText(R.string.upgradeornotqdrive).setLeftButton(R.string.update, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UpgradeActivity.class);
                    Bundle bundle = new Bundle();
                    // Flags the entity as the phone package before it is serialized into the
                    // bundle under the key "car", which UpgradeActivity receives.
                    appinfo.setPhonePackage(true);//表示手机更新包
                    bundle.putSerializable("car", appinfo);
                    intent.putExtras(bundle);
                    mPhoneVersionRemindDialog.dismiss();
                    startActivityByAnim(intent);
                }
            }).setrightButton(R.string.quxiao, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPhoneVersionRemindDialog.dismiss();
                }
            }).create();

        }
        mPhoneVersionRemindDialog.show();
    }

    /**
     * 显示车机链路包信息
     */
    private void showLinkPackageUpgradeDialog(boolean isNeedDownload, boolean isDownloadOK) {
        // Flag order decides the dialog: isNeedDownload wins and offers a download, else
        // isDownloadOK offers an upgrade, else the user is offered deletion of the local package.
        if(mLinkPackageRemindDialog!=null){
            mLinkPackageRemindDialog.dismiss();
        }
        if (isNeedDownload) {//需要下载
            mLinkPackageRemindDialog = new MyDialog.MyDialogBuilder(getContext()).
                    setContextText(R.string.downloadornotcarpackage).
                    setLeftButton(R.string.download, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The launch waits one second on the shared static handler; if
                            // onDestroy runs first, the pending launch is dropped.
                            if (mServerCarPackage != null && mDownLoadDelayHandler != null) {
                                mDownLoadDelayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(getActivity(), UpgradeActivity.class);
                                        Bundle bundle = new Bundle();
                                        // Marks the server entity as a car package, not a phone
                                        // package, before it is passed to UpgradeActivity.
                                        mServerCarPackage.setPhonePackage(false);
                                        bundle.putSerializable("car", mServerCarPackage);
                                        intent.putExtras(bundle);
                                        startActivityByAnim(intent);
                                    }
                                },1000);
                            }
                            mLinkPackageRemindDialog.dismiss();
                        }
                    }).setrightButton(R.string.quxiao, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mLinkPackageRemindDialog.dismiss();

                        }
                    }).create();
        } else if (isDownloadOK) {//可以升级
            mLinkPackageRemindDialog = new MyDialog.MyDialogBuilder(getContext()).setContextText(R.string.upgradeornotcarpackage).setLeftButton(R.string.update, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mServerCarPackage != null && mDownLoadDelayHandler != null) {
                        mDownLoadDelayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //跳转到升级界面，同时把当前的链路包信息获取
                                Intent intent = new Intent(getActivity(), UpgradeActivity.class);
                                Bundle bundle = new Bundle();
                                mServerCarPackage.setPhonePackage(false);
                                bundle.putSerializable("car", mServerCarPackage);
                                intent.putExtras(bundle);
                                startActivityByAnim(intent);
                            }
                        },1000);
                    }
                    mLinkPackageRemindDialog.dismiss();
                }
            }).setrightButton(R.string.quxiao, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLinkPackageRemindDialog.dismiss();
                }
            }).create();
        } else {//删除安装包
            mLinkPackageRemindDialog = new MyDialog.MyDialogBuilder(getContext()).setContextText(R.string.shanchuchejibao).setLeftButton(R.string.queding, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion runs on a fresh Handler after one second, so onDestroy's clearing
                    // of the static handler does not cancel it, while the label turns to
                    // not-downloaded at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //1代表车机链路安装包，2表示手机端APP安装包
                            mDownLoadManager.DeleteFolder(mDownLoadManager.generatePath(FACTORY_TYPE, CAR_TYPE, 1));
                        }
                    }, 1000);
                    mTextView_UpgradePackage.setText(getString(R.string.weixiazai));
                    carUpdateStr=R.string.weixiazai;
                    setTextMarquee(mTextView_UpgradePackage);
                    mLinkPackageRemindDialog.dismiss();
                }
            }).setrightButton(R.string.quxiao, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLinkPackageRemindDialog.dismiss();
                }
            }).create();
        }
        mLinkPackageRemindDialog.show();

    }

    /**
     * Reads the configuration row from the application database for a factory and car pair and
     * logs what was found; the caller handles a null result.
     */
    private DBInfo getDbByFacAndCar(String factory, String car) {
        QD_LogUtil.i("11111  factory==" + factory+"---car=="+car);
        DBInfo dbInfo = MApplication.dbu.getDBInfo(factory, car);
        if(dbInfo!=null){
            QD_LogUtil.i("11111 factory=="+dbInfo.getFac());
            QD_LogUtil.i("11111 type=="+dbInfo.getType());
        }


        return dbInfo;
    }

    /**
     * 车机链路包新增callBack 增加升级dialog
     */
    RequestUtil.MResponseListener<String> callBackWithDialog = new RequestUtil.MResponseListener<String>() {
        @Override
        public void onResponse(String response) {
            // The settings page may have left the screen before the answer came.
            if (!isAdded()) {
                return;
            }
            // The response must be JSON with a status field equal to the text "200"; its result
            // text is parsed by Gson into a list of APPInfoEntity. A missing field throws
            // JSONException, which is only printed.
            try {
                String appinfo;
                Log.e("11111 链路升级 response: ",response);
                Log.e("11111", "lianlu response:"+response);
                JSONObject obj = new JSONObject(response);
                if (obj.getString("status").equals("200")) {
                    appinfo = obj.getString("result");
                    Gson gson = new Gson();
                    List<APPInfoEntity> infali = gson.fromJson(appinfo, new TypeToken<List<APPInfoEntity>>() {}.getType());
                    if (infali != null && infali.size() > 0) {
                        for (APPInfoEntity info : infali) {
                            Log.e("11111", "service APPID = "+info.getAppId()+"local APPID = "+Constant.APPID);
                            if (info != null && info.getAppId() != null && info.getAppId().equals(Constant.APPID)) {
                                // Without a local car version nothing can be compared, so the
                                // whole response is dropped here, including the toast below.
                                if (mLocalCarPackage.getCarVersion() == null || "".equals(mLocalCarPackage.getCarVersion())) {
                                    return;
                                }
                                // A negative result is treated as the server version being newer
                                // than the local one.
                                int plane = AppUpdate.compareVersion(mLocalCarPackage.getCarVersion(), info.getVersion());//比较本地下载车机版本号
                                mServerCarPackage = new CarSysEntity(CAR_TYPE, FACTORY_TYPE, info.getVersion(), "");
                                mServerCarPackage.setCarVersion(info.getVersion());//保存服务器上的车机配置升级包
                                // Download URL, file name and check value come from the car part
                                // of the entry's package info.
                                mServerCarPackage.setUrl(info.getPackageInfo().getCar().getUrl());
                                mServerCarPackage.setFileName(info.getPackageInfo().getCar().getPackageName());
                                mServerCarPackage.setMD5(info.getPackageInfo().getCar().getApkCheck());//车机链路升级的MD5验证

                                //本地文件是否存在
                                if (new File(mDownloadPath).exists()) {
                                    if (plane < 0) {
                                        //需要升级
                                        mServerCarPackage.setNeedUpdate(true);
                                        //服务器版本比较高
                                        //展示提示升级链路的提示框---需要升级
                                        showLinkPackageUpgradeDialog(false, true);
                                    } else {
                                        //本地apk安装包中 暂不需要升级
                                        mServerCarPackage.setNeedUpdate(false);
                                        showLinkPackageUpgradeDialog(false, false);
                                    }
                                } else {
                                    //不需要升级
                                    mServerCarPackage.setNeedUpdate(false);
                                    showLinkPackageUpgradeDialog(true, false);
                                }

                            }
                        }
                        //如果没有获取到mServerCarPackage
                        if(mServerCarPackage==null){
                            Toast.makeText(getContext(),R.string.server_not_car_soft,Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getContext(),R.string.server_not_car_soft,Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getContext(),R.string.server_not_car_soft,Toast.LENGTH_SHORT).show();
                    Log.e("11111", "服务器获取车机包异常！");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("11111", "服务器获取车机包网络请求异常！");
        }
    };


    /**
     * 车机链路包新增callBack 不增加升级dialog
     */
    RequestUtil.MResponseListener<String> callBack = new RequestUtil.MResponseListener<String>() {
        @Override
        public void onResponse(String response) {
            // The settings page may have left the screen before the answer came.
            if (!isAdded()) {
                return;
            }
            try {
                String appinfo;
                Log.e("11111 链路升级 response: ",response);
                JSONObject obj = new JSONObject(response);
                if (obj.getString("status").equals("200")) {
                    appinfo = obj.getString("result");
                    Gson gson = new Gson();
                    List<APPInfoEntity> infali = gson.fromJson(appinfo, new TypeToken<List<APPInfoEntity>>() {}.getType());
                    if (infali != null && infali.size() > 0) {
                        for (APPInfoEntity info : infali) {
                            Log.e("11111", "服务器上的APPID = "+info.getAppId()+"本地的APPID = "+Constant.APPID);
                            if (info != null && info.getAppId() != null && info.getAppId().equals(Constant.APPID)) {
                                // initData calls this request only when mLocalCarPackage is not
                                // null, so reading its version here is covered on that path.
                                int plane = AppUpdate.compareVersion(mLocalCarPackage.getCarVersion(), info.getVersion());//比较本地下载车机版本号
                                //本地存在车机配置安装包
                                if (new File(mDownloadPath).exists()) {
                                    // A newer server version shows the update label and the red
                                    // point; otherwise a present file reads as downloaded and an
                                    // absent file as not downloaded.
                                    if (plane < 0) {
                                        mTextView_UpgradePackage.setText(getString(R.string.update));
                                        carUpdateStr=R.string.update;
                                        setTextMarquee(mTextView_UpgradePackage);
                                        mImageView_Red_Point_Car.setVisibility(View.VISIBLE);
                                    } else {
                                    mTextView_UpgradePackage.setText(getString(R.string.yixiazai));
                                    carUpdateStr=R.string.yixiazai;
                                    setTextMarquee(mTextView_UpgradePackage);
                                    mImageView_Red_Point_Car.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    mTextView_UpgradePackage.setText(getString(R.string.weixiazai));
                                    carUpdateStr=R.string.weixiazai;
                                    setTextMarquee(mTextView_UpgradePackage);
                                    mImageView_Red_Point_Car.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                } else {
                    Log.e("11111", "服务器获取车机包异常！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("11111", "服务器获取车机包网络请求异常！");
        }
    };

    /**
     * 获得车机链路包信息
     */
    private void getCarPackageInfo() {
        // Asks the app list service for packages of this factory and car type, with callBack
        // handling the answer.
        HashMap<String, String> params = new HashMap<>();
        params.put("vehicleFactoryName", FACTORY_TYPE);
        params.put("vehicleType", CAR_TYPE);
        Log.e("11111", "Constant.URL_INUSE = "+Constant.URL_INUSE+"　　　URLAPPLIST = " + MUrls.URLAPPLIST+"时间戳 = "+System.currentTimeMillis());
        RequestUtil.getInstance().volleyStringGet(MUrls.URLAPPLIST, params, getContext(), callBack);
    }

    /**
     * 获得车机链路包信息(Dialog)
     */
    private void getCarPackageInfoWithDialog() {
        // Same request as getCarPackageInfo, answered by callBackWithDialog so the user gets a
        // prompt.
        HashMap<String, String> params = new HashMap<>();
        params.put("vehicleFactoryName", FACTORY_TYPE);
        params.put("vehicleType", CAR_TYPE);
        Log.e("11111", "Constant.URL_INUSE = "+Constant.URL_INUSE+"　　　URLAPPLIST = " + MUrls.URLAPPLIST+"时间戳 = "+System.currentTimeMillis());
        RequestUtil.getInstance().volleyStringGet(MUrls.URLAPPLIST, params, getContext(), callBackWithDialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView; removeCallbacksAndMessages with null then
        // clears every pending task on the shared static handler.
        getActivity().unregisterReceiver(mDownloadOkReceiver);//反注册广播
        if(mDownLoadDelayHandler!=null){
            mDownLoadDelayHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 使TextView(单行)达到滚动效果
     */

    public static void setTextMarquee(TextView tv){
        if (tv != null){
            tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tv.setSingleLine(true);
            tv.setSelected(true);
            tv.setFocusable(true);
            tv.setFocusableInTouchMode(true);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        Log.e("setting_ui","FragSetting onresume");
        // The title bar and the labels are reloaded each time the page resumes, and kept dialogs
        // are shown again.
        mTitleBar.reFreshTextview();
        if(mPhoneVersionRemindDialog!=null){
            mPhoneVersionRemindDialog.showDialog();
        }
        if(mLinkPackageRemindDialog!=null){
            mLinkPackageRemindDialog.showDialog();
        }
        refreshView();}
    /**
     * Re-reads every label from resources, using the stored ids for the two state texts, so the
     * page follows the current locale.
     */
    private void refreshView(){
        chejishengjibao.setText(getString(R.string.chejishengjibao));
        check_new_version.setText(getString(R.string.jianchaxinbanben));
        vechile.setText(getString(R.string.chexing));
        about.setText(getString(R.string.guanyu));
        mTextView_CarType.setText(getString(carTypeStr));
        mTextView_UpgradePackage.setText(getString(carUpdateStr));
    }
    /**
     * Lets other code refresh the phone red point; the null check covers calls made before the
     * view has been created.
     */
    public void notifyPhoneRed(){
        if(mImageView_Red_Point_Phone!=null){
            if (ActMain.phonePackage != null) {
                mImageView_Red_Point_Phone.setVisibility(View.VISIBLE);
            } else {
                mImageView_Red_Point_Phone.setVisibility(View.INVISIBLE);
            }
        }
    }
}
