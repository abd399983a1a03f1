/*
 * Fills a deal card's offer, value, title and detail labels from one shout-out JSON object. The
 * shoutOutValue is split on "/" into an offer part and an optional value part. The value part is
 * wrapped by the two halves of the value_format string resource, which is split on "|".
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.alterio.FFAndroidPhoneDev.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShoutoutDealLayout extends LinearLayout {

	private FashionFinderCustomLabel offerLabel = null;
	private FashionFinderCustomLabel valueLabel = null;
	private FashionFinderCustomLabel titleLabel = null;
	private FashionFinderCustomLabel detailLabel = null;
	
	public ShoutoutDealLayout(Context context) {
		super(context);
	}

	public ShoutoutDealLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShoutoutDealLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void CreateDeal(String dealDataStr) throws JSONException{
		
		try{
		JSONObject dealData = new JSONObject(dealDataStr);
		
		// Example: "20%/50" puts "20%" in the offer label and valueFormat[0] + "50" +
		// valueFormat[1] in the value label. A value with no "/" hides the value label instead.
		String[] dealValue = dealData.getString("shoutOutValue").split("/");
		String[] valueFormat = getResources().getString(R.string.value_format).split("\\|");
		
		offerLabel = (FashionFinderCustomLabel)findViewById(R.id.shoutout_deal_offer);
		offerLabel.setText(dealValue[0]);

		valueLabel = (FashionFinderCustomLabel)findViewById(R.id.shoutout_deal_value);
		if(dealValue.length > 1){
			valueLabel.setText(valueFormat[0]+dealValue[1]+valueFormat[1]);
		}
		else
			valueLabel.setVisibility(View.GONE);
		
		titleLabel = (FashionFinderCustomLabel)findViewById(R.id.shoutout_deal_title);
		titleLabel.setText(dealData.getString("shoutOutTitle"));

		detailLabel = (FashionFinderCustomLabel)findViewById(R.id.shoutout_deal_detail);
		detailLabel.setText(dealData.getString("shoutOutDetail"));

		}catch (Exception ex){
			Log.e("MyException", ex.toString());
		}
	}
}
