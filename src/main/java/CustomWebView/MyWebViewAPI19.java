/*
 * Adds nothing to MyWebView; the constructor only passes the context up.
 */
package CustomWebView;

import android.content.Context;

/**
 * MyWebView for API 19 and later.
 */
public class MyWebViewAPI19 extends MyWebView {
    public MyWebViewAPI19(Context context) {
        super(context);
    }
}
