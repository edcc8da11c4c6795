// Stand-in for Umeng push's com.umeng.message.IUmengRegisterCallback (served nowhere).
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
