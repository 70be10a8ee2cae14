package app.launcher.task;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import b.c.a.c_2;
import b.c.a.p.n.k;
import b.c.a.t.f_2;

import com.calrelia.R;
import com.calrelia.utils.AppMain;

public class ImageLoader{

	public static f_2 glideOptions;
	static {
		f_2 mRequestOptions = new f_2().b();
		f_2 mThumbRequestOptions = new f_2().c(2131558400);
		f_2 imgRequestOptions = new f_2()
				.a(false).a(k.a);

		CornerTransform transformation = new CornerTransform(AppMain.context, (int) AppMain.getAppResources().getDimension(R.dimen.size10), CornerTransform.CornerType.ALL);

		glideOptions = new f_2().a(transformation,true);
	}
public ImageLoader(){}
   public  static  void load(Context ctx, Drawable d, ImageView iv){
		c_2.b(ctx).d(d).a(R.drawable.app_icon_your_company)
				.c(R.drawable.app_icon_your_company)
				.b(R.drawable.app_icon_your_company).a_5(glideOptions).a(iv);
   }
}
