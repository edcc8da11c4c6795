// Stand-in for Umeng game analytics' com.umeng.analytics.game.UMGameAgent (served nowhere): keeps
// each call it is given in `events`, so that a run can read it.
package com.umeng.analytics.game;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMGameAgent {
    /**
     * The real UMGameAgent has no such field. Single calls on this list are synchronized, but
     * reading through it needs synchronized(events), since the list locks each call alone.
     */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void setDebugMode(boolean on) {
        events.add("setDebugMode(" + on + ")");
    }

    public static void init(Context context) {
        events.add("init");
    }

    public static void onResume(Context context) {
        events.add("onResume");
    }

    public static void onPause(Context context) {
        events.add("onPause");
    }

    public static void pay(double cash, double coin, int source) {
        events.add("pay(" + cash + ", " + coin + ", " + source + ")");
    }

    public static void pay(double cash, String item, int amount, double price, int source) {
        events.add("pay(" + cash + ", " + item + ", " + amount + ", " + price + ", " + source + ")");
    }

    public static void buy(String item, int amount, double price) {
        events.add("buy(" + item + ", " + amount + ", " + price + ")");
    }

    public static void use(String item, int amount, double price) {
        events.add("use(" + item + ", " + amount + ", " + price + ")");
    }

    public static void bonus(double coin, int trigger) {
        events.add("bonus(" + coin + ", " + trigger + ")");
    }

    public static void reportError(Context context, String error) {
        events.add("reportError(" + error + ")");
    }
}
