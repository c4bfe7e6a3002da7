/*
 * Shows a title and a zoomable large picture described by JSON in the fragment arguments.
 * onCreateView inflates the layout, binds the two views, then calls setData, which parses the
 * "line_data" argument into a string map, shows the title and starts an asynchronous Glide load of
 * the big picture. When Glide delivers the drawable, it is turned into a bitmap and handed to the
 * subsampling image view.
 */
package com.tencent.fit.ccm.business.line.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.base.BusinessBaseFragment
import com.tencent.fit.ccm.glide.GlideHelper
import com.tencent.fit.ccm.auth.ImageUtil

class LinePictureFragment : BusinessBaseFragment() {

    companion object {
        private val TAG = LinePictureFragment::class.simpleName
    }

    /**
     * These lateinit fields are assigned only in setData, and only when arguments are present.
     */
    private lateinit var mTitle: String
    private lateinit var mSPic: String
    private lateinit var mBPic: String
    private lateinit var mTitleTV: TextView
    private lateinit var mBigImg: SubsamplingScaleImageView

    private fun initUI(rootView: View) {
        mTitleTV = rootView.findViewById(R.id.tv_title)
        mBigImg = rootView.findViewById(R.id.img_big_picture)
    }

    private fun loadBigPic() {
        // Every disk cache strategy is enabled and animation is turned off, so the target receives
        // the final drawable.
        GlideHelper.with(mBigImg.context).load(mBPic)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate())
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {

                    // The image view accepts an ImageSource, not a Drawable, so the drawable is
                    // turned into a bitmap first.
                    val bitmap = ImageUtil.toBitmap(resource)
                    mBigImg.setImage(ImageSource.bitmap(bitmap))
                }
            })
    }

    private fun setData() {
        val args = arguments
        if (args != null) {
            val info = args.getString("line_data")
            val map: HashMap<String, String> =
                Gson().fromJson(info, object : TypeToken<HashMap<String, String>>() {}.type)
            // toString on a missing key gives the text "null" rather than throwing.
            mTitle = map.get("title").toString()
            mSPic = map.get("sPic").toString()
            mBPic = map.get("bPic").toString()

            mTitleTV.text = mTitle

            loadBigPic()
        }
    }

    private fun setListener() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_line_picture, container, false)
        initUI(rootView)
        setListener()
        // This must run after initUI, because setData writes to mTitleTV and reads mBigImg.
        setData()
        return rootView
    }
}
