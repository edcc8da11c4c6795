// Stands for the box app's (com.melvator.boxgame) order service interface.
package com.melvator.boxgame.aidl;

import com.melvator.boxgame.aidl.Game;
import com.melvator.boxgame.aidl.IUserCallback;
import com.melvator.boxgame.aidl.IReportCallback;

interface IOrderInfoService {
    void setUserCallback(IUserCallback callback);
    void requestOrder(in Game game, String checkToken, String packageName);
    void registerReportCallback(String gameKey, IReportCallback callback);
}
