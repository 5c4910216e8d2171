/*
 * Hosts the dial screens as three tabs: call logs, frequent contacts and the dialer. Each tab runs
 * its own activity inside this ActivityGroup. onCreate sets the layout, registers with
 * ActivityControl and calls parseHorizontalTab, which loads the three tab icons and passes the
 * TabHost to createHorizontalTab to build icon-only tabs. The lifecycle overrides only add a
 * verbose log line under the tag dial====.
 */
package com.neusoft.hclink.dial;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.neusoft.hclink.ActivityControl;
import com.neusoft.hclink.R;
import com.neusoft.hclink.aoa.HCLinkLog;

public class StartPhonecall extends ActivityGroup {

    Drawable icon_tab_1;// 定义Tab的图标(通话记录)
    Drawable icon_tab_2;// 定义Tab的图标(常用联系人)
    Drawable icon_tab_3;// 定义Tab的图标(拨号)
    private long exitTime = 0;	

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dial_startphonecall);
        ActivityControl.getInstance().addActivity(this);
        parseHorizontalTab();
    }


	private void parseHorizontalTab() {
	    // setup with the local activity manager must run before addTab, because tab content given
	    // as an Intent is launched through that manager.
	    final TabHost tabhost = (TabHost) findViewById(R.id.tabHost);
	    //Tab里添加视图
	    tabhost.setup(getLocalActivityManager());

	    //读取资源文件生成三个Tab的Drawable
	    icon_tab_1 = getResources().getDrawable(R.drawable.dial_tag_calllog);
	    icon_tab_2 = getResources().getDrawable(R.drawable.dial_tag_frequentlycontacts);
	    icon_tab_3 = getResources().getDrawable(R.drawable.dial_tag_dial);

	    //调用创建水平Tab方法
	    createHorizontalTab(tabhost);
	}
	


    /**
     * Tabs are indexed in the order they are added: 0 is call log, 1 is frequent contacts, 2 is
     * dial. setCurrentTab(2) therefore opens on the dialer.
     */
    private void createHorizontalTab(final TabHost tabhost) {

        //创建一个TabHost.TabSpec的对象，并设置它的标识
        //调用 TabSpec.setIndicator()设置Tab的标签（图标）
    	
        tabhost.addTab(tabhost.newTabSpec("tab1")
            .setIndicator(createIndicatorView(this, tabhost, icon_tab_1))
            .setContent(new Intent(this, CallLogs.class)));//启动另一个Activity（用Intent调用）
        
        tabhost.addTab(tabhost.newTabSpec("tab2")
            .setIndicator(createIndicatorView(this, tabhost, icon_tab_2))
            .setContent(new Intent(this, FrequentlyContacts.class)));
        
        tabhost.addTab(tabhost.newTabSpec("tab3")
            .setIndicator(createIndicatorView(this, tabhost, icon_tab_3))
            .setContent(new Intent(this, Dial.class)));
        tabhost.setCurrentTab(2);//当前页

        //设置Tab的方向
        tabhost.getTabWidget().setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The tab widget is passed as parent only so the layout params resolve; attachToRoot is false
     * because addTab attaches the indicator itself.
     */
    private View createIndicatorView(Context context, TabHost tabhost,
            Drawable drawable) {
        //读取自定义的水平方向的Tab的布局
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabIndicator = inflater.inflate(
                R.layout.dial_tab_indicator_horizontal, 
                tabhost.getTabWidget(), 
                false);
        //Tab的图标
        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
        // The icon child is the only part of the indicator filled in here.
        icon.setImageDrawable(drawable);
        return tabIndicator;
    }
    
	/**
	 * Like the other lifecycle callbacks below, this does nothing beyond the superclass call and a
	 * log line.
	 */
	protected void onDestroy() {
		super.onDestroy();
		HCLinkLog.v("dial====", "onDestroy");
	};
	

	@Override
	protected void onStart() {
		super.onStart();
		HCLinkLog.v("dial====", "onStart");
	}
	
	protected void onRestart() {
		super.onRestart();
		HCLinkLog.v("dial====", "onRestart");
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		HCLinkLog.v("dial====", "onResume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		HCLinkLog.v("dial====", "onPause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		HCLinkLog.v("dial====", "onStop");
	}

}
