/*
 * Shows a full-screen popup with one or two wheel pickers, used to choose a start date and time,
 * an end date and time, or a reason, depending on the mode id passed in. The constructor reads
 * earlier choices from a map, inflates and wires the views, and then initData fills each wheel and
 * sets its starting position. Scrolling the date wheel moves selDate by whole days and centers the
 * wheel again. Confirming checks the choice against the saved start or end through timeComparison,
 * reports a map with the same keys through OnResultListener, and dismisses. An END choice earlier
 * than the saved start shows an error dialog and keeps the popup open.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.create.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.numberpicker.NumberPicker;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class NumberPickerPopupWindow extends PopupWindow implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    private View mView;
    private LinearLayout mTheDayLi;
    private LinearLayout mCancelLi;
    private LinearLayout mSureLi;
    private LinearLayout mFristLi;
    private LinearLayout mSecondLi;
    private View mCenterLineV;
    private NumberPicker mFristNp;
    private NumberPicker mSecondNp;
    /**
     * Shared calendar. onValueChange loads selDate into it and shifts it by the wheel's step, so
     * afterwards it holds the last shifted date.
     */
    private Calendar mDate;
    /**
     * Date in milliseconds shown at the center (index 3) of the date wheel. It is set to now,
     * parsed from a saved date by loadTime, or shifted by onValueChange.
     */
    private long selDate;
    /**
     * Earlier choices read from the constructor map under the keys selStartDate, selStartTime,
     * selEndDate, selEndTime and selReason. A null or empty string means nothing was chosen yet.
     */
    private String selDate2;
    private String selEndDate2;
    private String selEndDate3;
    private String selEndTime;
    private String selReason;
    /**
     * Pattern for the date part of a wheel label. stringToDate trims a label down to this part
     * before it is parsed with this pattern.
     */
    private String dateFormat = "yy\u5e74MM\u6708dd\u65e5";
    private String timeFormat = "HH:mm";
    private String defaultDate;
    private String defaultTime;
    private Context mContext;

    public static final int PICKER_TYPE_START = 2;
    public static final int PICKER_TYPE_END = 4;
    public static final int PICKER_TYPE_REASON = 8;
    /**
     * Picker mode, one of the PICKER_TYPE constants. Any other value gives the second wheel a
     * single empty entry.
     */
    private final int resourceId;

    /**
     * The order of calls matters: findViews needs mView from initView, and initData reads and
     * hides the views that findViews looks up. startEndDate must be non-null.
     */
    public NumberPickerPopupWindow(Context context, Map<String, String> startEndDate, int id) {
        super(context);
        mContext = context;
        resourceId = id;
        selDate2 = startEndDate.get("selStartDate");//开始日期
        selEndDate2 = startEndDate.get("selStartTime");//开始时间
        selEndDate3 = startEndDate.get("selEndDate");
        selEndTime = startEndDate.get("selEndTime");
        selReason = startEndDate.get("selReason");
        initView();
        findViews();
        initData();
    }

    private void initData() {
        mDate = Calendar.getInstance();
        String[] mDisplayedValuesSecond = {""};
        // defaultTimeSet runs only for its side effects on selDate, secondCurrent and visibility,
        // and its return value is dropped. initSecondData may then overwrite selDate and
        // secondCurrent with saved choices, so a saved choice wins over the default.
        defaultTimeSet();
        mDisplayedValuesSecond = initSecondData();

        // The range runs from 0 to length-1, so the wheel value indexes the displayed strings
        // directly. secondResult is preset so that confirming without scrolling sends the
        // preselected entry.
        mSecondNp.setMinValue(0);
        mSecondNp.setMaxValue(mDisplayedValuesSecond.length - 1);
        mSecondNp.setValue(secondCurrent);
        mSecondNp.setDisplayedValues(mDisplayedValuesSecond);
        mSecondNp.setWrapSelectorWheel(false);
        secondResult = mDisplayedValuesSecond[secondCurrent];

        // Only the date modes keep this column visible, because REASON hides it in defaultTimeSet.
        // A maximum of 6 gives seven slots, one for each label that updateDate builds.
        if (mFristLi.getVisibility() == View.VISIBLE) {
            mFristNp.setMaxValue(6);
            mFristNp.setMinValue(0);
            updateDate();
            mFristNp.setWrapSelectorWheel(false);
        }
    }

    /**
     * 默认的时间
     */
    private String[] defaultTimeSet() {
        String[] mDisplayedValuesSecond = {""};
        // START centers the date wheel on today with the first time slot. END does the same unless
        // a start is saved; then loadTime centers the wheel on the start's date and picks the slot
        // with the same index as the start time, so a start at 13:00 preselects 17:30. REASON
        // hides the date column and preselects index 1.
        switch (resourceId) {
            case PICKER_TYPE_START:
                mDisplayedValuesSecond = new String[]{"9:00", "13:00"};
                selDate = mDate.getTimeInMillis();
                defaultDate();
                secondCurrent = 0;
                defaultTime = mDisplayedValuesSecond[secondCurrent];
                mTheDayLi.setVisibility(View.VISIBLE);
                break;
            case PICKER_TYPE_END:
                mDisplayedValuesSecond = new String[]{"12:00", "17:30"};
                selDate = mDate.getTimeInMillis();
                if (selDate2 != null && !selDate2.equals("")) {
                    defaultDate();
                    loadTime(selDate2, selEndDate2);
                    defaultTime = mDisplayedValuesSecond[secondCurrent];
                }
                mTheDayLi.setVisibility(View.VISIBLE);
                break;
            case PICKER_TYPE_REASON:
                mDisplayedValuesSecond = new String[]{"\u5916\u52e4\u53bb\u6df1\u5733", "\u5916\u52e4\u53bb\u9999\u6e2f", "\u5176\u4ed6\uff08\u5728\u5907\u6ce8\u4e2d\u8bf4\u660e\u539f\u56e0\uff09"};
                mFristLi.setVisibility(View.GONE);
                mFristNp.setVisibility(View.GONE);
                mTheDayLi.setVisibility(View.GONE);
                mCenterLineV.setVisibility(View.GONE);
                secondCurrent = 1;
                mCancelLi.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return mDisplayedValuesSecond;
    }

    /**
     * Builds the same seven labels as updateDate and keeps the middle one, which is selDate's own
     * label. It does not touch any wheel.
     */
    private void defaultDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(selDate);
        cal.add(Calendar.DAY_OF_YEAR, -4);
        String[] mDisplayedValues = new String[7];
        for (int i = 0; i < 7; i++) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            mDisplayedValues[i] = (String) DateFormat.format("yy\u5e74MM\u6708dd\u65e5 E", cal);
        }
        defaultDate = mDisplayedValues[3];
    }

    /**
     * Index preselected on the second wheel. defaultTimeSet and loadTime set it, and initData
     * reads it once.
     */
    private int secondCurrent = 0;

    /**
     * 设置时间
     */
    private String[] initSecondData() {
        String[] mDisplayedValuesSecond = {""};
        // Uses the saved choice for this mode when one exists: START uses the saved start, END
        // uses the saved end, and REASON uses the saved reason. Otherwise the defaults stay as
        // they are.
        switch (resourceId) {
            case PICKER_TYPE_START: {
                mDisplayedValuesSecond = new String[]{"9:00", "13:00"};
                if (selDate2 != null && !selDate2.equals("")) {
                    loadTime(selDate2, selEndDate2);
                    mTheDayLi.setVisibility(View.VISIBLE);
                }
            }
            break;
            case PICKER_TYPE_END: {
                mDisplayedValuesSecond = new String[]{"12:00", "17:30"};
                if (selEndDate3 != null && !selEndDate3.equals("")) {
                    loadTime(selEndDate3, selEndTime);
                    mTheDayLi.setVisibility(View.VISIBLE);
                }
            }
            break;
            case PICKER_TYPE_REASON: {
                mDisplayedValuesSecond = new String[]{"\u5916\u52e4\u53bb\u6df1\u5733", "\u5916\u52e4\u53bb\u9999\u6e2f", "\u5176\u4ed6\uff08\u5728\u5907\u6ce8\u4e2d\u8bf4\u660e\u539f\u56e0\uff09"};
                if (selReason != null && !selReason.equals("")) {
                    loadTime(null, selReason);
                    mCancelLi.setVisibility(View.VISIBLE);
                }
            }
            break;
            default: {
            }
            break;
        }
        return mDisplayedValuesSecond;
    }

    /**
     * secondDate must be non-null because equals is called on it. A date that fails to parse
     * leaves selDate unchanged. Each time maps to its position in its own mode's list, so 9:00 and
     * 12:00 give 0, and 13:00 and 17:30 give 1. The three reason labels give 0 to 2, and an
     * unmatched string leaves secondCurrent unchanged.
     */
    private void loadTime(String fristDate, String secondDate) {
        if (fristDate != null && !fristDate.equals("")) {
            String dateLast = stringToDate(fristDate);
            try {
                selDate = Utils.TimeUtils.stringToLong(dateLast, dateFormat);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (secondDate.equals("9:00")) {
            secondCurrent = 0;
        } else if (secondDate.equals("13:00")) {
            secondCurrent = 1;
        } else if (secondDate.equals("12:00")) {
            secondCurrent = 0;
        } else if (secondDate.equals("17:30")) {
            secondCurrent = 1;
        } else if (secondDate.equals("\u5916\u52e4\u53bb\u6df1\u5733")) {
            secondCurrent = 0;
        } else if (secondDate.equals("\u5916\u52e4\u53bb\u9999\u6e2f")) {
            secondCurrent = 1;
        } else if (secondDate.equals("\u5176\u4ed6\uff08\u5728\u5907\u6ce8\u4e2d\u8bf4\u660e\u539f\u56e0\uff09")) {
            secondCurrent = 2;
        }
    }

    /**
     * Starts four days back and adds one day before each label, which covers selDate-3 to
     * selDate+3. For example, a selDate on the 10th gives the 7th to the 13th, with the 10th at
     * index 3. The wheel is then set back to index 3, so every scroll ends in the middle, and
     * fristResult takes the middle label.
     */
    private void updateDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(selDate);
        cal.add(Calendar.DAY_OF_YEAR, -4);
        mFristNp.setDisplayedValues(null);
        String[] mDisplayedValues = new String[7];
        for (int i = 0; i < 7; i++) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            mDisplayedValues[i] = (String) DateFormat.format("yy\u5e74MM\u6708dd\u65e5 E", cal);
        }
        mFristNp.setDisplayedValues(mDisplayedValues);
        mFristNp.setValue(3);
        fristResult = mDisplayedValues[3];
        mFristNp.invalidate();
    }

    /**
     * The current selections sent on confirm. fristResult stays empty in REASON mode because the
     * date wheel is never filled there.
     */
    private String fristResult = "";
    private String secondResult = "";

    /**
     * 初始化 PopupWindow 界面
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.pop_window_numberpicker, null);
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // Partly transparent black backdrop behind the full-screen content.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }

    private void findViews() {
        mTheDayLi = (LinearLayout) mView.findViewById(R.id.numberpicker_theday_ll);
        mCancelLi = (LinearLayout) mView.findViewById(R.id.numberpicker_cancel_ll);
        mSureLi = (LinearLayout) mView.findViewById(R.id.numberpicker_sure_ll);
        mFristLi = (LinearLayout) mView.findViewById(R.id.numberpicker_first_ll);
        mSecondLi = (LinearLayout) mView.findViewById(R.id.numberpicker_second_ll);
        mCenterLineV = mView.findViewById(R.id.numberpicker_centerline_v);
        mFristNp = (NumberPicker) mView.findViewById(R.id.numberpicker_first_np);
        mFristNp.setOnValueChangedListener(this);
        // Keeps the wheel's child views from taking focus.
        mFristNp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mSecondNp = (NumberPicker) mView.findViewById(R.id.numberpicker_second_np);
        mSecondNp.setOnValueChangedListener(this);
        mSecondNp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout ll_back_hint = (LinearLayout) mView.findViewById(R.id.ll_back_hint);
        // Tapping this area closes the popup without reporting anything.
        ll_back_hint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        mTheDayLi.setOnClickListener(this);
        mCancelLi.setOnClickListener(this);
        mSureLi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The "today" control centers the date wheel on the current time and leaves the time slot
        // as it is.
        if (mTheDayLi == v) {
            mDate = Calendar.getInstance();
            selDate = mDate.getTimeInMillis();
            updateDate();
        } else if (mSureLi == v) {
            resOnClick(fristResult, secondResult);
        } else if (mCancelLi == v) {
            dismiss();
        }
    }

    private void resOnClick(String fristDate, String secondDate) {
        switch (resourceId) {
            case PICKER_TYPE_START: {
                int isIntercept;
                // With a saved end, the chosen start is checked against that end. A result of 3
                // means the start is before the end, so the saved end is reported again along with
                // the new start. A start at or after the end gives 0 and is reported with null end
                // keys. Without a saved end, choosing the saved start again gives 1 and an
                // all-null map.
                if (selEndDate3 != null && !selEndDate3.equals("")) {
                    isIntercept = timeComparison(selEndDate3, selEndTime, fristDate, secondDate, resourceId);
                } else {
                    isIntercept = timeComparison(selDate2, selEndDate2, fristDate, secondDate, resourceId);
                }

                if (isIntercept == 3) {
                    isIntercept(0, fristDate, secondDate, selEndDate3, selEndTime, null);
                } else {
                    isIntercept(isIntercept, fristDate, secondDate, null, null, null);
                }
            }
            break;
            case PICKER_TYPE_END: {

                // The chosen end is checked against the saved start. An earlier end gives 2, shows
                // a dialog and returns before dismiss, so the popup stays open. An identical end
                // gives an all-null map. A later end, or no saved start, reports only the end
                // keys.
                int isIntercept = timeComparison(selDate2, selEndDate2, fristDate, secondDate, resourceId);
                if (isIntercept(isIntercept, null, null, fristDate, secondDate, null))
                    return;
            }
            break;
            case PICKER_TYPE_REASON: {
                // Choosing the saved reason again reports an all-null map. Any other reason is
                // reported under selReason.
                if (selReason != null && selReason.equals(secondResult)) {
                    addData(null, null, null, null, null);
                } else {
                    addData(null, null, null, null, secondResult);
                }
            }
            break;
            default: {
            }
            break;
        }
        dismiss();
    }

    private boolean isIntercept(int isIntercept, String fristDate,
                                String secondDate, String fristDate2, String secondDate2,
                                String selReason2) {
        // Returns true only for code 2, which reports nothing. Code 1 reports an all-null map, and
        // any other code reports the values given.
        boolean isIntercept2 = false;
        if (isIntercept == 2) {
            isIntercept2 = true;
        } else if (isIntercept == 1) {
            addData(null, null, null, null, null);
        } else {
            addData(fristDate, secondDate, fristDate2, secondDate2, selReason2);
        }
        return isIntercept2;
    }

    private void addData(String fristDate, String secondDate,
                         String fristDate2, String secondDate2, String selReason2) {
        // The keys match the ones the constructor reads, and fields that were not chosen are
        // stored with null values.
        Map<String, String> timeMap = new HashMap<String, String>();
        timeMap.put("selStartDate", fristDate);
        timeMap.put("selStartTime", secondDate);
        timeMap.put("selEndDate", fristDate2);
        timeMap.put("selEndTime", secondDate2);
        timeMap.put("selReason", selReason2);
        // Without a listener the result is dropped, but the popup is still dismissed.
        if (onResultListener != null) {
            onResultListener.onResultClick(timeMap, resourceId);
        }
    }

    /**
     * Dates are compared first; times matter only when the dates are equal. Returns 0 if the
     * second pair is not earlier, or if either date is empty or unparsable. Returns 1 for an
     * identical date and time, except when a start is compared with an existing end, which gives
     * 0. Returns 2 when the second pair is earlier, after showing the error dialog. Returns 3
     * instead of 2 when a start is compared with an existing end, and 0 when a start is compared
     * with the saved start.
     */
    private int timeComparison(String fristDate, String fristTime,
                               String secondDate, String secondTime, int resourceId) {
        int isIntercept = 0;
        if (fristDate != null && !fristDate.equals("") && secondDate != null && !secondDate.equals("")) {
            // stringToDate removes the weekday suffix from each label. Dates and times are parsed
            // with separate patterns, so each can be compared on its own.
            String dateFrist = stringToDate(fristDate);
            String dateSecond = stringToDate(secondDate);
            try {
                long fristDateTime = Utils.TimeUtils.stringToLong(dateFrist, dateFormat);
                long fristTimeTime = Utils.TimeUtils.stringToLong(fristTime, timeFormat);
                long secondDateTime = Utils.TimeUtils.stringToLong(dateSecond, dateFormat);
                long secondTimeTime = Utils.TimeUtils.stringToLong(secondTime, timeFormat);
                if (secondDateTime == fristDateTime) {
                    if (secondTimeTime < fristTimeTime) {
                        // Example: a saved end on the 10th at 17:30 and a chosen start on the 10th
                        // at 9:00 have the same date and an earlier time, and an end exists, so
                        // the result is 3.
                        if (resourceId == PICKER_TYPE_START && selEndDate3 != null && !selEndDate3.equals("")) {
                            isIntercept = 3;
                        } else if (resourceId != PICKER_TYPE_START) {
                            showDialog(U.getString(R.string.numberpicker_endtime));//时间日期错误提示窗口
                            isIntercept = 2;
                        }
                    } else if (secondTimeTime == fristTimeTime) {
                        if (resourceId == PICKER_TYPE_START && selEndDate3 != null && !selEndDate3.equals("")) {
                            isIntercept = 0;
                        } else {
                            isIntercept = 1;
                        }
                    }
                } else if (secondDateTime < fristDateTime) {
                    if (resourceId == PICKER_TYPE_START && selEndDate3 != null && !selEndDate3.equals("")) {
                        isIntercept = 3;
                    } else if (resourceId != PICKER_TYPE_START) {
                        showDialog(U.getString(R.string.numberpicker_enddate));//时间日期错误提示窗口
                        isIntercept = 2;
                    }
                }
            } catch (ParseException e) {
                // A parse failure leaves the result at 0, so the choice is reported as if it were
                // valid.
                e.printStackTrace();
            }
        }
        return isIntercept;
    }

    /**
     * Keeps everything up to and including the first split character, which is also the last
     * character of dateFormat. This drops the weekday suffix that wheel labels carry. If the
     * character is absent, indexOf gives -1 and the result is an empty string. Callers pass
     * non-null input.
     */
    private String stringToDate(String fristDate) {
        String split = "\u65e5";
        int defaultDate = fristDate.indexOf(split) + 1;
        String dateFrist = fristDate.substring(0, defaultDate);
        return dateFrist;
    }

    /**
     * 时间日期错误提示窗口
     */
    private void showDialog(String promptStr) {

        // The dialog opens over the popup, and its single button only closes the dialog.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
        final AlertDialog alert = alertBuilder.create();
        alert.setMessage(promptStr);
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    /**
     * NumberPicker 数值改变事件
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal,
                              EditText editText) {
        String hint = "";
        // Example: scrolling from index 3 to 4 adds one day, and updateDate then rebuilds the
        // labels around the new date and sets the wheel back to 3. As a result, scrolling keeps
        // moving through dates in both directions even though wrapping is off. selDate is 0 only
        // if no mode set it, and then mDate keeps its own time.
        if (mFristNp == picker) {
            hint = "Frist\uff1a";
            if (selDate != 0) {
                mDate.setTimeInMillis(selDate);
            }
            mDate.add(Calendar.DAY_OF_YEAR, newVal - oldVal);
            selDate = mDate.getTimeInMillis();
            updateDate();
        } else if (mSecondNp == picker) {
            // The time or reason is read from the text of the EditText passed in, not looked up by
            // index.
            secondResult = editText.getText().toString();
            hint = "Second\uff1a";
        }
        Utils.L.d("YH", hint + "----\u539f\u6765\u7684\u503c " + oldVal + "--\u65b0\u503c: " + newVal);
        Utils.L.d("YH", hint + editText.getText().toString());
    }

    /**
     * Receives the result map on confirm. It can be set through the setter or directly, since the
     * field is public.
     */
    public OnResultListener onResultListener;

    public OnResultListener getOnResultListener() {
        return onResultListener;
    }

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    /**
     * 接口监听
     *
     */
    public interface OnResultListener {
        /**
         * Gets the result map and the mode id that was passed to the constructor.
         */
        void onResultClick(Map<String, String> timeMap, int resoutceId);
    }
}
