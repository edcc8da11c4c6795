package com.next.netcraft.util.login;

/**
 * Receives the outcome of a login.
 */
public interface LoginAgentCallback {
    void onLoginCancel();

    void showLoginToast(String message);

    void setLoginParams(String loginCode, String account, String sessionToken);
}
