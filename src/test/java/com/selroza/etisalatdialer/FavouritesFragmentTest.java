/*
 * Tests the Favourites page against a stored JSON list: listing, adding a picked contact on top
 * without duplicates, the three ways to remove one, and calling one through the saved card. The
 * helpers read the list back both from the adapter and from the "FavouriteString" preference, so
 * each check sees what is shown and what is stored.
 */
package com.selroza.etisalatdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FavouritesFragmentTest extends AppTest
{
    /**
     * Three favourites in stored order; each test puts them in the preferences before start.
     */
    private static final String THREE = "[{\"Name\":\"Ann\",\"Number\":\"15550100001\"},"
            + "{\"Name\":\"Bob\",\"Number\":\"15550100002\"},{\"Name\":\"Cy\",\"Number\":\"15550100003\"}]";

    private ListView list() {
        return page(FavouritesFragment.class).getView().findViewById(R.id.listView);
    }

    /**
     * The names of the adapter's items in order, joined by spaces; an empty list gives "".
     */
    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list().getCount(); i++) {
            names.append(((Favourite) list().getItemAtPosition(i)).Name).append(' ');
        }
        return names.toString().trim();
    }

    private String stored() {
        return preferences().getString("FavouriteString", null);
    }

    /**
     * Presses 10px from the row's right edge, moves 50px left, then to x = 10, and lifts. The
     * events are at mid-height and 10ms apart, so the list reads a left swipe across the row.
     */
    private void swipeLeft(int position) {
        View row = list().getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {row.getWidth() - 10, row.getWidth() - 60, 10, 10};
        for (int i = 0; i < actions.length; i++) {
            list().dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, actions[i], xs[i], y, 0));
        }
        idle();
    }

    @Test
    public void pageListsTheSavedFavouritesAndHidesTheAd() {
        preferences().edit().putString("FavouriteString", THREE).commit();
        start();
        // Rows keep the stored order and show the name and number.
        assertEquals("Ann Bob Cy", names());
        assertEquals("Bob", ((TextView) list().getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("15550100002", ((TextView) list().getChildAt(1).findViewById(R.id.tv_num)).getText().toString());
        assertEquals(View.GONE, page(FavouritesFragment.class).getView().findViewById(R.id.adContainerView).getVisibility());
    }

    @Test
    public void contactIsAddedOnTopOnce() {
        preferences().edit().putString("FavouriteString", THREE).commit();
        start();

        page(FavouritesFragment.class).getView().findViewById(R.id.btnContact).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(true);
        // The new contact goes to the top and is stored with only the number's digits,
        // "442079460958".
        pickContact("Dee", "+44 (20) 7946-0958");
        assertEquals("Dee Ann Bob Cy", names());
        assertTrue(stored().startsWith("[{\"Name\":\"Dee\",\"Number\":\"442079460958\"}"));

        // the same name and number is not added twice; the same number under another name is
        page(FavouritesFragment.class).getView().findViewById(R.id.btnContact).performClick();
        pickContact("Dee", "442079460958");
        page(FavouritesFragment.class).getView().findViewById(R.id.btnContact).performClick();
        pickContact("Dee's office", "442079460958");
        assertEquals("Dee's office Dee Ann Bob Cy", names());
    }

    @Test
    public void favouriteIsRemovedBySwipeMenuLongPressOrRowButton() {
        preferences().edit().putString("FavouriteString", THREE).commit();
        start();

        // the adapter lets odd rows swipe open; a tap on the menu's delete item removes the row
        swipeLeft(0);
        // Row 0 stays closed after the same swipe.
        assertEquals(0, list().getChildAt(0).getScrollX());
        swipeLeft(1);
        ViewGroup row = (ViewGroup) list().getChildAt(1);
        // Row 1 has scrolled to show its menu. The row's second child holds the menu items, and
        // its first item is the delete action clicked next.
        assertTrue(row.getScrollX() > 0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        idle();
        assertEquals("Ann Cy", names());
        // After the removal, Cy moves to position 1 and its row is shown closed.
        assertEquals(0, list().getChildAt(1).getScrollX());

        // A long press asks first; the dialog shows the row's number.
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(1), 1, 1);
        assertEquals("Remove from favourites?: 15550100003", dialogText());
        confirm();
        assertEquals("Ann", names());

        // The row's own buttonFav asks the same question.
        list().getChildAt(0).findViewById(R.id.buttonFav).performClick();
        assertEquals("Remove from favourites?: 15550100001", dialogText());
        confirm();
        assertEquals("", names());
        // Removing the last favourite stores an empty array rather than dropping the key.
        assertEquals("[]", stored());
    }

    @Test
    public void tapOnFavouriteCallsItThroughTheCard() {
        saveCard("Etisalat", "971");
        preferences().edit().putString("FavouriteString", THREE).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        start();

        // Tapping Cy dials its number as 00, the card's 971 and 5550100003.
        list().performItemClick(list().getChildAt(2), 2, 2);
        assertEquals("Confirm Number: 009715550100003", dialogText());
        confirm();

        assertDialled("K,L,C#,,009715550100003#");
        assertEquals("009715550100003", preferences().getString("lastCalledNumber", null));
        // The new history entry comes first and carries the favourite's name.
        assertTrue(preferences().getString("HistoryString", "").startsWith("[{\"Name\":\"Cy\",\"Number\":\"009715550100003\""));
    }
}
