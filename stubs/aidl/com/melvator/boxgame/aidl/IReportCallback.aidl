// Stands for the box app's (com.melvator.boxgame) report callback interface.
package com.melvator.boxgame.aidl;

interface IReportCallback {
    void onReportEvent(String eventName, String eventDesc);
}
