/*
 * Pages come from mSliders: the adapter asks each slider for a new view and records it in mPages,
 * and the page-change listener uses that record to run the custom animation on the selected page
 * and to refresh the dots. Auto-cycling is one Runnable posted on the main-thread handler;
 * scheduleCycle is the single place that posts it, and it always removes any pending post first,
 * so at most one advance is waiting. The wait is restarted after a slider is added, the duration
 * changes, cycling starts, the view is attached or a scroll settles, and cancelled while the user
 * drags or after detaching.
 */
package com.jalnevik.widgets.ImageSlider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnevik.R;
import com.jalnevik.widgets.ImageSlider.Animations.BaseAnimationInterface;
import com.jalnevik.widgets.ImageSlider.SliderTypes.BaseSliderView;
import com.jalnevik.widgets.ImageSlider.Transformers.BaseTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Image slider: a ViewPager of BaseSliderView pages with a row of page dots. After
 * startAutoCycle it moves to the next page (after the last, back to the first) every
 * setDuration milliseconds until stopAutoCycle; a drag by the user restarts the wait.
 */
public class SliderLayout extends RelativeLayout {

    public enum Transformer {
        /** Plain sliding pages. */
        Default
    }

    private static final long DEFAULT_DURATION = 4000;

    private final List<BaseSliderView> mSliders = new ArrayList<>();
    /**
     * Position to the view the adapter created for it; it only holds pages the pager currently
     * keeps instantiated, so neighbours far from the current page are absent.
     */
    private final SparseArray<View> mPages = new SparseArray<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Advances by one and wraps: with 3 pages at index 2, (2 + 1) % 3 = 0. It then posts itself
     * again, which keeps the loop running.
     */
    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            // Checked again at run time because pages may have been removed after this was posted;
            // with one page or none nothing moves and scheduleCycle posts no further run.
            if (mSliders.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mSliders.size(), true);
            }
            scheduleCycle();
        }
    };
    private ViewPager mViewPager;
    private LinearLayout mIndicator;
    private PagerAdapter mAdapter;
    private BaseAnimationInterface mCustomAnimation;
    private long mDuration = DEFAULT_DURATION;
    private boolean mAutoCycle;

    public SliderLayout(Context context) {
        super(context);
        init();
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.slider_layout, this);
        mViewPager = findViewById(R.id.slider_pager);
        mIndicator = findViewById(R.id.slider_indicator);
        mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mSliders.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // Pages are rebuilt whenever the list of sliders changes.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = mSliders.get(position).getView();
                container.addView(page);
                mPages.put(position, page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                // The entry is removed only while it still refers to this view, so a newer page
                // recorded for the same position is kept.
                if (mPages.get(position) == object) {
                    mPages.remove(position);
                }
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                View page = mPages.get(position);
                // The page is null when the pager has not instantiated that position.
                if (mCustomAnimation != null && page != null) {
                    mCustomAnimation.onNextItemAppear(page);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag cancels the pending advance; reaching idle posts a full new wait, which
                // also makes the wait after an automatic smooth scroll count from when the scroll
                // settles.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mHandler.removeCallbacks(mCycle);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scheduleCycle();
                }
            }
        });
    }

    public <T extends BaseSliderView> void addSlider(T slider) {
        mSliders.add(slider);
        mAdapter.notifyDataSetChanged();
        updateIndicator();
        // Adding the second page is what lets an already started cycle begin.
        scheduleCycle();
    }

    public void removeAllSliders() {
        mSliders.clear();
        // No reschedule here: an advance already posted still runs once, does nothing and posts no
        // other.
        mAdapter.notifyDataSetChanged();
        updateIndicator();
    }

    public void setPresetTransformer(Transformer transformer) {
        if (transformer == Transformer.Default) {
            // A null transformer gives plain sliding pages.
            setPagerTransformer(false, null);
        }
    }

    public void setPagerTransformer(boolean reverseDrawingOrder, BaseTransformer transformer) {
        mViewPager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
        mCustomAnimation = animation;
    }

    /** Time each page stays before the next one is shown, in milliseconds. */
    public void setDuration(long duration) {
        mDuration = duration;
        // Restarts the wait with the new value at once.
        scheduleCycle();
    }

    public void startAutoCycle() {
        mAutoCycle = true;
        scheduleCycle();
    }

    public void stopAutoCycle() {
        mAutoCycle = false;
        mHandler.removeCallbacks(mCycle);
    }

    /** (Re)starts the wait for the next page while cycling and there is more than one page. */
    private void scheduleCycle() {
        mHandler.removeCallbacks(mCycle);
        // Before the view is attached the window token is null and nothing is posted;
        // onAttachedToWindow calls this again, so startAutoCycle before attaching takes effect
        // then.
        if (mAutoCycle && mSliders.size() > 1 && getWindowToken() != null) {
            mHandler.postDelayed(mCycle, mDuration);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending post is cancelled; mAutoCycle stays set, so cycling resumes when the
        // view is attached again.
        mHandler.removeCallbacks(mCycle);
        super.onDetachedFromWindow();
    }

    /** One dot per page, the current one highlighted; hidden for fewer than two pages. */
    private void updateIndicator() {
        int count = mSliders.size();
        mIndicator.setVisibility(count > 1 ? VISIBLE : GONE);
        // Dots are reused: going from 5 pages to 3 removes the last two, going from 3 to 5
        // inflates two more.
        while (mIndicator.getChildCount() > count) {
            mIndicator.removeViewAt(mIndicator.getChildCount() - 1);
        }
        while (mIndicator.getChildCount() < count) {
            View.inflate(getContext(), R.layout.slider_indicator_dot, mIndicator);
        }
        // Read from the pager, which already holds the new position when this runs from
        // onPageSelected.
        int current = mViewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            mIndicator.getChildAt(i).setBackgroundResource(i == current ? R.drawable.slider_dot_selected : R.drawable.slider_dot);
        }
    }
}
