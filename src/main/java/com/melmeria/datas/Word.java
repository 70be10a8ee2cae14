package com.melmeria.datas;

import android.text.TextUtils;

import g.b.a.f_2;

/**
 * A word with its property and a secore value.
 */
public class Word {
    public String word;
    public f_2 property;
    public int secore;
    
    public Word() {
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Word) {
            Word p = (Word) obj;
            // secore does not take part in equality. Both sides must pass isDataOK.
            return (this.isDataOK() && p.isDataOK() && this.word.equals(p.getWord()) && this.property.e
                    .equals(p.getProperty().e));
        }
        
        // This is always false, since obj is not a Word.
        return super.equals(obj);
    }
    
    public f_2 getProperty() {
        return property;
    }
    
    public int getSecore() {
        return secore;
    }
    
    public String getWord() {
        return word;
    }
    
    /**
     * Both word and property must be set.
     */
    public boolean isDataOK() {
        return !TextUtils.isEmpty(word) && property != null;
    }
    
    public void setProperty(f_2 property) {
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
        		.append(" property=").append(property == null ? "" : property.e)
                .append("]").toString();
    }
    
}
