/*
 * Builds bitmaps and drawables for display: Code 128 barcodes with an optional caption, two-tone
 * rounded backgrounds, drawable-to-bitmap rendering, and Glide image loading. createBarcode turns
 * a ZXing bit matrix into pixels and can pass the result to addWatermark, which returns a taller
 * copy with the text underneath. createBackground resolves a color string for
 * createRoundedBackground. loadImage sends web URLs straight to Glide and sends slash-prefixed
 * paths through loadAssetBitmap first. The object keeps no state between calls.
 */
package com.tencent.fit.ccm.auth

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestOptions
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.glide.GlideHelper
import com.tencent.txccm.base.utils.DisplayUtils
import java.io.IOException

object ImageUtil {

    /**
     * 给图片添加水印文本
     *
     * @param src  原始图
     * @param text 水印文本
     * @return 重新处理过的文本
     */
    private fun addWatermark(src: Bitmap?, text: String): Bitmap? {
        // Empty text or a null source gives null, not the source image.
        if (TextUtils.isEmpty(text) || src == null)
            return null
        val paint = Paint()
        paint.color = Color.BLACK
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.textSize = 1f * 20
        val textWidth = paint.measureText(text)
        val metrics = paint.fontMetrics
        val textHeight = metrics.bottom - metrics.top
        // Stretches or squeezes the text so it spans the full bitmap width; for a 300 px image and
        // text measuring 150 px at size 20, textScaleX becomes 2.
        paint.textScaleX = src.width / textWidth
        // The baseline sits one text height below the image, and the new bitmap adds two text
        // heights, leaving room under the baseline.
        val y = src.height + textHeight
        val newBitmap: Bitmap
        newBitmap = Bitmap.createBitmap(
            src.width, (src.height + 2 * textHeight).toInt(),
            Bitmap.Config.ARGB_4444
        )
        val canvas = Canvas()
        canvas.setBitmap(newBitmap)
        // Fills the whole bitmap with opaque white first, so the caption strip is white behind the
        // black text.
        canvas
            .drawColor(-0x1)
        canvas.drawBitmap(src, 0f, 0f, null)
        canvas.drawText(
            text, 0f, y, paint
        )
        canvas.save()
        canvas.restore()
        return newBitmap
    }

    private fun createRoundedBackground(context: Context, color: Int): Drawable {
        val background = GradientDrawable()
        background.shape = GradientDrawable.RECTANGLE
        val radius = DisplayUtils.dpToPx(context, 5.0f)
        // Corner radii come in x,y pairs ordered top-left, top-right, bottom-right, bottom-left,
        // so only the left corners of the colored layer are rounded.
        val radiusArray = floatArrayOf(
            radius.toFloat(),
            radius.toFloat(),
            0f,
            0f,
            0f,
            0f,
            radius.toFloat(),
            radius.toFloat()
        )
        background.cornerRadii = radiusArray
        background.setColor(color)

        val outside = GradientDrawable()
        outside.shape = GradientDrawable.RECTANGLE
        outside.setColor(ContextCompat.getColor(context, android.R.color.white))
        outside.setStroke(DisplayUtils.dpToPx(context, 1f), ContextCompat.getColor(context, R.color.gray))
        // The white outlined layer rounds only its right corners, mirroring the colored layer.
        val outsideRadiusArray = floatArrayOf(
            0f,
            0f,
            radius.toFloat(),
            radius.toFloat(),
            radius.toFloat(),
            radius.toFloat(),
            0f,
            0f
        )
        outside.cornerRadii = outsideRadiusArray

        val layerDrawable = LayerDrawable(arrayOf(background, outside))
        // Layer 0 stops radius pixels short of the right edge and layer 1 starts radius pixels
        // from the left, so only a left strip one radius wide shows the color; a 5 dp radius at
        // density 2 gives a 10 px strip.
        layerDrawable.setLayerInset(0, 0, 0, radius, 0)
        layerDrawable.setLayerInset(1, radius, 0, 0, 0)
        return layerDrawable
    }

    private fun loadAssetBitmap(context: Context, url: String): Bitmap? {
        var imageBitmap: Bitmap? = null
        // Asset paths are relative, so "/img/a.png" opens "img/a.png", and a bare "/" gives null.
        val assetUrl = if (url.startsWith("/")) {
            if (url.length <= 1) return null
            url.substring(1)
        } else {
            url
        }
        val assetManager = context.resources.assets
        // A missing asset prints its IOException and leaves the result null; a stream
        // BitmapFactory cannot decode also yields null.
        try {
            val inputStream = assetManager.open(assetUrl)
            imageBitmap = BitmapFactory.decodeStream(inputStream)
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return imageBitmap
    }

    fun toBitmap(drawable: Drawable): Bitmap {
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        // Non-opaque drawables get ARGB_8888 to keep alpha, opaque ones RGB_565 at half the bytes
        // per pixel. The intrinsic width and height must be positive, since Bitmap.createBitmap
        // rejects smaller sizes.
        val config =
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        val bitmap = Bitmap.createBitmap(width, height, config)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * 创建一维条码
     *
     * @param content 条码内容
     * @param width   条码宽度
     * @param height  条码高度
     * @param addText 是否添加条码的文本内容
     * @return 条码图片，内容为空或编码失败时为null
     */
    fun createBarcode(
        content: String,

        width: Int,

        height: Int,

        addText: Boolean
    ): Bitmap? {
        if (TextUtils.isEmpty(content))
            return null

        val hintTypeObjectHashMap = HashMap<EncodeHintType, Any>()
        //设置字符集
        hintTypeObjectHashMap.put(EncodeHintType.CHARACTER_SET, "utf-8")
        //设置容错级别
        hintTypeObjectHashMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H)
        //设置空白区域为0
        hintTypeObjectHashMap.put(EncodeHintType.MARGIN, 0)
        //创建writer实例
        val writer = MultiFormatWriter()
        try {
            //获得BitMatrix对象
            val bm = writer
                .encode(content, BarcodeFormat.CODE_128, width, height, hintTypeObjectHashMap)
            // Pixels are stored row by row, so with width 200 the module at x=3, y=2 lands at
            // index 403, matching a setPixels stride equal to width.
            val pixels = IntArray(width * height)
            //遍历bm，通过bm的get方法来判断当前像素的颜色
            for (y in 0 until height) {
                for (x in 0 until width) {
                    //get返回true为黑色，否则为白色
                    if (bm[x, y])
                        pixels[y * width + x] = Color.BLACK
                    else
                        pixels[y * width + x] = Color.WHITE
                }
            }
            //创建一个bitmap
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            //设置bitmap中的像素
            bitmap
                .setPixels(pixels, 0, width, 0, 0, width, height)
            // With addText the caller gets a new bitmap taller than the requested height.
            return if (addText)
                addWatermark(bitmap, content)
            else
                bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 创建带圆角的背景
     *
     * @param context    Context
     * @param colorsList 颜色字符串，为空或无法解析时使用灰色
     */
    fun createBackground(context: Context, colorsList: String?): Drawable {
        // Accepts strings Color.parseColor understands, such as "#FF0000"; null, empty or
        // unparseable values fall back to the gray resource.
        val color = if (!TextUtils.isEmpty(colorsList)) {
            try {
                Color.parseColor(colorsList)
            } catch (e: Exception) {
                context.resources.getColor(R.color.gray)
            }
        } else {
            context.resources.getColor(R.color.gray)
        }
        return createRoundedBackground(context, color)
    }

    /**
     * 封装Glide加载图片
     *
     * @param imageView ImageView
     * @param url       图片地址
     * @param transform 转换类
     */
    fun loadImage(imageView: ImageView, url: String, transform: BitmapTransformation) {
        val glideBuilder = when {
            // Web URLs are fetched by Glide, while slash-prefixed paths are read from assets
            // synchronously on the calling thread and passed to Glide as a bitmap.
            url.startsWith("https://") || url.startsWith("http://") ->
                GlideHelper.with(imageView.context)
                    .load(url)
            url.startsWith("/") -> {
                val bitmap = loadAssetBitmap(imageView.context, url)
                GlideHelper.with(imageView.context)
                    .load(bitmap)
            }
            else ->
                return
        }
        // Any other url has already returned, leaving the ImageView unchanged; both loads get no
        // animation and the caller's transformation.
        glideBuilder
            .apply(RequestOptions.noAnimation())
            .apply(RequestOptions.bitmapTransform(transform))
            .into(imageView)
    }
}
