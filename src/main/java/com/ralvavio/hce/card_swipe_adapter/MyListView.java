/*
 * A ListView that works out the direction of each touch gesture and stops the list from scrolling
 * once the gesture turns out to be horizontal. ACTION_DOWN clears the direction and records the
 * start point. Later ACTION_MOVE events fix the direction the first time movement passes the
 * system touch slop, and from then on horizontal moves reach the ListView as cancel events.
 */
package com.ralvavio.hce.card_swipe_adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class MyListView extends ListView {

    private enum ScrollDirection { Horizontal, Vertical }

    private final int touchSlop;
    /**
     * Null until the current gesture has moved farther than touchSlop; it is set at most once per
     * gesture.
     */
    private ScrollDirection scrollDirection;

    private float downX = 0f;
    private float downY = 0f;

    /**
     * Creates the list view from XML and reads the system touch slop.
     * @param context The context
     * @param attrs The xml attribute set
     */
    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        final int action = (ev.getAction() & ev.getActionMasked());

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.i("MyListView", "ACTION_DOWN");
                scrollDirection = null;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollDirection == null) {

                    // Horizontal is tested first, so a move past the slop on both axes counts as
                    // horizontal; a move within the slop on both axes leaves the direction null.
                    if (Math.abs(downX - ev.getX()) > touchSlop) {
                        scrollDirection = ScrollDirection.Horizontal;
                    } else if (Math.abs(downY - ev.getY()) > touchSlop) {
                        scrollDirection = ScrollDirection.Vertical;
                    }
                }

                // A horizontal swipe is cancelled here so the list does not scroll
                if (scrollDirection == ScrollDirection.Horizontal) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }

                Log.i("MyListView", "ScrollDirection: " + scrollDirection);
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
