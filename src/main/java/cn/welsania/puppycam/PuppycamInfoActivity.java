/*
 * Shows one device's details and actions. The rename, share, password-change and delete views each
 * get a click listener. The device, its info and a config string are then read from the launching
 * intent. A missing device ends the screen with a toast. Info, when present, fills the version
 * row, and the config string is only logged.
 */
package cn.welsania.puppycam;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.device.sync.LightStatusIconsActivity;
import app.device.sync.DeleteDeviceClickListener;
import app.device.sync.RenameDeviceClickListener;
import cn.welsania.puppycam.database.PuppycamDevice;
import cn.welsania.puppycam.views.PuppyInfoItemView;
import cn.welsania.tklive.p2p.bean.DeviceInfo;

import unnamed.PuppycamInfoClickListener;

public final class PuppycamInfoActivity extends LightStatusIconsActivity {

    public static final int DEFAULT_CODE = 0;

    public final String tag = PuppycamInfoActivity.class.getSimpleName();

    public PuppycamDevice device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puppycam_info);
        LinearLayout container = findViewById(R.id.container);
        createControllerInsets(container);
        setupToolbar("设备信息");
        PuppyInfoItemView itemSetName = findViewById(R.id.itemSetName);
        itemSetName.setOnClickListener(new RenameDeviceClickListener(this));

        PuppyInfoItemView itemShare = findViewById(R.id.itemShare);
        // Share and password change use one listener class, told apart by the index 0 or 1.
        itemShare.setOnClickListener(new PuppycamInfoClickListener(0,this));
        PuppyInfoItemView itemChangePassword = findViewById(R.id.itemChangePassword);
        itemChangePassword.setOnClickListener(new PuppycamInfoClickListener(1,this));
        Button buttonDelete = findViewById(R.id.buttonDelete);
        buttonDelete.setOnClickListener(new DeleteDeviceClickListener(this));


        // The listeners above receive the activity itself, not the device, and are attached before
        // the device is loaded.
        device = getIntent().getParcelableExtra("device");
        if (null == device) {
            Log.e(tag, "get device is null");
            Toast toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
            toast.setText("程序发生未知错误，主动退出");
            toast.show();
            // finish() does not return from onCreate, so the info and config extras below are
            // still read.
            finish();
        } else
            Log.i(tag, "get device is " + device);
        DeviceInfo info = getIntent().getParcelableExtra("info");
        if(null != info){
            String version = info.getVersion();
            PuppyInfoItemView itemVersion = findViewById(R.id.itemVersion);
            // Without info, the version row keeps its layout content.
            itemVersion.setContent(true,version);
        }

        Bundle extras = getIntent().getExtras();
        if(null != extras){
            String configStr = extras.getString("config");
            Log.d(tag,"configStr = "+configStr);
        }

    }


}
