/*
 * Holds bank entries as raw strings. getBankList returns the list itself, so callers fill it by
 * adding to it.
 */
package com.ralravel.zalo.zalosdk.model;

import java.util.ArrayList;
import java.util.List;

/** The bank list of a page: one "icon,code,name[,otpPattern]" entry per bank. */
public class ZBankPager extends AbstractView {
	private final List<String> bankList = new ArrayList<String>();

	public List<String> getBankList() {
		return bankList;
	}
}
