/*
 * Shows the logged-in doctor's bank card binding and lets them bind a new card or unbind the
 * current one. On each resume, requestGetBankInfo posts to the bank-info endpoint. From the data
 * handed to onReadCache it switches the screen between two states. Bound: the button reads unbind,
 * the fields are filled and the no-change hint is hidden. Unbound: the button reads OK, the fields
 * are blank and the hint is shown. The button's current text decides what a click does, and both
 * write requests close the activity once they succeed.
 */
package com.norsaza.luckmomdoctor.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.BankInfoBean;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi")
public class BindCardActivity extends BaseActivity {
    /**
     * Account holder's name, copied from the login info and sent as account_name when binding.
     */
    @ViewInject(R.id.add_tv_account_name)
    private TextView mTxtAccountName;
    /**
     * Bank name typed by the user; sent as bank_special_name and refilled from the returned
     * bank_special_name when a card is bound.
     */
    @ViewInject(R.id.add_tv_bank_name)
    private EditText mEditBankName;
    @ViewInject(R.id.add_tv_bank_card_no)
    private EditText mEditCardNumber;
    /**
     * Hint that is shown only in the unbound state.
     */
    @ViewInject(R.id.add_nochange)
    private TextView mTxtNoChange;
    /**
     * Commit button whose text doubles as the screen's mode flag: onReadCache sets it to the OK or
     * the unbind string, and the click handler compares against those same strings.
     */
    @ViewInject(R.id.add_tv_sure)
    private TextView tv_commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewUtils.inject, because injection looks up the annotated
        // views by id in this layout.
        setContentView(R.layout.activity_add_card);
        createTitle();
        ViewUtils.inject(this);
        initView();
    }

    @Override
    public void createTitle() {
        super.createTitle();
        // These fields must be set before initTitleView, which builds the title bar from them.
        mBlnTitleGoBack = true;
        mStrTitle = getString(R.string.addCard);
        initTitleView();
    }

    private void initView() {
        // When no login info is available the account name keeps the layout's default text.
        DoctorBean lDocbean = LMApplication.getInstance().getLoginInfo();
        if (lDocbean != null)
            mTxtAccountName.setText(lDocbean.getReal_name());
        // 按钮文字为“确定”时绑定，为“解绑”时弹出解绑确认框
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the text matches neither string, for example before the first bank-info
                // result arrives, a click does nothing.
                if (tv_commit.getText().equals(getString(R.string.ly_ok))) {
                    requestConfigBankInfo();
                } else if (tv_commit.getText().equals(getString(R.string.ly_unbind))) {
                    View view = LayoutInflater.from(BindCardActivity.this).inflate(R.layout.dialog_unbind_card, null);
                    // In this dialog the negative button carries the OK label and starts the
                    // unbind request, while the positive button carries the cancel label and has
                    // an empty handler.
                    new AlertDialog(BindCardActivity.this)
                            .builder()
                            .setView(view)
                            .setNegativeButton(getString(R.string.ly_ok),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            requestUnBindBankInfo();
                                        }
                                    }).setPositiveButton(getString(R.string.ly_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                        }
                    }).show();

                }


            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the bound or unbound state follows the server each time the
        // screen comes back.
        requestGetBankInfo();
    }

    /**
     * 获取银行卡信息
     */
    private void requestGetBankInfo() {
        List<NameValuePair> listNameValue = new ArrayList<NameValuePair>();
        // The first argument turns on the cache path; the screen is filled only in onReadCache,
        // and onResultSuccess is left empty.
        ApiClient.postHaveCache(true, this, "https://api.example/Account/getbankinfo",
                listNameValue, new NetWorkLisner() {

            @Override
            public void onStop() {
                hideLoad();
            }

            @Override
            public void onStart() {
                showLoad();
            }

            @Override
            public void onResultSuccess(JsonElement responseData) {
            }

            @Override
            public void onReadCache(String strCacheData, boolean isExistCache) {
                if (isExistCache) {
                    Gson gson = new Gson();
                    // The string is parsed to a JsonElement first so that a JSON null can be
                    // rejected before it is mapped to BankInfoBean.
                    JsonElement lJson = gson.fromJson(strCacheData,
                            JsonElement.class);
                    if (!lJson.isJsonNull()) {
                        BankInfoBean bankInfoBean = gson.fromJson(lJson, BankInfoBean.class);
                        if (bankInfoBean != null) {
                            // Treated as bound when the card number is not the empty string and a
                            // bank name is present; a card number of "" falls to the else branch,
                            // which clears both fields and shows the OK button.
                            if (!"".equals(bankInfoBean.getBank_card_no()) && bankInfoBean.getBank_name() != null) {
                                tv_commit.setText(R.string.ly_unbind);
                                mTxtNoChange.setVisibility(View.GONE);
                                mEditBankName.setText(bankInfoBean.getBank_special_name());
                                mEditCardNumber.setText(bankInfoBean.getBank_card_no());
                            } else {
                                mTxtNoChange.setVisibility(View.VISIBLE);
                                tv_commit.setText(R.string.ly_ok);
                                mEditBankName.setText("");
                                mEditCardNumber.setText("");
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onError(ErrorBean errorBean) {
                // Server-side errors are only shown as a toast; the screen keeps its previous
                // state.
                CommonUtils.toastMsg(BindCardActivity.this, errorBean.getError_info().toString());
            }
        });
    }

    // 开通银行卡
    protected void requestConfigBankInfo() {

        List<NameValuePair> listNameValue = new ArrayList<NameValuePair>();
        // Parameters are taken straight from the screen: the read-only login name plus whatever
        // the user typed, posted without any local check.
        listNameValue.add(new BasicNameValuePair("account_name",
                mTxtAccountName.getText().toString()));
        listNameValue.add(new BasicNameValuePair("bank_special_name",
                mEditBankName.getText().toString()));
        listNameValue.add(new BasicNameValuePair("bank_card_no",
                mEditCardNumber.getText().toString()));
        ApiClient.postNormal(this, "https://api.example/account/configbankinfo", listNameValue,
                new NetWorkLisner() {

                    @Override
                    public void onStop() {
                        hideLoad();
                    }

                    @Override
                    public void onStart() {
                        showLoad();
                    }

                    @Override
                    public void onResultSuccess(JsonElement responseData) {
                        Gson gson = new Gson();
                        // The success toast and finish happen only when the response is not a JSON
                        // null; a null body leaves the screen open with no message.
                        if (!responseData.isJsonNull()) {
                            BankInfoBean bankInfoBean = gson.fromJson(responseData, BankInfoBean.class);
                            if (bankInfoBean != null) {
                                bankInfoBean.setAccount_name(mTxtAccountName.getText().toString());
                                bankInfoBean.setBank_name(mEditBankName.getText().toString());
                                bankInfoBean.setBank_special_name(bankInfoBean.getBank_special_name());
                                bankInfoBean.setBank_card_no(bankInfoBean.getBank_card_no());
                            }
                            CommonUtils.toastMsg(getApplicationContext(), getString(R.string.ly_bind_card_succ));
                            BindCardActivity.this.finish();
                        }
                    }

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onError(ErrorBean errorBean) {
                        super.onError(errorBean);
                        CommonUtils.toastMsg(BindCardActivity.this, errorBean.getError_info().toString());
                    }
                });
    }

    // 解绑银行卡
    protected void requestUnBindBankInfo() {
        List<NameValuePair> listNameValue = new ArrayList<NameValuePair>();
        // Sends an empty parameter list; on success the activity closes without a toast.
        ApiClient.postNormal(this, "https://api.example/account/unBindBankinfo", listNameValue,
                new NetWorkLisner() {

                    @Override
                    public void onStop() {
                        hideLoad();
                    }

                    @Override
                    public void onStart() {
                        showLoad();
                    }

                    @Override
                    public void onResultSuccess(JsonElement responseData) {
                        BindCardActivity.this.finish();
                    }

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onError(ErrorBean errorBean) {
                        super.onError(errorBean);

                        CommonUtils.toastMsg(BindCardActivity.this, errorBean.getError_info().toString());
                    }
                });
    }

}
