/*
 * Tests HomeActivity as launched: the pages and titles, the About menu item, the History page's
 * refresh from stored JSON, and AboutUsActivity's buttons and closing. The History test writes the
 * preference directly and calls HomeActivity.refreshHistoryFragment, the path by which the History
 * page is refreshed after a call.
 */
package com.selroza.etisalatdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HomeActivityTest extends AppTest
{
    @Test
    public void launcherOpensThePagesAndTheMenuOpensAboutUs() {
        // The package's launch intent must name HomeActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        start();

        assertEquals("Card Dialer", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        ViewPager pager = activity.findViewById(R.id.container);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.append(pager.getAdapter().getPageTitle(i)).append('|');
        }
        assertEquals("Call|Favourites|Card details|History|", titles.toString());
        // The pager opens on the Call page.
        assertEquals(0, pager.getCurrentItem());

        // The About item starts AboutUsActivity.
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(AboutUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyListsStoredCallsNewestFirstAndIsRefreshed() {
        preferences().edit().putString("HistoryString",
                "[{\"Name\":\"Ann\",\"Number\":\"00971501\",\"Time\":\"20261215_101500\"}]").commit();
        start();
        // This must return quietly: either the field is still null or refresh finds no view.
        HomeActivity.refreshHistoryFragment();   // the History page has no view yet

        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(3, false);
        // Moving to position 3 creates the History page, whose onViewCreated reads the stored
        // list.
        idle();
        ListView list = page(HistoryFragment.class).getView().findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("00971501", ((TextView) list.getChildAt(0).findViewById(R.id.tv_num)).getText().toString());
        assertEquals("20261215_101500", ((TextView) list.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());

        // A second, newer call is stored first, matching the newest-first order; its empty name is
        // kept as is.
        preferences().edit().putString("HistoryString", "[{\"Name\":\"\",\"Number\":\"00971502\",\"Time\":\"20261216_090000\"},"
                + "{\"Name\":\"Ann\",\"Number\":\"00971501\",\"Time\":\"20261215_101500\"}]").commit();
        HomeActivity.refreshHistoryFragment();
        idle();
        // The adapter was replaced, so the list is read again from the page.
        list = page(HistoryFragment.class).getView().findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        assertEquals("00971502", ((History) list.getItemAtPosition(0)).Number);
    }

    @Test
    public void aboutUsClosesByUpOrBackAndOpensFacebook() {
        ActivityController<AboutUsActivity> about = Robolectric.buildActivity(AboutUsActivity.class).setup();
        about.get().findViewById(R.id.btnFacebook).performClick();
        // Without the app package installed, the button opens the web page.
        assertEquals("https://www.facebook.com/100000000000001", shadowOf(about.get()).getNextStartedActivity().getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        about.get().findViewById(R.id.btnFacebook).performClick();
        // With the package installed, it switches to the app's own page URI.
        assertEquals("fb://page/100000000000001", shadowOf(about.get()).getNextStartedActivity().getDataString());

        // Both Up and Back finish the activity; a new instance is built for the Back check.
        assertTrue(about.get().onSupportNavigateUp());
        assertTrue(about.get().isFinishing());
        about = Robolectric.buildActivity(AboutUsActivity.class).setup();
        about.get().onBackPressed();
        assertTrue(about.get().isFinishing());
    }
}
