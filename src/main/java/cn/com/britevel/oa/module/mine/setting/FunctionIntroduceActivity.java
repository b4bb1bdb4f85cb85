/*
 * Shows three text-only intro pages in a ViewPager and leaves only through goOn, which both the
 * enter button and Back call, so the user cannot leave without being sent on to the next screen.
 * goOn picks the next activity from the param1 extra and finishes this one.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.britevel.oa.MainActivity;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.login.WelcomeActivity;

/**
 * 功能介绍（首次运行或升级后的引导页）。param1 为 "welcomeactivity" 时看完回到欢迎页继续启动流程；
 * 为 "aboutrunactivity" 时回到主页首页。
 */
public class FunctionIntroduceActivity extends FragmentActivity {
    public static final String PARAM_FROM = "param1";
    public static final String FROM_WELCOME = "welcomeactivity";

    /**
     * Each string is one page; a newline splits its heading from its text, both shown centered.
     */
    private static final String[] PAGES = {
            "待办中心\n待办、待阅随时处理，支持离线审批",
            "日程与食堂\n会议日程一目了然，食堂订餐一键完成",
            "消息与同事圈\n同事沟通、群组讨论，分享工作点滴"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_introduce);
        ViewPager viewPager = (ViewPager) findViewById(R.id.function_introduce_vp);
        // Pages are TextViews created on demand and the view itself is the key object, which is
        // why isViewFromObject compares by identity and destroyItem removes that same view.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(FunctionIntroduceActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(18);
                page.setText(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        findViewById(R.id.function_introduce_enter_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOn();
            }
        });
    }

    private void goOn() {
        Intent intent;
        // Any other value, including a missing extra, goes to the main screen.
        if (FROM_WELCOME.equals(getIntent().getStringExtra(PARAM_FROM))) {
            intent = new Intent(this, WelcomeActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
            // The extra marks the arrival for MainActivity; CLEAR_TOP with SINGLE_TOP clears the
            // activities above an existing MainActivity and delivers the intent to it through
            // onNewIntent instead of creating a new one.
            intent.putExtra("FunctionIntroduceActivity", "FunctionIntroduceActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        startActivity(intent);
        // Finishing keeps the intro pages off the back stack.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the same way as the enter button.
        goOn();
    }
}
