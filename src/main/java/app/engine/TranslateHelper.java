package app.engine;

import android.annotation.SuppressLint;
import android.content.Context;

import app.forecast.Forecast;
import app.units.Language;
import app.units.Range;
import app.weather.CityLookupRequest;
import app.weather.CityLookupTask;
import app.weather.WeatherForecastRequest;

public class TranslateHelper {


    public interface Marker {}

    public interface Callback {
        void onSuccess(Forecast forecast);
        void onError(Throwable e);
    }

    @SuppressLint("StaticFieldLeak")
    public static volatile CityLookupRequest queue;
    @SuppressLint("StaticFieldLeak")
    public static volatile WeatherForecastRequest engine;

    public static synchronized CityLookupRequest getQueue(Context context) {
        if (queue == null) {
            synchronized (TranslateHelper.class) {
                if (queue == null) {
                    queue = new CityLookupRequest(context);
                }
            }
        }
        return queue;
    }

    public static synchronized WeatherForecastRequest getEngine(Context context) {
        if (engine == null) {
            synchronized (TranslateHelper.class) {
                if (engine == null) {
                    engine = new WeatherForecastRequest(context);
                }
            }
        }
        return engine;
    }

    /**
     * 文本翻译
     *
     * @param context  上下文
     * @param content  需要翻译的内容
     * @param range    范围
     * @param id       标识
     * @param language 语言 为null 使用简体中文
     * @param callback 回调
     */
    public static void translate(Context context, String content, Range range, int id, Language language,
                                 Callback callback) {


        if (context != null) {
            if (language == null) {
                language = Language.ZH_HANS;
            }
            CityLookupRequest request = getQueue(context);
            request.enqueue(new CityLookupTask(request, content, language, id, range, callback));
        } else {
            if (callback != null) callback.onError(new Throwable(" Context can not be null "));
        }


    }
}
