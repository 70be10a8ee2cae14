package app.player.model;

/**
 * 简化的字符类型，用于确定语音识别结果中拼音的空格分隔符的插入位置
 */
public enum CharKind {
    /**
     * Only the start state; no separator space is written before the first character.
     */
    NONE, // 初始时
    NUMBER, // 数字
    TEXT, // 中文的类型
    LETTER, // 英文字母的类型
    OTHER,  // 其它类型
}
