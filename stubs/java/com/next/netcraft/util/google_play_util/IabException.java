// Stand-in for the Google Play billing helper's IabException (served nowhere).
package com.next.netcraft.util.google_play_util;

public class IabException extends Exception {
    public IabException(String message) {
        super(message);
    }
}
