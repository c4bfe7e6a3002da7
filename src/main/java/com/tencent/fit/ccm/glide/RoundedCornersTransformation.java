/*
 * A Glide transformation that redraws a bitmap onto one of the same size, painting only a rounded
 * rectangle filled from the source pixels. The corner radius is fixed at construction from a dp
 * value.
 */
package com.tencent.fit.ccm.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundedCornersTransformation extends BitmapTransformation {

  /**
   * Per instance, so each transformation keeps the radius it was built with.
   */
  private final float radius;

  public RoundedCornersTransformation(Context context) {
    // Defaults to 4 dp; on a screen with density 2.0 the radius is 8 px.
    this(context, 4);
  }

  /**
   * Uses the system display density, not the passed context, to turn dp into pixels.
   */
  public RoundedCornersTransformation(Context context, int dp) {
    // Compute radius parameter in pixels from the provided DP.
    radius = Resources.getSystem().getDisplayMetrics().density * dp;
  }

  /**
   * outWidth and outHeight are ignored, so the result keeps the input's size.
   */
  @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    return roundBitmap(pool, toTransform);
  }

  private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
    if (bitmap == null) {
      return null;
    }
    // Reuses a pooled bitmap of matching size when one is free, and makes a new one otherwise.
    Bitmap corners = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    if (corners == null) {
      corners = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }
    Canvas canvas = new Canvas(corners);
    Paint paint = new Paint();
    // CLAMP tiling matters only past the edges. The rectangle below covers the source exactly, so
    // each pixel inside the rounded shape comes from the same position in the input.
    paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    paint.setAntiAlias(true);
    RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    canvas.drawRoundRect(rectF, radius, radius, paint);
    return corners;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {

  }
}
