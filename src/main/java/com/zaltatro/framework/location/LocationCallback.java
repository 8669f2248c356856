package com.zaltatro.framework.location;

import com.baidu.location.a_2;

/**
 * Called by BaiduLocationHelper with a LocationResult first, then with the raw location object.
 */
public interface LocationCallback {
    
    void onResultReceived(LocationResult result);
    
    void onLocationReceived(a_2 location);

}
