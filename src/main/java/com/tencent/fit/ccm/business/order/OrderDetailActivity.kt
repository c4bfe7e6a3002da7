/*
 * Shows the details of one order, whose id arrives as an intent extra, and lets the user pay, view
 * the deduction timing dialog or jump to related mini-program pages. onCreate binds views,
 * subscribes to the view model's data and error LiveData and reads the order id; every onResume
 * registers for EventBus and asks the view model to reload. A successful load rebuilds all detail
 * rows through updateUI, while an error swaps the content for the empty view. Row creation goes
 * through the addItemView overloads, and onPause unregisters from EventBus so events only trigger
 * reloads while the screen is in front.
 */
package com.tencent.fit.ccm.business.order

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.ServiceIdLists
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.auth.ImageUtil
import com.tencent.fit.ccm.base.BusinessBaseActivity
import com.tencent.fit.ccm.base.ViewModelFactory
import com.tencent.fit.ccm.business.main.event.LoginSessionExpireEvent
import com.tencent.fit.ccm.business.order.model.OrderDetailInfo
import com.tencent.fit.ccm.business.order.viewmodel.OrderDetailViewModel
import com.tencent.fit.ccm.config.CardCertChecker
import com.tencent.fit.ccm.config.CityListDataRepository
import com.tencent.fit.ccm.widget.CCMNoNetworkView
import com.tencent.txccm.base.event.BaseEvent
import com.tencent.txccm.base.utils.BarStyleUtils
import com.tencent.txccm.base.utils.DisplayUtils
import com.tencent.txccm.base.utils.PreferenceUtils
import com.tencent.txccm.base.widget.CCMCommonDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class OrderDetailActivity : BusinessBaseActivity(), View.OnClickListener {
    private var tvPayFee: TextView? = null
    private var tvPayBeforeReduce: TextView? = null
    private var tvPayStatus: TextView? = null
    private var tvExpDisplay: TextView? = null
    private var llDiscountContainer: ViewGroup? = null
    private var llSectionContainer: ViewGroup? = null
    private var llExpandContainer: ViewGroup? = null
    private var tvExpand: TextView? = null
    private var btnPay: Button? = null
    private var llInvoce: ViewGroup? = null
    private var llDoubt: ViewGroup? = null
    private lateinit var mNoDataView: View
    private lateinit var mContentView: ViewGroup
    private lateinit var mOrderId: String

    /**
     * Public lateinit and not assigned in this class; jumpToDebt reads it, so it must be set
     * before the pay button can be tapped or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var mCityListDataRepository: CityListDataRepository
    lateinit var mCardCertChecker: CardCertChecker

    /**
     * The view model outlives configuration changes, so its data LiveData still holds the last
     * loaded order, which onClick and jumpToDebt read directly instead of keeping their own copy.
     */
    private val mViewModel: OrderDetailViewModel by viewModels { ViewModelFactory.getInstance() }

    /**
     * Built on first use and then reused by both the invoice and the doubt rows; onClick
     * overwrites its message before each show, so the two rows can share one dialog. Confirming
     * opens a mini-program page, and cancel has no action of its own.
     */
    private val mAppealDialog: CCMCommonDialog by lazy {
        CCMCommonDialog(this@OrderDetailActivity).apply {
            setContent(
                    getString(R.string.dialog_title2),
                    getString(R.string.not_support_appeal),
                    getString(R.string.go_now),
                    getString(R.string.next_time),
                    object : CCMCommonDialog.ConfirmListener {
                        override fun onCancel() {
                        }

                        override fun onConfirm() {
                            BusinessHelper.openMiniProgram(this@OrderDetailActivity, "pages/qrcode/index?noback=1", "YOUR_MINI_PROGRAM_ID", 0)
                        }

                    })
            cancelButton.setTextColor(Color.parseColor("#9B9BA1"))
            confirmButton.setTextColor(Color.parseColor("#0bb15e"))
            confirmButton.paint.isFakeBoldText = true
        }
    }

    /**
     * Only used from the deduction-time row when the order has a delayed-pay flag; it passes an
     * empty cancel label, so only the confirm button, which just dismisses, is meant to be used.
     */
    private val mDelayPayDialog: CCMCommonDialog by lazy {
        CCMCommonDialog(this@OrderDetailActivity).apply {
            setContent(
                    getString(R.string.what_delay_pay),
                    getString(R.string.appeal_desc),
                    getString(R.string.confirm),
                    "",
                    object : CCMCommonDialog.ConfirmListener {
                        override fun onCancel() {
                        }

                        override fun onConfirm() {
                            dismiss()
                        }

                    })
            confirmButton.setTextColor(Color.parseColor("#0bb15e"))
            confirmButton.paint.isFakeBoldText = true
            messageView.textSize = 16f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initUI needs the inflated layout for its findViewById calls, and setListener needs the
        // views initUI found, so the three calls must stay in this order.
        setContentView(R.layout.activity_order_detail)
        initUI()
        initData()
        setListener()
    }

    /**
     * 初始化View
     */
    private fun initUI() {
        // The loading indicator stays up until either LiveData observer calls hideLoading.
        showLoading()
        titleBar.visibility = View.GONE
        tvPayFee = findViewById(R.id.tv_pay_fee)
        tvPayBeforeReduce = findViewById(R.id.tv_pay_before_reduce)
        tvPayStatus = findViewById(R.id.tv_pay_status)
        tvExpDisplay = findViewById(R.id.tv_exp_display)
        llDiscountContainer = findViewById(R.id.ll_discount_container)
        llSectionContainer = findViewById(R.id.ll_section_container)
        llExpandContainer = findViewById(R.id.ll_expand_container)
        tvExpand = findViewById(R.id.tv_expand)
        btnPay = findViewById(R.id.btn_pay)
        llInvoce = findViewById(R.id.ll_invoce)
        llDoubt = findViewById(R.id.ll_doubt)
        mNoDataView = findViewById(R.id.emptyview)
        mContentView = findViewById(R.id.ll_content)
        // Both the content and the empty view start hidden, so only the loading state is visible
        // until the first result arrives.
        mContentView.visibility = View.GONE
        mNoDataView.visibility = View.GONE
        BarStyleUtils.setStatusBarColor(this, Color.WHITE)
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // Null values are ignored apart from clearing the loading state, which leaves whatever was
        // last drawn on screen.
        mViewModel.data.observe(this, Observer<OrderDetailInfo?> {
            hideLoading()
            if (it != null) {
                updateUI(it)
            }
        })
        // Any error, whatever its JSON contents, hides the whole content and shows the empty view;
        // a later successful load reverses this in updateUI.
        mViewModel.errorData.observe(this, Observer<JSONObject?> {
            hideLoading()
            mContentView.visibility = View.GONE
            mNoDataView.visibility = View.VISIBLE
        })
        // Read here in onCreate, which always runs before onResume calls loadData, so the lateinit
        // is set by the time it is used.
        mOrderId = intent.getStringExtra(EXTRA_ORDER_ID)
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        showLoading(getString(R.string.txccm_wait_moment))
        // The result comes back through the observers set up in initData, not as a return value.
        mViewModel.loadData(mOrderId)
    }

    /**
     * 设置监听
     */
    private fun setListener() {
        tvExpand?.setOnClickListener(this)
        btnPay?.setOnClickListener(this)
        llInvoce?.setOnClickListener(this)
        llDoubt?.setOnClickListener(this)
        findViewById<View>(R.id.tv_kefu).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_expand -> {
                // The icon is chosen from the current visibility before it is flipped below: a
                // collapsed container gets the up arrow because it is about to open.
                val drawable = if (llExpandContainer?.visibility == View.GONE) {
                    resources.getDrawable(R.drawable.arrow_up)
                } else {
                    resources.getDrawable(R.drawable.arrow_down)
                }
                tvExpand?.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                tvExpand?.compoundDrawablePadding = DisplayUtils.dpToPx(this, 5f)
                llExpandContainer?.visibility = if (llExpandContainer?.visibility == View.GONE) View.VISIBLE else View.GONE
            }
            R.id.ll_invoce -> {
                // Shares the appeal dialog with the doubt row; the message set here stays until
                // the doubt branch replaces it.
                mAppealDialog.messageView.setText(R.string.not_support_invoce)
                showDialog(mAppealDialog)
            }
            R.id.ll_doubt -> {
                mAppealDialog.messageView.setText(R.string.not_support_appeal)
                showDialog(mAppealDialog)
            }
            R.id.btn_pay -> {
                jumpToDebt()
            }
            R.id.tv_kefu -> {
                // Does nothing if no order has loaded yet or the order carries no yktId.
                val orderDetailInfo = mViewModel.data.value
                orderDetailInfo?.yktId?.let {
                    BusinessHelper.openTicketPurchase(this, it)
                }
            }
        }
    }

    /**
     * 跳转欠费页
     */
    private fun jumpToDebt() {
        // Not logged in: a session-expired event is posted for whichever subscriber handles
        // re-login, and no page is opened.
        if (!BusinessHelper.isLoggedIn(this)) {
            EventBus.getDefault().post(LoginSessionExpireEvent())
            return
        }
        mViewModel.data.value?.let {
            // If the order's yktId is not in the city list repository, the tap is silently
            // ignored.
            val yktInfo = mCityListDataRepository.findYktInfo(it.yktId)
            if (yktInfo != null) {
                // The open id is read from the "user" preferences and defaults to an empty string
                // when nothing has been stored.
                val openId = PreferenceUtils.getString(this, "user", "open_id", "")
                val cityInfo = mCityListDataRepository.findCityByCode(yktInfo.cityCode)
                val path = BusinessHelper.getDebtPagePath(yktInfo, openId, cityInfo?.cityCode)
                BusinessHelper.openMiniProgram(this, path, "YOUR_MINI_PROGRAM_ID", 0)
            }
        }
    }

    /**
     * 更新UI
     */
    private fun updateUI(info: OrderDetailInfo) {
        // Every reload comes through here, so the three dynamic containers are emptied first;
        // without that, each onResume would append a duplicate set of rows.
        runOnUiThread {
            mContentView.visibility = View.VISIBLE
            mNoDataView.visibility = View.GONE
            llDiscountContainer?.removeAllViews()
            llSectionContainer?.removeAllViews()
            llExpandContainer?.removeAllViews()
            val status = BusinessHelper.parseAmountToInt(info.orderStatus)
            val reducedMoney = BusinessHelper.parseAmountToInt(info.ticketDeductFee) + BusinessHelper.parseAmountToInt(info.discountFee)
            // Statuses 0 and 20 use payFee as stored; any other status derives it. For example, if
            // totalFee parses to 500, ticketDeductFee to 100 and discountFee to 50, reducedMoney
            // is 150 and the shown amount is formatted from 350.
            val payMoney = if (status == 0 || status == 20) BusinessHelper.parseAmountToInt(info.payFee) else BusinessHelper.parseAmountToInt(info.totalFee) - reducedMoney
            //设置实付金额
            tvPayFee?.text = BusinessHelper.formatFareYuan(payMoney.toString())
            //设置总金额（划线显示）
            if (reducedMoney != 0) {
                // The original total is only struck through and shown when some reduction exists.
                tvPayBeforeReduce?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                tvPayBeforeReduce?.text = BusinessHelper.formatFareYuan(info.totalFee)
                tvPayBeforeReduce?.visibility = View.VISIBLE
            }
            val expAmount = BusinessHelper.parseAmountToInt(info.expAmount)
            // The extra text needs both a nonzero amount and non-empty text.
            if (expAmount != 0 && info.expDisplay.isNotEmpty()) {
                tvExpDisplay?.visibility = View.VISIBLE
                tvExpDisplay?.text = info.expDisplay
            }
            // Only statuses 10 and 11 show the pending label and the pay button; every other
            // status hides both.
            if (status == 10 || status == 11) {
                tvPayStatus?.visibility = View.VISIBLE
                tvPayStatus?.text = "待支付"
                btnPay?.visibility = View.VISIBLE
            } else {
                tvPayStatus?.visibility = View.GONE
                btnPay?.visibility = View.GONE
            }

            //设置费用明细
            if (BusinessHelper.parseAmountToInt(info.ticketDeductFee) != 0 || BusinessHelper.parseAmountToInt(info.discountFee) != 0 || BusinessHelper.parseAmountToInt(info.refundFee) != 0) {
                llDiscountContainer?.visibility = View.VISIBLE
                if (BusinessHelper.parseAmountToInt(info.discountFee) != 0) {
                    addItemView(llDiscountContainer, "订单优惠", BusinessHelper.formatFareYuan(info.discountFee))
                }
                if (BusinessHelper.parseAmountToInt(info.ticketDeductFee) != 0) {
                    addItemView(llDiscountContainer, "车票抵扣", BusinessHelper.formatFareYuan(info.ticketDeductFee))
                }
                if (BusinessHelper.parseAmountToInt(info.refundFee) != 0 && status == 40) {
                    // Values longer than nine characters lose their first five; a 19-character
                    // refundTime keeps its last 14, and shorter values are shown whole.
                    val date = if (info.refundTime.length > 9) info.refundTime.substring(5) else info.refundTime
                    val refundDesc = "已退款(${BusinessHelper.formatFareYuan(info.refundFee)}）"
                    addItemView(llDiscountContainer, "退款记录", date, refundDesc)
                }
            }

            // Order type 2 lists entry, business carriage and exit rows, each only when both its
            // time and text are non-empty; every other type shows a route row instead.
            if (BusinessHelper.parseAmountToInt(info.orderType) == 2) {
                if (info.inTime.isNotEmpty() && info.inStation.isNotEmpty()) {
                    addItemView(llSectionContainer, "进站信息", info.inTime, info.inStation)
                }
                if (info.businessTime.isNotEmpty() && info.businessDesc.isNotEmpty()) {
                    addItemView(llSectionContainer, "商务车厢", info.businessTime, info.businessDesc)
                }
                if (info.outTime.isNotEmpty() && info.outStation.isNotEmpty()) {
                    addItemView(llSectionContainer, "出站信息", info.outTime, info.outStation)
                }
            } else {
                // Ids in shanghaiIds get a different route title; the same list picks the time
                // title further down.
                val routeTitle = if (ServiceIdLists.INSTANCE.shanghaiIds.contains(info.yktId)) {
                    "行程路线"
                } else {
                    "乘车路线"
                }
                val line = if (info.lineName.isNotEmpty()) {
                    info.lineName
                } else {
                    ""
                }
                // The route row is added even when lineName is empty, so it always appears for
                // non-type-2 orders.
                addItemView(llSectionContainer, routeTitle, line)

                //乘车时间
                if (info.tripType == "0" && info.inTime.isNotEmpty()) {
                    val timeTitle = if (ServiceIdLists.INSTANCE.shanghaiIds.contains(info.yktId)) {
                        "行程时间"
                    } else {
                        "乘车时间"
                    }
                    addItemView(llSectionContainer, timeTitle, info.inTime)
                }
            }

            //设置扣款时间
            if (info.payTime.isNotEmpty()) {
                // With a delay flag, the second column becomes a tappable link that opens
                // mDelayPayDialog; otherwise it is a plain row.
                if (info.delayPayFlag.toInt() != 0) {
                    addItemView(llSectionContainer, "扣款时间", info.payTime, "延迟扣费", true) {
                        showDialog(mDelayPayDialog)
                    }
                } else {
                    addItemView(llSectionContainer, "扣款时间", info.payTime)
                }
            }

            //扣款方式
            if (info.payType.isNotEmpty()) {
                addItemView(llSectionContainer, "支付方式", info.payType)
            }

            //商户名称
            if (info.merchantName.isNotEmpty()) {
                addItemView(llSectionContainer, "商　　户", info.merchantName)
            }
            // The expand toggle is hidden and the extra section forced open, so after a load every
            // extra row is shown without a tap.
            tvExpand?.visibility = View.GONE
            llExpandContainer?.visibility = View.VISIBLE
            //里程
            if (info.mileage.isNotEmpty()) {
                // The mileage string is divided by 1000, so "2500" is shown as 2.5; a value that
                // is not a number makes toFloat throw.
                addItemView(llExpandContainer, "获取里程", (info.mileage.toFloat() / 1000).toString())
            }

            //交易单号
            if (info.transactionId.isNotEmpty()) {
                addItemView(llExpandContainer, "交易单号", info.transactionId)
            }

            //商户订单号
            if (info.merchantOrderId.isNotEmpty()) {
                addItemView(llExpandContainer, "商户订单", info.merchantOrderId)
                if (ServiceIdLists.INSTANCE.shenzhenMetroIds.contains(info.yktId)) {
                    // The barcode encodes transactionId, not the merchant order id shown in the
                    // row above. It is added only for ids in shenzhenMetroIds.
                    addBarcodeView(llExpandContainer, info.transactionId)
                }
            }
            // The invoice entry appears only for shenzhenMetroIds and the doubt entry only for
            // lineIds, and both are reset on every load.
            llInvoce?.visibility = if (ServiceIdLists.INSTANCE.shenzhenMetroIds.contains(info.yktId)) View.VISIBLE else View.GONE
            llDoubt?.visibility = if (ServiceIdLists.INSTANCE.lineIds.contains(info.yktId)) View.VISIBLE else View.GONE
        }
    }

    /**
     * 添加条码
     */
    private fun addBarcodeView(llBarcodeContainer: ViewGroup?, value: String) {
        // Inflated with attachToRoot false so the parent's layout params apply, then added
        // explicitly at the end.
        val view = LayoutInflater.from(this).inflate(R.layout.item_order_detail_barcode, llBarcodeContainer, false)
        val imgBarcode = view.findViewById<ImageView>(R.id.img_barcode)
        val height = DisplayUtils.dpToPx(this, 50f)
        // The barcode spans the real screen width minus 40dp at a fixed 50dp height; if dpToPx
        // gives 120 for 40dp on a 1080-pixel screen, the bitmap is 960 pixels wide.
        val width = DisplayUtils.getRealScreenWidth(this) - DisplayUtils.dpToPx(this, 40f)
        imgBarcode.setImageBitmap(ImageUtil.createBarcode(value, width, height, false))
        llBarcodeContainer?.addView(view)
    }

    /**
     * 添加条目
     */
    private fun addItemView(llParent: ViewGroup?, title: String?, desc1: String?) {
        // Passes an empty desc2 and an empty handler, so the row shows only a title and one
        // description.
        addItemView(llParent, title, desc1, "", false) { }
    }

    /**
     * Same as the full version without the icon, so the no-op handler is never attached.
     */
    private fun addItemView(llParent: ViewGroup?, title: String?, desc1: String?, desc2: String?) {
        addItemView(llParent, title, desc1, desc2, false) { }
    }

    private fun addItemView(llParent: ViewGroup?, title: String?, desc1: String?, desc2: String?, hasIcon: Boolean, event: () -> Unit) {
        val view = LayoutInflater.from(this).inflate(R.layout.item_order_detail_style, llParent, false)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvDesc1 = view.findViewById<TextView>(R.id.tv_desc1)
        val tvDesc2 = view.findViewById<TextView>(R.id.tv_desc2)
        val divider = view.findViewById<View>(R.id.divider)
        tvTitle.text = title
        tvDesc1.text = desc1

        // An empty or null desc2 hides both the second text and its divider, leaving a two-column
        // row.
        if (!TextUtils.isEmpty(desc2)) {
            tvDesc2.text = desc2
        } else {
            tvDesc2.visibility = View.GONE
            divider.visibility = View.GONE
        }

        // Only icon rows get the highlight colour, the right arrow and a click handler on desc2;
        // the event lambda is ignored otherwise.
        if (hasIcon) {
            tvDesc2.setTextColor(ContextCompat.getColor(this, R.color.order_yellow_color))
            tvDesc2.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.arrow_right), null)
            tvDesc2.compoundDrawablePadding = DisplayUtils.dpToPx(this, 5f)
            tvDesc2.setOnClickListener {
                event()
            }
        }
        // When the parent is null, the row is inflated and then dropped.
        llParent?.addView(view)
    }

    override fun onResume() {
        // Registering on every resume pairs with the unregister in onPause.
        BusinessHelper.registerEventBus(this)
        super.onResume()
        // Reloading on each resume refreshes the order after returning from a mini-program or a
        // payment page.
        loadData()
    }

    /**
     * Delivered on the main thread; every BaseEvent reaches this method, but only the no-network
     * view's event triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BaseEvent) {
        if (event is CCMNoNetworkView.Event) {
            loadData()
        }
    }

    override fun onPause() {
        super.onPause()
        // Without this, events posted while another screen is in front would still reload this
        // order.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Key under which callers put the order id; initData reads it as a string.
         */
        const val EXTRA_ORDER_ID = "order_id"
    }
}
