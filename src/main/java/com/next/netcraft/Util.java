/*
 * Static helpers report whether the app is debuggable, give VM and native heap memory figures,
 * convert between dp and px using display density, and format byte counts as megabyte labels.
 * APP_DBG stays false until init runs. The dp and px conversions depend on YWorldApplicationLike's
 * default application being set.
 */
package com.next.netcraft;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import java.text.DecimalFormat;

public class Util {
    public static boolean APP_DBG = false;

	public static void init(Context context) {
		APP_DBG = isApkDebugable(context);
	}
    public static boolean isApkDebugable(Context context) {
        boolean result = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Any exception while reading the flags leaves the result false.
            result = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
        return result;
    }
    public static long getVMTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}

	public static long getAllocatedVMMemory() {
		// Used VM memory is the current heap total minus its free part.
		return getVMTotalMemory() - getFreeVMMemory();
	}

	public static long getFreeVMMemory() {
		return Runtime.getRuntime().freeMemory();
	}

	public static long getNativeHeapAllocatedSize() {
		return Debug.getNativeHeapAllocatedSize();
	}

	public static long getNativeHeapFreeSize() {
		return Debug.getNativeHeapFreeSize();
	}

	public static long getNativeHeapSize() {
		return Debug.getNativeHeapSize();
	}

	public static int px2dp(float px) {
		float scale = YWorldApplicationLike.getDefaultApplication().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds non-negative values to the nearest integer: 75 px at density 2.0 gives
		// 37.5 + 0.5, which truncates to 38.
		return (int) (px / scale + 0.5f);
	}

	public static int dp2px(float dp) {
		float scale = YWorldApplicationLike.getDefaultApplication().getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

    public static String parse(String tag, long byteSize) {
        // The "##.##" pattern keeps at most two decimals, so tag "A" with 13107200 bytes gives
        // "A:12.5MB".
        DecimalFormat df = new DecimalFormat("##.##");
        String memoryDesc = String.format("%s:%sMB", tag,
                df.format((float) byteSize / 1024 / 1024));
        return memoryDesc;
    }
}
