/*
 * Describes the AdSystem element to its VastTag base: its attribute name list holds only version,
 * and hasTextContent reports true.
 */
package com.ralrero.iab.vast.tags;

import org.xmlpull.v1.XmlPullParser;

public class AdSystem extends VastTag {

    private static final String[] attributeNames = new String[]{
            "version"
    };

    AdSystem(XmlPullParser p) throws Exception {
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
