/*
 * Starts city searches on a lazily created, shared CityLookupRequest, and builds a shared
 * WeatherForecastRequest in the same way. lookupCity checks the context, fills in a default
 * language, and queues a CityLookupTask that carries the search parameters and the caller's
 * Callback. A missing context is reported through onError instead of being queued.
 */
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

    /**
     * Both request objects live in static fields shared by every caller, so the first Context
     * passed in builds the instance and later contexts are not used.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile CityLookupRequest lookupRequest;
    @SuppressLint("StaticFieldLeak")
    public static volatile WeatherForecastRequest forecastRequest;

    /**
     * The method is synchronized on the class and also re-checks inside a class-level block, so
     * only one CityLookupRequest is created per process.
     */
    public static synchronized CityLookupRequest getLookupRequest(Context context) {
        if (lookupRequest == null) {
            synchronized (TranslateHelper.class) {
                if (lookupRequest == null) {
                    lookupRequest = new CityLookupRequest(context);
                }
            }
        }
        return lookupRequest;
    }

    public static synchronized WeatherForecastRequest getForecastRequest(Context context) {
        if (forecastRequest == null) {
            synchronized (TranslateHelper.class) {
                if (forecastRequest == null) {
                    forecastRequest = new WeatherForecastRequest(context);
                }
            }
        }
        return forecastRequest;
    }

    /**
     * 城市搜索
     *
     * @param context  上下文
     * @param location 城市名称或经纬度
     * @param range    范围
     * @param number   返回结果的数量
     * @param language 语言 为null 使用简体中文
     * @param callback 回调
     */
    public static void lookupCity(Context context, String location, Range range, int number, Language language,
                                  Callback callback) {


        // With a null context nothing is queued. The error reaches the caller only when a callback
        // was given, otherwise the call does nothing.
        if (context != null) {
            if (language == null) {
                language = Language.ZH_HANS;
            }
            CityLookupRequest request = getLookupRequest(context);
            // The task is given the same request it is queued on, along with every search
            // parameter and the callback.
            request.enqueue(new CityLookupTask(request, location, language, number, range, callback));
        } else {
            if (callback != null) callback.onError(new Throwable(" Context can not be null "));
        }


    }
}
