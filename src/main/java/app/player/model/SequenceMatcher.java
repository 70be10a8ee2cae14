/*
 * Computes the length of the longest common subsequence of two strings by dynamic programming, and
 * as a side effect prints one such subsequence to standard output.
 */
package app.player.model;

import android.text.TextUtils;

public class SequenceMatcher {
    /**
     * 计算最长公共子序列（允许非连续的子序列，LCS）
     */
    public static int longestCommonSubsequence(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) return 0;
        char[] aChars = a.toCharArray();
        char[] bChars = b.toCharArray();
        int aLen = aChars.length;
        int bLen = bChars.length;
        // c[i][j] holds the LCS length of the suffixes that start at i and j; the extra last row
        // and column stay zero. "ABC" and "AC" give 2.
        int[][] c = new int[aLen + 1][bLen + 1];
        // 动态规划
        for (int i = aLen - 1; i >= 0;i--) {
            for (int j = bLen - 1; j >= 0;j--) {
                if (aChars[i] == bChars[j]) {
                    c[i][j] = c[i + 1][j + 1] + 1;
                } else {
                    c[i][j] = Math.max(c[i+1][j], c[i][j + 1]);
                }
            }
        }

        // 打印出最长公共子序列
        int i = 0;
        int j = 0;
        // The walk follows the table from c[0][0] and advances in a on ties, so it prints exactly
        // c[0][0] characters.
        while (i < aLen && j < bLen) {
            if (aChars[i] == bChars[j]) {
                System.out.print(aChars[i]);
                i++;
                j++;
            } else {
                if (c[i+1][j] >= c[i][j+1]) {
                    i++;
                } else {
                    j++;
                }
            }
        }
        return c[0][0];
    }
}
