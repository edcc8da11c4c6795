/*
 * Shares a link to QQ through the Tencent SDK. init must come first, because it creates the
 * Tencent instance and one ShareListener. shareToQq packs the title, link, summary and image into
 * a Bundle and starts the share, and onActivityResult forwards the share activity's result so the
 * listener receives its callback.
 */
package com.next.netcraft.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yy.hiidostatis.api.HiidoSDK;

public class QqShareHelper {

    private Context context;
    private Activity activity;

    private ShareListener listener;
    private Tencent tencent;

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // request code used by the QQ share activity
        if(requestCode == 10103){
            Tencent.onActivityResultData(requestCode,resultCode,data,listener);
        }
    }
    public void init(Context context,Activity activity){
        this.context = context;
        this.activity = activity;
        this.listener = new ShareListener();
        // Until init runs, tencent is null and shareToQq builds the bundle but shares nothing.
        this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID",this.context);
    }
    public void shareToQq(String title,String desc,String url,String imageUrl,String comment,int pictureMode){
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putString("targetUrl",url);
        bundle.putString("summary",desc);
        bundle.putString("imageUrl",imageUrl);

        // Only a pictureMode of 1 sets cflag; any other value leaves it out of the bundle.
        if(pictureMode == 1){
            bundle.putInt("cflag",1);
        }

        if(tencent != null){
            tencent.shareToQQ(this.activity,bundle,this.listener);
        }
    }

    /**
     * Reports each share result to the user with a short toast, using the Context passed to init.
     */
    private class ShareListener implements IUiListener{
        @Override
        public void onCancel() {
            Toast.makeText(context,"分享取消！",Toast.LENGTH_SHORT).show();
            Log.e("NetCraft onCancel","");
        }
        @Override
        public void onComplete(Object object) {
            Log.e("NetCraft onComplete","");
            Toast.makeText(context,"分享成功！",Toast.LENGTH_SHORT).show();
            long acid = 0;
            String key = "share_QZone";
            HiidoSDK.a().b(acid,key);
        }
        @Override
        public void onError(UiError uiError) {
            Toast.makeText(context,"分享失败！",Toast.LENGTH_SHORT).show();
            // Logs the SDK's code, message and detail for the failed share.
            Log.e("NetCraft onError:", "code:" + uiError.errorCode + ", msg:" + uiError.errorMessage + ", detail:" + uiError.errorDetail);
        }
    }
}
