/*
 * Makes links followed in a WebView open in that same view, by loading the URL itself and
 * reporting the load as handled.
 */
package pl.norvevia.next.mLink.Common;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** -----------------------------------------------------------   
 *	Obsługa webview
 *  
 * -----------------------------------------------------------   
 * */
public class MyWebView extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
                return true;
    }
}
