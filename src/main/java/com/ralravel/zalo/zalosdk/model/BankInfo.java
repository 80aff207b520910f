/*
 * Immutable bank record; for example, opt 5 sets bits 1 and 4, so both card password and expiry
 * date are asked for.
 */
package com.ralravel.zalo.zalosdk.model;

/** A supported bank. opt bits: 1 card password, 2 issue date, 4 expiry date; 0 holder name only. */
public class BankInfo {
	public final String bankCode;
	public final String nameDisplay;
	/** Card number prefix; empty when the bank is chosen from the list only. */
	public final String number;
	public final int opt;

	public BankInfo(String bankCode, String nameDisplay, String number, int opt) {
		this.bankCode = bankCode;
		this.nameDisplay = nameDisplay;
		this.number = number;
		this.opt = opt;
	}
}
