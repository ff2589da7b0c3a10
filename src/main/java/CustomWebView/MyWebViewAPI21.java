/*
 * Adds nothing to MyWebView; the constructor only passes the context up.
 */
package CustomWebView;

import android.content.Context;

/**
 * MyWebView for API 21 and later.
 */
public class MyWebViewAPI21 extends MyWebView {
    public MyWebViewAPI21(Context context) {
        super(context);
    }
}
