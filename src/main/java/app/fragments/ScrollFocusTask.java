/*
 * Runnable that scrolls the carousel to its saved selectedIndex and focuses it, then sets
 * pendingFocus so that later list updates in CarouselHandler repeat this.
 */
package app.fragments;

public class ScrollFocusTask implements Runnable {
    public final CarouselAppsFragment fragment;

    public ScrollFocusTask(CarouselAppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.carouselList.smoothScrollToPosition(fragment.selectedIndex);
        fragment.carouselList.requestFocus();
        fragment.pendingFocus = true;
    }
}
