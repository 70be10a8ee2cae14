package app.player.model;

/**
 * Where a voice search runs: the on-demand page, the members of one series, or the whole app.
 */
public   enum SearchScope {
    MEDIA_MOVIE_CHAL, // 在点播页搜索媒资
    MEDIA_SERIES, // 在剧集页内的子成员
    APP, // 在整个应用的范围搜索
}
