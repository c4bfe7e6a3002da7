/*
 * Shows a list of orders grouped under month summary headers, with load-more paging from
 * LoadMoreWrapperAdapter. getNormalItemViewType turns each item's itemType string into a view
 * type. onCreateItemViewHolder uses that type to build the matching holder and registers the
 * adapter as its click listener. onBindItemViewHolder fills the views and stores each order on its
 * row's tag, which onItemClick later reads to open OrderDetailActivity with the order_id. The
 * status code chooses which amount, label, strike-through and colours a row shows.
 */
package com.tencent.fit.ccm.business.order.adapter

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.base.setTextFuture
import com.tencent.fit.ccm.business.order.OrderDetailActivity
import com.tencent.fit.ccm.business.order.model.BaseOrderItem
import com.tencent.fit.ccm.business.order.model.MonthSumInfo
import com.tencent.fit.ccm.business.order.model.OrderItem
import com.tencent.fit.ccm.widget.recyclerview.adapter.LoadMoreWrapperAdapter
import com.tencent.txccm.base.utils.ActivityLauncher
import com.tencent.txccm.base.utils.DateUtils
import com.tencent.txccm.base.widget.RecyclerViewHolder

/**
 * Items are diffed with the supplied DiffUtil callback. The adapter is also the click listener for
 * every holder it creates.
 */
class OrderListAdapter(callback: DiffUtil.ItemCallback<BaseOrderItem>) :
        LoadMoreWrapperAdapter<BaseOrderItem>(callback),
        RecyclerViewHolder.RecyclerItemClickListener {

    companion object

    /**
     * Holder for a month header row that shows the month and that month's total fee.
     */
    inner class MonthItemViewHolder(itemView: View) : RecyclerViewHolder(itemView) {
        val dateView: AppCompatTextView = itemView.findViewById(R.id.tv_date)
        val totalFeeView: AppCompatTextView = itemView.findViewById(R.id.tv_totalFee)
    }

    /**
     * Holder for one order row: station, order time, paid amount and a status or fee note.
     */
    inner class OrderItemViewHolder(itemView: View) : RecyclerViewHolder(itemView){
        val stationView: AppCompatTextView = itemView.findViewById(R.id.tv_station)
        val timeView: AppCompatTextView = itemView.findViewById(R.id.tv_time)
        val payFeeView: AppCompatTextView = itemView.findViewById(R.id.tv_pay_fee)
        val statusView:AppCompatTextView = itemView.findViewById(R.id.tv_status)
    }

    /**
     * Holder for any view type other than 1 or 2. It wraps a bare FrameLayout created in code, so
     * the row shows no content.
     */
    inner class EmptyItemViewHolder(itemView: View): RecyclerViewHolder(itemView) {
        init {
            TextView(itemView.context).apply {

            }
        }
    }

    /**
     * Only order rows carry an OrderItem tag, set in onBindItemViewHolder, so clicks on header or
     * placeholder rows return here without doing anything.
     */
    override fun onItemClick(view: View?, integer: Int) {
        val orderItem = view?.tag as? OrderItem ?: return
        val bundle = Bundle().apply {
            putString("order_id",orderItem.orderId)
        }
        // view cannot be null here, because the safe cast above returns early when view is null.
        ActivityLauncher.startActivity(view!!.context,OrderDetailActivity::class.java,bundle)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        var holder: RecyclerViewHolder
        // 1: month header, 2: order entry, otherwise an empty placeholder
        holder =  if (1 == viewType) {
            var view = inflater.inflate(R.layout.order_adapter_header,parent,false)
            MonthItemViewHolder(view)
        } else if (2 == viewType) {
            var view = inflater.inflate(R.layout.order_adapter_child,parent,false)
            OrderItemViewHolder(view)
        } else {
            EmptyItemViewHolder(FrameLayout(parent.context))
        }
        // Every holder type is registered, which is why onItemClick has to filter clicks by the
        // tag's type.
        holder.setItemClickListener(this)
        return holder
    }


    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is MonthItemViewHolder -> {
                val item = getItem(position) as? MonthSumInfo
                holder.apply {
                    // The month arrives as a yyyy-MM string and is reparsed for display as year
                    // and month with Chinese unit characters.
                    dateView.setTextFuture(DateUtils.format(DateUtils.parse(item?.month,"yyyy-MM"),"yyyy年MM月"))
                    totalFeeView.setTextFuture(totalFeeView.context.getString(R.string.fmt_amount, BusinessHelper.formatFareYuan(item?.totalFee)))
                }
            }

            is OrderItemViewHolder -> {
                val item = getItem(position) as? OrderItem
                holder.apply {
                    // The tag is set on every bind so that a recycled row never keeps an earlier
                    // order for onItemClick.
                    itemView.tag = item
                    val status = item?.status?.toInt()
                    // For statuses 0 and 20 the shown amount comes from the amount field. For
                    // other statuses it is totalFee minus discountFee and couponFee, where missing
                    // fees count as 0; for example totalFee 500, discount 50 and coupon 100 give
                    // 350. A totalFee of 0 skips the subtraction, so 0 is shown.
                    if(status == 0 || status == 20) {
                        val money = BusinessHelper.parseAmountToInt(item!!.amount).toString()
                        payFeeView.setTextFuture(BusinessHelper.formatFareWithSymbol(money))
                    } else {
                        var money = item?.totalFee?.toInt()
                        if (money != 0) {
                            val discount = item?.discountFee?.toInt() ?: 0
                            val coupon = item?.couponFee?.toInt() ?: 0
                            money = money?.let { it - discount - coupon }
                        }
                        payFeeView.setTextFuture(BusinessHelper.formatFareWithSymbol(money.toString()))
                    }
                    stationView.text = item?.stationName
                    // A null or non-zero stationFlag both fall to the yellow colour, because only
                    // an exact 0 chooses black.
                    if (item?.stationFlag?.toInt() == 0) {
                        stationView.setTextColor(ContextCompat.getColor(stationView.context, R.color.order_black_color))
                    } else {
                        stationView.setTextColor(ContextCompat.getColor(stationView.context, R.color.order_yellow_color))
                    }
                    timeView.setTextFuture(DateUtils.format(DateUtils.parse(item?.orderTime,"yyyy-MM-dd HH:mm:ss"),"MM月dd日 HH:mm"))
                    // Strike-through is cleared on every bind, because a recycled view may still
                    // carry it from an earlier discounted row.
                    statusView.paint?.apply {
                        flags = statusView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    }
                    when(status) {
                        0,20 ->{
                            // An empty or "0" delayFlag means there was no delayed charge. If a
                            // discount or coupon applied, the status slot shows originalFee struck
                            // through next to the reduced paid amount. Otherwise the status slot
                            // is blank.
                            if( item?.delayFlag == "" || item?.delayFlag == "0") {
                                //无延迟扣款
                                if( item!!.discountFee!!.toInt() + item.couponFee!!.toInt() != 0) {
                                    statusView.paint?.apply {
                                        flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                                    }
                                    statusView.setTextFuture(BusinessHelper.formatFareWithSymbol(item?.originalFee))
                                } else {
                                    statusView.setText("")
                                }
                                setColor(statusView,R.color.order_dark_gray_color)
                            } else {
                                //延迟扣款
                                statusView.setTextFuture("延迟扣费")
                                setColor(statusView,R.color.order_yellow_color)
                            }
                            setColor(payFeeView,R.color.order_black_color)
                        }

                        //待支付
                        10,11 -> {
                            statusView.setTextFuture("待支付")
                            setColor(statusView,R.color.order_red_color)
                            setColor(payFeeView,R.color.order_red_color)
                        }
                        //退款中
                        30 -> {
                            statusView.setTextFuture("退款中")
                            setColor(statusView,R.color.order_red_color)
                            setColor(payFeeView,R.color.order_black_color)
                        }
                        //已退款
                        40 -> {
                            // A refundFee equal to totalFee is labelled as fully refunded. Any
                            // other value shows the refunded amount in brackets.
                            if( item!!.totalFee!!.toInt() == item!!.refundFee!!.toInt()) {
                                statusView.setTextFuture("已全部退款")
                            } else {
                                val money  = BusinessHelper.formatFareWithSymbol(item!!.refundFee)
                                statusView.setTextFuture("已退款($money)")
                            }
                            setColor(statusView,R.color.order_red_color)
                            setColor(payFeeView,R.color.order_black_color)
                        }
                        else -> {
                            statusView.setText("")
                            setColor(payFeeView,R.color.order_black_color)
                        }
                    }
                }
            }
            else -> {}
        }
    }


    /**
     * Returns 1 for a month header, 2 for an order, and -1 for a null item or any other itemType.
     * onCreateItemViewHolder turns -1 into the empty placeholder.
     */
    override fun getNormalItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item?.itemType=="MonthItemType") {
            1
        } else if (item?.itemType=="OrderItemType") {
            2
        } else {
            -1
        }
    }

    /**
     * color is a colour resource id, resolved against the view's own context.
     */
    private fun setColor(view:TextView,color:Int) {
        view.setTextColor(ContextCompat.getColor(view.context, color))
    }
}
