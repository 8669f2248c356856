/*
 * Stand-in for the Baidu location SDK's client options. Used: open GPS (a(boolean)), address type
 * (b(String), "all" = with address), scan span in ms (a(int)). The coordinate type and the two other
 * flags are taken and have no effect here.
 */
package com.baidu.location;

public class g {

    boolean openGps;
    String addrType;
    int scanSpan;

    public void a(boolean openGps) {
        this.openGps = openGps;
    }

    public void b(String addrType) {
        this.addrType = addrType;
    }

    public void a(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void a(String coorType) {
    }

    public void b(boolean flag) {
    }

    public void c(boolean flag) {
    }
}
