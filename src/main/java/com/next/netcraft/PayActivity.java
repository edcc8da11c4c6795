/*
 * Takes a "way" and a "url" extra and starts either an Alipay payment or a Weixin web payment,
 * then hands the outcome to the caller. For "Zfb" a background thread calls PayTask and posts the
 * raw result string to resultHandler, which pulls out resultStatus and maps it to a message. For
 * "Weixin" the url is loaded into the WebView, whose client passes any weixin pay link to an
 * external activity under request code 100. The return from that activity is treated as success.
 * Every path ends in finishWithMessage, which also resets the static openCount guard.
 */
package com.next.netcraft;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.umeng.message.PushAgent;

import java.util.List;

/**
 * Runs one payment at a time in a hidden WebView and reports back through finishWithMessage.
 * Success gives RESULT_OK with an empty "msg"; anything else gives RESULT_CANCELED with a message.
 */
public class PayActivity extends Activity {
    private WebView webView;

    private String payUrl = "";

    /**
     * Static: set while a payment is in progress, so only the PayActivity that started it reads the
     * extras; finishWithMessage clears it for the next payment.
     */
    static int openCount = 0;


    /**
     * Created with the activity on the main thread, so handleMessage runs there and may finish the
     * activity; what 1 is the only message the payment thread sends.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.i("pay", "alipay msg - " + msg.obj.toString());
                    String result = (String) msg.obj;
                    String resultcode="";
                    // The result is split on semicolons and the segment that starts with
                    // resultStatus is parsed; if none matches, resultcode stays empty and the
                    // payment is reported as failed.
                    String[] results = result.split(";");
                    String resultStatusText = "resultStatus";
                    for(String resultParam: results) {
                        Log.i("pay", "resultParam - " + resultParam);
                        if(resultParam.startsWith(resultStatusText)) {
                            resultcode = extractResultParam(resultParam, resultStatusText);
                            Log.i("pay", "alipay " + resultStatusText + " - " + resultcode);
                        }
                    }
                    // 9000 gives an empty message and therefore RESULT_OK; 8000 gets its own
                    // message, and any other code gets the failure message, and both of these lead
                    // to RESULT_CANCELED.
                    finishWithMessage(TextUtils.equals(resultcode, "9000")?
                            "": (TextUtils.equals(resultcode, "8000")? "支付结果确认中" : "支付失败"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns the text between "paramName={" and the last closing brace; for example,
     * resultStatus={9000} gives valueStart 14 and valueEnd 18, so the result is 9000.
     */
    private String extractResultParam(String resultStatus, String paramName) {
        String paramText = paramName + "={";
        int paramStart = resultStatus.indexOf(paramText);
        int valueStart = paramStart + paramText.length();
        int valueEnd = resultStatus.lastIndexOf("}");
        return resultStatus.substring(valueStart, valueEnd);
    }

    private void startAlipayPay() {
        // PayTask.pay blocks until the payment ends, so it runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                String result = alipay.pay(payUrl, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        }).start();
    }

    private void loadWeixinPay(String url) {
        // The page is loaded only when the Weixin app is present; otherwise the activity ends at
        // once with a not-installed message.
        if(isWeixinInstalled()) {
            webView.loadUrl(url);
        }else {
            finishWithMessage("没有安装微信");
        }
    }

    /**
     * Scans every installed package for the Weixin package name; a null list counts as not
     * installed.
     */
    public boolean isWeixinInstalled() {
        final PackageManager packageManager = this.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null)
        {
            for (int i = 0; i < pinfo.size(); i++)
            {
                if (pinfo.get(i).packageName.equals("com.tencent.mm"))
                {
                    return true;
                }
            }
        }
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PushAgent.getInstance(this).onAppStart();

        Log.i("pay", "on create------" + Integer.toString(openCount) + " pos:"+toString());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay);

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.clearCache(true);
        // The WebView stays hidden and only follows the payment page's redirects until a weixin
        // pay link appears.
        webView.setVisibility(View.GONE);
        webView.setWebViewClient(new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("pay", "load url:" + url);
                    if(url.indexOf("weixin://wap/pay") != -1) {
                        Log.i("pay", "inner load url:");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivityForResult(intent, 100);
                    }else {
                        view.loadUrl(url);
                    }
                return true;
            }
        });

        // Only an instance created while openCount is 0 reads the extras and starts a payment; an
        // instance created while a payment is in progress just shows the layout.
        if(openCount == 0){
            openCount++;

            Bundle args = getIntent().getExtras();
            // Missing or empty extras end the activity with an error message; a way other than Zfb
            // or Weixin starts nothing.
            if(args !=null && args.size()>0) {
                String payway = args.getString("way");
                payUrl = args.getString("url");
                Log.i("pay", "payway:" + payway);
                if(payway.compareTo("Zfb") == 0) {
                    startAlipayPay();
                }else if(payway.compareTo("Weixin") == 0) {
                    loadWeixinPay(payUrl);
                }
            }else {
                finishWithMessage("订单异常");
            }

        }

    }

    private void finishWithMessage(String msg) {
        // openCount is reset before finishing so the next PayActivity can start a payment.
        openCount = 0;
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        if(msg.isEmpty()) {
            setResult(RESULT_OK, intent);
        }else {
            setResult(RESULT_CANCELED, intent);
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("pay","onactivityresult  requsetcode:"+requestCode+" - resultcode:"+resultCode);

        // Any return under request 100 is reported as success with an empty message, whatever
        // resultCode the other activity set.
        if (requestCode == 100) {
            finishWithMessage("");
        }

    }
}
