/*
 * Screen for entering a device's id, name and password. When the intent carries "devInfo", its id
 * and name prefill the fields; otherwise a blank DevInfo is used. Saving validates the input,
 * writes it into that DevInfo and returns it to the caller as the "devInfo" extra with result code
 * ADD_CODE.
 */
package com.obvario.com.main;

import ac10.Studio.Core.OnlineService;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cam.ac.com.R;

import com.obvario.com.bean.DevInfo;

/**
 * 添加和修改设备
 */
public class MainAddDevice extends Activity {

    private DevInfo devInfo;
    /**
     * Result code sent back with a saved device. Callers compare it against their own expected
     * code.
     */
    public static int ADD_CODE = 1;
    private EditText nameEdit,uidEdit,pwdEdit;
    private Button saveBtn;
    private OnlineService ons;
    private String devid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        // 获取设备
        devInfo = (DevInfo)getIntent().getSerializableExtra("devInfo");
        // An empty devid marks a new device, and initView uses it to decide whether the id field
        // is enabled.
        if(devInfo!=null){
        	devid = devInfo.getDevId();
        }else{
        	devInfo = new DevInfo();
        	devid = "";
        }
        initView();
    }

    private void initView(){
        saveBtn = (Button)findViewById(R.id.add_device_add_btn);
        nameEdit = (EditText)findViewById(R.id.add_device_name_edit);
        uidEdit = (EditText)findViewById(R.id.add_device_id_edit);
        pwdEdit = (EditText)findViewById(R.id.add_device_pwd_edit);
        //修改设备
        uidEdit.setText(devid);
        nameEdit.setText(devInfo.getName());
        // Only an empty id enables the field; otherwise it keeps the layout's state. The password
        // field is never prefilled.
        if(devid.equals("")){
            uidEdit.setEnabled(true);
        }
        //保存
        saveBtn.setOnClickListener(new SaveBtnClickListener());
    }

    class SaveBtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            saveDevice();
        }
    }

    /**
     * 保存点击触发事件
     */
    private void saveDevice(){
        if(uidEdit.getText().toString().equals("")){
            Toast.makeText(this, R.string.DeviceManager_add_idnull, Toast.LENGTH_LONG).show();
        }else if(pwdEdit.getText().toString().length()<4){
            Toast.makeText(this, R.string.Setting_accesspwd_short, Toast.LENGTH_LONG).show();
        }else{
        	devInfo.setDevId(uidEdit.getText().toString());
        	devInfo.setPassword(pwdEdit.getText().toString());
        	// An empty name falls back to the device id.
        	devInfo.setName((nameEdit.getText().toString().length()==0?uidEdit.getText().toString():nameEdit.getText().toString()));
        	devInfo.setStatus(0);
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
               mBundle.putSerializable("devInfo", devInfo);
                // The extras are added after setResult, but they still reach the caller because
                // the same Intent object is delivered on finish.
                this.setResult(ADD_CODE, intent);
                intent.putExtras(mBundle);
                finish();
        }
    }

    public void goBack(View v){
        // Finishes without setResult, so the caller receives RESULT_CANCELED and no data.
        finish();
    }

}
