/*
 * Describes the MediaFile element to its VastTag base: its attribute name list holds only
 * apiFramework, and hasTextContent reports true.
 */
package com.ralrero.iab.vast.tags;

import org.xmlpull.v1.XmlPullParser;

public class MediaFile extends VastTag {

    private static final String[] attributeNames = new String[]{
            "apiFramework"
    };

    MediaFile(XmlPullParser p) throws Exception {
        super(p);
    }

    @Override
    public String[] getAttributeNames() {
        return attributeNames;
    }

    @Override
    public boolean hasTextContent() {
        return true;
    }
}
