/*
 * Card-entry form for the telco channels: the user picks one of three logos, enters a serial and a
 * password, and submits through the base dialog's submitTransData. The selected state of the logo
 * views is the only record of the chosen channel. It is set from channel on creation, changed by
 * touch, and read at submit time to choose pmcId. Pressing back returns to the previous form
 * through formReturnListener.
 */
package com.android.zing.directbill.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zing.R;
import com.android.zing.ScreenHelper;
import com.android.zing.directbill.DB_BillingListener;
import com.android.zing.directbill.DB_DirectBillChannel;
import com.android.zing.directbill.DB_TransData;
import com.android.zing.directbill.listeners.OnPaymentFormReturnListener;

public class DB_TelcoDialog extends DB_BaseDialog {

    /**
     * Used when the constructor without defaultChannel is called.
     */
    private DB_DirectBillChannel channel = DB_DirectBillChannel.TELCO_MOBI;
    final Handler mainHandler = new Handler();

    public DB_TelcoDialog(Context context, OnPaymentFormReturnListener formReturnListener, boolean fromPaymentSelector, String zmt_code, DB_TransData transData, DB_BillingListener billingListener) {
        super(context, formReturnListener, fromPaymentSelector, zmt_code, transData, billingListener);
    }

    public DB_TelcoDialog(Context context, OnPaymentFormReturnListener formReturnListener, boolean fromPaymentSelector, String zmt_code, DB_TransData transData, DB_DirectBillChannel defaultChannel, DB_BillingListener billingListener) {
        super(context, formReturnListener, fromPaymentSelector, zmt_code, transData, billingListener);
        this.channel = defaultChannel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate inflates the layout and binds the views, so the findViewById calls below
        // find them.
        super.onCreate(savedInstanceState);


        View logo = findViewById(R.id.mobiLogo);

        switch (channel) {
            case TELCO_MOBI:
                logo.setSelected(true);
                break;
            case TELCO_VINA:
                logo = findViewById(R.id.vinaLogo);
                logo.setSelected(true);
                break;
            case TELCO_VIETTEL:
                logo = findViewById(R.id.viettelLogo);
                logo.setSelected(true);
                break;
            // Any other channel falls back to highlighting mobiLogo.
            default:
                logo.setSelected(true);
                break;
        }
    }

    @Override
    protected final void bindViews() {
        final Button submitButton = (Button) findViewById(R.id.submit);
        final EditText serialInput = (EditText) findViewById(R.id.serial);
        final EditText passwordInput = (EditText) findViewById(R.id.password);
        final TextView errorText = (TextView) findViewById(R.id.error);

        final ImageView mobiLogo = (ImageView) findViewById(R.id.mobiLogo);
        final ImageView vinaLogo = (ImageView) findViewById(R.id.vinaLogo);
        final ImageView viettelLogo = (ImageView) findViewById(R.id.viettelLogo);

        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Acting only on finger lift leaves exactly one logo selected. Returning false
                // lets the touch carry on to the view's normal handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mobiLogo.setSelected(false);
                    viettelLogo.setSelected(false);
                    vinaLogo.setSelected(false);
                    view.setSelected(true);
                }

                return false;
            }
        };

        mobiLogo.setOnTouchListener(listener);
        vinaLogo.setOnTouchListener(listener);
        viettelLogo.setOnTouchListener(listener);

        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // A repeat count of 0 ignores auto-repeat, and acting only on ACTION_UP handles
                // each press once. The listener returns false, so the key is not consumed.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dismiss();
                        dismiss();
                        // fromPaymentSelector, zmtCode, transData and billingListener are passed
                        // back unchanged.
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
                // Both fields must be non-empty; text made only of spaces counts as filled.
                if (!(serialEditable == null || serialEditable.toString().equals("") || passEditable == null || passEditable.toString().equals(""))) {
                    transData.setcSerial(serialEditable.toString());
                    transData.setcPasswd(passEditable.toString());

                    // If no logo is selected, pmcId keeps whatever value transData already held.
                    if (mobiLogo.isSelected()) {
                        transData.setPmcId(DB_DirectBillChannel.TELCO_MOBI.getType());
                    }
                    else if (vinaLogo.isSelected()) {
                        transData.setPmcId(DB_DirectBillChannel.TELCO_VINA.getType());
                    }
                    else if (viettelLogo.isSelected()) {
                        transData.setPmcId(DB_DirectBillChannel.TELCO_VIETTEL.getType());
                    }

                    // The check avoids showing it twice on repeated taps; the base submit
                    // callbacks dismiss it.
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

    @Override
    protected final void inflateLayout() {
        setContentView(R.layout.zme_telco_form);

        ScreenHelper.ScreenType type = ScreenHelper.getInstance(getContext()).screenType;

        if (type == ScreenHelper.ScreenType.SMALL) {
        }
    }
}
