/*
 * Turns the News list into rows: the constructor keeps the row layout and the listener, and
 * getView builds each row from them, reporting a tap by its list position rather than by the News
 * item.
 */
package com.daltefen.freebitcoin1.free.dto;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daltefen.freebitcoin1.free.AllNews;
import com.daltefen.freebitcoin1.free.R;

import java.util.List;

/**
 * Rows of the news list: title and date, the unread ones in bold. A tap hands the position to the
 * listener.
 */
public class NewsAdapter extends ArrayAdapter<News> {
	private int resourceId = 0;
	private LayoutInflater inflater;
	private AllNews.ReadNewsClickListener mListener = null;

	public NewsAdapter(Context context, int textViewResourceId,
			List<News> objects, AllNews.ReadNewsClickListener listener) {
		// ArrayAdapter is given 0 as its row resource because getView inflates resourceId itself
		// and never uses the base class's own row building.
		super(context, 0, objects);
		resourceId = textViewResourceId;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mListener = listener;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so no title, typeface
		// or click listener carries over from another item.
		View v = inflater.inflate(resourceId, parent, false);
		News item = getItem(position);
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(item.getTitle());
		title.setTypeface(null, item.isRead() ? Typeface.NORMAL : Typeface.BOLD);
		((TextView) v.findViewById(R.id.date)).setText(item.getDate());
		// The final position is captured when the row is built; with no listener set, a tap does
		// nothing.
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onReadNewsClickListener(position);
				}
			}
		});
		return v;
	}
}
