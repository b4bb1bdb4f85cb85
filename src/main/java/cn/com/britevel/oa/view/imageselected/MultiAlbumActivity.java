/*
 * Lets the user pick several images from the device gallery. It reads preselected paths ("param0")
 * and a limit ("param1") from the launching intent, then checks read-storage permission. Once
 * permission is granted, it loads every image on an AsyncTask into the grid adapter and builds the
 * folder list on a separate thread. The adapter holds the same selection list and changes it in
 * place, and onSelect refreshes the selected/total title. The header's finish button returns the
 * selection as "param0". RadioAlbumActivity overrides initNav, getAdapter and onItemClick to pick
 * a single image.
 */
package cn.com.britevel.oa.view.imageselected;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.more.BaseItemTouchListener;
import cn.com.britevel.oa.module.mine.ListImageDirDialogFragment;
import cn.com.britevel.oa.module.mine.LocalPicPreviewActivity;
import cn.com.britevel.oa.view.DividerGridItemDecoration;
import cn.com.britevel.oa.view.HeaderBar;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiAlbumActivity extends BaseActivity implements View.OnClickListener, ListImageDirDialogFragment.OnFragmentInteractionListener,
        HeaderBar.HeaderOtherListener, BaseItemTouchListener<String>, MultiAlbumAdapter.AlbumSelectListener {
    private final String TAG = MultiAlbumActivity.class.getSimpleName();
    private TextView chooseDirTV;
    private TextView totalCountTV;
    private MultiAlbumAdapter mAdapter;
    /**
     * Set from the background thread in getImageBuckets and null until that thread finishes. The
     * bottom bar passes it to the folder dialog as it stands at the moment of the tap.
     */
    private ArrayList<AlbumHelper.ImageBucket> imageBuckets;
    /**
     * The same list object is handed to the adapter, so selections made in the grid change it
     * directly.
     */
    private ArrayList<String> selectImages;

    private int maxSelected = 3;

    protected HeaderBar headerBar;

    private final int PERMISSIONS_REQUEST_READ_MEDIA = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        selectImages = getIntent().getStringArrayListExtra("param0");
        if (selectImages == null) {
            selectImages = new ArrayList<>();
        }
        // Falls back to 3 when the intent carries no "param1".
        maxSelected = getIntent().getIntExtra("param1", maxSelected);
        initNav();
        initView();
        // Runs last because loading images needs the adapter created in initView.
        checkPermission();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_bottom_ly:
                ListImageDirDialogFragment.showDialog(this, imageBuckets);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_MEDIA:
                // An empty grantResults array, which happens when the request is interrupted, is
                // treated the same as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getImages();
                    getImageBuckets();
                } else {
                    Toast.makeText(this, "照片需要开启相册权限，否则无法使用此功能!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }
    }


    @Override
    public void onItemClick(String item, int position) {
        toPicPreviewActivity(item);
    }


    @Override
    public void onSelect(String path) {
        // Shows the selection count over the number of loaded images, for example "2/40".
        setNav_title(mAdapter.getSelectedImage().size(), mAdapter.getItemCount());
    }

    private void toPicPreviewActivity(String path) {
        Intent intent = new Intent(this, LocalPicPreviewActivity.class);
        // The preview receives a one-element array holding the tapped path.
        String[] arr = new String[]{path};
        intent.putExtra("param0", arr);
        intent.putExtra("param2", false);
        startActivity(intent);
    }

    /**
     * Both rationale branches make the same request, and the result arrives in
     * onRequestPermissionsResult with code 17. If permission is already granted, loading starts at
     * once.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_READ_MEDIA);
            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_READ_MEDIA);
            }
        } else {
            getImages();
            getImageBuckets();
        }
    }

    /**
     * Returns the adapter's live selection list. The result is only set when finish is pressed, so
     * leaving any other way keeps the Activity's default RESULT_CANCELED.
     */
    private void callBack() {
        ArrayList<String> list = mAdapter.getSelectedImage();
        Intent intent = new Intent();
        intent.putStringArrayListExtra("param0", list);
        setResult(RESULT_OK, intent);
    }

    protected void initNav() {
        headerBar = new HeaderBar(this, "图片选择", R.string.finish);
        // The finish button is identified by R.string.finish, the same value onHeaderOtherButton
        // compares with the clicked view's id.
        headerBar.setOtherTextColor(R.string.finish, R.color.text_color_selector);
        headerBar.addHeaderOtherListener(this);
    }

    private void initView() {
        findViewById(R.id.id_bottom_ly).setOnClickListener(this);
        chooseDirTV = (TextView) findViewById(R.id.id_choose_dir);
        totalCountTV = (TextView) findViewById(R.id.id_total_count);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ablubm_recyclerView);
        // Four-column vertical grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this, R.drawable.divider_bg));
        recyclerView.setAdapter(getAdapter());
    }

    /**
     * Created lazily so that initView and the load callbacks share one instance. It starts with
     * null data, so it shows no cells until getImages delivers.
     */
    protected MultiAlbumAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new MultiAlbumAdapter(this, null, selectImages, maxSelected);
        }
        return mAdapter;
    }

    private void setNav_title(int seletedNum, int allDataNum) {
        headerBar.setTitle(seletedNum + "/" + allDataNum);
    }


    private void setBottomTxt(String name, int totalCount) {
        chooseDirTV.setText(TextUtils.isEmpty(name) ? "" : name);
        totalCountTV.setText(totalCount + "张");
    }

    private void getImages() {
        // doInBackground queries images off the main thread. onPostExecute runs on the main thread
        // and fills the grid, title and bottom bar. The title count here is the size of the
        // preselected list.
        new AsyncTask<Void, Integer, ArrayList>() {
            @Override
            protected ArrayList doInBackground(Void... params) {
                ArrayList<AlbumHelper.ImageItem> list = AlbumHelper.getAllImages(MultiAlbumActivity.this);
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList argVoid) {
                getAdapter().updateAllItem(argVoid);
                setNav_title(selectImages.size(), argVoid.size());
                setBottomTxt("最新照片", argVoid.size());
            }
        }.execute();
    }

    private void getImageBuckets() {
        // Turns the folder map into a list for the folder dialog. Folder order follows the
        // HashMap's iteration order.
        new Thread() {
            @Override
            public void run() {
                HashMap<String, AlbumHelper.ImageBucket> imagesBuckets = AlbumHelper.getImagesBucketList(MultiAlbumActivity.this);
                imageBuckets = new ArrayList<AlbumHelper.ImageBucket>(imagesBuckets.values());
            }
        }.start();
    }

    /**
     * Switching folders replaces the grid's data but keeps the selection. The title total becomes
     * the folder's count.
     */
    @Override
    public void onFragmentInteraction(AlbumHelper.ImageBucket floder) {
        getAdapter().updateAllItem(floder.imageList);
        setNav_title(getAdapter().getSelectedImage().size(), floder.count);
        setBottomTxt(floder.bucketName, floder.count);
    }


    @Override
    public void onHeaderOtherButton(View v) {
        switch (v.getId()) {
            case R.string.finish:
                callBack();
                finish();
                break;
        }
    }
}
