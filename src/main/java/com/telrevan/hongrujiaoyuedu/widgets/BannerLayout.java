/*
 * Shows remote images in a ViewPager inside this frame, loads them with Glide from URLs given to
 * setViewUrls and reports taps by position. The views list is shared by the adapter and the
 * auto-play runnable: setViewUrls rebuilds it and notifies the adapter. startAutoPlay and
 * stopAutoPlay post and remove a runnable that advances one page every three seconds and wraps
 * around. That runnable keeps reposting itself, so stopAutoPlay must be called when the banner
 * goes away.
 */
package com.telrevan.hongrujiaoyuedu.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：加载图片地址，自动翻页，点击回调位置
 */
public class BannerLayout extends FrameLayout {
    private static final int AUTO_PLAY_DELAY = 3000;

    private final ViewPager viewPager;
    private final List<ImageView> views = new ArrayList<>();
    /**
     * Bound to the looper of the thread that builds the view, so page changes run there.
     */
    private final Handler handler = new Handler();
    private OnBannerItemClickListener onBannerItemClickListener;

    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            // With one image or none nothing moves, but the timer keeps ticking, so paging starts
            // once more URLs arrive. With 3 images, page 2 goes to (2 + 1) % 3 = 0.
            if (views.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % views.size());
            }
            handler.postDelayed(this, AUTO_PLAY_DELAY);
        }
    };

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new BannerAdapter());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewUrls(List<String> urls) {
        views.clear();
        for (int i = 0; i < urls.size(); i++) {
            // A final copy of the index for the listener to capture; a tap on the third image
            // reports 2.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerItemClickListener != null) {
                        onBannerItemClickListener.onItemClick(position);
                    }
                }
            });
            Glide.with(getContext()).load(urls.get(i)).into(imageView);
            views.add(imageView);
        }
        // Works with getItemPosition returning POSITION_NONE, which makes the pager drop and
        // rebuild every page instead of keeping the old ones.
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public void startAutoPlay() {
        // Removing first stops a repeated call from stacking two runnables and doubling the speed.
        handler.removeCallbacks(playNext);
        handler.postDelayed(playNext, AUTO_PLAY_DELAY);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(playNext);
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's object is its ImageView, as instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
