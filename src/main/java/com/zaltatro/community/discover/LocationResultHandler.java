/*
 * Copies a location fix into fields of LatestTalkFragmentActivity, then reloads that activity's
 * list with the location dialog in its loading state. When the fix is null, it shows a failure
 * toast instead and dismisses the dialog if it is showing.
 */
package com.zaltatro.community.discover;

import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.zaltatro.framework.location.LocationCallback;
import com.zaltatro.framework.location.LocationResult;

class LocationResultHandler implements LocationCallback{

	final LatestTalkFragmentActivity hostActivity;
	LocationResultHandler(LatestTalkFragmentActivity activity){
		this.hostActivity =activity;
	}
	@Override
	public void onResultReceived(LocationResult result) {

	}

	@Override
	public void onLocationReceived(BDLocation location) {
		if (location != null) {
			hostActivity.province=location.f();
			hostActivity.city=location.g();
			String distinct1 = location.h();
			if(distinct1==null){
				distinct1="";
			}
			String distinct2 = location.i();
			if(distinct2==null){
				distinct2="";
			}
			String distinct3 = location.j();
			if(distinct3==null){
				distinct3="";
			}
			
			// Each of the three parts falls back to an empty string when null, so the district is
			// a plain concatenation without "null" in it; for example, parts "A", null and "C"
			// give "AC".
			hostActivity.district=distinct1+distinct2+distinct3;
			hostActivity.longitude=location.b();
			hostActivity.latitude = location.a();
			
			hostActivity.locationDialog.setLoading(true, "正在获取数据...");
			hostActivity.filterType = 4;
			hostActivity.listView.stopRefresh();
			hostActivity.listView.stopLoadMore();
			// Both list actions are stopped before onRefresh, so the reload starts from an idle
			// list with filterType already set to 4.
			hostActivity.onRefresh();
		} else{
			Toast.makeText(hostActivity.getApplicationContext(), "获取地理位置失败!", Toast.LENGTH_SHORT).show();
			if(hostActivity.locationDialog!=null && hostActivity.locationDialog.isShowing()){
				hostActivity.locationDialog.dismiss();
			}
		}
		
	}

}
