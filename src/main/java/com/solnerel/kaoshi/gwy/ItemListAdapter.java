/*
 * Shows a list of ExamClassItem rows through the item_list layout, inflating a row only when no
 * view is offered for reuse.
 */
package com.solnerel.kaoshi.gwy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnerel.data.ExamClassItem;

import java.util.List;

/**
 * A past paper per row: its name and its question count.
 */
public class ItemListAdapter extends ArrayAdapter<ExamClassItem> {

	public ItemListAdapter(Activity activity, List<ExamClassItem> items) {
		// The resource id 0 is not used, because getView inflates item_list itself. The Activity
		// cast in getView holds because the context is the Activity passed here.
		super(activity, 0, items);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.item_list, parent, false);
		ExamClassItem item = getItem(position);
		((TextView) view.findViewById(R.id.title)).setText(item.getName());
		((TextView) view.findViewById(R.id.content)).setText("共" + item.getNum() + "题");
		return view;
	}
}
