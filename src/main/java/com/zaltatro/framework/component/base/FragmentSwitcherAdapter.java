package com.zaltatro.framework.component.base;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter that tags each page's fragment in the FragmentManager by container id, item id and
 * class name, so an already added fragment is found by tag instead of being created again.
 */
public abstract class FragmentSwitcherAdapter extends PagerAdapter {

	private FragmentTransaction transaction = null;
	private Fragment currentFragment = null;

	private final FragmentManager fragmentManager;

	public FragmentSwitcherAdapter(FragmentManager fm) {
		fragmentManager = fm;
	}

	/**
	 * Return the Fragment associated with a specified position.
	 */
	public abstract Fragment getItem(int position);

	@Override
	public void startUpdate(ViewGroup container) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String className = this.getItem(position).getClass().getName();

		// One transaction is opened lazily and reused by later calls until finishUpdate sets it
		// back to null.
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}

		final long itemId = this.getItemId(position);

		String name = makeFragmentName(container.getId(), itemId, className);
		Fragment fragment = fragmentManager.findFragmentByTag(name);

		if (fragment != null) {
			transaction.attach(fragment);
			transaction.show(fragment);
		} else {
			fragment = this.getItem(position);

			transaction.add(container.getId(), fragment,
					makeFragmentName(container.getId(), itemId, className));
		}
		if (fragment != currentFragment) {
			if (currentFragment != null) {
				// the tag's fourth part is the item id of the current fragment
				String itemString = currentFragment.getTag();
				// A tag such as "android:switcher:5:2:com.x.Page" splits so that s[3] is "2", the
				// item id; comparing it with position only holds while getItemId returns the
				// position.
				String[] s = itemString.split(":");

				if (Integer.parseInt(s[3]) == position) {
					transaction.hide(currentFragment);
				}
			}

			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		transaction.detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != currentFragment) {
			if (currentFragment != null) {
				currentFragment.setMenuVisibility(false);
				currentFragment.setUserVisibleHint(false);

			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			currentFragment = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Return a unique identifier for the item at the given position.
	 * 
	 * <p>
	 * The default implementation returns the given position.
	 * </p>
	 * 
	 * @param position
	 *            Position within this adapter
	 * @return Unique identifier for the item at position
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * instantiateItem parses the fourth colon-separated part back out, so this order must stay.
	 */
	private static String makeFragmentName(int viewId, long id, String className) {
		return "android:switcher:" + viewId + ":" + id + ":" + className;
	}
}
