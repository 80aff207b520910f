/*
 * Holds one transaction's fields and turns them into JSON with Gson, which uses the
 * @SerializedName keys such as "appid" and "transid" rather than the field names.
 */
package com.android.zing.directbill;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DB_TransData {
	@SerializedName("appdata")
	String appData;
	@SerializedName("appid")
	String appId;
	@SerializedName("transid")
	String transId;
	
	/**
	 * pmcid, cserial and cpasswd start out null and are set only through their setters.
	 */
	@SerializedName("pmcid")
	String pmcId;
	@SerializedName("cserial")
	String cSerial;
	@SerializedName("cpasswd")
	String cPasswd;
	// serialized under the keys "g" and "h"
	@SerializedName("g")
	String zmt;
	@SerializedName("h")
	String sig;
	
	/**
	 * Only appdata, appid and transid are set here, so the other fields stay null.
	 */
	public DB_TransData(String appData, String appId, String transId) {
		super();
		this.appData = appData;
		this.appId = appId;
		this.transId = transId;
	}
	
	public String getAppData() {
		return appData;
	}
	public void setAppData(String appData) {
		this.appData = appData;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getTransId() {
		return transId;
	}
	public void setTransId(String transId) {
		this.transId = transId;
	}
	public String getcSerial() {
		return cSerial;
	}
	public void setcSerial(String cSerial) {
		this.cSerial = cSerial;
	}
	public String getcPasswd() {
		return cPasswd;
	}
	public void setcPasswd(String cPasswd) {
		this.cPasswd = cPasswd;
	}
	public String getPmcId() {
		return pmcId;
	}
	public void setPmcId(String pmcId) {
		this.pmcId = pmcId;
	}

	
	public String getSig() {
		return sig;
	}

	public void setSig(String sig) {
		this.sig = sig;
	}
	
	
	/**
	 * getMzt and setMzt read and write the zmt field.
	 */
	public String getMzt() {
		return zmt;
	}

	public void setMzt(String mzt) {
		this.zmt = mzt;
	}


	/**
	 * A new Gson is made on each call. Its defaults skip null fields, so a freshly constructed
	 * object yields only its non-null appdata, appid and transid.
	 */
	public  String toJsonString() {
		
		Gson gson = new Gson();

		return gson.toJson(this);
		
	}

}
