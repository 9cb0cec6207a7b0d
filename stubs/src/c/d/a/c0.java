// Stands in for the start-up call of an unidentified third-party SDK (c.d.a.c0, named as ActivitySplash
// calls it). The SDK is not rebuilt: this only accepts the call and keeps its arguments.
package c.d.a;

import android.app.Application;

public class c0 {
    private static Application application;
    private static String appKey;

    public static void a(Application app, String key) {
        application = app;
        appKey = key;
    }
}
