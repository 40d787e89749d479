/*
 * Shows an onboarding tour as a swipeable pager of SlideFragment pages, built from three parallel
 * resource arrays, with a BalloonBar marking the current page. The pager adapter is also the page
 * change listener, so every selected page updates the bar. A boolean argument set through
 * newInstance hides the arrow image and the tour text.
 */
package com.daltefen.freebitcoin1.free.tour;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltefen.freebitcoin1.free.R;
import com.daltefen.freebitcoin1.free.utils.BalloonBar;

public class StartActivityTourFragment extends Fragment {
	private static final String HIDE_ROW = "HIDE_ROW";

	String[] tourDescription;
	int[] img;
	String[] tourTitle;

	BalloonBar balloonBar;

	public static StartActivityTourFragment newInstance(boolean hide) {

		StartActivityTourFragment f = new StartActivityTourFragment();
		Bundle args = new Bundle();
		// Keeping the flag in the arguments Bundle lets it survive when the system recreates the
		// fragment.
		args.putBoolean(HIDE_ROW, hide);
		f.setArguments(args);

		return f;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_tour, container, false);

		balloonBar = (BalloonBar) rootView.findViewById(R.id.balloon_bar);
		balloonBar.setPrimaryImage(R.drawable.circle);
		balloonBar.setSecondaryImage(R.drawable.circle_gray);

		// A fragment created without newInstance has no arguments and shows both views.
		if (getArguments() != null) {
			boolean hideFreccia = getArguments().getBoolean(HIDE_ROW);
			if (hideFreccia) {
				ImageView freccia = (ImageView) rootView
						.findViewById(R.id.freccia);
				freccia.setVisibility(View.GONE);

				TextView tour = (TextView) rootView.findViewById(R.id.tour_text);
				tour.setVisibility(View.GONE);
			}
		}

		// The arrays must be loaded before setAdapter, because getCount and getItem read them.
		// tour_txt sets the page count, so tour_title and tour_image need at least as many
		// entries.
		tourDescription = getResources().getStringArray(R.array.tour_txt);
		tourTitle = getResources().getStringArray(R.array.tour_title);

		TypedArray typedArray = getResources().obtainTypedArray(
				R.array.tour_image);
		img = new int[typedArray.length()];
		for (int i = 0; i < typedArray.length(); i++) {
			// Entries that are not resource references yield -1.
			img[i] = typedArray.getResourceId(i, -1);
		}
		typedArray.recycle();

		mPager = (ViewPager) rootView.findViewById(R.id.pager);
		// The child fragment manager is used because the slides are nested inside this fragment.
		mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(mPagerAdapter);

		balloonBar.setPages(mPagerAdapter.getCount());
		// A newly created pager starts at item 0, so the bar starts on page 0 until the first
		// selection event.
		balloonBar.setCurrent(mPager.getCurrentItem());

		return rootView;

	}

	ViewPager mPager;
	private ScreenSlidePagerAdapter mPagerAdapter;

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
			implements ViewPager.OnPageChangeListener {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return SlideFragment.newInstance(tourDescription[position],
					img[position], tourTitle[position]);
		}

		@Override
		public int getCount() {
			return tourDescription.length;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			balloonBar.setPages(getCount());
			balloonBar.setCurrent(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}
}
