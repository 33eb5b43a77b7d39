package com.vellafen.ridgeraceracc006sh.lib;

import android.app.Activity;
import android.os.Handler;

/**
 * Keeps what the activity hands over for the core's menus: the activity, a handler on its
 * thread and the name of the R class.
 */
public class MenuUtil {
    static Activity activity = null;
    static Handler handler = null;
    static String rClassName = null;

    public static void init(Activity _activity, Handler _handler, String _rClassName) {
        activity = _activity;
        handler = _handler;
        rClassName = _rClassName;
    }
}
