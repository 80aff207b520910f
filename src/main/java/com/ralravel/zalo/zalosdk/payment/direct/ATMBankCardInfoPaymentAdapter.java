/*
 * Runs an ATM card payment page inside a PaymentChannelActivity. initPage wires up the form and,
 * when a card is cached in the "zacPref" preferences, shows a short autofill layout instead of the
 * full form. The issuing bank is found from the card-number prefix or picked from a logo popup,
 * and that bank's opt bit flags, copied into atmFlag, decide whether a card password or a card
 * date is asked for. getPaymentTask checks those same fields before returning a submit task. Some
 * flows go on through a WebPaymentBridge, whose page calls onJsPaymentResult to resubmit, hand the
 * bridge to the next adapter, or show an error.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralravel.zalo.devicetrackingsdk.Log;
import com.ralravel.zalo.zalosdk.common.DeviceHelper;
import com.ralravel.zalo.zalosdk.common.Utils;
import com.ralravel.zalo.zalosdk.model.AbstractView;
import com.ralravel.zalo.zalosdk.model.BankInfo;
import com.ralravel.zalo.zalosdk.model.ZBankPager;
import com.ralravel.zalo.zalosdk.model.ZView;
import com.ralravel.zalo.zalosdk.resource.CommonXMLParser;
import com.ralravel.zalo.zalosdk.resource.GlobalData;
import com.ralravel.zalo.zalosdk.resource.R;
import com.ralravel.zalo.zalosdk.resource.StringResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATMBankCardInfoPaymentAdapter extends CommonPaymentAdapter {
    /**
     * Amount field of the autofill layout; at submit its text is copied into amount, so it is the
     * amount used whenever autofill is active.
     */
    EditText autofill_amount;
    /**
     * Password typed in the autofill layout; copied into passEditText at submit only when it is
     * non-empty.
     */
    EditText card_password_autofill;
    EditText cardName;
    EditText cardNumber;
    EditText cardMonth;
    EditText cardYear;
    EditText amount;
    View dateContainer;

    EditText passEditText;
    /**
     * Label above the month/year fields; initCardDate switches its text between issue date and
     * expiry date.
     */
    TextView zalosdk_card_date_lb_ctl;

    /**
     * Bank chosen by prefix match, by the popup or from the cache; stays null until one of these
     * happens, which is why the two getters below catch exceptions.
     */
    BankInfo bankInfo = null;
    /**
     * Copy of the chosen bank's opt bits: bit 1 asks for a card password, bit 2 or bit 4 asks for
     * a card date (bit 4 with the expiry label), and 0 asks for neither, so Done on the name field
     * submits.
     */
    int atmFlag;
    /**
     * Created on the first loadSmlPayUrl call and reused after that; handed over through
     * GlobalData when the flow moves to another adapter.
     */
    private WebPaymentBridge paymentBridge;
    String statusUrl;
    String from;
    /**
     * Set when the bank popup opens and cleared when a bank is confirmed.
     */
    boolean isPopUpShow;
    /**
     * True once a prefix matched or a popup bank was confirmed; while true, losing focus or
     * touching outside the number field no longer opens the popup. Only initDefaultStateView, run
     * when the number field is cleared, sets it back to false.
     */
    boolean isCardNumberDetected;
    View bankSelectorButton;
    ImageButton take_photo;
    /**
     * Holds bankCode and, under a key equal to that bank code, a JSON string describing the cached
     * card.
     */
    SharedPreferences prefs;
    String bankCode;
    /**
     * Logo currently highlighted in the popup; its tag holds the bank code that the confirm button
     * looks up.
     */
    ImageView currentBankSelect;
    /**
     * True while the autofill layout is shown; getPaymentTask then rebuilds the card number from
     * the cached data before the usual checks.
     */
    boolean isAutofill;
    /**
     * Counts failed last-four-digit checks in autofill mode; from the third failure on, dismissing
     * the alert drops the cache and reverts to the manual form.
     */
    int countFillError;
    String autofill_digit;
    String autofill_cardName;
    String autofill_cardNumber;
    String autofill_cardMonth;
    String autofill_cardYear;
    /**
     * Hex MD5 of the full cached card number, compared against the number rebuilt from the masked
     * prefix plus the typed last four digits.
     */
    String autofill_cardNumberEncrypt;
    /**
     * Prefix of the last matched bank, so findBank reconfigures the form only when the matched
     * bank changes, not on every keystroke.
     */
    String lastBankNumber;

    public ATMBankCardInfoPaymentAdapter(PaymentChannelActivity owner, Bundle bundle) {
        super(owner, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zalosdk_atm_card_info_new;
    }

    @Override
    protected String getPageString() {
        // Also serves as the key for CommonXMLParser page settings and as a log tag.
        return "zalosdk_atm_card_info";
    }

    @Override
    protected void initPage(Bundle bundle) {
        // Starts each page instance with a fresh failure count for the autofill digit check.
        countFillError = 0;

        // bankCode is read first because the cached card JSON is stored under the bank code
        // itself; an empty cache string leads to the manual form below.
        prefs = owner.getSharedPreferences("zacPref", Context.MODE_PRIVATE);
        bankCode = prefs.getString("bankCode", "");
        String bankCache = prefs.getString(bankCode, "");
        bankSelectorButton = owner.findViewById(R.id.atm_select_ok);
        // Confirm button of the bank popup: applies the highlighted bank the same way findBank
        // applies a prefix match.
        bankSelectorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing while no logo is highlighted; the focus and touch handlers also
                // make the button unclickable in that state.
                if (currentBankSelect != null) {
                    isPopUpShow = false;
                    isCardNumberDetected = true;
                    // Re-enables the form container that was disabled when the popup opened.
                    Utils.enableDisableViewGroup((ViewGroup) owner
                            .findViewById(R.id.container), true);
                    owner.findViewById(R.id.popup_atm).setVisibility(View.INVISIBLE);

                    String code = (String) currentBankSelect.getTag();
                    // If no bank matches the tag, the popup still closes but the form is left
                    // unchanged.
                    bankInfo = StringResource.getBankInfoFromBankCode(code);
                    if (bankInfo != null) {
                        atmFlag = bankInfo.opt;
                        // Hides the password and date fields and removes any Done handler from the
                        // name field first, so a bank chosen earlier cannot leave its extra field
                        // or listener behind.
                        passEditText.setVisibility(View.GONE);
                        owner.findViewById(R.id.date_container).setVisibility(View.GONE);
                        payment_method_name.setText(bankInfo.nameDisplay);
                        cardName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
                        cardName.setOnEditorActionListener(null);

                        cardName.requestFocus();
                        Utils.showKeyboard(owner, cardName);
                        // Bit 1 is checked first, so it wins: opt 5 shows only the password field,
                        // opt 6 shows the date with the expiry label, and opt 8 shows no extra
                        // field and leaves Done unbound.
                        if (1 == (atmFlag & 1)) {
                            passEditText.setVisibility(View.VISIBLE);
                            passEditText.setTypeface(Typeface.DEFAULT);
                            passEditText.setHint("Mật mã thẻ " + bankInfo.nameDisplay);
                            passEditText.setTag(passEditText.getId(), true);
                        } else if (2 == (atmFlag & 2) || 4 == (atmFlag & 4)) {
                            initCardDate();
                        } else if (atmFlag == 0) {
                            cardName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
                            // With no extra field, the name is the last input, so Done or Enter on
                            // it presses the submit button.
                            TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    boolean isAction = false;
                                    if (actionId == EditorInfo.IME_ACTION_DONE
                                            || (event != null
                                            && event.getAction() == KeyEvent.ACTION_DOWN
                                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                        submit_photo.performClick();
                                        isAction = true;
                                    }
                                    return isAction;
                                }
                            };
                            cardName.setOnEditorActionListener(listener);

                        }
                    }
                }
            }
        });
        // Opens CameraActivity to capture the card; the button is hidden further down when the
        // camera permission is missing or OCR is turned off for this channel.
        take_photo = (ImageButton) owner
                .findViewById(R.id.take_photo);
        take_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(owner, CameraActivity.class);
                intent.putExtra("accType", 181);
                owner.startActivity(intent);
            }
        });
        // Uses the same background that the alert's OK handler in getPaymentTask restores.
        submit_photo.setText(owner.getResources().getString(R.string.zalosdk_send));
        AbstractView.setBackgroundResource(submit_photo, R.drawable.zalosdk_border07);
        // These lookups must stay ahead of the cache-restore block and the listeners below, which
        // use the fields right away; the popup handler reads them only when clicked.
        cardName = (EditText) owner.findViewById(R.id.cardHolderName);
        cardMonth = (EditText) owner.findViewById(R.id.zalosdk_month_ctl);
        cardYear = (EditText) owner.findViewById(R.id.zalosdk_year_ctl);
        passEditText = (EditText) owner.findViewById(R.id.card_password_ctl);
        passEditText.setTypeface(Typeface.DEFAULT);
        passEditText.setTransformationMethod(new PasswordTransformationMethod());
        card_password_autofill = (EditText) owner.findViewById(R.id.card_password);
        card_password_autofill.setTypeface(Typeface.DEFAULT);
        card_password_autofill.setTransformationMethod(new PasswordTransformationMethod());

        cardNumber = (EditText) owner.findViewById(R.id.cardNumber);

        amount = (EditText) owner.findViewById(R.id.chargeAmount);
        zalosdk_card_date_lb_ctl = (TextView) owner.findViewById(R.id.zalosdk_card_date_lb_ctl);
        // Switches from the cached card to a blank manual form and disables itself; the cached
        // JSON stays in preferences.
        owner.findViewById(R.id.edit_card_manual).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                enableOldPaymentView();
            }
        });
        cardNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            // With six or more characters each edit runs findBank; clearing the field resets the
            // detection state; one to five characters change nothing, so "12345" does nothing
            // while "123456" starts a prefix lookup.
            @Override
            public void afterTextChanged(Editable s) {
                String number = s.toString().trim();
                if (number.length() >= 6) {

                    findBank(number);
                } else if (number.length() == 0) {
                    initDefaultStateView();
                }
            }
        });

        autofill_amount = (EditText) owner.findViewById(R.id.chargeAmount_autofill);
        // A fixed amount hides both amount inputs and fills the hidden autofill amount so the
        // autofill path still submits it; a suggested amount only prefills both inputs and leaves
        // them editable.
        if (info.amount > 0) {
            Utils.setViewVisible(owner, R.id.payment_method_amount, View.VISIBLE);
            amount.setVisibility(View.GONE);
            autofill_amount.setText(String.valueOf(info.amount));
            autofill_amount.setVisibility(View.GONE);
        } else if (info.suggestAmount > 0) {
            amount.setText(String.valueOf(info.suggestAmount));
            autofill_amount.setText(String.valueOf(info.suggestAmount));
        }
        // Leaving the number field with at least six characters and no bank found opens the bank
        // popup: the keyboard is hidden, the form is disabled, and the confirm button stays
        // unclickable until a logo is tapped.
        cardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !isCardNumberDetected && cardNumber.getText().toString().trim().length() >= 6) {
                    InputMethodManager imm = (InputMethodManager) owner
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(cardNumber.getWindowToken(), 0);
                    Utils.enableDisableViewGroup((ViewGroup) owner.findViewById(R.id.container), false);
                    owner.findViewById(R.id.popup_atm).setVisibility(View.VISIBLE);
                    isPopUpShow = true;
                    if (currentBankSelect == null) {
                        bankSelectorButton.setClickable(false);
                        AbstractView.setBackgroundResource(bankSelectorButton, R.drawable.zalosdk_border15);

                    }
                }
            }
        });

        // Shared by whichever field ends each layout, so Done or Enter there submits.
        final TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    submit_photo.performClick();
                    return true;
                }
                return false;
            }
        };

        // Next or Enter on the month moves focus to the year instead of submitting.
        cardMonth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    cardYear.requestFocus();
                    return true;
                }
                return false;
            }
        });
        cardYear.setOnEditorActionListener(listener);

        passEditText.setOnEditorActionListener(listener);
        card_password_autofill.setOnEditorActionListener(listener);
        // The last-four-digits field ends the autofill form for banks that need no password.
        EditText fill_4_last_digit = (EditText) owner.findViewById(R.id.fill_4_last_digit);
        fill_4_last_digit.setOnEditorActionListener(listener);


        // Restores the cached card; a parse failure is only logged, and the code below goes on
        // with whatever fields had been read.
        if (!TextUtils.isEmpty(bankCache)) {
            try {
                JSONObject obj = new JSONObject(bankCache);
                autofill_cardName = obj.optString("autofill_cardName", "");
                autofill_cardNumber = obj.optString("autofill_cardNumber", "");
                autofill_cardMonth = obj.optString("autofill_cardMonth", "");
                autofill_cardYear = obj.optString("autofill_cardYear", "");
                autofill_cardNumberEncrypt = obj.optString("autofill_cardNumberEncrypt", "");
                autofill_digit = obj.optString("autofill_digit", "");


            } catch (Exception e) {
                Log.e(getPageString(), e.getMessage());
            }
            TextView card_name = (TextView) owner.findViewById(R.id.card_name);
            card_name.setText(autofill_cardName);
            cardName.setTag(cardName.getId(), true);
            cardName.setText(autofill_cardName);

            cardNumber.setTag(cardNumber.getId(), true);
            // Groups of four joined by "-" are used only for the card shown on screen; cardNumber
            // gets the raw masked value, and findBank ignores it when the mask contains "xxxx".
            String[] groups = "4:4:4:4:4:4:4".split(":");
            String formattedCardNumber = Utils.formatDigit(groups, autofill_cardNumber, "-");
            cardNumber.setText(autofill_cardNumber);

            TextView card_serial_number = (TextView) owner.findViewById(R.id.card_serial_number);
            card_serial_number.setText(formattedCardNumber);

            // The cached bank code picks the bank; with bit 1 the cached autofill_digit stands in
            // for the last four digits, so that field is hidden and the password is asked for
            // instead.
            bankInfo = StringResource.getBankInfoFromBankCode(bankCode);
            payment_method_name.setText(bankInfo.nameDisplay);
            if (1 == (bankInfo.opt & 1)) {
                card_password_autofill.setVisibility(View.VISIBLE);
                card_password_autofill.setHint("Mật mã thẻ " + bankInfo.nameDisplay);
                owner.findViewById(R.id.fill_4_last_digit).setVisibility(View.GONE);
            } else if (2 == (bankInfo.opt & 2) || 4 == (bankInfo.opt & 4)) {
                cardMonth.setText(autofill_cardMonth);
                cardMonth.setTag(cardMonth.getId(), true);
                cardYear.setText(autofill_cardYear);
                cardYear.setTag(cardYear.getId(), true);
            }
            Utils.setTextViewContent(owner, R.id.payment_method_description_save_card, info.displayInfo);

            disableOldPaymentView();
        } else {
            enableOldPaymentView();
        }
        // Shows or hides each ZView declared in this page's parsed XML according to its enable
        // flag.
        List<AbstractView> views = CommonXMLParser.getInstance(owner, getPageString())
                .getFactory().getListAbstractViews();
        for (AbstractView v : views) {
            if (v.getClass().getSimpleName().equals("ZView")) {
                ZView zv = (ZView) v;
                View view = owner.findViewById(zv.getId());
                if (view != null) {
                    view.setVisibility(zv.isEnable() ? View.VISIBLE : View.GONE);
                }
            }
        }
        // Sizes the popup logos once atm_listsv has been measured, and removes itself first so it
        // runs only once; for a 1000 px width, portrait gives 400x200 logos with 50 px margins and
        // landscape gives 250x150 with 30 px. Any exception is swallowed, so the popup is left
        // empty.
        final View sv = owner.findViewById(R.id.atm_listsv);
        sv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                sv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int sw = sv.getMeasuredWidth();
                try {
                    if (DeviceHelper.isScreenPortrait(owner)) {
                        int w = (int) (sw * 0.4f);
                        int h = (int) (w * 0.5);
                        int ph = (int) (sw * 0.05f);
                        setUpBankPopUpPortrait(w, h, ph);
                    } else {
                        int w = (int) (sw * 0.25f);
                        int h = (int) (w * 0.6);
                        int ph = (int) (sw * 0.03f);
                        setUpBankPopUpLandScape(w, h, ph);

                    }
                } catch (Exception e) {
                }
            }
        });
        // Hides the camera button when the camera permission is not granted or the API level is
        // below Honeycomb.
        if (!Utils.isPerMissionGranted(owner, Manifest.permission.CAMERA) || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            take_photo.setVisibility(View.GONE);
            take_photo.setOnClickListener(null);
        }
        // Channel configuration can turn off card scanning for ATM payments.
        if (info.ocrOffOnChannel != null && info.ocrOffOnChannel == ZaloPaymentInfo.OCROffOnChannel.ATM) {
            take_photo.setVisibility(View.GONE);
            take_photo.setOnClickListener(null);
        }

    }

    /**
     * Builds the landscape logo grid. itemsPerPage equals the total, so there is exactly one page,
     * cut into pairs padded with empty objects; five banks give [0,1], [2,3], [4,{}], and the
     * padding is skipped by the "code" check. An empty bank list adds nothing.
     */
    private void setUpBankPopUpLandScape(int w, int h, int ph) throws JSONException {
        LinearLayout container = (LinearLayout) owner.findViewById(R.id.atm_listctn);
        JSONArray bankList = getBankLists();
        JSONArray pages = new JSONArray();
        int itemPerRow = 2;
        int totalItems = bankList.length();
        int itemsPerPage = totalItems;

        for (int i = 0; i < totalItems; i += itemsPerPage) {
            JSONArray page = new JSONArray();
            for (int j = 0; j < itemsPerPage; j += itemPerRow) {
                JSONArray row = new JSONArray();
                for (int u = 0; u < itemPerRow; u++) {
                    JSONObject bank = null;
                    if (i + j + u < totalItems)
                        bank = bankList.getJSONObject(i + j + u);
                    else
                        bank = new JSONObject();
                    row.put(bank);
                }
                page.put(row);
            }
            pages.put(page);
        }
        // Turns 2 dp into pixels for the padding around each logo.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, owner.getResources().getDisplayMetrics());
        for (int i = 0; i < pages.length(); i++) {
            JSONArray p = pages.getJSONArray(i);
            for (int j = 0; j < p.length(); j++) {
                JSONArray jrow = p.getJSONArray(j);
                if (jrow.length() > 0) {
                    LinearLayout row = new LinearLayout(container.getContext());
                    // In landscape each pair is stacked vertically in its own LinearLayout.
                    row.setOrientation(LinearLayout.VERTICAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    for (int k = 0; k < jrow.length(); k++) {
                        JSONObject bank = jrow.getJSONObject(k);
                        if (bank.has("code")) {
                            final ImageView iv = new ImageView(owner);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
                            lp.width = w;
                            lp.height = h;
                            // The first and second logo of a pair get mirrored top and bottom
                            // margins, so the space between them is ph/2 + ph/2.
                            if (k % 2 == 0) {
                                lp.setMargins(0, ph, ph, ph / 2);
                            } else {
                                lp.setMargins(0, ph / 2, ph, ph);
                            }
                            iv.setLayoutParams(lp);
                            iv.setTag(bank.optString("code"));
                            iv.setImageBitmap(getBankLogo(bank.optString("icon")));
                            iv.setScaleType(ImageView.ScaleType.FIT_XY);
                            AbstractView.setBackgroundResource(iv, R.drawable.zalosdk_border12);
                            iv.setPadding((int) px, (int) px, (int) px, (int) px);
                            // Single selection: the previous logo gets the plain border back, the
                            // tapped one gets the selected border, and the confirm button becomes
                            // clickable.
                            iv.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (currentBankSelect == null) {
                                        currentBankSelect = (ImageView) v;
                                        AbstractView.setBackgroundResource(currentBankSelect, R.drawable.zalosdk_border08);
                                    }

                                    else {
                                        AbstractView.setBackgroundResource(currentBankSelect, R.drawable.zalosdk_border12);
                                        currentBankSelect = (ImageView) v;
                                        AbstractView.setBackgroundResource(currentBankSelect, R.drawable.zalosdk_border08);
                                    }

                                    bankSelectorButton.setClickable(true);
                                    AbstractView.setBackgroundResource(bankSelectorButton, R.drawable.zalosdk_border07);

                                }
                            });

                            row.addView(iv);
                        }
                    }
                    container.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }

            }

        }
    }

    /**
     * Same grid as the landscape version, but each pair lies side by side in a horizontal row,
     * with mirrored left and right margins instead.
     */
    private void setUpBankPopUpPortrait(int w, int h, int ph) throws JSONException {
        LinearLayout container = (LinearLayout) owner.findViewById(R.id.atm_listctn);
        JSONArray bankList = getBankLists();
        JSONArray pages = new JSONArray();
        int itemPerRow = 2;
        int totalItems = bankList.length();
        int itemsPerPage = totalItems;

        for (int i = 0; i < totalItems; i += itemsPerPage) {
            JSONArray page = new JSONArray();
            for (int j = 0; j < itemsPerPage; j += itemPerRow) {
                JSONArray row = new JSONArray();
                for (int u = 0; u < itemPerRow; u++) {
                    JSONObject bank = null;
                    if (i + j + u < totalItems)
                        bank = bankList.getJSONObject(i + j + u);
                    else
                        bank = new JSONObject();
                    row.put(bank);
                }
                page.put(row);
            }
            pages.put(page);
        }
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, owner.getResources().getDisplayMetrics());
        for (int i = 0; i < pages.length(); i++) {
            JSONArray p = pages.getJSONArray(i);
            for (int j = 0; j < p.length(); j++) {
                JSONArray jrow = p.getJSONArray(j);
                if (jrow.length() > 0) {
                    LinearLayout row = new LinearLayout(container.getContext());
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    for (int k = 0; k < jrow.length(); k++) {
                        JSONObject bank = jrow.getJSONObject(k);
                        if (bank.has("code")) {
                            final ImageView iv = new ImageView(owner);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
                            lp.width = w;
                            lp.height = h;
                            if (k % 2 == 0) {
                                lp.setMargins(ph, ph, ph / 2, 0);
                            } else {
                                lp.setMargins(ph / 2, ph, ph, 0);
                            }
                            iv.setLayoutParams(lp);
                            iv.setTag(bank.optString("code"));
                            iv.setImageBitmap(getBankLogo(bank.optString("icon")));
                            iv.setScaleType(ImageView.ScaleType.FIT_XY);
                            AbstractView.setBackgroundResource(iv, R.drawable.zalosdk_border12);
                            iv.setPadding((int) px, (int) px, (int) px, (int) px);
                            iv.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (currentBankSelect == null) {
                                        currentBankSelect = (ImageView) v;
                                        AbstractView.setBackgroundResource(currentBankSelect, R.drawable.zalosdk_border08);

                                    } else {
                                        AbstractView.setBackgroundResource(currentBankSelect, R.drawable.zalosdk_border12);
                                        currentBankSelect = (ImageView) v;
                                        AbstractView.setBackgroundResource(currentBankSelect, R.drawable.zalosdk_border08);
                                    }

                                    bankSelectorButton.setClickable(true);
                                    AbstractView.setBackgroundResource(bankSelectorButton, R.drawable.zalosdk_border07);

                                }
                            });

                            row.addView(iv);
                        }
                    }
                    container.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }

            }

        }
    }

    /**
     * Shows the short cached-card layout; getPaymentTask takes its autofill path while isAutofill
     * is true.
     */
    private void disableOldPaymentView() {
        isAutofill = true;
        owner.findViewById(R.id.autofill_container).setVisibility(View.VISIBLE);
        owner.findViewById(R.id.normal_form_container).setVisibility(View.GONE);

    }

    /**
     * Clears the manual form. Clearing cardNumber fires its watcher, which calls
     * initDefaultStateView, so the bank detection is reset as well; the null checks cover fields
     * that have not been looked up yet.
     */
    private void enableOldPaymentView() {
        isAutofill = false;
        owner.findViewById(R.id.autofill_container).setVisibility(View.GONE);
        owner.findViewById(R.id.normal_form_container).setVisibility(View.VISIBLE);
        if (this.cardName != null)
            cardName.setText("");
        if (this.cardNumber != null)
            cardNumber.setText("");
        if (this.passEditText != null) {
            passEditText.setText("");
            passEditText.setVisibility(View.GONE);
        }
        if (this.cardMonth != null)
            cardMonth.setText("");
        if (this.cardYear != null)
            cardYear.setText("");
        owner.findViewById(R.id.date_container).setVisibility(View.GONE);
        payment_method_name.setText("Thanh toán bằng ATM");

    }

    /**
     * Resets bank detection so the next six-digit prefix is matched again even if it names the
     * same bank; the name and number the user typed are kept.
     */
    private void initDefaultStateView() {
        isAutofill = false;
        isCardNumberDetected = false;
        lastBankNumber = "";
        owner.findViewById(R.id.autofill_container).setVisibility(View.GONE);
        owner.findViewById(R.id.normal_form_container).setVisibility(View.VISIBLE);
        if (this.passEditText != null) {
            passEditText.setText("");
            passEditText.setVisibility(View.GONE);
        }
        owner.findViewById(R.id.date_container).setVisibility(View.GONE);
        payment_method_name.setText("Thanh toán bằng ATM");

    }

    /**
     * The first bank in bankSupport with a non-empty number that prefixes the input wins, so list
     * order decides between overlapping prefixes. Once a bank has matched, later edits that no
     * longer match leave both the form and the title as they are.
     */
    private void findBank(String number) {

        if (lastBankNumber == null) {
            lastBankNumber = "";
        }
        // masked card numbers cannot be matched to a bank prefix
        if (number.contains("xxxx")) {
            return;
        }
        // For the matching bank the form is rebuilt only if it differs from the last match,
        // following the same bit order as the popup confirm handler.
        for (BankInfo bank : StringResource.bankSupport) {
            if (!TextUtils.isEmpty(bank.number) && number.startsWith(bank.number)) {
                isCardNumberDetected = true;
                if (!lastBankNumber.equals(bank.number)) {
                    atmFlag = bank.opt;
                    passEditText.setVisibility(View.GONE);
                    owner.findViewById(R.id.date_container).setVisibility(View.GONE);
                    cardName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
                    cardName.setOnEditorActionListener(null);
                    payment_method_name.setText(bank.nameDisplay);
                    if (1 == (atmFlag & 1)) {
                        passEditText.setVisibility(View.VISIBLE);
                        passEditText.setTypeface(Typeface.DEFAULT);
                        passEditText.setHint("Mật mã thẻ " + bank.nameDisplay);
                        passEditText.setTag(passEditText.getId(), true);
                    } else if (2 == (atmFlag & 2) || 4 == (atmFlag & 4)) {
                        initCardDate();
                    } else if (atmFlag == 0) {
                        cardName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
                        TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v,
                                                          int actionId,
                                                          KeyEvent event) {
                                boolean isAction = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE
                                        || (event != null
                                        && event.getAction() == KeyEvent.ACTION_DOWN
                                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                    submit_photo.performClick();
                                    isAction = true;
                                }
                                return isAction;
                            }

                        };
                        cardName.setOnEditorActionListener(listener);
                    }
                    lastBankNumber = bank.number;
                    bankInfo = bank;
                }
                return;
            }

        }
        // Resets the title only if no bank was ever detected since the field was last cleared.
        if (!isCardNumberDetected) {
            payment_method_name.setText("Thanh toán bằng ATM");
        }
    }

    /**
     * Bit 4 picks the expiry label, otherwise the issue-date label; the plain tags on both fields
     * hold the matching label word.
     */
    protected void initCardDate() {
        String title = "Ngày phát hành: ";
        if (4 == (atmFlag & 4)) {
            title = "Ngày hết hạn: ";
            cardMonth.setTag("hết hạn");
            cardYear.setTag("hết hạn");
        } else {
            cardMonth.setTag("phát hành");
            cardYear.setTag("phát hành");
        }
        zalosdk_card_date_lb_ctl.setText(title);
        owner.findViewById(R.id.date_container).setVisibility(View.VISIBLE);
    }

    /**
     * Returns "" while bankInfo is null, because the NullPointerException is caught.
     */
    public String getCurrentBankName() {
        String name = "";
        try {
            name = bankInfo.nameDisplay;
        } catch (Exception e) {

        }
        return name;
    }

    public String getCurrentBankCode() {
        String code = "";
        try {
            code = bankInfo.bankCode;
        } catch (Exception e) {

        }
        return code;
    }

    /**
     * Returns null to stop the payment after showing an alert; otherwise returns a task for the
     * filled form. In autofill mode the cached number is checked and copied into the manual fields
     * first, so the checks below read the same widgets in both modes.
     */
    @Override
    protected PaymentTask<?> getPaymentTask() {
        final PaymentAlertDialog.OnOkListener listen = new PaymentAlertDialog.OnOkListener() {

            @Override
            public void onOK() {
                // After three or more wrong digit entries, dismissing the alert clears the amount
                // and the cached card and shows the blank manual form.
                if (countFillError >= 3) {
                    isAutofill = false;
                    amount.setText("");
                    clearPaymentInfo(bankCode);
                    enableOldPaymentView();
                }

                AbstractView.setBackgroundResource(submit_photo, R.drawable.zalosdk_border07);
            }
        };
        if (isAutofill) {
            String last4Digit = "";
            // Banks with bit 1 use the cached last four digits, because their autofill layout asks
            // for the password instead.
            if (1 == (bankInfo.opt & 1)) {
                last4Digit = autofill_digit;
            } else {
                last4Digit = ((EditText) owner.findViewById(R.id.fill_4_last_digit)).getText().toString().trim();
            }
            String amount_input = autofill_amount.getText().toString().trim();
            if (TextUtils.isEmpty(amount_input)) {
                Utils.showAlertDialog(owner, "Vui lòng nhập số tiền", listen);
                return null;
            } else {
                // Rebuilds the number from the masked prefix before the first 'x' plus the last
                // four digits; a cached "123456xxxxxx" with digits "7890" gives "1234567890",
                // whose MD5 must equal the stored hash.
                int index = autofill_cardNumber.indexOf("x");
                String fullCardNumber = autofill_cardNumber.substring(0, index) + last4Digit;
                String hexMd5CardNumber = Utils.md5(fullCardNumber);
                // Each mismatch counts as a failure; an empty entry and a wrong entry get
                // different alerts.
                if (!hexMd5CardNumber.equals(autofill_cardNumberEncrypt)) {
                    countFillError++;
                    if (TextUtils.isEmpty(last4Digit)) {
                        Utils.showAlertDialog(owner, "Vui lòng nhập 4 số cuối mã thẻ", listen);
                    } else {
                        Utils.showAlertDialog(owner, "4 số cuối mã thẻ không chính xác", listen);
                    }
                    return null;

                } else {
                    // Setting the full number fires the number watcher, which runs findBank and
                    // sets atmFlag before the checks below.
                    cardNumber.setText(fullCardNumber);
                    amount.setText(amount_input);
                    amount.setTag(amount.getId(), true);
                    String pass = card_password_autofill.getText().toString();
                    if (this.passEditText != null) {
                        if (!TextUtils.isEmpty(pass)) {
                            passEditText.setText(pass);
                            passEditText.setTag(passEditText.getId(), true);
                        }
                    }
                }
            }
        }
        // Checks only the field the bank's bits ask for, in the same order used to show it:
        // password first, otherwise month and year.
        if (1 == (atmFlag & 1)) {
            if (TextUtils.isEmpty(passEditText.getText().toString().trim())) {
                Utils.showAlertDialog(owner, "Vui lòng nhập mật khẩu thẻ", listen);
                return null;
            }
        } else if (2 == (atmFlag & 2) || 4 == (atmFlag & 4)) {
            String tag = (String) getTag(R.id.zalosdk_month_ctl);
            if (TextUtils.isEmpty(cardMonth.getText().toString().trim())) {
                Utils.showAlertDialog(owner, "Vui lòng nhập tháng " + (tag == null ? "" : tag), listen);
                return null;
            } else {
                // Text that does not parse stays 0 and fails the 1 to 12 check.
                int month = 0;
                try {
                    month = Integer.parseInt(cardMonth.getText().toString().trim());
                } catch (Exception e) {

                }
                if (month <= 0 || month > 12) {
                    Utils.showAlertDialog(owner, "Tháng " + tag + " không hợp lệ", listen);
                    return null;
                }
            }
            tag = (String) getTag(R.id.zalosdk_year_ctl);
            if (TextUtils.isEmpty(cardYear.getText().toString().trim())) {
                Utils.showAlertDialog(owner, "Vui lòng nhập năm " + (tag == null ? "" : tag), listen);
                return null;
            } else {
                // The year is two digits: "25" passes, "2025" fails, and text that does not parse
                // stays -1 and fails.
                int year = -1;
                try {
                    year = Integer.parseInt(cardYear.getText().toString().trim());
                } catch (Exception e) {

                }
                if (year < 0 || year > 99) {
                    Utils.showAlertDialog(owner, "Năm " + tag + " không hợp lệ", listen);
                    return null;
                }
            }
        }
        // The task gets this adapter so it can read the card fields when it runs.
        SubmitAtmBankCardSelectorTaskNew task = new SubmitAtmBankCardSelectorTaskNew();
        task.owner = this;
        return task;
    }

    protected JSONArray getBankLists() {
        JSONArray bankList = new JSONArray();
        List<AbstractView> views = CommonXMLParser.getInstance(owner, getPageString())
                .getFactory().getListAbstractViews();
        for (AbstractView v : views) {
            // Only views whose simple class name is exactly ZBankPager are used; banks from
            // several such pagers are joined in order.
            if (v.getClass().getSimpleName().equals("ZBankPager")) {
                List<String> entries = ((ZBankPager) v).getBankList();
                try {
                    // each entry is "icon,code,name[,otpPattern]"
                    for (String bank : entries) {
                        String[] strings = bank.split(",");
                        int length = strings.length;
                        JSONObject obj = new JSONObject();
                        obj.put("icon", strings[0]);
                        obj.put("code", strings[1]);
                        obj.put("name", strings[2]);
                        if (length >= 4) {
                            obj.put("otpPattern", strings[3]);
                        }
                        bankList.put(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return bankList;
    }

    /**
     * The bridge is created once with this adapter as its JavaScript interface; shouldHandle is
     * set again before every load.
     */
    public void loadSmlPayUrl(String url) {
        Log.i(getClass().getName() + " initPage", "load sml");
        if (paymentBridge == null) {
            paymentBridge = new WebPaymentBridge(owner);
            paymentBridge.setPaymentJsInteface(this);
        }
        paymentBridge.shouldHandle = true;
        paymentBridge.loadUrl(url);
    }

    /**
     * Runs the card-info task on the calling thread and passes its result straight to onCompleted;
     * here that is the UI thread posted from onJsPaymentResult.
     */
    private void smlSubmitCardInfo() {
        SubmitSmlCardInfoTaskNew task = new SubmitSmlCardInfoTaskNew();
        task.paymentBridge = paymentBridge;
        task.owner = this;
        task.atmFlag = atmFlag;
        task.bankCode = bankInfo.bankCode;
        task.onCompleted(task.execute());
    }

    /**
     * Saves the image and page id in preferences for the next adapter, publishes the bridge
     * through GlobalData, and detaches this adapter so later page callbacks no longer reach it.
     */
    private void showSmlOtpPage(String otpImg) {
        Log.i(getClass().getName(), "show sml otp");
        SharedPreferences prefs = owner.getSharedPreferences("zacPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("optImg", otpImg);
        editor.putInt("pageId", 2);
        editor.commit();
        GlobalData.paymentBridge = paymentBridge;
        paymentBridge.setPaymentJsInteface(null);

        PaymentAdapterFactory.nextAdapter(this, 11);
    }

    /**
     * Same handover as showSmlOtpPage, with the captcha image and page id 11 stored instead.
     */
    private void showVcbAccPage(String captchaImg) {
        Log.i(getClass().getName(), "show sml vcb login");
        SharedPreferences prefs = owner.getSharedPreferences("zacPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("optImg", captchaImg);
        editor.putInt("pageId", 11);
        editor.commit();
        GlobalData.paymentBridge = paymentBridge;
        paymentBridge.setPaymentJsInteface(null);

        PaymentAdapterFactory.nextAdapter(this, 11);
    }

    /**
     * Called from page JavaScript off the UI thread: parsing happens here and all UI work is
     * posted. With no message, pageId 2 or 11 moves to the next page and pageId 1 resubmits only
     * if "shouldStop" is explicitly false. A missing pageId defaults to 1 and a missing shouldStop
     * to true, so nothing happens. A message stops loading and shows an alert.
     */
    @JavascriptInterface
    public void onJsPaymentResult(String result) {
        try {
            final JSONObject obj = new JSONObject(result);
            Log.i(getClass().getName() + " onJsPaymentResult", obj.toString());
            if (!shouldStop) {
                owner.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            processingDlg.hideView();
                            int pageId = obj.optInt("pageId", 1);
                            String msg = obj.optString("message", "");
                            if (TextUtils.isEmpty(msg)) {
                                if (pageId == 2) {
                                    showSmlOtpPage(obj.optString("otpimg", ""));
                                } else if (pageId == 11) {
                                    showVcbAccPage(obj.optString("captimg", ""));
                                } else if (pageId == 1 && !obj.optBoolean("shouldStop", true)) {
                                    processingDlg.show();
                                    smlSubmitCardInfo();
                                }
                            } else {
                                // Once set from the message, shouldStop makes later callbacks
                                // return before touching the UI.
                                shouldStop = obj.optBoolean("shouldStop", false);

                                alertDlg.hideOkButton(false);
                                paymentBridge.stopLoading();
                                alertDlg.showAlert(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the whole view tree and attaches the touch handler to every view that is not an
     * EditText.
     */
    @Override
    protected void setupUIHideKeyBoard(final Activity activity,
                                       View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    int id = v.getId();
                    // Touching outside the fields does the same as the number field losing focus:
                    // with six or more digits and no bank found it opens the popup. The exit and
                    // back controls are left out so they can still close the page.
                    if (id != R.id.zalosdk_exit_ctl && id != R.id.channel_back) {
                        if (cardNumber.isFocused() && !isCardNumberDetected && cardNumber.getText().toString().trim().length() >= 6) {
                            InputMethodManager imm = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(cardNumber.getWindowToken(), 0);
                            Utils.enableDisableViewGroup((ViewGroup) owner.findViewById(R.id.container), false);
                            owner.findViewById(R.id.popup_atm).setVisibility(View.VISIBLE);
                            isPopUpShow = true;
                            if (currentBankSelect == null) {
                                bankSelectorButton.setClickable(false);
                                AbstractView.setBackgroundResource(bankSelectorButton, R.drawable.zalosdk_border15);
                            }
                        }
                    }
                    Utils.hideSoftKeyboard(activity);
                    // Returning false lets the touched view still handle the event normally.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUIHideKeyBoard(activity, innerView);
            }
        }

    }

    static Map<String, Integer> mapZacxId = new HashMap<>();

}
