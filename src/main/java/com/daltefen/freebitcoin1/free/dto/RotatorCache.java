package com.daltefen.freebitcoin1.free.dto;

import android.view.View;
import android.widget.TextView;

import com.daltefen.freebitcoin1.free.R;

/**
 * Looks up each child view of one rotator row the first time it is asked for and keeps it.
 */
public class RotatorCache {
	private View baseView;
	private TextView title;
	private View edit;
	private View delete;

	public RotatorCache(View base) {
		this.baseView = base;
	}

	public TextView getTitle() {
		if (title == null) {
			title = (TextView) baseView.findViewById(R.id.title);
		}
		return title;
	}

	public View getEdit() {
		if (edit == null) {
			edit = baseView.findViewById(R.id.edit);
		}
		return edit;
	}

	public View getDelete() {
		if (delete == null) {
			delete = baseView.findViewById(R.id.delete);
		}
		return delete;
	}
}
