/*
 * Replacement, written for this app, for the swipe-menu list library that no registry here serves:
 * a ListView whose rows open a menu of SwipeMenuItems when swiped to the left. Item clicks and long
 * presses on the rows still reach the usual AdapterView listeners.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

public class SwipeMenuListView extends ListView
{
    public interface OnMenuItemClickListener {
        /** Returns true to keep the menu open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    private OnMenuStateChangeListener onMenuStateChangeListener;

    /** The adapter that the app set, whose rows are wrapped with their menus. */
    private ListAdapter rowAdapter;
    private final int touchSlop;
    private float downX;
    private float downY;
    /** The swipeable row under the finger, or null. */
    private MenuRow touchRow;
    private int touchStartScroll;
    private boolean swiping;
    private int openPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        this.onMenuStateChangeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        rowAdapter = adapter;
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private boolean isSwipeable(int position) {
        if (menuCreator == null) {
            return false;
        }
        return !(rowAdapter instanceof BaseSwipListAdapter)
                || ((BaseSwipListAdapter) rowAdapter).getSwipEnableByPosition(position);
    }

    private MenuRow rowAt(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                touchRow = position != INVALID_POSITION && isSwipeable(position) ? rowAt(position) : null;
                if (openPosition != INVALID_POSITION && (touchRow == null || touchRow.position != openPosition)) {
                    closeMenu();
                }
                if (touchRow != null) {
                    touchStartScroll = touchRow.getScrollX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - event.getX();
                if (!swiping && touchRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeStart(touchRow.position);
                    }
                    // The row's own tap and long press, and the list's scrolling, end here.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    int scroll = (int) Math.max(0, Math.min(touchRow.menuWidth, touchStartScroll + dx));
                    touchRow.scrollTo(scroll, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // On release, the row jumps straight to its open or closed place, whereas the
                    // library's own list slides it there with an animation.
                    if (touchRow.getScrollX() > touchRow.menuWidth / 2) {
                        openMenu(touchRow);
                    } else if (touchRow.position == openPosition) {
                        closeMenu();
                    } else {
                        touchRow.scrollTo(0, 0);
                    }
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeEnd(touchRow.position);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void openMenu(MenuRow row) {
        row.scrollTo(row.menuWidth, 0);
        if (openPosition != row.position) {
            openPosition = row.position;
            if (onMenuStateChangeListener != null) {
                onMenuStateChangeListener.onMenuOpen(row.position);
            }
        }
    }

    private void closeMenu() {
        int position = openPosition;
        openPosition = INVALID_POSITION;
        MenuRow row = rowAt(position);
        if (row != null) {
            row.scrollTo(0, 0);
        }
        if (onMenuStateChangeListener != null) {
            onMenuStateChangeListener.onMenuClose(position);
        }
    }

    /**
     * Hands the app's rows to the list, each wrapped in a MenuRow, and passes on the app's
     * notifications.
     */
    private class MenuAdapter extends BaseAdapter
    {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = (MenuRow) convertView;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) {
                row = new MenuRow(content);
            }
            row.position = position;
            row.scrollTo(position == openPosition ? row.menuWidth : 0, 0);
            return row;
        }
    }

    /**
     * A row of the app's content with its menu laid out to the right of it; scrolling the row to
     * the right shows the menu.
     */
    private class MenuRow extends ViewGroup
    {
        final View content;
        final SwipeMenu menu = new SwipeMenu();
        final LinearLayout menuView;
        final int menuWidth;
        int position;

        MenuRow(View content) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            addView(content);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(getContext());
            int width = 0;
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                ImageView itemView = new ImageView(getContext());
                itemView.setBackground(item.getBackground());
                itemView.setImageDrawable(item.getIcon());
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onMenuItemClickListener == null
                                || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                            closeMenu();
                        }
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                width += item.getWidth();
            }
            menuWidth = width;
            addView(menuView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            content.measure(widthMeasureSpec, getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(content.getMeasuredWidth(), height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            content.layout(0, 0, right - left, bottom - top);
            menuView.layout(right - left, 0, right - left + menuWidth, bottom - top);
        }

        /** Tells a parent pager that a horizontal drag here opens or closes the menu. */
        @Override
        public boolean canScrollHorizontally(int direction) {
            if (!isSwipeable(position)) {
                return false;
            }
            return direction > 0 ? getScrollX() < menuWidth : getScrollX() > 0;
        }
    }
}
