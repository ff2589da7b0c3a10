/*
 * Lets one WebView instance serve article after article: reset empties it between loads, and
 * setHwAccel picks its layer type.
 */
package CustomWebView;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/**
 * The article web view. reset() clears what the previous article left; setHwAccel switches the
 * view between hardware and software layers.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    public void reset() {
        stopLoading();
        clearHistory();
        scrollTo(0, 0);
    }

    public void setHwAccel(boolean enabled) {
        // A null paint keeps the view's default paint for the layer.
        setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }
}
