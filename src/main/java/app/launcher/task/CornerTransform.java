/*
 * Glide bitmap transformation that redraws a bitmap with some or all corners rounded at a fixed
 * radius. The source is painted through a BitmapShader onto a same-size ARGB_8888 bitmap taken
 * from Glide's pool or newly created. For the one-sided shapes, rectangles cover every area except
 * the rounded corners and quarter-circle wedges fill those corners, so pixels outside the arcs
 * stay transparent. equals, hashCode and updateDiskCacheKey all derive from the class name, radius
 * and shape, so transforms with equal values share cache entries.
 */
package app.launcher.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class CornerTransform implements Transformation<Bitmap> {
	public enum CornerType {
		ALL, LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM, LEFT, RIGHT, BOTTOM, TOP
	}

	public BitmapPool bitmapPool;
	/**
	 * diameter is the side of the square that bounds each corner arc.
	 */
	public int radius, diameter;
	public CornerType shape = CornerType.ALL;

	public CornerTransform(Context context, int radius, CornerType shape) {
		this.bitmapPool = Glide.get(context).getBitmapPool();
		this.shape = shape;
		this.radius = radius;
		// Shifting left by one doubles the radius; radius 10 gives diameter 20.
		this.diameter = radius << 1;
	}


	@Override
	public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
		Bitmap source = resource.get();

		int width = source.getWidth();
		int height = source.getHeight();


		Bitmap bitmap = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The CLAMP shader maps source pixels one-to-one onto the same-size canvas, so each shape
		// drawn reveals the image beneath it.
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

		RectF rectF;

		switch (shape) {
			// With width 100, height 60 and radius 10, rect (0,10)-(100,60) covers all below the
			// top strip, rect (10,0)-(90,10) fills the strip between the corners, and arcs in
			// (0,0)-(20,20) from 180 and (80,0)-(100,20) from 270 round the two top corners.
			case TOP:
				// 左上角和右上角为圆角
				rectF = new RectF(0f, radius, (float) width, (float) height);
				canvas.drawRect(rectF, paint);

				rectF = new RectF(radius, 0f, (float) width - radius, (float) radius);
				canvas.drawRect(rectF, paint);

				rectF = new RectF(0f, 0, diameter, diameter);
				// With useCenter true drawArc fills a pie wedge; angles start at three o'clock and
				// run clockwise, so 180 plus 90 is the top-left quarter.
				canvas.drawArc(rectF, 180, 90, true, paint);

				rectF = new RectF((float) width - diameter, 0f, (float) width, diameter);
				canvas.drawArc(rectF, 270, 90, true, paint);
				break;
			case LEFT:
				// 左上角和左下角为圆角
				rectF = new RectF(radius, 0, (float) width, (float) height);
				canvas.drawRect(rectF, paint);

				rectF = new RectF(0f, radius, (float) radius, (float) height - radius);
				canvas.drawRect(rectF, paint);

				rectF = new RectF(0f, 0, diameter, diameter);
				canvas.drawArc(rectF, 180, 90, true, paint);

				rectF = new RectF(0f, (float) height - diameter, (float) diameter, (float) height);
				// Starting at 90 sweeps from six to nine o'clock, the bottom-left quarter.
				canvas.drawArc(rectF, 90, 90, true, paint);

				break;
			case BOTTOM:
				// 左下角和右下角为圆角
				rectF = new RectF(0f, 0, (float) width, (float) height - radius);
				canvas.drawRect(rectF, paint);

				rectF = new RectF(radius, (float) height - radius, (float) width - radius, (float) height);
				canvas.drawRect(rectF, paint);

				rectF = new RectF(0f, (float) height - diameter, (float) diameter, (float) height);
				canvas.drawArc(rectF, 90, 90, true, paint);

				rectF = new RectF((float) width - diameter, (float) height - diameter, (float) width, (float) height);
				// Starting at 0 sweeps from three to six o'clock, the bottom-right quarter.
				canvas.drawArc(rectF, 0, 90, true, paint);

				break;

			case RIGHT:
				// 右上角和右下角为圆角
				rectF = new RectF(0f, 0, (float) width - radius, (float) height);
				canvas.drawRect(rectF, paint);

				rectF = new RectF((float) width - radius, radius, (float) width, (float) height - radius);
				canvas.drawRect(rectF, paint);

				rectF = new RectF((float) width - diameter, 0f, (float) width, diameter);
				canvas.drawArc(rectF, 270, 90, true, paint);

				rectF = new RectF((float) width - diameter, (float) height - diameter, (float) width, (float) height);
				canvas.drawArc(rectF, 0, 90, true, paint);

				break;

			case ALL:
				rectF = new RectF(0f, 0, (float) width, (float) height);
				// ALL draws one rounded rectangle with equal x and y radii instead of separate
				// pieces.
				canvas.drawRoundRect(rectF, (float) radius, (float) radius, paint);
				break;
			case LEFT_BOTTOM:
				// 仅左下角为圆角
				rectF = new RectF(0f, 0, (float) width, (float) height - radius);
				canvas.drawRect(rectF, paint);

				rectF = new RectF(radius, (float) height - radius, (float) width, (float) height);
				canvas.drawRect(rectF, paint);

				rectF = new RectF(0f, (float) height - diameter, (float) diameter, (float) height);
				canvas.drawArc(rectF, 90, 90, true, paint);

				break;
			case LEFT_TOP:
				// 仅左上角为圆角
				rectF = new RectF(radius, 0, (float) width, (float) height);
				canvas.drawRect(rectF, paint);

				rectF = new RectF(0f, radius, (float) radius, (float) height);
				canvas.drawRect(rectF, paint);

				rectF = new RectF(0f, 0, diameter, diameter);
				canvas.drawArc(rectF, 180, 90, true, paint);

				break;

			case RIGHT_BOTTOM:
				// 仅右下角为圆角
				rectF = new RectF(0f, 0, (float) width, (float) height - radius);
				canvas.drawRect(rectF, paint);

				rectF = new RectF(0f, (float) height - radius, (float) width - radius, (float) height);
				canvas.drawRect(rectF, paint);

				rectF = new RectF((float) width - diameter, (float) height - diameter, (float) width, (float) height);
				canvas.drawArc(rectF, 0, 90, true, paint);

				break;

			case RIGHT_TOP:
				// 仅右上角为圆角
				rectF = new RectF(0f, 0, (float) width - radius, (float) height);
				canvas.drawRect(rectF, paint);

				rectF = new RectF((float) width - radius, radius, (float) width, (float) height);
				canvas.drawRect(rectF, paint);

				rectF = new RectF((float) width - diameter, 0f, (float) width, diameter);
				canvas.drawArc(rectF, 270, 90, true, paint);

				break;

		}

		// Wrapping with the pool lets Glide return the bitmap to that pool when the resource is
		// released.
		return BitmapResource.obtain(bitmap, bitmapPool);
	}

	@Override
	public boolean equals(Object o) {
		// Pool and diameter are left out because they follow from the context and the radius.
		return o instanceof CornerTransform && ((CornerTransform) o).radius == radius && ((CornerTransform) o).shape == shape;
	}

	@Override
	public int hashCode() {
		return (getClass().getName() + radius + shape).hashCode();
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		// CHARSET comes from Glide's Key interface; using the same string as hashCode keeps the
		// disk cache key in step with equals.
		messageDigest.update((getClass().getName() + radius + shape).getBytes(CHARSET));
	}
}
