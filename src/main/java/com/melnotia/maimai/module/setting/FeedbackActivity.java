/*
 * Collects feedback text with optional QQ and phone contacts and posts it to the server. initViews
 * binds the fields, plus a text watcher that keeps the submit button and the character counter in
 * step with the content. The button click calls submitFeedback, which builds a parameter map,
 * shows a loading indicator and sends the map through MaiMaiAgent. A successful send closes the
 * screen; a failed one leaves it open with the text still in place.
 */
package com.melnotia.maimai.module.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.property.Property;
import com.melnotia.maimai.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {
    private EditText contentEdit;
    private EditText phoneEdit;
    private EditText qqEdit;
    private TextView countText;
    private Button submitButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Nothing is sent while the content is empty. The watcher disables the button in that case,
     * and this check also stops any click that still gets through.
     */
    private void submitFeedback() {
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        String qq = qqEdit.getText().toString();
        String mobile = phoneEdit.getText().toString();
        Map<String, Object> params = new HashMap<>();

        // uid and content are always sent. userName is added only when AppState.userInfo is
        // non-null, and qq and mobile only when filled in. Example: a blank QQ with a phone number
        // sends uid, userName, content and mobile.
        params.put("uid", UserInfoHelper.getUid2());
        Property<UserInfo> userInfoProperty = AppState.userInfo;
        if (userInfoProperty != null) {
            UserInfo userInfo = userInfoProperty.get();
            params.put("userName", userInfo.sNick);
        }
        params.put("content", content);
        if (!TextUtils.isEmpty(qq)) {
            params.put("qq", qq);
        }
        if (!TextUtils.isEmpty(mobile)) {
            params.put("mobile", mobile);
        }
        // The loading indicator is shown before the request, and both callbacks hide it.
        showLoading();
        addDisposable(MaiMaiAgent.feedbackSubmit(params).subscribeWith(new HttpObserver<HttpResponse<String>>() {
            @Override
            protected void onFailure(BaseException exception) {
                exception.printStackTrace();
                hideLoading();
                // On failure the screen stays open, so the user can submit again without retyping.
                ToastUtils.showToast(R.string.something_is_wrong_please_contact);
            }

            @Override
            protected void onSuccess(HttpResponse<String> model) {
                hideLoading();
                ToastUtils.showToast(R.string.succeed);
                finish();
            }
        }));
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.feedback_edit);
        phoneEdit = (EditText) findViewById(R.id.feedback_phone);
        qqEdit = (EditText) findViewById(R.id.feedback_qq);
        countText = (TextView) findViewById(R.id.feedback_count);
        submitButton = (Button) findViewById(R.id.feedback_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: typing "hello" enables the button and shows 5/400; deleting all the
                // text disables it and shows 0/400.
                if (editable.toString().length() == 0) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
                countText.setText(editable.toString().length() + "/400");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }
}
