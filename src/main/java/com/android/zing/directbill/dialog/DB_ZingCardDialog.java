/*
 * Card-entry form for the ZINGCARD channel. It collects a serial and a password, sets pmcId to
 * that channel and submits through the base dialog's submitTransData. Pressing back closes it and
 * returns to the previous form through formReturnListener.
 */
package com.android.zing.directbill.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.zing.R;
import com.android.zing.directbill.DB_BillingListener;
import com.android.zing.directbill.DB_DirectBillChannel;
import com.android.zing.directbill.DB_TransData;
import com.android.zing.directbill.listeners.OnPaymentFormReturnListener;

public class DB_ZingCardDialog extends DB_BaseDialog {

    public DB_ZingCardDialog(Context context, OnPaymentFormReturnListener formReturnListener, boolean fromPaymentSelector, String zmt_code, DB_TransData transData, DB_BillingListener billingListener) {
        super(context, formReturnListener, fromPaymentSelector, zmt_code, transData, billingListener);
    }

    @Override
    protected final void inflateLayout() {
        setContentView(R.layout.zme_zingcard_form);
    }

    @Override
    protected final void bindViews() {
        final Button submitButton = (Button) findViewById(R.id.submit);
        final EditText serialInput = (EditText) findViewById(R.id.serial);
        final EditText passwordInput = (EditText)findViewById(R.id.password);
        final TextView errorText = (TextView) findViewById(R.id.error);


        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Only the first, non-repeated back press is handled, and only on ACTION_UP;
                // returning false leaves the key unconsumed.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dismiss();
                        formReturnListener.doReturn(fromPaymentSelector, getContext(), zmtCode, transData, billingListener);
                    }
                }

                return false;
            }
        });



        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable serialEditable = serialInput.getText();
                Editable passEditable = passwordInput.getText();
                // Both serial and password must be non-empty, otherwise the card_data_empty
                // message is shown and nothing is sent.
                if (!(serialEditable == null || serialEditable.toString().equals("") || passEditable == null || passEditable.toString().equals(""))) {
                    transData.setcSerial(serialEditable.toString());
                    transData.setcPasswd(passEditable.toString());
                    // pmcId is fixed here, unlike the telco form, where it depends on the selected
                    // logo.
                    transData.setPmcId(DB_DirectBillChannel.ZINGCARD.getType());

                    // The progress dialog stays up until a submit callback in the base dialog
                    // dismisses it.
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }

                    submitTransData(transData);
                }
                else {
                    errorText.setText(R.string.card_data_empty);
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
