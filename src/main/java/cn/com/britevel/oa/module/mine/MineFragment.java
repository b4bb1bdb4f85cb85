/*
 * Builds the employee's own profile page and lets the user flip its header between two states with
 * animations. It shows the name, job, a seniority message and the avatar, plus entries that open
 * other screens. onCreateView fills the views from cached employee info, and the base class's
 * visibility callbacks refill them each time the page is shown. Tapping the light icon calls
 * animation(), which either moves the header aside and slides label tags in from the right, or
 * slides the tags out and moves the header back. The counters mViewStartAnimaTimes and
 * mViewEndAnimaTimes, shared by every animator listener, block a new toggle until the current one
 * has finished. EventBus is registered in onCreate and unregistered in onDestroy, so
 * avatar-refresh events arrive for the fragment's whole life.
 */
package cn.com.britevel.oa.module.mine;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseFragment;
import cn.com.britevel.oa.http.model.OperationModel;
import cn.com.britevel.oa.module.mine.bean.EmpInfoBean;
import cn.com.britevel.oa.module.mine.event.RefreshUserPhotoEvent;
import cn.com.britevel.oa.module.mine.feebback.FeedBackActivity;
import cn.com.britevel.oa.module.mine.setting.SettingActivity;
import cn.com.britevel.oa.module.mine.setting.utils.RooyeeAboutSetUtils;
import cn.com.britevel.oa.module.mine.view.RandomLayout;
import cn.com.britevel.oa.plug.skin.SkinConfig;
import cn.com.britevel.oa.plug.task.AsynTaskEvent;
import cn.com.britevel.oa.plug.task.AsynTaskServices;
import cn.com.britevel.oa.test.ShareTestActivity;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.EmpUtils;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.SharePreferencesUtils;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.MineBusinessItem;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.AvatarDisplayer;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xutils.x;

public class MineFragment extends BaseFragment implements View.OnClickListener {


  /**
   * Which header state is showing. It is false at rest and true after animation() has moved the
   * header and slid the labels in. Only animation() toggles it; initData() reads it to skip
   * rebuilding labels that are on screen, and initLabelView() reads it to choose whether the
   * children start visible.
   */
  boolean isRevers = false;
  private final int MINEPHOTOSACTIVITY = 2;
  private ImageView mNormalLight;
  private View mView1;
  private View mView2;
  private View mView3;
  private View mView4;
  private View mView5;
  private View mView6;
  private View mView7;
  private View mView8;
  private View mView9;
  private View mView10;
  private ImageView mUserImg;
  private TextView mUserName;
  private TextView mUserJob;

  private static long maxAnimaTiem = 1500;
  private TextView mNewFunctionNotify;
  /**
   * True only while startAnimation() is scheduling animators, so isAnimafinish() reports
   * "unfinished" during that window even if both counters match.
   */
  private boolean isAllViewStarted;
  /**
   * Every animator listener in this class increments these counters. startAnimation() resets both
   * to zero, and the toggle counts as finished only when they are equal again.
   */
  private int mViewStartAnimaTimes;
  private int mViewEndAnimaTimes;
  private long mLastTime;
  private long mStartTime;
  private ImageView mUserBike;
  private TextView mUserSeniority;

  /**
   * When false, initData() leaves the avatar alone so a bitmap delivered by RefreshUserPhotoEvent
   * is not replaced by a reload.
   */
  private boolean isRefreshUserImage = true;
  /**
   * Filled on a background task by setImageBitmap() and passed to MinePhotosActivity as a
   * parcelable extra. It stays null until that task has completed at least once.
   */
  private Bitmap mBitmap;

  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";
  private String mParam1;
  private String mParam2;
  private View mView;
  private EmpInfoBean mEmpInfoBean;
  public static final String USERIMAGEBITMAP = "UserImageBitmap";
  /**
   * Only TYPE_USER is referenced in this class; it is passed as the QR code type in toMyQRCode().
   */
  public static final int TYPE_UNDEFINE = 256;
  public static final int TYPE_USER = 257;
  public static final int TYPE_GROUP = 258;

  private MineBusinessItem mPersonalInfo;
  private MineBusinessItem mMinePay;
  private MineBusinessItem mSuggest;
  private MineBusinessItem mMineCard;
  private MineBusinessItem mMineTeam;
  private MineBusinessItem mFavorite;
  private MineBusinessItem mTestButtom;
  private LinearLayout mSetting;
  private MineBusinessItem mQRCode;
  private RandomLayout mRandomLayout;
  private FrameLayout mFrameLayout;
  /**
   * Label strings for the RandomLayout. They are loaded lazily and fetched again only while null
   * or empty.
   */
  List<String> mDatas;
  /**
   * Rock animators repeat forever, so each one is kept here. endAnima() can then cancel them
   * before the slide-out, which animates the same translationX property.
   */
  private final List<Animator> mRockAnimators = new ArrayList<>();


  public MineFragment() {
  }

  /**
   * Stores both strings in the arguments Bundle so onCreate can read them back, including after
   * the system recreates the fragment.
   */
  public static MineFragment newInstance(String param1, String param2) {
    MineFragment fragment = new MineFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, param1);
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mParam1 = getArguments().getString(ARG_PARAM1);
      mParam2 = getArguments().getString(ARG_PARAM2);
    }
    // Registered here rather than in onCreateView, matching the unregister in onDestroy.
    EventBus.getDefault().register(this);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    // Order matters: initView() finds the views that initData() fills and initEvent() wires.
    // disposePubAccount() runs last so its hiding overrides what initData() just made visible.
    mView = inflater.inflate(R.layout.fragment_mine, container, false);
    initView();
    initData();
    initEvent();
    disposePubAccount();
    return mView;
  }


  private void initView() {
    mFrameLayout = mView.findViewById(R.id.fl_mine_toppart);
    mPersonalInfo = mView.findViewById(R.id.mbi_mine_person_info);
    mMineCard = mView.findViewById(R.id.mbi_mine_card);
    mFavorite = mView.findViewById(R.id.mbi_mine_favorite);
    mMinePay = mView.findViewById(R.id.mbi_mine_pay);
    mMineTeam = mView.findViewById(R.id.mbi_mine_team);
    mTestButtom = mView.findViewById(R.id.mbi_mine_test);
    mQRCode = (MineBusinessItem) mView.findViewById(R.id.mbi_mine_qrcode);
    mSuggest = mView.findViewById(R.id.mbi_mine_suggest);
    mSetting = mView.findViewById(R.id.ll_mine_setting);
    // Registers the settings icon with the base class's skin support, giving the src attribute and
    // the default drawable.
    super.createSkinView(mView.findViewById(R.id.iv_mine_setting), SkinConfig.AttrName.src, R.drawable.header_setting_icon_bg);

    // These background pieces are what animation() slides off to the left and back.
    mView1 = mView.findViewById(R.id.view_mine_bg_num_1);
    mView2 = mView.findViewById(R.id.view_mine_bg_num_2);
    mView3 = mView.findViewById(R.id.view_mine_bg_num_3);
    mView4 = mView.findViewById(R.id.view_mine_bg_num_4);
    mView5 = mView.findViewById(R.id.view_mine_bg_num_5);
    mView6 = mView.findViewById(R.id.view_mine_bg_num_6);
    mView7 = mView.findViewById(R.id.view_mine_bg_num_7);
    mView8 = mView.findViewById(R.id.view_mine_bg_num_8);
    mView9 = mView.findViewById(R.id.view_mine_bg_num_9);
    mView10 = mView.findViewById(R.id.view_mine_bg_num_10);

    mUserImg = mView.findViewById(R.id.civ_mine_user_img);
    mUserName = mView.findViewById(R.id.tv_mine_user_name);
    mUserJob = mView.findViewById(R.id.tv_mine_user_jobdes);
    mUserSeniority = mView.findViewById(R.id.tv_mine_worktime);
    mUserBike = mView.findViewById(R.id.iv_mine_bike);

    mNormalLight = mView.findViewById(R.id.iv_mine_light);
    // The right padding is the negative of the x72 dimension.
    mNormalLight.setPadding(0, 0, -getResources().getDimensionPixelSize(R.dimen.x72), 0);
    if (!MangoC.isPrtEnvironment) {
    }
    mNewFunctionNotify = mView.findViewById(R.id.tv_mine_newfunction_notify);
    SharePreferencesUtils mSharePreferencesUtils = SharePreferencesUtils.getInstance();

    // The flag is saved on the first tap of the light icon in onClick. Once it is true, the
    // new-function marker stays hidden on every later view creation.
    if (mSharePreferencesUtils.getBooleanValue(getActivity(), "is_show_notifymark_usermarks")) {
      mNewFunctionNotify.setVisibility(View.GONE);
    } else {
      mNewFunctionNotify.setVisibility(View.VISIBLE);
    }

  }


  /**
   * Fills the header from the cached employee bean. A missing bean, or one with an empty eId,
   * triggers an asynchronous employee query. A bean with an empty eId is still displayed, but a
   * null bean leaves the views untouched.
   */
  public void initData() {
    mEmpInfoBean = EmpUtils.getEmpInfoBean(mActivity);

    if (mEmpInfoBean == null || TextUtils.isEmpty(mEmpInfoBean.eId)) {
      AsynTaskServices.getInstaner().sendAsynTaskByEventType(AsynTaskEvent.QUERY_EMP_INFO);
    }
    if (mEmpInfoBean == null) {
      return;
    }

    String rawNameAc = mEmpInfoBean.nameAc;
    String seniority = "";
    mUserName.setVisibility(View.VISIBLE);
    mUserJob.setVisibility(View.VISIBLE);
    // Only nameAc is trimmed, so a whitespace-only value counts as empty. Example: nameFormal
    // "Alex" with nameAc " AX " shows "Alex(AX)". With no nameFormal it shows "AX", then falls
    // back to C.USER_NAME, then to "no name".
    final String nameAc = rawNameAc == null ? null : rawNameAc.trim();
    if (!TextUtils.isEmpty(mEmpInfoBean.nameFormal)) {
      if (!TextUtils.isEmpty(nameAc)) {
        mUserName.setText(mEmpInfoBean.nameFormal + "(" + nameAc + ")");
      } else {
        mUserName.setText(mEmpInfoBean.nameFormal);
      }
    } else {
      if (!TextUtils.isEmpty(nameAc)) {
        mUserName.setText(nameAc);
      } else {
        if (C.USER_NAME != null) {
          mUserName.setText(C.USER_NAME);
        } else {
          mUserName.setText("no name");
        }
      }
    }
    if (!TextUtils.isEmpty(mEmpInfoBean.jobCodeDesc)) {
      mUserJob.setText(mEmpInfoBean.jobCodeDesc);
    } else {
      mUserJob.setText("no job");
    }
    //时间格式化
    if (mEmpInfoBean.seniorityPayDtMap != null) {
      Integer year = mEmpInfoBean.seniorityPayDtMap.year;
      final Integer month = mEmpInfoBean.seniorityPayDtMap.month;
      final Integer day = mEmpInfoBean.seniorityPayDtMap.day;
      if (year != null && month != null && day != null) {
        // The order of branches decides the message. Year 0 with month 2 gives the welcome text.
        // Year 0 with month 5 gives a "5 months" text. Year 30 or more gives the thank-you text,
        // even with month 0, because that check comes first. Year 3 with month 0 gives "3 years".
        // Year 3 with month 4 gives "3 years 4 months".
        if (year == 0 && month < 3) {
          seniority = "欢迎加入星河大家庭！";
        } else if (year == 0 && month >= 3) {
          seniority = "我已经加入星河大家庭" + month + "个月了";
        } else if (year >= 30) {
          seniority = "感谢您对星河" + year + "年的付出！";
        } else if (year != 0 && month == 0) {
          seniority = "我已经加入星河大家庭" + year + "年了";
        } else {
          seniority = "我已经加入星河大家庭" + year + "年" + month + "个月了";
        }
      }
    }
    mUserSeniority.setText(seniority);

    //设置照片
    if (isRefreshUserImage) {
      RooyeeAboutSetUtils.setCurrentUserImage(mUserImg, true);
    }
    // Labels are rebuilt only in the resting state. initLabelView() detaches and re-adds the
    // RandomLayout, which would interrupt labels that are currently shown.
    if (!isRevers) {
      //标签
      initLabelView();
    }

    // Requests a fresh layout pass of the whole window after the texts may have changed size.
    getActivity().getWindow().getDecorView().requestLayout();
  }

  private void disposePubAccount() {
    // Public accounts get the generic avatar and C.USER_NAME, and every personal entry and the
    // light toggle are hidden.
    if (MangoU.isPublicAccount()) {
      mUserImg.setImageResource(R.drawable.gesture_user_img_bg);
      mUserName.setText(C.USER_NAME);
      mUserJob.setVisibility(View.GONE);
      mUserBike.setVisibility(View.GONE);
      mUserSeniority.setVisibility(View.GONE);
      mPersonalInfo.setVisibility(View.GONE);
      mFavorite.setVisibility(View.GONE);
      mMinePay.setVisibility(View.GONE);
      mMineTeam.setVisibility(View.GONE);
      mNormalLight.setVisibility(View.GONE);
      mNewFunctionNotify.setVisibility(View.GONE);
    }
  }

  /**
   * Every clickable view is routed to onClick, which tells them apart by view id.
   */
  private void initEvent() {
    mPersonalInfo.setOnClickListener(this);
    mFavorite.setOnClickListener(this);
    mMineCard.setOnClickListener(this);
    mMinePay.setOnClickListener(this);
    mMineTeam.setOnClickListener(this);
    mQRCode.setOnClickListener(this);
    mSuggest.setOnClickListener(this);
    mSetting.setOnClickListener(this);
    mNormalLight.setOnClickListener(this);
    mUserImg.setOnClickListener(this);
    mTestButtom.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Several entries report the action through OperationModel before they navigate.
    switch (v.getId()) {
      case R.id.ll_mine_setting:
        startActivity(SettingActivity.class);
        break;
      case R.id.iv_mine_light:

        // The first tap also saves the flag and hides the marker. The isShown() check skips the
        // preferences lookup once the marker is gone.
        startAnimation();
        if (mNewFunctionNotify.isShown()) {
          SharePreferencesUtils mSharePreferencesUtils = SharePreferencesUtils.getInstance();
          if (!mSharePreferencesUtils.getBooleanValue(getActivity(), "is_show_notifymark_usermarks")) {
            mSharePreferencesUtils.save(getActivity(), "is_show_notifymark_usermarks", true);
            mNewFunctionNotify.setVisibility(View.GONE);
          }
        }
        break;
      case R.id.civ_mine_user_img:
        //个人头像
        Intent intent = new Intent(getActivity(), MinePhotosActivity.class);
        Bundle bundle = new Bundle();
        // mBitmap may still be null here if setImageBitmap() has not finished.
        bundle.putParcelable(USERIMAGEBITMAP, mBitmap);
        intent.putExtras(bundle);
        startActivity(intent);
        break;
      case R.id.mbi_mine_person_info:
        OperationModel.getInstance().operationMyInfo();
        //个人信息
        startActivity(PersonalInfoActivity.class);
        break;
      case R.id.mbi_mine_card://卡券

        startActivity(MineCardActivity.class);
        break;
      case R.id.mbi_mine_pay:
        OperationModel.getInstance().operationMySalary();
        //我的工资
        startActivity(MinePayActivity.class);

        break;
      case R.id.mbi_mine_team:
        OperationModel.getInstance().operationMyTeam();
//我的团队
        startActivity(MineTeamActivity.class);

        break;
      case R.id.mbi_mine_favorite:

        //我的收藏
        startActivity(MineFavoriteActivity.class);

        break;
      case R.id.mbi_mine_qrcode:
        OperationModel.getInstance().operationMyQrCode();

        toMyQRCode();


        break;
      case R.id.mbi_mine_suggest:

        OperationModel.getInstance().operationFeedBack();
        //意见反馈

        startActivity(FeedBackActivity.class);
        break;
      case R.id.mbi_mine_test:
        startActivity(new Intent(getContext(), ShareTestActivity.class));
        break;
    }
  }

  /**
   * Builds the QR code screen for the current user from the connection's jid. An empty nameFormal
   * falls back to C.USER_NAME and an empty job to "no job". EmpUtils must return a non-null bean
   * here.
   */
  private void toMyQRCode() {
    //跳转到二维码页面
    String nickName = EmpUtils.getEmpInfoBean(getContext()).nameFormal;
    String job = EmpUtils.getEmpInfoBean(getContext()).jobCodeDesc;
    Context context = getContext();
    String jid = RooyeeUI.getInstance().getConnection().getJid();
    if (TextUtils.isEmpty(nickName)) {
      nickName = C.USER_NAME;
    }
    if (TextUtils.isEmpty(job)) {
      job = "no job";
    }
    Intent intent = RooyeeIntentBuilder.buildQRCode(context, TYPE_USER, jid, nickName, job);
    startActivity(intent);
  }

  /**
   * Runs a toggle only when the previous one has finished. The counters are reset before
   * animation(), and isAllViewStarted brackets the scheduling so isAnimafinish() stays false
   * meanwhile.
   */
  private void startAnimation() {

    if (isAnimafinish()) {
      mStartTime = System.currentTimeMillis();
      isAllViewStarted = true;
      mViewStartAnimaTimes = 0;
      mViewEndAnimaTimes = 0;
      animation();
      isAllViewStarted = false;
    }
  }

  /**
   * With isRevers true, endAnima() slides the labels out and the short viewAnimation overload
   * returns each view to translation 0 and scale 1. Otherwise startAnima() slides the labels in
   * and each view is sent to a target position. isRevers is flipped at the end of either branch.
   */
  private void animation() {
    if (isRevers) {
      endAnima();
      // 正-->反

      viewAnimation(mView1, 700, 300);
      viewAnimation(mView4, 900, 300);
      viewAnimation(mView5, 900, 300);
      viewAnimation(mView6, 500, 500);
      viewAnimation(mView7, 600, 200);
      viewAnimation(mView8, 800, 100);
      viewAnimation(mView9, 700, 100);
      viewAnimation(mView10, 800, 0);

      viewAnimation(mUserImg, 800, 200);
      viewAnimation(mUserName, 800, 100);
      viewAnimation(mUserJob, 700, 150);

      isRevers = false;
    } else {
      //反-->正动画
      startAnima();

      // Each offset is the current position minus the target dimension, and it is applied negated.
      // Example: image left 300px with x20 at 40px gives offset 260, so translationX -260 puts the
      // image's left edge at 40px.
      int imageLeft = mUserImg.getLeft();
      int offsetImageLeft = Math.round((float) imageLeft - getResources().getDimensionPixelSize(R.dimen.x20));
      float offsetImageTop = Math.round((float) mUserImg.getTop() - getResources().getDimensionPixelSize(R.dimen.y86));


      int userNameLeft = mUserName.getLeft();
      float offsetNameLeft = Math.round((float) userNameLeft - getResources().getDimensionPixelSize(R.dimen.x117));
      float offsetNameTop = Math.round((float) mUserName.getTop() - getResources().getDimensionPixelSize(R.dimen.y86));

      int userJobLeft = mUserJob.getLeft();
      float offsetJobLeft = Math.round((float) userJobLeft - getResources().getDimensionPixelSize(R.dimen.x117));
      float offsetJobTop = Math.round((float) mUserJob.getTop() - getResources().getDimensionPixelSize(R.dimen.y137));

      // Scales the avatar so its width becomes x81. Example: x81 at 120px on a 240px-wide image
      // gives 0.5. viewAnimation pins the pivot at 0,0, so the top-left corner stays on the target
      // point.
      float offsetImgScale = (float) getResources().getDimensionPixelSize(R.dimen.x81) / mUserImg.getWidth();
      // 反-->正动画
      viewAnimation(mView1, 700, 300, -mView1.getRight(), 0, 1, 1);
      viewAnimation(mView4, 900, 300, -mView4.getRight(), 0, 1, 1);
      viewAnimation(mView5, 900, 300, -mView5.getRight(), 0, 1, 1);
      viewAnimation(mView6, 500, 500, -mView6.getRight(), 0, 1, 1);
      viewAnimation(mView7, 400, 0, -mView7.getRight(), 0, 1, 1);
      viewAnimation(mView8, 600, 0, -mView8.getRight(), 0, 1, 1);
      viewAnimation(mView9, 600, 100, -mView9.getRight(), 0, 1, 1);
      viewAnimation(mView10, 800, 0, -mView10.getRight(), 0, 1, 1);

      viewAnimation(mUserImg, 500, 0, -offsetImageLeft, -offsetImageTop, offsetImgScale, offsetImgScale);
      viewAnimation(mUserName, 700, 0, -offsetNameLeft, -offsetNameTop, 1, 1);
      viewAnimation(mUserJob, 800, 100, -offsetJobLeft, -offsetJobTop, 1, 1);

      isRevers = true;
    }
  }

  /**
   * 判断动画是否结束  如果startAnimaTimes==endAnimaTimes就结束
   */
  private boolean isAnimafinish() {

    boolean result = mViewStartAnimaTimes == mViewEndAnimaTimes;
    return result ? !isAllViewStarted : false;

  }

  /**
   * view动画
   */
  private void viewAnimation(final View view, long durationTime, long waitTime) {

    viewAnimation(view, durationTime, waitTime, 0, 0, 1, 1);
  }

  /**
   * The last two arguments are the scaleX and scaleY targets. Each ObjectAnimator gets a single
   * value, so it animates from the property's current value to that target. That lets the same
   * method move views out and bring them back.
   */
  private void viewAnimation(final View view, long durationTime, long waitTime,
      float toXDelta, float toYDelta, float pivotXValue, float pivotYValue) {

    // A pivot at the top-left corner keeps that corner fixed while the view scales, which the
    // target offsets in animation() rely on.
    view.setPivotX(0);
    view.setPivotY(0);

    //X轴上的动画
    ObjectAnimator translationXAnima = ObjectAnimator.ofFloat(view, "translationX", toXDelta);

    //Y轴上的动画
    ObjectAnimator trantionYAnima = ObjectAnimator.ofFloat(view, "translationY", toYDelta);

    ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", pivotXValue);
    ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", pivotYValue);

    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.setDuration(durationTime);
    animatorSet.setStartDelay(waitTime);
    animatorSet.playTogether(translationXAnima, trantionYAnima, animator1, animator2);
    // Feeds the start and end counters that isAnimafinish() compares, and records when the last
    // animation ended.
    animatorSet.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        mViewStartAnimaTimes++;

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        mViewEndAnimaTimes++;
        mLastTime = System.currentTimeMillis();
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    animatorSet.start();


  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void userSeniorityAnimation() {
    long time = 133;
    int offsetLeft = 0;
    if (mEmpInfoBean == null) {
      mEmpInfoBean = EmpUtils.getEmpInfoBean(Utils.context);
    }

    int widthPerYear = Utils.DisplayUtil.getScreenWidth() / 60;
    // A null map leaves offsetLeft at 0 and time at 133, so the views animate to their start. A
    // null year, month or day returns before anything moves.
    if (mEmpInfoBean.seniorityPayDtMap != null) {
      Integer year = mEmpInfoBean.seniorityPayDtMap.year;
      Integer month = mEmpInfoBean.seniorityPayDtMap.month;
      Integer day = mEmpInfoBean.seniorityPayDtMap.day;
      if (year == null || month == null || day == null) {
        return;
      }
      if (year >= 30) {
        offsetLeft = 55 * widthPerYear - mUserBike.getWidth() / 2;
        time *= 55;
      } else if (year >= 27 && year < 30) {
        offsetLeft = 45 * widthPerYear;
        time *= 45;
      } else if (year >= 24 && year < 27) {
        offsetLeft = 42 * widthPerYear;
        time *= 42;
      } else if (year >= 21 && year < 24) {
        offsetLeft = 39 * widthPerYear;
        time *= 39;


      } else if (year >= 18 && year < 21) {
        offsetLeft = 36 * widthPerYear;
        time *= 36;


      } else if (year >= 15 && year < 18) {
        offsetLeft = 33 * widthPerYear;
        time *= 33;


      } else if (year >= 13 && year < 15) {
        offsetLeft = 30 * widthPerYear;
        time *= 30;


      } else if (year >= 11 && year < 13) {
        offsetLeft = 27 * widthPerYear;
        time *= 27;


      } else if (year >= 9 && year < 11) {
        offsetLeft = 24 * widthPerYear;
        time *= 24;


      } else if (year >= 7 && year < 9) {
        offsetLeft = 21 * widthPerYear;
        time *= 21;


      } else if (year >= 5 && year < 7) {
        offsetLeft = 18 * widthPerYear;
        time *= 18;


      } else if (year == 4) {
        offsetLeft = 15 * widthPerYear;
        time *= 15;


      } else if (year == 3) {
        offsetLeft = 12 * widthPerYear;
        time *= 12;


      } else if (year == 2) {
        offsetLeft = 9 * widthPerYear;
        time *= 9;


      } else if (year == 1) {
        offsetLeft = 6 * widthPerYear;
        time *= 6;

      } else {
        offsetLeft = 3 * widthPerYear;
        time *= 3;
      }
    }
    if (mUserSeniority != null) {
      int screenWidth = Utils.DisplayUtil.getScreenWidth();

      int textViewWidth = mUserSeniority.getWidth();
      int textViewOffsetLeft = 0;
      // Centers the text on the bike's offset, clamped to the range 0 to screenWidth - textWidth.
      // Example: offset 270 with a 400px-wide text gives 270 - 200 = 70.
      if (offsetLeft < textViewWidth / 2) {
        textViewOffsetLeft = 0;
      } else if (offsetLeft > screenWidth - textViewWidth / 2) {
        textViewOffsetLeft = screenWidth - textViewWidth;
      } else {
        textViewOffsetLeft = offsetLeft - textViewWidth / 2;
      }


      // A ViewPropertyAnimator starts by itself on the next frame. withLayer() needs API 16, hence
      // the TargetApi annotation.
      mUserBike.animate().translationX(offsetLeft).setDuration(time).withLayer();
      mUserSeniority.animate().translationX(textViewOffsetLeft).setDuration(time).withLayer();
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void restoreSeniority() {
    if (mUserSeniority != null && mUserBike != null) {

      mUserSeniority.animate().translationX(0).setDuration(0).withLayer();
      mUserBike.animate().translationX(0).setDuration(0).withLayer();
    }
  }

  /**
   * greenrobot EventBus calls methods named onEventMainThread on the main thread. A non-null
   * bitmap becomes the avatar and blocks initData() reloads; a null one reloads the current user's
   * image. Either way mBitmap is refreshed for the photos screen.
   */
  public void onEventMainThread(RefreshUserPhotoEvent refreshUserPhotoEvent) {
    Bitmap bitmap = refreshUserPhotoEvent.getBitmap();
    refreshUserPhotoEvent.isDelay();
    if (bitmap != null) {
      isRefreshUserImage = false;

      AvatarDisplayer.AvatarDrawable rooyeeAvatarDrawable = new AvatarDisplayer.AvatarDrawable(bitmap, true);
      mUserImg.setImageDrawable(rooyeeAvatarDrawable);

    } else {
      RooyeeAboutSetUtils.setCurrentUserImage(mUserImg, true);
    }
    setImageBitmap();
  }

  /**
   * Runs on a background thread through xUtils' task manager and loads the current jid's head
   * image at size 300 into mBitmap.
   */
  private void setImageBitmap() {
    x.task().run(new Runnable() {
      @Override
      public void run() {
        String jid = RooyeeUI.getInstance().getConnection().getJid();
        mBitmap = RooyeeUI.getInstance().getApplicationBean().getHeadImageBitmap(jid, 300, false);
      }
    });
  }

  /**
   * Widths and heights are 0 until layout, so the bike animation waits for the first global
   * layout. The listener removes itself so it runs only once.
   */
  @Override
  public void onFirstUserVisible() {
    super.onFirstUserVisible();
    initData();
    final ViewTreeObserver viewTreeObserver = mUserSeniority.getViewTreeObserver();
    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
      @Override
      public void onGlobalLayout() {
        //移除监听Listener
        mUserSeniority.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        mUserSeniority.clearAnimation();
        mUserBike.clearAnimation();


        userSeniorityAnimation();
      }
    });
    setImageBitmap();

  }

  @Override
  public void onUserVisible() {
    super.onUserVisible();

    initData();
    isRefreshUserImage = true;

  }

  @Override
  public void onUserInvisible() {
    super.onUserInvisible();
    if (mRandomLayout != null) {
      for (int i = 0; i < mRandomLayout.getChildCount(); i++) {
        View childAt = mRandomLayout.getChildAt(i);
        Animation animation = childAt.getAnimation();
        if (animation != null) {
          animation.setAnimationListener(null);
        }
        childAt.clearAnimation();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }


  /**
   * Reuses one RandomLayout, detaching it from the frame before re-adding it, because addView
   * refuses a view that already has a parent. The children start visible only in the revealed
   * state, and the padding is built from the sizes of the header views.
   */
  public void initLabelView() {
    if (mDatas == null || mDatas.size() == 0) {
      mDatas = EmpUtils.getEmpLabels(getContext());
    }

    if (mRandomLayout == null) {
      mRandomLayout = new RandomLayout(getContext());
    } else {
      int childViewIndex = mFrameLayout.indexOfChild(mRandomLayout);
      if (childViewIndex >= 0) {
        mFrameLayout.removeViewAt(childViewIndex);
      }
    }
    mRandomLayout.setChildViewVisiable(isRevers);
    mRandomLayout.setRegularity(18, 9);

    mRandomLayout.setAdapter(new RandomLayout.Adapter() {
      @Override
      public int getCount() {
        return mDatas.size();
      }

      @Override
      public View getView(int position, View view) {
        String data = mDatas.get(position);
        TextView textView = new TextView(Utils.context);
        textView.setText(data);
        textView.setBackgroundResource(R.drawable.mine_animation_rec_shap);
        textView.setTextSize(12);
        textView.setTextColor(Color.parseColor("#ffb403"));
        textView.setPadding(20, 2, 20, 2);

        return textView;
      }
    });
    // These sizes are read at call time, so before the first layout the heights and widths count
    // as 0.
    int paddingtTop = getResources().getDimensionPixelSize(R.dimen.y180) + mUserJob.getHeight();

    int paddingRight = mNormalLight.getWidth() - 20;
    int paddingBottom = mUserSeniority.getHeight() + mUserBike.getHeight() + 70;
    mRandomLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.x20), paddingtTop, paddingRight, paddingBottom);
    mRandomLayout.refresh();
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    );
    mFrameLayout.addView(mRandomLayout, layoutParams);
  }

  /**
   * Damped sine easing: at input 0 the value is sin(-π/2) + 1 = 0. It then oscillates around 1
   * with a period of factor (0.15) while 2^(-10t) shrinks the swing, ending near 1 at input 1.
   */
  class JellyInterpolator extends LinearInterpolator {
    private float factor = 0.15f;

    public JellyInterpolator() {
    }

    @Override
    public float getInterpolation(float input) {
      return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
    }
  }

  /**
   * Rocks a label between -5px and 5px every 2 s, forever. A random delay of 0–400 ms (nextInt(5)
   * × 100) keeps the labels out of step, and each animator is recorded so endAnima() can cancel
   * it.
   */
  private void rockAnima(View view) {
    view.clearAnimation();
    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", -5f, 5f, -5f);
    objectAnimator.setDuration(2000);
    Random random = new Random();
    int i = random.nextInt(5);
    objectAnimator.setStartDelay(i * 100);
    objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
    objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    mRockAnimators.add(objectAnimator);
    objectAnimator.start();
  }

  /**
   * Rockers are cancelled first, because they would otherwise keep driving translationX during the
   * slide-out. Each child then slides from 0 to the screen width over 600 ms after a random 0–200
   * ms delay and is hidden on end. Ends are counted only while mRandomLayout exists.
   */
  public void endAnima() {
    if (mRandomLayout != null) {
      for (Animator rock : mRockAnimators) {
        rock.cancel();
      }
      mRockAnimators.clear();
      for (int i = 0; i < mRandomLayout.getChildCount(); i++) {
        final View view = mRandomLayout.getChildAt(i);
        view.clearAnimation();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", 0f, Utils.DisplayUtil.getScreenWidth());
        objectAnimator.addListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
            mViewStartAnimaTimes++;
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            if (mRandomLayout != null) {
              view.setVisibility(View.GONE);
              view.clearAnimation();
              mViewEndAnimaTimes++;
            }
          }

          @Override
          public void onAnimationCancel(Animator animation) {

          }

          @Override
          public void onAnimationRepeat(Animator animation) {

          }


        });
        objectAnimator.setDuration(600);
        Random random = new Random();
        int i1 = random.nextInt(3);
        objectAnimator.setStartDelay(i1 * 100);
        objectAnimator.start();
      }
    }
  }

  @NonNull
  public void startAnima() {
    if (mRandomLayout != null) {
      mRandomLayout.setChildViewVisiable(false);
      mRandomLayout.refresh();
      for (int i = 0; i < mRandomLayout.getChildCount(); i++) {
        View view = mRandomLayout.getChildAt(i);
        view.setPivotX(0);
        view.setPivotY(0);
        final View tempView = view;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", Utils.DisplayUtil.getScreenWidth(), 0f);
        objectAnimator.addListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
            tempView.setVisibility(View.VISIBLE);
            mViewStartAnimaTimes++;

          }

          @Override
          public void onAnimationEnd(Animator animation) {
            rockAnima(tempView);
            mViewEndAnimaTimes++;
          }

          @Override
          public void onAnimationCancel(Animator animation) {

          }

          @Override
          public void onAnimationRepeat(Animator animation) {

          }
        });
        objectAnimator.setDuration(800);
        Random random = new Random();
        int i1 = random.nextInt(10);
        objectAnimator.setStartDelay(i1 * 50);
        objectAnimator.start();
      }
    }
  }
}
