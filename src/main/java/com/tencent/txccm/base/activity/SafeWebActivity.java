/*
 * Shows a web page in a WebView. onCreate sets the layout, then initView wires the back and close
 * buttons, applies the WebView settings and loads the URL passed in the "web_url" intent extra.
 * Back steps through the WebView history before closing the activity, while close finishes at
 * once. onDestroy tears the WebView down after BaseActivity.onDestroy has run.
 */
package com.tencent.txccm.base.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.tencent.txccm.base.utils.LogUtil;

import app.res.ids.ResourceIds;
import app.res.ids.LayoutIds;

/**
 * Suppresses only the lint warning for enabling JavaScript in configWebSettings.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SafeWebActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SafeWebActivity.class.getSimpleName();

    private WebView webView;


    private void initView() {
        webView = (WebView) findViewById(ResourceIds.webview);
        ImageView ib = ((ImageView) findViewById(ResourceIds.btn_back));
        ib.setColorFilter(0xffFFFFFF);
        ib.setOnClickListener(this);
        findViewById(ResourceIds.btn_close).setOnClickListener(this);
        // Settings are applied before loadUrl so that they take effect for the first page load.
        configWebSettings();
        String url = getIntent().getStringExtra("web_url");
        LogUtil.logDebug(TAG, "url: " + url);
        webView.loadUrl(url);
    }

    @SuppressLint("NewApi")
    private void configWebSettings() {
        WebSettings settings = webView.getSettings();

        //设置运行js脚本
        try {
            // Any exception here is swallowed, so the remaining settings are applied either way.
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {
        }
        //使用默认缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //开启DOM存储功能。
        settings.setDomStorageEnabled(true);
        //允许访问本地文件。
        settings.setAllowFileAccess(true);
        //设置可以支持缩放
        settings.setSupportZoom(true);
        //设置出现缩放工具。
        settings.setBuiltInZoomControls(true);
        //使用宽视图
        settings.setUseWideViewPort(true);
        //网页适应屏幕显示样式的变换
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //不保存表单数据和密码
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        //以概览模式加载页面
        settings.setLoadWithOverviewMode(true);
        //版本兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Scripts in pages loaded from file URLs may not reach other file URLs or content from
            // any other origin, even though file access itself is allowed above.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        // Runs only from API 11 through API 16; on those versions the three named interfaces are
        // removed from the WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This is a static call, so it turns off remote debugging for every WebView in the
            // process, not just this one.
            WebView.setWebContentsDebuggingEnabled(false);
        }
        //隐藏缩放工具
        try {
            // setDisplayZoomControls(false) keeps pinch zoom but hides the on-screen buttons; on
            // platforms without that method it throws NoSuchMethodError, which is caught, and zoom
            // keeps its buttons.
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        } catch (NoSuchMethodError e) {
        }
    }

    @Override
    public void onClick(View view) {
        // Back with history calls goBack and returns; back with no history and close both fall
        // through to finish; any other id returns without action.
        int id = view.getId();
        if (id == ResourceIds.btn_back) {
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        } else if (id != ResourceIds.btn_close) {
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.txccm_webview);
        initView();
    }

    @Override
    protected void onDestroy() {
        // removeAllViews and then destroy release the WebView once BaseActivity.onDestroy has
        // finished.
        super.onDestroy();
        webView.removeAllViews();
        webView.destroy();
    }

}
