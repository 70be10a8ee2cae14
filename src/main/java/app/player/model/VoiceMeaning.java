package app.player.model;

/**
 * Intent taken from a voice result. The *_IF_NOT entries fall back to the other list when the
 * first one has nothing.
 */
public enum VoiceMeaning {
    MEAN_UNKNOWN, // 无法明确语音对应的意图
    MEAN_WANT, // 用户询问意图
    MEAN_OPEN, // 用户想要打开某个页面
    MEAN_JUMP_OTH_APP, // 跳转到其他应用
    MEAN_NUM_SWITCH, // 数字之间切换
    MEAN_NUM_SWITCH_TITLE, // 标题和标题 切换
    MEAN_NOTHING, // 处理片刻之后无法识别
    MEAN_OTH_APP_SEARCH_MEDIA, // 其他应用搜索媒资
    MEAN_PLAY_CTRL, // 播放控制
    MEAN_SHOW_MEDIAS, // 显示本地媒资
    MEAN_PLAY_MEDIA, // 直接播放媒资
    MEAN_PLAY_SHOW_MEDIAS, // 既播放又显示
    MEAN_FAV_IF_NOT, // 收藏，如果没有就转到历史
    MEAN_HISTORY_IF_NOT, // 历史，如果没有转到收藏
    MEAN_UNHANDLE, // 未处理
    MEAN_FAV, // 直接打开收藏页面
    MEAN_HISTORY, // 直接打开历史页面
    MEAN_SHOW, // 显示媒资
}
