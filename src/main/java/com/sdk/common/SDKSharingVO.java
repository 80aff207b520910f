package com.sdk.common;

public class SDKSharingVO {
	public String _link = "";
	public String _name = "";
	public String _caption = "";
	public String _description = "";
	public String _picture = "";
	public String _inviteMessage = "";
	public int _friendID;
}
