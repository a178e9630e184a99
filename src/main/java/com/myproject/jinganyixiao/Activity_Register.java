/*
 * Registration screen that checks an ID number, a password and a confirmation, then submits them
 * through RetrofitUtils. register validates locally first and stops at the first failing check,
 * with a toast or a mismatch highlight. Only then does it send a Model_Register, and a success
 * reply closes the screen. iv_clean undoes the mismatch highlight that register sets, so the two
 * must change the same views in opposite ways.
 */
package com.myproject.jinganyixiao;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.myproject.model.Model_Register;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.L;
import com.myproject.utils.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Register extends BaseActivity implements View.OnClickListener {

    private Activity_Register context;
    private EditText et_id, et_psw, et_psws;
    private TextView tv_atypism, tv_register;
    private ImageView iv_back, iv_clean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;

        initView();
    }

    @Override
    protected void initView() {
        et_id = (EditText) findView(R.id.et_id);
        et_psw = (EditText) findView(R.id.et_psw);
        et_psws = (EditText) findView(R.id.et_psws);
        tv_atypism = (TextView) findView(R.id.tv_atypism);
        tv_register = (TextView) findView(R.id.tv_register);
        iv_back = (ImageView) findView(R.id.iv_back);
        iv_clean = (ImageView) findView(R.id.iv_clean);

        tv_register.setOnClickListener(this);
        iv_clean.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.iv_clean:
                // Clears the confirmation and restores the normal colour, hidden password input,
                // and the hidden hint and clear button.
                et_psws.setText("");
                et_psws.setTextColor(context.getResources().getColor(R.color.text_black));
                et_psws.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                tv_atypism.setVisibility(View.GONE);
                iv_clean.setVisibility(View.GONE);
                break;
            case R.id.tv_register:
                register();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in this order: empty ID, the password rule in MyUtils.checkPsw, empty
     * confirmation, then mismatch. All fields are trimmed first, so " abc123 " is checked and sent
     * as "abc123".
     */
    public void register() {
        String id = et_id.getText().toString().trim();
        String psw = et_psw.getText().toString().trim();
        String psws = et_psws.getText().toString().trim();

        if (TextUtils.isEmpty(id)) {
            Toast.makeText(context, "请输入身份证号", Toast.LENGTH_SHORT).show();
            return;
        } else if (!MyUtils.checkPsw(psw)) {
            Toast.makeText(context, "请输入正确的密码，密码由6-16位数字或字母组成", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(psws)) {
            Toast.makeText(context, "请输入确认密码", Toast.LENGTH_SHORT).show();
            return;
        } else if (!psw.equals(psws)) {
            et_psws.setTextColor(context.getResources().getColor(R.color.text_main));
            et_psws.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            tv_atypism.setVisibility(View.VISIBLE);
            iv_clean.setVisibility(View.VISIBLE);
            return;
        }
        Model_Register model = new Model_Register();
        model.setIdnumber(id);
        model.setPassword(psw);
        // The confirmation is sent as well; at this point it always equals the password.
        model.setComfirmpassword(psws);
        // On success the screen toasts and closes itself; when the success flag is false the
        // server message is shown. Both callbacks hide the progress dialog.
        RetrofitUtils.getInstance(this).setRegister(model, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object o) {
                dismissPD();
                L.e("setRegister_suc\n" + o.toString());
                try {
                    JSONObject response = new JSONObject(o.toString());
                    boolean success = response.getBoolean("success");
                    if (success) {
                        Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
                        context.finish();
                    } else {
                        Toast.makeText(context, "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                dismissPD();
                mToast(msg);
            }
        }, this));
        // The progress dialog is shown after the request call returns; the callbacks above dismiss
        // it.
        showPD();
    }
}
