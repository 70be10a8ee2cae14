// Stand-in for the XBanner view (the library is not served): shows its banner items one at a time through its adapter.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.stx.xhb.xbanner.transformers.Transformer;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends FrameLayout {
    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    private static final int AUTO_PLAY_TIME = 5000;
    private List<?> data = new ArrayList<>();
    private int layoutRes = -1;
    private XBannerAdapter adapter;
    private Transformer transformer;
    private int pageChangeDuration = 800;
    private int current;
    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            setBannerCurrentItem(current + 1, true);
            postDelayed(this, AUTO_PLAY_TIME);
        }
    };

    public XBanner(Context context) {
        super(context);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerData(List<?> models) {
        setBannerData(-1, models);
    }

    /** Each page is inflated from layoutRes (an ImageView when -1) and filled by the adapter. */
    public void setBannerData(int layoutRes, List<?> models) {
        this.layoutRes = layoutRes;
        this.data = models == null ? new ArrayList<>() : models;
        this.current = 0;
        showPage(false);
    }

    public void loadImage(XBannerAdapter adapter) {
        this.adapter = adapter;
        showPage(false);
    }

    public int getRealCount() {
        return data.size();
    }

    public int getBannerCurrentItem() {
        return current;
    }

    /** Wraps around at both ends. */
    public void setBannerCurrentItem(int position, boolean smooth) {
        if (data.isEmpty()) return;
        current = ((position % data.size()) + data.size()) % data.size();
        showPage(smooth);
    }

    public void setPageTransformer(Transformer transformer) {
        this.transformer = transformer;
    }

    public void setPageChangeDuration(int duration) {
        this.pageChangeDuration = duration;
    }

    public void startAutoPlay() {
        removeCallbacks(autoPlay);
        if (data.size() > 1) postDelayed(autoPlay, AUTO_PLAY_TIME);
    }

    public void stopAutoPlay() {
        removeCallbacks(autoPlay);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private void showPage(boolean smooth) {
        // Only the current page is ever a child here, so pages cannot be swiped; the library's
        // banner is a ViewPager the user can drag.
        removeAllViews();
        if (data.isEmpty()) return;
        View page;
        if (layoutRes == -1) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            page = image;
        } else {
            page = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        }
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (adapter != null) adapter.loadBanner(this, data.get(current), page, current);
        // Only Cube animates here, and only on a smooth change; the library's transformers act on
        // every page turn.
        if (smooth && transformer == Transformer.Cube) {
            page.setRotationY(90f);
            page.animate().rotationY(0f).setDuration(pageChangeDuration).start();
        }
    }
}
