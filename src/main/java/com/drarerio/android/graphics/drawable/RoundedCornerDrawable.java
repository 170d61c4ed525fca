/*
 * Draws a bitmap stretched to its bounds as a rounded rectangle, with an optional stroke along the
 * same outline. The constructor wraps the bitmap in a clamped BitmapShader and keeps the bitmap's
 * size as the intrinsic size. It builds a stroke paint only when both a stroke colour and a stroke
 * width are given. Each draw rebuilds the shader matrix from the current bounds before filling and
 * stroking.
 */
package com.drarerio.android.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedCornerDrawable extends Drawable
{
	private final BitmapShader mShader;
	private final RectF mRect = new RectF();

	private final float mCornerRadius;
	private final Matrix mMatrix;
	private final Paint mBitmapPaint;
	private final Paint mStrokePaint;

	private final int mIntrinsicWidth;
	private final int mIntrinsicHeight;

	public RoundedCornerDrawable(Bitmap bitmap, float cornerRadius)
	{
		this(bitmap, cornerRadius, null, null);
	}

	public RoundedCornerDrawable(Bitmap bitmap, float cornerRadius, Integer strokeColor, Float strokeWidth)
	{
		mCornerRadius = cornerRadius;

		mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mMatrix = new Matrix();

		mBitmapPaint = new Paint();
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setStyle(Paint.Style.FILL);

		// A stroke needs both values. If either is null, mStrokePaint stays null, and every later
		// use checks for that.
		if(strokeColor != null && strokeWidth != null)
		{
			Paint strokePaint = new Paint();
			strokePaint.setAntiAlias(true);
			strokePaint.setStrokeWidth(strokeWidth);
			strokePaint.setColor(strokeColor);
			strokePaint.setStyle(Paint.Style.STROKE);
			mStrokePaint = strokePaint;
		}
		else
		{
			mStrokePaint = null;
		}
		
		mIntrinsicWidth = bitmap.getWidth();
		mIntrinsicHeight = bitmap.getHeight();
	}
	
	@Override
	public int getIntrinsicWidth()
	{
		return mIntrinsicWidth;
	}
	
	@Override
	public int getIntrinsicHeight()
	{
		return mIntrinsicHeight;
	}

	@Override
	public void draw(Canvas canvas)
	{
		final RectF rect = mRect;
		rect.set(getBounds());

		final float width = rect.right - rect.left;
		final float height = rect.bottom - rect.top;

		// Each axis is scaled on its own, so the bitmap is stretched rather than cropped. For
		// example, 100x50 drawn into 200x200 gives scales of 2 and 4.
		final float scaleWidth = width / mIntrinsicWidth;
		final float scaleHeight = height / mIntrinsicHeight;

		final Matrix matrix = mMatrix;
		matrix.setScale(scaleWidth, scaleHeight);
		matrix.postTranslate(rect.left, rect.top);
		mShader.setLocalMatrix(matrix);

		final Paint paint = mBitmapPaint;
		paint.setShader(mShader);

		// Calculate dynamic corner radius
		final Rect clipBounds = getBounds();
		// rect was just set from these same bounds, so both ratios are 1 and the radii equal
		// mCornerRadius.
		final float scaleWidthRatio = width / clipBounds.width();
		final float scaleHeightRatio = height / clipBounds.height();

		final float cornerRadiusX = mCornerRadius * scaleWidthRatio;
		final float cornerRadiusY = mCornerRadius * scaleHeightRatio;
		canvas.drawRoundRect(rect, cornerRadiusX, cornerRadiusY, paint);

		if(mStrokePaint != null)
		{
			// Drawn on the same rect, so the stroke is centred on the bounds' edge with half its
			// width outside the rect.
			canvas.drawRoundRect(rect, cornerRadiusX, cornerRadiusY, mStrokePaint);
		}
	}

	@Override
	public void setAlpha(int alpha)
	{
		// The alpha goes to both paints so the fill and the stroke fade together.
		mBitmapPaint.setAlpha(alpha);
		if(mStrokePaint != null)
		{
			mStrokePaint.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
		mBitmapPaint.setColorFilter(cf);
		if(mStrokePaint != null)
		{
			mStrokePaint.setColorFilter(cf);
		}
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
}
