package cn.com.britevel.oa.base;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric starts this instead of BaseApplication (its "Test" + name convention): the JVM host
 * has no native library directory, so Fresco's SoLoader runs in its test mode; the rest of the start
 * is BaseApplication's own.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
