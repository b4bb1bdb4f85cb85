/*
 * Shows one user's canteen meal bookings for a month in a grid and lets them book or cancel days,
 * move between months and book or cancel the whole next month. CanteenModel sends every query and
 * update, and all replies come back through onRespointMessage. Request 301 stores the parsed month
 * as the model's source bean and refreshes the screen, while the other replies re-query the
 * current month. The grid always edits a deep copy of the source bean's days, so cancelling or
 * re-choosing an all-book or all-cancel option starts again from the server's data.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.canteen.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespoint;
import cn.com.britevel.oa.http.HttpViewRespointListener;
import cn.com.britevel.oa.module.mainpage.lightapp.WebViewActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.canteen.model.CanteenBean;
import cn.com.britevel.oa.module.mainpage.lightapp.canteen.model.CanteenModel;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;
import cn.com.britevel.oa.view.XAlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CanteenActivity extends BaseActivity implements HeaderBar.HeaderOtherListener, HttpViewRespointListener, View.OnClickListener{
	
	private final String TAG = "CanteenActivity";
	private CanteenModel canteenModel;
	private GridView gridView;
	private PullToRefreshScrollView pullToRefreshScrollView;	
	private CanteenGridviewAdapter adapter;
	private TextView tvDate;
	private TextView tvYu;
	/**
	 * Month is 1-based, from Calendar.MONTH plus one, and together with year it names the month
	 * shown and re-queried on refresh.
	 */
	private int year,month;
	/**
	 * Header button whose tag holds the next month's booking state: "1" leads to the cancel flow
	 * and "2" to the book flow.
	 */
	private ImageView add;
	private RadioGroup radioGroup;
	private ImageView floatButton;
	/**
	 * Bottom bar with the confirm and cancel buttons for pending day edits; it is hidden whenever
	 * the month changes, a refresh starts or edits are submitted or dropped.
	 */
	private RelativeLayout bottmoOp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canteen);
		// The model must exist before initView, which registers the float button's touch listener
		// through it.
		canteenModel = new CanteenModel(CanteenActivity.this, this);
		initNav();
		// initView has to run before showDateTxt and the first query, since it assigns tvDate and
		// creates the adapter that the reply fills.
		initView();
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		showDateTxt(year, month);
		canteenModel.findCanteenData(C.USER_NAME, year, month);
	}

	@Override
	public void onRespointMessage(HttpViewRequest viewRequest,
			HttpViewRespoint viewRespoint) {
		// The pull-to-refresh indicator is stopped for every reply, including errors, so it never
		// keeps spinning after a failed request.
		pullToRefreshScrollView.onRefreshComplete();
		if (viewRespoint.error != null) {
			Toast.makeText(CanteenActivity.this, viewRespoint.error.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		} 
		String result;
		CanteenBean canteenBean;
		switch (viewRespoint.requestCode) {
		case 301:
			result = (String) viewRespoint.resultObject;
			Utils.L.d(TAG, "params:result:" + result);
			// The adapter receives a deep copy, so edits in the grid leave the stored source bean
			// untouched until the next query replaces it.
			canteenBean = canteenModel.parseQueryData(result);
			canteenModel.setSourceCanteenBean(canteenBean);
			showAddOrDel(canteenBean);
			showRemainingSum();
			adapter.updateAllData(canteenModel.deepCopyList());
			// Passes true only when userinfo.dining_auto is "Y", ignoring case.
			canteenModel.setAutoCanteen(C.USER_NAME, "Y".equalsIgnoreCase(canteenBean.userinfo.dining_auto));
			break;
		case 302:
			// The booking state is set locally before the re-query so it is current until the
			// fresh reply arrives.
			canteenModel.getSourceCanteenBean().todayInfo.nextMonthBookState = "1";
			Toast.makeText(CanteenActivity.this, canteenModel.getSourceCanteenBean().todayInfo.canBookingMonth + "月订餐成功", Toast.LENGTH_SHORT).show();
			canteenModel.findCanteenData(C.USER_NAME, year, month);
			break;
		case 303:
			canteenModel.getSourceCanteenBean().todayInfo.nextMonthBookState = "2";
			Toast.makeText(CanteenActivity.this, canteenModel.getSourceCanteenBean().todayInfo.canBookingMonth + "月退餐成功", Toast.LENGTH_SHORT).show();
			canteenModel.findCanteenData(C.USER_NAME, year, month);
			break;
		case 304:
			Toast.makeText(CanteenActivity.this, "请求成功", Toast.LENGTH_SHORT).show();
			canteenModel.findCanteenData(C.USER_NAME, year, month);
			break;
		default:
			break;
		}
	}
	

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.canteen_pre_bt:
			// pre and next read preOrNext from the source bean, so they are skipped until the
			// first query has returned.
			if (canteenModel.getSourceCanteenBean() != null) {
				pre();
			}
			
			break;
		case R.id.canteen_next_bt:
			if (canteenModel.getSourceCanteenBean() != null) {
				next();
			}
			break;
		case R.id.canteen_sure:
			btSubmit();
			break;
		case R.id.canteen_cancel:
			btCancel();
			break;
		case R.id.iv_float_button:
			toWebViewActivity();
			break;
		default:
			break;
		}
	}
	
	private void initNav() {
		HeaderBar headerBar = new HeaderBar(this, "深圳饭堂");
		// The header bar's extra buttons are identified by their drawable resource ids, and
		// onHeaderOtherButton switches on the same ids.
		headerBar.setOther(R.drawable.header_add_icon, R.drawable.setting_tilte);
		headerBar.addHeaderOtherListener(this);
		add = (ImageView) headerBar.getOtherViewById(R.drawable.header_add_icon);
		// Starts as "2", the book state, but the header handler ignores taps until a source bean
		// is loaded.
		add.setTag("2");
	}

	/**
	 * 找到相应的控件id
	 */
	private void initView() {
		floatButton = (ImageView) findViewById(R.id.iv_float_button);
		floatButton.setOnClickListener(this);
		tvYu = (TextView) findViewById(R.id.remainingsum_tv);
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.calendar_sv);
		ImageButton IBNext = (ImageButton) findViewById(R.id.canteen_next_bt);
		ImageButton IBPre = (ImageButton) findViewById(R.id.canteen_pre_bt);
		IBNext.setOnClickListener(this);
		IBPre.setOnClickListener(this);
		tvDate = (TextView) findViewById(R.id.canteen_time);
		gridView = (GridView) findViewById(R.id.grid_view);
		bottmoOp = (RelativeLayout) findViewById(R.id.canteen_bottom);
		findViewById(R.id.canteen_sure).setOnClickListener(this);
		findViewById(R.id.canteen_cancel).setOnClickListener(this);
		// The float button's touch handling is delegated to the model; the click listener above
		// opens the help page.
		canteenModel.addOnTouchListener(this, floatButton);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup1);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing either option rebuilds the grid from a fresh copy of the source days,
				// so earlier single-day edits are dropped.
				if (checkedId == R.id.radioButton01) {
					allOrder();
				} else if (checkedId == R.id.radioButton02) {
					allUnOrder();
				}
			}
		});

		
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				bottmoOp.setVisibility(View.GONE);
				// A refresh re-queries the same year and month; its reply arrives through request
				// code 301.
				canteenModel.findCanteenData(C.USER_NAME, year, month);
			}
			
			
		});
		adapter = new CanteenGridviewAdapter(this, null);
		gridView.setAdapter(adapter);
		addGestureDetector();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Selecting a day switches the radio group to radioButton03, which the change
				// listener ignores, so btSubmit then sends per-day toggles.
				adapter.onItemClick(position);
				RadioButton rb = (RadioButton)radioGroup.findViewById(R.id.radioButton03);
				rb.setChecked(true);
				// Days whose whichOpt is "0" cannot be edited, so the bottom bar stays hidden for
				// them.
				if (!"0".equalsIgnoreCase(adapter.getItem(position).whichOpt))
					bottmoOp.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void addGestureDetector(){
		GestureDetector.SimpleOnGestureListener myGestureListener = new GestureDetector.SimpleOnGestureListener() {
			// 滑动监听
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// 数据未加载时不切换月份
				if (canteenModel.getSourceCanteenBean() == null) {
					return false;
				}
				// A swipe must travel more than 50 pixels horizontally. For example, if the finger
				// moves from x=300 to x=200, dX_Left is 100, so the next month is shown.
				float dX_Left = e1.getX() - e2.getX();
				float dX_Right = e2.getX() - e1.getX();
				if (dX_Left > 50 && Math.abs(velocityX) > 0) {
					next();
				} else if (dX_Right > 50 && Math.abs(velocityX) > 0) {
					pre();
				}
				return false;
			}
		};
		final GestureDetector mGestureDetector = new GestureDetector(this, myGestureListener);
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the grid goes through the detector, and its result becomes the
				// listener's return value.
				return mGestureDetector.onTouchEvent(event);
			}
		});
	}
	
	/**
	 * 更改订餐按钮
	 * @param canteenBean
	 */
	private void showAddOrDel(CanteenBean canteenBean){
		//是否可以订餐
		if ("Y".equalsIgnoreCase(canteenBean.todayInfo.canBookingDining)) {
			add.setVisibility(View.VISIBLE);
			String nextMonthBookState = canteenBean.todayInfo.nextMonthBookState;
			add.setTag(nextMonthBookState);
			// State "1" means the next month is booked, so the delete icon is shown. Any other
			// state keeps the current icon, but the tag is still updated.
			if ("1".equalsIgnoreCase(nextMonthBookState))
				add.setImageDrawable(getResources().getDrawable(R.drawable.btn_nav_del));
			else if ("2".equalsIgnoreCase(nextMonthBookState))
				add.setImageDrawable(getResources().getDrawable(R.drawable.header_add_icon));
		} else {
			add.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 更新年月
	 * @param isNext true表示下一个月,false上一个月
	 */
	private void updateYearMonth(boolean isNext){
		if (isNext) {
			// Wraps across years. Going forward from month 12 of year Y gives month 1 of Y+1, and
			// going back from month 1 gives month 12 of Y-1.
			if (month>=12) {
				month = 1;
				year++;
			} else {
				month++;
			}
		} else {
			if (month<=1) {
				month = 12;
				year--;
			} else {
				month --;
			}
		}
		Utils.L.d(TAG, "当前选择的年月：" + year +" 年" + month+ " 月");
	}
	
	/**
	 * 显示日期
	 * @param year
	 * @param month
	 */
	private void showDateTxt(int year,int month){
		tvDate.setText(year + "年" + month + "月");
	}
	
	/**
	 * 显示退餐余额
	 */
	private void showRemainingSum(){
		tvYu.setText("截至今日您的退餐余额为" + canteenModel.getSourceCanteenBean().userinfo.ye + "元");
	}
	
	/**
	 * 访问上一个月订餐信息
	 */
	private void pre(){
		bottmoOp.setVisibility(View.GONE);
		// The server decides, through preOrNext.pre being "Y", whether an earlier month may be
		// queried. The header date changes at once, before the reply arrives.
		if ("Y".equalsIgnoreCase(canteenModel.getSourceCanteenBean().preOrNext.pre)) {
			updateYearMonth(false);
			showDateTxt(year, month);
			canteenModel.findCanteenData(C.USER_NAME, year, month);
		} else {
			XAlertDialog.Create.showOkDialog(CanteenActivity.this, "提醒", "暂时无法查询上个月订餐信息，请联系管理员").show();
		}
	}
	
	/**
	 * 查询下个月订餐信息
	 */
	private void next(){
		
		bottmoOp.setVisibility(View.GONE);
		if ("Y".equalsIgnoreCase(canteenModel.getSourceCanteenBean().preOrNext.next)) {
			updateYearMonth(true);
			showDateTxt(year, month);
			canteenModel.findCanteenData(C.USER_NAME, year, month);
		} else {
			XAlertDialog.Create.showOkDialog(CanteenActivity.this, "提醒", "暂时无法查询下个月订餐信息，请联系管理员").show();
		}
	
	}
	
	/**
	 * 提交所选日期的订餐或退餐信息，按单选项决定全部订餐、全部退餐或逐日切换。
	 */
	private void btSubmit(){
		
		// Each branch sends only the days whose whichOpt is not "0", and the year and month come
		// from the source bean's selectedMonth rather than the activity's fields.
		bottmoOp.setVisibility(View.GONE);
		JSONArray arr = new JSONArray();
		if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton01) {
			List<CanteenBean.Dates> dates = adapter.getAllData();
			for (CanteenBean.Dates dates1 : dates) {
				if (!"0".equalsIgnoreCase(dates1.whichOpt)){
					try {
						JSONObject object = new JSONObject();
						object.put("day", dates1.dateNo);
						// In the all-book mode every editable day is sent with opttype "2"; in the
						// all-cancel mode below every one is sent with "1".
						object.put("opttype", "2");
						arr.put(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			canteenModel.findOrderByDay(C.USER_NAME, canteenModel.getSourceCanteenBean().selectedMonth.year, 
					canteenModel.getSourceCanteenBean().selectedMonth.month, arr);
		}else if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton02) {
			List<CanteenBean.Dates> dates = adapter.getAllData();
			for (CanteenBean.Dates dates1 : dates) {
				if (!"0".equalsIgnoreCase(dates1.whichOpt)){
					try {
						JSONObject object = new JSONObject();
						object.put("day", dates1.dateNo);
						object.put("opttype", "1");
						arr.put(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			canteenModel.findOrderByDay(C.USER_NAME, canteenModel.getSourceCanteenBean().selectedMonth.year, 
					canteenModel.getSourceCanteenBean().selectedMonth.month, arr);
		}else{
			List<CanteenBean.Dates> dates = adapter.getAllData();
			for (CanteenBean.Dates dates1 : dates) {
				if (!"0".equalsIgnoreCase(dates1.whichOpt)){
					try {
						JSONObject object = new JSONObject();
						object.put("day", dates1.dateNo);
						// In the per-day mode the opttype is the opposite of the day's current
						// bookState: "1" is sent as "2" and "2" as "1".
						if (dates1.bookState.equalsIgnoreCase("1")) {
							object.put("opttype", "2");
						}else if (dates1.bookState.equalsIgnoreCase("2")) {
							object.put("opttype", "1");
						}
						arr.put(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			canteenModel.findOrderByDay(C.USER_NAME, canteenModel.getSourceCanteenBean().selectedMonth.year, 
					canteenModel.getSourceCanteenBean().selectedMonth.month, arr);
		}
	}
	
	private void btCancel(){
		bottmoOp.setVisibility(View.GONE);
		// Drops the unsubmitted edits by loading a new copy of the source days into the grid.
		List<CanteenBean.Dates> datesList = canteenModel.deepCopyList();
		adapter.updateAllData(datesList);
	}

	private void allOrder() {
		List<CanteenBean.Dates> datesList = canteenModel.deepCopyList();
		CanteenBean.Dates dates;
		for (int i = 0; i < datesList.size(); i++) {
			dates = datesList.get(i);
			// Overdue days and days whose whichOpt is "0" keep their server state. All other days
			// are marked "1", the same value showAddOrDel treats as booked.
			if (!"Y".equalsIgnoreCase(dates.isOverDue) && !"0".equalsIgnoreCase(dates.whichOpt)) {
				dates.bookState = "1";
			}
		}
		adapter.updateAllData(datesList);
	}

	private void allUnOrder() {
		List<CanteenBean.Dates> datesList = canteenModel.deepCopyList();
		CanteenBean.Dates dates;
		for (int i = 0; i < datesList.size(); i++) {
			dates = datesList.get(i);
			if (!"Y".equalsIgnoreCase(dates.isOverDue) && !"0".equalsIgnoreCase(dates.whichOpt)) {
				dates.bookState = "2";
			}
		}
		adapter.updateAllData(datesList);
	}
	
	/**
	 * 下月订餐
	 */
	private void orderNextMonth(){
		
		final CanteenBean canteenBean = canteenModel.getSourceCanteenBean();
		// Booking is refused when the server reports canBookingDining as "N", and also when the
		// next month's state is already "1"; otherwise the user must confirm first.
		if ("N".equalsIgnoreCase(canteenBean.todayInfo.canBookingDining)) {
			String message = "亲，现在已过本月20日 14:00，已经不能订下月餐啦。";
			XAlertDialog.Create.showOkDialog(CanteenActivity.this, "提醒", message).show();
		} else {
			String nextMonth = canteenBean.todayInfo.canBookingMonth;
			if ("1".equalsIgnoreCase(canteenBean.todayInfo.nextMonthBookState)) {
				String message = "亲,您" + nextMonth + "月已订过餐,不能重复订,谢谢!";
				XAlertDialog.Create.showOkDialog(CanteenActivity.this, "提醒", message).show();
			} else {
				String message = "是否确定订"+nextMonth+"月餐？";
				final XAlertDialog dialog = XAlertDialog.Create.showOkCancelDialog(CanteenActivity.this, "提醒", message);
				dialog.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The year and month come from todayInfo.canBookingYear and
						// canBookingMonth, not from the month on screen.
						canteenModel.findOrderNextMonth(C.USER_NAME, canteenBean.todayInfo.canBookingYear, 
								canteenBean.todayInfo.canBookingMonth);
					}
				});
				dialog.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}
	
	/**
	 * 退下月餐
	 */
	private void unOrderNextMonth(){
		final CanteenBean canteenBean = canteenModel.getSourceCanteenBean();
		if ("N".equalsIgnoreCase(canteenBean.todayInfo.canBookingDining)) {
			String message = "亲，现在已过本月20日 14:00，已经不能取消订餐。";
			XAlertDialog.Create.showOkDialog(CanteenActivity.this, "提醒", message).show();
		}else {
			String nextMonth = canteenBean.todayInfo.canBookingMonth;
			// Cancelling is refused when the state is "2", meaning not booked; otherwise a
			// confirmation dialog asks before calling the model.
			if ("2".equalsIgnoreCase(canteenBean.todayInfo.nextMonthBookState)) {
				String message = "亲,您" + nextMonth + "月未订餐,不需要退餐";
				XAlertDialog.Create.showOkDialog(CanteenActivity.this, "提醒", message).show();
			} else {
				String message = "亲,确认取消" +canteenBean.todayInfo.canBookingMonth+"月餐?";
				final XAlertDialog dialog = XAlertDialog.Create.showOkCancelDialog(CanteenActivity.this, "提醒", message);
				dialog.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						canteenModel.findUnorderNextMonth(C.USER_NAME, canteenBean.todayInfo.canBookingYear, 
								canteenBean.todayInfo.canBookingMonth);
					}
				});
				dialog.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}
	
	private void toWebViewActivity(){
		Intent intent = new Intent(CanteenActivity.this, WebViewActivity.class);
		// Loads a page bundled in the app's assets and passes it to WebViewActivity under the
		// "URL" extra.
		String url = "file:///android_asset/html/szdining.html";
		intent.putExtra("URL", url);
		startActivity(intent);
	}

	private void toSettingActivity(){
		startActivity(new Intent(CanteenActivity.this, CanteenSettingActivity.class));
	}
	
	
	@Override
	public void onHeaderOtherButton(View v) {
		if (pullToRefreshScrollView!=null) {
			// Any header tap ends a pull-to-refresh that is still running.
			pullToRefreshScrollView.onRefreshComplete();
		}
		switch (v.getId()) {
		case R.drawable.header_add_icon:
			String tag = (String)v.getTag();
			// The tag was set by showAddOrDel from nextMonthBookState, and both flows need a
			// loaded source bean because they read its todayInfo.
			if ("1".equalsIgnoreCase(tag) && canteenModel.getSourceCanteenBean()!=null) {//退餐
				unOrderNextMonth();
			} else if ("2".equalsIgnoreCase(tag) && canteenModel.getSourceCanteenBean()!=null) {
				orderNextMonth();
			}
			break;
		case R.drawable.setting_tilte:
			toSettingActivity();
			break;
		default:
			break;
		}
		
	}
}
