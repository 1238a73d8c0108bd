/*
 * Part of the swipe-menu list replacement written for this app (see SwipeMenuListView): builds the
 * menu of a row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator
{
    void create(SwipeMenu menu);
}
