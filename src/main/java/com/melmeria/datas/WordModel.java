/*
 * Pairs a word-model string with an item count. Equality holds only between valid instances that
 * have the same string and the same count.
 */
package com.melmeria.datas;

import android.text.TextUtils;

public class WordModel {
    public String wordModel;
    public int itemCount;
    
    public WordModel() {
    }
    
    public WordModel(String wm, int ic) {
        // Goes through the setters, which do no checking, so any values are stored as given.
        setWordModel(wm);
        setItemCount(ic);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof WordModel) {
            WordModel p = (WordModel) obj;
            return (p.isDataOK() && this.isDataOK() && this.wordModel.equals(p.getWordModel()) && this.itemCount == p
                    .getItemCount());
        }
        
        return super.equals(obj);
    }
    
    public int getItemCount() {
        return itemCount;
    }
    
    public String getWordModel() {
        return wordModel;
    }
    
    public boolean isDataOK() {
        // An item count of 0 or below makes the instance invalid, and then it is unequal to
        // everything, including itself.
        return !TextUtils.isEmpty(wordModel) && itemCount > 0;
    }
    
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
    
    public void setWordModel(String wordModel) {
        this.wordModel = wordModel;
    }
    
    @Override
    public String toString() {
        return new StringBuilder("[WordModel:").append(" wordModel=").append(wordModel).append(" itemCount=")
                .append(itemCount).append("]").toString();
    }
}
