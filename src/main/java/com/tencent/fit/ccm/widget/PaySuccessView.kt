/*
 * Shows a dimmed overlay that reports a finished payment: the amount paid, the route stations,
 * and, when tickets or discounts applied, the struck-through original price with a deduction
 * message. Nothing is filled in until a caller passes a PayInfo and the useCCHB flag to setData,
 * which stores both and rebuilds the text through refreshUI. The detail button opens
 * OrderDetailActivity with the stored order id. The OK button posts an Event on the default
 * EventBus for subscribers to handle.
 */
package com.tencent.fit.ccm.widget

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.tencent.txccm.base.event.BaseEvent
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.business.order.OrderDetailActivity
import com.tencent.txccm.appsdk.business.logic.loop.model.PayInfo
import com.tencent.txccm.base.utils.ActivityLauncher
import org.greenrobot.eventbus.EventBus

class PaySuccessView @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet
) : FrameLayout(context, attributeSet), View.OnClickListener {

  /**
   * Each lookup runs on first access, which comes after the inflate in init, so it finds the
   * inflated children.
   */
  private val mFee by lazy { findViewById<TextView>(R.id.fee) }
  private val mTotalDiscount by lazy { findViewById<TextView>(R.id.total_discount) }
  private val mDiscountMsg by lazy { findViewById<TextView>(R.id.discount_msg) }
  private val mStationTextView by lazy { findViewById<TextView>(R.id.station) }
  private val mStationTopDivider by lazy { findViewById<View>(R.id.top_divider_line) }
  private val mStationBottomDivider by lazy { findViewById<View>(R.id.bottom_divider_line) }
  private val mStationHintText by lazy { findViewById<View>(R.id.route) }

  private var mData: PayInfo? = null

  /**
   * Passed to getTicketTypeName to choose the ticket label, and always set together with mData in
   * setData.
   */
  private var mUseCCHB: Boolean = false

  /**
   * The OK button posts this with its defaults, type -1 and no extra.
   */
  data class Event(override val type: Int = -1, override val extra: Any? = null) : BaseEvent(type, extra)

  init {
    /**
     * The 0x66 alpha on black dims whatever lies behind the overlay.
     */
    setBackgroundColor(Color.parseColor("#66000000"))
    LayoutInflater.from(context).inflate(R.layout.widget_pay_success, this)

    mTotalDiscount.paint.isAntiAlias = true
    /**
     * Assigning flags replaces every paint flag, so anti-aliasing is set again next to the
     * strike-through that crosses out the original price.
     */
    mTotalDiscount.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

    findViewById<View>(R.id.see_detail).setOnClickListener(this)
    findViewById<View>(R.id.btn_ok).setOnClickListener(this)
  }

  private fun refreshUI() {
    // With no data, every view keeps its previous content.
    val data = mData ?: return

    mFee.text = BusinessHelper.formatFareYuan(data.payAmount.toString()).toString()

    // The station block is shown if any one of the three names is non-empty.
    val hasStation = data.startStation.isNotEmpty() || data.transferStation.isNotEmpty() || data.endStation.isNotEmpty()
    setStationVisible(hasStation)
    // For start "A", transfer "B" and end "C" this builds "A - B - C"; with no transfer it builds
    // "A - C".
    var station = data.startStation + " - "
    if (data.transferStation.isNotEmpty()) {
      station += data.transferStation + " - "
    }
    station += data.endStation
    mStationTextView.text = station

    // Both amounts are summed, so a ticket deduction alone or a discount alone is enough to show
    // the rows.
    if (data.ticketAmount + data.discountAmount > 0) { // 显示打折信息
      mTotalDiscount.visibility = View.VISIBLE
      mDiscountMsg.visibility = View.VISIBLE

      mTotalDiscount.text =
        "\u00A5" + BusinessHelper.formatFareYuan(data.totalAmount.toString())
      var discountMsg = ""
      // Each part is added only when its amount is non-zero.
      if (data.ticketAmount != 0) {
        discountMsg = (BusinessHelper.getTicketTypeName(data.ticketType, mUseCCHB)
            + "已抵扣" + "\u00A5" + BusinessHelper.formatFareYuan(data.ticketAmount.toString()))
      }
      if (data.discountAmount != 0) {
        discountMsg = (discountMsg + ",优惠" + "\u00A5"
            + BusinessHelper
          .formatFareYuan(data.discountAmount.toString()))
      }
      mDiscountMsg.text = discountMsg
    } else { // 不显示
      mTotalDiscount.visibility = View.GONE
      mDiscountMsg.visibility = View.GONE
    }
  }

  private fun setStationVisible(isVisible: Boolean) {
    val visible = if (isVisible) View.VISIBLE else View.GONE
    mStationTextView.visibility = visible
    mStationBottomDivider.visibility = visible
    mStationTopDivider.visibility = visible
    mStationHintText.visibility = visible
  }

  /**
   * A null data leaves the view unchanged, because refreshUI returns early.
   */
  fun setData(data: PayInfo?, useCCHB: Boolean) {
    mData = data
    mUseCCHB = useCCHB
    refreshUI()
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.see_detail -> {
        // A tap before setData has stored data does nothing.
        mData?.let {
          val intent = Intent(context, OrderDetailActivity::class.java)
          intent.putExtra("order_id", it.orderId)
          ActivityLauncher.startActivity(context, intent)
        }
      }
      R.id.btn_ok -> {
        EventBus.getDefault().post(Event())
      }
    }
  }

}
