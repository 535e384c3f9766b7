/*
 * Shows a bitmap fitted and centred in the view and outlines the largest centred region whose
 * shape matches the requested crop size. setImageBitmap and setCropImageSize store their inputs
 * and invalidate, so onDraw redraws from them. getCroppedImage cuts the same region that
 * getCropRect gives for the outline, and shrinks it to the crop size when it is larger.
 */
package com.talsara.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 이미지를 보여주고, 지정한 크기(가로:세로 비율)의 상자로 가운데를 잘라내는 View.
 */
public class ImageCropView extends View {
	private Bitmap mBitmap;
	private int mCropWidth;
	private int mCropHeight;
	private final Paint mBoxPaint = new Paint();

	public ImageCropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBoxPaint.setStyle(Paint.Style.STROKE);
		mBoxPaint.setColor(Color.WHITE);
		mBoxPaint.setStrokeWidth(3);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	/** 잘라낸 이미지의 (최대) 크기, 곧 상자의 가로:세로 비율. */
	public void setCropImageSize(int width, int height) {
		mCropWidth = width;
		mCropHeight = height;
		invalidate();
	}

	/** 이미지 안에서 상자 비율로 가장 큰 가운데 영역. */
	private Rect getCropRect() {
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		// Compares the aspect ratios by cross-multiplying in long, so large sizes cannot overflow
		// int; e.g. a 400x300 bitmap with a 100x100 crop gives 40000 > 30000, so w = 300, h = 300,
		// left = 50, top = 0, giving Rect(50, 0, 350, 300).
		if ((long) w * mCropHeight > (long) h * mCropWidth) {
			w = (int) ((long) h * mCropWidth / mCropHeight);
		} else {
			h = (int) ((long) w * mCropHeight / mCropWidth);
		}
		int left = (mBitmap.getWidth() - w) / 2;
		int top = (mBitmap.getHeight() - h) / 2;
		return new Rect(left, top, left + w, top + h);
	}

	public Bitmap getCroppedImage() {
		// Without a bitmap, or with a non-positive crop size, the bitmap is returned as it is
		// (possibly null); this check also keeps getCropRect from dividing by zero.
		if (mBitmap == null || mCropWidth <= 0 || mCropHeight <= 0) {
			return mBitmap;
		}
		Rect r = getCropRect();
		Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
		// A region no wider than the crop width is returned unscaled; a wider one is scaled to
		// exactly mCropWidth x mCropHeight, e.g. the 300x300 region above becomes 100x100.
		if (r.width() <= mCropWidth) {
			return cropped;
		}
		// 상자 크기보다 크면 상자 크기로 줄인다.
		return Bitmap.createScaledBitmap(cropped, mCropWidth, mCropHeight, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		// 이미지를 화면에 맞춰 가운데 그리고, 잘라낼 영역을 상자로 표시한다.
		float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		// Because scale is the smaller ratio, the whole bitmap fits and dx, dy centre it; e.g. an
		// 800x600 view with a 400x300 bitmap gives scale 2, dx 0, dy 0.
		float dx = (getWidth() - mBitmap.getWidth() * scale) / 2;
		float dy = (getHeight() - mBitmap.getHeight() * scale) / 2;
		canvas.save();
		canvas.translate(dx, dy);
		canvas.scale(scale, scale);
		canvas.drawBitmap(mBitmap, 0, 0, null);
		if (mCropWidth > 0 && mCropHeight > 0) {
			// The rectangle is drawn under the same translate and scale, so its bitmap-pixel
			// coordinates line up with the drawn image.
			canvas.drawRect(new RectF(getCropRect()), mBoxPaint);
		}
		canvas.restore();
	}
}
