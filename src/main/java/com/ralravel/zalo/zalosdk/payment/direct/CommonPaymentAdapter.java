/*
 * Base of the pages hosted by PaymentChannelActivity: a subclass supplies its layout and fills its
 * own fields in initPage, and start() sets the layout, shows the amount, wires the submit control
 * and then calls initPage. Pressing submit asks the subclass for a PaymentTask; a non-null task
 * shows the activity's shared processing dialog and runs, while null leaves the page as it is. The
 * order comes from the payment service when the page object is built, so a payment must already
 * have been started.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralravel.zalo.zalosdk.common.Utils;
import com.ralravel.zalo.zalosdk.resource.R;

/** One payment page of PaymentChannelActivity. */
public abstract class CommonPaymentAdapter {
	protected final PaymentChannelActivity owner;
	protected final ZaloPaymentInfo info;
	private final Bundle bundle;
	protected TextView payment_method_name;
	protected TextView submit_photo;
	protected ProcessingDialog processingDlg;
	protected PaymentAlertDialog alertDlg;
	protected boolean shouldStop;

	/** Shown while the payment server or the bank page works. */
	public static class ProcessingDialog extends ProgressDialog {
		ProcessingDialog(Context context) {
			super(context);
			setMessage("Đang xử lý...");
			// Not cancellable by the user, so it closes only through hideView or dismiss.
			setCancelable(false);
		}

		/**
		 * Dismisses only when showing, so callers may call it whether or not the dialog is up.
		 */
		public void hideView() {
			if (isShowing()) {
				dismiss();
			}
		}
	}

	public CommonPaymentAdapter(PaymentChannelActivity owner, Bundle bundle) {
		this.owner = owner;
		this.bundle = bundle;
		// Read once at construction, so a page keeps the order that was current when it was built.
		this.info = ZaloPaymentService.Instance.info;
	}

	protected abstract int getLayoutId();

	protected abstract String getPageString();

	protected abstract void initPage(Bundle bundle);

	/** The submit's task, or null when the form is refused (the page has said why). */
	protected abstract PaymentTask<?> getPaymentTask();

	/** Shows the page; called once the page object is fully built. */
	void start() {
		owner.setContentView(getLayoutId());
		payment_method_name = (TextView) owner.findViewById(R.id.payment_method_name);
		submit_photo = (TextView) owner.findViewById(R.id.submit_photo);
		Utils.setTextViewContent(owner, R.id.payment_method_amount, "Số tiền: " + info.amount + " VNĐ");
		// Shares the activity's dialog rather than making one, so the activity's result handling
		// hides the same dialog the submit showed.
		processingDlg = owner.processing;
		alertDlg = new PaymentAlertDialog(owner, null);
		// Layouts without a submit_photo view get no submit handling.
		if (submit_photo != null) {
			submit_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PaymentTask<?> task = getPaymentTask();
					if (task != null) {
						processingDlg.show();
						task.start(owner);
					}
				}
			});
		}
		// Runs after the common views and dialogs exist, so subclasses may use
		// payment_method_name, processingDlg and alertDlg in initPage.
		initPage(bundle);
		// Applied after initPage, so views that initPage adds are covered too.
		setupUIHideKeyBoard(owner, owner.findViewById(android.R.id.content));
	}

	protected Object getTag(int viewId) {
		// Throws when viewId is not in the current layout.
		return owner.findViewById(viewId).getTag();
	}

	/** The bank's placeholder logo: its drawable (named by icon) drawn on a bitmap. */
	protected Bitmap getBankLogo(String icon) {
		@SuppressWarnings("deprecation")
		Drawable logo = owner.getResources().getDrawable(owner.getResources().getIdentifier(icon, "drawable", owner.getPackageName()));
		// A fixed 120 by 60 ARGB bitmap; the drawable is stretched to fill it whatever its own
		// size.
		Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
		logo.setBounds(0, 0, 120, 60);
		logo.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Forgets the card saved for this bank. */
	protected void clearPaymentInfo(String bankCode) {
		// Same preferences file the web page reads pageId from; commit writes before returning.
		owner.getSharedPreferences("zacPref", Context.MODE_PRIVATE).edit().remove(bankCode).commit();
	}

	/** A touch outside the text fields hides the keyboard. */
	protected void setupUIHideKeyBoard(final Activity activity, View view) {
		// Every view that is not a text field gets the listener; returning false lets the touch
		// still reach the view's own handling.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					Utils.hideSoftKeyboard(activity);
					return false;
				}
			});
		}
		// Recurses through the whole tree, so a text field inside a group is skipped while its
		// siblings are covered.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setupUIHideKeyBoard(activity, ((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
