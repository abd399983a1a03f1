/*
 * Shows a shop's address and phone number, both taken from one comma-separated contact string.
 * Tapping the address block dials the number, and the route button opens directions from the
 * device's current location to the shop. InitializeViews must run before setData and before any
 * tap, because it stores the Context used to start activities and attaches both listeners. setData
 * stores the coordinates that the route button reads at tap time.
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alterio.FFAndroidPhoneDev.FFApplicationContext;
import com.alterio.FFAndroidPhoneDev.R;

@SuppressLint("NewApi")
public class DetailPageContactLayout extends LinearLayout {

	Context pContext = null;
	
	private FashionFinderCustomLabel addressLabel1 = null;
	private FashionFinderCustomLabel addressLabel2 = null;
	private FashionFinderCustomLabel telephone = null;
	private FFCustomButton routeBtn = null;
	private String number = "";
	private String latitude = "";
	private String longitude = "";
	
	public DetailPageContactLayout(Context context) {
		super(context);
	}

	public DetailPageContactLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public DetailPageContactLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}
	
	public void InitializeViews(Context c)
	{
		pContext = c;
		// The first child must be a LinearLayout. It becomes the tap target for dialling.
		LinearLayout contactView = (LinearLayout) this.getChildAt(0);
		
		contactView.setClickable(true);
		contactView.setOnClickListener(OnContactClicked);
		
		addressLabel1 = (FashionFinderCustomLabel) findViewById(R.id.event_address_label1);
		addressLabel2 = (FashionFinderCustomLabel) findViewById(R.id.event_address_label2);
		telephone = (FashionFinderCustomLabel) findViewById(R.id.event_telephone_label);
		routeBtn = (FFCustomButton) findViewById(R.id.route_Btn);
		
		routeBtn.setClickable(true);
		routeBtn.setOnClickListener(OnFindingWay);
	}
	
	public void setData(String c,String lat,String lon)
	{
		latitude = lat;
		longitude = lon;
		// The first field is address line one and the last field is the phone number. Any fields
		// in between are joined with newlines into line two. For example, "Main St 1, 2100 City,
		// Country, 12345678" gives line two " 2100 City\nCountry", with the first middle field
		// left untrimmed. Fewer than two fields throws; with exactly two, the second field is used
		// both as line two and as the phone number.
		String[] contact = c.split(",");
		addressLabel1.setText(contact[0].trim());
		String line2 = contact[1];
		for(int i=2;i<contact.length-1 ;i++)
			line2=line2.concat("\n"+contact[i].trim());
		telephone.setText(contact[contact.length-1].trim());
		number = contact[contact.length-1].trim();
		addressLabel2.setText(line2);
	}
	
	View.OnClickListener OnContactClicked = new View.OnClickListener() {
		public void onClick(View v) {
			// The number starts as "", so nothing happens on a tap until setData has supplied a
			// non-empty last field.
			if(number != null && !number.equalsIgnoreCase(""))
			{
				final String url = "tel:" + number;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Needed so an activity can be started from a Context that may not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pContext.startActivity(intent);
			}
		}
    };
    
    View.OnClickListener OnFindingWay = new View.OnClickListener() {
		public void onClick(View v) {
			// The URL is the resource base plus "maps?saddr=lat,lon&daddr=lat,lon". The start is
			// the current location and the end is the stored coordinates.
			String url = pContext.getResources().getString(R.string.url_google_route);
			url= url + "maps";
			FFApplicationContext ffApp = FFApplicationContext.getGlobal(pContext);
			// Without a known current location there is no start point, so a dialog is shown
			// instead of opening the map.
			if(ffApp.currentLocation!=null)			
			{
				String startAdd = "?saddr="+ffApp.currentLocation.getLatitude()+","+ffApp.currentLocation.getLongitude();
				url = url.concat(startAdd);
				// The destination uses the strings passed to setData exactly as given; before
				// setData they are empty.
				String destAdd = "&daddr="+latitude+","+longitude;
				url = url.concat(destAdd);
				
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pContext.startActivity(intent);
			}
			else
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(pContext);
				 
		        alertDialog.setTitle("Location Services Disabled !!");
		        alertDialog.setMessage("Please Enable any of the location services to find route..");
		
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            dialog.cancel();
		            }
				});
				
				alertDialog.show();
			}
		}
    };

}
