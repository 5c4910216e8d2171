/*
 * Shows one of three help pages in a WebView, picking the page from an integer intent extra and
 * the address from the device locale's country and language. onCreate finds the views and
 * registers a locale-change receiver, then initData creates the WebView through createWv and loads
 * a page through init. Each page title the WebView reports is localized, pushed onto titleStack
 * and shown in the title bar, and each back step pops that stack alongside wv.goBack. The reload
 * button and onDestroy tear the WebView down with destroyWv, which nulls wv, so createWv must run
 * again before init can load.
 */
package com.neusoft.ssp.intlqdriveassistant.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.intlqdriveassistant.base.BaseActivity;
import com.neusoft.ssp.intlqdriveassistant.widget.ViewTitleBar;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Stack;

/**
 * @Description: 网页内容页
 */

public class ActWeb extends BaseActivity {
	private static final String TAG = ActWeb.class.getSimpleName();

	private ViewGroup ly;
	private View emptyView;
	private View loadingView;
	private ViewTitleBar titleBar;
	private WebView wv;
	private View reloadBt;

	private BroadcastReceiver receiver;

	/**
	 * Base of all six page addresses and the only host that shouldOverrideUrlLoading lets load
	 * inside the WebView; the addresses differ only in folder (NL3_CH or NL3_EN) and file name.
	 */
	private static String HOST = "http://www.carlink-help.example";
	private static String WEBURL_CN_HELP = HOST + "/upload/file/NL3/NL3_CH/help.html";
	private static String WEBURL_CN_LINKED_PRO = HOST + "/upload/file/NL3/NL3_CH/linked_pro.html";
	private static String WEBURL_CN_LINKING_PRO = HOST + "/upload/file/NL3/NL3_CH/linking_pro.html";
	private static String WEBURL_EN_HELP = HOST + "/upload/file/NL3/NL3_EN/help.html";
	private static String WEBURL_EN_LINKED_PRO = HOST + "/upload/file/NL3/NL3_EN/linked_pro.html";
	private static String WEBURL_EN_LINKING_PRO = HOST + "/upload/file/NL3/NL3_EN/linking_pro.html";
	/**
	 * Passed to init as the address to load; init swaps in a page address only for urltype 0, 1 or
	 * 2. It is also compared with the stack top to decide when to blank the title.
	 */
	private String url;
	/**
	 * Maps a language code, or "default", to that language's "page not available" title;
	 * setCenterTvWebNotFound uses the values to recognize such a title and the keys to translate
	 * it.
	 */
	private HashMap<String, String> webNotFound =new HashMap();
	public static final String INTENT_KEY_URL = "url";
	/**
	 * Page selector from the intent: 0 help, 1 linking page, 2 linked page; any other value makes
	 * init load its argument unchanged.
	 */
	private int urltype =-1;
	/**
	 * One entry is pushed per onReceivedTitle and one popped per back step, so the top follows the
	 * title of the page on screen.
	 */
	Stack<String> titleStack = new Stack();
	/**
	 * Set by the locale receiver and cleared at the end of init, so onResume reloads only when a
	 * locale change has not yet been loaded.
	 */
	private boolean needload = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("webdev","web oncreate");
		setContentView(R.layout.qd_act_web);
		ly = (ViewGroup) findViewById(R.id.qd_frag_webview_ly);
		emptyView = findViewById(R.id.qd_frag_webview_emptyview);
		reloadBt = findViewById(R.id.qd_reloadbt);
		loadingView = findViewById(R.id.qd_frag_webview_loading);
		titleBar = (ViewTitleBar) findViewById(R.id.qd_frag_web_title);
		titleBar.setContext(this);
		// 增加对中英文切换监听
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				needload = true;
				init(url);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		registerReceiver(receiver, filter);

		initData();

	}

	private void initData() {
		// Requires the activity to be started with extras; a missing key gives -1, which selects
		// no page in init.
		urltype = getIntent().getExtras().getInt(INTENT_KEY_URL, -1);

		titleBar.setLeftBackBtn(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same back handling as onKeyDown: pop the title, hide the error view and step
				// back, or close the activity when there is no history.
				if (wv.canGoBack()) {
					if (!titleStack.isEmpty()) {
						titleStack.pop();
					}
					emptyView.setVisibility(View.GONE);
					wv.goBack();
				} else
					finishByAnim();
			}
		});
		loadingView.setBackgroundColor(getResources().getColor(
				R.color.transparent_color));
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		// Reload builds a new WebView instead of reloading the old one; destroyWv must run before
		// createWv, and init after it, because init uses wv.
		reloadBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				destroyWv();
				createWv();
				init(url);
				emptyView.setVisibility(View.GONE);
			}
		});
		/**
		 * 创建 WebView
		 */
		createWv();
		// Must follow createWv, since init calls methods on wv.
		init(url);


		/**
		 * 各语言的“网页无法打开”标题
		 */
		webNotFound.put("ar","صفحة الويب غير متاحة");
		webNotFound.put("es","Página web no disponible");
		webNotFound.put("fa","صفحه وب در دسترس نیست");
		webNotFound.put("fr","Page Web non disponible");
		webNotFound.put("it","Pagina web non disponibile");
		webNotFound.put("pt","Página Web não disponível");
		webNotFound.put("ru","Не удалось открыть веб-страницу");
		webNotFound.put("uk","Веб-сторінка недоступна");
		webNotFound.put("zh","网页无法打开");
		webNotFound.put("default","Webpage not available");
	}


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		destroyWv();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needload)
		init(url);

        // Re-translates a "not available" title already shown, for example after the language
        // changed while the activity was in the background.
        String strTiel = titleBar.getCenterTv().getText().toString();
        setCenterTvWebNotFound(strTiel);
	}

    /**
     * If the title equals any stored "not available" text it is replaced by the entry for the
     * current language, else by "default"; other titles pass through. Example: language "de" with
     * title "网页无法打开" finds no "de" key and shows "Webpage not available". Returns the text it put
     * in the title bar.
     */
    private String setCenterTvWebNotFound(String tile) {
        String language = getResources().getConfiguration().locale.getLanguage();
        Log.e("setCenterTvWebNotFound",""+language+"--title:"+tile+"boolean:"+webNotFound.containsValue(tile)+"-webNotFound.size:"+webNotFound.size());
        if (webNotFound.containsValue(tile)){
            String strTitle = webNotFound.get(language);
            if(TextUtils.isEmpty(strTitle)){
                tile = webNotFound.get("default");
            }else{
                tile = strTitle;
            }
        }
        titleBar.setCenterTv(tile);
        return tile;
    }

    @SuppressLint("SetJavaScriptEnabled")
	private void createWv() {
		wv = new WebView(this);
		wv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Cached copies are used even when expired; the network is used only for pages not in the
		// cache.
		wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv.getSettings().setSupportMultipleWindows(true);
		// Page scripts reach JavaScriptObject under the name "NativeInterface".
		wv.addJavascriptInterface(new JavaScriptObject(this), "NativeInterface");

		// One of three places (with onPageFinished and progress 100) that end the loading state
		// and show the stack top as title; a top equal to url is the page's address standing in
		// for a title, so the title is blanked.
		wv.setPictureListener(new WebView.PictureListener() {
			@Override
			public void onNewPicture(WebView view, Picture picture) {
				Log.e(TAG, "new picture invisible");
				loadingView.setVisibility(View.GONE);
				if (wv != null)
				wv.setVisibility(View.VISIBLE);
				if (!titleStack.isEmpty()) {
					Log.e("webtitle","titleStack.lastElement()"+titleStack.lastElement());
					if (titleStack.lastElement().equals(url))
						titleBar.setCenterTv("");
					else
						titleBar.setCenterTv(titleStack.lastElement());
				}
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request,
										WebResourceError error) {
				// Shows the empty view with its reload button; back navigation and reload hide it
				// again.
				emptyView.setVisibility(View.VISIBLE);
				super.onReceivedError(view, request, error);
			}
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the help site's pages stay in this view, with its script bridge. Any other
				// link opens in the phone's browser.
				if (Uri.parse(HOST).getHost().equalsIgnoreCase(String.valueOf(Uri.parse(url).getHost()))) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Log.e(TAG, "no app opens " + url);
					}
				}
				// Returning true keeps the WebView from handling the link itself; links on the
				// help host are loaded explicitly above.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.e(TAG, "visible");
				// The WebView stays hidden behind the loading view until one of the three
				// completion callbacks shows it.
				loadingView.setVisibility(View.VISIBLE);
				wv.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.e(TAG, "page finished invisible");
				loadingView.setVisibility(View.GONE);
				wv.setVisibility(View.VISIBLE);
				if (!titleStack.isEmpty()) {
					Log.e("webtitle","titleStack.lastElement()"+titleStack.lastElement());
					if (titleStack.lastElement().equals(url))
						titleBar.setCenterTv("");
					else
						titleBar.setCenterTv(titleStack.lastElement());
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 JsResult result) {
				// Alerts become short toasts; returning true tells the WebView the alert is
				// handled, so it shows no dialog of its own.
				showShortToast(message);
				return true;
			}

			@Override
			public boolean onJsTimeout() {
				wv.setVisibility(View.VISIBLE);
				return super.onJsTimeout();
			}

			/**
			 * 网页标题变化的时候被调用
			 */
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.e("onReceivedTitle","title:"+title);
                // The title is localized before it is pushed, so the stack holds exactly the text
                // shown.
                title = setCenterTvWebNotFound(title);
                titleStack.push(title);
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only the final progress step ends the loading state; earlier steps leave the
				// WebView hidden.
				if (newProgress == 100) {
					Log.e(TAG, "progress100 invisible");
					loadingView.setVisibility(View.GONE);
					wv.setVisibility(View.VISIBLE);
					if (!titleStack.isEmpty()) {
						Log.e("webtitle","titleStack.lastElement()"+titleStack.lastElement());
						if (titleStack.lastElement().equals(url))
							titleBar.setCenterTv("");
						else
							titleBar.setCenterTv(titleStack.lastElement());
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		ly.addView(wv);
	}

	private void init(String currentUrl) {
		// The country decides between the Chinese pages and the others; the language then picks
		// the translated folder for the others.
		String country = getResources().getConfiguration().locale.getCountry();
		String language = getResources().getConfiguration().locale.getLanguage();
		// Example: urltype 0, country "US", language "fr" gives the English help address with
		// NL3_EN replaced by NL3_French.
		switch (urltype) {
			case 0:
				if (country.equals("CN")) {
				    currentUrl = WEBURL_CN_HELP;
				}else{
				    currentUrl = generateUrl(language,WEBURL_EN_HELP);
				}
				break;
			case 1:
				if (country.equals("CN")){
				    currentUrl = WEBURL_CN_LINKING_PRO;
				}else{
				    currentUrl = generateUrl(language,WEBURL_EN_LINKING_PRO);
				}
				break;
			case 2:
				if (country.equals("CN")) {
				    currentUrl = WEBURL_CN_LINKED_PRO;
					
				} else{
				    currentUrl = generateUrl(language,WEBURL_EN_LINKED_PRO);
				}
				break;
		}
		// Stops any load in progress and shows the loading view before the new address starts.
		wv.stopLoading();
		wv.removeAllViews();
		Log.e(TAG, "visible");
		loadingView.setVisibility(View.VISIBLE);
		wv.setVisibility(View.INVISIBLE);
		wv.loadUrl(currentUrl);
		this.needload = false;
	}

    private String generateUrl(String language,String currentUrl) {
        // Swaps the NL3_EN folder in an English address for a translated one. Example: "ru" turns
        // ".../NL3_EN/linked_pro.html" into ".../NL3_Russian/linked_pro.html"; an unlisted
        // language such as "de", or "zh" outside CN, keeps NL3_EN.
        String targetLan = "NL3_EN";
        switch (language){
                case "uk":
                    targetLan = "NL3_Ukrainian";
                    break;
                case "it":
                    targetLan = "NL3_Italian";
                    break;
                case "ru":
                    targetLan = "NL3_Russian";
                    break;
                case "fa":
                    targetLan = "NL3_Persian";
                    break;
                case "es":
                    targetLan = "NL3_Spanish";
                    break;
                case "pt":
                    targetLan = "NL3_Portuguese";
                    break;
                case "fr":
                    targetLan = "NL3_French";
                    break;
                case "ar":
                    targetLan = "NL3_Arab";
                    break;
                default:
                    targetLan = "NL3_EN";
                    break;
        }
        return currentUrl.replace("NL3_EN",targetLan);
    }








	/**
	 * 通过反射清除 WebView 内部的静态回调引用
	 */
	public void releaseAllWebViewCallback() {
		// Sets the static sConfigCallback field to null through reflection: below API 16 it is
		// found by following the types of WebView's mWebViewCore and mBrowserFrame fields,
		// otherwise by loading BrowserFrame by name. A missing class or field, or denied access,
		// is ignored.
		if (Build.VERSION.SDK_INT < 16) {
			try {
				Field field = WebView.class.getDeclaredField("mWebViewCore");
				field = field.getType().getDeclaredField("mBrowserFrame");
				field = field.getType().getDeclaredField("sConfigCallback");
				field.setAccessible(true);
				field.set(null, null);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
			}
		} else {
			try {
				Class<?> sConfigCallback = Class.forName("android.webkit.BrowserFrame");
				Field sConfigCallbackField = sConfigCallback.getDeclaredField("sConfigCallback");
				if (sConfigCallbackField != null) {
					sConfigCallbackField.setAccessible(true);
					sConfigCallbackField.set(null, null);
				}
			} catch (NoSuchFieldException e) {
			} catch (ClassNotFoundException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}

	/**
	 * Detaches wv from its parent, which also removes every other child of that parent, then
	 * clears its state, destroys it and nulls the field; a second call returns at once.
	 */
	private void destroyWv() {
		if (wv == null)
			return;
		ViewParent parent = wv.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(wv);
			((ViewGroup) parent).removeAllViews();
		}
		wv.clearAnimation();
		wv.clearDisappearingChildren();
		wv.clearFormData();
		wv.clearMatches();
		wv.clearSslPreferences();
		wv.removeAllViewsInLayout();
		wv.removeAllViews();
		wv.setVisibility(View.GONE);
		wv.clearFormData();
		wv.clearCache(true);
		wv.getSettings().setJavaScriptEnabled(false);
		wv.setWebViewClient(null);
		wv.setWebChromeClient(null);
		wv.pauseTimers();
		wv.stopLoading();
		wv.getSettings().setJavaScriptEnabled(false);
		wv.clearHistory();
		wv.clearView();
		wv.removeAllViews();
		wv.setTag(null);
		wv.destroy();
		wv.removeJavascriptInterface("wx");
		wv = null;
		releaseAllWebViewCallback();
		System.gc();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed while the WebView has history; otherwise back closes the
		// activity with its animation and the event also goes on to super.
		if (wv != null && keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			if (!titleStack.isEmpty()) {
				titleStack.pop();
			}
			emptyView.setVisibility(View.GONE);
			wv.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishByAnim();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Its annotated methods are callable from page scripts, which run them off the UI thread, so
	 * work that touches the activity is posted with runOnUiThread.
	 */
	final class JavaScriptObject {
		private Context mContxt;

		public JavaScriptObject(Context c) {
			mContxt = c;
		}

		@JavascriptInterface
		public void checkPermission() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					checkAndShow();
				}
			});
		}
	}

}
