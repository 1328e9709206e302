package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalrorel.sc.intro.pages.IntroPageView;

/**
 * Every time the ViewPager needs to show a page, the adapter asks for the correct page or
 * constructs one.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {
    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returns the intro page fragment for the given position
     */
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call, keyed only by position.
        return IntroPageView.newInstance(position);
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        // Fixed at two pages, so positions 0 and 1 reach IntroPageView.newInstance. Adding a page
        // means raising this count.
        return 2;
    }
}
