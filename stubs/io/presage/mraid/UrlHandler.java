// Stand-in for the Presage ad SDK: a handler of URLs loaded in an ad's WebView.
package io.presage.mraid;

import android.webkit.WebView;
import io.presage.common.network.models.Ad;

public interface UrlHandler {
    boolean handleUrl(String url, WebView webView, Ad ad);
}
