/*
 * Wraps one inflated row and looks up its title, count text, badge image and icon children on
 * first request. Each found view is kept, so later calls skip findViewById. LeftMenuAdapter builds
 * a new cache for every row.
 */
package com.daltefen.freebitcoin1.free.dto;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltefen.freebitcoin1.free.R;

public class LeftMenuCache {
	private View baseView;
	private TextView title;
	private TextView imgText;
	private ImageView imgNews;
	private ImageView img;

	public LeftMenuCache(View base) {
		this.baseView = base;
	}

	public TextView getTitle() {
		// If the id is absent, null is stored and the lookup repeats on the next call.
		if (title == null) {
			title = (TextView) baseView.findViewById(R.id.title);
		}
		return title;
	}
	
	public TextView getImgText() {
		if (imgText == null) {
			imgText = (TextView) baseView.findViewById(R.id.img_text);
		}
		return imgText;
	}
	
	public ImageView getImgNews() {
		if (imgNews == null) {
			imgNews = (ImageView) baseView.findViewById(R.id.img_news);
		}
		return imgNews;
	}
	
	public ImageView getImg() {
		if (img == null) {
			img = (ImageView) baseView.findViewById(R.id.img);
		}
		return img;
	}
}
