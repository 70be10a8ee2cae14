package app.forecast;

import app.units.Status;

import java.util.List;

/**
 * Plain data holder with no defaults, so status and items stay null until assigned.
 */
public class Forecast {
    public Status status;
    public List<ForecastItem> items;

    public static class ForecastItem {
        public String name;
        public String value;
        public String detail;
    }
}
