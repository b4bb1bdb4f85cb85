/*
 * Shows an animated loading image while a background data sync runs, then opens MainActivity once
 * the sync reports success. initData starts the sync through AsynTaskServices, and results come
 * back as EventBus events handled on the main thread. Five success events from the watched ids
 * schedule the move to MainActivity one second later. The first failure instead shows a dialog
 * whose OK button ends the process. A SendDataEvent with id 3 also leads to MainActivity after the
 * same delay. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package cn.com.britevel.oa.module.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.com.britevel.oa.MainActivity;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.module.login.event.SendDataEvent;
import cn.com.britevel.oa.plug.task.AsynTaskEvent;
import cn.com.britevel.oa.plug.task.AsynTaskServices;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.view.XAlertDialog;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

public class LoadingDataActivity extends BaseActivity {
    /**
     * Set by the first failed event; after that every later sync event is ignored, so only one
     * error dialog appears.
     */
    private boolean isError = false;
    /**
     * Counts success events of the watched ids, whatever their id; the move to MainActivity is
     * scheduled only when it reaches exactly 5.
     */
    int count = 0;
    private SimpleDraweeView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        initView();
        initData();
        setSwipeBackEnable(false);
        EventBus.getDefault().register(this);
    }


    private void initView() {
        mLoadingView = (SimpleDraweeView) findViewById(R.id.sdv_loading);
        mLoadingView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //使用软件图层绘制动画
        DraweeController mDraweeController =
                Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setUri(Uri.parse("res://" + this.getPackageName() + "/" + R.drawable.file))
                        .build();
        mLoadingView.setController(mDraweeController);
    }

    private void initData() {
        // The outcome of each sync step arrives as an AsynTaskEvent in onEventMainThread below.
        AsynTaskServices.getInstaner().sendDataSynPageAsyn();
    }


    public void onEventMainThread(AsynTaskEvent event) {
        //进度判断
        if (event.id == AsynTaskEvent.PERSON || event.id == AsynTaskEvent.DEPARTMENT || event.id == AsynTaskEvent.EMPLOYEE || event.id == AsynTaskEvent.BUSINESS || event.id == AsynTaskEvent.MODULE_APP) {
            if (!isError) {
                //请求失败
                if (event.error != null) {
                    XAlertDialog.Create.showOkDialog(this, "提示", event.message)
                            .setOkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // System.exit ends the whole process, not just this activity.
                                    System.exit(0);
                                }
                            })
                            .show();
                    isError = true;
                    return;
                }
                //请求成功则进入下一页
                count++;
                // For example, when PERSON, DEPARTMENT, EMPLOYEE, BUSINESS and MODULE_APP each
                // succeed once, count goes 1 to 5 and the fifth event schedules the jump; a sixth
                // success does not schedule it again.
                if (count == 5) {
                    mLoadingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Done inside the delayed task, just before leaving; PinLoginActivity
                            // reads MangoU.getIsInitData to choose between this page and
                            // MainActivity.
                            MangoU.setInitData();
                            startActivity(new Intent(LoadingDataActivity.this, MainActivity.class).putExtra("isLoading", true));//加载页跳入首页
                            finish();
                        }
                    }, 1 * 1000);
                }
            }
        }
    }

    public void onEventMainThread(SendDataEvent event) {
        if (event.getId() == 3) {
            // Unlike the AsynTaskEvent path, the init flag is set at once here, and only the page
            // change waits one second.
            MangoU.setInitData();
            mLoadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(LoadingDataActivity.this, MainActivity.class).putExtra("isLoading", true));
                    finish();
                }
            }, 1 * 1000);
        }
    }


    /**
     * Left empty so the back key cannot leave the loading page.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from holding and calling this destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
