/*
 * Shows the user's outstanding debt. On each resume it posts a query for the debt total and up to
 * 20 records. The reply is stored in mTotalFee and mDataList, then either drawn on screen or, when
 * no records come back, the fragment navigates to mainFragment. isRequested is set before posting
 * and cleared in both callback branches, so resumes that overlap an in-flight query send nothing
 * new. The button hands payment to the hosting MainActivity, and tapping the single-order text
 * opens the first record's detail screen.
 */
package com.tencent.fit.ccm.business.main.fragment

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import net.melsatia.ReportingCallback
import com.tencent.fit.ccm.AppConfig
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.base.BusinessBaseFragment
import com.tencent.fit.ccm.business.main.MainActivity
import com.tencent.fit.ccm.business.order.OrderDetailActivity
import com.tencent.fit.ccm.business.order.model.OrderDetailInfo
import com.tencent.fit.ccm.data.model.DebtJumpMiniInfo
import com.tencent.txccm.base.utils.ActivityLauncher
import com.tencent.txccm.base.utils.BarStyleUtils
import com.tencent.txccm.base.utils.HttpEngine
import com.tencent.txccm.base.utils.LogUtil
import org.json.JSONObject

/**
 * The fragment is its own click listener, so both views registered in initUI reach onClick, which
 * tells them apart by view id.
 */
class DebtFragment : BusinessBaseFragment(), View.OnClickListener {

    private lateinit var mButton: Button
    private lateinit var mSingleOrderContainer: View
    private lateinit var mMoneyText: TextView
    private lateinit var mSingleOrderDetail: View
    private lateinit var mEnterSite: TextView
    private lateinit var mLeaveSite: TextView
    private lateinit var mSiteOneName: TextView
    private lateinit var mSiteTwoContainer: View
    private lateinit var mSiteContainer: View

    private var mDataList: List<OrderDetailInfo>? = null
    /**
     * Raw fee string from the server, formatted to yuan only when displayed. It is "0" until a
     * successful reply sets it.
     */
    private var mTotalFee: String = "0"

    /**
     * Written by loadData and by the network callbacks, whose results this class moves back onto
     * the UI thread, hence the volatile flag.
     */
    @Volatile
    private var isRequested = false

    /**
     * Lazy, so every query reuses one callback instance, built with the same URL that loadData
     * posts to.
     */
    private val mRequestCallback by lazy {
        object : ReportingCallback(AppConfig.server.debtQueryUrl()) {


            override fun onSuccess(errcode: Int, data: JSONObject?) {
                super.onSuccess(errcode, data)
                hideLoading()
                // The flag is cleared before parsing, so the next resume can query again even if
                // parsing throws.
                isRequested = false

                try {
                    val totalFee = data!!.optString("total_debt_fee")
                    mTotalFee = totalFee

                    // Cleared first so that a throwing parseList leaves null rather than the
                    // previous records, and the UI step below then navigates away.
                    mDataList = null
                    val records = data.optJSONArray("records")
                    mDataList = OrderDetailInfo.parseList(records)

                } catch (exception: Exception) {
                    LogUtil.logException(logTag, exception)
                }

                // UI work is posted to the main thread. An empty or missing record list means
                // there is nothing to show, so the user is sent to mainFragment instead.
                this@DebtFragment.activity?.runOnUiThread {
                    if (mDataList != null && mDataList!!.isNotEmpty()) {
                        refreshUI()
                    } else {
                        navController.navigate(R.id.mainFragment)
                    }
                }
            }

            override fun onError(errcode: Int, data: JSONObject?) {
                super.onError(errcode, data)
                hideLoading()
                isRequested = false
                // On failure the reply is handed to BusinessHelper to act on its return code; the
                // cleared flag lets the next resume retry.
                BusinessHelper.handleRetCode(activity, data)
            }

        }
    }


    private fun initUI(view: View) {
        mButton = view.findViewById(R.id.debt_btn)
        mSingleOrderContainer = view.findViewById(R.id.single_order_indicator)
        mMoneyText = view.findViewById(R.id.money)
        mSingleOrderDetail = view.findViewById(R.id.single_order_text)
        mEnterSite = view.findViewById(R.id.enter_site)
        mLeaveSite = view.findViewById(R.id.leave_site)
        mSiteTwoContainer = view.findViewById(R.id.site_2)
        mSiteOneName = view.findViewById(R.id.site_1_name)
        mSiteContainer = view.findViewById(R.id.site_container)

        mSingleOrderDetail.setOnClickListener(this)
        mButton.setOnClickListener(this)
    }

    private fun loadData() {
        context?.run {
            showLoading("")
            if (isRequested) {

                return
            }
            isRequested = true
            val params = BusinessHelper.buildCommonParams(this)
            // First page only: offset 0, at most 20 records. The screen only distinguishes one
            // record from more than one.
            params.put("offset", "0")
            params.put("limit", "20")

            HttpEngine.getInstance(this).postJson(AppConfig.server.debtQueryUrl(), params.toString(), mRequestCallback)
        }
    }

    private fun pay() {
        (activity as? MainActivity)?.payDebt()
    }

    private fun refreshUI() {
        activity?.runOnUiThread {
            updateTotalFee()

            if (mDataList == null) {
                return@runOnUiThread
            }

            val size = mDataList!!.size
            when {

                // With one record, its stations are shown. Both empty hides the station block.
                // Both present shows two rows with the entry label. Otherwise one row shows
                // whichever station exists; for example, enter "" and leave "B" shows "B" under
                // the generic label.
                size == 1 -> {
                    mSingleOrderContainer.visibility = View.VISIBLE
                    mSiteContainer.visibility = View.VISIBLE

                    val detailInfo = mDataList!![0]
                    mEnterSite.text = detailInfo.enterSite
                    mLeaveSite.text = detailInfo.leaveSite

                    if (detailInfo.enterSite.isEmpty() && detailInfo.leaveSite.isEmpty()) {

                        // INVISIBLE rather than GONE keeps the block's space in the layout.
                        mSiteContainer.visibility = View.INVISIBLE
                    } else if (detailInfo.enterSite.isNotEmpty() && detailInfo.leaveSite.isNotEmpty()) {

                        mSiteTwoContainer.visibility = View.VISIBLE
                        mSiteOneName.text = "进站站点"
                    } else {
                        mSiteTwoContainer.visibility = View.GONE
                        mSiteOneName.text = "站点"
                        mEnterSite.text = if (detailInfo.enterSite.isEmpty()) {
                            detailInfo.leaveSite
                        } else {
                            detailInfo.enterSite
                        }
                    }
                }

                // With several records, the single-order indicator is hidden and the button is
                // relabelled. onClick still routes the button to pay().
                size > 1 -> {
                    mSingleOrderContainer.visibility = View.INVISIBLE
                    mButton.text = getString(R.string.see_detail)
                }

                else -> {
                    LogUtil.logError(logTag, "order list size error : $size")
                }
            }
        }
    }



    /**
     * Example: if formatFareYuan returns "12.50", the text is "¥12.50". Index 0, the currency
     * sign, gets 24dp bold, and indices 1 to 6 get 40dp bold. The true flag makes the sizes
     * device-independent pixels.
     */
    private fun updateTotalFee() {
        val moneyText = "¥" + BusinessHelper.formatFareYuan(mTotalFee)
        val spanMoney = SpannableString(moneyText)
        try {

            spanMoney.setSpan(
                    AbsoluteSizeSpan(24, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanMoney.setSpan(
                    StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            spanMoney.setSpan(
                    AbsoluteSizeSpan(40, true), 1, spanMoney.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanMoney.setSpan(
                    StyleSpan(Typeface.BOLD), 1, spanMoney.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
        // Set even when span setup threw, so the amount still appears, possibly unstyled.
        mMoneyText.text = spanMoney
    }


    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.debt_btn -> pay()

            R.id.single_order_text -> {

                // Only the first record is opened, matching the single-order layout where this
                // text is shown.
                if (mDataList != null && mDataList!!.isNotEmpty()) {
                    val first = mDataList!![0]

                    val intent = Intent(context, OrderDetailActivity::class.java)
                    intent.putExtra("order_id", first.orderId)
                    ActivityLauncher.startActivity(context, intent)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_debt, container, false)
        initUI(root)

        val miniInfo = arguments?.getParcelable<DebtJumpMiniInfo>("mini_pro_param")

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Queries on every resume, not just on creation, so returning to this screen refetches the
     * debt. isRequested prevents overlapping posts.
     */
    override fun onResume() {
        super.onResume()
        BarStyleUtils.setBarStyle(activity, null)
        loadData()
    }

}
