package app.player.model;

/**
 * Which list a category belongs to: favourites, history or any other.
 */
public  enum CategoryKind {
    CATEGORY_FAV, // 收藏
    CATEGORY_HISTORY, // 历史
    CATEGORY_OTH,  // 其它
}
