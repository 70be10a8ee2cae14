/*
 * Holds a word, the greenDAO Property of its column and an integer score named secore. Two
 * instances are equal only when both are valid and share the word and the column name.
 */
package com.melmeria.datas;

import android.text.TextUtils;

import org.greenrobot.greendao.Property;

public class Word {
    public String word;
    public Property property;
    /**
     * Ignored by equals, so two words that differ only in this value compare equal.
     */
    public int secore;
    
    public Word() {
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Word) {
            Word p = (Word) obj;
            return (this.isDataOK() && p.isDataOK() && this.word.equals(p.getWord()) && this.property.columnName
                    .equals(p.getProperty().columnName));
        }
        
        // An argument that is not a Word falls back to identity comparison.
        return super.equals(obj);
    }
    
    public Property getProperty() {
        return property;
    }
    
    public int getSecore() {
        return secore;
    }
    
    public String getWord() {
        return word;
    }
    
    public boolean isDataOK() {
        // Valid when word is non-empty and property is non-null.
        return !TextUtils.isEmpty(word) && property != null;
    }
    
    public void setProperty(Property property) {
        this.property = property;
    }
    
    public void setSecore(int secore) {
        this.secore = secore;
    }
    
    public void setWord(String word) {
        this.word = word;
    }
    
    @Override
    public String toString() {
        return new StringBuilder("[Word:").append(" word=").append(word).append(" secore=").append(secore)
        		.append(" property=").append(property == null ? "" : property.columnName)
                .append("]").toString();
    }
    
}
