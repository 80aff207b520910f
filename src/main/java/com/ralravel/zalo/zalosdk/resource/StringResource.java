/*
 * Fixed list of supported banks with a linear lookup by code.
 */
package com.ralravel.zalo.zalosdk.resource;

import com.ralravel.zalo.zalosdk.model.BankInfo;

import java.util.Arrays;
import java.util.List;

/** The banks the ATM page supports; the codes match the bank list of res/xml/zalosdk_pages.xml. */
public class StringResource {
	public static final List<BankInfo> bankSupport = Arrays.asList(
			new BankInfo("NHA", "Ngân hàng A", "970401", 0),
			new BankInfo("NHB", "Ngân hàng B", "970402", 1),
			new BankInfo("NHC", "Ngân hàng C", "970403", 2),
			new BankInfo("NHD", "Ngân hàng D", "970404", 4));

	public static BankInfo getBankInfoFromBankCode(String code) {
		for (BankInfo bank : bankSupport) {
			if (bank.bankCode.equals(code)) {
				return bank;
			}
		}
		// Codes are compared exactly, so case matters; an unknown or null code gives null.
		return null;
	}
}
