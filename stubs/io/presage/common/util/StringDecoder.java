// Stand-in for the Presage ad SDK: undoes the percent-encoding of an MRAID command URL (UTF-8).
package io.presage.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
