package com.next.netcraft.util.login;

import android.content.Intent;

/**
 * A channel's login, driven by NCNativeActivity's events.
 */
public interface LoginAgent {
    void setCallback(LoginAgentCallback callback);

    void login();

    void reLogin();

    void onResume();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
