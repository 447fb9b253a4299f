// Stand-in for Trinea's AutoScrollViewPager: a ViewPager that moves to the next page every
// interval while auto scroll is on, optionally wrapping from the last page to the first, with
// page scrolls slowed by a duration factor.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Unlike Trinea's class, a touch never pauses auto scroll here: this stub has no stop-when-touched
 * handling and no scroll direction setting.
 */
public class AutoScrollViewPager extends ViewPager {
    private static final int MSG_SCROLL = 0;

    private long interval = 1500;
    private boolean cycle = true;
    private boolean borderAnimation = true;
    private boolean autoScrolling;
    private FactorScroller scroller;

    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != MSG_SCROLL || !autoScrolling) {
                return false;
            }
            scrollOnce();
            if (autoScrolling) {
                handler.sendEmptyMessageDelayed(MSG_SCROLL, interval);
            }
            return true;
        }
    });

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScrolling = true;
        handler.removeMessages(MSG_SCROLL);
        handler.sendEmptyMessageDelayed(MSG_SCROLL, interval);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeMessages(MSG_SCROLL);
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    public void setScrollDurationFactor(double factor) {
        if (scroller == null) {
            try {
                Interpolator interpolator = null;
                try {
                    Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
                    interpolatorField.setAccessible(true);
                    interpolator = (Interpolator) interpolatorField.get(null);
                } catch (Exception ignored) {
                    // keep the default interpolator
                }
                FactorScroller newScroller = new FactorScroller(getContext(), interpolator);
                Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                scrollerField.set(this, newScroller);
                scroller = newScroller;
            } catch (Exception e) {
                return; // pages keep their normal speed
            }
        }
        scroller.factor = factor;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next < count) {
            setCurrentItem(next, true);
        } else if (cycle) {
            setCurrentItem(0, borderAnimation);
        } else {
            stopAutoScroll();
        }
    }

    private static class FactorScroller extends Scroller {
        double factor = 1;

        FactorScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
