/*
 * Pause-service screen: its button posts the common request params to the pause-service URL. On
 * success, the loading dialog is reused to show a success message for 1000 ms before navigating to
 * the main fragment, and the user's certificates are cleared with an empty card id. mTitleBar is
 * assigned in initUI, which onCreateView calls, and onResume reads it for the bar style.
 */
package com.tencent.fit.ccm.business.my.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.tencent.fit.ccm.AppConfig
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.base.BusinessBaseFragment
import com.tencent.fit.ccm.glide.GlideHelper
import com.tencent.fit.ccm.widget.TitleBar
import com.tencent.txccm.base.utils.BarStyleUtils
import com.tencent.txccm.base.utils.CommonUtils
import com.tencent.txccm.base.utils.HttpEngine
import com.tencent.txccm.base.utils.MainHandler
import app.ccm.cert.CertStore
import net.melsatia.ReportingCallback
import org.json.JSONObject

class PauseServiceFragment : BusinessBaseFragment(), View.OnClickListener {
    private lateinit var mTitleBar: TitleBar

    /**
     * Created once on the first request and reused. Both outcomes hide the loading shown by
     * requestPauseUseCCM.
     */
    private val mPauseServiceCallBack by lazy {
        object : ReportingCallback(AppConfig.getPauseServiceUrl()) {
            override fun onSuccess(result: Int, json: JSONObject?) {
                super.onSuccess(result, json)
                hideLoading()
                activity?.runOnUiThread {
                    loadingDialog.setMessage(getString(R.string.pause_use_success))
                    activity?.runOnUiThread {
                        showDialog(loadingDialog)
                        // After 1000 ms the dialog is dismissed and the app moves to mainFragment.
                        // Exceptions are swallowed, so a failure here leaves the user on this
                        // screen without an error.
                        MainHandler.getHandler().postDelayed({
                            try {
                                loadingDialog.dismiss()
                                navController.navigate(R.id.mainFragment)
                            } catch (e: Exception) {
                            }
                        }, 1000L)
                    }
                    // Runs right after the delayed navigation is scheduled, not after the
                    // one-second wait, and passes an empty card id.
                    CertStore.getInstance() .clearUserAndCardCert(context, BusinessHelper.getOpenId(context), CommonUtils.getDeviceUuid(context), "");
                }
            }

            override fun onError(result: Int, json: JSONObject?) {
                super.onError(result, json)
                hideLoading()
                BusinessHelper.handleRetCode(activity, json)
            }
        }
    }

    private fun initUI(view: View) {
        view.findViewById<View>(R.id.btn_pause_use).setOnClickListener(this)
        val coverIv = view.findViewById<ImageView>(R.id.cover)
        GlideHelper.with(this).load(R.drawable.img_pause_use_bg).into(coverIv)

        mTitleBar = view.findViewById(R.id.title_bar)
        mTitleBar.title.setTextColor(ContextCompat.getColor(mTitleBar.context, R.color.main_content_color))
        // The back icon leaves this screen through navigateBack rather than the success path.
        mTitleBar.setLeftIconClickListener(View.OnClickListener { navigateBack() })
    }

    private fun requestPauseUseCCM() {
        context?.let {
            showLoading("")
            val requestJson = BusinessHelper.buildCommonParams(it)
            HttpEngine.getInstance(it).postJson(AppConfig.getPauseServiceUrl(), requestJson.toString(),
                mPauseServiceCallBack)
        }
    }

    /**
     * Only btn_pause_use has this listener, so every click starts a pause request.
     */
    override fun onClick(v: View?) {
        requestPauseUseCCM()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view to the container.
        val view = inflater.inflate(R.layout.fragment_pause_use, container, false)
        initUI(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Depends on mTitleBar having been set in onCreateView, which the fragment lifecycle runs
        // before onResume.
        BarStyleUtils.setBarStyle(activity, mTitleBar)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
