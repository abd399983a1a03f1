/*
 * Binds DealRowValues to list rows. Each row shows the deal title, the store name, the store
 * contact wrapped onto two lines, the offer and the original value, and carries the deal object as
 * its tag. stop, pause and resume do nothing here.
 */
package com.alterio.FFAndroidPhoneDev.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alterio.FFAndroidPhoneDev.R;

import java.util.ArrayList;

public class DealListAdapter extends ArrayAdapter<DealRowValues> {

	DealListAdapter self = null;
	Context context;
    public ArrayList<DealRowValues> values;
	int layout;
	LayoutInflater inflater;

	public DealListAdapter(Context context, int layout, ArrayList<DealRowValues> objects){

		super(context,layout, objects);
		self = this;
		this.context = context;
		values = objects;
		this.layout = layout;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		//Returns the View that corresponds to the data at the specified position.
		DealRowValues obj = values.get(position);
		
        // Recycled rows are reused without a view holder. Every field below is set again, so no
        // stale data from the old row remains.
        if(convertView == null) {
        	convertView = inflater.inflate(layout, parent, false);
        }
        
     TextView dealtitle = (TextView)convertView.findViewById(R.id.deal_row_title);
		dealtitle.setText(obj._title);

		TextView storetitle = (TextView)convertView.findViewById(R.id.deal_row_store);
		storetitle.setText(obj._storeName);

		TextView storeAddr = (TextView)convertView.findViewById(R.id.deal_row_contact);
		// Only the first two comma-separated parts are shown. For example, "12 Main St,
		// Springfield, 555" splits into three parts and displays as "12 Main St," on one line and
		// " Springfield" on the next, keeping the space.
		String []contact = obj._storeContact.split(",");
		if(contact.length > 1){
			storeAddr.setText(contact[0]+",\n"+contact[1]);
		}
		else{
			storeAddr.setText(contact[0]);
		}
		
		TextView offerLabel = (TextView)convertView.findViewById(R.id.deal_offer);
		offerLabel.setText(obj._offer);
		
		TextView forLabel = (TextView)convertView.findViewById(R.id.deal_value);
		
		forLabel.setText(obj._original);
		
		convertView.setTag(obj);
		
		return convertView;
	}
	

	public void stop(){

	}


	public void pause(){

	}


	public void resume(){

	}


}
