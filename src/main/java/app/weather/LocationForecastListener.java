package app.weather;

import app.engine.TranslateHelper;
import app.forecast.Forecast;
import app.launcher.task.TaskManager;
import app.location.LocationHelper;
import app.units.Language;
import app.units.Range;
import app.units.Unit;

/**
 * Turns a location fix into a forecast: it looks up the place at the coordinates, takes the first
 * result's value as the location, and asks the stored WeatherForecastRequest for a forecast with
 * the stored language, unit, day count and listener. Lookup failures and location failures act
 * only when a listener is set, and neither path reaches fetchForecast.
 */
public class LocationForecastListener implements LocationHelper.LocationCallback {
    public final WeatherForecastRequest forecastRequest;
    public final TranslateHelper.Marker listener;
    public final Language language;
    public final Unit unit;
    public final int days;

    /**
     * The forecast settings are held until a position arrives, since the location string only
     * exists after the lookup.
     */
    public LocationForecastListener(WeatherForecastRequest forecastRequest, TranslateHelper.Marker listener, Language language, Unit unit, int days) {
        this.forecastRequest = forecastRequest;
        this.listener = listener;
        this.language = language;
        this.unit = unit;
        this.days = days;
    }

    @Override
    public void onLocation(double longitude, double latitude) {
        // Coordinates are sent as "longitude,latitude", for example "116.4,39.9". The lookup
        // always uses Range.WORLD, up to 10 results and Language.ZH_HANS, whatever language was
        // requested.
        TranslateHelper.lookupCity(forecastRequest.context, longitude + "," + latitude, Range.WORLD, 10, Language.ZH_HANS,
                new TranslateHelper.Callback() {
                    @Override
                    public void onSuccess(Forecast parsedLocation) {
                        // The first item's value becomes the forecast location. A NO_DATA lookup
                        // with no items is an error.
                        if (parsedLocation.items.isEmpty()) {
                            // This calls the anonymous callback's own onError below, not the
                            // class's onError(String).
                            onError(new Throwable(" No city at " + longitude + "," + latitude));
                            return;
                        }
                        String location = parsedLocation.items.get(0).value;
                        // The caller's language is used here even though the lookup itself ran in
                        // ZH_HANS.
                        forecastRequest.fetchForecast(location, language, unit, days, listener);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (listener != null) {
                            new Throwable(throwable);
                            TaskManager.TAG();
                        }
                    }
                });
    }

    @Override
    public void onError(String error) {
        if (listener != null) {
            new Throwable(error);
            TaskManager.TAG();
        }
    }
}
