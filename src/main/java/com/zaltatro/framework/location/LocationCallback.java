/*
 * Receives BaiduLocationHelper fixes, first as a LocationResult and then as the raw BDLocation.
 */
package com.zaltatro.framework.location;

import com.baidu.location.BDLocation;

public interface LocationCallback {
    
    void onResultReceived(LocationResult result);
    
    void onLocationReceived(BDLocation location);

}
