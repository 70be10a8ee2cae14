/*
 * Serializable holder for one day's forecast as plain strings: a date, high and low temperatures,
 * and day and night descriptions. Every field starts as an empty string, so a partly filled object
 * prints and compares without nulls.
 */
package com.calrelia.datas;

import java.io.Serializable;

public class MDailyBean implements Serializable {

    public String fxDate="";

    public String tempMax="";
    public String tempMin="";

    public String textDay="";
    public String textNight="";

    @Override
    public String toString() {
        return "MDailyBean{" +
                "fxDate='" + fxDate + '\'' +
                ", tempMax='" + tempMax + '\'' +
                ", tempMin='" + tempMin + '\'' +
                ", textDay='" + textDay + '\'' +
                ", textNight='" + textNight + '\'' +
                '}';
    }
}
