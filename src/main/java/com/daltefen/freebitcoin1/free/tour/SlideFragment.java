package com.daltefen.freebitcoin1.free.tour;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltefen.freebitcoin1.free.R;

/**
 * One page of the tour: a title, an image and a text.
 */
public class SlideFragment extends Fragment {

	private static final String TEXT = "text";
	private static final String IMAGE = "image";
	private static final String TITLE = "title";

	public static SlideFragment newInstance(String text, int image, String title) {
		SlideFragment f = new SlideFragment();
		Bundle b = new Bundle();
		b.putString(TEXT, text);
		b.putInt(IMAGE, image);
		b.putString(TITLE, title);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_slide, container, false);
		((TextView) rootView.findViewById(R.id.title)).setText(getArguments().getString(TITLE));
		((TextView) rootView.findViewById(R.id.text)).setText(getArguments().getString(TEXT));
		// An entry of tour_image that is not a resource comes as -1 and shows no image.
		int image = getArguments().getInt(IMAGE);
		if (image != -1) {
			((ImageView) rootView.findViewById(R.id.img)).setImageResource(image);
		}
		return rootView;
	}
}
