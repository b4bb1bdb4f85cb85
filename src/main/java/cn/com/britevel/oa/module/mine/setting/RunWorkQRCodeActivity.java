/*
 * Shows a QR code, with the app logo in it, that encodes a download address built from this app's
 * package name, so another device can scan it to get the app. The host in that address depends on
 * BaseApplication.ENVIRONMENT.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.BaseApplication;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;

/**
 * <p>类名称：RunWorkQRCodeActivity
 * <p>类描述: 我-设置-生成二维码，能够在别的设备上扫描下载应用
 */

public class RunWorkQRCodeActivity extends BaseActivity{
    ImageView mIvQrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runwork_qrcode);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mIvQrcode = findViewById(R.id.iv_qrcode);
    }

    private void initData() {
        new HeaderBar(this, "润工作");

        // The address ends with the package name as the appID value; when ENVIRONMENT equals 2 the
        // second host replaces the first.
        String downLoadUrl = "https://app.example/appstore/toScan.do?appID="+getPackageName();
        if (BaseApplication.ENVIRONMENT == 2){
            downLoadUrl = "https://store.example/appstore/toScan.do?appID="+getPackageName();
        }
        // The run_work_logo drawable is decoded and passed in as the logo drawn into the generated
        // code.
        Bitmap bitmap = Utils.QRCodeUtils.createQRCodeWithLogo(downLoadUrl, BitmapFactory.decodeResource(
                getResources(), R.drawable.run_work_logo));
        mIvQrcode.setImageBitmap(bitmap);
    }

    private void initEvent() {

    }
}
