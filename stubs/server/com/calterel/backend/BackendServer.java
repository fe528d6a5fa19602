/*
 * 替身：代替本应用无法获得的后台服务器（BASE_URL 等三个主机上的 *.do 接口、微信预支付和静态页面）。
 * 内存中真实处理业务，应答格式与应用的解析方式一致。
 *
 * 测试用 API：
 *   BackendServer s = BackendServer.start(0);   // 0 = 任一空闲端口；设置系统属性 chargingpile.server = s.base
 *   s.reset();                                   // 回到 seed.json 的初始数据（不含用户）
 *   s.addUser("13800000000", "123456", "张三", "50.00", false);   // 最后一个参数 true = 运营账号（登录得到 retUrl）
 *   s.lastSmsCode("13800000000");               // 最近发送给该号码的验证码
 *   s.stop();
 *   BackendServer.main(new String[]{"8080"});   // 独立运行，打印地址后阻塞
 * 内存数据（public，读写时可 synchronized (s)）：users（手机号→User，balance/password…）、smsCodes、piles（rtu_id→Pile）、
 *   favourites（cons_no→ip_id 列表）、charges（流水号→ChargeSession；startMillis 可前移以模拟时间流逝）、topups、orders、
 *   cars（id→Car）、reports（id→Report；测试可设 flag/deal_suggest/deal_date 作为回复）、uploads（文件名→字节）、seed。
 */
package com.calterel.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {

    public static class User {
        public String cons_no, password, cons_name, retUrl, status = "1";
        public double balance;
        public boolean operator, closing;               // closing: 已申请销户（待销户）
        public String closeChannel, closeAccount, closeReason;
    }

    public static class Pile {
        public String rtu_id, ip_id, name, address, county, online;
        public double lat, lng, price;                  // price: 元/分钟
        public int ports, voltage, current;
    }

    public static class ChargeSession {
        public String serial, consNo, rtuId, ipId, port, retype, revalue, typeCar, cxFlag;
        public String status = "5", endCode = "", curve = "";
        public double price, amount, dl, balanceAfter;
        public int voltage, current, minutes;
        public long startMillis, endMillis;
    }

    public static class TopUp {
        public String cons_no, remain_value, recharge_df, df, trans_type, recharge_account_type, serial_no, status, data_date;
        public transient long millis;
    }

    public static class WxOrder {
        public String order_id, cons_no, real_value, dz_value, prepayid;
        public boolean paid;
    }

    public static class Car {
        public String id, cons_id, car_num, brand, car_type, power_type, power_vol, power_cap, image_url;
    }

    public static class Report {
        public String id, cons_no, pro_id, pro_name, data_date, rtu_id, port_id, content, image_url, flag, deal_suggest, deal_date;
    }

    public static class Version {
        public String versionCode, updateversion, updateDate, updateMessage, url;
        public int updateForce;
        public float updateCon;
    }

    public static class Seed {
        public List<Pile> piles;
        public List<Map<String, String>> news, banners, problemTypes, discounts;
        public Version version;
        public String description, wxAppId, wxPartnerId, wxApiKey;
        public Map<String, String> pages;
    }

    static class Upload {
        String filename;
        byte[] data;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();      // 手机号→未使用的验证码
    public final Map<String, String> jsessions = new HashMap<>();     // JSESSIONID→cons_no
    public final Map<String, Pile> piles = new LinkedHashMap<>();
    public final Map<String, List<String>> favourites = new HashMap<>();
    public final Map<String, ChargeSession> charges = new LinkedHashMap<>();
    public final List<TopUp> topups = new ArrayList<>();
    public final Map<String, WxOrder> orders = new LinkedHashMap<>();
    public final Map<String, Car> cars = new LinkedHashMap<>();
    public final Map<String, Report> reports = new LinkedHashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    public Seed seed;
    public String base;

    private final Map<String, String> smsSent = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private HttpServer server;
    private int seq;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String NO_END = "2000-00-00 00:00:00";

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.base = "http://127.0.0.1:" + s.server.getAddress().getPort() + "/";
        s.reset();
        s.server.createContext("/", s::handle);
        s.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        s.server.start();
        System.setProperty("chargingpile.server", s.base);
        return s;
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(Integer.parseInt(args[0]));
        System.out.println("backend: " + s.base);
        new CountDownLatch(1).await();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void reset() {
        users.clear(); smsCodes.clear(); smsSent.clear(); jsessions.clear(); piles.clear(); favourites.clear();
        charges.clear(); topups.clear(); orders.clear(); cars.clear(); reports.clear(); uploads.clear();
        seq = 0;
        seed = gson.fromJson(new InputStreamReader(BackendServer.class.getResourceAsStream("/com/calterel/backend/seed.json"),
                StandardCharsets.UTF_8), Seed.class);
        seed.version.url = base + "apk/app.apk";
        for (Pile p : seed.piles) piles.put(p.rtu_id, p);
    }

    public synchronized User addUser(String phone, String password, String name, String balance, boolean operator) {
        User u = new User();
        u.cons_no = phone;
        u.password = password;
        u.cons_name = name;
        u.balance = Double.parseDouble(balance);
        u.operator = operator;
        users.put(phone, u);
        return u;
    }

    public synchronized String lastSmsCode(String phone) {
        return smsSent.get(phone);
    }

    // ---------------------------------------------------------------- 分发

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, Upload> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                parseMultipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            synchronized (this) {
                tick();
                route(ex, ex.getRequestURI().getPath(), p, files);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p, Map<String, Upload> files) throws IOException {
        String type = p.getOrDefault("type", "");
        Object r = null;
        switch (path) {
            case "/loginAction.do": r = login(ex, p); break;
            case "/RegisterAction.do": r = register(type, p); break;
            case "/UserInfoAction.do": r = userInfo(type, p); break;
            case "/RecordAction.do": r = record(type, p); break;
            case "/NoLoginOpreate.do":
                if (type.equals("getUrl")) { text(ex, base + "chargepileweb/index.html"); return; }
                r = noLogin(type, p);
                break;
            case "/SearchAction.do": text(ex, "{\"d\":" + gson.toJson(search(p)) + "}"); return;
            case "/CarinfoSelectAction.do": r = car(type, p, files); break;
            case "/ProblemAction.do":
                if (type.equals("pro_type")) r = seed.problemTypes;
                else if (type.equals("select_pro")) r = myReports(p);
                break;
            case "/InsertPictureDB.do": if (type.equals("insert_pro")) r = insertReport(p, files); break;
            case "/WxPayAction": if (type.equals("20")) r = wxPaid(p); break;
            default:
                if (path.startsWith("/wxpay/prepay/")) r = prepay(path.substring(14).replace("/", ""));
                else { staticFile(ex, path); return; }
        }
        if (r == null) send(ex, 404, "text/plain; charset=UTF-8", ("no such call: " + path + " " + type).getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "application/json; charset=UTF-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- 登录、注册

    private Object login(HttpExchange ex, Map<String, String> p) {
        User u = users.get(p.get("mobile"));
        if (u == null || !u.password.equals(p.get("password"))) return holder("102", "用户名或密码错误", null);
        String sid = hex(16);
        jsessions.put(sid, u.cons_no);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
        u.retUrl = u.operator ? base + "manage/index.html;JSESSIONID=" + sid : null;
        Map<String, Object> d = map("cons_no", u.cons_no, "cons_name", u.cons_name, "remain_value", two(u.balance),
                "status", u.closing ? "待销户" : u.status, "telephone", u.cons_no, "car_id", firstCarType(u.cons_no));
        if (u.retUrl != null) d.put("retUrl", u.retUrl);
        return holder("101", "登录成功", d);
    }

    private Object register(String type, Map<String, String> p) {
        String phone = p.get("phone");
        switch (type) {
            case "yzcode":
                // The code is printed to standard output and returned inside the reply message,
                // and no text message is sent to the phone.
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                smsSent.put(phone, code);
                System.out.println("[backend] 短信验证码 " + phone + ": " + code);
                return holder("101", "验证码已发送:" + code, null);
            case "phone":
                return users.containsKey(phone) ? holder("102", "该手机号已注册", null) : holder("103", "该手机号可以注册", null);
            case "register":
                String no = p.get("cons_no");
                if (users.containsKey(no)) return holder("104", "该手机号已注册", null);
                if (!useCode(no, p.get("code"))) return holder("104", "验证码错误", null);
                addUser(no, p.get("password"), p.get("cons_name"), "0", false);
                return holder("101", "注册成功", null);
            case "forgetPhone":
                User u = users.get(phone);
                if (u == null) return holder("102", "该手机号未注册", null);
                if (!useCode(phone, p.get("code"))) return holder("102", "验证码错误", null);
                u.password = p.get("password");
                return holder("101", "密码修改成功", null);
        }
        return null;
    }

    private boolean useCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    // ---------------------------------------------------------------- 账户、充值查询与优惠

    private Object userInfo(String type, Map<String, String> p) {
        User u = users.get(type.equals("userinfo") ? p.get("user_id") : p.get("cons_no"));
        if (u == null) return holder("106", "用户不存在,请重新登录", null);
        switch (type) {
            case "userinfo":
                List<Object> l = new ArrayList<>();
                l.add(map("cons_no", u.cons_no, "cons_name", u.cons_name, "remain_value", two(u.balance), "score", "0",
                        "status", u.closing ? "待销户" : u.status, "telephone", u.cons_no, "email", ""));
                return holder("101", "成功", l);
            case "phone_remain":
                return holder("101", "成功", map("cons_no", u.cons_no, "cons_name", u.cons_name, "remain", two(u.balance),
                        "remain_value", two(u.balance), "description", seed.description));
            case "chpass":
                if (!u.password.equals(p.get("cons_name"))) return holder("102", "原密码错误", null);
                u.password = p.get("password");
                return holder("101", "修改成功", null);
            case "cancel":
                u.closing = true;
                u.closeChannel = p.get("sel_type");
                u.closeAccount = p.get("cnumber");
                u.closeReason = p.get("content");
                return holder("101", "销户申请已提交，余额" + two(u.balance) + "元将退回", null);
        }
        return null;
    }

    private Object noLogin(String type, Map<String, String> p) {
        if (type.equals("discount")) return holder("101", "成功", seed.discounts);
        if (!type.equals("remain")) return null;
        User u = users.get(p.get("cons_no"));
        if (u == null) return holder("102", "账户不存在", null);
        return holder("101", "成功", map("cons_no", u.cons_no, "cons_name", u.cons_name, "remain_value", two(u.balance)));
    }

    // ---------------------------------------------------------------- 微信充值

    private Object prepay(String orderId) {
        String[] a = orderId.split("_");
        if (a.length != 4 || !users.containsKey(a[0])) return null;
        WxOrder o = orders.get(orderId);
        if (o == null) {
            o = new WxOrder();
            o.order_id = orderId;
            o.cons_no = a[0];
            o.real_value = a[1];
            o.dz_value = a[2];
            // The prepay id here is built from the clock and a counter. WeChat Pay issues prepay
            // ids only through its unified-order API, so the WeChat app cannot actually pay an
            // order created here.
            o.prepayid = "wx" + System.currentTimeMillis() + (++seq);
            orders.put(orderId, o);
        }
        TreeMap<String, String> m = new TreeMap<>();
        m.put("appid", seed.wxAppId);
        m.put("partnerid", seed.wxPartnerId);
        m.put("prepayid", o.prepayid);
        m.put("package", "Sign=WXPay");
        m.put("noncestr", hex(8));
        m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        m.put("sign", md5(sb + "key=" + seed.wxApiKey));
        return m;
    }

    /**
     * Credits the balance as soon as the app reports the order as paid, without asking WeChat. In
     * WeChat Pay, the merchant server learns of a payment from WeChat's signed notification or
     * from an order query.
     */
    private Object wxPaid(Map<String, String> p) {
        WxOrder o = orders.get(p.get("order_id"));
        if (o == null || !o.cons_no.equals(p.get("cons_no"))) return holder("102", "订单不存在", null);
        if (o.paid) return holder("102", "订单已充值", null);
        User u = users.get(o.cons_no);
        o.paid = true;
        u.balance = round2(u.balance + Double.parseDouble(o.dz_value));
        TopUp t = new TopUp();
        t.cons_no = u.cons_no;
        t.recharge_df = o.dz_value;
        t.df = o.real_value;
        t.remain_value = two(u.balance);
        t.trans_type = t.recharge_account_type = "微信";
        t.serial_no = o.order_id;
        t.status = "成功";
        t.millis = System.currentTimeMillis();
        t.data_date = time(t.millis);
        topups.add(t);
        return holder("101", "充值成功", null);
    }

    // ---------------------------------------------------------------- RecordAction.do

    private Object record(String type, Map<String, String> p) {
        switch (type) {
            case "top_img": {
                List<Object> l = new ArrayList<>();
                boolean any = false;
                for (Map<String, String> b : seed.banners) any |= b.get("city").equals(p.get("name"));
                for (int i = 0; i < seed.banners.size(); i++) {
                    Map<String, String> b = seed.banners.get(i);
                    if (!any || b.get("city").equals(p.get("name")))
                        l.add(map("NAME", b.get("name"), "SEC_TIME", base + "banner/" + (i + 1) + ".html", "IMAGE", base + "img/banner" + (i + 1) + ".png"));
                }
                return holder("101", "成功", l);
            }
            case "versionCode": return seed.version;
            case "news": {
                List<Map<String, String>> news = new ArrayList<>(seed.news);
                news.sort((a, b) -> b.get("date").compareTo(a.get("date")));
                List<Object> l = new ArrayList<>();
                for (int i = 0; i < news.size(); i++) {
                    Map<String, String> n = news.get(i);
                    l.add(map("RN", String.valueOf(i + 1), "ARTICLEID", n.get("id"), "TITLE", n.get("title"), "SOURCE", n.get("source"),
                            "DATA_DATE", n.get("date"), "IMAGE", "", "ISCOLLECTION", "0"));
                }
                return holder("101", "成功", map("list", page(l, p)));
            }
            case "queryStatus": {
                Pile pile = piles.get(p.get("rtu_id"));
                if (pile == null) return holder("102", "桩不存在", map("rtu_id", p.get("rtu_id"), "OnLine", "0", "Voltage", "0", "Current", "0", "busys", "桩不存在"));
                int busy = busyPorts(pile.rtu_id);
                return holder("101", "成功", map("rtu_id", pile.rtu_id, "OnLine", pile.online,
                        "Voltage", pile.online.equals("1") ? String.valueOf(pile.voltage) : "0",
                        "Current", String.valueOf(busy * pile.current), "busys", busy == 0 ? "空闲" : "充电中(" + busy + "/" + pile.ports + ")"));
            }
            case "rechargeValue": return startCharge(p);
            case "selectRechargeCode": {
                ChargeSession s = charges.get(p.get("ser_no"));
                List<Object> l = new ArrayList<>();
                if (s == null || !s.rtuId.equals(p.getOrDefault("rtu_id", s.rtuId))) {
                    l.add(map("status", "7", "serialNo", p.get("ser_no")));
                    return holder("102", "无此交易号", l);
                }
                l.add(chargeResult(s));
                return holder("101", "成功", l);
            }
            case "stopCharge": {
                ChargeSession s = charges.get(p.get("serial"));
                List<Object> l = new ArrayList<>();
                if (s == null || !s.status.equals("5") || !s.rtuId.equals(p.getOrDefault("rtu_id", s.rtuId))) {
                    l.add(map("status", "400", "mark", "订单不存在或已结束"));
                    return l;
                }
                endCharge(s, System.currentTimeMillis(), "9");
                l.add(map("status", "1", "thirdTradePayNo", s.serial, "minute", String.valueOf(s.minutes), "power", two(s.dl),
                        "amount", two(s.amount), "deviceCode", s.rtuId, "portCode", s.port, "startTime", time(s.startMillis),
                        "endTime", time(s.endMillis), "mark", s.endCode));
                return l;
            }
            case "insertCollect": {
                if (!users.containsKey(p.get("cons_no"))) return holder("106", "用户不存在,请重新登录", null);
                if (pileByIp(p.get("ip_id")) == null) return holder("102", "充电桩不存在", null);
                List<String> f = favourites.computeIfAbsent(p.get("cons_no"), k -> new ArrayList<>());
                if (!f.contains(p.get("ip_id"))) f.add(p.get("ip_id"));
                return holder("101", "成功", null);
            }
            case "selectCollect": {
                if (!users.containsKey(p.get("cons_no"))) return holder("106", "用户不存在,请重新登录", null);
                List<Object> l = new ArrayList<>();
                for (String ip : favourites.getOrDefault(p.get("cons_no"), new ArrayList<>())) {
                    Pile pile = pileByIp(ip);
                    l.add(map("IP_ID", pile.ip_id, "RTU_ID", pile.rtu_id, "NAME", pile.name, "ADDRESS", pile.address,
                            "LONGITUDE", String.valueOf(pile.lng), "LATITUDE", String.valueOf(pile.lat)));
                }
                return holder("101", "成功", page(l, p));
            }
            case "deleteCollect": {
                if (!users.containsKey(p.get("cons_no"))) return holder("106", "用户不存在,请重新登录", null);
                List<String> f = favourites.get(p.get("cons_no"));
                return f != null && f.remove(p.get("ip_id")) ? holder("101", "删除成功", null) : holder("102", "未收藏该充电桩", null);
            }
            case "selectrecharge":
            case "selectCon": {
                // 新的在前
                TreeMap<String, Object> sorted = new TreeMap<>(java.util.Collections.reverseOrder());
                long from = day(p.get("datetime1"), 0), to = day(p.get("datetime2"), 1);
                if (type.equals("selectrecharge")) {
                    for (TopUp t : topups)
                        if (t.cons_no.equals(p.get("cons_no")) && t.millis >= from && t.millis < to) sorted.put(t.millis + t.serial_no, t);
                } else {
                    for (ChargeSession s : charges.values())
                        if (s.consNo.equals(p.get("cons_no")) && !s.status.equals("5") && s.endMillis >= from && s.endMillis < to)
                            sorted.put(s.endMillis + s.serial, consumption(s));
                }
                List<Object> l = new ArrayList<>(sorted.values());
                return map("rows", page(l, p), "total", l.size());
            }
            case "readCurve": {
                if (!users.containsKey(p.get("cons_no"))) return holder("106", "用户不存在,请重新登录", null);
                ChargeSession s = charges.get(p.get("ser_no"));
                if (s == null || !s.consNo.equals(p.get("cons_no"))) return holder("102", "无此充电记录", null);
                List<Object> l = new ArrayList<>();
                l.add(map("blod", s.status.equals("5") ? curve(s, System.currentTimeMillis()) : s.curve, "density", "1"));
                return holder("101", "成功", l);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- 充电

    private Object startCharge(Map<String, String> p) {
        User u = users.get(p.get("cons_no"));
        if (u == null) return holder("106", "用户不存在,请重新登录", null);
        double value = Double.parseDouble(p.get("revalue"));
        if (u.balance <= 0 || p.get("retype").equals("2") && value != 9999 && !(value < u.balance)) return holder("102", "余额不足", null);
        Pile pile = piles.get(p.get("rtu_id"));
        if (pile == null) return holder("102", "桩不存在", null);
        if (!pile.online.equals("1")) return holder("102", "充电桩不在线", null);
        int port = Integer.parseInt(p.get("num_id"));
        if (port < 1 || port > pile.ports) return holder("102", "端口不存在", null);
        for (ChargeSession o : charges.values())
            if (o.status.equals("5") && o.rtuId.equals(pile.rtu_id) && o.port.equals(String.valueOf(port))) return holder("102", "桩号正忙", null);
        ChargeSession s = new ChargeSession();
        s.startMillis = System.currentTimeMillis();
        s.serial = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", ++seq);
        s.consNo = u.cons_no;
        s.rtuId = pile.rtu_id;
        s.ipId = pile.ip_id;
        s.port = String.valueOf(port);
        s.retype = p.get("retype");
        s.revalue = p.get("revalue");
        s.typeCar = p.get("typeCar");
        s.cxFlag = p.get("CXFlag");
        s.price = pile.price;
        s.voltage = pile.voltage;
        s.current = pile.current;
        charges.put(s.serial, s);
        return holder("101", "启动成功", map("rtu_id", s.rtuId, "ip_id", s.ipId, "ser_no", s.serial));
    }

    // 到达时间、金额或余额上限的会话自动结束
    private void tick() {
        for (ChargeSession s : charges.values()) {
            if (!s.status.equals("5")) continue;
            double value = Double.parseDouble(s.revalue);
            double minutes = s.retype.equals("1") && value != 9999 ? value : Double.MAX_VALUE;
            double money = users.get(s.consNo).balance;
            if (s.retype.equals("2") && value != 9999) money = Math.min(money, value);
            String code = "2";
            if (money / s.price < minutes) {
                minutes = money / s.price;
                code = "1";
            }
            long end = s.startMillis + (long) (minutes * 60000);
            if (end <= System.currentTimeMillis()) endCharge(s, end, code);
        }
    }

    private void endCharge(ChargeSession s, long end, String code) {
        User u = users.get(s.consNo);
        double minutes = (end - s.startMillis) / 60000.0;
        s.endMillis = end;
        s.status = "0";
        s.endCode = code;
        s.minutes = (int) Math.ceil(minutes - 1e-9);
        s.amount = Math.min(round2(s.price * minutes), u.balance);
        s.dl = round2(s.voltage * s.current * minutes / 60000);
        s.curve = curve(s, end);
        u.balance = round2(u.balance - s.amount);
        s.balanceAfter = u.balance;
    }

    private Map<String, Object> chargeResult(ChargeSession s) {
        boolean on = s.status.equals("5");
        double minutes = (System.currentTimeMillis() - s.startMillis) / 60000.0;
        double v = Double.parseDouble(s.revalue);
        return map("status", s.status, "serialNo", s.serial, "portNo", s.port, "rtu_id", s.rtuId,
                "consNo", s.consNo, "startTime", time(s.startMillis), "endTime", on ? NO_END : time(s.endMillis),
                "endCode", on ? "101" : s.endCode, "price", String.valueOf(s.price),
                "amount", two(on ? round2(s.price * minutes) : s.amount),
                "dl", two(on ? s.voltage * s.current * minutes / 60000 : s.dl), "maxI", String.valueOf(s.current),
                "maxAmount", s.retype.equals("2") && v != 9999 ? two(v) : "0.00",
                "maxMinutes", s.retype.equals("1") && v != 9999 ? String.valueOf((int) v) : "0");
    }

    private Map<String, Object> consumption(ChargeSession s) {
        return map("cons_no", s.consNo, "rtu_id", s.rtuId, "charge_port", s.port, "charge_time", String.valueOf(s.minutes),
                "status", "已完成", "recharge_df", two(s.amount), "remain_value", two(s.balanceAfter), "data_date", time(s.endMillis),
                "reason_code", reason(s.endCode), "finish_code", s.endCode, "serial_no", s.serial, "charge_type", s.retype,
                "df", two(s.dl), "trans_type", "充电消费");
    }

    private static String reason(String code) {
        switch (code) {
            case "1": return "到最大充电金额";
            case "2": return "到最大充电时长";
            case "9": return "手动停止充电";
        }
        return code;
    }

    // 每分钟一点，数值为功率(W)，每点4位十六进制、低字节在前
    private static String curve(ChargeSession s, long until) {
        int n = Math.max(1, (int) Math.ceil((until - s.startMillis) / 60000.0 - 1e-9));
        int w = Math.min(0xFFFF, s.voltage * s.current);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(String.format("%02X%02X", w & 0xFF, w >> 8));
        return sb.toString();
    }

    private int busyPorts(String rtuId) {
        int n = 0;
        for (ChargeSession s : charges.values()) if (s.status.equals("5") && s.rtuId.equals(rtuId)) n++;
        return n;
    }

    private Pile pileByIp(String ip) {
        for (Pile p : piles.values()) if (p.ip_id.equals(ip)) return p;
        return null;
    }

    // ---------------------------------------------------------------- 搜索

    private List<Object> search(Map<String, String> p) {
        List<Object> l = new ArrayList<>();
        String name = p.get("name");
        for (Pile pile : piles.values()) {
            boolean hit = name != null ? pile.name.contains(name) || pile.address.contains(name)
                    : pile.lat >= d(p.get("startLat")) && pile.lat <= d(p.get("endLat")) && pile.lng >= d(p.get("startLng")) && pile.lng <= d(p.get("endLng"));
            if (hit) l.add(map("rtu_id", pile.rtu_id, "ip_id", pile.ip_id, "name", pile.name, "address", pile.address,
                    "latitude", String.valueOf(pile.lat), "longitude", String.valueOf(pile.lng), "online", pile.online,
                    "busy", String.valueOf(busyPorts(pile.rtu_id)), "sal_price", String.valueOf(pile.price), "county", pile.county,
                    "province", "山东省", "region", "济南市"));
        }
        return l;
    }

    // ---------------------------------------------------------------- 车辆

    private Object car(String type, Map<String, String> p, Map<String, Upload> files) {
        if (type.equals("delete")) return cars.remove(p.get("id")) != null ? holder("101", "删除成功", null) : holder("102", "车辆不存在", null);
        String owner = p.get("cons_id");
        if (!users.containsKey(owner)) return holder("106", "用户不存在,请重新登录", null);
        if (type.equals("select")) {
            List<Car> l = new ArrayList<>();
            for (Car c : cars.values()) if (c.cons_id.equals(owner)) l.add(c);
            return holder("101", "成功", l);
        }
        Car c;
        if (type.equals("insert")) {
            c = new Car();
            c.id = String.valueOf(++seq);
            c.cons_id = owner;
            c.image_url = "";
            cars.put(c.id, c);
        } else if (type.equals("update")) {
            c = cars.get(p.get("id"));
            if (c == null || !c.cons_id.equals(owner)) return holder("102", "车辆不存在", null);
        } else return null;
        c.car_type = p.get("car_type");
        c.power_type = p.get("power_type");
        c.power_cap = p.get("power_cap");
        c.power_vol = p.get("power_vol");
        c.brand = decode(p.get("brand"));
        c.car_num = decode(p.get("car_num"));
        if (files.get("file") != null) c.image_url = save("car" + c.id, files.get("file"));
        return holder("101", "保存成功", null);
    }

    private String firstCarType(String owner) {
        for (Car c : cars.values()) if (c.cons_id.equals(owner)) return c.car_type;
        return "0";
    }

    // ---------------------------------------------------------------- 问题反馈

    private Object myReports(Map<String, String> p) {
        if (!users.containsKey(p.get("cons_no"))) return holder("106", "用户不存在,请重新登录", null);
        List<Report> l = new ArrayList<>();
        for (Report r : reports.values()) if (r.cons_no.equals(p.get("cons_no"))) l.add(0, r);
        return holder("101", "成功", l);
    }

    private Object insertReport(Map<String, String> p, Map<String, Upload> files) {
        if (!users.containsKey(p.get("cons_id"))) return holder("106", "用户不存在,请重新登录", null);
        Report r = new Report();
        r.id = String.valueOf(++seq);
        r.cons_no = p.get("cons_id");
        r.pro_id = p.get("pro_id");
        for (Map<String, String> t : seed.problemTypes) if (t.get("pro_id").equals(r.pro_id)) r.pro_name = t.get("pro_name");
        r.rtu_id = p.get("rtu_id");
        r.port_id = p.get("port_id");
        r.content = decode(p.get("content"));
        r.image_url = files.get("equipfile") != null ? save("pro" + r.id, files.get("equipfile")) : "";
        r.data_date = time(System.currentTimeMillis());
        r.flag = "0";
        r.deal_suggest = "";
        r.deal_date = "";
        reports.put(r.id, r);
        return holder("101", "提交成功", null);
    }

    private String save(String prefix, Upload f) {
        String name = prefix + "_" + System.currentTimeMillis() + (f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.')) : ".png");
        uploads.put(name, f.data);
        return base + "upload/" + name;
    }

    // ---------------------------------------------------------------- 静态文件

    private void staticFile(HttpExchange ex, String path) throws IOException {
        String html = "text/html; charset=UTF-8";
        Matcher m;
        if (path.startsWith("/upload/") && uploads.containsKey(path.substring(8))) {
            send(ex, 200, "image/png", uploads.get(path.substring(8)));
        } else if ((m = Pattern.compile("/img/banner(\\d+)\\.png").matcher(path)).matches() && Integer.parseInt(m.group(1)) <= seed.banners.size()) {
            send(ex, 200, "image/png", png(64, 24, Integer.parseInt(seed.banners.get(Integer.parseInt(m.group(1)) - 1).get("color"), 16)));
        } else if ((m = Pattern.compile("/banner/(\\d+)\\.html").matcher(path)).matches() && Integer.parseInt(m.group(1)) <= seed.banners.size()) {
            Map<String, String> b = seed.banners.get(Integer.parseInt(m.group(1)) - 1);
            send(ex, 200, html, utf8(seed.pages.get("banner").replace("{title}", b.get("title")).replace("{text}", b.get("text")).replace("{msg}", b.get("msg"))));
        } else if (path.equals("/chargepileweb/index.html")) {
            send(ex, 200, html, utf8(seed.pages.get("guide")));
        } else if (path.equals("/indecrct.html")) {
            send(ex, 200, html, utf8(seed.pages.get("indecrct")));
        } else if (path.equals("/manage/index.html")) {
            String cookie = ex.getRequestHeaders().getFirst("Cookie"), sid = "";
            if (cookie != null && (m = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(cookie)).find()) sid = m.group(1);
            User u = users.get(jsessions.get(sid));
            StringBuilder rows = new StringBuilder();
            for (Pile p : piles.values())
                rows.append("<tr><td>").append(p.rtu_id).append("</td><td>").append(p.name).append("</td><td>").append(p.online.equals("1") ? "是" : "否")
                        .append("</td><td>").append(busyPorts(p.rtu_id)).append('/').append(p.ports).append("</td></tr>");
            send(ex, 200, html, utf8(seed.pages.get("manage").replace("{name}", u != null && u.operator ? u.cons_name : "未登录")
                    .replace("{session}", sid).replace("{piles}", u != null && u.operator ? rows.toString() : "")));
        } else if (path.equals("/apk/app.apk")) {
            // The download is a zip holding only assets/version.txt, with no manifest, code or
            // signature, so Android's package installer cannot install it as it would a real APK.
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(b)) {
                z.putNextEntry(new ZipEntry("assets/version.txt"));
                z.write(utf8(seed.version.updateversion));
            }
            send(ex, 200, "application/vnd.android.package-archive", b.toByteArray());
        } else {
            send(ex, 404, "text/plain; charset=UTF-8", utf8("not found: " + path));
        }
    }

    // 单色 PNG（RGB，8位）
    private static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        new DataOutputStream(ihdr).writeInt(w);
        new DataOutputStream(ihdr).writeInt(h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(o, "IHDR", ihdr.toByteArray());
        chunk(o, "IDAT", raw.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        o.writeInt(data.length);
        o.write(type.getBytes(StandardCharsets.US_ASCII));
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- 请求解析与应答

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, Upload> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;     // 跳过分隔行末的 CRLF（或结尾的 "--"）
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, crlf2, start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (file.find()) {
                    Upload u = new Upload();
                    u.filename = file.group(1);
                    u.data = data;
                    files.put(name.group(1), u);
                } else {
                    p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String decode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void text(HttpExchange ex, String s) throws IOException {
        send(ex, 200, "text/plain; charset=UTF-8", utf8(s));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static Map<String, Object> holder(String state, String msg, Object data) {
        return map("state", state, "msg", msg, "data", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static <T> List<T> page(List<T> l, Map<String, String> p) {
        if (p.get("page") == null || p.get("rows") == null) return l;
        int rows = Integer.parseInt(p.get("rows")), from = (Integer.parseInt(p.get("page")) - 1) * rows;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(Math.max(0, from), Math.min(l.size(), from + rows)));
    }

    // "2024-3-5" 或 "2024-03-05" 当天 0 点（plusDays=1 即次日 0 点，使结束日整天包含在内）
    private static long day(String s, int plusDays) {
        if (s == null || s.isEmpty()) return plusDays == 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
        String[] a = s.trim().split("-");
        return LocalDate.of(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2])).plusDays(plusDays)
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String time(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(TIME);
    }

    private static double d(String s) {
        return s == null ? 0 : Double.parseDouble(s);
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String two(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02X", random.nextInt(256)));
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(utf8(s))) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
