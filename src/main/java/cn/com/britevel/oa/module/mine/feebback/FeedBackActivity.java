/*
 * Lets the user write a feedback message, pick a category and attach up to three pictures, then
 * submits them through FeedBackModel and shows the reply in an embedded history list fragment.
 * Pictures come from a multi-select album screen or the camera; each source returns through
 * onActivityResult into dealSelectPics, which keeps the path list and the thumbnail row in step.
 * On submit, text-only feedback is sent at once, while feedback with pictures first goes through
 * the model's image compression. The compressed results come back by broadcast to
 * CompressingReciver, which then sends the request. onRespointMessage closes the loading dialog
 * and re-enables the submit button on every reply, whether it is an error or a success.
 */
package cn.com.britevel.oa.module.mine.feebback;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespoint;
import cn.com.britevel.oa.http.HttpViewRespointListener;
import cn.com.britevel.oa.http.model.FeedBackModel;
import cn.com.britevel.oa.module.mine.LocalPicPreviewActivity;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.EmojiUtil;
import cn.com.britevel.oa.utils.ImageUtils;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.utils.lgimagecompressor.LGImgCompressor;
import cn.com.britevel.oa.view.HeaderBar;
import cn.com.britevel.oa.view.LoadingDialog;
import cn.com.britevel.oa.view.XAlertDialog;
import cn.com.britevel.oa.view.imageselected.LogoutAdapter;
import cn.com.britevel.oa.view.imageselected.MultiAlbumActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener,HttpViewRespointListener, RadioGroup.OnCheckedChangeListener, HeaderBar.HeaderOtherListener {

    /**
     * Request code for the album screen. Along with TAKE_PHOTO and PIC_DEL, it tells
     * onActivityResult where a result came from. TAKE_PHOTO is also used as the permission request
     * code for the camera.
     */
    private final int PICK_PHOTO = 17;
    private final int TAKE_PHOTO = 18;
    private final int PIC_DEL =19;
    /**
     * Upper bound on attached pictures. It is passed to the album screen, and once this many paths
     * are held, dealSelectPics hides the add button.
     */
    private final int MAX_PIC_NUMBER = 3;
    private final int PERMISSIONS_REQUEST_CAMERA = 21;
    /**
     * Category sent with the feedback. It is replaced by the tag of whichever radio button is
     * checked in either group.
     */
    private String suggesttype = "1";
    /**
     * Used for the on-screen counter and for the check in submit. Typing past it is not blocked,
     * but submit refuses text longer than this.
     */
    private final int maxTextLen = 150;
    /**
     * Absolute paths of the chosen pictures, without duplicates. dealSelectPics replaces this list
     * with a new instance, so other code should read the field again rather than keep the old
     * reference.
     */
    private ArrayList<String> mSrcImgPaths = new ArrayList<>();
    private final String TAG = FeedBackActivity.class.getSimpleName();

    private Context mContext;
    // Views
    private EditText mFeedback_text_et;
    private TextView mFeedback_number_tv;
    private LinearLayout mFeedback_img_show;
    private ImageView mFeedback_img_add;
    private AlertDialog picSelectDialog;

    // radioBtns
    private RadioGroup radiogroup1,radiogroup2;
    private FeedBackModel feedBackModel;
    private String feedBackTxt;
    private TextView submitBn;
    /**
     * Target file for the camera shot. It is set in takePhoto before the camera starts and read
     * when TAKE_PHOTO returns, and it is kept in the saved state so it survives the activity being
     * recreated while the camera is open.
     */
    private File imageFile = null;

    private FeebBackHistotyListFragment feebBackHistotyListFragment;
    /**
     * Time at which the compression service reported that it started. It is used only to log how
     * long the compression took.
     */
    private long serviceStartTime;

    /**
     * Registered once in onResume and unregistered in onDestroy, so it keeps receiving compression
     * broadcasts while the activity is paused, for example behind the loading dialog.
     */
    private CompressingReciver reciver;
    /**
     * Guard used while one radio group clears the other, so that the nested onCheckedChanged call
     * it triggers is ignored.
     */
    private boolean isSelect=false;
    /**
     * Builds the model, which reports back to this activity as HttpViewRespointListener, then sets
     * up the header and the views, and puts a new history fragment into the history_fragment
     * container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mContext = this;
        feedBackModel = new FeedBackModel(this, C.USER_NAME, this);

        initNav();
        initView();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        feebBackHistotyListFragment = FeebBackHistotyListFragment.newInstance("", "");
        fragmentTransaction.replace(R.id.history_fragment, feebBackHistotyListFragment).commit();
    }

    /**
     * Registers the receiver only when none exists yet, so coming back to the screen does not
     * register a second one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (reciver == null) {
            registerCompressingReciver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reciver != null) {
            unregisterReceiver(reciver);
        }
    }

    private void registerCompressingReciver() {
        reciver = new CompressingReciver();
        IntentFilter intentFilter = new IntentFilter("gui.com.lgimagecompressor.message.broadcast");
        registerReceiver(reciver, intentFilter);
    }

    /**
     * Runs for every network reply. The loading dialog and the disabled submit button are reset
     * before the error check, so both failure and success leave the form usable again.
     */
    @Override
    public void onRespointMessage(HttpViewRequest httpViewRequest, HttpViewRespoint httpViewRespoint) {
        LoadingDialog.getInstaner().dismiss();
        submitBn.setEnabled(true);
        if (httpViewRespoint.error != null) {
            Utils.ToastUtils.showToast(this, httpViewRespoint.error.getMessage());
        } else {
            switch (httpViewRespoint.requestCode) {
                case 201: {
                    // On success, the text and the pictures are cleared. Calling dealSelectPics
                    // with the now-empty list empties the thumbnail row and shows the add button
                    // again.
                    mFeedback_text_et.setText("");
                    mSrcImgPaths.clear();
                    dealSelectPics(mSrcImgPaths);
                    Utils.ToastUtils.showToast(this, "提交成功");
                    String result = (String) httpViewRespoint.resultObject;
                    Utils.L.d(TAG, "params:" + httpViewRequest.toString() + "  result:" + result);
                    // The raw result string is passed to the history fragment so it can refresh
                    // itself without a separate request.
                    if (feebBackHistotyListFragment != null)
                        feebBackHistotyListFragment.updateData(result);
                }
                break;
            }


        }
    }

    /**
     * Saves the pending camera file and the chosen picture paths, so a camera result that arrives
     * after the activity was recreated can still be matched to its file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageFile != null)
            outState.putString("filePath", imageFile.getAbsolutePath());
        outState.putStringArrayList("imgPaths", mSrcImgPaths);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A file already set in this instance takes precedence over the saved path.
        if (imageFile == null) {
            String filePath = savedInstanceState.getString("filePath");
            // filePath is only saved once a photo file was created
            if (filePath != null)
                imageFile = new File(filePath);
        }
        // The saved paths replace the current list rather than being merged into it, and the
        // thumbnails are rebuilt from them.
        ArrayList<String> imgPaths = savedInstanceState.getStringArrayList("imgPaths");
        mSrcImgPaths.clear();
        if (imgPaths != null)
            dealSelectPics(imgPaths);
    }

    @Override
    public void onHeaderOtherButton(View view) {
        hideSoftInput();
        submit();
    }

    /**
     * Makes two radio groups behave as one. Checking a button in one group clears the other group,
     * and the category is read from the checked button's tag.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId){

        switch (group.getId()){
            case R.id.radiogroup1:
                // clearCheck on the other group calls back into this method with checkedId -1. The
                // -1 check, together with isSelect, keeps that nested call from changing
                // suggesttype.
                if(group != null && checkedId > -1&&!isSelect){
                    isSelect=true;
                    radiogroup2.clearCheck();
                    isSelect=false;
                    int radioButtonId = group.getCheckedRadioButtonId();
                    RadioButton rb = (RadioButton) group.findViewById(radioButtonId);
                    System.out.println("---text: " + rb.getText());
                    suggesttype = rb.getTag().toString();
                }
                break;
            case R.id.radiogroup2:
                if(group != null && checkedId > -1&&!isSelect){
                    isSelect=true;
                    radiogroup1.clearCheck();
                    isSelect=false;
                    int radioButtonId = group.getCheckedRadioButtonId();
                    RadioButton rb = (RadioButton) group.findViewById(radioButtonId);
                    System.out.println("---text: " + rb.getText());
                    suggesttype = rb.getTag().toString();
                }
                break;
        }
    }

    /**
     * 导航条
     */
    private void initNav() {
        // The header's extra button labelled with R.string.submit is the submit control. Its view
        // is kept so that it can be disabled while a request is running.
        HeaderBar headerBar = new HeaderBar(this, "建议反馈",R.string.submit);
        submitBn = (TextView) headerBar.getOtherViewById(R.string.submit);
        headerBar.setOtherTextColor(R.string.submit, R.color.text_color_selector);
        headerBar.addHeaderOtherListener(this);
    }

    private void initView() {
        mFeedback_text_et = (EditText) findViewById(R.id.feedback_text_et);
        mFeedback_number_tv = (TextView) findViewById(R.id.feedback_numberTV);
        mFeedback_img_show = (LinearLayout) findViewById(R.id.feedback_img_show);
        mFeedback_img_add = (ImageView) findViewById(R.id.feedback_img_add);
        mFeedback_img_add.setOnClickListener(this);
        // The default button is checked before the listeners are attached, so no callback fires
        // for it and suggesttype keeps its field default.
        radiogroup1 = (RadioGroup) findViewById(R.id.radiogroup1);
        radiogroup2 = (RadioGroup) findViewById(R.id.radiogroup2);
        //默认选中
        radiogroup1.check(R.id.radioButton01);
        //监听事件
        radiogroup1.setOnCheckedChangeListener(this);
        radiogroup2.setOnCheckedChangeListener(this);
        // Keeps the character counter up to date as the user types.
        mFeedback_text_et.addTextChangedListener(textWatcher);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the current length against the limit, for example "42/150". It only displays
            // the count; submit is where the limit is enforced.
            int num = mFeedback_text_et.getText().length();
            mFeedback_number_tv.setText(num + "/" + maxTextLen);
        }
    };

    /**
     * Called before submitting so the keyboard does not cover the loading dialog.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(mFeedback_text_et.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_img_add:
                showPicSelectDialog();
                break;

            // This activity is the OK listener of the permission explanation dialog, so confirming
            // it asks for the camera permission with request code TAKE_PHOTO.
            case R.id.dialog_alter_confirm_btn:
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The album returns its full selection, which replaces the current list rather than
            // being added to it.
            case PICK_PHOTO:  //返回的本地图片地址
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> list = data.getStringArrayListExtra("param0");
                    mSrcImgPaths.clear();
                    dealSelectPics(list);
                }
                break;

            // A camera shot is added to the existing pictures. Its path is resolved from
            // imageFile, which takePhoto set or onRestoreInstanceState restored.
            case TAKE_PHOTO:  //返回的相机拍照地址
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImageUri = Uri.fromFile(imageFile);
                    String selectedImagePath = ImageUtils.getPathFromUri(mContext, selectedImageUri); //根据uri 解析出图片路径

                    List<String> list = new ArrayList<>();
                    list.add(selectedImagePath);
                    dealSelectPics(list);
                }
                break;

            // The preview screen returns the paths that are left after deletions, and these
            // replace the list.
            case PIC_DEL:  //点击图片预览的路径集
                if (resultCode == Activity.RESULT_OK) {
                    String[] arr = data.getExtras().getStringArray("param0");
                    mSrcImgPaths.clear();
                    dealSelectPics(Arrays.asList(arr));
                }
                break;
            case PERMISSIONS_REQUEST_CAMERA: {
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED){
                    takePhoto();
                }

            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case TAKE_PHOTO:{
                // Both a granted permission here and the already-granted branch of
                // requestCameraPermission lead to takePhoto.
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    Utils.ToastUtils.showToast(this, "拍照需要开启相机权限，否则无法使用相机功能!");
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void startAppSetting() {
        Intent intent= new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, PERMISSIONS_REQUEST_CAMERA);
    }

    /**
     * 获取setting界面intent
     */
    private void getAppDetailSettingIntent(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(Build.VERSION.SDK_INT >= 9){
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        }else if(Build.VERSION.SDK_INT <= 8){
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

    /**
     * 获取图片，进行显示
     */
    private void dealSelectPics(List<String> selectedImagePath) {
        // Merges the new paths into the list and removes duplicates through a HashSet. The
        // resulting order is not kept, so thumbnails may be reordered after each change. Callers
        // that replace the selection clear mSrcImgPaths first; the camera path does not.
        mSrcImgPaths.addAll(selectedImagePath);
        HashSet<String> hashSet = new HashSet<>(mSrcImgPaths);
        mSrcImgPaths = new ArrayList<>(hashSet);

        // The whole thumbnail row is rebuilt from the list, so it always matches mSrcImgPaths.
        mFeedback_img_show.removeAllViews();
        for (String path : mSrcImgPaths) {
            ImageView imageView = getImageView(path);
            mFeedback_img_show.addView(imageView);
        }

        // For example, two album pictures plus one camera shot gives 3, which hides the add
        // button. Deleting one in the preview brings the count to 2 and shows the button again.
        if (mSrcImgPaths.size() >= MAX_PIC_NUMBER) {
            mFeedback_img_add.setVisibility(View.GONE);
        } else {
            mFeedback_img_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a square thumbnail of 100dp with a 10px left margin. It shows the default picture
     * until Glide has loaded the file. The path is stored as the view's tag so a tap can open the
     * preview at that picture.
     */
    private ImageView getImageView(String imgPath) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pic_def));
        imageView.setTag(imgPath);

        int width = Utils.DisplayUtil.dip2px(100.0F);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width,width);
        imageView.setLayoutParams(params);
        params.setMargins(10,0,0,0);

        Utils.L.d(TAG, "imgPath :" + imgPath);

        Glide.with(mContext)
                .load(Uri.fromFile(new File(imgPath)))
                .placeholder(R.drawable.pic_def)
                .error(R.drawable.pic_def)
                .dontAnimate()
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLocalPicPreviewActivity(v.getTag().toString());
            }
        });

        return imageView;
    }

    /**
     * Sends every current path plus the tapped one to the preview screen. The remaining paths come
     * back under PIC_DEL.
     */
    private void toLocalPicPreviewActivity(String clickPicPath) {
        Intent intent = new Intent(this, LocalPicPreviewActivity.class);
        String[] emptyArray = new String[0];
        String[] imagePaths = mSrcImgPaths.toArray(emptyArray);
        intent.putExtra("param0", imagePaths);
        intent.putExtra("param1", clickPicPath);
        startActivityForResult(intent, PIC_DEL);
    }

    private void showPicSelectDialog() {
        List<String> bottomDialogStrList = new ArrayList<>();
        bottomDialogStrList.add("相册");
        bottomDialogStrList.add("拍照");
        bottomDialogStrList.add("取消");

        // The list items map to indices 0 album, 1 camera and 2 cancel, which is the order the
        // switch below relies on.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, 5);
        LogoutAdapter logoutAdapter = new LogoutAdapter(this);
        logoutAdapter.setDataList(bottomDialogStrList);
        alertBuilder.setAdapter(logoutAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        pickPhoto();
                        picSelectDialog.cancel();
                        break;

                    case 1:
                        requestCameraPermission();
                        picSelectDialog.cancel();
                        break;

                    case 2:
                        picSelectDialog.cancel();
                        break;
                }
            }
        });

        // The dialog cannot be cancelled by a tap outside or by the back key, so only one of the
        // three items closes it.
        picSelectDialog = alertBuilder.create();
        picSelectDialog.setCanceledOnTouchOutside(false);
        picSelectDialog.setCancelable(false);
        picSelectDialog.setInverseBackgroundForced(true);
        picSelectDialog.show();

        // The window is changed after show() so that it appears full width at the bottom, with no
        // padding and a white background.
        Window win = picSelectDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setBackgroundDrawableResource(android.R.color.white);
        win.setWindowAnimations(R.style.AnimBottom);

        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        win.setAttributes(lp);
    }

    /**
     * Passes the current selection and the maximum, so the album can mark what is already chosen
     * and cap the total.
     */
    private void pickPhoto() {
        Intent intent = new Intent(mContext, MultiAlbumActivity.class);
        intent.putStringArrayListExtra("param0", mSrcImgPaths);
        intent.putExtra("param1",MAX_PIC_NUMBER);
        startActivityForResult(intent, PICK_PHOTO);
    }

    /**
     * Goes straight to the camera when the permission is held. If the user has denied it before,
     * an explanation dialog is shown first; otherwise the system request is made directly, and its
     * answer comes back under TAKE_PHOTO.
     */
    private void requestCameraPermission() {
        // Check if the Camera permission is already available.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Camera permission has not been granted.

            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showMessageOKCancel();
            } else {
                // Camera permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        TAKE_PHOTO);
            }
        } else {
            takePhoto();
        }
    }

    /**
     * Its OK button is handled by this activity's onClick, which then makes the permission
     * request.
     */
    private void showMessageOKCancel() {
        final XAlertDialog xAlertDialog = new XAlertDialog(this);
        xAlertDialog.setTitle("提醒")
                .setOkListener(this)
                .setMessage("相机未授权，是否开启授权？")
                .setCancelText("拒绝")
                .setOkText("同意")
                .setStyle(XAlertDialog.STYLE_OK_CANCEL)
                .show();
    }

    /**
     * Creates a uniquely named file in the app's external pictures folder and asks the camera to
     * write the shot there. Names follow yyyyMMddHHmmss, so two shots taken in the same second
     * would get the same file name.
     */
    private void takePhoto() {
        // If external storage is not mounted, only a toast is shown and no file is created.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String imageFilePath = mContext.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).getAbsolutePath();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            String fileName = formatter.format(new Date());
            fileName += ".jpg";

            imageFile = new File(imageFilePath, fileName);
            Uri imageFileUri = Uri.fromFile(imageFile);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);

            // The name of the activity that will handle the capture intent is passed to
            // MangoU.registerLifeCycleExceptActivity before that activity is launched.
            String activityName = Utils.AppUtils.getLaunchActivityName(intent);
            MangoU.registerLifeCycleExceptActivity(activityName);
            startActivityForResult(intent, TAKE_PHOTO);

        } else {
            Utils.ToastUtils.showToast(mContext, "内存卡不存在！");
        }
    }

    /**
     * Checks the text, then sends it either directly or after the pictures have been compressed.
     * Text with 151 characters after trimming and emoji filtering is refused; text that is empty
     * after filtering is also refused, and the field is cleared.
     */
    private void submit( ) {
        feedBackTxt = mFeedback_text_et.getText().toString().trim();

        //过滤表情字符
        if (EmojiUtil.containsEmoji(feedBackTxt)){
            feedBackTxt = EmojiUtil.filterEmoji(feedBackTxt);
        }

        if (TextUtils.isEmpty(feedBackTxt)) {
            mFeedback_text_et.setText("");
            Utils.ToastUtils.showToast(mContext, "请输入您的宝贵建议");
        } else if (feedBackTxt.length() > maxTextLen){
            Utils.ToastUtils.showToast(mContext, "输入的字数超出了限制");
        } else {
            // The button stays disabled until onRespointMessage re-enables it, which prevents a
            // second submit while this one is in progress.
            LoadingDialog.getInstaner().showDialog(this, true);
            submitBn.setEnabled(false);
            if (mSrcImgPaths.isEmpty()) {
                sendRequest(new ArrayList<LGImgCompressor.CompressResult>());
            } else {
                // Compression finishes asynchronously. CompressingReciver receives the results and
                // calls sendRequest, so the request is not sent from here.
                feedBackModel.compressImages(this, mSrcImgPaths);
            }
        }
    }

    /**
     * The text is Base64-encoded without line breaks from its bytes in the platform default
     * charset. The model turns the compression results into the image payload; an empty list is
     * passed when no pictures are attached.
     */
    private void sendRequest(ArrayList<LGImgCompressor.CompressResult> compressResults) {
        String suggest = Base64.encodeToString(feedBackTxt.getBytes(), Base64.NO_WRAP);
        String images =  feedBackModel.getEncodeImageData(compressResults);
        feedBackModel.findFeedBackSumbit(suggest, suggesttype, images);
    }

    /**
     * Listens for the compressor's broadcasts. Flag 0 marks the start, and flag 1 carries the list
     * of results, which finishes the submit flow started in submit.
     */
    private class CompressingReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.L.d(TAG, "onReceive:" + Thread.currentThread().getId());
            // If the flag extra is missing, the value defaults to -1, which matches neither
            // branch, so the broadcast is ignored.
            int flag = intent.getIntExtra("gui.com.lgimagecompressor.message.flag", -1);
            Utils.L.d(TAG, " flag:" + flag);
            if (flag == 0) {
                Utils.L.d(TAG, "onCompressServiceStart");
                serviceStartTime = System.currentTimeMillis();
                Utils.L.i(TAG, "compress begain...");
            } else if (flag == 1) {
                ArrayList<LGImgCompressor.CompressResult> compressResults = (ArrayList) intent.getSerializableExtra("gui.com.lgimagecompressor.message.result");
                Utils.L.d(TAG, compressResults.size() + "compressed done");
                Utils.L.d(TAG, "compress " + compressResults.size() + " files used total time:" + (System.currentTimeMillis() - serviceStartTime));
                Utils.L.i(TAG, compressResults.size() + " files compressed done \nused total time:" + (System.currentTimeMillis() - serviceStartTime) + "ms");

                // This is the only point where a submit that includes pictures sends its network
                // request.
                sendRequest(compressResults);
            }
        }
    }
}
