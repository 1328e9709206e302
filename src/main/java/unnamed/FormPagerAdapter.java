package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.zalrorel.sc.mykad.app.fragment.ExtraFormFragment;
import com.zalrorel.sc.mykad.app.fragment.MyKadFormFragment;

/**
 * Adapter that takes care of managing the form fragments of the pager.
 *
 */

public class FormPagerAdapter extends FragmentStatePagerAdapter {

	public FormPagerAdapter(FragmentManager fm, Context context) {

		super(fm);
		Log.v("PagerAdapter", "PagerAdapter()|");
		this.context=context;
		types = new FormTypes();
	}

	// creates the form fragment shown at the given page
	@Override
	public Fragment getItem(int pos) {
		// Positions 0 and 1 follow the order in FormTypes; any other position returns null, so a
		// new type also needs a case here.
		switch (pos) {

		case 0:
			Log.v("PagerAdapter", "getItem|position" + pos);
			return Fragment.instantiate(context,
					MyKadFormFragment.class.getName());
		case 1:
			Log.v("PagerAdapter", "getItem|position" + pos);
			return Fragment.instantiate(context,
					ExtraFormFragment.class.getName());
		}
		return null;
	}


	// number of pages
	@Override
	public int getCount() {
		// The count comes from FormTypes, so page count and titles stay in step.
		return types.getCount();
	}

	// title of the given page
	@Override
	public CharSequence getPageTitle(int position) {
		return types.getType(position);

	}

	private FormTypes types;
	SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	private Context context;

	// removes the page's fragment and forgets it
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		Fragment fragment = (Fragment)object;
		FragmentTransaction trans = fragment.getFragmentManager().beginTransaction();
		trans.remove(fragment);
		// Forgetting the position keeps getFragment from returning a fragment that was removed.
		fragments.remove(position);
		trans.commit();
		super.destroyItem(container, position, object);
	}

	// creates the page's fragment and remembers it
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment= (Fragment) super.instantiateItem(container, position);
		// Kept so getFragment can reach the live fragment; it returns null for positions not
		// created or already destroyed.
		fragments.put(position, fragment);
		return fragment;
	}

	public Fragment getFragment(int position ) {
		return fragments.get(position);
	}
}
