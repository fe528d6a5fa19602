// Stand-in for the Baidu location SDK: location options (whether GPS is used and an address wanted).
package com.baidu.location;

public class LocationClientOption {
    LocationMode locationMode;
    boolean isNeedAddress;
    boolean openGps;
    String coorType;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setIsNeedAddress(boolean need) {
        isNeedAddress = need;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    public void setCoorType(String type) {
        coorType = type;
    }

    public enum LocationMode {
        Hight_Accuracy
    }
}
