/*
 * Displays one traffic-violation record, taken from the list screen's static currentBean, and lets
 * the user correct and resubmit how it is classified. Creation wires the views, sizes the video
 * area, loads the evidence images and the video thumbnail, and fills the text fields once the
 * shared dictionary in CommonAction is available, fetching the dictionary first if needed. The
 * edit menu item switches the screen into edit mode, which builds a new ViolationForm seeded from
 * the record. The dictionary pickers, the province grid and the plate-colour radio buttons all
 * write into that form. Confirming checks the form and posts it to the server, and a successful
 * reply is copied back into the shared record object before the screen closes; cancelling restores
 * the read-only view from the record.
 */
package com.solrotro.trafficviolationrecord;

import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ddpaisdk.demo.R;
import com.squareup.picasso.Picasso;
import com.solrotro.trafficviolationrecord.adapter.ProvinceItemAdapter;
import com.solrotro.trafficviolationrecord.bean.BasicDictBean;
import com.solrotro.trafficviolationrecord.bean.UserDataBean;
import com.solrotro.trafficviolationrecord.bean.ViolationBean;
import com.solrotro.trafficviolationrecord.bean.ViolationForm;
import com.solrotro.trafficviolationrecord.retrofit.HttpCallBack;
import com.solrotro.trafficviolationrecord.retrofit.HttpHandler;
import com.solrotro.trafficviolationrecord.util.CommonAction;
import com.solrotro.trafficviolationrecord.util.Utils;
import com.solrotro.trafficviolationrecord.videoPlayer.EasyVideoPlayer;

import java.util.HashMap;

/**
 * Serves as its own click listener for the editable fields, the province button and the float
 * bar's cancel and confirm labels. onClick does nothing unless editMode is set.
 */
public class ViolaDetailActivity extends AppCompatActivity implements View.OnClickListener{
    private String    TAG = getClass().getSimpleName();
    /**
     * edit() sets this and exitEdit() clears it. While it is false, every view registered with
     * onClick ignores taps.
     */
    private boolean editMode = false;
    private EasyVideoPlayer player;
    private TextView    timeTv, numberTv, typeTv, statusTv, directionTv, licenseColorTv, locationTv, phoneTv, carTypeTv;
    private EditText    describeEt, numberEt;
    private Button      numberBt;
    private TextView    leftTv, rightTv;
    private RadioGroup  radioGroup;
    RadioButton radioButton;
    private RadioButton radioButton_yellow, radioButton_green, radioButton_other, radioButton_blue, radioButton_yellow_green;
    private RelativeLayout floatLayout;
    Toolbar        toolbar;
    FrameLayout    playerLayout;
    /**
     * Holds the same object as ViolaListActivity.currentBean, not a copy. The field writes made
     * after a successful upload therefore change the record held there as well.
     */
    ViolationBean  bean;
    /**
     * A new form is created each time edit mode starts, and the field is null before that. The
     * confirm branch checks for null before reading any of its fields.
     */
    ViolationForm  violationForm;
    ImageButton    playIb;
    ImageView      imgCover, img0, img1, img2;
    /**
     * Progress dialog shown while an upload runs. Both HTTP callbacks dismiss it.
     */
    MaterialDialog dialog;

    /**
     * Installs the toolbar as the action bar so the menu items and the home button appear on it,
     * then hands all further setup to initView.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viola_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initView();
    }

    /**
     * Reads the record before touching any view. If there is no current record there is nothing to
     * show, so the activity finishes at once and skips the rest of the setup.
     */
    private void initView() {
        bean = ViolaListActivity.currentBean;
        if (bean == null) {
            finish();
            return;
        }
        timeTv = (TextView) findViewById(R.id.time_et);
        numberTv = (TextView) findViewById(R.id.number_tv);
        typeTv = (TextView) findViewById(R.id.type_tv);
        directionTv = (TextView) findViewById(R.id.direction_tv);
        licenseColorTv = (TextView) findViewById(R.id.license_color_tv);
        locationTv = (TextView) findViewById(R.id.location_et);
        phoneTv = (TextView) findViewById(R.id.phone_tv);
        carTypeTv = (TextView) findViewById(R.id.car_type_tv);
        describeEt = (EditText) findViewById(R.id.describe_et);
        numberBt = (Button) findViewById(R.id.province_bt);
        numberEt = (EditText) findViewById(R.id.number_et);
        statusTv = (TextView) findViewById(R.id.status_tv);
        playerLayout = (FrameLayout) findViewById(R.id.player_layout);
        imgCover = (ImageView) findViewById(R.id.video_cover_iv);
        playIb = (ImageButton) findViewById(R.id.video_play_ib);
        radioGroup = (RadioGroup) findViewById(R.id.activity_viola_detail_radioGroup);
        radioButton_blue = (RadioButton) findViewById(R.id.activity_viola_detail_radioButton_blue);
        radioButton_yellow = (RadioButton) findViewById(R.id.activity_viola_detail_radioButton_yellow);
        radioButton_green = (RadioButton) findViewById(R.id.activity_viola_detail_radioButton_green);
        radioButton_yellow_green = (RadioButton) findViewById(R.id.activity_viola_detail_radioButton_yellow_green);
        radioButton_other = (RadioButton) findViewById(R.id.activity_viola_detail_radioButton_other);
        img0 = (ImageView) findViewById(R.id.violation_img_0);
        img1 = (ImageView) findViewById(R.id.violation_img_1);
        img2 = (ImageView) findViewById(R.id.violation_img_2);
        floatLayout = (RelativeLayout) findViewById(R.id.float_layout);
        leftTv = (TextView) floatLayout.findViewById(R.id.left_text);
        rightTv = (TextView) floatLayout.findViewById(R.id.right_text);
        // The float bar's right label becomes the confirm-edit action. onClick treats the left
        // label as cancel.
        rightTv.setText("确认修改");
        typeTv.setOnClickListener(this);
        directionTv.setOnClickListener(this);
        licenseColorTv.setOnClickListener(this);
        carTypeTv.setOnClickListener(this);
        numberBt.setOnClickListener(this);
        leftTv.setOnClickListener(this);
        rightTv.setOnClickListener(this);

        // Maps each plate-colour radio button to a fixed index of the dictionary's plate-colour
        // list: blue 0, yellow 1, green 2, yellow-green 3, other 4. This depends on the list
        // holding at least five entries in that order. It also depends on violationForm existing
        // when a check changes, which edit() ensures by creating the form before it checks a
        // button.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                // Switches on the group's current selection rather than on checkId. An id that
                // matches no case leaves the form unchanged.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.activity_viola_detail_radioButton_blue:
                        BasicDictBean dictBean0 = CommonAction.commonDicData.getPlateColorType().get(0);
                        Log.e(TAG, dictBean0.toString());
                        violationForm.setLicenseColor(dictBean0);
                        break;
                    case R.id.activity_viola_detail_radioButton_yellow:
                        BasicDictBean dictBean1 = CommonAction.commonDicData.getPlateColorType().get(1);
                        violationForm.setLicenseColor(dictBean1);
                        Log.e(TAG, dictBean1.toString());
                        break;
                    case R.id.activity_viola_detail_radioButton_green:
                        BasicDictBean dictBean2 = CommonAction.commonDicData.getPlateColorType().get(2);
                        violationForm.setLicenseColor(dictBean2);
                        Log.e(TAG, dictBean2.toString());
                        break;
                    case R.id.activity_viola_detail_radioButton_yellow_green:
                        BasicDictBean dictBean3 = CommonAction.commonDicData.getPlateColorType().get(3);
                        violationForm.setLicenseColor(dictBean3);
                        Log.e(TAG, dictBean3.toString());
                        break;
                    case R.id.activity_viola_detail_radioButton_other:
                        BasicDictBean dictBean4 = CommonAction.commonDicData.getPlateColorType().get(4);
                        violationForm.setLicenseColor(dictBean4);
                        Log.e(TAG, dictBean4.toString());
                        break;
                }
            }
        });

        player = (EasyVideoPlayer) findViewById(R.id.player);
        // Sets the video frame to Utils.width by Utils.height. The thumbnail below is resized to
        // the same dimensions, so the cover and the frame match in size.
        ViewGroup.LayoutParams params = playerLayout.getLayoutParams();

        params.width = Utils.width;
        params.height = Utils.height;
        playerLayout.setLayoutParams(params);

        // The video source is bound only when play is tapped. The cover and the play button are
        // hidden so the player surface shows, and autoplay is switched on after the source is set.
        playIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgCover.setVisibility(View.GONE);
                playIb.setVisibility(View.GONE);
                player.setSource(Uri.parse(bean.getViolateVideo().getVideoUrl()));
                Log.e(TAG, bean.getViolateVideo().getVideoUrl());
                player.setAutoPlay(true);
            }
        });

        // The three evidence images load only when the list has more than two entries. With zero,
        // one or two images, none of them are loaded.
        if (bean.getViolateImageList() != null && bean.getViolateImageList().size()>2) {
            Picasso.with(this).load(bean.getViolateImageList().get(0).getImgOriginal()).resize(200, 100).placeholder(R.drawable.image_holder).into(img0);
            Picasso.with(this).load(bean.getViolateImageList().get(1).getImgOriginal()).resize(200, 100).placeholder(R.drawable.image_holder).into(img1);
            Picasso.with(this).load(bean.getViolateImageList().get(2).getImgOriginal()).resize(200, 100).placeholder(R.drawable.image_holder).into(img2);
        }
        // The cover load is attempted even when the thumbnail URL is null. The null check that
        // follows guards only the log call.
        Picasso.with(this).load(bean.getViolateVideo().getVideoThumb()).resize(Utils.width, Utils.height).placeholder(R.drawable.image_holder).into(imgCover);

        if (bean.getViolateVideo().getVideoThumb() != null) {
            Log.w("test", bean.getViolateVideo().getVideoThumb());
        }
        // The dictionary is a static cache shared with other code. initData and every edit picker
        // read from it, so it is fetched first when absent. If that fetch fails, the screen shows
        // the error code and closes.
        if (CommonAction.commonDicData == null) {
            CommonAction.getBasicParams(new CommonAction.CommonCallBack() {
                @Override
                public void onSuccess(Object data) {
                    initData();
                }

                @Override
                public void onFailed(Object data) {
                    Utils.showToast(ViolaDetailActivity.this, "获取数据失败，请检查网络 code:" + data);
                    finish();
                }
            });
        } else {
            initData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback when the screen leaves the foreground, so the video does not keep
        // playing behind other screens.
        player.pause();
    }

    /**
     * Fills the read-only fields from the record. Optional values are written only when non-empty,
     * so otherwise the field keeps its previous text. Time, phone, description and status are
     * always written. exitEdit blanks the optional fields before calling this, so pick prompts
     * left from edit mode do not stay on screen.
     */
    private void initData() {
        timeTv.setText(bean.getViolateTime());
        if (!Utils.isEmpty(bean.getViolateLicensePlate())) {
            numberTv.setText(bean.getViolateLicensePlate());
        }
        if (!Utils.isEmpty(bean.getViolateTypeValue())) {
            typeTv.setText(bean.getViolateTypeValue());
        }
        if (!Utils.isEmpty(bean.getViolateDrivingDirectionValue())) {
            directionTv.setText(bean.getViolateDrivingDirectionValue());
        }
        if (!Utils.isEmpty(bean.getViolateLicenseColorValue())) {
            licenseColorTv.setText(bean.getViolateLicenseColorValue());
        }
        if (!Utils.isEmpty(bean.getViolateAddress())) {
            locationTv.setText(bean.getViolateAddress());
        }
        phoneTv.setText(bean.getBaseMember().getmMobileNum());

        if (!Utils.isEmpty(bean.getViolateVehicleTypeValue())) {
            carTypeTv.setText(bean.getViolateVehicleTypeValue());
        }


        // An empty description is shown as a fixed placeholder word instead of a blank field.
        describeEt.setText(bean.getViolateDescribe().isEmpty() ? "无" : bean.getViolateDescribe());
        statusTv.setText(bean.getDisposeStatusValue());
        // mutate() gives this view its own drawable state, so recolouring the badge does not
        // recolour other views that share the same background resource. The cast requires the
        // background to be a GradientDrawable. Status 1 turns it yellow, 2 the primary colour and
        // 3 red. Any other value keeps the layout's colour.
        GradientDrawable gradientDrawable = (GradientDrawable) statusTv.getBackground().mutate();
        switch (bean.getDisposeStatus()) {
            case 1:
                gradientDrawable.setColor(ContextCompat.getColor(this, R.color.status_yellow));
                gradientDrawable.invalidateSelf();
                break;
            case 2:
                gradientDrawable.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
                gradientDrawable.invalidateSelf();
                break;
            case 3:
                gradientDrawable.setColor(ContextCompat.getColor(this, R.color.status_red));
                gradientDrawable.invalidateSelf();
                break;
            default:
                break;
        }
    }

    /**
     * Shares the video link through WeChat via Utils.api, with the uploader's phone number in the
     * title and the video thumbnail as the image. If WeChat is not installed, it only shows a
     * toast.
     */
    private void share() {
        if (Utils.api.isWXAppInstalled()) {
            Utils.shareUrlToWeChat(bean.getViolateVideo().getVideoUrl(), "请您查看" + bean.getBaseMember().getmMobileNum() + "拍摄的违法视频", "快来下载人人拍，一起上传违法视频吧！", bean.getViolateVideo().getVideoThumb());
        } else {
            Utils.showToast(this, "微信未安装");
        }
    }

    /**
     * Enters edit mode. It shows the radio group and the float bar, hides the toolbar, and
     * replaces the plate text with a province button plus an editable number field. Each
     * dictionary field of a new form is preset from the record's current display text. An empty
     * value instead gets a pick prompt and leaves that form field unset, and confirming is refused
     * until the user picks one.
     */
    private void edit() {
        editMode = true;
        radioGroup.setVisibility(View.VISIBLE);
        floatLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);
        // This must run before the radio buttons are checked below, because checking one fires the
        // group listener, which writes into this form.
        violationForm = new ViolationForm();
        numberTv.setVisibility(View.GONE);
        numberBt.setVisibility(View.VISIBLE);
        numberEt.setVisibility(View.VISIBLE);
        describeEt.setEnabled(true);
        describeEt.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        typeTv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        directionTv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        licenseColorTv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // The colour text view is hidden in edit mode, and the radio group replaces it as the
        // colour picker.
        licenseColorTv.setVisibility(View.GONE);
        carTypeTv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        //设置初始信息

        if (!Utils.isEmpty(bean.getViolateLicensePlate())) {
            // Splits the plate into its first character for the province button and the rest for
            // the text field. For example, 沪A12345 gives 沪 and A12345, and confirming joins them
            // back into 沪A12345.
            numberBt.setText((bean.getViolateLicensePlate().charAt(0)) + "");
            numberEt.setText(bean.getViolateLicensePlate().substring(1));
        }
        // 违法类型
        if (Utils.isEmpty(bean.getViolateTypeValue())) {
            typeTv.setText("点击选择");
        } else {
            // Finds the dictionary entry by the record's display text, not by a type id.
            violationForm.setViolaType(CommonAction.commonDicData.getBasicDictBeanByValue(bean.getViolateTypeValue()));
        }
        //行驶方向
        if (Utils.isEmpty(bean.getViolateDrivingDirectionValue())) {
            directionTv.setText("点击选择");
        } else {
            violationForm.setDirection(CommonAction.commonDicData.getBasicDictBeanByValue(bean.getViolateDrivingDirectionValue()));
        }
        // 车牌颜色
        if (Utils.isEmpty(bean.getViolateLicenseColorValue())) {
            licenseColorTv.setText("点击选择");
        } else {
            violationForm.setLicenseColor(CommonAction.commonDicData.getBasicDictBeanByValue(bean.getViolateLicenseColorValue()));
            // Also checks the matching radio button. That fires the group listener, which replaces
            // the colour just set with the entry at that button's fixed index. A value that is
            // none of these five labels checks no button and keeps the entry found by text.
            switch (bean.getViolateLicenseColorValue()) {
                case "蓝色":
                    radioButton_blue.setChecked(true);
                    break;
                case "黄色":
                    radioButton_yellow.setChecked(true);
                    break;
                case "绿色":
                    radioButton_green.setChecked(true);
                    break;
                case "黄绿":
                    radioButton_yellow_green.setChecked(true);
                    break;
                case "其他":
                    radioButton_other.setChecked(true);
                    break;
            }

        }

        if (Utils.isEmpty(bean.getViolateVehicleTypeValue())) {
            carTypeTv.setText("点击选择");
        } else {
            violationForm.setCarType(CommonAction.commonDicData.getBasicDictBeanByValue(bean.getViolateVehicleTypeValue()));
        }
    }

    /**
     * Leaves edit mode without saving. It restores the read-only layout, resets the province
     * button to its default and clears the edit fields, then calls initData to refill them from
     * the unchanged record. The form built in edit() is left as it is until the next edit()
     * replaces it.
     */
    private void exitEdit() {
        editMode = false;
        toolbar.setVisibility(View.VISIBLE);
        floatLayout.setVisibility(View.GONE);
        numberTv.setVisibility(View.VISIBLE);
        numberBt.setVisibility(View.GONE);
        numberEt.setVisibility(View.GONE);
        radioGroup.setVisibility(View.GONE);
        licenseColorTv.setVisibility(View.VISIBLE);
        describeEt.setEnabled(false);
        numberBt.setText("沪");
        numberEt.setText("");
        // These fields are blanked because initData skips empty record values. Without this, edit
        // mode's pick prompts would stay on screen.
        typeTv.setText("");
        directionTv.setText("");
        licenseColorTv.setText("");
        carTypeTv.setText("");
        typeTv.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        directionTv.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        licenseColorTv.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        carTypeTv.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        describeEt.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        initData();
    }

    /**
     * Posts the edited form together with the record's tvId, sending dictionary type ids rather
     * than display text. All four dictionary entries must be set; the confirm branch in onClick
     * checks this before calling here. A progress dialog that cannot be cancelled blocks the
     * screen until either callback dismisses it.
     */
    private void upload(ViolationForm form) {
        // The token comes from stored user data read with the userdata and user keys. The member
        // id comes from Utils.member.
        UserDataBean user = Utils.getUser(this, "userdata", "user");
        dialog = new MaterialDialog.Builder(this).title("正在上传").content("请等待...").cancelable(false).progress(true, 0).show();
        HashMap map = new HashMap<>();
        map.put("tvId", bean.getTvId());
        map.put("violateDescribe", form.getDescribe());
        map.put("violateLicensePlate", form.getCarNumber());
        map.put("violateTypeId", form.getViolaType().getTypeId());
        map.put("violateVehicleType", form.getCarType().getTypeId());
        map.put("violateLicenseColor", form.getLicenseColor().getTypeId());
        map.put("violateDrivingDirection", form.getDirection().getTypeId());
        Log.e(TAG, map + "");
        HttpHandler.editViola(Utils.member.getMid(), user.getMemberTokenBean().getToken(), map, new HttpCallBack() {
            @Override
            public void onError(int errorCode, String message) {
                dialog.dismiss();
                // Shows the error code and the message joined with no separator, so code 500 with
                // message "fail" appears as 500fail.
                Utils.showToast(ViolaDetailActivity.this, errorCode + message);
            }

            @Override
            public void onSucceed(Object result) throws Exception {
                dialog.dismiss();
                Utils.showToast(ViolaDetailActivity.this, "信息修改成功");
                // Copies only the editable fields, plus the dispose status, from the server's
                // returned record into the shared bean. This brings the shared record up to date
                // without a reload, and then the screen closes.
                ViolationBean newBean = (ViolationBean) result;
                // 客户端更新
                bean.setDisposeStatus(newBean.getDisposeStatus());
                bean.setViolateTypeValue(newBean.getViolateTypeValue());
                bean.setViolateDrivingDirectionValue(newBean.getViolateDrivingDirectionValue());
                bean.setViolateVehicleTypeValue(newBean.getViolateVehicleTypeValue());
                bean.setViolateLicenseColorValue(newBean.getViolateLicenseColorValue());
                bean.setViolateLicensePlate(newBean.getViolateLicensePlate());
                bean.setViolateDescribe(newBean.getViolateDescribe());
                finish();
            }
        });
    }

    /**
     * Edit and share are handled here, and home closes the screen. The superclass result is
     * returned in every case, whether or not an item was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_edit://编辑
                edit();
                break;
            case R.id.action_share://分享
                share();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_viola_detail, menu);
        MenuItem edit = menu.findItem(R.id.action_edit);
        menu.findItem(R.id.action_share);
        // Makes the edit item visible regardless of what the menu resource declares.
        edit.setVisible(true);
        return true;
    }

    /**
     * Acts only in edit mode. Each picker lists the dictionary's display strings, then maps the
     * chosen position to the entry at the same index in the matching type list, so each pair of
     * lists must stay in the same order.
     */
    @Override
    public void onClick(final View view) {
        if (editMode) {
            switch (view.getId()) {
                case R.id.left_text:
                    exitEdit();
                    break;
                case R.id.direction_tv:
                    new MaterialDialog.Builder(this).title("选择行驶方向").items(CommonAction.commonDicData.getDirectionStringList()).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, final View view, int which, CharSequence text) {
                            // Position 0 in the direction list maps to entry 0 of
                            // getDirectionType(). The trimmed label is what the field then shows.
                            BasicDictBean dictBean = CommonAction.commonDicData.getDirectionType().get(which);
                            violationForm.setDirection(dictBean);
                            directionTv.setText(text.toString().trim());
                        }
                    }).show();
                    break;

                case R.id.car_type_tv:
                    new MaterialDialog.Builder(this).title("选择车辆类型").items(CommonAction.commonDicData.getCarTypeStringList()).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            BasicDictBean dictBean = CommonAction.commonDicData.getCarType().get(which);
                            violationForm.setCarType(dictBean);
                            carTypeTv.setText(text.toString().trim());
                        }
                    }).show();
                    break;

                case R.id.license_color_tv:
                    new MaterialDialog.Builder(this).title("选择车牌颜色").items(CommonAction.commonDicData.getPlateColorTypeStringList()).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // Stores the chosen colour entry and shows its trimmed label.
                            BasicDictBean dictBean = CommonAction.commonDicData.getPlateColorType().get(which);
                            Log.e(TAG, dictBean.toString());
                            violationForm.setLicenseColor(dictBean);
                            licenseColorTv.setText(text.toString().trim());
                        }
                    }).show();
                    break;

                case R.id.type_tv:
                    new MaterialDialog.Builder(this).title("选择违法行为").items(CommonAction.commonDicData.getViolaTypeStringList()).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            BasicDictBean dictBean = CommonAction.commonDicData.getViolaType().get(which);
                            violationForm.setViolaType(dictBean);
                            typeTv.setText(text.toString().trim());
                        }
                    }).show();
                    break;

                case R.id.province_bt:

                    // Opens a five-column grid of provinces. Tapping one sets the province
                    // button's text and closes the dialog.
                    ProvinceItemAdapter adapter = new ProvinceItemAdapter(this);
                    final MaterialDialog provinceDialog = new MaterialDialog.Builder(this).adapter(adapter, new GridLayoutManager(this, 5)).autoDismiss(true).build();

                    adapter.setItemClickListener(new ProvinceItemAdapter.OnProvinceItemClickListener() {
                        @Override
                        public void onItemClick(String province) {
                            numberBt.setText(province);
                            provinceDialog.dismiss();
                        }
                    });
                    provinceDialog.show();
                    break;
                case R.id.right_text:
                    // Confirming requires an existing form with all four dictionary fields set and
                    // a non-empty number field. The plate is the province button text followed by
                    // the number. The description is trimmed and may be empty. If any check fails,
                    // a toast reports that the information is incomplete.
                    if (violationForm != null && violationForm.getViolaType() != null && violationForm.getCarType() != null && violationForm.getLicenseColor() != null && violationForm.getDirection() != null && !numberEt.getText().toString().isEmpty()) {
                        violationForm.setCarNumber(numberBt.getText().toString() + numberEt.getText().toString());
                        violationForm.setDescribe(describeEt.getText().toString().trim());
                        upload(violationForm);
                    } else {
                        Utils.showToast(this, "信息没有填写完整");
                    }
                    break;
            }
        }
    }
}
