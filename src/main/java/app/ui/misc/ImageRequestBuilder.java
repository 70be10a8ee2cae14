package app.ui.misc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import b.c.a.t.a_2;

/**
 * Request builder handed out by ImageRequestManager. Each chainable call is cast back to
 * ImageRequestBuilder, so chains keep this subclass.
 */
public class ImageRequestBuilder<TranscodeType> extends b.c.a.j<TranscodeType> implements Cloneable {
	public ImageRequestBuilder(b.c.a.c_2 glide, b.c.a.k requestManager, Class<TranscodeType> transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	@Override
	public a_2 a(b.c.a.p.n.k strategy) {
		return (ImageRequestBuilder) super.a(strategy);
	}

	@Override
	public a_2 b(boolean flag) {
		return (ImageRequestBuilder) super.b(flag);
	}

	@Override
	public a_2 c(int value) {
		return (ImageRequestBuilder) super.c(value);
	}

	@Override
	public a_2 d() {
		return (ImageRequestBuilder) super.d();
	}

	@Override
	public a_2 e() {
		return (ImageRequestBuilder) super.e();
	}

	@Override
	public a_2 f() {
		return (ImageRequestBuilder) super.f();
	}

	@Override
	public a_2 a(b.c.a.h priority) {
		return (ImageRequestBuilder) super.a(priority);
	}

	@Override
	public a_2 b(int value) {
		return (ImageRequestBuilder) super.b(value);
	}

	@Override
	public a_2 c() {
		u = true;
		return this;
	}

	@Override
	public a_2 a(int value) {
		return (ImageRequestBuilder) super.a(value);
	}

	@Override
	public a_2 b() {
		return (ImageRequestBuilder) super.b();
	}

	@Override
	public a_2 a(boolean flag) {
		return (ImageRequestBuilder) super.a(flag);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> clone() {
		return (ImageRequestBuilder<TranscodeType>)super.clone();
	}

	@Override
	public a_2 a(int width, int height) {
		return (ImageRequestBuilder) super.a(width, height);
	}

	@Override
	public a_2 a(b.c.a.p.f_2 signature) {
		return (ImageRequestBuilder) super.a(signature);
	}

	@Override
	public a_2 a(b.c.a.p.g_2 option, Object value) {
		return (ImageRequestBuilder) super.a(option, value);
	}

	@Override
	public a_2 a(Class clazz) {
		return (ImageRequestBuilder) super.a(clazz);
	}

	@Override
	public a_2 a(b.c.a.p.p.c.l strategy) {
		return (ImageRequestBuilder) super.a(strategy);
	}

	@Override
	public b.c.a.j a(Object model) {
		return (ImageRequestBuilder) b(model);
	}

	@Override
	public a_2 a() {
		return (ImageRequestBuilder) super.a();
	}

	@Override
	public ImageRequestBuilder<TranscodeType> a(a_2<?> requestOptions) {
		return ((ImageRequestBuilder<TranscodeType>)super.a(requestOptions));
	}

	@Override
	public b.c.a.j a(b.c.a.t.e_2 listener) {
		return (ImageRequestBuilder) super.a(listener);
	}

	@Override
	public b.c.a.j a(Drawable drawable) {
		return (ImageRequestBuilder) b(drawable).a(b.c.a.t.f_2.b(b.c.a.p.n.k.b));
	}

	@Override
	public b.c.a.j a(String string) {
		return (ImageRequestBuilder) b(string);
	}

	@Override
	public b.c.a.j a(Uri uri) {
		return (ImageRequestBuilder) b(uri);
	}

	@Override
	public a_2 a(b.c.a.p.l transformation) {
		return (ImageRequestBuilder) a(transformation, true);
	}
}
