/*
 * Pairs a word with the greenDAO Property of its column and an isPrev flag; equals relies on the
 * validity check.
 */
package com.melmeria.datas;

import android.text.TextUtils;

import org.greenrobot.greendao.Property;

public class TmpWord {
    public String word;
    public Property property;
    /**
     * Set only through setPrev and read by callers; it plays no part in equality or validity.
     */
    public boolean isPrev;
    
    public TmpWord() {
    }
    
    @Override
    public boolean equals(Object obj) {
        // Equality needs both sides valid and compares word and property.columnName only. isPrev is
        // ignored.
        if (obj instanceof TmpWord) {
            TmpWord p = (TmpWord) obj;
            return (this.isDataOK() && p.isDataOK() && this.word.equals(p.getWord()) && this.property.columnName
                    .equals(p.getProperty().columnName));
        }
        
        // Any argument that is not a TmpWord is compared by identity.
        return super.equals(obj);
    }
    
    public Property getProperty() {
        return property;
    }
    
    public String getWord() {
        return word;
    }
    
    public boolean isDataOK() {
        // Valid when the word is non-empty and a property is set; isPrev does not matter.
        return !TextUtils.isEmpty(word) && property != null;
    }
    
    public boolean isPrev() {
        return isPrev;
    }
    
    public void setPrev(boolean isPrev) {
        this.isPrev = isPrev;
    }
    
    public void setProperty(Property property) {
        this.property = property;
    }
    
    public void setWord(String word) {
        this.word = word;
    }
    
    @Override
    public String toString() {
        return new StringBuilder("[Word:").append(" word=").append(word).append(" isPrev=").append(isPrev)
        		.append(" property=").append(property == null ? "" : property.columnName)
                .append("]").toString();
    }
    
}
