/*
 * Dialog for choosing what a user is called, where six preset labels and a free-text field feed
 * one value that goes to the OnSureClickListener. Tapping a preset reports it to the listener at
 * once, highlights it and copies its text into the field. Every edit of the field runs
 * dealWithString, which re-highlights a matching preset and enables or disables the confirm label
 * through canSubmit. Confirm reports the field's text and closes only when canSubmit is set;
 * cancel just closes.
 */
package com.dralelia.positionshoe.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralelia.shoe.R;

import java.util.ArrayList;
import java.util.List;

public class CallNameDialog extends Dialog implements View.OnClickListener {
    Context context;
    private OnSureClickListener mListener;
    Resources resources;
    TextView tvFat, tvMot, tvGreFat, tvGreMot, tvUnc, tvAun;
    TextView tvConfirm, tvCancel;
    EditText etOther;
    List<TextView> tvList = new ArrayList<TextView>();
    /**
     * Holds the preset labels' texts as read from the layout in initview, in the same order as
     * tvList, so typed text is compared with what the labels show.
     */
    List<String> strList = new ArrayList<String>();

    String name;
    /**
     * Starts false and is changed only by setTvSubmit; confirm taps are ignored while it is false.
     */
    boolean canSubmit;

    public CallNameDialog(Context context, String callname, OnSureClickListener Listener, int theme) {
        super(context, theme);
        this.context = context;
        mListener = Listener;
        resources = context.getResources();
        canSubmit = false;
        this.name = callname;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callnamedialog);
        initview();
    }

    private void initview() {
        tvFat = (TextView) findViewById(R.id.father_callname_dialog);
        tvMot = (TextView) findViewById(R.id.mother_callname_dialog);
        tvGreFat = (TextView) findViewById(R.id.grefa_callname_dialog);
        tvGreMot = (TextView) findViewById(R.id.grema_callname_dialog);
        tvUnc = (TextView) findViewById(R.id.uncle_callname_dialog);
        tvAun = (TextView) findViewById(R.id.aunt_callname_dialog);

        etOther = (EditText) findViewById(R.id.et_callname);

        tvConfirm = (TextView) findViewById(R.id.confirm_callname);
        tvCancel = (TextView) findViewById(R.id.cancel_callname);

        // The prefilled name is set before the text watcher is attached, so it does not run
        // dealWithString, and confirm stays disabled until the text changes or a preset is tapped.
        if (ValueHelper.isValid(name)) {
            etOther.setText(name);
        }

        tvList.add(tvFat);
        tvList.add(tvMot);
        tvList.add(tvGreFat);
        tvList.add(tvGreMot);
        tvList.add(tvUnc);
        tvList.add(tvAun);
        for (TextView tv : tvList) {
            strList.add(tv.getText().toString());
        }

        tvFat.setOnClickListener(this);
        tvMot.setOnClickListener(this);
        tvGreFat.setOnClickListener(this);
        tvGreMot.setOnClickListener(this);
        tvUnc.setOnClickListener(this);
        tvAun.setOnClickListener(this);
        etOther.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        etOther.addTextChangedListener(mTextWatcher);
        tvCancel.setFocusable(true);
        tvCancel.setFocusableInTouchMode(true);
        // Giving focus to the cancel label means the text field does not start with focus when the
        // dialog opens.
        tvCancel.requestFocus();//也可以是请求布局中另外一个view的焦点

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.father_callname_dialog:
                name = context.getString(R.string.father_callnamedialog);
                // The preset goes to the listener before any confirm; setName then highlights it,
                // and writing its text into the field fires the watcher, which enables confirm.
                setName(name, v.getId());
                break;
            case R.id.mother_callname_dialog:
                name = context.getString(R.string.mother_callnamedialog);
                setName(name, v.getId());
                break;
            case R.id.grefa_callname_dialog:
                name = context.getString(R.string.grefather_callnamedialog);
                setName(name, v.getId());
                break;
            case R.id.grema_callname_dialog:
                name = context.getString(R.string.gremother_callnamedialog);
                setName(name, v.getId());
                break;
            case R.id.uncle_callname_dialog:
                name = context.getString(R.string.uncel_callnamedialog);
                setName(name, v.getId());
                break;
            case R.id.aunt_callname_dialog:
                name = context.getString(R.string.aunt_callnamedialog);
                setName(name, v.getId());
                break;
            case R.id.cancel_callname:
                CallNameDialog.this.dismiss();
                break;
            case R.id.confirm_callname:
                if (canSubmit) {
                    // The field's text is sent rather than name, so if a preset was edited
                    // afterwards by typing, the edited text is what the listener receives.
                    name = etOther.getText().toString();
                    mListener.setCallName(name);
                    CallNameDialog.this.dismiss();
                }
                break;
            default:
                break;

        }
    }


    /**
     * Highlights the label whose id matches and restyles every other label as unselected; the
     * matching label also copies its text into the field and enables confirm.
     */
    void check(int id) {
        for (TextView tv : tvList) {
            if (tv.getId() == id) {
                int color = resources.getColor(R.color.white);
                tv.setTextColor(color);
                tv.setBackgroundResource(R.drawable.corners_btn_pre_callname);
                etOther.setText(tv.getText().toString());
                setTvSubmit(true);
            } else {
                int color = resources.getColor(R.color.text_callyou);
                tv.setTextColor(color);
                tv.setBackgroundResource(R.drawable.corners_btn_callname);
            }
        }
    }

    void setTvSubmit(boolean can) {
        if (can) {
            int color = resources.getColor(R.color.text_callyou);
            tvConfirm.setTextColor(color);
            canSubmit = true;
        } else {
            int color = resources.getColor(R.color.text_color_95);
            tvConfirm.setTextColor(color);
            canSubmit = false;
        }

    }

    void setName(String name, int viewID) {
        mListener.setCallName(name);
        check(viewID);
    }

    /**
     * Empty text disables confirm, and any other text enables it. If the text equals a preset
     * text, that label is highlighted; if not, check(0) restyles every label whose id is not 0 as
     * unselected. When several presets share the text, the last one found is highlighted.
     */
    void dealWithString(String str) {
        if (str == null || str.length() == 0) {
            setTvSubmit(false);
        } else {
            boolean hasStr = false;
            int position = -1;
            for (int i = 0; i < strList.size(); i++) {
                if (str.equals(strList.get(i))) {
                    position = i;
                    hasStr = true;
                }
            }
            if (hasStr) {
                TextView tv = tvList.get(position);
                int color = resources.getColor(R.color.white);
                tv.setTextColor(color);
                tv.setBackgroundResource(R.drawable.corners_btn_pre_callname);
            } else {
                check(0);
            }
            setTvSubmit(true);
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Runs after every change, including the setText made by check, so selecting a preset
        // re-enters dealWithString.
        @Override
        public void afterTextChanged(Editable s) {
            dealWithString(etOther.getText().toString());
        }
    };

    public interface OnSureClickListener {
        void setCallName(String name);
    }
}
