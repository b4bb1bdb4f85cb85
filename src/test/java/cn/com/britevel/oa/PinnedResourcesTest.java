/*
 * Compares resource ids held as constants in the R classes of the app's library modules, and one
 * literal number, with the ids the merged resource table gives by name; it also checks that the
 * tab view pager finds its child views through its own module's R.
 */
package cn.com.britevel.oa;

import android.app.Application;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.britevel.oa.fragmenttabviewpager.CustomViewPager;
import cn.com.britevel.oa.fragmenttabviewpager.FragmentTabViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The ids that the committed R classes hold as numbers are the ones the resource table gives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedResourcesTest {

    @Test
    public void committedIdsResolveToTheirNames() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // A library R constant must equal the id the app's table gives the same name, or code
        // compiled against that R would reach the wrong resource.
        assertEquals(cn.com.britevel.commonsdk.R.dimen.y999, res.getIdentifier("y999", "dimen", pkg));
        assertEquals(com.velnevik.base.R.string.jq_loading, res.getIdentifier("jq_loading", "string", pkg));
        assertEquals(cn.com.britevel.oa.rotationimageview.R.layout.v_banner, res.getIdentifier("v_banner", "layout", pkg));
        // A literal, so any change in the table's numbering of loading_gif fails here.
        assertEquals(2130839772, res.getIdentifier("loading_gif", "drawable", pkg));
        assertEquals("x720", res.getResourceEntryName(cn.com.britevel.oa.fragmenttabviewpager.R.dimen.x720));
        // The two dimensions must resolve to distinct, ordered values, so x720 and x360 are not
        // swapped or collapsed.
        assertTrue(res.getDimensionPixelSize(cn.com.britevel.commonsdk.R.dimen.x720)
                > res.getDimensionPixelSize(cn.com.britevel.commonsdk.R.dimen.x360));
    }

    @Test
    public void tabViewPagerInflatesThroughItsOwnR() {
        FragmentTabViewPager tabs = new FragmentTabViewPager(RuntimeEnvironment.getApplication());
        View pager = tabs.findViewById(cn.com.britevel.oa.fragmenttabviewpager.R.id.fragment_tab_viewpager_vp);
        assertTrue(pager instanceof CustomViewPager);
        assertTrue(tabs.findViewById(cn.com.britevel.oa.fragmenttabviewpager.R.id.fragment_tab_viewpager_buttons_layout)
                instanceof LinearLayout);
    }
}
