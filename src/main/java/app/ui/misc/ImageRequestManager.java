package app.ui.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import b.c.a.c_2;
import b.c.a.j;
import b.c.a.k;
import b.c.a.q.l;
import b.c.a.q.q;
import b.c.a.t.f_2;

/**
 * Every load started here returns an ImageRequestBuilder, so request chains stay in this subclass.
 */
public class ImageRequestManager extends k	{
	public ImageRequestManager(c_2 glide, l lifecycle, q treeNode, Context context) {
		super(glide, lifecycle, treeNode, context);
	}
	@Override
	public <ResourceType> j<ResourceType> a(Class<ResourceType> resourceClass) {
		return new ImageRequestBuilder<>(b, this, resourceClass, c);
	}
	@Override
	public j<Drawable> d(Drawable drawable) {
		return (ImageRequestBuilder<Drawable>)f().a(drawable);
	}

	@Override
	public j<Bitmap>	e() {
		// Bitmap requests start from a(Bitmap.class) and then apply k.l.
		return (ImageRequestBuilder<Bitmap>)a(Bitmap.class).a(k.l);
	}

	@Override
	public j<Drawable> f() {
		return (ImageRequestBuilder<Drawable>)super.f();
	}

	@Override
	public void a(f_2 requestOptions) {
		if(requestOptions instanceof ImageRequestOptions)
			super.a(requestOptions);
		else
			super.a(new ImageRequestOptions().a(requestOptions));
	}

	@Override
	public j<Drawable> a(String string) {
		return (ImageRequestBuilder<Drawable>)f().a(string);
	}

	@Override
	public j<Drawable> a(Uri uri) {
		return (ImageRequestBuilder<Drawable>)f().a(uri);
	}

	@Override
	public j<Drawable> a(Object model) {
		return (ImageRequestBuilder<Drawable>)f().a(model);
	}

}
