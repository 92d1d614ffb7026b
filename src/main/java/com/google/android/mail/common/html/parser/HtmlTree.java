package com.google.android.mail.common.html.parser;

import java.util.List;

/**
 * A well-formed HTML tree, kept as the document-order list of its nodes where every start tag
 * knows the index of its end tag. It can be turned into plain text.
 */
public class HtmlTree {
    /** Turns the nodes of a tree, given in order, into a result. */
    public interface Converter<T> {
        /**
         * Takes one node.
         *
         * @param position the node's index in the tree
         * @param endIndex for a start tag, the index of its end tag; else the node's own index
         */
        void addNode(HtmlDocument.Node node, int position, int endIndex);

        /** The result after the last node. */
        T getObject();
    }

    /** Makes a new converter for each conversion. */
    public interface ConverterFactory {
        Converter<String> createInstance();
    }

    /**
     * Plain text as a reader sees it: block elements and br start new lines, runs of whitespace
     * become one space, and the content of script, style, head and the like is left out.
     */
    public static class DefaultPlainTextConverter implements Converter<String> {
        private final StringBuilder mText = new StringBuilder();
        private int mNoTextDepth;
        private boolean mPendingSpace;

        @Override
        public void addNode(HtmlDocument.Node node, int position, int endIndex) {
            if (node instanceof HtmlDocument.Tag) {
                HTML.Element element = ((HtmlDocument.Tag) node).getElement();
                if (element.hasNoText() && position != endIndex) {
                    mNoTextDepth++;
                } else if (element.isBlock()) {
                    newLine(element == HTML4.BR);
                }
            } else if (node instanceof HtmlDocument.EndTag) {
                HTML.Element element = ((HtmlDocument.EndTag) node).getElement();
                if (element.hasNoText()) {
                    mNoTextDepth = Math.max(0, mNoTextDepth - 1);
                } else if (element.isBlock()) {
                    newLine(false);
                }
            } else if (node instanceof HtmlDocument.Text && mNoTextDepth == 0) {
                appendText(((HtmlDocument.Text) node).getText());
            }
        }

        private void appendText(String text) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c) || c == '\u00a0') {
                    mPendingSpace = true;
                } else {
                    if (mPendingSpace && mText.length() > 0
                            && mText.charAt(mText.length() - 1) != '\n') {
                        mText.append(' ');
                    }
                    mPendingSpace = false;
                    mText.append(c);
                }
            }
        }

        /** Ends the current line; a forced break (br) may also make an empty line. */
        private void newLine(boolean forced) {
            mPendingSpace = false;
            if (mText.length() == 0) {
                return;
            }
            if (forced || mText.charAt(mText.length() - 1) != '\n') {
                mText.append('\n');
            }
        }

        @Override
        public String getObject() {
            return mText.toString().trim();
        }
    }

    private static final ConverterFactory DEFAULT_FACTORY = new ConverterFactory() {
        @Override
        public Converter<String> createInstance() {
            return new DefaultPlainTextConverter();
        }
    };

    private final List<HtmlDocument.Node> mNodes;
    private final int[] mEnds;
    private ConverterFactory mPlainTextFactory = DEFAULT_FACTORY;

    HtmlTree(List<HtmlDocument.Node> nodes, int[] ends) {
        mNodes = nodes;
        mEnds = ends;
    }

    /** Sets the converter used by {@link #getPlainText()}. */
    public void setConverterFactory(ConverterFactory factory) {
        mPlainTextFactory = factory;
    }

    /** The tree as plain text. */
    public String getPlainText() {
        Converter<String> converter = mPlainTextFactory.createInstance();
        for (int i = 0; i < mNodes.size(); i++) {
            converter.addNode(mNodes.get(i), i, mEnds[i]);
        }
        return converter.getObject();
    }
}
