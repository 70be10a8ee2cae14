/*
 * Builds a signed lookup query from the stored inputs, fetches it through WeatherClient, and
 * parses the newline-separated text reply into a Forecast. The reply's first line is the status
 * code, lines starting with RS or RL are split on "|" and collected, and every other line holds
 * "|"-separated records of length-prefixed fields that become ForecastItem entries. The result
 * reaches the listener as onSuccess for OK or NO_DATA and as onError for any other status, an
 * empty reply or a fetch failure.
 */
package app.weather;

import android.text.TextUtils;

import app.engine.TranslateHelper;
import app.forecast.Forecast;
import app.location.WeatherClient;
import app.units.Language;
import app.units.Range;
import app.units.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * All inputs are fixed at construction, so one instance describes one query, and the work starts
 * only when onDone is invoked.
 */
public class CityLookupTask implements ApiRequest.ApiCallback {
    public final CityLookupRequest request;
    public final String location;
    public final Language language;
    public final int number;
    public final Range range;
    public final TranslateHelper.Callback listener;

    /**
     * The request supplies signParams; number is sent as its decimal string, so 10 becomes "10".
     */
    public CityLookupTask(CityLookupRequest request, String location, Language language, int number, Range range, TranslateHelper.Callback listener) {
        this.request = request;
        this.location = location;
        this.language = language;
        this.number = number;
        this.range = range;
        this.listener = listener;
    }

    @Override
    public void onDone() {
        // Location, language code, result count, range code and the SDK's secret key all go into
        // one map before signing.
        HashMap<String, String> params = new HashMap<>();
        params.put("location", location);
        params.put("lang", language.code);
        params.put("number", String.valueOf(number));
        params.put("range", range.code);
        params.put("key", WeatherSdk.secretKey);
        // signParams receives the map only after every entry is in place, including the key.
        request.signParams(params);
        // The system property weather.lookup.url, when set, replaces the built-in endpoint, and
        // the same params are sent either way.
        String url = System.getProperty("weather.lookup.url", "https://geoapi.qweather.net/v2/sdk/city/lookup");
        WeatherClient.getInstance().fetch(url, params, new ResultListener<String>() {
            @Override
            public void onError(Throwable e) {
                // Fetch failures pass straight through; with a null listener they are dropped.
                if (listener != null) {
                    listener.onError(e);
                }
            }

            @Override
            public void onSuccess(List<String> list) {
                // Only the first string of the list is parsed; any further entries are ignored.
                if (list != null && list.size() > 0) {
                    String[] strArr = list.get(0).split("\n");
                    Forecast data = new Forecast();
                    ArrayList<Forecast.ForecastItem> items = new ArrayList<>();
                    List<String> rlList = new ArrayList<>();
                    List<String> rsList = new ArrayList<>();
                    for (int i = 0; i < strArr.length; i++) {
                        String str = strArr[i];
                        if (i == 0) {
                            // The first line is only the status and is never parsed as RS, RL or
                            // record data.
                            data.status = Status.fromCode(str);
                        } else {
                            if (str.startsWith("RS")) {
                                String[] strArr2 = str.substring(2).split("\\|");
                                rsList.addAll(Arrays.asList(strArr2));
                            }
                            else if (str.startsWith("RL")) {
                                String[] strArr2 = str.substring(2).split("\\|");
                                rlList.addAll(Arrays.asList(strArr2));
                            }
                            else {
                                // A line with neither prefix may hold several records separated by
                                // "|", and each record yields exactly one ForecastItem, even when
                                // all its fields are empty.
                                String[] strArr2 = str.split("\\|");
                                for (int j = 0; j < strArr2.length; j++) {
                                    Forecast.ForecastItem forecastItem = new Forecast.ForecastItem();
                                    String record = strArr2[j];
                                    // Each field is prefixed with its length as three hex digits
                                    for (int field = 0; field < 13; field++) {
                                        // An exhausted record becomes "000", a zero-length field,
                                        // so a short record leaves its remaining fields null
                                        // instead of failing.
                                        if (TextUtils.isEmpty(record)) {
                                            record = "000";
                                        }
                                        // The three hex digits give the field length, so
                                        // "005Paris003ABC" yields length 5 and text "Paris"; a
                                        // non-hex prefix throws NumberFormatException and a length
                                        // past the end of the record makes substring throw.
                                        int length = Integer.valueOf(record.substring(0, 3), 16);
                                        String substring = length > 0 ? record.substring(3, length + 3) : "";
                                        if (TextUtils.isEmpty(substring)) {
                                            substring = null;
                                        }
                                        // Dropping the prefix and text leaves "003ABC" in the
                                        // example, so the next field starts at its own length
                                        // prefix.
                                        record = record.substring(length + 3);
                                        // All thirteen fields are consumed to keep the position
                                        // right, but only fields 0, 1 and 5 are stored.
                                        if (field == 0) {
                                            forecastItem.name = substring;
                                        } else if (field == 1) {
                                            forecastItem.value = substring;
                                        } else if (field == 5) {
                                            forecastItem.detail = substring;
                                        }
                                    }
                                    items.add(forecastItem);
                                }
                            }
                        }
                    }
                    data.items = items;
                    if (listener != null) {
                        // NO_DATA counts as success, so the listener may get a Forecast whose
                        // items list is empty; every other status goes to onError with the status
                        // in the message.
                        if (data.status == Status.OK || data.status == Status.NO_DATA) {
                            listener.onSuccess(data);
                        } else {
                            listener.onError(new RuntimeException("GeoBean data is empty, " + data.status));
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(new RuntimeException("GeoBean data is empty"));
                    }
                }
            }
        });
    }
}
