/*
 * Draws a circular chart that starts as a spinning loading ring with a percentage label and, once
 * setData is called, switches to a pie of sized slices with a colour legend below it. onDraw picks
 * the mode from isProgressRunning. The ring branch reposts a redraw every 5 ms and turns the arc 4
 * degrees per frame. setData clears the flag, turns each item's size into a start and sweep angle,
 * and invalidates. Geometry is computed once, on first measure, from the screen width and the
 * scale field.
 */
package cn.com.britevel.oa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class PieChartView extends View {
	
	/*总的控件高度与宽度之比*/
	private float scale = 0.8f;
	
	private int screen_width;
	
	private int screen_height;
	
	private float cakeView_width;
	
	private float cakeView_height;
	
	private float padding_left;
	
	private float padding_top;
	
	private Context mContext;
	
	private Paint progress_paint;
	
	/**
	 * Slice and legend colours, picked by index modulo 3, so a fourth item reuses the first
	 * colour.
	 */
	private int[] cakeColors = new int[]{Color.argb(255, 239, 163, 51),Color.argb(255, 198, 217, 241), Color.argb(255, 238, 236, 225)};
	
	/**
	 * Index 0 colours the full background ring; index 1 colours the moving arc and the percentage
	 * text.
	 */
	private int[] progressColors = new int[]{Color.argb(255, 214, 215, 215),Color.argb(255, 183, 183, 183)};
	
	
	private List<AngleValue> angleValues;
	
	/**
	 * Ring thickness in pixels. drawProgress restores it every frame because the text step sets
	 * the shared paint to width 2.
	 */
	private float strokeWidth = 20;
	
	/**
	 * Degrees clockwise from the positive x axis. scheduleRedraw advances it by 4 and keeps it in
	 * the range 0 up to but not including 360.
	 */
	private float progressStartAngle = 0;
	
	private float progressSweepAngle = 60;

	/*是否正在加载*/
	private boolean isProgressRunning = true;

	private List<CakeViewValue> cakeViewValues;
	
	/**
	 * Half the height of cakeDrawView; the loading ring and the pie share this radius.
	 */
	private float cakeViewRadius;
	
	/**
	 * Canvas of the onDraw call in progress. drawProgress draws through it, so drawProgress must
	 * only run from onDraw.
	 */
	private Canvas mCanvas;
	
	/**
	 * Square bounds centred in the chart area, where the ring and the slices are drawn.
	 */
	private RectF cakeDrawView;

	/**
	 * A fraction of the total, not degrees: in setData any slice below 1 percent is widened to 360
	 * * 0.01 = 3.6 degrees.
	 */
	private final float MIN_ANGLE = 0.01f;

	private float current_progress = 0;

	/**
	 * Set by setMax. 0 means no maximum was set, and setProgress then treats its input as a
	 * percentage.
	 */
	private float total_progress = 0;
	
	private String current_progress_string = "0";
	
	/**
	 * Chart area before shrinking; drawCake places the legend row below its bottom edge.
	 */
	private RectF pieChartRectF;
	
	public PieChartView(Context context) {
		super(context);
		mContext = context;
		initUtils(context);
	}
	
	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initUtils(context);
	}
	
	public PieChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initUtils(context);
	}
	
	private void initUtils(final Context context){
		isProgressRunning = true;
		progress_paint = new Paint();
		progress_paint.setAntiAlias(true);
		progress_paint.setStrokeWidth(strokeWidth);
		progress_paint.setStyle(Paint.Style.STROKE);
	}
	
	/**
	 * Until setData runs, each frame draws the loading ring and queues the next frame, so the
	 * animation keeps itself going. After setData only the pie is drawn and no more frames are
	 * queued.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mCanvas = canvas;
		if (isProgressRunning){
			drawProgress();
		}else{
			drawCake(canvas);
		}
		if(isProgressRunning){
			scheduleRedraw();
		}
	}
	
	/**
	 * 宽度取屏幕宽度，高度按scale计算，不受measureSpec约束
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// initSize must run first because it is what fills screen_width. On a 1080 pixel wide
		// screen with scale 0.8 the height is 864 pixels plus 15 dp.
		initSize();
		int measuredHeight = 0, measuredWidth = 0;
		measuredWidth = screen_width;
		measuredHeight = (int)(screen_width*scale)+dip2px(15);
		int  widthMode         = MeasureSpec.getMode(widthMeasureSpec);
		int  heightMode        = MeasureSpec.getMode(heightMeasureSpec);
        int  widthSize         = MeasureSpec.getSize(widthMeasureSpec);
        int  heightSize        = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
	
	/**
	 * Turns the loading arc 4 degrees per frame and wraps it past 360, so 358 goes to 362 and then
	 * to 2. The 5 ms delayed invalidate triggers the next onDraw.
	 */
	private void scheduleRedraw() {
		float tmpAngle = progressStartAngle + 4;
		if(tmpAngle < 360){
			
		}else if(tmpAngle == 360){
			tmpAngle = 0;
		}else{
			tmpAngle = tmpAngle-360;
		}
		progressStartAngle = tmpAngle;
		postInvalidateDelayed(5);
	}

	/**
	 * The body runs once per view, guarded by hasInitSize. With a 1000 pixel screen and scale 0.8,
	 * the chart area is 900 by 720 at left 45. getScaleRectF shrinks it to (135, 72, 855, 648),
	 * which gives radius 288.
	 */
	private void initSize(){
		if(hasInitSize == false){
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			screen_width = wm.getDefaultDisplay().getWidth();
			screen_height = wm.getDefaultDisplay().getHeight();
			cakeView_width = screen_width*0.9f;
			cakeView_height = cakeView_width*scale;
			padding_left = cakeView_width*0.1f/2f;
			padding_top = 0;
			pieChartRectF = new RectF(padding_left, padding_top,cakeView_width + padding_left, cakeView_height + padding_top);
			cakeDrawView = getScaleRectF(pieChartRectF);
			cakeViewRadius = (cakeDrawView.bottom - cakeDrawView.top)/2f;
			// Narrows the bounds to a square of side 2 * radius around the same centre, so arcs
			// come out as circles, not ovals. In the 1000 pixel example this gives (207, 72, 783,
			// 648).
			cakeDrawView.set(cakeDrawView.centerX() - cakeViewRadius, cakeDrawView.top, cakeDrawView.centerX() + cakeViewRadius, cakeDrawView.bottom);
			hasInitSize = true;
		}
	}
	
	private void startLoadingProgress(){
			float tmpAngle = progressStartAngle+progressSweepAngle;
			if(tmpAngle < 360){
				
			}else if(tmpAngle == 360){
				tmpAngle = 0;
			}else{
				tmpAngle = tmpAngle-360;
			}
			progressStartAngle = tmpAngle;
			mCanvas.drawArc(cakeDrawView, progressStartAngle, progressSweepAngle, false, progress_paint);
	}
	
	/**
	 * Draws the grey track as a full circle, then the darker 60 degree arc at the current angle,
	 * then the text. The paint is shared, so each step sets its own colour, width and style.
	 */
	private void drawProgress(){
		isProgressRunning = true;
		progress_paint.setStrokeWidth(strokeWidth);
		progress_paint.setStyle(Paint.Style.STROKE);
		progress_paint.setColor(progressColors[0]);
		mCanvas.drawCircle(cakeDrawView.centerX(), cakeDrawView.centerY(), cakeViewRadius, progress_paint);
		progress_paint.setColor(progressColors[1]);
		mCanvas.drawArc(cakeDrawView, progressStartAngle, progressSweepAngle, false, progress_paint);
		/*绘制文字*/
		progress_paint.setTextSize(dip2px(15));
		progress_paint.setColor(progressColors[1]);
		progress_paint.setStrokeWidth(2);
		progress_paint.setStyle(Paint.Style.FILL);
		// drawText positions by the baseline start, so shifting 7 dp left and 7 dp down from the
		// centre puts a short label roughly in the middle.
		mCanvas.drawText(current_progress_string+"%", cakeDrawView.centerX()-dip2px(7), cakeDrawView.centerY()+dip2px(7), progress_paint);
	}
	
	private boolean hasInitSize = false;
	
	/**
	 * Requires setData to have run, because angleValues and cakeViewValues are only filled there.
	 */
	private void drawCake(Canvas canvas){

		Paint paint1 = new Paint(); 
		paint1.setAntiAlias(true);//设置画笔的抗锯齿效果 
		RectF tmpCakeDrawView = new RectF(cakeDrawView);
		/*绘制扇形*/
		for (int i = 0; i < angleValues.size(); i++) {
			AngleValue angleValue = angleValues.get(i);
			paint1.setColor(cakeColors[i%3]);
			canvas.drawArc(tmpCakeDrawView, angleValue.startAngle, angleValue.sweepAngle, true, paint1); 
			// After the first slice is drawn, the bounds shrink by 20 pixels on each side, so the
			// first item's slice stands out beyond the rest.
			if(i == 0){
				float inset = 20;
				tmpCakeDrawView.set(cakeDrawView.left+inset, cakeDrawView.top+inset, cakeDrawView.right-inset, cakeDrawView.bottom-inset);
			}
		}
		
		/*绘制色块*/
		RectF rectF1 = new RectF();
		// The legend row runs from 20 to 100 pixels below the chart area and is split into three
		// equal columns, one per item.
		rectF1.set(pieChartRectF.left, pieChartRectF.bottom+20, pieChartRectF.right, pieChartRectF.bottom+100);
		float width = (rectF1.right - rectF1.left)/3f;
		for (int i = 0; i < cakeViewValues.size(); i++) {
			paint1.setColor(cakeColors[i%3]);
			RectF block = new RectF(rectF1.left+i*width, rectF1.top, rectF1.left+i*width+dip2px(15), rectF1.top+dip2px(15));
			canvas.drawRect(block,paint1);
			paint1.setColor(Color.BLACK);
			paint1.setTextSize(sp2px(16f));
			canvas.drawText(cakeViewValues.get(i).title, block.right+dip2px(10), block.bottom, paint1);
			paint1.setTextSize(sp2px(18f));
			// The size is formatted as a byte count with a unit and drawn one text line below the
			// title, at the larger size.
			canvas.drawText(Formatter.formatFileSize(mContext, cakeViewValues.get(i).size), block.right+dip2px(10), block.bottom+paint1.getTextSize(), paint1);
		}
	}

	/**
	 * 计算角度
	 * @param cakeViewValues
	 */
	public void setData(List<CakeViewValue> cakeViewValues){
		// Turns off the loading ring. An empty list leaves no slices and a blank pie area. Slices
		// run clockwise from 270 degrees, the top of the circle.
		isProgressRunning = false;
		// The legend and the slices both use the reordered list from sortValue.
		angleValues = new ArrayList<PieChartView.AngleValue>();
		// The total is summed before sorting; sorting only reorders items, so the sum is the same.
		float total = 0;
		for (CakeViewValue value: cakeViewValues) {
			total = total+value.size;
		}
		cakeViewValues = sortValue(cakeViewValues);
		this.cakeViewValues = cakeViewValues;
		boolean isBorrow = false;
		float borrowBit = 0;
		for (int i = 0; i < cakeViewValues.size(); i++) {

			AngleValue angleValue = new AngleValue();
			float secend_angle = 0;
			if(i>0){
				// Each slice starts where the previous one ended.
				secend_angle = angleValues.get(i-1).startAngle+angleValues.get(i-1).sweepAngle;
			}
			// 该分段占比小于1%时角度设为1%（3.6°），差额从后面占比超过10%的分段或最后一段中扣回
			if(cakeViewValues.get(i).size/total < MIN_ANGLE){
				// Worked example with a total of 1000 and a size of 5: the share is 0.005, so the
				// slice is widened to 3.6 degrees. borrowBit grows by 10 - 5 = 5.
				isBorrow = true;
				angleValue.sweepAngle = 360 * MIN_ANGLE;
				borrowBit += (total * MIN_ANGLE - cakeViewValues.get(i).size);
				
			}else if((isBorrow && (cakeViewValues.get(i).size - borrowBit)/total > 0.1f)||i == cakeViewValues.size()-1){
				// The reduced size is used only for the angle; the caller's CakeViewValue keeps its
				// size. For example, 600 becomes 595, giving a 214.2 degree slice.
				long reducedSize = (long) (cakeViewValues.get(i).size - borrowBit);
				// Reset so that the slices after the repayment use their own sizes again.
				borrowBit = 0;
				isBorrow = false;
				angleValue.sweepAngle = 360*reducedSize/total;
			}else{
				angleValue.sweepAngle = 360*cakeViewValues.get(i).size/total;
			}
			
			/*第一段从270度开始*/
			if(i == 0){
				secend_angle = 270;
			}else{
				// Keeps start angles below 360 by wrapping, so 270 + 120 = 390 becomes 30.
				if(secend_angle/360 > 1){
					secend_angle = secend_angle % 360;
				}
			}
			
			angleValue.startAngle = secend_angle;
			angleValues.add(angleValue);
		}
		invalidate();
	}
	
	/**
	 * Moves items whose title contains 移动 to the front. Each is inserted at index 0, so those
	 * items come out in reverse input order, while the rest keep their input order. A null title
	 * throws NullPointerException.
	 */
	private List<CakeViewValue> sortValue(List<CakeViewValue> cakeViewValues) {
		List<CakeViewValue> tmp = new ArrayList<PieChartView.CakeViewValue>();
		long total = 0;
		CakeViewValue maxValue = null;
		for (CakeViewValue value: cakeViewValues) {
			if (value.title.contains("移动")) {//标题含“移动”的排在最前
				tmp.add(0,value);
				total = total + value.size;
				maxValue = value;
			}
		}
		for (CakeViewValue value: cakeViewValues) {
			if (!value.title.contains("移动")) {
				tmp.add(value);
				total = total + value.size;
				if (maxValue != null && value.size > maxValue.size) {
					maxValue = value;
				}
			}
		}
		return tmp;
	}
	
	/**
	 * Shrinks the rectangle about its centre to scale times its width and height. With scale 0.8
	 * and width 900, each side moves in by 450 * 0.2 = 90.
	 */
	private RectF getScaleRectF(RectF rectF){
		float width = rectF.right - rectF.left;
		float height =  rectF.bottom - rectF.top;
		float left = rectF.left + (width/2f)*(1-scale);
		float top = rectF.top + (height/2f)*(1-scale);
		float right = rectF.right - (width/2f)*(1-scale);
		float bottom = rectF.bottom - (height/2f)*(1-scale);
		return new RectF(left, top, right, bottom);
	}
	
	/**
	 * Start and sweep of one slice, in degrees. The list index matches the sorted cakeViewValues,
	 * and that index also picks the colour.
	 */
	private class AngleValue{
		/**开始角度**/
		float startAngle;
		/**旋转角度**/
		float sweepAngle;
	}
	
	/**
	 * An inner class, so callers create it from a chart instance, as in chart.new
	 * CakeViewValue(title, size).
	 */
	public class CakeViewValue{
		/**标题**/
		String title;
		/**大小**/
		long size;
		public CakeViewValue(String title, long size) {
			super();
			this.title = title;
			this.size = size;
		}
		
	}
	
	/**
	 * Rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5 + 0.5, truncated to 23.
	 */
	private int dip2px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px, rounded the same way.
	 */
	private int px2dip(float pxValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 将px值转换为sp值，保证文字大小不变
	 * 
	 * @param pxValue
	 * @return
	 */
	public int px2sp(float pxValue) {
		// scaledDensity includes the user's font size setting, so the result follows it.
		final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * 将sp值转换为px值，保证文字大小不变
	 * 
	 * @param spValue
	 * @return
	 */
	public int sp2px(float spValue) {
		// For example, 16 sp at scaledDensity 2 gives 32 pixels.
		final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * With max 200, progress 50 yields 25 and the label "25". No invalidate is issued here; the
	 * next loading frame picks up the new label.
	 */
	public void setProgress(float progress) {
		if(0 != total_progress){
			current_progress = progress/total_progress*100;
		}else{
			current_progress = progress/100*100;
		}
		current_progress_string = ""+(int)current_progress;
	}

	/**
	 * Zero is refused because setProgress divides by this value.
	 */
	public void setMax(float max) {
		if(max==0){
			throw new RuntimeException("设置进度条的最大值为0");
		}else{
			total_progress = max;
		}
	}
	
	/**设置高度与宽度之比*/
	public void setScale(float scale) {
		// After initSize has run, only onMeasure reads this again, so the chart geometry keeps the
		// old ratio once the view has been measured.
		this.scale = scale;
	}
}
