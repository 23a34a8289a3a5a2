package unnamed;

/**
 * Told which page of the start page's scroller a swipe settled on, counting the visible pages
 * from 0.
 */
public interface OnTabChangedListener {
    void onTabChanged(int id);
}
