/*
 * A Glide RequestManager that makes every builder it hands out an ImageRequestBuilder, by
 * overriding as(). asDrawable, asBitmap and the load overloads start from the base methods, which
 * reach as(). That is why their casts to ImageRequestBuilder hold. Default options are kept as
 * ImageRequestOptions, so later option calls return that type.
 */
package app.ui.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager	{
	public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
		super(glide, lifecycle, treeNode, context);
	}
	@Override
	public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
		// Every builder this manager creates is made here.
		return new ImageRequestBuilder<>(glide, this, resourceClass, context);
	}
	@Override
	public RequestBuilder<Drawable> load(Drawable drawable) {
		// Loads start from asDrawable, so the model goes into an ImageRequestBuilder of Drawable.
		return (ImageRequestBuilder<Drawable>)asDrawable().load(drawable);
	}

	@Override
	public RequestBuilder<Bitmap>	asBitmap() {
		// Bitmap requests start from as(Bitmap.class) and then apply the Bitmap decode options.
		return (ImageRequestBuilder<Bitmap>)super.asBitmap();
	}

	@Override
	public RequestBuilder<Drawable> asDrawable() {
		return (ImageRequestBuilder<Drawable>)super.asDrawable();
	}

	@Override
	protected void setRequestOptions(RequestOptions requestOptions) {
		// Options of another class are copied into a new ImageRequestOptions with apply. The
		// stored defaults are therefore always ImageRequestOptions.
		if(requestOptions instanceof ImageRequestOptions)
			super.setRequestOptions(requestOptions);
		else
			super.setRequestOptions(new ImageRequestOptions().apply(requestOptions));
	}

	@Override
	public RequestBuilder<Drawable> load(String string) {
		return (ImageRequestBuilder<Drawable>)asDrawable().load(string);
	}

	@Override
	public RequestBuilder<Drawable> load(Uri uri) {
		return (ImageRequestBuilder<Drawable>)asDrawable().load(uri);
	}

	@Override
	public RequestBuilder<Drawable> load(Object model) {
		return (ImageRequestBuilder<Drawable>)asDrawable().load(model);
	}

}
