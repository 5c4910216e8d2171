/*
 * Shows the user's chosen apps from MApplication in a ViewPager, six per page, with a dot
 * indicator, and manages a delete mode. refreshPages is the one rebuild path. init, the title
 * button, deletions, onHiddenChanged and FragAddApp all call it, and each call throws away the old
 * pages and adapters and builds new ones from MApplication. isDeleteMode and currentPage are
 * fields, so they survive rebuilds. The delete-confirmation MyDialog is created once and then
 * reused with new text and a new action.
 */
package com.neusoft.ssp.intlqdriveassistant.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.neusoft.ssp.intlqdriveassistant.MApplication;
import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.intlqdriveassistant.adapter.fragapp.AppAdapter;
import com.neusoft.ssp.intlqdriveassistant.adapter.fragapp.MPagerAdapter;
import com.neusoft.ssp.intlqdriveassistant.base.BaseFragment;
import com.neusoft.ssp.intlqdriveassistant.entity.APPEntity;
import com.neusoft.ssp.intlqdriveassistant.util.MAppUtil;
import com.neusoft.ssp.intlqdriveassistant.widget.AnimDianView;
import com.neusoft.ssp.intlqdriveassistant.widget.MyDialog;
import com.neusoft.ssp.intlqdriveassistant.widget.ViewTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * app界面
 */
public class FragApp extends BaseFragment {
    private ViewPager viewPager; //app分页viewpager
    private AnimDianView mdianView; // 小圆点的视图
    private ViewGroup layout;
    private ArrayList<View> views = new ArrayList<View>();
    /**
     * Shared by every page. refreshPages passes it into each new AppAdapter, and the long-press
     * handler pushes it into the existing adapters.
     */
    private Boolean isDeleteMode = false; //是否为删除模式
    private ViewTitleBar tb;
    /**
     * Built on the first delete request and kept afterwards, so onCreateView and onResume can show
     * it again.
     */
    private MyDialog myDialog;
    private LayoutInflater inflater;
    /**
     * Language recorded when the view is created; onResume compares against it to detect a locale
     * change.
     */
    private String localeLanguage;
    //应用适配器
    private List<AppAdapter> appAdapterList;
    /**
     * Index of the page to restore after a rebuild, kept up to date by MyPagerChangeListener.
     */
    private int currentPage = 0; //当前页面

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.qd_frag_app, container, false);
        tb = view.findViewById(R.id.qd_frag_app_title);
        tb.setContext(getActivity());
        mdianView = (AnimDianView) view.findViewById(R.id.qd_frag_app_dian);//分页
        viewPager = (ViewPager) view.findViewById(R.id.qd_frag_app_vp);
        layout = (ViewGroup) view.findViewById(R.id.qd_frag_app_flyout);
        init();
        localeLanguage = getResources().getConfiguration().locale.getLanguage();

        Log.e("jiang", "FragAppOnCreate" + localeLanguage);
        // A dialog exists here only if one was created before the view was rebuilt; in that case
        // it is shown again.
        if (myDialog != null) {
            Log.e("jiang", "myDialog==null");
            myDialog.showDialog();
        }
        return view;
    }

    @Override
    public void onResume() {
        tb.reFreshTextview();
        Log.e("jiang", "FragAppOnresume" + localeLanguage);
        // Shows an existing dialog again only when the language differs from the recorded one. The
        // new language is then recorded, so this happens once per change.
        if (!localeLanguage.equals(getResources().getConfiguration().locale.getLanguage())) {
            localeLanguage = getResources().getConfiguration().locale.getLanguage();
            Log.e("jiang", "localchange");
            if (myDialog != null) {
                Log.e("jiang", "myDialog==null");
                myDialog.showDialog();
            }
        }
        super.onResume();

    }

    private void init() {
        appAdapterList = new ArrayList<AppAdapter>();
        tb.setCenterTv(R.string.yingyongzhongxin)
                .setRightTv(R.string.bianji, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles delete mode and rebuilds every page, so each new adapter gets
                        // the new mode and the button label changes.
                        if (isDeleteMode) {
                            isDeleteMode = false;
                            tb.setRightTv(R.string.bianji);
                            refreshPages();
                        } else {
                            isDeleteMode = true;
                            tb.setRightTv(R.string.wancheng);
                            refreshPages();
                        }
                    }
                });


        refreshPages();
    }


    public void refreshPages() {
        // Removes the old page views and adapters first, so pages from the previous build do not
        // stay next to the new ones.
        viewPager.removeAllViews();
        views.clear();
        appAdapterList.clear();
        Map<String, APPEntity> choosedAppList = MApplication.getInstance().getChoosedAppList();
        // With no chosen apps there is nothing to delete, so delete mode is switched off and the
        // right button text is cleared.
        if (choosedAppList == null || choosedAppList.size() == 0) {
            isDeleteMode = false;
            tb.setRightTv("");
        } else {
            if (isDeleteMode) {
                tb.setRightTv(R.string.wancheng);
            } else {
                tb.setRightTv(R.string.bianji);
            }
        }
        List<APPEntity> list = new ArrayList<>();
        if (MApplication.getInstance().getChoosedAppList() != null) {
            list.addAll(MApplication.getInstance().getChoosedAppList().values());
        }
        //将所有的list数据拆成多页，每页6个
        List<List<APPEntity>> pagesList = new ArrayList<List<APPEntity>>();
        // Splits the list into slices of six. subList returns views backed by list, which is local
        // and not changed afterwards. Example: 13 apps give pages of 6, 6 and 1.
        for (int pageCount = 0; pageCount < list.size(); pageCount += 6) {
            //每个pagesListItem保存的都是每一页的图标数据集合
            List<APPEntity> pagesListItem;
            if (list.size() > (pageCount + 6)) {
                pagesListItem = list.subList(pageCount, pageCount + 6);
            } else {
                pagesListItem = list.subList(pageCount, list.size());
            }
            pagesList.add(pagesListItem);
        }

        //添加一页
        if (pagesList.size() > 0 && pagesList.get(pagesList.size() - 1).size() == 6) {
            // When the last page is full, for example 12 apps giving 6 and 6, an empty page is
            // added; with no apps, a single empty page is created. There is therefore always at
            // least one page, and a full last page is followed by a page with no data. The click
            // handler treats the position just past a page's data as the add entry.
            pagesList.add(new ArrayList<APPEntity>());
        } else if (pagesList.size() == 0) {
            pagesList.add(new ArrayList<APPEntity>());
        }
        for (int pageCount = 0; pageCount < pagesList.size(); pageCount++) {
            View a_pageGridView = inflater.inflate(R.layout.qd_frag_page_app,
                    viewPager, false);
            final GridView gv = (GridView) a_pageGridView.findViewById(R.id.qd_frag_page_app_gv);
            AppAdapter appAdapter = new AppAdapter(pagesList.get(pageCount),
                    getActivity());
            // Each adapter gets its page index and the current mode before it is attached to the
            // grid.
            appAdapter.setPagePosi(pageCount);
            appAdapter.setDeleteMode(isDeleteMode);
            gv.setAdapter(appAdapter);

            appAdapterList.add(appAdapter);
            appAdapter.setDeleteClickListener(new AppAdapter.ItemDeleteClickListener() {
                @Override
                public void onItemDeleteClick(int position, View v) {
                    // Looks the app up through this grid's own adapter, because position counts
                    // from the start of this page.
                    final APPEntity appEntity = (APPEntity) ((AppAdapter) gv.getAdapter())
                            .getDatas().get(position);
                    // The first use builds the dialog with both buttons. Later uses replace only
                    // the message and the delete action, since each request captures a different
                    // appEntity; the cancel action from the first build stays.
                    if (myDialog == null) {
                        myDialog = new MyDialog.MyDialogBuilder(getActivity())
                                .setContextText(R.string.shifoushanchu, appEntity.getAppName())
                                .setLeftButton(R.string.shanchu, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String packgeName = appEntity.getPackageName();
                                        // Removes the app by package name, then rebuilds the pages
                                        // so the app disappears and the page count can shrink.
                                        MApplication.getInstance().removeChoosedAppList(packgeName);
                                        refreshPages();
                                        myDialog.dismiss();
                                    }
                                })
                                .setrightButton(R.string.quxiao, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        myDialog.dismiss();
                                    }
                                }).create();
                    } else {
                        myDialog.setContextStr(R.string.shifoushanchu, appEntity.getAppName());

                        myDialog.setOnPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String packgeName = appEntity.getPackageName();
                                MApplication.getInstance().removeChoosedAppList(packgeName);
                                refreshPages();
                                myDialog.dismiss();
                            }
                        });
                    }
                    myDialog.show();
                }


            });
            gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                                               View view, int position, long id) {
                    // A long press on an app, not on the position past the data, turns delete mode
                    // on and applies it to every page's adapter without a rebuild. Returning true
                    // consumes the press, so no item click follows.
                    if (null != appAdapterList
                            && ((AppAdapter) gv.getAdapter()).getDatas().size() != position) {
                        if (!isDeleteMode) {
                            isDeleteMode = true;
                            tb.setRightTv(R.string.wancheng);
                        }
                        for (AppAdapter appAdapter : appAdapterList) {
                            appAdapter.setDeleteMode(isDeleteMode);
                            appAdapter.notifyDataSetChanged();
                        }

                    }
                    return true;
                }

            });

            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Outside delete mode, a position equal to the page's data size opens
                    // FragAddApp in this fragment's container. Any other position launches that
                    // app by package name and shows a toast if it fails to open.
                    if (!isDeleteMode) {
                        if (((AppAdapter) gv.getAdapter()).getDatas().size() == position) {
                            autoSkipFragment(FragAddApp.class, R.id.qd_frag_app_flyout, null);
                        } else {
                            boolean ret = MAppUtil.openApp(getActivity(), ((APPEntity) ((AppAdapter) gv.getAdapter()).getDatas().get(position)).getPackageName());
                            if (!ret) {
                                showShortToast(getString(R.string.dakaishibai));
                            }
                        }
                    } else {//删除操作
                        int showDatasSize = ((AppAdapter) gv.getAdapter()).getDatas().size();


                    }
                }

            });
            views.add(a_pageGridView);
        }
        MPagerAdapter viewPagerAdapter = new MPagerAdapter(views);
        viewPager.setAdapter(viewPagerAdapter);

        // Hides the dots when there is only one page; otherwise shows one dot per page.
        if (pagesList.size() < 2) {
            mdianView.setVisibility(View.GONE);
        } else {
            mdianView.setVisibility(View.VISIBLE);
            mdianView.setDianCount(pagesList.size());
        }
        // Falls back to the first page when the remembered page no longer exists, for example
        // after deleting the only app on the last page.
        if (currentPage >= viewPagerAdapter.getCount()) {
            currentPage = 0;
        }
        mdianView.setSelectPosition(currentPage);
        mdianView.requestLayout();
        mdianView.invalidate();
        viewPager.setOnPageChangeListener(new MyPagerChangeListener());
        // Restores the remembered page in the new adapter.
        viewPager.setCurrentItem(currentPage);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Rebuilds whenever visibility changes, hidden or shown, so changes made to MApplication's
        // list elsewhere appear.
        refreshPages();
        super.onHiddenChanged(hidden);
    }

    /**
     * Keeps the dots and currentPage in step with the pager. Scroll offsets drive the dot
     * animation, selecting a page moves the highlighted dot, and the idle scroll state ends the
     * animation.
     */
    class MyPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                mdianView.onPageScrollEnd();
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            mdianView.setSelectPosition(arg0);
            currentPage = arg0;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            mdianView.onPageScrolled(arg0, arg1, arg2);
        }

    }

}
