/*
 * Gson type token describing a single CityBean, used to deserialize into that type.
 */
package app.ui.dialog;

import com.calrelia.datas.CityBean;
import com.google.gson.reflect.TypeToken;

public class CityBeanTypeToken extends TypeToken<CityBean> {
    public CityBeanTypeToken(CityItemClickListener listener) {
        super();
    }
}
