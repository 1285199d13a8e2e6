package com.dalbelio.store;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter of the store names in StoreLocation's autocomplete field.
 */
public class CustomerAdapter extends ArrayAdapter<String> {

	public CustomerAdapter(Context context, int layout, List<String> list) {
		super(context, layout, list);
	}
}
