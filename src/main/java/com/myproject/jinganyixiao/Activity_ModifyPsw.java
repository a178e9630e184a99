/*
 * Changes the password: takes a new password and its confirmation, checks the format and that both
 * match, then sends them together with the old password saved at login. The request runs through
 * RetrofitUtils with a MySubscriber whose listener closes the progress dialog. On success the
 * screen returns RESULT_OK to its caller and finishes; otherwise it shows the server message or
 * the error text as a toast.
 */
package com.myproject.jinganyixiao;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.myproject.model.Model_ModifyPsw;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.L;
import com.myproject.utils.MyShared;
import com.myproject.utils.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ModifyPsw extends BaseActivity implements View.OnClickListener {
    private Activity_ModifyPsw context;
    private EditText et_psw, et_psws;//  新密码、密码确认
    private TextView tv_atypism, tv_modifypsw;
    private ImageView iv_back;
    private MyShared mShared;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypsw);
        context = this;
        mShared = new MyShared(context);
        initView();
    }

    @Override
    protected void initView() {
        et_psw = (EditText) findView(R.id.et_psw);//  新密码、密码确认
        et_psws = (EditText) findView(R.id.et_psws);//  新密码、密码确认
        tv_atypism = (TextView) findView(R.id.tv_atypism);
        tv_modifypsw = (TextView) findView(R.id.tv_modifypsw);
        iv_back = (ImageView) findView(R.id.iv_back);
        tv_modifypsw.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_modifypsw:
                register();
                break;
            default:
                break;
        }
    }

    /**
     * 修改密码
     */
    public void register() {
        // The old password is not typed by the user; it is the pwd Activity_Login saved on its
        // last success, or an empty string if none was stored.
        String oldpwd = mShared.getString("pwd", "");
        final String pwd = et_psw.getText().toString().trim();
        final String pwds = et_psws.getText().toString().trim();

        // Validity is decided by MyUtils.checkPsw; the toast describes the rule as six digits or
        // letters.
        if (!MyUtils.checkPsw(pwd)) {
            Toast.makeText(context, "请输入正确的密码，密码由6位数字或字母组成", Toast.LENGTH_SHORT).show();
            return;
        }
        // Once shown, tv_atypism stays visible, because nothing in this class hides it again.
        if (!pwd.equals(pwds)) {
            tv_atypism.setVisibility(View.VISIBLE);
            return;
        }
        Model_ModifyPsw modifypsw = new Model_ModifyPsw();
        modifypsw.setOldpassword(oldpwd);
        modifypsw.setPassword(pwd);
        // At this point pwds equals pwd, so the confirmation sent is the same value as the new
        // password.
        modifypsw.setComfirmpassword(pwds);
        MySubscriber observer = new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object object) {
                dismissPD();
                L.e("setModifyPsw_suc\n" + object.toString());
                try {
                    JSONObject jobj = new JSONObject(object.toString());
                    if (jobj.getBoolean("success")) {
                        Toast.makeText(context, "修改成功，请重新登录", Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells the calling activity that the change succeeded.
                        // MyShared's pwd is not updated here, which is why the toast asks the user
                        // to log in again.
                        setResult(RESULT_OK, null);
                        context.finish();
                    } else {
                        Toast.makeText(context, jobj.getString("message") + "", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorString) {
                dismissPD();
                mToast(errorString);
            }
        }, this);
        // The request is issued before showPD; both callbacks call dismissPD, and a JSON error is
        // only logged, leaving the form open.
        RetrofitUtils.getInstance(this).setModifyPsw(modifypsw, observer);
        showPD();
    }

}
