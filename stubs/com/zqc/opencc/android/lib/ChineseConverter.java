// Stand-in for the Android OpenCC library: hands the conversion on to opencc4j (com.github.houbb:opencc4j).
package com.zqc.opencc.android.lib;

import android.content.Context;
import com.github.houbb.opencc4j.util.ZhTwConverterUtil;

public final class ChineseConverter {
    private ChineseConverter() {
    }

    /** TW2SP, the one conversion here: Taiwan Traditional, its phrases included, to Simplified. */
    public static String convert(String text, ConversionType conversionType, Context context) {
        return ZhTwConverterUtil.toSimple(text);
    }
}
