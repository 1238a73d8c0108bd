/*
 * Part of the swipe-menu list replacement written for this app (see SwipeMenuListView): the adapter
 * base class that says which rows may be swiped open.
 */
package com.baoyz.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter
{
    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
