/*
 * Exercises the pile map, the pile details and the favourites list against the test backend, with
 * the GPS fix set through the shadow LocationManager. The map helpers open the search screen, let
 * its delayed first search run with idleFor(1100) and settle, then read the piles back from the
 * Baidu map's markers, keyed by rtu_id. Navigation is checked through the intents started, first
 * without and then with the Baidu Maps package registered in the shadow PackageManager. The
 * favourites tests seed server.favourites with pile ip ids and read rows from the list's wrapped
 * adapter.
 */
package com.calterel.chargingpile.myActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.calterel.backend.BackendServer;
import com.calterel.chargingpile.AppTest;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.camera.CaptureActivity;
import com.calterel.chargingpile.javabean.CollectBean;
import com.calterel.chargingpile.javabean.SearchInfo;
import com.calterel.chargingpile.login.login.LoginActivty;
import com.calterel.chargingpile.my.MyCollecty;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.view.PageListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTest {

    private void fix(double lat, double lng) {
        // Sets the last known GPS location, which is the fix the map centres on and searches
        // around.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private SearchActivity openMap(int piles) {
        SearchActivity a = fromHome(R.id.search_layout, SearchActivity.class);
        // The first search runs after a delay; 1100 ms of idle time lets it fire before settle
        // waits for the reply.
        idleFor(1100);
        settle();
        // Fails at once if the number of pile markers differs from what the caller expects.
        assertEquals(piles, piles(a).size());
        return a;
    }

    private static BaiduMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.bmapView)).getMap();
    }

    // rtu_id → 标记
    private static Map<String, Marker> piles(Activity a) {
        // A LinkedHashMap keeps the markers in order; markers without an info extra, such as a
        // searched place, are left out, and if two markers share an rtu_id only the later one is
        // kept.
        Map<String, Marker> m = new LinkedHashMap<>();
        for (Marker k : map(a).getMarkers()) {
            if (k.getExtraInfo().get("info") != null) m.put(((SearchInfo) k.getExtraInfo().get("info")).rtu_id, k);
        }
        return m;
    }

    private static int icon(Marker m) throws Exception {
        // Reads the marker's private icon field and then the resId of the descriptor it holds,
        // both by reflection, so it can be compared with drawable ids.
        Field f = Marker.class.getDeclaredField("icon");
        f.setAccessible(true);
        Object d = f.get(m);
        Field r = d.getClass().getDeclaredField("resId");
        r.setAccessible(true);
        return r.getInt(d);
    }

    private View popup() {
        // The content of the popup window shown most recently, which after a tap is the marker
        // popup.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void installBaiduMaps() {
        PackageInfo p = new PackageInfo();
        // Registering this package name makes the app treat Baidu Maps as installed, which moves
        // navigation from the web to the app.
        p.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    private void tapPile(String rtuId) {
        // Always opens a fresh map and expects five piles before tapping.
        SearchActivity a = openMap(5);
        map(a).performMarkerClick(piles(a).get(rtuId));
    }

    @Test
    public void mapShowsPilesInBoxAroundFixAndRoutesToOne() throws Exception {
        fix(36.6720, 116.9930);
        SearchActivity a = openMap(5);
        // The map centres on the longitude of the fix.
        assertEquals(116.9930, map(a).getMapStatus().target.longitude, 1e-9);
        Map<String, Marker> m = piles(a);
        // 370104001 lies outside the box around the fix.
        assertFalse(m.containsKey("370104001"));
        // The offline pile 370102002 and the online pile 370101001 get different icons.
        assertEquals(R.drawable.road_search, icon(m.get("370102002")));
        assertEquals(R.drawable.rout_ok, icon(m.get("370101001")));
        fix(36.6886, 117.0348);
        // Moving the fix and pressing locate re-centres the map and searches again; the new
        // latitude is stored as the string 36.6886.
        click(a, R.id.auto_location);
        waitForToast("正在定位......");
        idleFor(1100);
        settle();
        assertEquals("36.6886", MyApplication.kv.getString("latitude", ""));
        assertEquals(5, piles(a).size());
        map(a).performMarkerClick(piles(a).get("370102002"));
        assertEquals("经四路万达广场充电站", text(popup(), R.id.pile_name_tv));
        assertEquals("不在线", text(popup(), R.id.pile_state_tv));
        popup().findViewById(R.id.go_tv).performClick();
        // Without Baidu Maps, a dialog offers to install it, and confirming starts a web page
        // under map.baidu.com.
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", shadowOf(install).getMessage());
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("http://map.baidu.com/"));
        installBaiduMaps();
        popup().findViewById(R.id.go_tv).performClick();
        Intent nav = shadowOf(app).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", nav.getPackage());
        // With the app present, the origin is the current fix and the destination is the tapped
        // pile's coordinates.
        assertTrue(nav.getDataString().contains("origin=36.6886,117.0348&destination=36.659,117.005"));
    }

    @Test
    public void searchesByPileNameOrAddressAndByPlace() {
        fix(36.6720, 116.9930);
        SearchActivity a = openMap(5);
        click(a, R.id.pile_search_btn);
        // An empty query is refused with a toast.
        waitForToast("请输入搜索内容");
        type(a, R.id.editText_search_content, "千佛山");
        click(a, R.id.pile_search_btn);
        settle();
        // A pile search for 千佛山 centres exactly on latitude 36.6450 and shows six piles.
        assertEquals(36.6450, map(a).getMapStatus().target.latitude, 0);
        assertEquals(6, piles(a).size());
        type(a, R.id.editText_search_content, "天桥区");
        click(a, R.id.pile_search_btn);
        settle();
        // A district search returns the centre to the fix longitude and shows the five piles
        // again.
        assertEquals(116.9930, map(a).getMapStatus().target.longitude, 0);
        assertEquals(5, piles(a).size());
        type(a, R.id.editText_search_content, "火星");
        click(a, R.id.pile_search_btn);
        settle();
        // A query with no match clears every marker.
        assertTrue(map(a).getMarkers().isEmpty());
        click(a, R.id.place_search_btn);
        // A place search for the same unmatched text is answered with a no-result toast.
        waitForToast("未找到结果");
        type(a, R.id.editText_search_content, "大明湖");
        click(a, R.id.place_search_btn);
        settle();
        // A found place is a single marker without pile info, so piles() is empty.
        assertEquals(1, map(a).getMarkers().size());
        assertTrue(piles(a).isEmpty());
        map(a).performMarkerClick(map(a).getMarkers().get(0));
        assertEquals("大明湖", text(popup(), R.id.pile_name_tv));
        // A place popup hides the route button; its search button looks for piles around the place
        // and centres on 36.688571.
        assertEquals(View.GONE, popup().findViewById(R.id.go_tv).getVisibility());
        popup().findViewById(R.id.search_pile_btn).performClick();
        settle();
        assertEquals(6, piles(a).size());
        assertEquals(36.688571, map(a).getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void pileDetailsComeFromServer() {
        fix(36.6720, 116.9930);
        tapPile("370101001");
        popup().findViewById(R.id.detail_tv).performClick();
        ChargingDeatail d = next(ChargingDeatail.class);
        // The wait is on the pile id line because the details arrive from the backend after the
        // screen opens.
        waitUntil(() -> text(d, R.id.rtu_id_tv).equals("370101001号桩"));
        assertEquals(Arrays.asList("泉城广场充电站", "济南市历下区泺源大街泉城广场地下停车场", "在线", "220V", "0A", "空闲"),
                Arrays.asList(text(d, R.id.pile_name_tv), text(d, R.id.pile_place_tv), text(d, R.id.pile_state_tv),
                        text(d, R.id.voltage_tv), text(d, R.id.current_tv), text(d, R.id.busys_tv)));
    }

    @Test
    public void favouriteNeedsLoginAndIsAddedOnce() {
        fix(36.6720, 116.9930);
        tapPile("370102001");
        popup().findViewById(R.id.comment_tv).performClick();
        // When the user is not logged in, the favourite button opens login with the tag set to its
        // id name.
        assertEquals("comment_tv", next(LoginActivty.class).getIntent().getStringExtra("tag"));
        BackendServer.User u = logIn("13800000000", "10.00", false);
        tapPile("370102001");
        popup().findViewById(R.id.comment_tv).performClick();
        waitForToast("收藏成功");
        ShadowToast.reset();
        // A second add also reports success, but the backend keeps the pile's ip id 1003 only
        // once.
        popup().findViewById(R.id.comment_tv).performClick();
        waitForToast("收藏成功");
        assertEquals(Arrays.asList("1003"), server.favourites.get(u.cons_no));
    }

    @Test // opened offline, then pulled: the list shows; a failed pull or next page stops its spinner
    public void favouritesOpenedOfflineThenFailedLoads() throws Exception {
        BackendServer.User u = logIn("13800000000", "10.00", false);
        // Seventeen favourites make one full first page of 15 rows and a second page of 2.
        seventeenFavourites(u);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo net = cm.getActiveNetworkInfo();
        // There is no active network while the screen opens, and it is restored right after, so
        // the first load runs offline and the pull must fill the list.
        shadowOf(cm).setActiveNetworkInfo(null);
        MyCollecty c = launch(MyCollecty.class);
        shadowOf(cm).setActiveNetworkInfo(net);
        android.support.v4.widget.SwipeRefreshLayout swipe = c.findViewById(R.id.collect_swipeRefresh);
        PageListView lv = c.findViewById(R.id.collect_lv);
        pullDown(swipe);
        // A pull shows the first page of 15 rows.
        waitUntil(() -> adapter(c).getCount() == 15);
        failPullAndNextPage(swipe, lv);
    }

    @Test // a success with no body
    public void favouritesTakeAnAnswerWithNoBody() throws Exception {
        logIn("13800000000", "10.00", false);
        serverAnswers(204, null);
        MyCollecty c = launch(MyCollecty.class);
        settle();
        // A 204 leaves the list empty.
        assertEquals(0, adapter(c).getCount());
    }

    private static void seventeenFavourites(BackendServer.User u) {
        List<String> ips = new ArrayList<>();
        for (int i = 0; i < 17; i++) {
            BackendServer.Pile p = new BackendServer.Pile();
            // rtu ids run 37990 to 379916 and ip ids 90 to 916; the favourites list holds ip ids,
            // not rtu ids.
            p.rtu_id = "3799" + i;
            p.ip_id = "9" + i;
            p.name = "测试桩" + i;
            p.address = p.county = p.online = "1";
            server.piles.put(p.rtu_id, p);
            ips.add(p.ip_id);
        }
        server.favourites.put(u.cons_no, ips);
    }

    private static ListAdapter adapter(MyCollecty c) {
        // PageListView wraps its adapter for header or footer views, so the rows come from the
        // wrapped adapter.
        return ((HeaderViewListAdapter) ((PageListView) c.findViewById(R.id.collect_lv)).getAdapter()).getWrappedAdapter();
    }

    private static View row(MyCollecty c, int i) {
        // Builds a new row view without a convert view, so any row can be read whatever is on
        // screen; clicks go to the listeners of this new view.
        return adapter(c).getView(i, null, (PageListView) c.findViewById(R.id.collect_lv));
    }

    @Test
    public void favouritesChargeNavigateDeleteAndRefresh() throws Exception {
        BackendServer.User u = logIn("13800000000", "10.00", false);
        server.favourites.put(u.cons_no, new ArrayList<>(Arrays.asList("1001", "1005")));
        MyCollecty c = fromHome(R.id.collection_layout, MyCollecty.class);
        waitUntil(() -> adapter(c).getCount() == 2);
        // Row 1 is the 千佛山 pile, and its charge button opens the scanner with rtu_id 370103001.
        assertEquals("千佛山景区充电站", text(row(c, 1), R.id.title_tv));
        row(c, 1).findViewById(R.id.charge_tv).performClick();
        assertEquals("370103001", next(CaptureActivity.class).getIntent().getStringExtra("rtu_id"));
        // For a favourite, the stored latitude and longitude serve as the route origin.
        MyApplication.kv.put("latitude", "36.6886");
        MyApplication.kv.put("longitude", "117.0348");
        MyApplication.kv.commit();
        row(c, 1).findViewById(R.id.gotoTv).performClick();
        // Unlike the map popup, a favourite's route button does nothing when Baidu Maps is absent.
        assertNull(shadowOf(app).getNextStartedActivity());
        installBaiduMaps();
        row(c, 1).findViewById(R.id.gotoTv).performClick();
        Intent nav = shadowOf(app).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", nav.getPackage());
        assertTrue(nav.getDataString().contains("origin=36.6886,117.0348&destination=36.645,117.033"));
        // Deleting row 0 asks for confirmation first; confirming removes 1001 from the backend and
        // the row from the list.
        row(c, 0).findViewById(R.id.delete_tv).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除", shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        assertEquals(Arrays.asList("1005"), server.favourites.get(u.cons_no));
        assertEquals(1, adapter(c).getCount());
        // A change made directly to the backend list only shows up after a pull.
        server.favourites.get(u.cons_no).add("1002");
        pullDown(c.findViewById(R.id.collect_swipeRefresh));
        waitUntil(() -> adapter(c).getCount() == 2);
    }

    @Test
    public void favouritesLoadPageByPage() {
        BackendServer.User u = logIn("13800000000", "10.00", false);
        seventeenFavourites(u);
        MyCollecty c = fromHome(R.id.collection_layout, MyCollecty.class);
        waitUntil(() -> adapter(c).getCount() >= 15);
        ((PageListView) c.findViewById(R.id.collect_lv)).setSelection(adapter(c).getCount());
        idleFor(100);
        settle();
        assertEquals(17, adapter(c).getCount());
        HashSet<Object> names = new HashSet<>();
        // Seventeen distinct names show that the second page added new rows rather than repeating
        // the first page.
        for (int i = 0; i < 17; i++) names.add(((CollectBean) adapter(c).getItem(i)).NAME);
        assertEquals(17, names.size());
    }

    // the map opened straight (no home screen), its first search done
    private SearchActivity mapAlone() {
        // Launched directly rather than from home, so the map's own first search still has to run.
        SearchActivity a = launch(SearchActivity.class);
        idleFor(1100);
        settle();
        return a;
    }

    @Test // details from a place's popup, no pile known; the details get an empty reply
    public void placeDetailsWithNoPileKnownAndAnEmptyReply() throws Exception {
        fix(36.6720, 116.9930);
        // From now on every request gets a 204, including the first pile search and the details.
        serverAnswers(204, null);
        SearchActivity a = mapAlone();
        type(a, R.id.editText_search_content, "大明湖");
        click(a, R.id.place_search_btn);
        settle();
        map(a).performMarkerClick(map(a).getMarkers().get(0));
        popup().findViewById(R.id.detail_tv).performClick();
        ChargingDeatail d = next(ChargingDeatail.class);
        settle();
        // With no pile id and an empty reply, the id line stays blank.
        assertEquals("", text(d, R.id.rtu_id_tv));
    }

    @Test // a found pile without a place, details without data
    public void pileWithoutPlaceAndDetailsWithoutData() throws Exception {
        fix(36.6720, 116.9930);
        // The only pile found has empty coordinates, so the map stays at the fix.
        serverAnswers(200, "{\"d\":[{\"rtu_id\":\"370109001\",\"name\":\"新桩\",\"latitude\":\"\",\"longitude\":\"\"}]}");
        SearchActivity a = mapAlone();
        type(a, R.id.editText_search_content, "新桩");
        click(a, R.id.pile_search_btn);
        settle();
        assertEquals(116.9930, map(a).getMapStatus().target.longitude, 1e-9);
        // The details request gets the same canned body, and the id line stays blank.
        ChargingDeatail d = launch(ChargingDeatail.class, new Intent(app, ChargingDeatail.class).putExtra("rtu_id", "370109001"));
        settle();
        assertEquals("", text(d, R.id.rtu_id_tv));
    }

    @Test // after a reply it cannot read, moving the map still looks for piles
    public void mapMovedAfterAnUnreadableReplyFindsPiles() throws Exception {
        fix(36.6720, 116.9930);
        // The first search gets a body that is not JSON.
        serverAnswers(200, "not json");
        SearchActivity a = mapAlone();
        // Sets the chargingpile.server property to the backend's base before the map moves; the
        // move must then produce five piles.
        System.setProperty("chargingpile.server", server.base);
        // Changing the map status starts a new pile search around the new centre.
        map(a).setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(36.6720, 116.9930)));
        idleFor(0);
        settle();
        assertEquals(5, piles(a).size());
    }
}
