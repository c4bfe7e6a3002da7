/*
 * Writes a CityListDataRepository and a CardCertChecker directly into an OrderDetailActivity's
 * package-visible fields, storing each argument as given, null included, with no order between the
 * two calls.
 */
package com.tencent.fit.ccm.business.order;

import com.tencent.fit.ccm.config.CardCertChecker;
import com.tencent.fit.ccm.config.CityListDataRepository;

/**
 * Activity : com.tencent.fit.ccm.business.order.OrderDetailActivity
 */
public final class OrderDetailActivityInjector {
    public static void setCityListDataRepository(OrderDetailActivity orderDetailActivity, CityListDataRepository cityListDataRepository) {
        orderDetailActivity.mCityListDataRepository = cityListDataRepository;
    }

    public static void setCardCertChecker(OrderDetailActivity orderDetailActivity, CardCertChecker cardCertChecker) {
        orderDetailActivity.mCardCertChecker = cardCertChecker;
    }
}
