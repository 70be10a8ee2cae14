package app.player.model;

/**
 * Fields a voice query can match, grouped by ProgramType, with the CR_ entries under the
 * third-party header.
 */
public enum SearchField {
    LIVE_TITLE, // 直播的节目名称
    LIVE_CATEGORY, // 直播节目的分类
    VOD_TITLE, // 点播的节目名称
    VOD_ACTOR, // 点播的演员
    VOD_DIRECTOR, // 点播的导演
    VOD_LANG, // 点播的语言
    VOD_AREA, // 点播的地区
    VOD_CATEGORY, // 点播的分类
    PLAYBACK_TITLE, // 回看节目的名称
    PLAYBACK_CATEGORY, // 回看节目的分类

    // 第三方的媒资
    CR_LIVE_TITLE, // 第三方直播的节目名称
    CR_LIVE_CATEGORY, // 第三方直播的节目的分类
    CR_VOD_CATEGORY,// 第三方点播的节目的分类
    CR_VOD_TITLE, // 第三方点播的节目名称
    CR_VOD_AREA, // 第三方点播的所属地区
    CR_VOD_LANG, // 第三方点播的语言
}
