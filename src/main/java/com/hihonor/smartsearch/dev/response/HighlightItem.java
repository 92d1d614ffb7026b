/*
 * One highlighted hit within text: the matched text, its start and end offsets, position, score
 * and two match flags, with value equality defined over those fields.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Objects;

public class HighlightItem implements JsonSerializable {
    private static final long serialVersionUID = 0;
    private int endOffset;
    private String groupId;
    private String hitText;
    private boolean isPhonetic;
    private boolean isSynonym;
    private int position;
    private int score;
    private int startOffset;

    @Override
    public boolean equals(Object obj) {
        boolean z = true;
        if (this == obj) {
            return true;
        }
        // The instanceof check also returns false for null and accepts subclasses.
        if (!(obj instanceof HighlightItem)) {
            return false;
        }
        HighlightItem highlightItem = (HighlightItem) obj;
        // groupId is left out of both equals and hashCode, so two items that differ only in group
        // compare equal.
        if (!Objects.equals(this.hitText, highlightItem.hitText) || this.startOffset != highlightItem.startOffset || this.endOffset != highlightItem.endOffset || this.position != highlightItem.position || this.score != highlightItem.score || this.isPhonetic != highlightItem.isPhonetic || this.isSynonym != highlightItem.isSynonym) {
            z = false;
        }
        return z;
    }

    @Override
    public int hashCode() {
        Object[] objArr = new Object[7];
        // A null hitText hashes as the Integer 0. The same seven fields that equals compares are
        // hashed, which keeps equal items at equal hash codes.
        Object str = this.hitText;
        if (str == null) {
            str = 0;
        }
        objArr[0] = str;
        objArr[1] = this.startOffset;
        objArr[2] = this.endOffset;
        objArr[3] = this.position;
        objArr[4] = this.score;
        objArr[5] = this.isPhonetic;
        objArr[6] = this.isSynonym;
        return Objects.hash(objArr);
    }
}
