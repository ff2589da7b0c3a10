/*
 * Adds nothing to MyWebView; the constructor only passes the context up.
 */
package CustomWebView;

import android.content.Context;

/**
 * MyWebView for API 17 and later.
 */
public class MyWebViewAPI17 extends MyWebView {
    public MyWebViewAPI17(Context context) {
        super(context);
    }
}
