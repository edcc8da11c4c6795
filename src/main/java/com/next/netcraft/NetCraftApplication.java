/*
 * Starts the app through Tinker with every patch type enabled, and names YWorldApplicationLike as
 * the delegate that carries the real startup work.
 */
package com.next.netcraft;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class NetCraftApplication extends TinkerApplication {

    public NetCraftApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.next.netcraft.YWorldApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
