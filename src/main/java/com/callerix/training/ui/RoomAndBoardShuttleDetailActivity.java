/*
 * Collects a pickup or drop-off shuttle request and posts it to a server. onCreate reads the
 * "type" extra (1 for pickup, anything else for drop-off), sets the matching labels, and builds
 * the pickers and the confirmation dialog. The confirm button runs checkForm, which validates the
 * fields and then shows the confirmation dialog. Its positive button builds the request body with
 * createSaveParams and sends it with saveShuttleData, which closes the screen when the server
 * answers "1". The traffic picker stores the chosen index as edTraffic's tag, and both checkForm
 * and createSaveParams read that tag to decide whether a station is needed and which traffic_type
 * to send.
 */
package com.callerix.training.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.bean.ShuttleBean;
import com.callerix.training.util.UIs;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class RoomAndBoardShuttleDetailActivity extends BaseActivity {
    @ViewInject(R.id.edWork)
    EditText edWork;
    @ViewInject(R.id.edTimer)
    EditText edTimer;
    @ViewInject(R.id.edTraffic)
    EditText edTraffic;
    @ViewInject(R.id.edCC)
    EditText edCC;
    @ViewInject(R.id.edCZ)
    EditText edCZ;
    @ViewInject(R.id.layoutCZ)
    View layoutCZ;
    @ViewInject(R.id.tvCc)
    TextView tvCc;
    @ViewInject(R.id.layoutContent)
    View layoutContent;
    @ViewInject(R.id.radioButton_no)
    RadioButton radioButtonNo;
    @ViewInject(R.id.radioButton_yes)
    RadioButton radioButtonYes;
    @ViewInject(R.id.shuttle_radiogroup)
    RadioGroup radioGroup;
    @ViewInject(R.id.tv_title)
    TextView tvTitle;

    /**
     * The index order matters elsewhere: index 0 is the only one that needs a station, index 1
     * switches the number label to flight, and createSaveParams maps indices 0, 1 and any other to
     * traffic_type "2", "1" and "3".
     */
    String[] traffics = {"火车", "飞机", "汽车"};
    String[] czs = {"杭州站", "杭州东站", "杭州南站", "余杭站"};
    String[] isDeparts = {"不需要", "需要"};
    private ShuttleBean.Shuttel bean;
    /**
     * 1 means pickup and any other value means drop-off; it is sent unchanged as depart_type.
     */
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rab_shuttle_detail_layout);
        // Must run before any annotated view field is used, or those fields are still null.
        ViewUtils.inject(this);

        Intent intent = getIntent();
        bean = (ShuttleBean.Shuttel) intent.getSerializableExtra("bean");

        // Falls back to 1 (pickup) when the caller passes no type.
        mType = intent.getIntExtra("type", 1);
        if (mType == 1) {
            tvTitle.setText("接站信息");
            radioButtonYes.setText("请安排接站");
            radioButtonNo.setText("不需要安排接站");
            edCZ.setHint("请选择到达车站");
        } else {
            tvTitle.setText("送站信息");
            radioButtonYes.setText("请安排送站");
            radioButtonNo.setText("不需要安排送站");
            edCZ.setHint("请选择出发车站");
        }

        // Must run before any click, because it sets edTraffic's tag to -1, which checkForm and
        // createSaveParams unbox.
        initSelectedDialog();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Hiding the content for "no" matches checkForm, which skips validation in that
                // case.
                if (checkedId == R.id.radioButton_no) {
                    layoutContent.setVisibility(View.GONE);
                } else {
                    layoutContent.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    @OnClick({R.id.edCZ, R.id.btn_affirm, R.id.edTraffic, R.id.edTimer, R.id.iv_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.edTimer:
                timerSelecteDialog.show();
                break;
            case R.id.edTraffic:
                trafficsOptionsDialog.show();
                break;
            case R.id.edCZ:
                czsOptionsDialog.show();
                break;
            case R.id.btn_affirm:
                checkForm();
                break;
        }
    }

    public void checkForm() {
        boolean isSave;
        // The tag is -1 until the user picks a traffic option; with "yes" checked, edTraffic is
        // then still empty, so validation fails instead of saving.
        int tra = (Integer) edTraffic.getTag();

        if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton_yes) {

            // Only index 0 shows the station row, so the station is required only then. For
            // example, tra = 1 checks the four other fields and ignores edCZ.
            if (tra == 0) {
                isSave = !isEditTextEmp(edWork, edTraffic, edTimer, edCC, edCZ);
            } else {
                isSave = !isEditTextEmp(edWork, edTraffic, edTimer, edCC);
            }
        } else {
            // When no shuttle is wanted, any field may be empty and the confirmation is shown
            // directly.
            isSave = true;
        }

        if (isSave) {
            alertDialog.show();
            ((TextView) alertDialog.findViewById(android.R.id.message)).setTextColor(Color.RED);
        } else {
            UIs.showToast(RoomAndBoardShuttleDetailActivity.this, "信息不能为空！");
        }
    }

    RequestParams createSaveParams() {
        RequestParams params = new RequestParams();
        int tra = (Integer) edTraffic.getTag();
        if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton_yes) {
            // Example: tra = 1 sends traffic_type "1" with a fixed airport name; tra = 2 sends "3"
            // and a placeholder station.
            if (tra == 0) {
                params.addBodyParameter("traffic_type", "2");
                params.addBodyParameter("depart_stand", edCZ.getText().toString());
            } else if (tra == 1) {
                params.addBodyParameter("traffic_type", "1");
                params.addBodyParameter("depart_stand", "杭州萧山国际机场");
            } else {
                params.addBodyParameter("traffic_type", "3");
                params.addBodyParameter("depart_stand", "无");
            }
            params.addBodyParameter("is_depart", "1");
            params.addBodyParameter("traffic_number", edCC.getText().toString());
            params.addBodyParameter("depart_time", edTimer.getText().toString());
            params.addBodyParameter("work_station", edWork.getText().toString());
        } else {
            params.addBodyParameter("is_depart", "2");
            params.addBodyParameter("traffic_number", "无");
            params.addBodyParameter("depart_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            params.addBodyParameter("work_station", "无");
            params.addBodyParameter("traffic_type", "3");
            params.addBodyParameter("depart_stand", "无");
        }


        // Requires MyApp.login to be set; the empty-string concatenation turns the ids into
        // strings.
        params.addBodyParameter("user_id", MyApp.login.getUser_id() + "");
        params.addBodyParameter("class_id", MyApp.login.getClass_id() + "");
        params.addBodyParameter("depart_type", mType + "");

        return params;
    }

    /**
     * 时间选择器
     */
    private TimePickerView timerSelecteDialog;

    private OptionsPickerView trafficsOptionsDialog, czsOptionsDialog;

    AlertDialog alertDialog;

    public void initSelectedDialog() {

        /**
         * 时间选择器
         */
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // Limits the selectable range to between now and two years from now.
        end.add(Calendar.YEAR, 2);//2年后
        TimePickerView.Builder builder = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                edTimer.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
            }
        }).setRangDate(start, end);
        // The flags enable year, month, day, hour and minute but not seconds, matching the
        // "yyyy-MM-dd HH:mm" text written on selection.
        timerSelecteDialog = builder.setType(new boolean[]{true, true, true, true, true, false})
                .isCenterLabel(false)
                .setDate(start)
                .setTitleText("请选择时间日期")
                .setSubmitText("完成")
                .build();

        /**
         * 交通选择器
         */
        edTraffic.setTag(-1);
        trafficsOptionsDialog = createOptionsDialog("请选择出行工具",
                traffics,
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        // The station row is shown only for index 0, so edCZ can be left empty for
                        // the other options.
                        if (options1 != 0) {
                            layoutCZ.setVisibility(View.GONE);
                        } else {
                            layoutCZ.setVisibility(View.VISIBLE);
                        }

                        if (options1 == 1) {
                            tvCc.setText("航班");
                            edCC.setHint("请输入航班");
                        } else {
                            tvCc.setText("车次");
                            edCC.setHint("请输入车次");
                        }


                        // The tag, not the text, is what validation and the request body read.
                        edTraffic.setTag(options1);
                        edTraffic.setText(traffics[options1]);
                    }
                });

        /**
         * 选择车站
         */
        czsOptionsDialog = createOptionsDialog("请选择车站",
                czs,
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        edCZ.setText(czs[options1]);
                    }
                });

        /**
         * Dialog
         */
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Params are built at click time, so they reflect the fields as they are when the
                // user confirms.
                saveShuttleData(createSaveParams());
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).setMessage("确定是否提交？提交成功后无法再修改！");
        alertDialog = builder1.create();
    }

    public void saveShuttleData(final RequestParams params) {
        // The loading dialog is dismissed in both callbacks, so it never stays open after a
        // response.
        dialog_loading.show();
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://shuttle.example/dzj/device/depart!saveOrUpdate.action", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                dialog_loading.dismiss();
                UIs.showToast(RoomAndBoardShuttleDetailActivity.this, "保存失败！");
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                dialog_loading.dismiss();
                // Only a body of exactly "1" counts as success; any other body shows the same
                // failure toast as a network error.
                if (response.result.equals("1")) {
                    finish();
                } else {
                    UIs.showToast(RoomAndBoardShuttleDetailActivity.this, "保存失败！");
                }
            }
        });
    }

    /**
     * Returns true as soon as any one field is empty and stops scanning there; with no arguments
     * it returns false.
     */
    boolean isEditTextEmp(EditText... edit) {
        boolean empt = false;
        for (EditText e : edit) {
            Editable t = e.getText();
            if (t == null || TextUtils.isEmpty(t.toString())) {
                empt = true;
                break;
            }
        }
        return empt;
    }

    public OptionsPickerView createOptionsDialog(String title, String[] items, OptionsPickerView.OnOptionsSelectListener listener) {

        ArrayList<String> select = new ArrayList<>();
        // Copies the array into a list because setPicker is given an ArrayList.
        Collections.addAll(select, items);
        OptionsPickerView options = new OptionsPickerView.Builder(this, listener)
                .setTitleText(title)
                .setSubmitText("完成")
                .setSelectOptions(0)
                .build();
        options.setPicker(select);
        return options;
    }

}
