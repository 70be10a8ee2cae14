package app.player.model;

/**
 * Source kind of a programme; the CR_ entries are the third-party counterparts of LIVE and VOD.
 */
public  enum ProgramType {
    LIVE, //直播
    VOD, //点播
    PLAYBACK, //回看节目
    CR_LIVE, // 第三方直播
    CR_VOD, // 第三方点播
    MARKET,  // 市场
}
