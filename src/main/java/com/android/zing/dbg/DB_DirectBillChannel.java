/*
 * Payment channels, each with a numeric code that getType returns as a string, such as "1" for
 * ZINGCARD. getValueOf maps either that code or a card name back to a channel.
 */
package com.android.zing.dbg;

public enum DB_DirectBillChannel {
	UNKNOWN(-1),
	LET_USER_CHOOSE(0),
	ZINGCARD(1),
	TELCO_MOBI(2),
	TELCO_VINA(3),
	TELCO_VIETTEL(4),
	SMS(5),
	ATM(6);
	
	private final int type;

    private DB_DirectBillChannel(int type) {
        this.type = type;
    }

    public String getType() {
        return String.valueOf(type);
    }
    
    /**
     * A null or unmatched input gives UNKNOWN; "5" and "0" are not matched, so getValueOf("5")
     * returns UNKNOWN rather than SMS.
     */
    public static DB_DirectBillChannel getValueOf(String type) {
    	DB_DirectBillChannel channel;
    	try
    	{
	    	if ("1".equals(type) || "ZingCard".equals(type)) {
	    		channel = ZINGCARD;
	    	} else if ("2".equals(type) || "MobiCard".equals(type)) {
	    		channel = TELCO_MOBI;
	    	} else if ("3".equals(type) || "VinaCard".equals(type)) {
	    		channel = TELCO_VINA;
	    	} else if ("4".equals(type) || "VietelCard".equals(type)) {
	    		channel = TELCO_VIETTEL;
	    	} else if ("6".equals(type) || "ATM".equals(type)) {
	    		channel = ATM;
	    	} else {
	    		channel = UNKNOWN;
	    	}
    	} catch (Exception ex) {
    		channel = UNKNOWN;
    	}
    	
    	return channel;
    }
}
