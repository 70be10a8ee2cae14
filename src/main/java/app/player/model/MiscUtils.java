/*
 * Collects independent static helpers: choosing a storage path, deleting files by a name
 * substring, building pinyin search keys, enumerating index-ordered selections, counting CPUs and
 * normalizing full-width digits. toPinyinKeys reads several string-array resources through the
 * given Context. initPermutations is the entry point and permute does the recursive work.
 */
package app.player.model;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;
import com.melmeria.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class MiscUtils {
    /**
     * The external storage root is used only when internal is false and the medium is mounted;
     * otherwise the app files directory is used, or "" when context is null.
     */
    public static String getStoragePath(Context context, boolean internal) {
        if (!internal && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        if (context == null) return "";
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 删除特定的文件目录
     */
    public static void deleteFilesMatching(String filePath, String fileExt, String dirExt) {
        if (TextUtils.isEmpty(filePath)) return;
        File file = new File(filePath);
        if (!file.exists()) return;
        // 未指定扩展名时视为匹配
        boolean flagMatch = true;
        // Matching is a substring test on the name, not a suffix test: a directory matches when
        // its name contains dirExt, a file when its name contains fileExt, and an empty extension
        // matches anything.
        if (file.isDirectory()) {
            if (!TextUtils.isEmpty(dirExt) && !file.getName().contains(dirExt)) {
                flagMatch = false;
            }
        } else {
            if (!TextUtils.isEmpty(fileExt) && !file.getName().contains(fileExt)) {
                flagMatch = false;
            }
        }

        File[] files = null;
        int size = 0;
        if (file.isDirectory()) {
            files = file.listFiles();
            size = files == null ? 0 : files.length;
        }

        // Subdirectories are always recursed with their own test, so a directory that does not
        // match can still lose matching descendants; its direct files are deleted only when the
        // directory itself matched.
        for (int i = 0; i < size; i++) {
            File fi = files[i];
            if (fi.isDirectory()) {
                deleteFilesMatching(fi.getAbsolutePath(), fileExt, dirExt);
            } else {
                if (flagMatch && fi.getName().contains(fileExt)) {
                    fi.delete();
                }
            }
        }

        // File.delete removes a directory only when it is empty, so a matched directory stays
        // whenever any child was kept.
        if (flagMatch) {
            file.delete();
        }
    }


    /**
     * Returns {spaced full pinyin, initials key, pinyin without spaces, word count}. Null, empty or
     * all-space src gives {"", "", "", "0"}. "cctv5体育", with no word in the resource lists, gives
     * {"CCTV5 TI YU", "CTY", "CCTV5TIYU", "3"}.
     */
    public static String[] toPinyinKeys(Context context, String src, boolean paddingBlank) {
        char[] chars = null;

        if (!TextUtils.isEmpty(src)) {
            chars = src.toUpperCase().toCharArray();
        }

        int size = chars == null ? 0 : chars.length;
        if (size == 0) return new String[]{"", "", "", "0"};

        List<String> SPECIAL_WORDS = Arrays.asList(context.getResources().getStringArray(
                R.array.special_handle_words));
        // 初始化时，全拼键、简拼键的字符串存储容器
        StringBuilder quanPinKey = new StringBuilder();
        StringBuilder jianPinKey = new StringBuilder();
        char cInit = chars[0];
        CharKind preCharKind = CharKind.NONE;
        CharKind curCharKind = CharKind.NONE;

        // A leading letter or digit starts as LETTER and any other first character sees NONE, so
        // neither case puts a separator before the first character.
        if (('A' <= cInit && cInit <= 'Z') || ('0' <= cInit && cInit <= '9')) {  // 纯数字或纯字母
            curCharKind = CharKind.LETTER;
        }
        boolean hasChinese = false;
        // 先转化为全拼
        for (int i = 0; i < size; i++) {
            char c = chars[i];
            // 判定是否为中文的编码
            boolean isChinese = ('\u4E00' <= c && c <= '\u9FA5');
            // char 转 string
            String cEach = String.valueOf(c);

            // 当前字符是字母或数字
            if (('A' <= c && c <= 'Z') || ('0' <= c && c <= '9')) {
                // Consecutive letters and digits join into one word; a space goes in only when the
                // previous character was Chinese or some other character.
                preCharKind = curCharKind;
                curCharKind = CharKind.LETTER;
                // 与前面的非字母数字内容之间插入分隔空格
                if (preCharKind != CharKind.NONE && preCharKind != CharKind.LETTER) {
                    quanPinKey.append(" ");
                }
                quanPinKey.append(c);
            } else {
                // Every non-alphanumeric character becomes its own word, since a space is inserted
                // whenever anything came before it. A space in src is appended as well, so space
                // runs appear, and these later split into empty words.
                preCharKind = curCharKind;
                curCharKind = CharKind.NONE;
                if (preCharKind != CharKind.NONE) { // 与前一个字符之间插入分隔空格
                    quanPinKey.append(" ");
                }
                // 通过char查询是否为汉字
                if (isChinese) {
                    curCharKind = CharKind.TEXT;
                } else {
                    curCharKind = CharKind.OTHER;
                }

                if (isChinese) {
                    quanPinKey.append(Pinyin.toPinyin(cEach, ""));
                    hasChinese = true;    // 含有汉字
                } else {
                    quanPinKey.append(c);
                }
            }

        }
        // Example: "CCTV5体育" builds "CCTV5 TI YU" here and splits into three words.
        String[] quanPins = quanPinKey.toString().split(" ");
        //处理特殊词汇
        int wordCount = quanPins.length;
        if (wordCount == 0) return new String[]{"", "", "", "0"};

        quanPinKey.setLength(0);
        String quanPin;
        // A word equal to an entry of special_handle_words is replaced by the entry at the same
        // index of special_handle_words_pinyin, so the two arrays must be parallel.
        List<String> SPECIAL_WORDS_PIN = Arrays.asList(context.getResources().getStringArray(R.array.special_handle_words_pinyin));
        //特殊处理翻译
        for (int i = 0; i < wordCount; i++) {
            quanPin = quanPins[i];
            int idx = SPECIAL_WORDS.indexOf(quanPin);
            if (idx < 0) {
                quanPinKey.append(quanPin);
            } else {
                quanPinKey.append(SPECIAL_WORDS_PIN.get(idx));
            }
            quanPinKey.append(" ");
        }

        // This is safe because the wordCount check guarantees at least one word and so at least
        // one trailing space.
        quanPinKey.deleteCharAt(quanPinKey.length() - 1);   //删除末尾最后一个 空格
        String qpkStr = quanPinKey.toString();
        // The string is split again because a replacement may contain spaces, which changes the
        // word count that is returned.
        quanPins = qpkStr.split(" ");
        wordCount = quanPins.length;
        // \p{Z} strips every Unicode separator, not just ASCII spaces.
        String qpkNoBlank = qpkStr.replaceAll("\\p{Z}", "");    //全部 去除空格 字符

        // hasChinese is set only when a Chinese character was converted. Only then does the
        // initials key take one letter per word; otherwise it is the whole unspaced text.
        if (hasChinese) {
            List<String> IGNORE_FIRST_LETTER = Arrays.asList(context.getResources().getStringArray(
                    R.array.igore_first_letter_words));
            List<String> SPECIAL_WORDS_FIRST_LETTERS = Arrays.asList(context.getResources().getStringArray(
                    R.array.special_handle_words_first_letters));

            for (int i = 0; i < wordCount; i++) {
                String word = quanPins[i];
                // Empty words come from space runs and add nothing to the initials key.
                if (TextUtils.isEmpty(word)) continue;
                // The lookup uses the word after replacement; a hit appends the entry at the same
                // index of special_handle_words_first_letters. Otherwise words listed in
                // igore_first_letter_words are kept whole and the rest give only their first
                // character, so an alphanumeric run such as CCTV5 adds just C.
                int idx = SPECIAL_WORDS.indexOf(word);
                if (idx >= 0) {
                    String firstLetters = SPECIAL_WORDS_FIRST_LETTERS.get(idx);
                    jianPinKey.append(firstLetters);
                } else {
                    if (IGNORE_FIRST_LETTER.indexOf(word) < 0) {
                        jianPinKey.append(word.charAt(0)); //首字母
                    } else {
                        jianPinKey.append(word);
                    }
                }
            }
        } else {
            jianPinKey.append(qpkNoBlank);
        }

        // Padding changes only the spaced key; the word count and the other two keys were already
        // fixed before this step.
        if (paddingBlank) {
            quanPinKey.setLength(0);
            quanPinKey.append(" ").append(qpkStr).append(" ");
            qpkStr = quanPinKey.toString();
        }

        return new String[]{
                qpkStr, jianPinKey.toString(), qpkNoBlank, String.valueOf(wordCount)
        };
    }

    /**
     * Fills the list with every selection of selectedCount elements in increasing index order,
     * which means combinations, not reorderings. Elements {A,B,C} with count 2 give {A,B}, {A,C}
     * and {B,C}.
     */
    public static void initPermutations(List<String[]> permutations, String[] elements, int selectedCount) {
        if (permutations != null) {
            permutations.clear();
        }
        String[] curPermutation = new String[selectedCount];
        int curIndex = 0;

        permute(permutations, elements, 0, curPermutation, curIndex);

    }

    public static void permute(List<String[]> permutations, String[] elements, int startIndex, String[] curPermutation, int curIndex) {
        int distance = curPermutation.length;
        // Every slot is filled, so a copy is stored, because curPermutation is reused by every
        // branch.
        if (curIndex + 1 > distance) {
            String[] each = Arrays.copyOf(curPermutation, distance);
            permutations.add(each);
        } else {
            // The upper bound leaves enough later elements to fill the remaining slots: with 3
            // elements and 2 slots, slot 0 tries indexes 0 and 1 only. A count above the element
            // count adds nothing, and a count of 0 adds one empty array.
            for (int i = startIndex; i < elements.length + curIndex + 1 - distance; i++) {
                curPermutation[curIndex] = elements[i];
                permute(permutations, elements, i + 1, curPermutation, curIndex + 1);
            }
        }
    }

    /**
     * Counts sysfs entries named cpu followed by digits; if the listing fails, including a null
     * result when the directory is missing, the count stays 1.
     */
    public static int getCpuCount() {
        int cpuCount = 1;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            Pattern cpus = Pattern.compile("cpu\\d+");
            File[] files = dir.listFiles(pathname -> cpus.matcher(pathname.getName()).find());
            cpuCount = files.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuCount;
    }

    public static char toDigitChar(char ch) {
        boolean isHalf = '0' <= ch && ch <= '9';
        boolean isFull = '\uFF10' <= ch && ch <= '\uFF19';
        // 全角数字转为半角数字，其它字符返回'-'
        if (isHalf) return ch;
        // 65296 is U+FF10, full-width zero, and 48 is '0', so U+FF15 maps to '5'.
        if (isFull) return (char) (ch - 65296 + 48);

        return '-';
    }
}
