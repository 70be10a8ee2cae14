/*
 * Builds, from one search string, a list of cleaned spellings with no duplicates, and three
 * pinyin-derived keys for each spelling. The constructor does all the work in stages. It strips
 * "&amp;" entities, tag-like bracket groups and resolution suffixes, and spells out "+". It then
 * derives forms without brackets or "HD". For each form that contains ASCII digits, it adds three
 * digit renderings through ChineseNumbers. Each final variant goes to MiscUtils.toPinyinKeys, and
 * the three results are stored in three maps keyed by that variant.
 */
package com.melmeria.datas;

import androidx.collection.ArrayMap;

import android.content.Context;
import android.text.TextUtils;

import app.player.model.ChineseNumbers;
import app.player.model.LuceneSearchManager;
import app.player.model.MiscUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchTextObj {

    /**
     * False when the constructor returned early. In that case searchTextVariants stays null and
     * the three maps stay empty.
     */
    public boolean isDataOK;
    public long costT;

    public String searchText;
    /**
     * Ordered and free of duplicates; it is also the key set of the three maps below.
     */
    public List<String> searchTextVariants;
    public ArrayMap<String, String> variantPinYinMap = new ArrayMap<>();
    public ArrayMap<String, String> variantPinYinNoSpaceMap = new ArrayMap<>();
    public ArrayMap<String, String> variantLetterMap = new ArrayMap<>();

    public SearchTextObj(Context context, LuceneSearchManager searchMgr, String src) {
        // searchMgr is only checked for null here and is not used anywhere else in this
        // constructor.
        if (context == null || searchMgr == null || TextUtils.isEmpty(src)) {
            isDataOK = false;
            return;
        }

        searchText = src;

        variantPinYinMap = new ArrayMap<>();
        variantPinYinNoSpaceMap = new ArrayMap<>();
        variantLetterMap = new ArrayMap<>();

        StringBuilder numStb = new StringBuilder();
        StringBuilder srcStb = new StringBuilder();
        StringBuilder chsWholeStb = new StringBuilder();
        StringBuilder chsNumStb = new StringBuilder();
        // Java's \d matches only ASCII 0-9 unless Unicode classes are enabled, so forms that hold
        // other digit characters take the no-digit path below.
        Pattern digitPattern = Pattern.compile("\\d+");

        ArrayList<String> top5VariantList = new ArrayList<>();

        String w = src.replaceAll("&amp;", "");
        // Each of these steps drops one kind of bracket pair: full-width, round, square or 【】. A
        // pair is dropped only when everything inside it is Latin letters, digits, punctuation or
        // symbols, so a group such as "(HD)" goes while a bracket holding Chinese text stays.
        w = w.replaceAll("\\（[A-Za-z0-9|\\p{P}|\\p{S}]*\\）", "");
        w = w.replaceAll("\\([A-Za-z0-9|\\p{P}|\\p{S}]*\\)", "");
        w = w.replaceAll("\\[[A-Za-z0-9|\\p{P}|\\p{S}]*\\]", "");
        w = w.replaceAll("\u3010[A-Za-z0-9|\\p{P}|\\p{S}]*\u3011", "");
        // After a Chinese character, this cuts optional dots, any letter+"D" pairs, more dots, and
        // a digit run ending in "0P" or "0p", together with everything after it; "电影.HD.1080P版"
        // becomes "电影".
        w = w.replaceAll("(?<=[\\u4e00-\\u9fa5])\\.*([A-Za-z]D)*\\.*([\\d]+0[P|p]).*", "");
        // Kept with its punctuation so "+" can still be spelt out below; w itself loses every
        // punctuation, symbol and separator character next.
        String plusW = w;
        w = w.replaceAll("\\p{P}|\\p{S}|\\p{Z}", "");
        w = w.replaceAll("\\p{Z}", "");
        // Index 0 is the fully cleaned text. The variants added below are derived from it, the
        // two with + spelt out from the text before + was cleaned away.
        top5VariantList.add(w);
        // "+" becomes "加" or "PLUS" before the rest of the punctuation goes; each result is added
        // only if it differs from the forms already listed.
        w = plusW.replaceAll("\\+", "加").replaceAll("\\p{P}|\\p{S}|\\p{Z}", "");
        if (top5VariantList.indexOf(w) < 0) {
            top5VariantList.add(w);
        }
        w = plusW.replaceAll("\\+", "PLUS").replaceAll("\\p{P}|\\p{S}|\\p{Z}", "");
        if (top5VariantList.indexOf(w) < 0) {
            top5VariantList.add(w);
        }
        int top5VariantListSize = top5VariantList.size();
        // The bound is fixed before the loop, so forms appended inside the loop are not expanded
        // again.
        for (int i = 0; i < top5VariantListSize; i++) {
            w = top5VariantList.get(i);
            w = w.replaceAll("\\p{P}", "");
            if (top5VariantList.indexOf(w) < 0) {
                top5VariantList.add(w);
            }
            w = top5VariantList.get(i);
            // Unlike the step above, this also removes any round or full-width round bracket group
            // together with its contents, whatever they hold.
            w = w.replaceAll("\\（.*?\\）|\\(.*?\\)|\\p{P}", "");
            if (top5VariantList.indexOf(w) < 0) {
                top5VariantList.add(w);
            }
            int w_len = w.length();
            // Strings shorter than 4 characters are never trimmed, so "AHD" stays as it is.
            if (w_len >= 4) {
                // tail holds the last 3 characters. "电影HD" loses 2 and becomes "电影"; "电影HDx"
                // loses 3 and also becomes "电影".
                String tail = w.substring(w_len - 3);
                int sLen = 0;
                if (tail.startsWith("HD")) {
                    sLen = 3;
                } else if (tail.endsWith("HD")) {
                    sLen = 2;
                }
                if (sLen > 0) {
                    w = w.substring(0, w_len - sLen);
                    if (top5VariantList.indexOf(w) < 0) {
                        top5VariantList.add(w);
                    }
                }
            }
        }

        top5VariantListSize = top5VariantList.size();
        ArrayList<String> tmpResult = new ArrayList<>();
        String tmpW = "";
        for (int i = 0; i < top5VariantListSize; i++) {
            tmpW = top5VariantList.get(i);
            Matcher digitMatcher = digitPattern.matcher(tmpW);
            // Forms with no ASCII digit are copied through unchanged.
            if (!digitMatcher.find()) {
                if (tmpResult.indexOf(tmpW) < 0) {
                    tmpResult.add(tmpW);
                }
                continue;
            }

            char[] chs = tmpW.toCharArray();
            char tmpCh = 0;
            int numCharCount = 0;
            for (char ch : chs) {
                // MiscUtils.toDigitChar returns '-' for characters it does not treat as digits;
                // any other result counts as a digit and is appended in its mapped form.
                tmpCh = MiscUtils.toDigitChar(ch);
                if (tmpCh != '-') {
                    numCharCount++;

                    numStb.append(tmpCh);
                    // Each digit is converted on its own, so "12" gives two separate conversions.
                    // chsWholeStb instead converts the whole run "12" as one number when a
                    // non-digit or the end of the string is reached.
                    chsNumStb.append(ChineseNumbers.toChineseNumber(String.valueOf(tmpCh - '0')));
                    srcStb.append(tmpCh);
                } else {
                    // A non-digit closes the current digit run. The run is converted whole into
                    // chsWholeStb, and numStb is cleared so the next run starts fresh.
                    if (numCharCount > 0) {
                        String chsNumWhole = ChineseNumbers.toChineseNumber(numStb.toString());
                        chsWholeStb.append(chsNumWhole);
                        numStb.setLength(0);
                        numCharCount = 0;
                    }
                    chsWholeStb.append(ch);
                    chsNumStb.append(ch);
                    srcStb.append(ch);
                }
            }
            // Flushes a digit run that reaches the end of the string, such as the "2" in "第2".
            if (numCharCount > 0) {
                String chsNumWhole = ChineseNumbers.toChineseNumber(numStb.toString());
                chsWholeStb.append(chsNumWhole);
            }

            // Three renderings are added, each only if new: the text with mapped digits, the text
            // with digits converted one by one, and the text with each run converted whole. When
            // every run is a single digit, the last two are the same string and only one is kept.
            w = srcStb.toString();
            if (tmpResult.indexOf(w) < 0) {
                tmpResult.add(w);
            }
            w = chsNumStb.toString();
            if (tmpResult.indexOf(w) < 0) {
                tmpResult.add(w);
            }
            w = chsWholeStb.toString();
            if (tmpResult.indexOf(w) < 0) {
                tmpResult.add(w);
            }

            // The buffers are shared across iterations, so they must be cleared before the next
            // form.
            srcStb.setLength(0);
            chsNumStb.setLength(0);
            chsWholeStb.setLength(0);
            numStb.setLength(0);
        }

        searchTextVariants = tmpResult;
        int variantSize = searchTextVariants.size();
        for (int i = 0; i < variantSize; i++) {
            String k = searchTextVariants.get(i);
            // Index 0 goes to the spaced pinyin map, 1 to the letter map and 2 to the no-space
            // map, so the array must have at least three entries. Variants are distinct, so no key
            // is overwritten.
            String[] pinYinArray = MiscUtils.toPinyinKeys(context, k, true);
            variantPinYinMap.put(k, pinYinArray[0]);
            variantLetterMap.put(k, pinYinArray[1]);
            variantPinYinNoSpaceMap.put(k, pinYinArray[2]);
        }
        isDataOK = true;
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller are seen by every other
     * holder.
     */
    public List<String> getSearchTextVariants() {
        return searchTextVariants;
    }

    public ArrayMap<String, String> getVariantLetterMap() {
        return variantLetterMap;
    }

    public ArrayMap<String, String> getVariantPinYinMap() {
        return variantPinYinMap;
    }

    public ArrayMap<String, String> getVariantPinYinNoSpaceMap() {
        return variantPinYinNoSpaceMap;
    }

    public boolean isDataOK() {
        return isDataOK;
    }

    @Override
    public String toString() {
        return new StringBuilder("[SearchTextObj:")
                .append(" searchText=").append(searchText)
                .append(" isDataOK=").append(isDataOK)
                .append("]")
                .toString();
    }

}
