package com.google.android.mail.common.html.parser;

/**
 * The vocabulary of the parser: elements and attributes.
 */
public final class HTML {
    private HTML() {
    }

    /** An HTML element type, such as div or br. */
    public static final class Element {
        /** Shown on a line of its own: starts and ends a line of text. */
        public static final int BLOCK = 1;
        /** Has no end tag (br, img...). */
        public static final int EMPTY = 2;
        /** Its content is not text to show (script, style...). */
        public static final int NO_TEXT = 4;

        private final String mName;
        private final int mFlags;

        public Element(String name, int flags) {
            mName = name;
            mFlags = flags;
        }

        /** The lower-case element name. */
        public String getName() {
            return mName;
        }

        public boolean isBlock() {
            return (mFlags & BLOCK) != 0;
        }

        public boolean isEmpty() {
            return (mFlags & EMPTY) != 0;
        }

        public boolean hasNoText() {
            return (mFlags & NO_TEXT) != 0;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /** An attribute type, such as class or href; equal when the names are. */
    public static final class Attribute {
        private final String mName;

        /** @param type what the value holds (0: plain text); the parser reads every value alike */
        public Attribute(String name, int type) {
            mName = name.toLowerCase(java.util.Locale.ROOT);
        }

        public String getName() {
            return mName;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Attribute && ((Attribute) o).mName.equals(mName);
        }

        @Override
        public int hashCode() {
            return mName.hashCode();
        }
    }
}
