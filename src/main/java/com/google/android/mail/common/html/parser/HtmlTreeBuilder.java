package com.google.android.mail.common.html.parser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds a well-formed {@link HtmlTree} from a document's nodes: every start tag gets its end
 * tag, stray end tags are dropped, and elements left open are closed where their parent closes
 * or at the end.
 */
public class HtmlTreeBuilder implements HtmlDocument.Visitor {
    private final List<HtmlDocument.Node> mNodes = new ArrayList<HtmlDocument.Node>();
    /** For each node, the index of the node that closes it (its own index for text). */
    private final List<Integer> mEnds = new ArrayList<Integer>();
    /** Indexes of the open start tags. */
    private final ArrayDeque<Integer> mOpen = new ArrayDeque<Integer>();
    private HtmlTree mTree;

    @Override
    public void start() {
        mNodes.clear();
        mEnds.clear();
        mOpen.clear();
        mTree = null;
    }

    @Override
    public void visitTag(HtmlDocument.Tag tag) {
        int index = add(tag);
        if (tag.isSelfTerminating() || tag.getElement().isEmpty()) {
            mEnds.set(index, index);
        } else {
            mOpen.push(index);
        }
    }

    @Override
    public void visitEndTag(HtmlDocument.EndTag endTag) {
        boolean open = false;
        for (Iterator<Integer> it = mOpen.iterator(); it.hasNext(); ) {
            if (((HtmlDocument.Tag) mNodes.get(it.next())).getElement().getName()
                    .equals(endTag.getElement().getName())) {
                open = true;
                break;
            }
        }
        if (!open) {
            return;
        }
        while (true) {
            int startIndex = mOpen.pop();
            HtmlDocument.Tag start = (HtmlDocument.Tag) mNodes.get(startIndex);
            int endIndex = add(new HtmlDocument.EndTag(start.getElement()));
            mEnds.set(startIndex, endIndex);
            if (start.getElement().getName().equals(endTag.getElement().getName())) {
                return;
            }
        }
    }

    @Override
    public void visitText(HtmlDocument.Text text) {
        add(text);
    }

    @Override
    public void finish() {
        while (!mOpen.isEmpty()) {
            int startIndex = mOpen.pop();
            HtmlDocument.Tag start = (HtmlDocument.Tag) mNodes.get(startIndex);
            mEnds.set(startIndex, add(new HtmlDocument.EndTag(start.getElement())));
        }
        int[] ends = new int[mEnds.size()];
        for (int i = 0; i < ends.length; i++) {
            ends[i] = mEnds.get(i);
        }
        mTree = new HtmlTree(new ArrayList<HtmlDocument.Node>(mNodes), ends);
    }

    private int add(HtmlDocument.Node node) {
        mNodes.add(node);
        mEnds.add(mNodes.size() - 1);
        return mNodes.size() - 1;
    }

    /** The tree built by the last document visited. */
    public HtmlTree getTree() {
        return mTree;
    }
}
