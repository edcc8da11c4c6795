// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (served nowhere): keeps each
// call it is given in `events`, so that a run can read it.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Context context) {
        events.add("onResume");
    }

    public static void onPause(Context context) {
        events.add("onPause");
    }

    public static void onEvent(Context context, String eventId) {
        events.add("onEvent(" + eventId + ")");
    }
}
