/*
 * Base for elements whose only listed attribute is type; subclasses such as AdVerifications parse
 * their own children.
 */
package com.ralrero.iab.vast.tags;

import org.xmlpull.v1.XmlPullParser;

public class TypedTag extends VastTag {

    private static final String[] attributeNames = new String[]{
            "type"
    };

    TypedTag(XmlPullParser p) throws Exception {
        super(p);
    }

    @Override
    public String[] getAttributeNames() {
        return attributeNames;
    }

}
