/*
 * Draws a bitmap clipped to a circle, with an optional ring from a Stroke drawn outside, inside or
 * on the circle's edge. The bitmap's shorter side is used as both the intrinsic width and the
 * intrinsic height. Each draw rebuilds the shader matrix from the current bounds and fills the
 * circle. It then reuses the same paint, with the shader removed, to draw the ring.
 */
package com.drarerio.android.graphics.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.drarerio.android.graphics.Stroke;

public class CircleDrawable extends Drawable
{
	private final BitmapShader mShader;
	private final RectF mRect = new RectF();
	private final Matrix mShaderMatrix;
	private final Paint mPaint;

	private final Stroke mStroke;
	private final int mDiagonal;
	/**
	 * Kept here because draw resets the paint colour on every call, and that also resets the
	 * paint's alpha.
	 */
	private int mAlpha = 255;

	public CircleDrawable(Context context, int drawableId)
	{
		this(BitmapFactory.decodeResource(context.getResources(), drawableId), null);
	}

	public CircleDrawable(Context context, int drawableId, Stroke stroke)
	{
		this(BitmapFactory.decodeResource(context.getResources(), drawableId), stroke);
	}

	public CircleDrawable(Bitmap bmp)
	{
		this(bmp, null);
	}

	public CircleDrawable(Bitmap bmp, Stroke stroke)
	{
		mShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mShaderMatrix = new Matrix();

		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		mStroke = stroke;
		mDiagonal = Math.min(bmp.getWidth(), bmp.getHeight());
	}

	@Override
	public int getIntrinsicWidth()
	{
		return mDiagonal;
	}

	@Override
	public int getIntrinsicHeight()
	{
		return mDiagonal;
	}

	@Override
	public void draw(Canvas canvas)
	{
		final RectF rect = mRect;
		rect.set(getBounds());

		final float width = rect.right - rect.left;
		final float height = rect.bottom - rect.top;

		final float centerX = rect.left + width / 2;
		final float centerY = rect.top + height / 2;

		final int diagonal = mDiagonal;
		final float radius = Math.min(width, height) / 2f;

		final Matrix matrix = mShaderMatrix;
		// Scales the bitmap's shorter side to the bounds. For example, a 200x100 bitmap in 50x50
		// bounds is drawn at 100x50 from the top-left corner, so the circle shows the bitmap's
		// left square.
		matrix.setScale(width / diagonal, height / diagonal);
		matrix.postTranslate(rect.left, rect.top);
		mShader.setLocalMatrix(matrix);

		final Paint paint = mPaint;
		paint.setShader(mShader);
		// With a shader set, the paint alpha modulates the bitmap. setColor resets that alpha, so
		// setAlpha must come after it.
		paint.setColor(Color.WHITE);
		paint.setAlpha(mAlpha);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(centerX, centerY, radius, paint);

		final Stroke stroke = mStroke;
		if(stroke != null)
		{
			float strokeWidth = stroke.getThickness();

			// Scale the stroke thickness by the ratio of the bounds size to the bitmap size.
			if(stroke.isScalableThickness())
			{
				final Rect bounds = getBounds();
				final int boundsDiagonal = Math.min(bounds.width(), bounds.height());
				// A bitmap side of 100 in bounds of side 50 gives ratio 0.5, so a thickness of 4
				// becomes 2.
				final float scaleRatio = boundsDiagonal / ((float) diagonal);
				strokeWidth *= scaleRatio;
			}

			// Removed so the ring is a solid colour; the next draw sets the shader again.
			paint.setShader(null);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(stroke.getColor());
			// A stroke colour alpha of 128 with a drawable alpha of 128 gives 128 * 128 / 255 = 64
			// in integer arithmetic.
			paint.setAlpha(Color.alpha(stroke.getColor()) * mAlpha / 255);

			float strokeRadius = radius;
			// Outside moves the ring's centre line out by half its width so the ring lies beyond
			// the fill, and Inside moves it in by the same amount. Any other location centres the
			// ring on the circle's edge.
			switch(stroke.getLocation())
			{
				case Outside:
					strokeRadius = radius + (strokeWidth / 2);
					break;
				case Inside:
					strokeRadius = radius - (strokeWidth / 2);
					break;
			}

			canvas.drawCircle(centerX, centerY, strokeRadius, paint);
		}
	}

	@Override
	public void setAlpha(int alpha)
	{
		mAlpha = alpha;
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
		// The filter stays on the single shared paint, so it applies to both the filled circle and
		// the ring.
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
}
