/*
 * Checks how Arabic numerals become Chinese number words, both on their own and in the variant
 * list a search text builds for a title containing digits.
 */
package app.player.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melmeria.datas.SearchTextObj;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChineseNumbersTest {

    @Test
    public void writesArabicNumbersInChinese() {
        // A spoken title with digits is searched in its digit, digit-by-digit and whole-number forms.
        SearchTextObj searchObj = new SearchTextObj(RuntimeEnvironment.getApplication(),
                new LuceneSearchManager(RuntimeEnvironment.getApplication().getFilesDir().getPath()), "西游记2010");
        // For 2010 there are three variants in order: the digits as given, each digit read alone,
        // and the whole number read as a number.
        assertEquals(Arrays.asList("西游记2010", "西游记二零一零", "西游记二千零一十"), searchObj.getSearchTextVariants());
        assertTrue(searchObj.isDataOK());

        assertEquals("零", ChineseNumbers.toChineseNumber("0"));
        assertEquals("十二", ChineseNumbers.toChineseNumber("12"));
        assertEquals("一百一十二", ChineseNumbers.toChineseNumber("112"));
        assertEquals("一万零五百", ChineseNumbers.toChineseNumber("10500"));
        // The ".7" fraction is dropped. 300000020 is read as 三亿, then one 零 for the skipped
        // places, then 二十.
        assertEquals("三亿零二十", ChineseNumbers.toChineseNumber("300000020.7"));
    }

    @Test
    public void negativeNumberAndBlankTextGiveEmptyResults() {
        // A negative number gives an empty string rather than a reading.
        assertEquals("", ChineseNumbers.toChineseNumber("-5"));
        // For blank text, the fourth entry of the pinyin keys is "0".
        assertEquals("0", MiscUtils.toPinyinKeys(RuntimeEnvironment.getApplication(), "  ", true)[3]);
    }
}
