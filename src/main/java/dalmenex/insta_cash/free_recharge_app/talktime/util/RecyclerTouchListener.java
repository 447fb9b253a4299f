/*
 * Turns raw touches on a RecyclerView into row clicks and long clicks. Each touch is fed to a
 * GestureDetector inside the interception hook. A completed single tap calls onClick and a held
 * press calls onLongClick, each with the row under the finger and its position. The hook always
 * returns false, so the RecyclerView and its rows still get every event and scrolling works as
 * usual.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private ClickListener clickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener listener) {
        this.clickListener = listener;
        // onSingleTapUp returns true so that the detector's onTouchEvent reports true on the
        // lifting finger of a tap, which is the signal checked in the interception hook.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Finds the row under the press point; presses on empty space between rows report
                // nothing.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    listener.onLongClick(child, recyclerView.getChildPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector sees an event only when a row lies under it and a listener is set, because
        // of the && short-circuit; the click fires only on the event the detector marks as a
        // completed tap.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
