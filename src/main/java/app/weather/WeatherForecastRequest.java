/*
 * Requests a multi-day forecast for a location string, parses the newline-separated reply into
 * MDailyBean days, and on an OK status stores those days and hands them to a Handler. The first
 * line is the status, a line starting with F carries "|"-separated day records of length-prefixed
 * fields, and B, RS and RL prefixes are also consumed. On success the days are written as JSON
 * into the WEATHER_SP preferences, replacing earlier contents, and sent in a Bundle as message 17
 * to the listener's handler. The listener passed in must be a TaskManager.GeocodeListener, since
 * the success path casts it.
 */
package app.weather;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.engine.TranslateHelper;
import app.launcher.task.DailyBeanType;
import app.launcher.task.TaskManager;
import app.launcher.task.TaskManager.GeocodeListener;
import app.location.WeatherClient;
import app.units.Language;
import app.units.Status;
import app.units.Unit;
import config.ApiConfig;

import com.blankj.utilcode.util.SPUtils;
import com.calrelia.datas.MDailyBean;
import com.google.gson.Gson;
import com.rendara.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * All request building happens inside the callback passed to execute, so nothing is fetched until
 * that callback's onDone runs.
 */
public class WeatherForecastRequest extends ApiRequest {
    public WeatherForecastRequest(Context ctx) {
        super(ctx);
    }

    /**
     * days picks the endpoint path; geocodeListener may be null, in which case the reply is parsed
     * but nothing is stored or sent.
     */
    public void fetchForecast(String location, Language language, Unit unit, int days, TranslateHelper.Marker geocodeListener) {
        execute(new ApiCallback() {
            @Override
            public void onDone() {
                HashMap<String, String> params = new HashMap<>();
                params.put("location", location);
                params.put("lang", language.code);
                params.put("unit", unit.code);
                params.put("gzip", "y");
                // No key entry is added here, unlike the lookup, and signing sees the full map
                // including gzip.
                signParams(params);
                String weatherUrl = "weather/3d";
                // Only 3, 7, 10 and 15 change the path; any other value, for example 5 or 0, keeps
                // the weather/3d default.
                switch (days) {
                    case 3:
                        weatherUrl = "weather/3d";
                        break;
                    case 7:
                        weatherUrl = "weather/7d";
                        break;
                    case 10:
                        weatherUrl = "weather/10d";
                        break;
                    case 15:
                        weatherUrl = "weather/15d";
                        break;
                }
                String url = System.getProperty("weather.forecast.url", ApiConfig.baseUrl) + weatherUrl;
                WeatherClient.getInstance().fetch(url, params, new ResultListener<String>() {
                    @Override
                    public void onError(Throwable e) {
                        // A fetch error is not passed on as a Throwable; nothing here touches the
                        // stored days or the handler.
                        if (geocodeListener != null) {
                            TaskManager.TAG();
                        }
                    }

                    @Override
                    public void onSuccess(List<String> list) {
                        // A null or empty list ends the response silently with no listener call.
                        if (list != null && list.size() > 0) {
                            String[] strArr = list.get(0).split("\n");
                            ArrayList<MDailyBean> dailyItemArrayList = new ArrayList<>();
                            ArrayList<String> rlList = new ArrayList<>();
                            ArrayList<String> rsList = new ArrayList();
                            Status status = null;
                            for (int i = 0; i < strArr.length; i++) {
                                String str = strArr[i];
                                if (i == 0) {
                                    // Unlike the lookup parser, the first line is also checked for
                                    // the prefixes below after its status is read.
                                    status = Status.fromCode(str);
                                }
                                // The two length-prefixed fields after "B" are read only to
                                // advance past them, so the checks for F, RS and RL that follow
                                // see whatever text remains on the same line.
                                if (str.startsWith("B")) {
                                    str = str.substring(1);
                                    // Each field is prefixed with its length as three hex digits
                                    for (int j = 0; j < 2; j++) {
                                        if (TextUtils.isEmpty(str)) {
                                            str = "000";
                                        }
                                        // As in the lookup, "00A" means a 10-character field; a
                                        // bad prefix or a length beyond the remaining text throws
                                        // from valueOf or substring.
                                        int length = Integer.valueOf(str.substring(0, 3), 16);
                                        String substring = length > 0 ? str.substring(3, length + 3) : "";
                                        if (TextUtils.isEmpty(substring)) {
                                            substring = null;
                                        }
                                        str = str.substring(length + 3);
                                    }
                                }
                                // Each "|"-separated record after "F" becomes one MDailyBean, so a
                                // line "Fr1|r2" yields two days in that order.
                                if (str.startsWith("F")) {
                                    str = str.substring(1);
                                    String[] dailyArr = str.split("\\|");
                                    for (int j = 0; j < dailyArr.length; j++) {
                                        MDailyBean daily = new MDailyBean();
                                        String record = dailyArr[j];
                                        // Twenty-six fields are read per record; only 0, 6, 7, 9
                                        // and 11 are kept as date, maximum and minimum
                                        // temperature, day text and night text.
                                        for (int field = 0; field < 26; field++) {
                                            if (TextUtils.isEmpty(record)) {
                                                record = "000";
                                            }
                                            int length = Integer.valueOf(record.substring(0, 3), 16);
                                            String substring = length > 0 ? record.substring(3, length + 3) : "";
                                            if (TextUtils.isEmpty(substring)) {
                                                substring = null;
                                            }
                                            // Advancing past each field, kept or not, is what lets
                                            // the later field indices line up.
                                            record = record.substring(length + 3);
                                            switch (field) {
                                                case 0:
                                                    daily.fxDate = substring;
                                                    break;
                                                case 6:
                                                    daily.tempMax = substring;
                                                    break;
                                                case 7:
                                                    daily.tempMin = substring;
                                                    break;
                                                case 9:
                                                    daily.textDay = substring;
                                                    break;
                                                case 11:
                                                    daily.textNight = substring;
                                                    break;
                                            }
                                        }
                                        dailyItemArrayList.add(daily);
                                    }
                                }
                                // The RS and RL checks run on the text left after any earlier
                                // prefix was stripped, and their values are collected the same way
                                // as in the lookup.
                                if (str.startsWith("RS")) {
                                    str = str.substring(2);
                                    String[] rscoreArr = str.split("\\|");
                                    rsList.addAll(Arrays.asList(rscoreArr));
                                }
                                if (str.startsWith("RL")) {
                                    str = str.substring(2);
                                    String[] rlevelArr = str.split("\\|");
                                    rlList.addAll(Arrays.asList(rlevelArr));
                                }
                            }
                            if (geocodeListener != null) {
                                // Only OK and NO_DATA reach the cast below, so a listener of
                                // another Marker type still fails silently on error statuses.
                                if (status == Status.OK || status == Status.NO_DATA) {
                                    // This cast throws ClassCastException if the Marker passed in
                                    // is not a GeocodeListener.
                                    GeocodeListener weatherListener = (GeocodeListener) geocodeListener;
                                    if (status == Status.OK) {
                                        // Copying the five parsed fields into fresh beans means
                                        // only those fields reach storage and the Bundle.
                                        ArrayList<MDailyBean> moments = new ArrayList<>();
                                        for (int j = 0; j < dailyItemArrayList.size(); j++) {
                                            MDailyBean momentBean = new MDailyBean();
                                            momentBean.fxDate = dailyItemArrayList.get(j).fxDate;
                                            momentBean.tempMax = dailyItemArrayList.get(j).tempMax;
                                            momentBean.tempMin = dailyItemArrayList.get(j).tempMin;
                                            momentBean.textDay = dailyItemArrayList.get(j).textDay;
                                            momentBean.textNight = dailyItemArrayList.get(j).textNight;
                                            moments.add(momentBean);
                                        }
                                        TaskManager.TAG();
                                        final SPUtils spUtils = SPUtils.getInstance("WEATHER_SP");
                                        // Clearing first keeps the store matching this reply;
                                        // after a 15-day result, a 7-day one would otherwise leave
                                        // old days under keys "7" to "14".
                                        spUtils.clear();
                                        for (int j = 0; j < moments.size(); j++) {
                                            Type type = new DailyBeanType(weatherListener).getType();
                                            String json = new Gson().toJson(moments.get(j), type);
                                            // Keys are the day's index as text, "0" for the first
                                            // day, so readers can load them in order.
                                            spUtils.put(j + "", json);
                                        }
                                        Bundle data = new Bundle();
                                        // The bundle carries the day list under WEATHER_SP, plus
                                        // LOCATION and PARENT_CITY taken from weatherListener.
                                        data.putSerializable("WEATHER_SP", moments);
                                        data.putString("LOCATION", weatherListener.location);
                                        data.putString("PARENT_CITY", weatherListener.parentCity);
                                        // The handler receives what code 17 with the day list,
                                        // location and parent city together.
                                        Utils.sendMsg(weatherListener.handler, data, 17);
                                    } else {
                                        // A NO_DATA status ends here without touching the stored
                                        // days or the handler.
                                        TaskManager.TAG();
                                    }
                                } else {
                                    // Any status other than OK or NO_DATA, including a null one
                                    // from an unrecognized first line, lands here with nothing
                                    // sent to the handler.
                                    new RuntimeException(" Weather data is empty, " + status);
                                    TaskManager.TAG();
                                }
                            }
                        }
                    }
                });
            }
        });
    }
}
