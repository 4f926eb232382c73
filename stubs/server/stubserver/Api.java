/*
 * Answers the app's JSON actions from the Catalog and from users, sessions, addresses, orders,
 * coupons, comments and messages held in this object's maps, with nothing written to disk.
 * handle() first resolves the caller: a session id counts only for the phone sent as loginname,
 * and an action in NEED_SESSION answers 202 for a session that a later login replaced and 201
 * otherwise. A confirmed order goes through confirm, which reserves its id in pending and returns
 * its sign, then submit, which checks both and books stock, sales and any coupon. After that it
 * moves through modifyorderstatus or through the paid, dispatch and pickUp hooks, which stand in
 * for the payment service, the shop and the courier. Every entry point besides the constructor is
 * synchronized on the one Api, so requests run one at a time.
 */
package stubserver;

import static stubserver.Json.enc;
import static stubserver.Json.list;
import static stubserver.Json.money;
import static stubserver.Json.obj;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import stubserver.Catalog.City;
import stubserver.Catalog.Goods;
import stubserver.Catalog.Shop;

/**
 * The JSON actions of the app's servers, computed from the catalog and the state kept here in memory:
 * users, sessions, SMS codes, addresses, orders, coupons, comments, messages, notices, feedback.
 * Replies use the app's envelope {"code", "errormsg" (URL-encoded), ...}; codes are those of the
 * app's common/ErrorResult.
 */
final class Api {

    static final String NOTICE_URL = "http://apptips.vendor.example/qa/notice/";

    private static final Map<String, String> MESSAGES = new HashMap<>();

    static {
        for (String s : ("1=成功;2=参数错误;4=用户不存在;5=用户已存在;6=密码错误;12=验证码错误;13=缺货;201=账号未登陆;"
                + "202=登录态过期;203=签名错误;205=订单不存在;206=订单状态错误;209=该订单已评价;210=该订单暂不能评价;"
                + "212=用户优惠券不存在;213=用户优惠券已使用;214=用户优惠券已过期;215=用户优惠券未达到最低消费;"
                + "216=用户优惠券在该城市无效;217=兑换码不存在;218=兑换码达到上限;219=没有有效的推广码;"
                + "221=兑换码不在有效期内;222=兑换码已使用").split(";")) {
            MESSAGES.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        }
    }

    private static final Set<String> NEED_SESSION = new HashSet<>(Arrays.asList("logout", "modifypwd",
            "modifyuserinfo", "queryaddress", "manageaddress", "confirm", "submit", "queryorder",
            "modifyorderstatus", "recharge", "operatediscuss", "querycoupon", "exchangecoupon", "querypromoid",
            "querypromouser", "querymsg", "querynoticeurl"));

    static final class User {
        String phone, pwd, nickname = "", headpic = "", advid, promoter = "", registered;
        final Set<String> codes = new HashSet<>(), noticesSeen = new HashSet<>();
    }

    static final class Address {
        String id, user, text, lat, lng, addressee, phone, edited;
        boolean dflt;
    }

    static final class Coupon {
        String id, user, name, depiction, cities, expires;
        BigDecimal price, needed;
        boolean used;
    }

    /** Fees of a basket: goods, send charge, coupon, total. */
    static final class Fee {
        BigDecimal goods = BigDecimal.ZERO, send = BigDecimal.ZERO, coupon = BigDecimal.ZERO, total;
    }

    static final class Order {
        String id, user, mac, status = "A", detail = "A0", chargeType, chargeStatus = "0", deliveryType, time,
                planStart = "", planEnd = "", address = "", message = "", takeCode = "", pickupCode = "",
                chargeTime = "", startSendTime = "", takeGoodsTime = "", receiveTime = "", discussTime = "", cancelTime = "",
                courier = "";
        Shop shop;
        Map<Goods, Integer> items;
        Fee fee;
        Coupon coupon;
    }

    static final class Comment {
        String shopId, user, time, content;
        int quality, delivery;
    }

    static final class Msg {
        String user, type, time, title, content, orderId = "";
    }

    private final Catalog cat;
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>(); // session id -> phone
    private final Set<String> expired = new HashSet<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Address> addresses = new ArrayList<>();
    private final Map<String, String> pending = new HashMap<>(); // order id from confirm -> phone
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String[]> couponDefs = new LinkedHashMap<>();
    private final Map<String, Integer> codeUses = new HashMap<>();
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final List<String[]> activities, hotKeywords, notices;
    private final List<String> feedback = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int seq;

    Api(Catalog cat) throws Exception {
        this.cat = cat;
        activities = cat.table("activities.txt");
        hotKeywords = cat.table("hotkeywords.txt");
        notices = cat.table("notices.txt");
        for (String[] d : cat.table("coupons.txt")) couponDefs.put(d[0], d);
        for (String[] r : cat.table("comments.txt")) {
            Comment c = new Comment();
            c.shopId = r[0];
            c.user = r[1];
            c.quality = Integer.parseInt(r[2]);
            c.delivery = Integer.parseInt(r[3]);
            c.time = r[4];
            c.content = r[5];
            comments.add(c);
        }
        for (String[] r : cat.table("messages.txt")) msg(null, r[0], r[2], r[3], "").time = r[1];
        for (String[] r : cat.table("users.txt")) {
            User u = newUser(r[0], Json.md5(Json.md5(r[1])));
            u.nickname = r[2];
            u.headpic = r[3];
            u.advid = r[4];
            for (String code : r[5].split(",")) {
                if (!code.isEmpty()) exchange(u, couponDefs.get(code));
            }
        }
    }

    /** The reply of one action, or null when the action is unknown. */
    synchronized Map<String, Object> handle(String action, Map<String, String> q) {
        String owner = sessions.get(p(q, "sessionid"));
        User u = owner != null && owner.equals(p(q, "loginname")) ? users.get(owner) : null;
        if (u == null && NEED_SESSION.contains(action)) return env(expired.contains(p(q, "sessionid")) ? "202" : "201");
        switch (action) {
            // ---- account
            case "checkuserexist":
                return env(users.containsKey(p(q, "username")) ? "5" : "4");
            case "getphonecode": {
                String phone = p(q, "username");
                if (!phone.matches("1\\d{10}")) return env("2");
                // No SMS is sent here: the code is only printed to the console and kept in
                // smsCodes, where smsCode(phone) hands it out, and a new request replaces any
                // earlier code for that phone.
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("[stub-server] SMS code for " + phone + ": " + code);
                return env("1");
            }
            case "verifyphonecode":
                return env(codeOk(q) ? "1" : "12");
            case "register": {
                String phone = p(q, "username"), pwd = p(q, "password"), advid = p(q, "advid");
                if (!phone.matches("1\\d{10}") || pwd.isEmpty() || !pwd.equals(p(q, "password2"))) return env("2");
                if (users.containsKey(phone)) return env("5");
                if (!codeOk(q)) return env("12");
                if (!advid.isEmpty() && users.values().stream().noneMatch(x -> x.advid.equalsIgnoreCase(advid))) {
                    return env("219");
                }
                smsCodes.remove(phone);
                User n = newUser(phone, pwd);
                n.promoter = advid.toUpperCase();
                return ok("sessionid", login(n));
            }
            case "login": {
                User n = users.get(p(q, "loginname"));
                if (n == null) return env("4");
                if (!n.pwd.equals(p(q, "password"))) return env("6");
                return ok("sessionid", login(n), "headpic", n.headpic, "nickname", enc(n.nickname));
            }
            case "findpwd": {
                User n = users.get(p(q, "username"));
                String pwd = p(q, "newpassword");
                if (n == null) return env("4");
                if (!codeOk(q)) return env("12");
                if (pwd.isEmpty() || !pwd.equals(p(q, "newpassword2"))) return env("2");
                smsCodes.remove(n.phone);
                n.pwd = pwd;
                return env("1");
            }
            case "modifypwd": {
                String pwd = p(q, "newpassword");
                if (!u.pwd.equals(p(q, "oldpassword"))) return env("6");
                if (pwd.isEmpty() || !pwd.equals(p(q, "newpassword2"))) return env("2");
                u.pwd = pwd;
                return env("1");
            }
            case "modifyuserinfo": {
                String nick = p(q, "nickname"), head = p(q, "headpic");
                if (nick.isEmpty() && head.isEmpty()) return env("2");
                if (!head.isEmpty() && headImage(head) == null) return env("2");
                if (!nick.isEmpty()) u.nickname = nick;
                if (!head.isEmpty()) u.headpic = head;
                return env("1");
            }
            case "logout":
                sessions.remove(p(q, "sessionid"));
                return env("1");
            // ---- addresses
            case "queryaddress":
                return ok("addresslist", addresses.stream().filter(a -> a.user.equals(u.phone))
                        .map(a -> obj("addressid", a.id, "address", enc(a.text), "addressee", a.addressee,
                                "edittime", a.edited, "firstphone", a.phone, "iscommonuse", a.dflt ? "2" : "1",
                                "latitude", a.lat, "longitude", a.lng, "status", "1", "username", a.user))
                        .collect(Collectors.toList()));
            case "manageaddress":
                return manageAddress(u, q);
            // ---- orders
            case "confirm":
                return confirm(u, q);
            case "submit":
                return submit(u, q);
            case "queryorder": {
                String id = p(q, "orderid"), status = p(q, "status");
                List<Object> list = new ArrayList<>();
                for (Order o : orders.values()) {
                    if (o.user.equals(u.phone) && (id.isEmpty() || o.id.equals(id))
                            && (status.isEmpty() || status.contains(o.status))) list.add(0, orderJson(o));
                }
                return !id.isEmpty() && list.isEmpty() ? env("205") : ok("orderList", list);
            }
            case "modifyorderstatus":
                return modifyOrder(u, q);
            case "recharge": {
                Order o = orders.get(p(q, "orderid"));
                if (o == null || !o.user.equals(u.phone)) return env("205");
                if (!payable(o)) return env("206");
                return ok("chargeinfo", chargeInfo(o));
            }
            case "operatediscuss":
                return discuss(u, q);
            case "querydiscuss": {
                List<Object> list = new ArrayList<>();
                for (Comment c : comments) {
                    if (c.shopId.equals(p(q, "shopid"))) {
                        list.add(0, obj("content", enc(c.content), "deliveryscore", c.delivery, "username", c.user,
                                "qualityscore", c.quality, "discusstime", c.time));
                    }
                }
                return ok("discusslist", list);
            }
            // ---- coupons, promotion, messages
            case "querycoupon": {
                String status = p(q, "status");
                List<Object> list = new ArrayList<>();
                for (Coupon c : coupons.values()) {
                    boolean usable = !c.used && c.expires.compareTo(now()) >= 0;
                    if (c.user.equals(u.phone) && (status.isEmpty() || usable == status.equals("1"))) list.add(couponJson(c));
                }
                return ok("couponlist", list);
            }
            case "exchangecoupon": {
                String key = p(q, "exchangekey").toUpperCase(), code = exchangeCheck(u, key);
                return code.equals("1") ? ok("couponname", enc(exchange(u, couponDefs.get(key)).name)) : env(code);
            }
            case "querypromoid":
                return ok("advid", u.advid);
            case "querypromouser": {
                List<Object> list = new ArrayList<>();
                for (User x : users.values()) {
                    if (x.promoter.equalsIgnoreCase(u.advid)) {
                        list.add(obj("advid", u.advid, "registertime", x.registered, "username", x.phone));
                    }
                }
                return ok("promouserlist", list);
            }
            case "querymsg":
                return queryMessages(u, p(q, "messagetype"));
            case "querynoticeurl": {
                List<Object> list = new ArrayList<>();
                for (String[] n : notices) {
                    if (u.noticesSeen.add(n[0])) list.add(obj("id", n[0]));
                }
                return ok("noticeurl", list.isEmpty() ? "" : enc(NOTICE_URL), "noticelist", list);
            }
            case "suggest": {
                String info = p(q, "info");
                if (info.isEmpty()) return env("2");
                feedback.add(info);
                System.out.println("[stub-server] feedback #" + feedback.size() + ": " + info);
                return env("1");
            }
            // ---- shops, goods, search
            case "queryactivity": {
                List<Object> list = new ArrayList<>();
                for (String[] a : activities) {
                    if (a[0].equals(p(q, "citycode")) && a[1].isEmpty()) list.add(obj("imageurl", a[3], "shopid", "", "type", a[2]));
                }
                return ok("activitylist", list);
            }
            case "searchshoptype": {
                City city = cat.city(p(q, "citycode"));
                if (city == null) return env("2");
                String type = p(q, "typeid");
                List<Shop> shops = nearby(city, q);
                shops.removeIf(s -> !type.isEmpty() && !type.equals("1") && s.goods.stream().noneMatch(g -> g.typeId.equals(type)));
                return ok("shoplist", shopList(shops, city, q));
            }
            case "queryshopindex": {
                Shop s = cat.shops.get(p(q, "shopid"));
                if (s == null) return env("2");
                List<Object> ads = new ArrayList<>();
                for (String[] a : activities) {
                    if (a[1].equals(s.id)) ads.add(obj("imageurl", a[3], "shopid", s.id, "type", a[2]));
                }
                if (ads.isEmpty()) ads.add(obj("imageurl", ""));
                List<Goods> hot = new ArrayList<>(s.goods);
                hot.sort(Comparator.comparingInt((Goods g) -> -g.sales));
                return ok("activitylist", ads, "hotsalegoodslist",
                        hot.stream().limit(6).map(g -> g.id).collect(Collectors.toList()), "typeidlist", types(s));
            }
            case "searchshopgoods": {
                Shop s = cat.shops.get(p(q, "shopid"));
                if (s == null) return env("2");
                String type = p(q, "typeid"), kw = p(q, "keyword");
                List<Object> typeList = new ArrayList<>(), goodsList = new ArrayList<>();
                for (String t : types(s)) typeList.add(t + "-" + s.goods.stream().filter(g -> g.typeId.equals(t)).count());
                for (Goods g : s.goods) {
                    if ((type.isEmpty() || type.equals("1") || g.typeId.equals(type)) && g.name.contains(kw)) {
                        goodsList.add(obj("goodsid", g.id));
                    }
                }
                return ok("typeidList", typeList, "goodsList", goodsList);
            }
            case "searchkeyword": {
                City city = cat.city(p(q, "citycode"));
                String kw = p(q, "keyword");
                if (city == null || kw.isEmpty()) return env("2");
                List<Shop> shops = nearby(city, q);
                List<Object> goodsList = new ArrayList<>();
                for (Shop s : shops) {
                    for (Goods g : s.goods) {
                        if (g.name.contains(kw)) goodsList.add(obj("goodsid", g.id));
                    }
                }
                shops.removeIf(s -> !s.name.contains(kw));
                return ok("shoplist", shopList(shops, city, q), "goodslist", goodsList);
            }
            case "searchname": {
                String kw = p(q, "keyword");
                City city = nearestCity(q);
                Set<String> shopNames = new LinkedHashSet<>(), goodsNames = new LinkedHashSet<>();
                for (Shop s : cat.shops.values()) {
                    if (kw.isEmpty() || s.city != city) continue;
                    if (s.name.contains(kw)) shopNames.add(enc(s.name));
                    for (Goods g : s.goods) {
                        if (g.name.contains(kw)) goodsNames.add(enc(g.name));
                    }
                }
                return ok("shopnamelist", new ArrayList<>(shopNames), "goodsnamelist", new ArrayList<>(goodsNames));
            }
            case "queryhotkeyword":
                return ok("hotKeywordList", hotKeywords.stream().map(r -> r[0]).collect(Collectors.toList()));
            case "queryshopinfo": {
                List<Object> list = new ArrayList<>();
                for (String id : p(q, "shopidlist").split("\\|")) {
                    Shop s = cat.shops.get(id);
                    if (s == null) continue;
                    List<Comment> cs = comments.stream().filter(c -> c.shopId.equals(id)).collect(Collectors.toList());
                    int score = cs.isEmpty() ? 0 : (int) Math.round(cs.stream().mapToInt(c -> c.quality + c.delivery).sum() / (2.0 * cs.size()));
                    long deals = s.deals + orders.values().stream().filter(o -> o.shop == s && !o.status.equals("D")).count();
                    list.add(obj("shopid", id, "totalscore", Math.max(score, cs.isEmpty() ? 0 : 1), "goodscount", s.goods.size(),
                            "transactionnum", deals, "discussnum", cs.size()));
                }
                return ok("shopstatislist", list);
            }
            case "querygoodssale": {
                List<Object> list = new ArrayList<>();
                for (String id : p(q, "goodsidlist").split("\\|")) {
                    Goods g = cat.goods.get(id);
                    if (g != null) list.add(obj("goodsid", id, "salenum", g.sales));
                }
                return ok("goodsSaleList", list);
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- orders

    private Map<String, Object> confirm(User u, Map<String, String> q) {
        Map<Goods, Integer> items = items(p(q, "goodsexpress"));
        if (items == null) return env("2");
        String id = p(q, "orderid");
        if (id.isEmpty()) {
            id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq);
            pending.put(id, u.phone);
        } else if (!u.phone.equals(pending.get(id))) {
            return env(orders.containsKey(id) ? "206" : "205");
        }
        Shop s = items.keySet().iterator().next().shop;
        boolean selfTake = "2".equals(p(q, "deliverytype"));
        String code = "1", couponId = p(q, "usercouponid");
        Fee fee = fee(items, selfTake, null);
        if (!couponId.isEmpty()) {
            code = couponCheck(u, couponId, s, fee.goods);
            if (code.equals("1")) fee = fee(items, selfTake, coupons.get(couponId));
        }
        List<Object> usable = new ArrayList<>();
        for (Coupon c : coupons.values()) {
            if (c.user.equals(u.phone) && couponCheck(u, c.id, s, fee.goods).equals("1")) usable.add(couponJson(c));
        }
        Map<String, Object> info = feeJson(fee);
        info.put("orderid", id);
        info.put("lackmodelid", lack(items));
        Map<String, Object> r = env(code);
        r.putAll(obj("sign", sign(id, u), "canusecoupon", "1", "orderInfoList", list(info), "couponlist", usable));
        return r;
    }

    private Map<String, Object> submit(User u, Map<String, String> q) {
        Map<Goods, Integer> items = items(p(q, "goodsexpress"));
        if (items == null) return env("2");
        String id = p(q, "orderid"), chargeType = p(q, "chargetype"), couponId = p(q, "usercouponid");
        if (id.isEmpty() && chargeType.isEmpty() && p(q, "sign").isEmpty()) {
            // The older confirm screen (OrderSureActivity) submits without a confirm (no orderid, sign or
            // chargetype): the order gets its id here and is paid in cash.
            id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq);
            chargeType = "1";
        } else if (!u.phone.equals(pending.get(id))) {
            return env(orders.containsKey(id) ? "206" : "205");
        } else if (!sign(id, u).equals(p(q, "sign"))) {
            return env("203");
        }
        boolean selfTake = "2".equals(p(q, "deliverytype"));
        String[] plan = p(q, "plandeliverytime").split("\\|");
        if (!chargeType.matches("[123]") || !selfTake && (p(q, "address").isEmpty() || plan.length != 2
                || parse(plan[0]) == null || parse(plan[1]) == null)) {
            return env("2");
        }
        String lack = lack(items);
        if (!lack.isEmpty()) {
            Map<String, Object> r = env("13");
            r.put("lackmodelid", lack);
            return r;
        }
        Shop s = items.keySet().iterator().next().shop;
        Fee fee = fee(items, selfTake, null);
        Coupon coupon = null;
        if (!couponId.isEmpty()) {
            String code = couponCheck(u, couponId, s, fee.goods);
            if (!code.equals("1")) return env(code);
            coupon = coupons.get(couponId);
            coupon.used = true;
            fee = fee(items, selfTake, coupon);
        }
        Order o = new Order();
        o.id = id;
        o.user = u.phone;
        o.mac = p(q, "mac");
        o.shop = s;
        o.items = items;
        o.fee = fee;
        o.coupon = coupon;
        o.chargeType = chargeType;
        o.deliveryType = selfTake ? "2" : "1";
        o.time = now();
        String code6 = String.format("%06d", random.nextInt(1000000));
        if (selfTake) {
            o.pickupCode = code6;
        } else {
            o.takeCode = code6;
            o.address = p(q, "address");
            o.planStart = plan[0];
            o.planEnd = plan[1];
            String note = p(q, "message");
            o.message = note.startsWith(s.id + "=") ? note.substring(s.id.length() + 1) : note;
        }
        items.forEach((g, n) -> {
            g.stock -= n;
            g.sales += n;
        });
        orders.put(id, o);
        pending.remove(id);
        msg(u.phone, "1", "订单提交成功", "您的订单" + id + "已提交，" + s.name + "正在备货。", id);
        return ok("chargeinfo", chargeType.equals("1") ? "" : chargeInfo(o), "orderInfoList", list(orderJson(o)));
    }

    private Map<String, Object> modifyOrder(User u, Map<String, String> q) {
        Order o = orders.get(p(q, "orderid"));
        String op = p(q, "operatetype");
        if (o == null || !o.user.equals(u.phone)) return env("205");
        if (!op.equals("1") && !op.equals("2")) return env("2");
        if (!o.status.equals("A")) return env("206");
        if (op.equals("2")) {
            o.status = "D";
            o.cancelTime = now();
            o.items.forEach((g, n) -> {
                g.stock += n;
                g.sales -= n;
            });
            if (o.coupon != null) o.coupon.used = false;
            msg(u.phone, "1", "订单已取消", "您的订单" + o.id + "已取消。", o.id);
        } else {
            o.status = "B";
            o.receiveTime = now();
            msg(u.phone, "1", "订单已收货", "您的订单" + o.id + "已完成配送，欢迎评价。", o.id);
        }
        return env("1");
    }

    private Map<String, Object> discuss(User u, Map<String, String> q) {
        int quality, delivery;
        try {
            quality = Math.max(0, Math.min(5, Integer.parseInt(p(q, "qualityscore"))));
            delivery = Math.max(0, Math.min(5, Integer.parseInt(p(q, "deliveryscore"))));
        } catch (NumberFormatException e) {
            return env("2");
        }
        Map<Order, String> contents = new LinkedHashMap<>();
        Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(p(q, "discussinfo"));
        while (m.find()) {
            Order o = orders.get(field(m.group(), "orderid"));
            if (o == null || !o.user.equals(u.phone)) return env("205");
            if (o.status.equals("C")) return env("209");
            if (!o.status.equals("B")) return env("210");
            contents.put(o, field(m.group(), "content"));
        }
        if (contents.isEmpty()) return env("2");
        contents.forEach((o, text) -> {
            Comment c = new Comment();
            c.shopId = o.shop.id;
            c.user = u.phone;
            c.time = now();
            c.content = text;
            c.quality = quality;
            c.delivery = delivery;
            comments.add(c);
            o.status = "C";
            o.discussTime = c.time;
            msg(u.phone, "1", "订单已评价", "您的订单" + o.id + "已完成评价，感谢您的使用。", o.id);
        });
        return env("1");
    }

    /** "modelId*num|..." of one shop's goods, or null. */
    private Map<Goods, Integer> items(String express) {
        Map<Goods, Integer> items = new LinkedHashMap<>();
        for (String part : express.split("\\|")) {
            int star = part.lastIndexOf('*');
            Goods g = star < 0 ? null : cat.models.get(part.substring(0, star));
            int n;
            try {
                n = Integer.parseInt(part.substring(star + 1));
            } catch (NumberFormatException e) {
                return null;
            }
            if (g == null || n <= 0 || !items.isEmpty() && items.keySet().iterator().next().shop != g.shop) return null;
            items.merge(g, n, Integer::sum);
        }
        return items.isEmpty() ? null : items;
    }

    private Fee fee(Map<Goods, Integer> items, boolean selfTake, Coupon coupon) {
        Shop s = items.keySet().iterator().next().shop;
        Fee f = new Fee();
        items.forEach((g, n) -> f.goods = f.goods.add(g.price.multiply(BigDecimal.valueOf(n))));
        if (!selfTake && f.goods.compareTo(cat.threshold(s)) < 0) f.send = cat.sendCharge(s);
        if (coupon != null) f.coupon = coupon.price;
        f.total = f.goods.add(f.send).subtract(f.coupon).max(BigDecimal.ZERO);
        return f;
    }

    private static Map<String, Object> feeJson(Fee f) {
        return obj("goodsprice", money(f.goods), "sendcharge", money(f.send), "totalprice", money(f.total),
                "coupondiscount", money(f.coupon), "discount", "0");
    }

    private static String lack(Map<Goods, Integer> items) {
        return items.entrySet().stream().filter(e -> e.getKey().stock < e.getValue()).map(e -> e.getKey().modelId)
                .collect(Collectors.joining("|"));
    }

    /** Signature of a confirmed order and its user (the app keeps the first one), checked again at submit. */
    private static String sign(String orderId, User u) {
        return Json.md5(orderId + "|" + u.phone).substring(0, 16);
    }

    /** An online order in progress that is not paid yet. */
    private static boolean payable(Order o) {
        return o.status.equals("A") && !o.chargeType.equals("1") && !o.chargeStatus.equals("1");
    }

    private static String chargeInfo(Order o) {
        // A plain query string of order id, encoded shop name and total, with no signature from
        // any payment service; the order stays unpaid until paid(orderId) is called.
        return "out_trade_no=" + o.id + "&subject=" + enc(o.shop.name) + "&total_fee=" + money(o.fee.total);
    }

    private static Map<String, Object> orderJson(Order o) {
        String detail = o.items.entrySet().stream()
                .map(e -> e.getKey().id + "*1*" + e.getValue() + "*" + money(e.getKey().price))
                .collect(Collectors.joining("|"));
        Map<String, Object> m = obj("orderid", o.id, "shopid", o.shop.id, "status", o.status, "statusdetail", o.detail,
                "chargetype", o.chargeType, "chargestatus", o.chargeStatus, "deliverytype", o.deliveryType,
                "ordertime", o.time, "planstarttime", o.planStart, "planendtime", o.planEnd, "goodsdetail", detail,
                "oritotalprice", money(o.fee.goods.add(o.fee.send)), "address", enc(o.address),
                "message", enc(o.message), "deliverymanid", o.courier, "takegoodscode", o.takeCode,
                "pickupgoodscode", o.pickupCode, "tradeno", "", "ismodify", "0", "changeshopflag", "0", "remark", "",
                "chargetime", o.chargeTime, "startsendtime", o.startSendTime, "takegoodstime", o.takeGoodsTime,
                "receivetime", o.receiveTime, "discusstime", o.discussTime, "canceltime", o.cancelTime);
        m.putAll(feeJson(o.fee));
        return m;
    }

    // ---------------------------------------------------------------- addresses, coupons, messages

    private Map<String, Object> manageAddress(User u, Map<String, String> q) {
        String op = p(q, "operatetype");
        Address a = null;
        for (Address x : addresses) {
            if (x.user.equals(u.phone) && x.id.equals(p(q, "addressid"))) a = x;
        }
        if (op.equals("0")) {
            if (p(q, "address").isEmpty()) return env("2");
            a = new Address();
            a.id = "A" + (++seq);
            a.user = u.phone;
            addresses.add(a);
        } else if (a == null || !op.matches("[123]")) {
            return env("2");
        }
        if (op.equals("0") || op.equals("1")) {
            if (!p(q, "address").isEmpty()) a.text = p(q, "address");
            a.lat = p(q, "addresslatitude");
            a.lng = p(q, "addresslongitude");
            a.addressee = p(q, "addressee");
            a.phone = p(q, "firstphone");
            a.edited = now();
        } else if (op.equals("2")) {
            for (Address x : addresses) {
                if (x.user.equals(u.phone)) x.dflt = x == a;
            }
        } else {
            addresses.remove(a);
        }
        return op.equals("0") ? ok("addressid", a.id) : env("1");
    }

    private Map<String, Object> queryMessages(User u, String type) {
        List<Msg> mine = msgs.stream().filter(m -> m.user == null || m.user.equals(u.phone)).collect(Collectors.toList());
        Collections.reverse(mine);
        mine.sort(Comparator.comparing((Msg m) -> m.time).reversed());
        Set<String> keys = new HashSet<>();
        List<Object> list = new ArrayList<>();
        for (Msg m : mine) {
            boolean keep = type.isEmpty() ? keys.add(m.type.equals("1") ? "o" + m.orderId : m.type) : m.type.equals(type);
            if (keep) {
                list.add(obj("content", m.content, "messagetype", m.type, "sendtime", m.time, "orderid", m.orderId,
                        "title", m.title));
            }
        }
        return ok("messageList", list);
    }

    private Msg msg(String user, String type, String title, String content, String orderId) {
        Msg m = new Msg();
        m.user = user;
        m.type = type;
        m.title = title;
        m.content = content;
        m.orderId = orderId;
        m.time = now();
        msgs.add(m);
        return m;
    }

    private String couponCheck(User u, String id, Shop s, BigDecimal goodsPrice) {
        Coupon c = coupons.get(id);
        if (c == null || !c.user.equals(u.phone)) return "212";
        if (c.used) return "213";
        if (c.expires.compareTo(now()) < 0) return "214";
        if (goodsPrice.compareTo(c.needed) < 0) return "215";
        int i = c.cities.length() - Integer.parseInt(s.city.selfCode);
        return i >= 0 && c.cities.charAt(i) == '1' ? "1" : "216";
    }

    private String exchangeCheck(User u, String key) {
        String[] d = couponDefs.get(key);
        if (d == null) return "217";
        if (d[8].compareTo(now()) < 0) return "221";
        if (u.codes.contains(key)) return "222";
        return codeUses.getOrDefault(key, 0) >= Integer.parseInt(d[7]) ? "218" : "1";
    }

    /** A coupon of exchange code line d for u: code|name|description|price|needed|days|cities|max|valid until. */
    private Coupon exchange(User u, String[] d) {
        Coupon c = new Coupon();
        c.id = "C" + (++seq);
        c.user = u.phone;
        c.name = d[1];
        c.depiction = d[2];
        c.price = new BigDecimal(d[3]);
        c.needed = new BigDecimal(d[4]);
        c.expires = format(new Date(System.currentTimeMillis() + Long.parseLong(d[5]) * 86400000L));
        c.cities = d[6];
        u.codes.add(d[0]);
        codeUses.merge(d[0], 1, Integer::sum);
        coupons.put(c.id, c);
        return c;
    }

    private static Map<String, Object> couponJson(Coupon c) {
        return obj("usercouponid", c.id, "couponname", enc(c.name), "depiction", enc(c.depiction),
                "effictivecity", c.cities, "expiredtime", c.expires, "isuseflag", c.used ? "2" : "1",
                "neededprice", money(c.needed), "price", money(c.price), "username", c.user);
    }

    // ---------------------------------------------------------------- users

    private User newUser(String phone, String pwd) {
        User u = new User();
        u.phone = phone;
        u.pwd = pwd;
        u.registered = now();
        do {
            u.advid = "LX" + (1000 + random.nextInt(9000));
        } while (users.values().stream().anyMatch(x -> x.advid.equals(u.advid)));
        users.put(phone, u);
        return u;
    }

    /** A new session for u; its earlier sessions answer 202 from now on. */
    private String login(User u) {
        sessions.entrySet().removeIf(e -> {
            boolean old = e.getValue().equals(u.phone);
            if (old) expired.add(e.getKey());
            return old;
        });
        String sid = Json.md5(u.phone + System.nanoTime() + random.nextLong());
        sessions.put(sid, u.phone);
        return sid;
    }

    private boolean codeOk(Map<String, String> q) {
        String code = smsCodes.get(p(q, "username"));
        return code != null && code.equals(p(q, "phonecode"));
    }

    // ---------------------------------------------------------------- shops

    /** The city's shops, nearest to the position of the request (or the city's default) first. */
    private List<Shop> nearby(City city, Map<String, String> q) {
        double lat = number(p(q, "latitude"), city.lat), lng = number(p(q, "longitude"), city.lng);
        List<Shop> shops = cat.shops.values().stream().filter(s -> s.city == city).collect(Collectors.toList());
        shops.sort(Comparator.comparingInt(s -> Catalog.distance(lat, lng, s.lat, s.lng)));
        return shops;
    }

    private List<Object> shopList(List<Shop> shops, City city, Map<String, String> q) {
        double lat = number(p(q, "latitude"), city.lat), lng = number(p(q, "longitude"), city.lng);
        String mac = p(q, "mac"), name = p(q, "loginname");
        List<Object> list = new ArrayList<>();
        for (Shop s : shops) {
            boolean bought = orders.values().stream().anyMatch(o -> o.shop == s && !o.status.equals("D")
                    && (!mac.isEmpty() && mac.equals(o.mac) || o.user.equals(name)));
            list.add(obj("shopid", s.id, "distance", String.valueOf(Catalog.distance(lat, lng, s.lat, s.lng)),
                    "isbuy", bought ? "1" : "0"));
        }
        return list;
    }

    private City nearestCity(Map<String, String> q) {
        return cat.cities.values().stream().min(Comparator.comparingInt((City c) -> Catalog.distance(
                number(p(q, "latitude"), c.lat), number(p(q, "longitude"), c.lng), c.lat, c.lng))).orElse(null);
    }

    /** The shop's goods types, in the order of the goods-type file ("1", all goods, left out). */
    private List<String> types(Shop s) {
        return cat.typeIds.stream().filter(t -> !t.equals("1") && s.goods.stream().anyMatch(g -> g.typeId.equals(t)))
                .collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- other hosts

    /** The stats report (REPORTURL c?...): counted and logged; any answer counts as success. */
    synchronized String report(Map<String, String> q) {
        System.out.println("[stub-server] report op=" + p(q, "op") + " citycode=" + p(q, "citycode") + " peer=" + p(q, "peerid"));
        return "ok";
    }

    /** The payment service's notice (no such service here): an unpaid online order in progress is paid. */
    synchronized boolean paid(String orderId) {
        // Only chargeStatus and detail change, to A1 for self-take or A2 for delivery; status
        // stays A, so modifyorderstatus can still cancel the order or mark it received.
        Order o = orders.get(orderId);
        if (o == null || !payable(o)) return false;
        o.chargeStatus = "1";
        o.chargeTime = now();
        o.detail = o.deliveryType.equals("2") ? "A1" : "A2";
        return true;
    }

    /** The shop side (no app of it here): the courier of phone is assigned to a delivery in progress. */
    synchronized boolean dispatch(String orderId, String phone) {
        // The phone is stored as the courier without any check of whom it belongs to, and
        // orderJson reports it as deliverymanid.
        Order o = orders.get(orderId);
        if (o == null || !o.status.equals("A")) return false;
        o.detail = "A2";
        o.courier = phone;
        o.startSendTime = now();
        return true;
    }

    /** The courier side: the assigned courier has taken the goods and is out for delivery (A3). */
    synchronized boolean pickUp(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || !o.status.equals("A")) return false;
        o.detail = "A3";
        o.takeGoodsTime = now();
        return true;
    }

    synchronized String smsCode(String phone) {
        // This is the last code getphonecode printed for that phone, or null when none was asked
        // for or register or findpwd has already used it up.
        return smsCodes.get(phone);
    }

    synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The avatar upload: answers "1|<stored name>", or "0|error" for an unknown user or no file. */
    synchronized String upload(Map<String, String> fields, byte[] file) {
        String user = fields.getOrDefault("username", ""), suffix = fields.getOrDefault("suffix", "");
        // Accepted files are kept only in the uploads map under the name returned here, which is
        // how headImage, and through it modifyuserinfo, later accepts that name as a headpic.
        if (!users.containsKey(user) || file == null || file.length == 0) return "0|error";
        String name = user + "_" + (++seq) + (suffix.matches("\\.\\w+") ? suffix : ".jpg");
        uploads.put(name, file);
        return "1|" + name;
    }

    /** An uploaded avatar, or a head image of the data folder, or null. */
    synchronized byte[] headImage(String name) {
        if (uploads.containsKey(name)) return uploads.get(name);
        File f = new File(cat.dir, Catalog.STATIC + "/img/head/" + name);
        try {
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The notice page NOTICE_URL?id=..: the notices named in the query. */
    synchronized String noticePage(String query) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
        for (String[] n : notices) {
            if (("&" + query + "&").contains("&id=" + n[0] + "&")) sb.append("<h3>").append(n[1]).append("</h3><p>").append(n[2]).append("</p>");
        }
        return sb.append("</body></html>").toString();
    }

    // ---------------------------------------------------------------- helpers

    private static String p(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.trim();
    }

    private static Map<String, Object> env(String code) {
        return obj("code", code, "errormsg", enc(code.equals("1") ? "" : MESSAGES.getOrDefault(code, "失败")));
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = env("1");
        m.putAll(obj(kv));
        return m;
    }

    private static double number(String s, double fallback) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A string field of a flat JSON object text, JSON escapes undone. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) return "";
        StringBuilder sb = new StringBuilder();
        String s = m.group(1);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char e = s.charAt(++i);
                if (e == 'u') {
                    sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static String now() {
        return format(new Date());
    }

    private static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    /** A "yyyy-MM-dd HH:mm:ss" time (lenient: the popup's last slot may end at "24:00:00"), or null. */
    private static Date parse(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
