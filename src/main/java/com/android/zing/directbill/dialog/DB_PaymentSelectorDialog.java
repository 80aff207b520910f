/*
 * Dialog that offers the payment channels. A tap on the zingcard or telco group passes the chosen
 * DB_DirectBillChannel, together with the context, zmtCode, transData and billingListener, to
 * methodListener, then closes this dialog. It reuses the base dialog's window setup and close
 * button but sets its own layout.
 */
package com.android.zing.directbill.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.zing.R;
import com.android.zing.directbill.DB_BillingListener;
import com.android.zing.directbill.DB_DirectBillChannel;
import com.android.zing.directbill.DB_TransData;
import com.android.zing.directbill.listeners.OnPaymentFormReturnListener;
import com.android.zing.directbill.listeners.OnPaymentMethodSelectedListener;

public class DB_PaymentSelectorDialog extends DB_BaseDialog {

    private OnPaymentMethodSelectedListener methodListener = null;


    public DB_PaymentSelectorDialog(Context context, OnPaymentFormReturnListener formReturnListener, boolean fromPaymentSelector, String zmt_code, OnPaymentMethodSelectedListener methodListener, DB_TransData transData, DB_BillingListener billingListener) {
        super(context, formReturnListener, fromPaymentSelector, zmt_code, transData, billingListener);

        this.methodListener = methodListener;
    }

    /**
     * This constructor leaves methodListener null, and the click handlers in bindViews call
     * methodListener; the other constructor is the one that sets it.
     */
    public DB_PaymentSelectorDialog(Context context, OnPaymentFormReturnListener formReturnListener, boolean fromPaymentSelector, String zmt_code, DB_TransData transData, DB_BillingListener billingListener) {
        super(context, formReturnListener, fromPaymentSelector, zmt_code, transData, billingListener);
    }

    @Override
    protected final void inflateLayout() {
        setContentView(R.layout.zme_select_payment_method);
    }

    @Override
    protected final void bindViews() {
        {
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.zingcard);
            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(logTag, "zingcard group onClicked");
                    // The listener runs before dismiss, so it receives the context while this
                    // dialog is still showing.
                    methodListener.onMethodSelected(DB_DirectBillChannel.ZINGCARD, getContext(), zmtCode, transData, billingListener);
                    dismiss();
                }
            });
        }
        {
            ViewGroup group = (ViewGroup) findViewById(R.id.telco);
            group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(logTag, "telco group onClicked");
                    methodListener.onMethodSelected(DB_DirectBillChannel.TELCO, getContext(), zmtCode, transData, billingListener);
                    dismiss();
                }
            });
        }
    }

    @Override
    protected final void closeDialog() {
        // Behaves like the base version and only dismisses; the base close-button handler then
        // reports onBillingCancel.
        dismiss();
    }
}
