/*
 * Shows a list of LoaModel items, one row per item with its request name and a checked circle when
 * Complete reads "true" in any case. The list is used as given, and each row is inflated fresh.
 */
package com.dalbelio.store;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelio.R;
import com.dalbelio.bean.LoaModel;

import java.util.ArrayList;

public class LoaAdapter extends BaseAdapter {

	Activity context;
	private ArrayList<LoaModel> loaModels;

	/**
	 * Leaves the list null; getCount and getItem need the two-argument constructor.
	 */
	public LoaAdapter() {
	}

	public LoaAdapter(Activity context, ArrayList<LoaModel> loaModels) {
		this.context = context;
		this.loaModels = loaModels;
	}

	@Override
	public int getCount() {
		return loaModels.size();
	}

	@Override
	public LoaModel getItem(int position) {
		return loaModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// convertView is ignored and a new row is inflated every time, so no row state carries
		// over; an item that is not complete keeps the layout's default image.
		convertView = inflater.inflate(R.layout.loa_layout, null);
		TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
		ImageView imgComp = (ImageView) convertView.findViewById(R.id.imgComp);
		LoaModel model = getItem(position);
		txtName.setText(model.getRequestName());
		if (model.getComplete().equalsIgnoreCase("true")) {
			imgComp.setImageResource(R.drawable.circle_checked);
		} 
		return convertView;
	}

}
