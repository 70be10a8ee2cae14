/*
 * Gson type token that captures MDailyBean as its generic type for deserialisation.
 */
package app.launcher.task;

import com.calrelia.datas.MDailyBean;
import com.google.gson.reflect.TypeToken;

public class DailyBeanType extends TypeToken<MDailyBean> {
	public DailyBeanType(TaskManager.GeocodeListener geocodeListener) {
	}
}
