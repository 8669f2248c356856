/*
 * Location listener that copies location results into CommunityApplication. onResultReceived
 * stores the city as an application attribute only while none is saved; onLocationReceived
 * overwrites country, province, city, district and coordinates on every non-null fix.
 */
package com.zaltatro.community.app;

import android.text.TextUtils;

import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.location.LocationResult;

class LocationCallback implements com.zaltatro.framework.location.LocationCallback {
		
		final AppServices owner;
		
		LocationCallback(AppServices owner){
			this.owner = owner;
		}
		
		@Override
		public void onResultReceived(LocationResult result) {
			
			// Once a city attribute exists, later results never replace it.
			if (CommunityApplication.getInstance().hasAttribute("location-city"))
			{
				return;
			}
			
			// A null result or empty city leaves the attribute unset, so a later result can still
			// fill it.
			if ( null != result && !TextUtils.isEmpty(result.getCity()) )
			{
				//未保存
				String city = result.getCity();
				CommunityApplication.getInstance().putAttribute("location-city", city);
				
				VoiceLog.logDebugWithTag("333","application getAddress="+city);
			}
		}

		@Override
		public void onLocationReceived(com.baidu.location.BDLocation location) {
			
			if (location != null) {
				String country = "中国";// 国家
				String province = location.f();// 省份
				String city = location.g();// 城市
				String district = "";// 区
				String street = location.h();// 街道
				if (street == null) {
					street = "";
				}
				String streetNum = location.i();// 街道号
				if (streetNum == null) {
					streetNum = "";
				}
				String locationDescribe = location.j();// 位置详细描述
				if (locationDescribe == null) {
					locationDescribe = "";
				}
				// Street, number and description are joined with no separators; the null checks
				// above turn missing parts into empty strings, so the text "null" never appears in
				// the district.
				district = street + streetNum + locationDescribe;
				double lat = location.a();
				double lon = location.b();
				CommunityApplication.getInstance().setCountry(country);
				CommunityApplication.getInstance().setProvince(province);
				CommunityApplication.getInstance().setCity(city);
				CommunityApplication.getInstance().setDistrict(district);
				CommunityApplication.getInstance().setLatitude(lat);
				CommunityApplication.getInstance().setLongitude(lon);
			
			}
			
		}
		
	}
