package com.google.android.mail.common.html.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed HTML document: the flat list of its start tags, end tags and text, in document order.
 */
public class HtmlDocument {
    private final List<Node> mNodes;

    public HtmlDocument(List<Node> nodes) {
        mNodes = nodes;
    }

    /** Hands every node, in order, to the visitor (between its start and finish). */
    public void accept(Visitor visitor) {
        visitor.start();
        for (Node node : mNodes) {
            node.accept(visitor);
        }
        visitor.finish();
    }

    /** A start tag of the element with the given attributes (null for none). */
    public static Tag createTag(HTML.Element element, List<TagAttribute> attributes,
            String originalHtmlBeforeAttributes, String originalHtmlAfterAttributes) {
        return new Tag(element, attributes == null ? new ArrayList<TagAttribute>() : attributes,
                false);
    }

    /** Receives the nodes of a document. */
    public interface Visitor {
        void start();

        void visitTag(Tag tag);

        void visitEndTag(EndTag endTag);

        void visitText(Text text);

        void finish();
    }

    /** A node of the document. */
    public abstract static class Node {
        abstract void accept(Visitor visitor);
    }

    /** A start tag, such as {@code <div class="x">}. */
    public static class Tag extends Node {
        private final HTML.Element mElement;
        private final List<TagAttribute> mAttributes;
        private final boolean mSelfTerminating;

        Tag(HTML.Element element, List<TagAttribute> attributes, boolean selfTerminating) {
            mElement = element;
            mAttributes = attributes;
            mSelfTerminating = selfTerminating;
        }

        /** The element. */
        public HTML.Element getElement() {
            return mElement;
        }

        /** The attributes of that type, in order; empty when the tag has none. */
        public List<TagAttribute> getAttributes(HTML.Attribute attribute) {
            List<TagAttribute> result = new ArrayList<TagAttribute>();
            for (TagAttribute tagAttribute : mAttributes) {
                if (tagAttribute.getAttribute().equals(attribute)) {
                    result.add(tagAttribute);
                }
            }
            return result;
        }

        /** Written as {@code <x/>}, so no end tag follows. */
        public boolean isSelfTerminating() {
            return mSelfTerminating;
        }

        @Override
        void accept(Visitor visitor) {
            visitor.visitTag(this);
        }
    }

    /** An end tag, such as {@code </div>}. */
    public static class EndTag extends Node {
        private final HTML.Element mElement;

        EndTag(HTML.Element element) {
            mElement = element;
        }

        public HTML.Element getElement() {
            return mElement;
        }

        @Override
        void accept(Visitor visitor) {
            visitor.visitEndTag(this);
        }
    }

    /** A run of text, with its character references decoded. */
    public static class Text extends Node {
        private final String mText;

        Text(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }

        @Override
        void accept(Visitor visitor) {
            visitor.visitText(this);
        }
    }

    /** One attribute of a tag with its (decoded) value. */
    public static class TagAttribute {
        private final HTML.Attribute mAttribute;
        private final String mValue;

        TagAttribute(HTML.Attribute attribute, String value) {
            mAttribute = attribute;
            mValue = value;
        }

        public HTML.Attribute getAttribute() {
            return mAttribute;
        }

        /** The value; "" for an attribute written without one. */
        public String getValue() {
            return mValue;
        }
    }
}
