// Stand-in for the Baidu location SDK: the device position is Android's last known fix (GPS, then network, then
// passive), taken as is; city and address are those of the nearest place in the place-search stand-in's list.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * With no fix this stub notifies nobody, whereas the Baidu SDK still calls the listener, with an
 * error locType.
 */
public class LocationClient {
    private static final int TYPE_GPS = 61;       // GPS 定位结果
    private static final int TYPE_NETWORK = 161;  // 网络定位结果
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        deliver();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (started) deliver();
    }

    // 没有定位结果时不通知
    private void deliver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = locate();
                if (!started || location == null) return;
                for (BDLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            if (provider.equals(LocationManager.GPS_PROVIDER) && !option.openGps) continue;
            Location fix;
            try {
                // Only the last known fix is read, with no new positioning, and its coordinates
                // are not converted to the coorType that was set, unlike the Baidu SDK.
                fix = lm.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                fix = null;
            }
            if (fix == null) continue;
            BDLocation location = new BDLocation();
            location.latitude = fix.getLatitude();
            location.longitude = fix.getLongitude();
            location.radius = fix.getAccuracy();
            location.locType = provider.equals(LocationManager.GPS_PROVIDER) ? TYPE_GPS : TYPE_NETWORK;
            if (option.isNeedAddress) {
                // City and address come from the nearest listed place, however far away it is, not
                // from a reverse geocode.
                PoiInfo nearest = nearest(location.latitude, location.longitude);
                location.city = nearest.city;
                location.addrStr = nearest.address;
            }
            return location;
        }
        return null;
    }

    private static PoiInfo nearest(double lat, double lng) {
        PoiInfo best = null;
        double bestD = Double.MAX_VALUE;
        double k = Math.cos(Math.toRadians(lat));
        for (PoiInfo p : PoiSearch.places()) {
            double dLat = p.location.latitude - lat;
            double dLng = (p.location.longitude - lng) * k;
            double d = dLat * dLat + dLng * dLng;
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }
}
