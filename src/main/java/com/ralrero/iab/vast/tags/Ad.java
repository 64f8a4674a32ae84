/*
 * Reads one Ad element from a parser positioned on its start tag, keeping an InLine or Wrapper
 * child as the body (a later one replaces an earlier one) and handing other children to skipTag.
 * The final require checks that the loop stopped on Ad's closing tag.
 */
package com.ralrero.iab.vast.tags;

import org.xmlpull.v1.XmlPullParser;

public class Ad extends VastTag {

    private static final String[] attributeNames = new String[]{
            "id"
    };

    private AdBodyTag body;

    Ad(XmlPullParser p) throws Exception {
        super(p);

        p.require(XmlPullParser.START_TAG, null, "Ad");

        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = p.getName();

            if (isTag(name, "InLine")) {
                body = new InLine(p);
            } else if (isTag(name, "Wrapper")) {
                body = new Wrapper(p);
            } else {
                skipTag(p);
            }
        }

        p.require(XmlPullParser.END_TAG, null, "Ad");
    }

    public AdBodyTag getBody() {
        return body;
    }

    @Override
    public String[] getAttributeNames() {
        return attributeNames;
    }
}
