/*
 * Adds nothing to MyWebView; the constructor only passes the context up.
 */
package CustomWebView;

import android.content.Context;

/**
 * MyWebView for API 11 and later.
 */
public class MyWebViewAPI11 extends MyWebView {
    public MyWebViewAPI11(Context context) {
        super(context);
    }
}
