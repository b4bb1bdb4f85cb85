/*
 * Shows the user's photo and lets them replace it. onCreate registers with EventBus, binds the
 * views, displays the current image and creates an ImageSelectedHandler. The modify button opens
 * that handler's crop dialog, and permission and activity results are relayed to it so it can
 * finish the pick. Its callback compresses the first chosen image, passes it to
 * saveBitmapToRemote, posts a RefreshUserPhotoEvent and closes the screen. Each
 * RefreshUserPhotoEvent received here reloads the head image by jid, and the EventBus registration
 * ends in onDestroy.
 */
package cn.com.britevel.oa.module.mine;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.module.mine.event.RefreshUserPhotoEvent;
import cn.com.britevel.oa.module.mine.setting.utils.RooyeeAboutSetUtils;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;
import cn.com.britevel.oa.view.imageselected.ImageSelectedHandler;

import com.lannonix.unicorn.RooyeeUI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MinePhotosActivity extends BaseActivity {

    public static final String MODIFYUSERIMAGEBITMAP = "ModifyUserImageBitmap";
    public static final int CROP_IMAGE_FOR_RETURN = 2;
    public Uri imgUri;
    public Uri cropImgUri;
    private String mPath;
    private ImageSelectedHandler imageSelectedHandler;

    /**
     * tag
     */
    public static final String TAG = "MinePhotosActivity";

    private ImageView mUserPhoto;
    private Button mUserPhotoModify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_photos);
        // Paired with the unregister call in onDestroy, so EventBus does not keep a reference to
        // this activity after it is destroyed.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mUserPhoto = (ImageView) findViewById(R.id.iv_mine_user_photo);
        mUserPhotoModify = (Button) findViewById(R.id.btn_mine_photo_modify);
    }

    private void initData() {
        new HeaderBar(this, "我的生活照");

        // Shows the stored photo at once; setImageBitmap uses this same call as its fallback.
        RooyeeAboutSetUtils.setCurrentUserImage(mUserPhoto, false);
        imageSelectedHandler = new ImageSelectedHandler(this, new ImageSelectedHandler.SelectImagesListenter() {

            @Override
            public void onSelectedImageResult(ArrayList<String> pathList) {
                // Only the first path is used. A null or empty list leaves the photo unchanged and
                // keeps the screen open.
                if (pathList != null && pathList.size() > 0) {
                    mPath = pathList.get(0);
                    // The decode is scaled against the ImageView's current width and height, so
                    // the bitmap matches the view it will be shown in.
                    Bitmap bitmap=RooyeeAboutSetUtils.ratioCompress(mPath,mUserPhoto.getWidth(),mUserPhoto.getHeight());
                    RooyeeAboutSetUtils.saveBitmapToRemote(bitmap);
                    // 刷新头像
                    EventBus.getDefault().post(new RefreshUserPhotoEvent(bitmap));
                    finish();
                }
            }

        });
    }

    private void initEvent() {
        mUserPhotoModify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageSelectedHandler.showCropDialog();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is not called, so every permission result goes only to the image handler.
        imageSelectedHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the picker and crop steps that the handler started come back through here,
        // and the handler then invokes the selection callback.
        imageSelectedHandler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * EventBus delivers events to methods named onEventMainThread on the UI thread. The bitmap
     * carried by the event is ignored, and the image is reloaded from the application bean
     * instead.
     */
    public void onEventMainThread(RefreshUserPhotoEvent refreshUserPhotoEvent) {
        setImageBitmap();
    }

    private void setImageBitmap() {
        String jid = RooyeeUI.getInstance().getConnection().getJid();
        // Looks up the head image for the logged-in jid, passing 300 and false; if null comes
        // back, the else branch falls back to the loader used at startup.
        Bitmap bitmap = RooyeeUI.getInstance().getApplicationBean().getHeadImageBitmap(jid, 300, false);
        if (bitmap != null) {
            Utils.L.d("devuser:", "bitmap" + bitmap.getByteCount());
            mUserPhoto.setImageBitmap(bitmap);
        } else {
            RooyeeAboutSetUtils.setCurrentUserImage(mUserPhoto, false);
            Utils.L.d("devuser:", "RooyeeAboutSetUtils");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
