/*
 * Maps HTML element names to shared Element objects carrying block, empty and no-text flags, all
 * built once during class initialization. getElement lowercases a name and returns the registered
 * element or a fresh flagless one.
 */
package com.google.android.mail.common.html.parser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The HTML 4 elements the parser treats specially; any other name is an inline element.
 */
public final class HTML4 {
    /**
     * Declared before BR, so the map already exists when define("br") runs during class
     * initialization.
     */
    private static final Map<String, HTML.Element> ELEMENTS = new HashMap<String, HTML.Element>();

    /** The br element. */
    public static final HTML.Element BR = define("br", HTML.Element.BLOCK | HTML.Element.EMPTY);

    static {
        for (String name : new String[] {"address", "blockquote", "center", "dd", "div", "dl",
                "dt", "fieldset", "form", "h1", "h2", "h3", "h4", "h5", "h6", "li", "ol", "p",
                "pre", "table", "tbody", "td", "tfoot", "th", "thead", "tr", "ul"}) {
            define(name, HTML.Element.BLOCK);
        }
        // Like br, hr both breaks the line and has no end tag.
        define("hr", HTML.Element.BLOCK | HTML.Element.EMPTY);
        for (String name : new String[] {"area", "base", "basefont", "col", "embed", "img",
                "input", "isindex", "link", "meta", "param", "source", "wbr"}) {
            define(name, HTML.Element.EMPTY);
        }
        // HtmlParser keeps the content of these elements as raw, undecoded text.
        for (String name : new String[] {"noscript", "object", "script", "style", "title"}) {
            define(name, HTML.Element.NO_TEXT);
        }
    }

    private HTML4() {
    }

    private static HTML.Element define(String name, int flags) {
        HTML.Element element = new HTML.Element(name, flags);
        ELEMENTS.put(name, element);
        return element;
    }

    /** The element of that name (any case); unknown names become inline elements. */
    public static synchronized HTML.Element getElement(String name) {
        // Locale.ROOT makes the lowercasing independent of the device locale; e.g. DIV finds the
        // registered div.
        String lower = name.toLowerCase(Locale.ROOT);
        HTML.Element element = ELEMENTS.get(lower);
        if (element == null) {
            // Unknown names get a new, uncached element on each call with flags 0: inline, with an
            // end tag and text that is shown.
            element = new HTML.Element(lower, 0);
        }
        return element;
    }
}
