/*
 * Lists installed apps from AppUtil.getAppInfos in a three-column grid and lets the user pick some
 * to add to the chosen-app set held by MApplication. The title's right text shows the running
 * total. Its button merges the adapter's picks into MApplication, asks the parent FragApp to
 * rebuild its pages, then pops this fragment. The fragment must therefore be hosted as a child of
 * FragApp.
 */
package com.neusoft.ssp.intlqdriveassistant.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.ssp.intlqdriveassistant.MApplication;
import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.intlqdriveassistant.adapter.FragAddAppAdapter;
import com.neusoft.ssp.intlqdriveassistant.base.BaseFragment;
import com.neusoft.ssp.intlqdriveassistant.entity.APPEntity;
import com.neusoft.ssp.intlqdriveassistant.util.AppUtil;
import com.neusoft.ssp.intlqdriveassistant.util.MPhoneUtil;
import com.neusoft.ssp.intlqdriveassistant.widget.GridSpacingItemDecoration;
import com.neusoft.ssp.intlqdriveassistant.widget.ViewTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 添加应用页面
 */
public class FragAddApp extends BaseFragment {
    private ViewTitleBar titleBar;
    private RecyclerView rv;
    private FragAddAppAdapter adapter;
  /**
   * Passed to the adapter's constructor. A tap toasts the app name and a long press toasts the
   * package name.
   */
  FragAddAppAdapter.MRVListener listener = new FragAddAppAdapter.MRVListener() {
        @Override
        public void onItemClick(View v, int position, APPEntity entity) {
            showShortToast(entity.getAppName());
        }

        @Override
        public void onItemLongClick(View v, int position, APPEntity entity) {
           showShortToast(entity.getPackageName());
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.qd_frag_add_app, container, false);
        rv = v.findViewById(R.id.qd_frag_add_app_rv);
        titleBar = v.findViewById(R.id.qd_frag_add_app_title);
        titleBar.setContext(getActivity());
        init();
        return v;
    }

    private void init() {
        // The first count shown covers only the apps already chosen; picks made on this page are
        // added by the listener further down.
        titleBar.setCenterTv(R.string.guanliyingyong)
                .setRightTv(R.string.wanchengcount, MApplication.getInstance().getChoosedAppList().size(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Nothing is merged before the adapter exists. The cast requires
                                // the parent fragment to be a FragApp.
                                if (adapter != null) {
                                    MApplication.getInstance().addChoosedAppList(adapter.getChoosedApp());
                                    ((FragApp) getParentFragment()).refreshPages();
                                    popFragmentStack();
                                }
                            }
                        })
                .setLeftBackBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popFragmentStack();
                    }
                });

        List<APPEntity> list = new ArrayList<>();
        // A null map from AppUtil leaves the grid empty instead of failing.
        Map<String, APPEntity> appinfos = AppUtil.getAppInfos();
        if(appinfos != null){
            list.addAll(appinfos.values());
        }
        rv.setLayoutManager(new GridLayoutManager(getActivity(),3));
        rv.addItemDecoration(new GridSpacingItemDecoration(3,
                MPhoneUtil.dip2px(getActivity(), 18),
                MPhoneUtil.dip2px(getActivity(), 12),
                MPhoneUtil.dip2px(getActivity(),21)));

        adapter = new FragAddAppAdapter(list, getActivity(),listener);
        // Recomputes the title count on every item tap as the number already chosen plus the
        // number picked here. For example, 4 chosen and 2 picked shows 6.
        adapter.setMRListener(new FragAddAppAdapter.MRVListener() {
            @Override
            public void onItemClick(View v, int position, APPEntity entity) {
                titleBar.setRightTv(
                        R.string.wanchengcount,
                        MApplication.getInstance().getChoosedAppList().size() + adapter.getChoosedApp().size());
            }

            @Override
            public void onItemLongClick(View v, int position, APPEntity entity) {

            }
        });
        rv.setAdapter(adapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the title bar text each time the page becomes active.
        titleBar.reFreshTextview();
    }
}
