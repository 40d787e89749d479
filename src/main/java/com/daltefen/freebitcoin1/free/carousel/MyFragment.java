/*
 * Builds one coin page of the carousel. newInstance packs a position and a starting scale into the
 * fragment arguments. onCreateView reads them back to choose the coin title, the stored count from
 * PreferencesHelper and the button background, then scales the root layout. A tap on the button is
 * passed to the hosting activity through OnCoinListener, which onAttach must have captured first.
 * MyPagerAdapter creates these fragments and rescales the same root layout while the pager
 * scrolls.
 */
package com.daltefen.freebitcoin1.free.carousel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltefen.freebitcoin1.free.MainActivity;
import com.daltefen.freebitcoin1.free.R;
import com.daltefen.freebitcoin1.free.utils.PreferencesHelper;
import com.daltefen.freebitcoin1.free.utils.Utils;

public class MyFragment extends Fragment {

	/**
	 * Set only in onAttach. It stays null when the activity does not implement OnCoinListener, and
	 * the click handler then does nothing.
	 */
	OnCoinListener mCallback;

	public static Fragment newInstance(MainActivity context, int pos,
			float scale) {
		Bundle b = new Bundle();
		b.putInt("pos", pos);
		b.putFloat("scale", scale);
		// Fragment.instantiate creates the fragment by class name and attaches the bundle as its
		// arguments, so pos and scale survive the system recreating the fragment.
		return Fragment.instantiate(context, MyFragment.class.getName(), b);
	}

	public interface OnCoinListener {
		void onStartRotator(int pos, Integer rot);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A failed cast is only logged, which leaves mCallback null instead of failing the
			// attach.
			mCallback = (OnCoinListener) activity;
		} catch (ClassCastException e) {
			Utils.LOG("ERROR", " must implement OnRosaListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout l = null;

		if (container == null) {
			// Without a container to place it in, no page view is built.
			return null;
		}

		l = (LinearLayout) inflater.inflate(R.layout.mf, container, false);

		final TextView tv = (TextView) l.findViewById(R.id.text);
		TextView tvc = (TextView) l.findViewById(R.id.textc);

		Button b = (Button) l.findViewById(R.id.content);

		// pos is the coin index that MyPagerAdapter has already reduced modulo the page count. A
		// value outside 0 to 12 matches no case, and the layout's default text and background
		// stay.
		final int pos = this.getArguments().getInt("pos");

		switch (pos) {

		// Page 0 is the top rotator entry and shows no count. Every other case shows the count
		// stored under its own preference key.
		case 0:
			tv.setText("TOP Rotator");
			tvc.setText("");
			b.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.top));

			break;
		case 1:
			tv.setText("BitCoin");
			tvc.setText(""
					+ PreferencesHelper.getPref(getActivity(),
					"btcCount"));
			b.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bitcoin));
			break;
		case 2:
			tv.setText("LiteCoin");
			tvc.setText(""
					+ PreferencesHelper.getPref(getActivity(),
					"ltcCount"));
			b.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.litecoin));
			break;
		case 3:
			tv.setText("DogeCoin");
			tvc.setText(""
					+ PreferencesHelper.getPref(getActivity(),
					"dogeCount"));
			b.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dogecoin));
			break;
		case 4:
			tv.setText("PeerCoin");
			tvc.setText(""
					+ PreferencesHelper.getPref(getActivity(),
					"peerCount"));
			b.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.peercoin));
			break;
		case 5:
			tv.setText("DashCoin");
			tvc.setText(""
					+ PreferencesHelper.getPref(getActivity(),
					"dashCount"));
			b.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dash));
			break;
		case 6:
			tv.setText("PrimeCoin");
			tvc.setText(""
					+ PreferencesHelper.getPref(getActivity(),
					"primeCount"));
			b.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.primecoin));
			break;
		case 7:
			tv.setText("Ethereum");
			tvc.setText(""
					+ PreferencesHelper.getPref(getActivity(), "ethCount"));
			b.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ethereum));
			break;
		case 8:
			tv.setText("Blackcoin");
			tvc.setText(""
					+ PreferencesHelper.getPref(getActivity(), "blkCount"));
			b.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blk));
			break;
		case 9:
			tv.setText("BitcoinCash");
			tvc.setText(""
					+ PreferencesHelper.getPref(getActivity(), "bchCount"));
			b.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bitcoincash));
			break;
		case 10:
			tv.setText("B3Coin");
			tvc.setText(""
					+ PreferencesHelper.getPref(getActivity(), "b3cCount"));
			b.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.b3coin));
			break;
		case 11:
			tv.setText("BitCore");
			tvc.setText(""
					+ PreferencesHelper.getPref(getActivity(), "btxCount"));
			b.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bitcore));
			break;
		case 12:
			tv.setText("POTCoin");
			tvc.setText(""
					+ PreferencesHelper.getPref(getActivity(), "potCount"));
			b.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.potcoin));
			break;
		}

		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The top rotator page passes rotator 1 and every other page passes its own index.
				// So pos 0 and pos 1 both start rotator 1, but they still differ in pos.
				Integer rot = pos == 0 ? 1 : pos;
				if (mCallback != null) {
					mCallback.onStartRotator(pos, rot);
				}
			}
		});

		MyLinearLayout root = (MyLinearLayout) l.findViewById(R.id.root);

		// The starting scale comes from MyPagerAdapter.getItem: big for the first page, small for
		// the rest. onPageScrolled later rescales this same root view.
		float scale = this.getArguments().getFloat("scale");
		root.setScaleBoth(scale);

		return l;
	}

}
