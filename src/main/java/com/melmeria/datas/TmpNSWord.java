/*
 * Holds a word, the source word it came from, a greenDAO Property naming its column, and a pinyin
 * count. Equality is built on the validity check. reset returns an instance to an empty, invalid
 * state so it can be refilled through the setters.
 */
package com.melmeria.datas;

import android.text.TextUtils;

import org.greenrobot.greendao.Property;

public class TmpNSWord {
    public String word;
    public String srcWord;
    public Property property;
    public int pinYinNum;

    public TmpNSWord() {
    }

    @Override
    public boolean equals(Object obj) {
        // This is equal only when both sides pass isDataOK and srcWord, pinYinNum and property.columnName
        // match; word is not compared. An instance failing isDataOK is unequal even to itself.
        if (obj instanceof TmpNSWord) {
            TmpNSWord p = (TmpNSWord) obj;
            return (this.isDataOK() && p.isDataOK() && (this.pinYinNum == p.getPinYinNum()) && this.srcWord.equals(p.getSrcWord()) && this.property.columnName.equals(p.getProperty().columnName));
        }

        // Arguments of any other type fall back to the identity comparison inherited from Object.
        return super.equals(obj);
    }

    public int getPinYinNum() {
        return pinYinNum;
    }

    public Property getProperty() {
        return property;
    }

    public String getSrcWord() {
        return srcWord;
    }

    public String getWord() {
        return word;
    }

    public boolean isDataOK() {
        // Valid only when both strings are non-empty, a property is set and pinYinNum is at least
        // 1.
        return !TextUtils.isEmpty(word) && !TextUtils.isEmpty(srcWord) && property != null && pinYinNum > 0;
    }

    /**
     * Leaves the strings empty rather than null, so equals and toString can still run; isDataOK
     * becomes false.
     */
    public void reset() {
        srcWord = "";
        word = "";
        property = null;
        pinYinNum = 0;
    }

    public void setPinYinNum(int pinYinNum) {
        this.pinYinNum = pinYinNum;
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    public void setSrcWord(String srcWord) {
        this.srcWord = srcWord;
    }

    public void setWord(String word) {
        this.word = word;
    }

    @Override
    public String toString() {
        return new StringBuilder("[TmpNSWord:")
                .append(" word=").append(word)
                .append(" srcWord=").append(srcWord)
                .append(" pinYinNum=").append(pinYinNum)
                .append(" property=").append(property == null ? "" : property.columnName)
                .append("]")
                .toString();
    }


}
