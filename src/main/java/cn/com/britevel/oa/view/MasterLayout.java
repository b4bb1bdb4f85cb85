/*
 * Draws a round button as a stack of centered image layers and switches it between a waiting,
 * running, paused, error and complete look. The constructors build the children, paints and
 * animations, then size everything from the screen. displayMetrics computes the square side pix
 * and the tick path that init draws into bitmaps, so it must run before init. init adds the layers
 * bottom to top: fill disc, icon, gapped arc, full ring, then cusview. Callers pick a look with
 * the on…Animation methods, which swap the icon bitmap, toggle visibility and forward to cusview.
 */
package cn.com.britevel.oa.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.utils.Utils;

public class MasterLayout extends FrameLayout implements View.OnClickListener {
    /**
     * Topmost child, added last in init and hidden until a running or paused look shows it; it is
     * created with this layout passed in.
     */
    public CusImage cusview;
    private android.view.animation.AnimationSet out;
    private RotateAnimation arcRotation;
    private android.view.animation.AnimationSet in;
    private ScaleAnimation new_scale_in;
    private AlphaAnimation fade_in;
    private AlphaAnimation fade_out;
    private ScaleAnimation scale_in;
    private ScaleAnimation scale_out;
    private ImageView iv_icon,iv_fullCircle,iv_arc, iv_fillCircle;
    /**
     * Side in pixels of every generated bitmap. It is zero until displayMetrics sets it and must
     * be positive before init, because Bitmap.createBitmap rejects a zero size.
     */
    private int pix = 0;
    /**
     * Fraction of the screen area the button's square covers. It is read once by displayMetrics
     * during construction, so changing it later does not resize bitmaps already drawn.
     */
    public double circleSize = 0.0066;
    private Paint color_strokePaint;
    private Paint color_completePaint;
    private Path completePath;
    private Bitmap icon_downBitmap;
    private Bitmap icon_pauseBitmap;
    private Bitmap icon_completeBitmap;
    private RectF rect;
    private Paint color_fillPaint;
    public MasterLayout(Context context) {
        super(context);
        setOnClickListener(this);
        setBackgroundColor(0xff00ffff);
        // Order matters: setPaint and displayMetrics must finish before init, which draws with the
        // paints and sizes its bitmaps by pix.
        initialise();
        setPaint();
        setAnimation();
        displayMetrics();
        init();
    }


    public MasterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        // Same sequence as the one-argument constructor, but no background color is set.
        initialise();
        setPaint();
        setAnimation();
        displayMetrics();
        init();
    }
    private void initialise() {
        cusview = new CusImage(getContext(), this);
        iv_icon = new ImageView(getContext());
        iv_fullCircle = new ImageView(getContext());
        iv_arc = new ImageView(getContext());
        iv_fillCircle = new ImageView(getContext());

        cusview.setClickable(false);
        iv_icon.setClickable(false);
        iv_fullCircle.setClickable(false);
        iv_arc.setClickable(false);
        iv_fillCircle.setClickable(false);
        // Children are non-clickable, so taps land on this layout, whose onClick does nothing.
        setClickable(true);
    }
    private void setPaint() {
        color_strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Light-gray ring stroke shared by the arc and full-circle bitmaps; dip2px converts 3dp to
        // pixels.
        color_strokePaint.setColor(Color.rgb(228, 228, 228));
        color_strokePaint.setStrokeWidth(Utils.DisplayUtil.dip2px(3.0f));
        color_strokePaint.setStyle(Paint.Style.STROKE);
        color_strokePaint.setAntiAlias(true);
        color_completePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Thicker stroke used only for the tick path drawn in init.
        color_completePaint.setColor(Color.rgb(255, 182, 3));
        color_completePaint.setStrokeWidth(Utils.DisplayUtil.dip2px(6.0f));
        color_completePaint.setStyle(Paint.Style.STROKE);
        color_completePaint.setAntiAlias(true);
        color_fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Solid white disc for the fill layer that onCompleteAnimation reveals.
        color_fillPaint.setColor(Color.WHITE);
        color_fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        color_fillPaint.setAntiAlias(true);
    }
    private void setAnimation() {
        // One full turn about the view centre in 500 ms; when it ends, the icon plays the out set.
        arcRotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        arcRotation.setDuration(500);
        in = new android.view.animation.AnimationSet(true);
        out = new android.view.animation.AnimationSet(true);
        out.setInterpolator(new AccelerateDecelerateInterpolator());
        in.setInterpolator(new AccelerateDecelerateInterpolator());
        scale_in = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Grows from normal to triple size while fading, so the icon bursts outward over 150 ms.
        scale_out = new ScaleAnimation(1, 3, 1, 3, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        new_scale_in = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Pops from nothing to full size in 200 ms; its listener has empty callbacks.
        new_scale_in.setDuration(200);
       
        fade_in = new AlphaAnimation(0.0f, 1.0f);
        fade_out = new AlphaAnimation(1.0f, 0.0f);
        scale_in.setDuration(150);
        scale_out.setDuration(150);

        fade_in.setDuration(150);
        fade_out.setDuration(150);
        in.addAnimation(scale_in);
        in.addAnimation(fade_in);
        out.addAnimation(fade_out);
        out.addAnimation(scale_out);
        arcRotation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_icon.startAnimation(out);
            }
        });
        out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // After the icon has faded out, it is reset to the pause image and shown with the
                // ring and cusview. This is the same end state that onStartAnimation sets
                // directly.
                iv_icon.setImageBitmap(icon_pauseBitmap);
                
                iv_icon.setVisibility(View.VISIBLE);
                iv_fullCircle.setVisibility(View.VISIBLE);
                cusview.setVisibility(View.VISIBLE);
                cusview.onReset();
            }
        });
        new_scale_in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }
    private void displayMetrics() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int screen_width = metrics.widthPixels;
        int screen_height = metrics.heightPixels;

        // Screen area in pixels, e.g. 1080 × 1920 = 2,073,600, which a float holds exactly.
        float scarea = screen_width * screen_height;
        // Side of a square covering circleSize of the screen: sqrt(2,073,600 × 0.0066) ≈ 116.98,
        // truncated to 116.
        pix = (int) (Math.sqrt((double) scarea * circleSize));

        // Tick built from fractions of pix with integer division. For pix 116 its points are
        // (34,58), (52,72) and (75,40), dipping then rising because y grows downward.
        completePath = new Path();
        completePath.moveTo(pix * 30 / 100, pix * 50 / 100);
        completePath.lineTo(pix * 45 / 100, pix * 625 / 1000);
        completePath.lineTo(pix * 65 / 100, pix * 350 / 1000);

    }

    public void init() {

        // One shared params object centers every layer with a 5dp margin. Since every generated
        // bitmap is pix square, the layers line up.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        int margins=Utils.DisplayUtil.dip2px(5.0f);
        lp.setMargins(margins,margins,margins,margins);
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;

        Bitmap fullCircleBitmap = Bitmap.createBitmap(pix, pix, conf);
        Bitmap arcBitmap = Bitmap.createBitmap(pix, pix, conf);
        Bitmap fillCircleBitmap = Bitmap.createBitmap(pix, pix, conf);

        // Inset 5% per side so the stroked ring is not clipped at the bitmap edge; for pix 116 the
        // oval spans 5.8 to 110.2.
        float startx = (float) (pix * 0.05);
        float endx = (float) (pix * 0.95);
        float starty = (float) (pix * 0.05);
        float endy = (float) (pix * 0.95);
        rect = new RectF(startx, starty, endx, endy);

        // The casts require these resources to be plain bitmaps; any other drawable type throws
        // ClassCastException.
        icon_downBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.file_down)).getBitmap();
        icon_pauseBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.file_stop)).getBitmap();

        icon_completeBitmap = Bitmap.createBitmap(pix, pix, conf);
        Canvas fillCircleCanvas = new Canvas(fillCircleBitmap);
        fillCircleCanvas.drawArc(rect, 0, 360, false, color_fillPaint);

        iv_fillCircle.setImageBitmap(fillCircleBitmap);
        // Hidden until onCompleteAnimation; added first so it sits under every other layer.
        iv_fillCircle.setVisibility(View.GONE);

        addView(iv_fillCircle, lp);

        iv_icon.setImageBitmap(icon_downBitmap);
        addView(iv_icon, lp);

        // The tick bitmap is never added as a view; it becomes the icon image in
        // onCompleteAnimation.
        Canvas icon_completeCanvas = new Canvas(icon_completeBitmap);
        icon_completeCanvas.drawPath(completePath, color_completePaint);

        Canvas arcCanvas = new Canvas(arcBitmap);
        // Angles run clockwise from three o'clock, so starting at -80 and sweeping 340 ends at
        // 260. This leaves a 20-degree gap centred on twelve o'clock.
        arcCanvas.drawArc(rect, -80, 340, false, color_strokePaint);
        iv_arc.setImageBitmap(arcBitmap);
        addView(iv_arc, lp);

        Canvas fullCircleCanvas = new Canvas(fullCircleBitmap);
        fullCircleCanvas.drawArc(rect, 0, 360, false, color_strokePaint);
        iv_fullCircle.setImageBitmap(fullCircleBitmap);
        
       
        // Added after the arc, so the full ring draws over it where both are visible.
        addView(iv_fullCircle, lp);

        cusview.setVisibility(View.GONE);
        addView(cusview, lp);
    }
    @Override
    public void onClick(View view) {

    }
    /**
     * Waiting look: shows the gapped arc and the down icon, and hands the rest to cusview.onWiat.
     * Nothing here hides the full ring.
     */
    public void onWiatAnimation(){
        cusview.onWiat();
        iv_arc.setVisibility(View.VISIBLE);
        iv_icon.setImageBitmap(icon_downBitmap);
    }
    /**
     * Running look set without animation: the icon, full ring and cusview become visible, and
     * cusview is reset.
     */
    public void onStartAnimation(){
        iv_icon.setVisibility(View.VISIBLE);
        iv_icon.setImageBitmap(icon_pauseBitmap);
        
        
        iv_fullCircle.setVisibility(View.VISIBLE);
        cusview.setVisibility(View.VISIBLE);
        cusview.onReset();
    }
    /**
     * Swaps the icon and resets cusview but leaves visibility untouched, so it relies on a look
     * that already shows them.
     */
    public void onDownAnimation(){
        iv_icon.setImageBitmap(icon_pauseBitmap);
        cusview.onReset();
    }
    public void onPauseAnimation(){
       
        // Keeps cusview visible after pausing it and shows the down icon again.
        cusview.onPause();
        cusview.setVisibility(View.VISIBLE);
        iv_icon.setImageBitmap(icon_downBitmap);
    }
    public void onErrorAnimation(){
        // Like the paused look, but cusview is hidden, leaving only the icon and ring layers.
        cusview.onPause();
        cusview.setVisibility(View.GONE);
        iv_icon.setImageBitmap(icon_downBitmap);
    }
    public void onCompleteAnimation(){
       
        // Hides cusview, reveals the white disc beneath and puts the tick bitmap in the icon slot.
        // The ring layers keep whatever visibility they had.
        cusview.setVisibility(View.GONE);
        iv_fillCircle.setVisibility(View.VISIBLE);
        iv_icon.setImageBitmap(icon_completeBitmap);
      
    }
   
   
}
