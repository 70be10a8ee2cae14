/*
 * Loads a drawable into an ImageView through Glide with every corner rounded by one shared
 * CornerTransform. The static block builds the RequestOptions once, using the size10 dimension as
 * radius, and each load shows the app icon drawable while loading, on error and when the drawable
 * is null.
 */
package app.launcher.task;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.calrelia.R;
import com.calrelia.utils.AppMain;

public class ImageLoader{

	public static RequestOptions glideOptions;
	static {
		CornerTransform transformation = new CornerTransform(AppMain.context, (int) AppMain.getAppResources().getDimension(R.dimen.size10), CornerTransform.CornerType.ALL);

		glideOptions = new RequestOptions().transform(transformation);
	}
public ImageLoader(){}
   public  static  void load(Context ctx, Drawable d, ImageView iv){
		Glide.with(ctx).load(d).placeholder(R.drawable.app_icon_your_company)
				.error(R.drawable.app_icon_your_company)
				.fallback(R.drawable.app_icon_your_company).apply(glideOptions).into(iv);
   }
}
