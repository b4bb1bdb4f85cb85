package cn.com.britevel.oa.module.mainpage.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.http.CRCEMAPNETStringCallBack;
import cn.com.britevel.oa.http.EMAPResponseBean;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.http.model.AppModel;
import cn.com.britevel.oa.http.model.TodoModel;
import cn.com.britevel.oa.module.mainpage.bean.RotationImageFromNet;
import cn.com.britevel.oa.rotationimageview.bean.RotationImage;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.SharePreferencesUtils;
import cn.com.britevel.oa.utils.ThreadManager;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.x;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 首页MainPageFragment的逻辑对象
 */

public class MainPageFragmentPresenter implements MainPageFragmentContract.Presenter {
    private static final String TAG ="MainPageFragmentPresent" ;
    private final MainPageFragmentContract.View mMainView;
    private TodoModel mTodoModel;

    /**
     * Only the view is kept here; every call reads the Context from it at call time.
     */
    public MainPageFragmentPresenter(MainPageFragmentContract.View mainView){
        this.mMainView = mainView;
    }
    @Override
    public void start() {

    }

    @Override
    public void updateMsgCount() {

    }

    @Override
    public void initAsyncDataHelper() {

    }

    @Override
    public void initDatabase() {

    }

    @Override
    public void initRotationImageDatas() {

    }

    @Override
    public void getTodoCount() {
        // Element 2 of the result carries the total and element 3 a JSON object of per-module
        // counts. Errors are ignored, so on failure the view keeps its previous count.
        MangoU.getTodoNumber(mMainView.getContext(), "").subscribe(new SingleSubscriber<List<String>>() {
            @Override
            public void onSuccess(List<String> mTodoNumber) {
                // The total is parsed as an int and turned back into text, so an element "5"
                // reaches the view as "5", while a non-numeric element fails here.
                int count = Integer.parseInt(mTodoNumber.get(2));
                Map<String,Integer> modulNumMap=JSON.parseObject(mTodoNumber.get(3),Map.class);

                mMainView.setTodoCount(count + "",modulNumMap);
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onModuleItemClick(CrhAppBean item) {
        // The request code travels inside the Intent as the "requestCode" extra and defaults to 0.
        // A null Intent means the module cannot be opened.
        Intent intent = AppModel.goToModule(mMainView.getContext(),item);
        if (intent != null) {
            int requestCode = intent.getIntExtra("requestCode", 0);
            mMainView.gotoModuleDetail(intent, requestCode);
        } else {
            Toast.makeText(mMainView.getContext(), "此功能暂不支持", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setRotationImageViewCaches() {
        // The Gson instance is created here but used inside the pool task below.
        final Gson mGson = new Gson();

        // The preference read and JSON parsing run on ThreadManager's single pool. The view update
        // is then passed to x.task().post, not made from the pool thread.
        ThreadManager.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                //如果之前有设置过 就直接设置就好了
                if (SharePreferencesUtils.getInstance().contain(mMainView.getContext(), "mRotationImages")) {
                    //从缓存中得到数据
                    final ArrayList<RotationImage> mRotationImages = mGson.fromJson(SharePreferencesUtils.getInstance().getStringValue(mMainView.getContext(), "mRotationImages"), new TypeToken<ArrayList<RotationImage>>() {
                    }.getType());
                    // A cached empty list is not pushed, so the view keeps whatever it already
                    // shows.
                    if (mRotationImages != null && !mRotationImages.isEmpty()) {
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                mMainView.setRotationImageViewResources(mRotationImages);
                            }
                        });
                    }
                }
            }
        });
    }
    @Override
    public void getRotationImages() {
        final Gson mGson = new Gson();
        // The request is wrapped in a Single so it starts on the io scheduler and its result is
        // handled on the Android main thread.
        Single.create(new Single.OnSubscribe<String>() {
            @Override
            public void call(final SingleSubscriber<? super String> singleSubscriber) {
                final EMAPParamsU mParamsU = U.getEMAPRotationImagesParams();
                // The request sends business code "10002" together with the API code, app code,
                // version and token taken from mParamsU.
                CRAPIAgent.getInstance(mMainView.getContext()).postEMAPString()
                        .addBizParam("code", "10002")
                        .setSysApicode(mParamsU.getApiCode())
                        .setSysAppcode(mParamsU.getAppCode())
                        .setSysApiversion(mParamsU.getApiVersion())
                        .setSysToken(mParamsU.getToken())

                        .execute(new CRCEMAPNETStringCallBack() {
                            @Override
                            public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String result) {
                                Utils.L.d(TAG,"onResponse: result:"+result);
                                // When isSuccess is false, the Single gets neither onSuccess nor
                                // onError, so the subscriber below does not run.
                                if (isSuccess) {
                                    try {
                                        // returnData arrives Base64-encoded. If decoding throws,
                                        // the exception is printed and the undecoded value is
                                        // still passed on.
                                        responseBean.returnData = new String(Base64.decode
                                                (responseBean.returnData.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    singleSubscriber.onSuccess(responseBean.returnData);
                                }

                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                // Transport failures are only printed, and the Single is left
                                // without a signal.
                                e.printStackTrace();
                            }
                        });
            }
        })
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new SingleSubscriber<String>() {
                    @Override
                    public void onSuccess(String value) {
                        // The decoded JSON is mapped entry by entry into RotationImage objects.
                        // Each entry's numeric id becomes a string.
                        RotationImageFromNet mRotationImageFromNet = mGson.fromJson(value, RotationImageFromNet.class);
                        //赋值轮播对象
                        ArrayList<RotationImage> mRotationImages = new ArrayList<>();
                        for (RotationImageFromNet.ImagesEntity mImagesEntity : mRotationImageFromNet.images) {
                            RotationImage mRotationImage = new RotationImage();
                            mRotationImage.imgUrl = mImagesEntity.imageurl;
                            mRotationImage.targetUrl = mImagesEntity.linkurl;
                            mRotationImage.id = mImagesEntity.id + "";
                            mRotationImage.title = mImagesEntity.title;
                            mRotationImages.add(mRotationImage);
                            Utils.L.d(TAG,"onSuccess: 轮播图片："+mRotationImage.imgUrl);
                        }
                        // The new list is serialised in the same Gson form as the cached value, so
                        // the two strings can be compared.
                        String saveSPRotationImageInfos = mGson.toJson(mRotationImages);
                        //与本地缓存比较 有变化才更新
                        String mMRotationImages = SharePreferencesUtils.getInstance().getStringValue(mMainView.getContext(), "mRotationImages");
                        // An empty cache always leads to display and save. Otherwise the MD5 of
                        // the new JSON is compared with the MD5 of the cached JSON, and equal
                        // hashes mean the cached list is already showing, so nothing is redrawn or
                        // saved.
                        if (TextUtils.isEmpty(mMRotationImages) || !TextUtils.equals(Utils.MD5Utils.encode(saveSPRotationImageInfos), Utils.MD5Utils.encode(mMRotationImages))) {
                            mMainView.setRotationImageViewResources(mRotationImages);
                            //本地缓存
                            SharePreferencesUtils.getInstance().save(mMainView.getContext(), "mRotationImages", saveSPRotationImageInfos);
                        }


                    }

                    @Override
                    public void onError(Throwable error) {

                        // Parse or delivery errors are only printed, and the carousel is left
                        // unchanged.
                        error.printStackTrace();
                    }
                });
    }
}
