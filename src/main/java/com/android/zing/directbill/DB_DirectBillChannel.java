/*
 * Maps payment channels to numeric codes sent as text, and parses incoming codes or card names
 * back into channels.
 */
package com.android.zing.directbill;

public enum DB_DirectBillChannel {
	UNKNOWN(-1),
	LET_USER_CHOOSE(0),
	ZINGCARD(1),
	TELCO_MOBI(2),
	TELCO_VINA(3),
	TELCO_VIETTEL(4),
	ATM(6),
	TELCO(10);

	private final int code;

	DB_DirectBillChannel(int c) {
		this.code = c;
	}

	/**
	 * Returns the code as text; for example, TELCO gives "10".
	 */
	public final String getType() {
		return String.valueOf(this.code);
	}

	/**
	 * Accepts a digit code or a card name, matched case-sensitively. Only codes 1 to 4 map back,
	 * so "0", "6", "10", null and unknown names all give UNKNOWN.
	 */
	public static DB_DirectBillChannel getValueOf(String type) {
		try {
			if ("1".equals(type) || "ZingCard".equals(type))
				return ZINGCARD;
			if ("2".equals(type) || "MobiCard".equals(type))
				return TELCO_MOBI;
			if ("3".equals(type) || "VinaCard".equals(type))
				return TELCO_VINA;
			if ("4".equals(type) || "VietelCard".equals(type))
				return TELCO_VIETTEL;
			return UNKNOWN;
		} catch (Exception e) {
		}
		return UNKNOWN;
	}
}
