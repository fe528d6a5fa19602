// Stand-in for the Baidu location SDK: a device position with its accuracy, source type, city and address.
package com.baidu.location;

public class BDLocation {
    double latitude;
    double longitude;
    float radius;
    int locType;
    String city;
    String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
