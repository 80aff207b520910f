package com.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.peldenia.mwork.vn.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the signed-in user's invitable friends with a check box each. Send opens one app request
 * to the checked friends with the invite message; once it is sent the picker closes with RESULT_OK.
 */
public class PickFriendsActivity extends Activity {
	private static final String EXTRA_USER_ID = "userId";
	private static final String EXTRA_MULTI_SELECT = "multiSelect";
	private static final String EXTRA_SHOW_TITLE_BAR = "showTitleBar";
	private static final String EXTRA_PICKER_TYPE = "pickerType";
	private static final String EXTRA_INVITE_MESSAGE = "inviteMessage";

	private LinearLayout friendList;

	public static void populateParameters(Intent intent, String userId,
			boolean multiSelect, boolean showTitleBar, String pickerType,
			String inviteMessage) {
		intent.putExtra(EXTRA_USER_ID, userId);
		intent.putExtra(EXTRA_MULTI_SELECT, multiSelect);
		intent.putExtra(EXTRA_SHOW_TITLE_BAR, showTitleBar);
		intent.putExtra(EXTRA_PICKER_TYPE, pickerType);
		intent.putExtra(EXTRA_INVITE_MESSAGE, inviteMessage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		friendList = new LinearLayout(this);
		friendList.setOrientation(LinearLayout.VERTICAL);
		Button send = new Button(this);
		send.setText(R.string.fb_invite_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInvites();
			}
		});
		friendList.addView(send);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(friendList);
		setContentView(scroll);

		Request.newGraphPathRequest(Session.getActiveSession(),
				"/me/invitable_friends", new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						if (response.getError() != null) {
							return;
						}
						JSONArray data = (JSONArray) response.getGraphObject()
								.getProperty("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject friend = data.optJSONObject(i);
							CheckBox box = new CheckBox(PickFriendsActivity.this);
							box.setText(friend.optString("name"));
							box.setTag(friend.optString("id"));
							friendList.addView(box);
						}
					}
				}).executeAsync();
	}

	private void sendInvites() {
		StringBuilder to = new StringBuilder();
		// child 0 is the send button, the check boxes follow
		for (int i = 1; i < friendList.getChildCount(); i++) {
			CheckBox box = (CheckBox) friendList.getChildAt(i);
			if (box.isChecked()) {
				to.append(to.length() > 0 ? "," : "").append(box.getTag());
			}
		}
		if (to.length() == 0) {
			return;
		}
		Bundle params = new Bundle();
		params.putString("message", getIntent().getStringExtra(EXTRA_INVITE_MESSAGE));
		params.putString("to", to.toString());
		new WebDialog.Builder(this, Session.getActiveSession(), "apprequests",
				params).setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				if (error == null) {
					setResult(RESULT_OK);
					finish();
				}
			}
		}).build().show();
	}
}
