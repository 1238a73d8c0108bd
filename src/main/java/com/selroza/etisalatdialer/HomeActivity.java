/*
 * Sets up the toolbar, the menu and the four-page ViewPager of the main screen.
 * SectionsPagerAdapter creates the pages, and its instantiateItem records the History page in a
 * static field. refreshHistoryFragment uses that field so code outside the pager can make the page
 * re-read its stored calls. The menu's only handled item opens AboutUsActivity.
 */
package com.selroza.etisalatdialer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

/**
 * The app's start: a toolbar over a pager of the Call, Favourites, Card details and History pages.
 */
public class HomeActivity extends AppCompatActivity
{
    /** The History page that the pager holds, refreshed after each call. */
    private static HistoryFragment historyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = findViewById(R.id.container);
        // The support fragment manager owns the pages, so one page can find another through it, as
        // CardDetailsFragment does.
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any other item is passed on to the superclass.
        if (item.getItemId() == R.id.action_about) {
            startActivity(new Intent(this, AboutUsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes the History page read the stored calls again. Before that page has a view, nothing
     * changes.
     */
    public static void refreshHistoryFragment()
    {
        // The field stays null until instantiateItem has seen the History page; refresh itself
        // also returns early while that page has no view.
        if (historyFragment != null) {
            historyFragment.refresh();
        }
    }

    /**
     * The pages in order; each is made by its fragment's newInstance with its section number.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 3 map to section numbers 1 to 4; default covers position 3, the
            // History page.
            switch (position) {
                case 0:
                    return CallFragment.newInstance(position + 1);
                case 1:
                    return FavouritesFragment.newInstance(position + 1);
                case 2:
                    return CardDetailsFragment.newInstance(position + 1);
                default:
                    return HistoryFragment.newInstance(position + 1);
            }
        }

        /** A page restored after a restart comes through here too, without getItem. */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            if (page instanceof HistoryFragment) {
                // Because the field is static, it keeps the last History page seen, even across
                // recreated activities, until another instance replaces it.
                historyFragment = (HistoryFragment) page;
            }
            return page;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and the length of R.array.page_titles, which
            // getPageTitle indexes by position.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getStringArray(R.array.page_titles)[position];
        }
    }
}
