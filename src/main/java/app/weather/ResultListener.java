package app.weather;

import java.util.List;

/**
 * 根据ITEM返回结果
 *
 * @param <T> item type
 */
public interface ResultListener<T> {
    void onSuccess(List<T> itemList);
    void onError(Throwable e);
}
