/*
 * A Glide RequestBuilder subclass. Each override calls the base method and casts the result back
 * to ImageRequestBuilder, so a chain of option calls keeps this type. The casts hold because the
 * base methods return either this builder or a copy of it. ImageRequestManager.as creates these
 * builders, so every request started there flows through this class.
 */
package app.ui.misc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
	public ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
		// The cast is unchecked (a raw type). It is valid because the base returns this builder or
		// a copy of the same class.
		return (ImageRequestBuilder) super.diskCacheStrategy(strategy);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
		return (ImageRequestBuilder) super.onlyRetrieveFromCache(flag);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> error(int value) {
		return (ImageRequestBuilder) super.error(value);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> centerInside() {
		return (ImageRequestBuilder) super.centerInside();
	}

	@Override
	public ImageRequestBuilder<TranscodeType> circleCrop() {
		return (ImageRequestBuilder) super.circleCrop();
	}

	@Override
	public ImageRequestBuilder<TranscodeType> fitCenter() {
		return (ImageRequestBuilder) super.fitCenter();
	}

	@Override
	public ImageRequestBuilder<TranscodeType> priority(com.bumptech.glide.Priority priority) {
		return (ImageRequestBuilder) super.priority(priority);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> fallback(int value) {
		return (ImageRequestBuilder) super.fallback(value);
	}

	/**
	 * Returns this directly instead of casting super's result.
	 */
	@Override
	public ImageRequestBuilder<TranscodeType> lock() {
		super.lock();
		return this;
	}

	@Override
	public ImageRequestBuilder<TranscodeType> placeholder(int value) {
		return (ImageRequestBuilder) super.placeholder(value);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> centerCrop() {
		return (ImageRequestBuilder) super.centerCrop();
	}

	@Override
	public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
		return (ImageRequestBuilder) super.skipMemoryCache(flag);
	}

	/**
	 * The copy keeps the runtime class, so it can be chained as an ImageRequestBuilder too.
	 */
	@Override
	public ImageRequestBuilder<TranscodeType> clone() {
		return (ImageRequestBuilder<TranscodeType>)super.clone();
	}

	@Override
	public ImageRequestBuilder<TranscodeType> override(int width, int height) {
		// Fixes the decode target size in pixels for this request.
		return (ImageRequestBuilder) super.override(width, height);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key signature) {
		return (ImageRequestBuilder) super.signature(signature);
	}

	@Override
	public <Y> ImageRequestBuilder<TranscodeType> set(com.bumptech.glide.load.Option<Y> option, Y value) {
		// Generic per-option setter; the value type Y must match the option's type.
		return (ImageRequestBuilder) super.set(option, value);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> decode(Class clazz) {
		return (ImageRequestBuilder) super.decode(clazz);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
		return (ImageRequestBuilder) super.downsample(strategy);
	}

	/**
	 * The other load overloads follow the same pattern, each setting the model and returning this
	 * type.
	 */
	@Override
	public ImageRequestBuilder<TranscodeType> load(Object model) {
		return (ImageRequestBuilder) super.load(model);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> autoClone() {
		// Once options are locked, further option calls go to a copy instead of failing.
		return (ImageRequestBuilder) super.autoClone();
	}

	@Override
	public ImageRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
		// Options from requestOptions are merged into this builder, and the builder is returned
		// cast to this type.
		return ((ImageRequestBuilder<TranscodeType>)super.apply(requestOptions));
	}

	@Override
	public ImageRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
		// The listener's resource type must match this builder's TranscodeType.
		return (ImageRequestBuilder) super.listener(listener);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> load(Drawable drawable) {
		return (ImageRequestBuilder) super.load(drawable);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> load(String string) {
		return (ImageRequestBuilder) super.load(string);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> load(Uri uri) {
		return (ImageRequestBuilder) super.load(uri);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> transform(com.bumptech.glide.load.Transformation<android.graphics.Bitmap> transformation) {
		// Applies a Bitmap transformation, for example a crop, to this request.
		return (ImageRequestBuilder) super.transform(transformation);
	}
}
