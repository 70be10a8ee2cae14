package app.ui.misc;

import b.c.a.t.a_2;
import b.c.a.t.f_2;

/**
 * Re-declares the chainable calls and casts each result back to ImageRequestOptions. A cast fails
 * if super ever returns an instance of another type.
 */
public final class ImageRequestOptions extends f_2 implements Cloneable {
    @Override
    public a_2 b(boolean flag) {
        return (ImageRequestOptions) super.b(flag);
    }

    @Override
    public a_2 c(int value) {
        return (ImageRequestOptions) super.c(value);
    }

    @Override
    public a_2 clone() {
        return (ImageRequestOptions) super.clone();
    }

    @Override
    public a_2 d() {
        return (ImageRequestOptions) super.d();
    }

    @Override
    public a_2 e() {
        return (ImageRequestOptions) super.e();
    }

    @Override
    public a_2 f() {
        return (ImageRequestOptions) super.f();
    }

    @Override
    public a_2 a(b.c.a.p.n.k strategy) {
        return (ImageRequestOptions) super.a(strategy);
    }

    @Override
    public a_2 b(int value) {
        return (ImageRequestOptions) super.b(value);
    }

    /**
     * Unlike the other overrides, this sets u directly and returns this without calling super.
     */
    @Override
    public a_2 c() {
        u = true;
        return this;
    }

    @Override
    public a_2 a(b.c.a.h priority) {
        return (ImageRequestOptions) super.a(priority);
    }

    @Override
    public a_2 b() {
        return (ImageRequestOptions) super.b();
    }

    @Override
    public a_2 a(int value) {
        return (ImageRequestOptions) super.a(value);
    }

    @Override
    public a_2 a(boolean flag) {
        return (ImageRequestOptions) super.a(flag);
    }

    @Override
    public a_2 a(int width, int height) {
        return (ImageRequestOptions) super.a(width, height);
    }

    @Override
    public a_2 a(b.c.a.p.f_2 signature) {
        return (ImageRequestOptions) super.a(signature);
    }

    @Override
    public a_2 a(b.c.a.p.g_2 option, Object value) {
        return (ImageRequestOptions) super.a(option, value);
    }

    @Override
    public a_2 a(Class clazz) {
        return (ImageRequestOptions) super.a(clazz);
    }

    @Override
    public a_2 a(b.c.a.p.p.c.l strategy) {
        return (ImageRequestOptions) super.a(strategy);
    }

    @Override
    public ImageRequestOptions a(a_2<?> other) {
        return (ImageRequestOptions) super.a(other);
    }

    @Override
    public a_2 a() {
        return (ImageRequestOptions) super.a();
    }

    @Override
    public a_2 a(b.c.a.p.l transformation) {
        return (ImageRequestOptions) a(transformation, true);
    }
}
