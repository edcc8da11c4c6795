package com.next.netcraft.util.login;

import android.app.Activity;
import android.content.Context;

public class LoginAgentFactory {
    /**
     * Called anew for each event, so the agents keep what a login holds beyond one agent object.
     * The box game plugin is the one login the game has.
     */
    public static LoginAgent create(Activity activity, Context context, int ageType) {
        return new BoxGameLoginAgent(activity);
    }
}
