/*
 * Shows the user's login state and app version and opens other screens: violation list, settings,
 * help and a version check. initData reads the stored user from the "userdata" preferences and
 * sets the button label and phone number. It runs in onCreateView and again on every onResume, so
 * coming back from other screens refreshes it. The button's label doubles as the state: "登录"
 * starts login, and "退出" asks to confirm before clearing the stored data. Logins started with
 * codes 109 and 110 come back through onActivityResult.
 */
package com.solrotro.trafficviolationrecord.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ddpaisdk.demo.R;
import com.solrotro.trafficviolationrecord.AQHelpActivity;
import com.solrotro.trafficviolationrecord.GeneralSetActivity;
import com.solrotro.trafficviolationrecord.LoginActivity;
import com.solrotro.trafficviolationrecord.ViolaListActivity;
import com.solrotro.trafficviolationrecord.bean.UserDataBean;
import com.solrotro.trafficviolationrecord.util.Utils;

public class MineFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = MineFragment.class.getSimpleName();

    private Button login_exit_bt;
    private ImageView update_state_iv;
    private TextView user_state_tv;
    private RelativeLayout viola_list_layout, aq_layout, general_set_layout, version_updating_layout;
    private TextView version_name;
    /**
     * Holds whatever initData last read; null means logged out.
     */
    private UserDataBean user = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View minefragment_view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(minefragment_view);
        initData();

        return minefragment_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on every resume picks up a login or logout done in another screen.
        initData();
    }

    public void initData() {

        // A null user gives the logged-out labels. Otherwise the member's mobile number is shown,
        // which needs getMemberBean to be non-null.
        user = Utils.getUser(getActivity(), "userdata", "user");
        if (user != null) {
            login_exit_bt.setText("退出");
            user_state_tv.setText(user.getMemberBean().getmMobileNum());
        } else {
            login_exit_bt.setText("登录");
            user_state_tv.setText("未登录");
        }
        version_name.setText(Utils.getVersionName(getActivity()));
    }

    /**
     * Must run before initData, which writes to the views found here.
     */
    public void initView(View mineFragmentView) {
        login_exit_bt = (Button) mineFragmentView.findViewById(R.id.login_exit_bt);
        login_exit_bt.setOnClickListener(this);
        update_state_iv = (ImageView) mineFragmentView.findViewById(R.id.update_state_iv);
        user_state_tv = (TextView) mineFragmentView.findViewById(R.id.user_state_tv);
        viola_list_layout = (RelativeLayout) mineFragmentView.findViewById(R.id.viola_list_layout);
        viola_list_layout.setOnClickListener(this);
        general_set_layout = (RelativeLayout) mineFragmentView.findViewById(R.id.general_set_layout);
        general_set_layout.setOnClickListener(this);
        version_updating_layout = (RelativeLayout) mineFragmentView.findViewById(R.id.version_updating_layout);
        version_updating_layout.setOnClickListener(this);
        aq_layout = (RelativeLayout) mineFragmentView.findViewById(R.id.main_activity_aq_layout);
        aq_layout.setOnClickListener(this);
        version_name = (TextView) mineFragmentView.findViewById(R.id.version_name);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.viola_list_layout:
                // A logged-in user goes straight to the list. Otherwise login starts with code
                // 109, and a RESULT_OK reply reopens the list in onActivityResult.
                if (Utils.getLoginState(this)) {
                    Intent intent_viola = new Intent(getActivity(), ViolaListActivity.class);
                    startActivity(intent_viola);
                } else {
                    Utils.toLogin(this, 109);
                }
                break;
            case R.id.general_set_layout:
                Intent intent_set = new Intent(getActivity(), GeneralSetActivity.class);
                // Started through the activity, so the result for code 111 goes to the activity's
                // onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent_set, 111);
                break;
            case R.id.login_exit_bt:
                // Compares the label set by initData; a label matching neither string does
                // nothing.
                if ("登录".equals(login_exit_bt.getText().toString())) {
                    Utils.toLogin(this, 110);
                } else if ("退出".equals(login_exit_bt.getText().toString())) {
                    new MaterialDialog.Builder(getActivity())
                            .content("确定要退出吗?")
                            .positiveText("确定")
                            .negativeText("取消")
                            .theme(Theme.LIGHT)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Clears every key in "userdata", the same file initData
                                    // reads. apply updates the in-memory preferences at once and
                                    // writes to disk in the background.
                                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.clear();
                                    editor.apply();
                                    initData();
                                    Utils.loginFlg = false;
                                    Intent intent_Login = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent_Login);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .cancelable(false)
                            .show();
                }
                break;
            case R.id.main_activity_aq_layout:
                Intent intent = new Intent();
                intent.setClass(getActivity(), AQHelpActivity.class);
                startActivity(intent);
                break;
            case R.id.version_updating_layout:
                // When an update is flagged, this branch only logs; the toast appears only when
                // there is none.
                if (Utils.versionUpdating) {
                    Log.i(TAG, "Utils.versionUpdating");
                } else {
                    Utils.showToast(getActivity(), "未检测到新的版本");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled. Code 109 refreshes and then opens the violation
        // list, code 110 only refreshes, and other codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 109:
                    initData();
                    Intent intent_viola = new Intent(getActivity(), ViolaListActivity.class);
                    startActivity(intent_viola);
                    break;
                case 110:
                    initData();
                    break;
            }
        }
    }
}
