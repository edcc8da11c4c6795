// Stands for the box app's (com.melvator.boxgame) user callback interface.
package com.melvator.boxgame.aidl;

interface IUserCallback {
    void onLogout();
    void onGameStart(String gameId, String gameLogoUrl);
    void onLogin(String buId, String mcboxKey, String packageName, int brandId);
}
