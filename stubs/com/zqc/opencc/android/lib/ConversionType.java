// Stand-in for the Android OpenCC library: the conversions the app asks for.
package com.zqc.opencc.android.lib;

public enum ConversionType {
    /** Traditional Chinese (Taiwan, with Taiwanese phrases) to Simplified Chinese. */
    TW2SP
}
