/*
 * Channels to leave out of the list; adding a type twice changes nothing, since it is a set.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import java.util.EnumSet;
import java.util.Set;

/** The channels the channel list leaves out. */
public class ZaloPaymentOption {
	final Set<ZaloPaymentService.PaymentMethodType> excluded = EnumSet.noneOf(ZaloPaymentService.PaymentMethodType.class);

	public void addExcludePaymentMethodType(ZaloPaymentService.PaymentMethodType type) {
		excluded.add(type);
	}
}
