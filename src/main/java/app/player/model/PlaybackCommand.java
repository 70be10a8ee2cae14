package app.player.model;

/**
 * 常用播放命令控制枚举
 */
public enum PlaybackCommand {
    FORWARD, // 快进
    REWIND, // 快退
    PAUSE, // 暂停
    STOP, // 停止播放
    RESUME, // 恢复播放
    PLAY, // 直接播放
    RE_PLAY, // 重新播放
    SCALE_BIG, // 放大显示
    SCALE_SMALL, // 缩小显示
    UP, // 移动到视频上方
    DOWN, // 移动到视频的下方
    /**
     * Fallback for input that maps to no other command.
     */
    UNKNOWN, // 未知
    EXIT, // 退出播放
}
