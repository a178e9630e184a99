/*
 * Lets a user reset a password by ID number, sending the request through
 * RetrofitUtils.setResetpassword. It reuses the registration layout under a new title and button
 * text. A click on the button runs register, which checks the three inputs and then sends the
 * request. A mismatch between password and confirmation puts the confirmation field into a visible
 * error state, which the clean icon reverts. A progress dialog covers the request, and a success
 * flag from the server closes the activity.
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

public class Activity_ResetPsw extends BaseActivity implements View.OnClickListener {
    private Activity_ResetPsw context;
    private EditText et_id, et_psw, et_psws;
    private ImageView iv_title,iv_back, iv_clean;
    private TextView tv_atypism, tv_register;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
        initView();
    }


    /**
     * Binds the views of the shared registration layout, then replaces its title image and button
     * text so the same layout serves as the reset screen.
     */
    @Override
    protected void initView() {
        et_id = (EditText) findView(R.id.et_id);
        et_psw = (EditText) findView(R.id.et_psw);
        et_psws = (EditText) findView(R.id.et_psws);
        iv_title = (ImageView) findView(R.id.iv_title);
        tv_atypism = (TextView) findView(R.id.tv_atypism);
        tv_register = (TextView) findView(R.id.tv_register);
        iv_back = (ImageView) findView(R.id.iv_back);
        iv_clean = (ImageView) findView(R.id.iv_clean);
        tv_register.setOnClickListener(this);
        iv_clean.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_title.setImageResource(R.drawable.icon_title_backpsw);
        tv_register.setText("重置密码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_register:
                register();
                break;
            case R.id.iv_clean:
                // Undoes the mismatch state set in register: it empties the confirmation, restores
                // black text, masks the input again and hides both the warning and this icon.
                et_psws.setText("");
                et_psws.setTextColor(context.getResources().getColor(R.color.text_black));
                et_psws.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                tv_atypism.setVisibility(View.GONE);
                iv_clean.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    /**
     * The checks run in order and stop at the first failure with a toast: ID not empty, password
     * accepted by MyUtils.checkPsw, confirmation not empty, then both passwords equal. The inputs
     * are trimmed first, so " abc123 " and "abc123" count as equal.
     */
    public void register() {
        String id=et_id.getText().toString().trim();
        String psw=et_psw.getText().toString().trim();
        String psws=et_psws.getText().toString().trim();
        if(TextUtils.isEmpty(id)){
            Toast.makeText(context, "请输入身份证号", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!MyUtils.checkPsw(psw)){
            Toast.makeText(context, "请输入正确的密码，密码由6-16位数字或字母组成", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(psws)){
            Toast.makeText(context, "请输入确认密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!psw.equals(psws)){
            // Show the mismatched confirmation in plain text so it can be checked
            et_psws.setTextColor(context.getResources().getColor(R.color.text_main));
            et_psws.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            tv_atypism.setVisibility(View.VISIBLE);
            iv_clean.setVisibility(View.VISIBLE);
            return;
        }
        Model_Register data=new Model_Register();
        data.setIdnumber(id);
        data.setPassword(psw);
        // The confirmation sent always equals the password, since the equality check above returns
        // early otherwise.
        data.setComfirmpassword(psws);
        RetrofitUtils.getInstance(this).setResetpassword(data, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object object) {
                dismissPD();
                L.e("setResetpassword_suc\n"+object.toString());
                try {
                    // The body must be JSON with a boolean success field. A bad body or a missing
                    // key throws JSONException, which is only logged, so the user sees no message.
                    JSONObject jb=new JSONObject(object.toString());
                    boolean success=jb.getBoolean("success");
                    if(success){
                        Toast.makeText(context, "找回成功", Toast.LENGTH_SHORT).show();
                        context.finish();
                    }else{
                        Toast.makeText(context, ""+jb.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError( String msg) {
                dismissPD();
                mToast(msg);
            }
        },this));
        // The dialog is shown after the request call returns; both onNext and onError dismiss it.
        showPD();
    }

}
