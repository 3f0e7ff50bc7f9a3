/*
 * Reaches the page bridge the way the page's script does. It takes the object registered as "stub"
 * on the current fragment's content_webview, calls its jsCallMethod by reflection, then idles the
 * main looper so the UI work the bridge posts has run before the caller checks.
 */
package net.zalvavik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import java.lang.reflect.Method;

import net.zalvavik.fragment.FragmentHomeActivity;

/** Calls the bridge of the page shown in the home screen as the page's script does. */
public final class PageBridge {

    public static void jsCallMethod(FragmentHomeActivity home, String json) throws Exception {
        // The tab's fragment must already be attached with its view; otherwise f or its view is
        // null and this throws NullPointerException.
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.home_midLayout);
        Object stub = shadowOf((WebView) f.getView().findViewById(R.id.content_webview))
                .getJavascriptInterface("stub");
        Method m = stub.getClass().getMethod("jsCallMethod", String.class);
        m.setAccessible(true);
        m.invoke(stub, json);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
