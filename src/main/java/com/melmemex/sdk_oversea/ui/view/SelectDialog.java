package com.melmemex.sdk_oversea.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A dialog listing options one per row. Picking a row closes the dialog and reports its index.
 */
public class SelectDialog extends Dialog {
	private LibOnItemSelectedListener listener;

	public SelectDialog(Context context, String[] options) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, options));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (listener != null) {
					listener.onItemSelected(position);
				}
			}
		});
		setContentView(listView);
	}

	public void setOnItemSelectedListener(LibOnItemSelectedListener listener) {
		this.listener = listener;
	}

	/** Told the index of the option picked */
	public interface LibOnItemSelectedListener {
		void onItemSelected(int index);
	}
}
