package cn.com.britevel.oa.module.mainpage.presenter;

import android.content.Context;
import android.content.Intent;

import cn.com.britevel.oa.base.BasePresenter;
import cn.com.britevel.oa.base.BaseView;
import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.rotationimageview.bean.RotationImage;

import java.util.ArrayList;
import java.util.Map;

/**
 * 首页Fragment的契约类
 */

public interface MainPageFragmentContract {

    interface View extends BaseView<Presenter>{
        //跳转到某个模块的详情界面
        void gotoModuleDetail(Intent intent, int requestCode);

        /**
         * 设置待审模块显示的数字
         * @param totalHandleNum
         */
        void setTodoCount(String totalHandleNum, Map<String, Integer> modulNumMap);

        /**
         * 设置轮播图片资源
         */
        void setRotationImageViewResources(ArrayList<RotationImage>  mRotationImages);

        /**
         * Gives the presenter a Context on each call, so the presenter does not have to store one.
         */
        Context getContext();
    }

    interface Presenter extends BasePresenter{
        void initAsyncDataHelper();
        void initDatabase();

        //初始化轮播图片
        void initRotationImageDatas();
        /**
         * 更新消息数
         */
        void updateMsgCount();

        void getTodoCount();

        void initData();

        void onModuleItemClick(CrhAppBean appInfo);

        void  setRotationImageViewCaches();

        void getRotationImages();
    }
}
