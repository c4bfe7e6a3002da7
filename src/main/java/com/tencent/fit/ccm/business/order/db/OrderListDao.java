/*
 * Declares the two order_list operations: reading back the single stored OrderListInfo and saving
 * one.
 */
package com.tencent.fit.ccm.business.order.db;

import com.tencent.fit.ccm.business.order.model.OrderListInfo;

public interface OrderListDao {
    OrderListInfo findOrderList();

    void insertOrderList(OrderListInfo orderListInfo);
}
