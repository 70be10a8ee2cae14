/*
 * Has no fields, and toString returns one fixed text whose values are all 'null', whatever the
 * object's state.
 */
package com.calrelia.datas;

public class NowBaseBean {

    @Override
    public String toString() {
        return "NowBaseBean{obsTime='null', temp='null', feelsLike='null', icon='null', text='null', wind360='null', windDir='null', windScale='null', windSpeed='null', humidity='null', precip='null', pressure='null', vis='null', cloud='null', dew='null'}";
    }
}
