/*
 * Auto-scrolling pager of images. start builds one ImageView per url, loaded through ImageLoader,
 * or per local resource, plus one dot per page and a pager adapter that hands out those same
 * views. A main-thread Handler reposts the next runnable every switchMillis to advance the page
 * with wrap-around, and each page change updates the dots and the optional title. The timer stops
 * when the view leaves the window and restarts when it returns. Calling start again replaces the
 * pages, dots and page listener.
 */
package com.bravafen.fyh.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Image banner: shows the urls (or the local images when urls is null), moves on every
 * switchMillis, keeps one dot per image in the dots layout and reports taps by index.
 */
public class BannerView extends ViewPager {

    public interface MyOnItemClickListener {
        void onItemClick(int curIndex);
    }

    /**
     * Runs next on the main looper; at most one next is pending at a time, because schedule
     * removes it before posting.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MyOnItemClickListener itemClickListener;
    private LinearLayout dotsLayout;
    private int focusedDot;
    private int normalDot;
    private String[] titles;
    private TextView titleView;
    private int count;
    private int switchMillis;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (count > 1) {
                // Advances with wrap-around; for example, with 3 pages, page 2 goes to 0. With one
                // page or none, it only reschedules.
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            schedule();
        }
    };

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * titleView and titles are optional: when both are given the current image's title is shown.
     */
    public void start(Activity activity, final String[] urls, final int[] images, int switchMillis,
                      LinearLayout dots, int focusedDot, int normalDot,
                      TextView titleView, String[] titles) {
        this.switchMillis = switchMillis;
        this.dotsLayout = dots;
        this.focusedDot = focusedDot;
        this.normalDot = normalDot;
        this.titleView = titleView;
        this.titles = titles;
        // urls take precedence over images when both are given; with both null there are no pages
        // and no dots.
        count = urls != null ? urls.length : (images != null ? images.length : 0);

        final ImageView[] pages = new ImageView[count];
        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(activity);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (urls != null) {
                ImageLoader.getInstance().displayImage(urls[i], iv);
            } else {
                iv.setImageResource(images[i]);
            }
            // Copied into a final local so each click listener reports its own page index.
            final int index = i;
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index);
                    }
                }
            });
            pages[i] = iv;
        }

        if (dotsLayout != null) {
            // Clears the dots from an earlier start, so the layout ends up with one dot per page.
            dotsLayout.removeAllViews();
            int margin = (int) (4 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < count; i++) {
                ImageView dot = new ImageView(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin, 0, margin, 0);
                dotsLayout.addView(dot, lp);
            }
        }

        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each position always maps to the same prebuilt view; destroyItem removes it from
                // the container before it is added again.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Removes the listener from an earlier start so that showSelected doesn't run twice per
        // page change.
        clearOnPageChangeListeners();
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSelected(position);
            }
        });
        setCurrentItem(0, false);
        // setCurrentItem doesn't report a page that is already current, so the first dot and title
        // are set directly here.
        showSelected(0);
        schedule();
    }

    public void setMyOnItemClickListener(MyOnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void showSelected(int position) {
        if (dotsLayout != null) {
            for (int i = 0; i < dotsLayout.getChildCount(); i++) {
                ((ImageView) dotsLayout.getChildAt(i)).setImageResource(i == position ? focusedDot : normalDot);
            }
        }
        // A title is shown only when titleView and titles are set and titles covers this position;
        // otherwise the old text stays.
        if (titleView != null && titles != null && position < titles.length) {
            titleView.setText(titles[position]);
        }
    }

    private void schedule() {
        handler.removeCallbacks(next);
        // A switchMillis of 0 or less turns auto-scrolling off.
        if (switchMillis > 0) {
            handler.postDelayed(next, switchMillis);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer only once start has built pages; before that, count is 0.
        if (count > 0) {
            schedule();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so the handler doesn't keep advancing a view that is no longer in a
        // window.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
