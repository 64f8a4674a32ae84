/*
 * Parses an InLine element, sending each child to the AdBodyTag setters and adders. Creatives,
 * Extensions and AdSystem are set, so a repeated one replaces the earlier one, while each
 * Impression and Error text is added. Other children go to skipTag, and the closing require
 * confirms that the loop ended on InLine's end tag.
 */
package com.ralrero.iab.vast.tags;

import org.xmlpull.v1.XmlPullParser;

public class InLine extends AdBodyTag {

    InLine(XmlPullParser p) throws Exception {
        super(p);

        p.require(XmlPullParser.START_TAG, null, "InLine");

        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = p.getName();

            if (isTag(name, "Creatives")) {
                setCreatives(parseCreatives(p));
            } else if (isTag(name, "Extensions")) {
                setExtensions(parseExtensions(p));
            } else if (isTag(name, "Impression")) {
                addImpression(readText(p));
            } else if (isTag(name, "Error")) {
                addError(readText(p));
            } else if (isTag(name, "AdSystem")) {
                setAdSystem(new AdSystem(p));
            } else {
                skipTag(p);
            }
        }

        p.require(XmlPullParser.END_TAG, null, "InLine");
    }
}
