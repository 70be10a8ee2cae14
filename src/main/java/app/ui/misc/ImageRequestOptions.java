/*
 * A final RequestOptions subclass. Each override calls the base method and casts the result back
 * to ImageRequestOptions, so a chain of option calls keeps this type. ImageRequestManager copies
 * any other defaults into an instance of this class. The casts hold because the base methods
 * return either this object or a copy of it.
 */
package app.ui.misc;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class ImageRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public ImageRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (ImageRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public ImageRequestOptions error(int value) {
        return (ImageRequestOptions) super.error(value);
    }

    @Override
    public ImageRequestOptions clone() {
        // The copy keeps the runtime class, which is what lets the cast succeed.
        return (ImageRequestOptions) super.clone();
    }

    @Override
    public ImageRequestOptions centerInside() {
        return (ImageRequestOptions) super.centerInside();
    }

    @Override
    public ImageRequestOptions circleCrop() {
        return (ImageRequestOptions) super.circleCrop();
    }

    @Override
    public ImageRequestOptions fitCenter() {
        return (ImageRequestOptions) super.fitCenter();
    }

    @Override
    public ImageRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        // Picks which stages of a load are cached on disk.
        return (ImageRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public ImageRequestOptions fallback(int value) {
        return (ImageRequestOptions) super.fallback(value);
    }

    /**
     * Unlike the other overrides, this returns this itself once super has locked the options.
     */
    @Override
    public ImageRequestOptions lock() {
        super.lock();
        return this;
    }

    @Override
    public ImageRequestOptions priority(com.bumptech.glide.Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    @Override
    public ImageRequestOptions centerCrop() {
        return (ImageRequestOptions) super.centerCrop();
    }

    @Override
    public ImageRequestOptions placeholder(int value) {
        return (ImageRequestOptions) super.placeholder(value);
    }

    @Override
    public ImageRequestOptions skipMemoryCache(boolean flag) {
        return (ImageRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    public ImageRequestOptions override(int width, int height) {
        // Forces a fixed width and height in pixels.
        return (ImageRequestOptions) super.override(width, height);
    }

    @Override
    public ImageRequestOptions signature(com.bumptech.glide.load.Key signature) {
        return (ImageRequestOptions) super.signature(signature);
    }

    @Override
    public <Y> ImageRequestOptions set(com.bumptech.glide.load.Option<Y> option, Y value) {
        // Generic setter; the value type Y must match the option's type.
        return (ImageRequestOptions) super.set(option, value);
    }

    @Override
    public ImageRequestOptions decode(Class clazz) {
        // Sets the resource class that the decoded result must have.
        return (ImageRequestOptions) super.decode(clazz);
    }

    @Override
    public ImageRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (ImageRequestOptions) super.downsample(strategy);
    }

    @Override
    public ImageRequestOptions apply(BaseRequestOptions<?> other) {
        // ImageRequestManager uses this to copy options of another class into an
        // ImageRequestOptions.
        return (ImageRequestOptions) super.apply(other);
    }

    @Override
    public ImageRequestOptions autoClone() {
        // After lock, further option calls go to a copy rather than changing these locked options.
        return (ImageRequestOptions) super.autoClone();
    }

    @Override
    public ImageRequestOptions transform(com.bumptech.glide.load.Transformation<android.graphics.Bitmap> transformation) {
        return (ImageRequestOptions) super.transform(transformation);
    }
}
