/*
 * Lists LoaModel items with their request name and time spent, reading TimeSpent as whole minutes
 * and showing it as hours and minutes. Each row is inflated fresh.
 */
package com.dalbelio.store;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbelio.R;
import com.dalbelio.bean.LoaModel;

import java.util.ArrayList;

public class LoaSpentAdapter extends BaseAdapter {

	Activity context;
	private ArrayList<LoaModel> loaModels;

	/**
	 * Leaves the list null; the adapter needs the two-argument constructor.
	 */
	public LoaSpentAdapter() {
	}

	public LoaSpentAdapter(Activity context, ArrayList<LoaModel> loaModels) {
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
		convertView = inflater.inflate(R.layout.loa_spent_layout, null);
		TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
		TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);
		LoaModel model = getItem(position);
		txtName.setText(model.getRequestName());
		// TimeSpent must parse as an int or NumberFormatException escapes getView; 135 gives hour
		// 2, min 15 and the text "2hr 15min".
		int time = Integer.parseInt(model.getTimeSpent());
		int min = time % 60;
		int hour = time / 60;
		txtTime.setText(hour + "hr " + min + "min");
		return convertView;
	}

}
