/*
 * A dialog hosts a WebView with a close button and loads a URL when shown. mCallUrl keeps the last
 * URL requested, and mUrl keeps the URL to load, which onPageFinished replaces with the page
 * actually reached. SetUrl sets isNeedLoadUrl to force a load, and show reloads only when the view
 * is not already on mUrl or a new URL was set.
 */
package com.next.netcraft;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class WebViewDialog extends Dialog implements View.OnClickListener{

    private WebView mWebView;
    private TextView mCloseBtn;
    private String mCallUrl;
    private String mUrl;
    private Context mContext;
    private Boolean isNeedLoadUrl;

    /**
     * This constructor sets no content view, web view or URL, unlike the other two.
     */
    public WebViewDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * No URL is given here, so mUrl stays null until SetUrl is called.
     */
    public WebViewDialog(Context context) {
        super(context);
        mContext = context;
        InitView();
    }

    public WebViewDialog(Context context, int theme,String url) {
        super(context, theme);
        mUrl = url;
        mCallUrl = url;
        mContext = context;
        InitView();
    }

    /**
     * Passing the same URL as the last request is ignored, so a page the user navigated to is not
     * reset.
     */
    public void SetUrl(String url){
        if(!url.equals(mCallUrl)){
            isNeedLoadUrl = true;
            mCallUrl = url;
            mUrl = url;
        }
    }
    private void InitView(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.web_dialog, null);
        setContentView(view);
        isNeedLoadUrl = false;
        mWebView = view.findViewById(R.id.web_view);
        mCloseBtn = view.findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(this);
        mWebView.setBackgroundColor(0); // 设置背景色
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        // JavaScript is enabled, and pages loaded from file URLs may access other file and
        // cross-origin content.
        webSettings.setAllowUniversalAccessFromFileURLs(true);

      // 4.4及以上优先使用缓存
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it has expired, and fetches from
        // the network only on a cache miss.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
      }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                // Storing the final URL after redirects or navigation lets the next show find the
                // view already on mUrl and skip a reload.
                mUrl = mWebView.getUrl();
                super.onPageFinished(webView, s);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close_btn:
                this.dismiss();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        String url_str = mWebView.getUrl();
        // Example: after "a" has loaded, SetUrl("b") sets the flag, so show loads "b" and clears
        // the flag. Showing again then does nothing.
        if(mUrl.equals(url_str)&&(!isNeedLoadUrl)){

        }else {
            isNeedLoadUrl = false;
            mWebView.loadUrl(mUrl);
        }
    }
}
