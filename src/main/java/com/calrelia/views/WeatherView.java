/*
 * Inflates the weather_view layout into itself and caches its text and image children in public
 * fields, which outside code fills in. setClick sends clicks on the whole widget to a
 * ClickCallback. toDayLabel is a static helper that turns a yyyy-MM-dd forecast date into a short
 * weekday name.
 */
package com.calrelia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelia.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Home screen weather widget: today's place, temperature and condition, today's and tomorrow's
 * range, condition and icon, and date, icon and range of the three days after. MainFragment fills
 * the fields.
 */
public class WeatherView extends FrameLayout {
    public View rootView;
    public TextView locationText, temperatureText, conditionText;
    public TextView todayRangeText, todayConditionText, tomorrowRangeText, tomorrowConditionText;
    public ImageView todayIcon, tomorrowIcon, thirdDayIcon, fourthDayIcon, fifthDayIcon;
    public TextView thirdDayDate, thirdDayRange, fourthDayDate, fourthDayRange, fifthDayDate, fifthDayRange;
    public ClickCallback clickCallback;

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this with true adds the layout's views as children of this FrameLayout, so the
        // findViewById calls below search inside it; the value returned, and kept in rootView, is
        // this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.weather_view, this, true);
        locationText = findViewById(R.id.weather_location);
        temperatureText = findViewById(R.id.weather_temperature);
        conditionText = findViewById(R.id.weather_condition);
        todayRangeText = findViewById(R.id.weather_today_range);
        todayConditionText = findViewById(R.id.weather_today_condition);
        todayIcon = findViewById(R.id.weather_today_icon);
        tomorrowRangeText = findViewById(R.id.weather_tomorrow_range);
        tomorrowConditionText = findViewById(R.id.weather_tomorrow_condition);
        tomorrowIcon = findViewById(R.id.weather_tomorrow_icon);
        thirdDayDate = findViewById(R.id.weather_day3_date);
        thirdDayIcon = findViewById(R.id.weather_day3_icon);
        thirdDayRange = findViewById(R.id.weather_day3_range);
        fourthDayDate = findViewById(R.id.weather_day4_date);
        fourthDayIcon = findViewById(R.id.weather_day4_icon);
        fourthDayRange = findViewById(R.id.weather_day4_range);
        fifthDayDate = findViewById(R.id.weather_day5_date);
        fifthDayIcon = findViewById(R.id.weather_day5_icon);
        fifthDayRange = findViewById(R.id.weather_day5_range);
    }

    /**
     * A click on the widget goes to the callback.
     */
    public void setClick(final ClickCallback callback) {
        // Setting a listener also makes the view clickable. The listener calls the callback given
        // here, not the clickCallback field, so later changes to the field have no effect on
        // clicks.
        clickCallback = callback;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(WeatherView.this);
            }
        });
    }

    /**
     * "yyyy-MM-dd" to the short weekday name in the current locale; an empty or unreadable date is
     * returned as it is.
     */
    public static String toDayLabel(String fxDate) {
        try {
            // Parsing uses Locale.US so that the numeric pattern reads the same on any device,
            // while the output uses the device locale; a valid date yields its weekday, such as
            // Mon in English. A null input also ends in the catch and comes back as null.
            return new SimpleDateFormat("EEE", Locale.getDefault())
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(fxDate));
        } catch (Exception e) {
            return fxDate;
        }
    }

    public interface ClickCallback {
        /**
         * The empty default body lets an implementer leave onClick out, in which case a click does
         * nothing.
         */
        default void onClick(WeatherView view) {
        }
    }
}
