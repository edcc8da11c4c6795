// Stand-in for the Hiido statistics SDK's com.yy.hiidostatis.api.HiidoSDK (served nowhere), under
// the obfuscated member names the callers use. Each report is kept in `reports` for a run to read.
package com.yy.hiidostatis.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HiidoSDK {
    /**
     * The real SDK has no such field. Each call from report adds its arguments to this list as one
     * string made by Arrays.toString, such as "[resume, 5, MainActivity]".
     */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private static final HiidoSDK instance = new HiidoSDK();
    private a_2 config = new a_2();

    public enum PageActionReportOption {
        REPORT_ON_FUTURE_RESUME
    }

    /** The SDK's settings. */
    public static class a_2 {
        public int a;
        public boolean e;
    }

    public static HiidoSDK a() {
        return instance;
    }

    private static void report(Object... args) {
        reports.add(Arrays.toString(args));
    }

    public a_2 b() {
        return config;
    }

    public void a(a_2 config) {
        this.config = config;
    }

    public void a(Context context, c option, Object listener) {
        // Nothing is started here: the context and listener are not used, and only the option's
        // value is recorded.
        report("init", option.value);
    }

    public void a(long uid, Activity activity) {
        report("resume", uid, activity.getClass().getSimpleName());
    }

    public void a(Activity activity, PageActionReportOption option) {
        report("pause", activity.getClass().getSimpleName(), option);
    }

    public void a(int tag, String name, String value) {
        report(tag, name, value);
    }

    public void a(int tag, String eid, String type, String code, String message, String exts) {
        report(tag, eid, type, code, message, exts);
    }

    public void a(int tag, String eid, String type, int duration, String exts) {
        report(tag, eid, type, duration, exts);
    }

    public void a(int accountType) {
        report(accountType);
    }

    public void a(String account, String udbSrv, String regType, Map<String, String> exts) {
        report(account, udbSrv, regType, exts);
    }

    public void b(long uid, String eventId) {
        report(uid, eventId);
    }
}
