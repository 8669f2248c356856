/*
 * Stand-in for the Baidu location SDK's listener interface: a(fix) gets each position, b(fix) the
 * points of interest (the stand-in sends none).
 */
package com.baidu.location;

public interface b_2 {

    void a(BDLocation location);

    void b(BDLocation poiLocation);
}
