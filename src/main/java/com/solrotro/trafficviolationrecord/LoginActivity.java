/*
 * Logs in with a phone number and an SMS code. The request button checks the number format, asks
 * HttpHandler to send a code and starts its countdown at once. The commit button checks both
 * fields and calls HttpHandler.login. On success the returned UserDataBean is saved through Utils
 * and copied into the static fields Utils.member, Utils.memberToken and Utils.loginFlg. Depending
 * on the finishFlg extra, the screen then either opens MainActivity or returns RESULT_OK to the
 * caller.
 */
package com.solrotro.trafficviolationrecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.View;

import com.ddpaisdk.demo.R;
import com.gc.materialdesign.views.ButtonRectangle;
import com.tencent.bugly.crashreport.CrashReport;
import com.solrotro.trafficviolationrecord.bean.UserDataBean;
import com.solrotro.trafficviolationrecord.retrofit.HttpCallBack;
import com.solrotro.trafficviolationrecord.retrofit.HttpHandler;
import com.solrotro.trafficviolationrecord.util.CountDownButton;
import com.solrotro.trafficviolationrecord.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends Activity {

    private final static String TAG = "LoginActivity";
    private AppCompatEditText login_input_phone_et;
    private AppCompatEditText login_input_code_et;
    private CountDownButton login_request_code_btn;
    private ButtonRectangle login_commit_btn;

    private boolean finishFlg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Utils.showToast(this,"您还没有登录，请先登录后再操作");
        initView();

        // finishFlg defaults to false, so a plain launch ends by opening MainActivity; callers
        // that pass true get RESULT_OK back instead.
        if(getIntent() != null){
            finishFlg = getIntent().getBooleanExtra("finishFlg",false);
        }

        login_request_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检测手机格式是否正确
                if (!checkPhoneNumber(login_input_phone_et.getText().toString())) {
                    Utils.showToast(LoginActivity.this, "电话号码格式错误");
                    return;
                }
                // 发起获取验证码请求
                HttpHandler.getPhoneCode(login_input_phone_et.getText().toString(), new HttpCallBack() {
                    @Override
                    public void onError(int errno, String strerror) {
                        Utils.showToast(LoginActivity.this, "获取验证码失败：" + strerror);
                        // A failure stops the countdown early and turns the button back on, so the
                        // user can request a code again.
                        login_request_code_btn.stop();
                        login_request_code_btn.setText("重新获取");
                        login_request_code_btn.setClickable(true);

                    }

                    // A successful send needs no action here, because the countdown already
                    // started when the request went out.
                    @Override
                    public void onSucceed(Object data) throws Exception {

                    }
                });
                // 按钮终止点击
                login_request_code_btn.setClickable(false);
                Log.e(TAG, login_request_code_btn.isClickable() + "");
                // 启动计时
                login_request_code_btn.start();
                login_input_code_et.requestFocus();

            }
        });


        login_commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled first to block duplicate logins. Every failure path below
                // turns it back on, while success leaves it off because the activity finishes.
                login_commit_btn.setClickable(false);
                String mobile = login_input_phone_et.getText().toString();
                String smsCode = login_input_code_et.getText().toString();
                if (!checkPhoneNumber(mobile) || !checkSmsCode(smsCode)) {
                    Utils.showToast(LoginActivity.this, "电话号码或验证码错误");
                    login_commit_btn.setClickable(true);
                    return;
                }
                // 提交登陆请求
                HttpHandler.login(mobile, smsCode, new HttpCallBack() {
                    @Override
                    public void onError(int errno, String strerror) {
                        login_commit_btn.setClickable(true);
                        // errno -1 adds a hint to check the network settings; any other code shows
                        // the returned message as it is.
                        if (errno == -1) {
                            Utils.showToast(LoginActivity.this, "," + "请检查网络设置" + strerror);
                        } else {
                            Utils.showToast(LoginActivity.this, strerror);
                        }

                    }

                    @Override
                    public void onSucceed(Object data) throws Exception {
                        // The cast relies on HttpHandler.login delivering a UserDataBean on
                        // success.
                        UserDataBean userDataBean = (UserDataBean) data;
                        // 保存用户信息
                        Utils.saveUser(LoginActivity.this, "userdata", "user", userDataBean);
                        // 设置全局变量
                        Utils.member = userDataBean.getMemberBean();
                        Utils.memberToken = userDataBean.getMemberTokenBean();
                        // 设置登录标志
                        Utils.loginFlg = true;
                        // 上传给腾讯bugly方便定位问题
                        CrashReport.putUserData(LoginActivity.this, "userPhone", userDataBean.getMemberBean().getmMobileNum());
                        Log.e(TAG, userDataBean.getMemberBean().toString());
                        if (!finishFlg) {
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                        }else {
                            setResult(RESULT_OK);
                        }
                        // finish runs in both branches, so after a successful login this screen
                        // never stays in the back stack.
                        finish();
                    }
                });
            }
        });

    }

    /**
     * The whole string must be a 1 followed by exactly ten digits, eleven characters in all. A 1
     * followed by ten zeros passes; input with spaces, a leading + or only ten digits fails.
     */
    public static boolean checkPhoneNumber(String phoneNumber) {
        String regexstr = "^1[0-9]{10}$";
        Pattern p = Pattern.compile(regexstr);
        Matcher m = p.matcher(phoneNumber);
        return m.matches();

    }

    /**
     * matches() tests the whole input, so only a string of exactly six digits passes: "123456"
     * matches, while "12345" and "1234567" do not.
     */
    public static boolean checkSmsCode(String smsCode) {
        String regexstr = "[0-9]{6}$";
        Pattern p = Pattern.compile(regexstr);
        Matcher m = p.matcher(smsCode);
        return m.matches();

    }


    private void initView() {
        login_input_phone_et = (AppCompatEditText) findViewById(R.id.login_input_phone_et);
        login_input_code_et = (AppCompatEditText) findViewById(R.id.login_input_code_et);
        login_request_code_btn = (CountDownButton) findViewById(R.id.login_request_code_btn);
        login_commit_btn = (ButtonRectangle) findViewById(R.id.login_commit_btn);
    }
}
