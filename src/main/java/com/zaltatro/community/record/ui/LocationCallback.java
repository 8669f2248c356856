/*
 * Copies location results into the application singleton. onResultReceived stores the city only
 * once, both under the "location-city" attribute and in the activity's city field.
 * onLocationReceived overwrites the country, province, city, district and coordinates on every
 * call with a non-null location.
 */
package com.zaltatro.community.record.ui;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.location.LocationResult;

class LocationCallback implements com.zaltatro.framework.location.LocationCallback {

	final RecordFragmentActivity activity;

	LocationCallback(RecordFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResultReceived(LocationResult result) {
		// The attribute check makes the first non-empty city win. Later results are ignored for as
		// long as the attribute exists.
		if(!CommunityApplication.getInstance().hasAttribute("location-city")){
			if(result != null && !TextUtils.isEmpty(result.getCity())){
				String cityStr = result.getCity();
				CommunityApplication.getInstance().putAttribute("location-city", cityStr);
    			activity.city = cityStr;
				VoiceLog.logDebugWithTag("333", "mLocationCity=" + activity.city);
			}
		}
	}

	@Override
	public void onLocationReceived(BDLocation bdLocation) {
		if (bdLocation != null) {
			String province = bdLocation.f();
			String city = bdLocation.g();
			String county = bdLocation.h();
			// Null county, town or street parts become empty strings, so the concatenated district
			// never contains the text "null".
			if (county == null) {
				county = "";
			}
			String town = bdLocation.i();
			if (town == null) {
				town = "";
			}
			String street = bdLocation.j();
			if (street == null) {
				street = "";
			}
			String address = county + town + street;
			double latitude = bdLocation.a();
			double longitude = bdLocation.b();

			// The country is always set to a fixed value rather than being read from the location.
			CommunityApplication.getInstance().setCountry("中国");
			CommunityApplication.getInstance().setProvince(province);
			CommunityApplication.getInstance().setCity(city);
			CommunityApplication.getInstance().setDistrict(address);
			CommunityApplication.getInstance().setLatitude(latitude);
			CommunityApplication.getInstance().setLongitude(longitude);
		}
	}

}
