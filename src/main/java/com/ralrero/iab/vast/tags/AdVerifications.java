/*
 * Parses an AdVerifications element, adding each Verification child to a list in document order
 * and passing other children to skipTag. As a TypedTag, its attribute list is type. The getter
 * returns the list itself; with no Verification children it is empty.
 */
package com.ralrero.iab.vast.tags;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AdVerifications extends TypedTag {

    private final List<Verification> verifications = new ArrayList<>();

    AdVerifications(XmlPullParser p) throws Exception {
        super(p);

        p.require(XmlPullParser.START_TAG, null, "AdVerifications");

        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = p.getName();

            if (isTag(name, "Verification")) {
                verifications.add(new Verification(p));
            } else {
                skipTag(p);
            }
        }

        p.require(XmlPullParser.END_TAG, null, "AdVerifications");
    }

    public List<Verification> getVerifications() {
        return verifications;
    }
}
