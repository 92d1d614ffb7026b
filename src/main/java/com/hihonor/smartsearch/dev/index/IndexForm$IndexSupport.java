/*
 * Bundles five YES/NO text-handling options and packs them into an int bitmask that
 * StringFieldForm and TextFieldForm OR into their index flags. defaults() sets all five to NO,
 * which makes getFlags return 0.
 */
package com.hihonor.smartsearch.dev.index;

public class IndexForm$IndexSupport {
    /**
     * Fields are package-private and mutable; getFlags reads them at call time, so changes after
     * construction alter later results.
     */
    IndexForm$Homonym homonym;
    IndexForm$Synonym synonym;
    IndexForm$Phonetic phonetic;
    IndexForm$PhoneticFirstLetter phoneticFirstLetter;
    IndexForm$Pretreatment pretreatment;

    public IndexForm$IndexSupport(IndexForm$Homonym homonym,
                                  IndexForm$Synonym synonym,
                                  IndexForm$Phonetic phonetic,
                                  IndexForm$PhoneticFirstLetter phoneticFirstLetter,
                                  IndexForm$Pretreatment pretreatment) {
        this.homonym = homonym;
        this.synonym = synonym;
        this.phonetic = phonetic;
        this.phoneticFirstLetter = phoneticFirstLetter;
        this.pretreatment = pretreatment;
    }

    public static IndexForm$IndexSupport of(IndexForm$Homonym homonym,
                                            IndexForm$Synonym synonym,
                                            IndexForm$Phonetic phonetic,
                                            IndexForm$PhoneticFirstLetter phoneticFirstLetter,
                                            IndexForm$Pretreatment pretreatment) {
        return new IndexForm$IndexSupport(homonym, synonym, phonetic,
                phoneticFirstLetter, pretreatment);
    }

    public static IndexForm$IndexSupport defaults() {
        return new IndexForm$IndexSupport(IndexForm$Homonym.NO, IndexForm$Synonym.NO,
                IndexForm$Phonetic.NO, IndexForm$PhoneticFirstLetter.NO, IndexForm$Pretreatment.NO);
    }

    /**
     * Bits: homonym 8, synonym 16, phonetic 4, phonetic first letter 8192, pretreatment 64; a null
     * option counts as NO. Homonym and synonym YES give 8|16 = 24, then bit 2 makes 26.
     */
    public int getFlags() {
        int flags = 0;
        flags = homonym == IndexForm$Homonym.YES ? (flags | 8) : flags;
        flags = synonym == IndexForm$Synonym.YES ? (flags | 16) : flags;
        flags = phonetic == IndexForm$Phonetic.YES ? (flags | 4) : flags;
        flags = phoneticFirstLetter == IndexForm$PhoneticFirstLetter.YES
                ? (flags | 8192)
                : flags;
        flags = pretreatment == IndexForm$Pretreatment.YES
                ? (flags | 64)
                : flags;

        //取了上面任一属性时附加标志位 2
        if (flags != 0) {
            flags |= 2;
        }

        return flags;
    }
}
