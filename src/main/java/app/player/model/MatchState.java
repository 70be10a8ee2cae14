/*
 * Holds a sixteen-character flag string, all '0' at start, and a candidate list.
 */
package app.player.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表匹配使用的状态
 */
public class MatchState {
    public StringBuffer flags = new StringBuffer("0000000000000000");// 匹配状态标识，每一位对应一种搜索方式是否匹配
    public List<Candidate> candidates = new ArrayList<>(); // 候选字集合，语音识别后的文字

}
