// Stand-in for the Appodeal ads SDK: the native-ad listener type; the app only clears it (null).
package com.appodeal.ads;

public interface NativeCallbacks {
}
