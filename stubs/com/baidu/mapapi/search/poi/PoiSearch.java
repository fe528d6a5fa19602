// Stand-in for the Baidu search SDK: place search over the small place list /com/baidu/places.txt
// (uid|name|address|city|lat|lng); results reach the listener later on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The city search always returns true, even with an empty city; in the Baidu SDK the return tells
 * whether the search request could be sent.
 */
public class PoiSearch {
    private static final int PAGE_SIZE = 10;
    private static List<PoiInfo> places;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /** The place list, read once. */
    public static synchronized List<PoiInfo> places() {
        if (places == null) {
            List<PoiInfo> list = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    PoiSearch.class.getResourceAsStream("/com/baidu/places.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().isEmpty() || line.startsWith("#")) continue;
                    String[] f = line.split("\\|");
                    PoiInfo p = new PoiInfo();
                    p.uid = f[0];
                    p.name = f[1];
                    p.address = f[2];
                    p.city = f[3];
                    p.location = new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[5]));
                    list.add(p);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            places = list;
        }
        return places;
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    // 城市按前缀匹配 ("济南" 与 "济南市"), 关键字在名称或地址中
    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        String city = option.city == null ? "" : option.city.replaceAll("市$", "");
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        if (!city.isEmpty()) {
            for (PoiInfo p : places()) {
                if (p.city.startsWith(city) && (p.name.contains(keyword) || p.address.contains(keyword))) {
                    found.add(p);
                }
            }
        }
        int from = Math.min(found.size(), option.pageNum * PAGE_SIZE);
        final PoiResult result = new PoiResult(new ArrayList<>(found.subList(from, Math.min(found.size(), from + PAGE_SIZE))));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        boolean found = false;
        for (PoiInfo p : places()) {
            // Only tests whether the uid is in the list, so the detail result holds no place data,
            // unlike the Baidu SDK's detail result.
            found |= p.uid.equals(option.poiUid);
        }
        final PoiDetailResult result = new PoiDetailResult(found);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetPoiDetailResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
