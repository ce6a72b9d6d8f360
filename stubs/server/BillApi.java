/*
 * Part of the server stand-in (see StubServer): fortune tellers ("augurs") and their products,
 * orders and their states, payment, evaluations, complaints, coupons and the augur's wallet
 * (BillService and the augur calls of ApiService).
 * Order states as the app names them: 0 to pay, 1 to consult, 2 consulting, 3 to evaluate,
 * 4 refunded, 5 evaluated, 6 cancelled, 7 refund failed, 8 complaint in progress, 9 done.
 * Coupon states: 1 usable, 2 used, 3 expired; type 1 plain, type 2 needs the bill to reach totalAmount.
 * No real payment exists here: an Alipay request gets an unsigned order string and the order
 * stays unpaid; only an order with nothing to pay is settled, answered with "0300".
 */
package server;

import server.StubServer.ApiError;
import server.StubServer.Call;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Store.d;
import static server.Store.eq;
import static server.Store.l;
import static server.Store.money;
import static server.Store.now;
import static server.Store.s;
import static server.StubServer.map;
import static server.StubServer.page;
import static server.StubServer.shape;

/**
 * Serves the app's fortune-teller, order, evaluation, coupon and wallet calls from the in-memory
 * Store rows, shaping each row with the field lists declared here. Unpaid orders close, untaken
 * orders are refunded and coupons expire only inside sweep, which several handlers run first, not
 * on a timer.
 */
final class BillApi {
    static final String AUGUR = "id#,userId#,faceUrl,horoscope,nickName,online,majorType,majorTypeStr,sentence,tags,nums#,score%,quality%,"
            + "rate%,attitude,price%,goodAt,secondType,experience,summary,onlineStr";
    static final String PRODUCT = "id#,questionType#,questionTypeStr,description,augurType#,augurTypeStr,nums#,price%,unit,quality%,attitude%,"
            + "rate%,evaluateNums#,selected?";
    static final String ORDER_LIST = "id#,orderNo,userId#,targetId#,targetType#,augurId#,augurName,augurUrl,orderName,createTime,updateTime,"
            + "orderNum#,bonusId,consult,unit,orderStatus#,discussStatus#,totalAmount,disAmount,payMent,payStatus#,payType,closedTime,isClosed#,"
            + "userName,userFace,mobile,remark,version,report,confirmTime,discussTime,cancelTime,startTime,reportTime";
    static final String ORDER_DETAIL = "id#,orderNo,userId#,targetId,targetType,augurId#,augurName,augurUrl,orderName,createTime,updateTime,"
            + "orderNum,bonusId,consult,unit,orderStatus#,discussStatus,totalAmount,disAmount,payMent,payStatus,payType,closedTime,isClosed,"
            + "userName,userFace,mobile,remark,version,report,confirmTime,discussTime,cancelTime,startTime,paySource,payTime,refundTime,"
            + "noPayTTL#,refundTTL#";
    static final String EVAL = "id#,targetId#,targetType,augurId#,userId#,userNickName,userFaceUrl,serviceName,status#,createTime,updateTime,"
            + "content,grade,serviceQuality,serviceAttitude,replySpeed,remark";
    static final String COUPON = "id#,userId#,augarId#,bonusName,bonusType#,bonusTypeName,bonusStatus#,createTime,updateTime,startTime,endTime,"
            + "totalAmount,realAmount,remark";
    static final String JNL = "id#,userId#,payNo,name,realName,account,accountType,changeType#,changeStatus,changeMoney,changeAmount,totalMoney,"
            + "finishStatus#,createTime,updateTime,remark";
    static final int TO_PAY = 0, TO_CONSULT = 1, CONSULTING = 2, TO_EVALUATE = 3, REFUNDED = 4, EVALUATED = 5, CANCELLED = 6, COMPLAINT = 8;

    private BillApi() {
    }

    static void register(StubServer s) {
        // augurs
        s.route("/divine/augur/getAugurs", BillApi::augurs);
        s.route("/divine/augur/getAugurById", c -> augur(c.db, augurRow(c.db, c.num("userId"))));
        s.route("/divine/augur/getAugurProduct", BillApi::products);
        s.route("/divine/augur/getAugur2TagsWithTypes", BillApi::filters);
        s.route("/divine/augur/augurOnlineById", BillApi::online);
        s.route("/divine/rules/getUserRules", BillApi::rules);
        // orders
        s.route("/divine/orders/createOrder", BillApi::createOrder);
        s.route("/divine/pay/createPayOrder", BillApi::pay);
        s.route("/divine/orders/confirmOrder", c -> move(c, true, TO_CONSULT, CONSULTING, "卜者已接单，可以开始咨询了"));
        s.route("/divine/orders/augurFinishOrder", c -> move(c, true, CONSULTING, TO_EVALUATE, "咨询已结束，请为本次服务评价"));
        s.route("/divine/orders/cancelOrder", BillApi::cancel);
        s.route("/divine/orders/getOrdersByUserId", c -> orders(c, "userId"));
        s.route("/divine/orders/getOrdersByAugurId", c -> orders(c, "augurId"));
        s.route("/divine/orders/getAllOrdersByAugurId", c -> orders(c, "augurId"));
        s.route("/divine/orders/getOrderDetailById", BillApi::detail);
        s.route("/divine/orders/userOrdersView", c -> counts(c, "userId"));
        s.route("/divine/orders/augurOrdersView", c -> counts(c, "augurId"));
        s.route("/divine/orders/createReport", BillApi::report);
        // evaluations
        s.route("/divine/evals/createEvaluate", BillApi::evaluate);
        s.route("/divine/evals/getEvaluateByAugurId", c -> page(evalBeans(c.db, c.num("augurId"), 0), c));
        s.route("/divine/evals/getEvaluatesByTargetId", BillApi::orderEvaluates);
        // coupons and wallet
        s.route("/divine/bonus/getBonusByUserId", BillApi::coupons);
        s.route("/divine/wallets/getWalletByUserId", BillApi::wallet);
        s.route("/divine/wallets/getWalletIncomes", c -> jnl(c, 1));
        s.route("/divine/wallets/getWalletExpenses", c -> jnl(c, 2));
        s.route("/divine/wallets/getWalletJnlByAll", c -> jnl(c, 0));
        s.route("/divine/wallets/getRealMoneyByPaySource", c -> money(afterFee(c, d(c.need("changeMoney")))));
        s.route("/divine/wallets/createExpense", BillApi::withdraw);
    }

    // ---------------------------------------------------------------- augurs

    static Map<String, Object> augurRow(Store db, long userId) {
        Map<String, Object> a = db.find("augurs", "userId", userId, "status", 1L);
        if (a == null) throw StubServer.missing("fortune teller " + userId);
        return a;
    }

    private static double avg(List<Map<String, Object>> evals, String key, Object dflt) {
        if (evals.isEmpty()) return d(dflt);
        double sum = 0;
        for (Map<String, Object> e : evals) sum += d(e.get(key));
        return Math.round(sum / evals.size() * 10) / 10.0;
    }

    /** The score: each review's mean star rating (of those it carries), averaged; grade is the review's type (1-3), no rating. */
    private static double score(List<Map<String, Object>> evals, Object dflt) {
        List<Map<String, Object>> rated = new ArrayList<>();
        for (Map<String, Object> e : evals) {
            double sum = 0, n = 0;
            for (String k : new String[]{"serviceQuality", "serviceAttitude", "replySpeed"}) {
                sum += d(e.get(k));
                if (!s(e.get(k)).isEmpty()) n++;
            }
            if (n > 0) rated.add(map("stars", sum / n));
        }
        return avg(rated, "stars", dflt);
    }

    private static long served(Store db, Object augurId, Object productId) {
        return db.filter("orders", o -> eq(o.get("augurId"), augurId) && (productId == null || eq(o.get("targetId"), productId))
                && l(o.get("payStatus")) == 1 && l(o.get("orderStatus")) != REFUNDED).size();
    }

    /** AugursInfo: profile from the user row; counts, scores and the lowest price computed. */
    static Map<String, Object> augur(Store db, Map<String, Object> a) {
        Map<String, Object> u = db.get("users", a.get("userId"));
        List<Map<String, Object>> evals = db.where("evals", "augurId", a.get("userId"), "status", 1L);
        Map<String, Object> v = shape(a, AUGUR);
        v.put("faceUrl", u == null ? "" : s(u.get("face")));
        v.put("nickName", u == null ? "" : s(u.get("nickName")));
        v.put("horoscope", u == null ? "" : s(u.get("horoscope")));
        v.put("online", s(l(a.get("online"))));
        v.put("onlineStr", l(a.get("online")) == 1 ? "在线" : "离线");
        v.put("nums", l(a.get("initNums")) + served(db, a.get("userId"), null));
        v.put("score", score(evals, a.get("score")));
        v.put("quality", avg(evals, "serviceQuality", a.get("quality")));
        v.put("rate", avg(evals, "replySpeed", a.get("rate")));
        v.put("attitude", s(avg(evals, "serviceAttitude", a.get("attitude"))));
        double price = -1;
        for (Map<String, Object> p : db.where("products", "augurId", a.get("userId"), "status", 1L))
            if (price < 0 || d(p.get("price")) < price) price = d(p.get("price"));
        v.put("price", Math.max(price, 0));
        return v;
    }

    private static Set<String> tagsOf(Map<String, Object> a) {
        Set<String> out = new LinkedHashSet<>();
        for (String t : s(a.get("tags")).split("[;,，]")) if (!t.trim().isEmpty()) out.add(t.trim());
        return out;
    }

    /** {pageNum, pageSize, sort (1 general, 2 credit, 3 price down, 4 price up, 5 sales), tags[], majorTypes[]}. */
    private static Object augurs(Call c) {
        List<Object> tags = c.list("tags"), types = c.list("majorTypes");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : c.db.where("augurs", "status", 1L)) {
            boolean tagOk = tags.isEmpty(), typeOk = types.isEmpty();
            for (Object t : tags) tagOk |= tagsOf(a).contains(s(t));
            for (Object t : types) typeOk |= eq(a.get("majorType"), t);
            if (tagOk && typeOk) out.add(augur(c.db, a));
        }
        long sort = c.num("sort", 1);
        Comparator<Map<String, Object>> byScore = Comparator.comparingDouble(v -> -d(v.get("score")));
        Comparator<Map<String, Object>> order = sort == 2 ? byScore
                : sort == 3 ? Comparator.comparingDouble(v -> -d(v.get("price")))
                : sort == 4 ? Comparator.comparingDouble(v -> d(v.get("price")))
                : sort == 5 ? Comparator.comparingLong(v -> -l(v.get("nums")))
                : Comparator.<Map<String, Object>>comparingLong(v -> -l(v.get("online"))).thenComparing(byScore);
        out.sort(order.thenComparingLong(v -> l(v.get("id"))));
        return page(out, c);
    }

    private static Object products(Call c) {
        Map<String, Object> a = augurRow(c.db, c.num("userId"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : c.db.where("products", "augurId", a.get("userId"), "status", 1L)) {
            List<Map<String, Object>> evals = c.db.filter("evals", e -> eq(e.get("augurId"), a.get("userId")) && l(e.get("status")) == 1
                    && c.db.find("orders", "id", e.get("targetId"), "targetId", p.get("id")) != null);
            Map<String, Object> v = shape(p, PRODUCT);
            v.put("nums", l(p.get("initNums")) + served(c.db, a.get("userId"), p.get("id")));
            v.put("quality", avg(evals, "serviceQuality", a.get("quality")));
            v.put("attitude", avg(evals, "serviceAttitude", a.get("attitude")));
            v.put("rate", avg(evals, "replySpeed", a.get("rate")));
            v.put("evaluateNums", (long) evals.size());
            out.add(v);
        }
        return map("product", out, "evaluateNums", (long) c.db.where("evals", "augurId", a.get("userId"), "status", 1L).size());
    }

    private static Object filters(Call c) {
        List<Object> types = new ArrayList<>();
        for (Map<String, Object> t : c.db.rows("augurTypes")) types.add(shape(t, "name,type#"));
        Set<String> tags = new LinkedHashSet<>();
        for (Map<String, Object> a : c.db.where("augurs", "status", 1L)) tags.addAll(tagsOf(a));
        return map("types", types, "tags", new ArrayList<>(tags));
    }

    private static Object online(Call c) {
        Map<String, Object> me = c.me();
        long userId = c.uid("userId");
        if (!eq(me.get("id"), userId)) throw new ApiError(StubServer.REFUSED, "只能切换自己的在线状态");
        Map<String, Object> a = augurRow(c.db, userId);
        long online = c.num("online") == 1 ? 1 : 0;
        a.put("online", online);
        for (Map<String, Object> r : c.db.where("rules", "userId", userId)) r.put("online", online);
        return online;
    }

    private static Object rules(Call c) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : c.db.where("rules", "userId", c.uid("userId"))) out.add(shape(r, AccountApi.RULE));
        return out;
    }

    // ---------------------------------------------------------------- orders

    private static long minutes(Store db, String key, long dflt) {
        return l(db.settings.getOrDefault(key, dflt)) * 60_000L;
    }

    /** Unpaid orders close after noPayMinutes; paid ones no augur took are refunded after confirmMinutes. Coupons expire. */
    private static void sweep(Store db) {
        long now = System.currentTimeMillis();
        for (Map<String, Object> o : db.rows("orders")) {
            long st = l(o.get("orderStatus"));
            if (st == TO_PAY && Store.millis(o.get("createTime")) + minutes(db, "noPayMinutes", 15) <= now) {
                close(db, o, CANCELLED);
                o.put("isClosed", 1L);
                o.put("closedTime", now());
            } else if (st == TO_CONSULT && Store.millis(o.get("payTime")) > 0 && Store.millis(o.get("payTime")) + minutes(db, "confirmMinutes", 1440) <= now) {
                close(db, o, REFUNDED);
                MsgApi.notify(db, o.get("userId"), MsgApi.ORDER, "订单退款", "卜者未及时接单，订单已退款", o.get("id"));
            }
        }
        for (Map<String, Object> b : db.where("bonus", "bonusStatus", 1L))
            if (Store.millis(b.get("endTime")) <= now) b.put("bonusStatus", 3L);
    }

    /** Cancels (unpaid) or refunds (paid) an order; its coupon becomes usable again. */
    private static void close(Store db, Map<String, Object> o, int status) {
        o.put("orderStatus", (long) status);
        o.put(status == REFUNDED ? "refundTime" : "cancelTime", now());
        if (status == REFUNDED) o.put("payStatus", 2L);
        o.put("updateTime", now());
        Map<String, Object> b = db.get("bonus", o.get("bonusId"));
        if (b != null && eq(b.get("orderId"), o.get("id"))) {
            b.put("bonusStatus", Store.millis(b.get("endTime")) > System.currentTimeMillis() ? 1L : 3L);
            b.remove("orderId");
        }
    }

    /** {order:{targetId (product), targetType, augurId, bonusId?}} → {order{id, payType}, payFlag}. */
    private static Object createOrder(Call c) {
        sweep(c.db);
        Map<String, Object> me = c.me();
        Map<String, Object> in = c.map("order");
        Map<String, Object> p = c.db.get("products", in.get("targetId"));
        if (p == null || l(p.get("status")) != 1) throw StubServer.missing("service");
        if (in.get("augurId") != null && !eq(in.get("augurId"), p.get("augurId"))) throw new ApiError(StubServer.BAD, "service and fortune teller do not match");
        Map<String, Object> a = augurRow(c.db, l(p.get("augurId")));
        if (eq(a.get("userId"), me.get("id"))) throw new ApiError(StubServer.REFUSED, "不能购买自己的服务");
        Map<String, Object> au = c.db.get("users", a.get("userId"));
        double total = d(p.get("price")), dis = 0;
        Map<String, Object> b = null;
        if (!s(in.get("bonusId")).isEmpty()) {
            b = c.db.find("bonus", "id", in.get("bonusId"), "userId", me.get("id"), "bonusStatus", 1L);
            if (b == null || Store.millis(b.get("endTime")) <= System.currentTimeMillis()) throw new ApiError(StubServer.REFUSED, "优惠券不可用");
            if (l(b.get("bonusType")) == 2 && total < d(b.get("totalAmount"))) throw new ApiError(StubServer.REFUSED, "未达到优惠券使用金额");
            dis = Math.min(total, d(b.get("realAmount")));
        }
        Map<String, Object> o = c.db.insert("orders", map("userId", me.get("id"), "targetId", p.get("id"), "targetType", l(in.get("targetType")) == 0 ? 1L : l(in.get("targetType")),
                "augurId", a.get("userId"), "augurName", au == null ? "" : s(au.get("nickName")), "augurUrl", au == null ? "" : s(au.get("face")),
                "orderName", s(p.get("questionTypeStr")) + "·" + s(p.get("augurTypeStr")), "orderNum", 1L, "bonusId", b == null ? "" : s(b.get("id")),
                "consult", s(p.get("description")), "unit", s(p.get("unit")), "orderStatus", (long) TO_PAY, "discussStatus", 0L,
                "totalAmount", money(total), "disAmount", money(dis), "payMent", money(total - dis), "payStatus", 0L, "payType", "",
                "isClosed", 0L, "userName", s(me.get("nickName")), "userFace", s(me.get("face")), "mobile", s(me.get("mobile")),
                "remark", "", "version", "1", "report", "0"));
        o.put("orderNo", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + String.format("%06d", l(o.get("id"))));
        o.put("updateTime", now());
        if (b != null) {
            b.put("bonusStatus", 2L);
            b.put("orderId", o.get("id"));
        }
        return map("order", map("id", o.get("id"), "payType", "", "orderNo", o.get("orderNo"), "payMent", o.get("payMent")),
                "payFlag", d(o.get("payMent")) > 0 ? 1L : 0L);
    }

    private static Map<String, Object> order(Store db, Object id) {
        Map<String, Object> o = db.get("orders", id);
        if (o == null) throw StubServer.missing("order " + s(id));
        return o;
    }

    /** The order named by {order:{id}} (or orderId / targetId), which must be the caller's (as user or as augur). */
    private static Map<String, Object> ownOrder(Call c, Object id, boolean asAugur) {
        Map<String, Object> o = order(c.db, id);
        if (!eq(o.get(asAugur ? "augurId" : "userId"), c.me().get("id"))) throw new ApiError(StubServer.REFUSED, "不是你的订单");
        return o;
    }

    private static void paid(Store db, Map<String, Object> o, String payType) {
        o.put("orderStatus", (long) TO_CONSULT);
        o.put("payStatus", 1L);
        o.put("payType", payType);
        o.put("paySource", payType);
        o.put("payTime", now());
        o.put("updateTime", now());
        MsgApi.notify(db, o.get("userId"), MsgApi.ORDER, "支付成功", "订单 " + s(o.get("orderNo")) + " 已支付，等待卜者接单", o.get("id"));
        MsgApi.notify(db, o.get("augurId"), MsgApi.ORDER, "新订单", "你有新的订单：" + s(o.get("orderName")), o.get("id"));
    }

    /**
     * {targetId (order), payType}: nothing to pay settles the order and answers "0300";
     * Alipay (2) answers {orderPayInfo} and the order waits unpaid (no real payment here).
     */
    private static Object pay(Call c) throws Exception {
        sweep(c.db);
        Map<String, Object> o = ownOrder(c, c.raw("targetId"), false);
        if (l(o.get("orderStatus")) != TO_PAY) throw new ApiError(StubServer.REFUSED, "订单当前状态不能支付");
        String type = c.str("payType");
        if (d(o.get("payMent")) <= 0) {
            paid(c.db, o, type.isEmpty() ? "0" : type);
            throw new ApiError(StubServer.NO_PAY, "订单无需支付，已完成");
        }
        if ("0".equals(type)) throw new ApiError(StubServer.REFUSED, "订单需要支付 " + s(o.get("payMent")) + " 元");
        if (!"2".equals(type)) throw new ApiError(StubServer.REFUSED, "暂不支持该支付方式");
        Map<String, Object> payment = c.db.insert("payments", map("orderId", o.get("id"), "payType", type, "amount", o.get("payMent"), "status", 0L));
        payment.put("payNo", s(o.get("orderNo")) + "P" + payment.get("id"));
        o.put("payType", type);
        String biz = "{\"out_trade_no\":\"" + payment.get("payNo") + "\",\"total_amount\":\"" + o.get("payMent") + "\",\"subject\":\""
                + s(o.get("orderName")).replace("\"", "") + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        // Alipay's real app-pay order string also carries sign_type and a sign made with the
        // merchant's private key, and Alipay refuses a string without them.
        String info = "app_id=" + s(c.db.settings.get("alipayAppId")) + "&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                + "&charset=utf-8&method=alipay.trade.app.pay&timestamp=" + URLEncoder.encode(now(), "UTF-8") + "&version=1.0";
        payment.put("orderPayInfo", info);
        return map("orderPayInfo", info, "payNo", payment.get("payNo"));
    }

    /** An augur's step on an order: from one state to the next, with a notice to the user. */
    private static Object move(Call c, boolean asAugur, int from, int to, String notice) {
        sweep(c.db);
        Map<String, Object> o = ownOrder(c, c.map("order").get("id"), asAugur);
        if (l(o.get("orderStatus")) != from) throw new ApiError(StubServer.REFUSED, "订单当前状态不能进行此操作");
        o.put("orderStatus", (long) to);
        o.put("updateTime", now());
        if (to == CONSULTING) {
            o.put("confirmTime", now());
            o.put("startTime", now());
        }
        if (to == TO_EVALUATE) {
            o.put("discussTime", now());
            income(c.db, o);
        }
        MsgApi.notify(c.db, o.get("userId"), MsgApi.ORDER, "订单进度", notice, o.get("id"));
        return (long) to;
    }

    /** Unpaid orders are cancelled; paid ones not yet started are refunded. */
    private static Object cancel(Call c) {
        sweep(c.db);
        Map<String, Object> o = order(c.db, c.map("order").get("id"));
        boolean user = eq(o.get("userId"), c.me().get("id")), augur = eq(o.get("augurId"), c.me().get("id"));
        if (!user && !augur) throw new ApiError(StubServer.REFUSED, "不是你的订单");
        long st = l(o.get("orderStatus"));
        if (st == TO_PAY && user) close(c.db, o, CANCELLED);
        else if (st == TO_CONSULT) {
            close(c.db, o, REFUNDED);
            MsgApi.notify(c.db, o.get("userId"), MsgApi.ORDER, "订单退款", "订单 " + s(o.get("orderNo")) + " 已取消，款项将原路退回", o.get("id"));
            MsgApi.notify(c.db, o.get("augurId"), MsgApi.ORDER, "订单取消", "订单 " + s(o.get("orderNo")) + " 已取消", o.get("id"));
        } else throw new ApiError(StubServer.REFUSED, "订单当前状态不能取消");
        return o.get("orderStatus");
    }

    private static Object orders(Call c, String who) {
        sweep(c.db);
        Object me = c.me().get("id");
        String st = c.str("orderStatus");
        List<Map<String, Object>> rows = c.db.filter("orders", o -> eq(o.get(who), me) && (st.isEmpty() || eq(o.get("orderStatus"), st)));
        rows.sort((a, b) -> Long.compare(l(b.get("id")), l(a.get("id"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : rows) out.add(shape(o, ORDER_LIST));
        return page(out, c);
    }

    private static Object detail(Call c) {
        sweep(c.db);
        Map<String, Object> o = order(c.db, c.num("orderId"));
        Object me = c.me().get("id");
        if (!eq(o.get("userId"), me) && !eq(o.get("augurId"), me)) throw new ApiError(StubServer.REFUSED, "不是你的订单");
        Map<String, Object> v = shape(o, ORDER_DETAIL);
        long now = System.currentTimeMillis(), st = l(o.get("orderStatus"));
        v.put("noPayTTL", st == TO_PAY ? Math.max(0, Store.millis(o.get("createTime")) + minutes(c.db, "noPayMinutes", 15) - now) : 0L);
        v.put("refundTTL", st == TO_CONSULT ? Math.max(0, Store.millis(o.get("payTime")) + minutes(c.db, "confirmMinutes", 1440) - now) : 0L);
        return v;
    }

    /** [{orderStatus, totalNum}] for each state the caller's orders are in. */
    private static Object counts(Call c, String who) {
        sweep(c.db);
        Object me = c.me().get("id");
        Map<Long, Long> n = new java.util.TreeMap<>();
        for (Map<String, Object> o : c.db.where("orders", who, me)) n.merge(l(o.get("orderStatus")), 1L, Long::sum);
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Long, Long> e : n.entrySet()) out.add(map("orderStatus", e.getKey(), "totalNum", e.getValue()));
        return out;
    }

    /** OrderReportBean{orderReport{orderId, augurId, content, reportContact, type, extType}, exts[]}. */
    private static Object report(Call c) {
        Map<String, Object> in = c.map("orderReport");
        Map<String, Object> o = ownOrder(c, in.get("orderId"), false);
        long st = l(o.get("orderStatus"));
        if (st != TO_CONSULT && st != CONSULTING && st != TO_EVALUATE && st != EVALUATED) throw new ApiError(StubServer.REFUSED, "订单当前状态不能投诉");
        if (s(in.get("content")).trim().isEmpty()) throw new ApiError(StubServer.BAD, "请填写投诉内容");
        Map<String, Object> r = c.db.insert("orderReports", map("orderId", o.get("id"), "augurId", o.get("augurId"), "userId", o.get("userId"),
                "content", s(in.get("content")), "reportContact", s(in.get("reportContact")), "type", s(in.get("type")),
                "extType", s(in.get("extType")), "exts", c.list("exts"), "statusBefore", st, "status", 0L));
        o.put("orderStatus", (long) COMPLAINT);
        o.put("report", "1");
        o.put("reportTime", now());
        o.put("updateTime", now());
        MsgApi.notify(c.db, o.get("userId"), MsgApi.ORDER, "投诉受理", "订单 " + s(o.get("orderNo")) + " 的投诉已受理", o.get("id"));
        return r.get("id");
    }

    // ---------------------------------------------------------------- evaluations

    /** CommentSubmitBean{evaluate{targetId (order), targetType, augurId, serviceName, content, grade, ...}, exts[]}. */
    private static Object evaluate(Call c) {
        Map<String, Object> in = c.map("evaluate");
        Map<String, Object> o = ownOrder(c, in.get("targetId"), false);
        if (l(o.get("orderStatus")) != TO_EVALUATE) throw new ApiError(StubServer.REFUSED, "订单当前状态不能评价");
        Map<String, Object> me = c.me();
        List<Object> exts = new ArrayList<>();
        for (Object e : c.list("exts")) if (e instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) e;
            exts.add(shape(m, "extType,extUrl,extTime,extFaceUrl"));
        }
        Map<String, Object> e = c.db.insert("evals", map("targetId", o.get("id"), "targetType", s(in.get("targetType")).isEmpty() ? "1" : s(in.get("targetType")),
                "augurId", o.get("augurId"), "userId", me.get("id"), "userNickName", s(me.get("nickName")), "userFaceUrl", s(me.get("face")),
                "serviceName", s(in.get("serviceName")).isEmpty() ? s(o.get("orderName")) : s(in.get("serviceName")), "status", 1L,
                "content", s(in.get("content")), "grade", s(in.get("grade")), "serviceQuality", s(in.get("serviceQuality")),
                "serviceAttitude", s(in.get("serviceAttitude")), "replySpeed", s(in.get("replySpeed")), "remark", "", "exts", exts));
        e.put("updateTime", e.get("createTime"));
        o.put("orderStatus", (long) EVALUATED);
        o.put("discussStatus", 1L);
        o.put("updateTime", now());
        MsgApi.notify(c.db, o.get("augurId"), MsgApi.EVALUATION, "新评价", s(me.get("nickName")) + " 评价了你的服务：" + s(in.get("content")), o.get("id"));
        return e.get("id");
    }

    private static Map<String, Object> evalBean(Map<String, Object> e) {
        return map("evaluate", shape(e, EVAL), "exts", e.get("exts") == null ? new ArrayList<>() : e.get("exts"));
    }

    /** BillCommentBean pages of an augur, newest first, leaving out the evaluation with id skip. */
    private static List<Object> evalBeans(Store db, long augurId, long skip) {
        List<Map<String, Object>> rows = db.where("evals", "augurId", augurId, "status", 1L);
        rows.sort((a, b) -> Long.compare(l(b.get("id")), l(a.get("id"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : rows) if (l(e.get("id")) != skip) out.add(evalBean(e));
        return out;
    }

    /** BillComment{evaluate (of this order, when there is one), pageInfo (the augur's other evaluations)}. */
    private static Object orderEvaluates(Call c) {
        Map<String, Object> o = order(c.db, c.num("targetId"));
        Map<String, Object> e = c.db.find("evals", "targetId", o.get("id"), "targetType", c.str("targetType").isEmpty() ? "1" : c.str("targetType"));
        Map<String, Object> out = map("pageInfo", page(evalBeans(c.db, l(o.get("augurId")), e == null ? 0 : l(e.get("id"))), c));
        if (e != null) out.put("evaluate", evalBean(e));
        return out;
    }

    // ---------------------------------------------------------------- coupons and wallet

    private static Object coupons(Call c) {
        sweep(c.db);
        List<Map<String, Object>> rows = c.db.where("bonus", "userId", c.me().get("id"));
        rows.sort(Comparator.comparingLong((Map<String, Object> b) -> l(b.get("bonusStatus"))).thenComparing(b -> s(b.get("endTime"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : rows) out.add(shape(b, COUPON));
        return page(out, c);
    }

    /** The augur's share of a finished consultation goes into the wallet. */
    private static void income(Store db, Map<String, Object> o) {
        double amount = d(o.get("payMent")) * (1 - d(db.settings.getOrDefault("platformRate", 0.2)));
        if (amount <= 0) return;
        double balance = balance(db, o.get("augurId")) + amount;
        db.insert("walletJnl", map("userId", o.get("augurId"), "payNo", s(o.get("orderNo")), "name", s(o.get("orderName")), "realName", "",
                "account", "", "accountType", "", "changeType", 1L, "changeStatus", "收入", "changeMoney", money(amount),
                "changeAmount", money(amount), "totalMoney", money(balance), "finishStatus", 1L, "remark", "订单收入"));
    }

    /** Income minus withdrawals (pending ones included). */
    private static double balance(Store db, Object userId) {
        double b = 0;
        for (Map<String, Object> j : db.where("walletJnl", "userId", userId))
            b += (l(j.get("changeType")) == 1 ? 1 : -1) * d(j.get("changeMoney"));
        return b;
    }

    private static Object wallet(Call c) {
        Map<String, Object> me = c.me();
        Map<String, Object> w = c.db.find("wallets", "userId", me.get("id"));
        if (w == null) w = c.db.insert("wallets", map("userId", me.get("id"), "status", "1", "payPassword", "", "cipherBinding", "0"));
        double income = 0, expense = 0, pending = 0;
        for (Map<String, Object> j : c.db.where("walletJnl", "userId", me.get("id"))) {
            if (l(j.get("changeType")) == 1) income += d(j.get("changeMoney"));
            else if (l(j.get("finishStatus")) == 1) expense += d(j.get("changeMoney"));
            else pending += d(j.get("changeMoney"));
        }
        Map<String, Object> v = shape(w, "id#,userId#,name,idcard,bindAlipay,cipherBinding,bindWexin,status,createTime,updateTime,remark");
        v.put("payPassword", "");
        v.put("income", money(income));
        v.put("expense", money(expense));
        v.put("preventMoney", money(pending));
        v.put("totalMoney", money(income - expense - pending));
        return v;
    }

    /** changeType 1 income, 2 withdrawal; 0 all. */
    private static Object jnl(Call c, int type) {
        List<Map<String, Object>> rows = c.db.filter("walletJnl", j -> eq(j.get("userId"), c.me().get("id")) && (type == 0 || l(j.get("changeType")) == type));
        rows.sort((a, b) -> Long.compare(l(b.get("id")), l(a.get("id"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> j : rows) out.add(shape(j, JNL));
        return page(out, c);
    }

    /** Amount received for a withdrawal of money via the pay source (fee per settings). */
    private static double afterFee(Call c, double amount) {
        if (amount <= 0) throw new ApiError(StubServer.BAD, "金额不正确");
        double fee = Math.max(Math.round(amount * d(c.db.settings.getOrDefault("withdrawFeeRate", 0.006)) * 100) / 100.0,
                d(c.db.settings.getOrDefault("withdrawMinFee", 0.1)));
        return Math.max(0, amount - fee);
    }

    /** {account, realName, money, accountType}: a pending withdrawal within the balance. */
    private static Object withdraw(Call c) {
        Map<String, Object> me = c.me();
        double amount = d(c.need("money"));
        if (amount < d(c.db.settings.getOrDefault("withdrawMin", 100))) throw new ApiError(StubServer.REFUSED, "提现金额应不少于" + s(c.db.settings.get("withdrawMin")) + "元");
        double balance = balance(c.db, me.get("id"));
        if (amount > balance) throw new ApiError(StubServer.REFUSED, "余额不足");
        Map<String, Object> j = c.db.insert("walletJnl", map("userId", me.get("id"), "name", "提现", "realName", c.need("realName"),
                "account", c.need("account"), "accountType", c.str("accountType"), "changeType", 2L, "changeStatus", "提现中",
                "changeMoney", money(amount), "changeAmount", money(afterFee(c, amount)), "totalMoney", money(balance - amount),
                "finishStatus", 0L, "remark", ""));
        j.put("payNo", "W" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + j.get("id"));
        return j.get("id");
    }
}
