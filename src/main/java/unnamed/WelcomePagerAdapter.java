package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.fenvoro.app.welcomePage.WelcomePageActivity;
import com.fenvoro.app.welcomePage.WelcomePageView1;
import com.fenvoro.app.welcomePage.WelcomePageView2;
import com.fenvoro.app.welcomePage.WelcomePageView3;

/**
 * The three welcome pages. Each page is tagged with its class's simple name, so the activity can
 * find the second page among the attached ones.
 */
public class WelcomePagerAdapter extends PagerAdapter {
    protected final WelcomePageActivity activity;

    public WelcomePagerAdapter(WelcomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 3;
    }

    /** A new view of the page at this position. */
    protected View createPage(int position) {
        View page;
        switch (position) {
            case 0:
                page = new WelcomePageView1(activity);
                break;
            case 1:
                page = new WelcomePageView2(activity);
                break;
            default:
                page = new WelcomePageView3(activity);
                break;
        }
        page.setTag(page.getClass().getSimpleName());
        return page;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = createPage(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
