/*
 * Shows web content in a WebView, either loading a URL (types 0 and 4) or rendering an HTML string
 * passed in the Intent (other types). The static startActivity packs the type, URL and content
 * extras, and initView reads them back, configures the settings and starts loading. A clicked link
 * with one fixed prefix fetches protocol text by code through getNewUrl and opens it in a new
 * instance as type 1, while other links load in the same view. The back key walks the WebView
 * history first, and onDestroy detaches and destroys the view.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.tendcloud.tenddata.TCAgent;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

public class WebViewActivity extends BaseActivity {
    private static final String TAG = "WebViewActivity";
    public static final String CONTENT_URL = "content_url";
    public static final String CONTENT = "content";
    public static final String TYPE = "type";
    private int type;
    private String url;
    private String content;
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Both url and content are always put into the Intent; initView decides by type which one is
     * used.
     */
    public static void startActivity(Context context, int type, String url, String content) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(CONTENT_URL, url);
        intent.putExtra(CONTENT, content);
        intent.putExtra(TYPE, type);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (type == 4) {
            TCAgent.onPageStart(this, "访问资讯详情页");
        }
    }

    @Override
    public void initView() {
        if (getIntent() != null) {
            type = getIntent().getIntExtra(TYPE, -1);
            url = getIntent().getStringExtra(CONTENT_URL);
            if (type == 1) {
                // Content is read only for type 1; other non-URL types reach loadDataWithBaseURL
                // with content still null.
                content = getIntent().getStringExtra(CONTENT);
                Log.d(TAG, "onCreate ---: " + content);
            }
        }
        TextView back = findViewById(R.id.back);
        back.setOnClickListener(view -> finish());

        TextView title = findViewById(R.id.title);
        if (type == 4) {
            title.setText("资讯详情");
        }

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.web_view);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setAllowFileAccess(false);
        settings.setLoadWithOverviewMode(true);
        // A cached copy is used whenever one exists, even if stale; the network is used only on a
        // cache miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        //获取焦点
        webView.requestFocus();
        //加载的url
        if (type == 0 || type == 4) {
            // A null or empty URL becomes an empty string instead of being passed to loadUrl as
            // null.
            String loadurl = TextUtils.isEmpty(url) ? "" : url;
            webView.loadUrl(loadurl);
        } else {
            webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content blocking is set only on API 21 and above, where the setting exists.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        //设置webviewClient
        webView.setWebViewClient(new WebViewClient() {

            //网页跳转
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so the WebView never handles a link itself: matching
                // links open the fetched protocol page, and all others are loaded manually into
                // this same view.
                if (url != null && url.startsWith("http://appdoc")) {
                    Log.d(TAG, "shouldOverrideUrlLoading: " + url);
                    getNewUrl("yundun");
                } else {
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted: 开始加载！！");
                super.onPageStarted(view, url, favicon);
            }

            //页面加载完成
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished: 加载完成...");
                super.onPageFinished(view, url);
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is visible and shows the current percentage until progress reaches 100,
                // then it is hidden.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }

            }
        });
    }


    /**
     * On code 1 it clears the cache, disk files included, then opens a new instance of type 1
     * whose HTML is the trimmed content. Other codes do nothing, errors go to App.showError, and
     * the request is disposed at ON_DESTROY.
     */
    private void getNewUrl(String code) {
        RetrofitClient.getInstance(this).getApi().getProtocolByCode(code)
                .compose(RxScheduler.Flo_io_main())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    if (bean.getCode() == 1) {
                        webView.clearCache(true);
                        startActivity(this, 1, "", bean.getData().getContent().toString().trim());
                    }

                }, App::showError);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history and leaves the activity only when there is no
        // earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (type == 4) {
            TCAgent.onPageEnd(this, "访问资讯详情页");
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The view is blanked and its history cleared, then removed from its parent before
            // destroy() is called; setting the field to null makes a second pass skip this block.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }
}
