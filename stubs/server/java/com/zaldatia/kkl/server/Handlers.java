// Stand-in for the app's web service: one method per endpoint of ApiService, computed from State.
package com.zaldatia.kkl.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static com.zaldatia.kkl.server.State.arr;
import static com.zaldatia.kkl.server.State.bool;
import static com.zaldatia.kkl.server.State.d;
import static com.zaldatia.kkl.server.State.fmt;
import static com.zaldatia.kkl.server.State.i;
import static com.zaldatia.kkl.server.State.l;
import static com.zaldatia.kkl.server.State.s;

/** The endpoints. Callers hold the State lock. A business error is a Fail, answered with its code. */
class Handlers {

    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final int BAD = 10001;
    private static final long DAY = 24L * 3600 * 1000;
    private final State st;
    private final Random random = new Random();

    Handlers(State st) {
        this.st = st;
    }

    /** Answers one call; null means the path is unknown. */
    JsonObject handle(String path, JsonObject b, List<StandInServer.Part> files, String auth) {
        try {
            if (path.equals("api/security/login")) {
                return login(b);
            } else if (path.equals("api/common/getVerifyCode")) {
                return verifyCode(b);
            } else if (path.equals("api/security/resetPassword")) {
                return resetPassword(b);
            }
            String token = auth != null && auth.startsWith("KKLAPP ") ? auth.substring(7).trim() : "";
            JsonObject e = st.tokens.containsKey(token) ? st.engineer(st.tokens.get(token)) : null;
            if (e == null) {
                return reply(20003, "登录已过期,请重新登录", JsonNull.INSTANCE);
            }
            switch (path) {
                case "api/common/uploadPushInfo": return uploadPush(e, b);
                case "api/common/checkUpdate": return checkUpdate(b);
                case "api/order/grabList": return grabList(e);
                case "api/order/grab": return grab(e, b);
                case "api/md/getOptionList": return optionList(b);
                case "api/order/setAbnormal": return setAbnormal(e, b);
                case "api/order/setPengding": return setPending(e, b);
                case "api/order/saveProductSN": return saveProductSN(e, b);
                case "api/order/servicePlan": return servicePlan(e, b);
                case "api/security/getPlanEngineerList": return planEngineers(e, b);
                case "api/security/getEngineerList": return engineerList(e);
                case "api/security/getUserInfo": return userInfo(e);
                case "api/security/getServicePointInfo": return servicePointInfo(e);
                case "api/order/list": return orderList(e, b);
                case "api/order/detailNew": return ok(detail(myOrder(e, b), true));
                case "api/order/detail": return ok(detail(myOrder(e, b), false));
                case "api/order/servicePointOrderInfo": return servicePointOrderInfo(e, b);
                case "api/order/setAppointmentDate": return setAppointment(e, b);
                case "api/order/uploadFinishPicNew": return uploadPicNew(e, b, files);
                case "api/order/uploadFinishPic": return uploadPic(e, b, files);
                case "api/order/deleteFinishPicNew": return deletePicNew(e, b);
                case "api/order/deleteFinishPic": return deletePic(e, b);
                case "api/order/clearFinishPics": return clearPics(e, b);
                case "api/order/appClose": return appClose(e, b);
                case "api/order/confirmDoor": return confirmDoor(e, b);
                case "api/order/callUser": return callUser(e, b);
                case "api/product/getProductMaterialList": return materials(b);
                case "api/order/accessory/save": return saveApplication(e, b, files);
                case "api/order/accessory/list": return applicationList(e, b);
                case "api/order/accessory/delete": return deleteApplication(e, b);
                case "api/order/accessory/returnDetail": return returnDetail(e, b);
                case "api/order/accessory/saveReturn": return saveReturn(e, b, files);
                case "api/order/history": return history(e, b, i(b, "isEngineerInvoiced") == 1 ? "invoiced" : "finished");
                case "api/order/gradingList": return history(e, b, "grading");
                case "api/order/statusLogs": return statusLogs(e, b);
                case "api/fi/getServicePointBalance": return balance(e);
                case "api/fi/getServicePointCurrencyDetail": return currencyMonth(e, b);
                case "api/fi/getServicePointCurrencyList": return currencyRange(e, b);
                default: return null;
            }
        } catch (Fail f) {
            return reply(f.code, f.getMessage(), JsonNull.INSTANCE);
        }
    }

    // ---------------------------------------------------------------- account

    private JsonObject login(JsonObject b) {
        String account = s(b, "account").trim();
        String password = s(b, "password");
        if (account.isEmpty() || password.isEmpty()) {
            throw fail("请输入账号和密码");
        }
        JsonObject e = State.find(st.engineers, "phone", account);
        if (e == null) {
            throw fail("账号不存在");
        }
        if (!s(e, "password").equals(password)) {
            throw fail("密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(token, s(e, "id"));
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.addProperty("isPrimary", bool(e, "isPrimary"));
        d.addProperty("hasSub", st.hasSub(e));
        d.addProperty("engineerId", s(e, "id"));
        d.addProperty("name", s(e, "name"));
        return reply(0, "登录成功", d);
    }

    private JsonObject verifyCode(JsonObject b) {
        String phone = s(b, "phone").trim();
        if (!phone.matches("^1[3-9]\\d{9}$")) {
            throw fail("手机号码格式不正确");
        }
        if (State.find(st.engineers, "phone", phone) == null) {
            throw fail("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        st.lastSms.put(phone, code);
        st.validSms.put(phone, code);
        System.out.println("[stand-in] SMS code for " + phone + ": " + code);
        return reply(0, "验证码已发送", JsonNull.INSTANCE);
    }

    private JsonObject resetPassword(JsonObject b) {
        String phone = s(b, "phone").trim();
        JsonObject e = State.find(st.engineers, "phone", phone);
        if (e == null) {
            throw fail("该手机号未注册");
        }
        if (s(b, "code").isEmpty() || !s(b, "code").equals(st.validSms.get(phone))) {
            throw fail("验证码错误");
        }
        if (s(b, "newPwd").length() < 6) {
            throw fail("密码长度不能少于6位");
        }
        e.addProperty("password", s(b, "newPwd"));
        st.validSms.remove(phone);
        return reply(0, "密码修改成功", JsonNull.INSTANCE);
    }

    private JsonObject uploadPush(JsonObject e, JsonObject b) {
        if (s(b, "channelId").isEmpty()) {
            throw fail("channelId不能为空");
        }
        e.addProperty("channelId", s(b, "channelId"));
        e.addProperty("deviceId", s(b, "deviceId"));
        return reply(0, "上传成功", JsonNull.INSTANCE);
    }

    private JsonObject checkUpdate(JsonObject b) {
        String version = s(b, "version").trim();
        if (version.isEmpty()) {
            throw fail("版本号不能为空");
        }
        if (compareVersions(version, s(st.app, "version")) >= 0) {
            return reply(0, "已经是最新版本", JsonNull.INSTANCE);
        }
        JsonObject d = new JsonObject();
        d.addProperty("version", s(st.app, "version"));
        d.addProperty("updateLog", s(st.app, "updateLog"));
        d.addProperty("updateURL", st.url(s(st.app, "apkName")));
        return ok(d);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int p = k < x.length ? num(x[k]) : 0;
            int q = k < y.length ? num(y[k]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int num(String v) {
        String digits = v.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // ---------------------------------------------------------------- engineer and service point

    private JsonObject engineerRow(JsonObject x) {
        JsonObject r = new JsonObject();
        r.addProperty("id", s(x, "id"));
        r.addProperty("name", s(x, "name"));
        r.addProperty("phone", s(x, "phone"));
        r.addProperty("isPrimary", bool(x, "isPrimary"));
        r.addProperty("areaNames", st.areaNames(arr(x, "areaIds"), st.servicePoint(s(x, "servicePointId"))));
        r.addProperty("grade", d(x, "grade"));
        int plan = 0, done = 0, stop = 0;
        for (JsonElement el : st.orders) {
            JsonObject o = el.getAsJsonObject();
            if (!s(o, "engineerId").equals(s(x, "id"))) {
                continue;
            }
            if ("open".equals(s(o, "state"))) {
                plan++;
                stop += i(o, "pendingFlag");
            } else if ("closed".equals(s(o, "state"))) {
                done++;
            }
        }
        r.addProperty("planCount", plan);
        r.addProperty("orderCount", done);
        r.addProperty("breakCount", stop);
        return r;
    }

    private JsonObject userInfo(JsonObject e) {
        JsonObject r = engineerRow(e);
        JsonObject sp = st.servicePoint(s(e, "servicePointId"));
        r.addProperty("address", s(e, "address"));
        r.addProperty("servicePointId", s(sp, "id"));
        r.addProperty("servicePointName", s(sp, "name"));
        r.addProperty("hasSub", st.hasSub(e));
        return ok(r);
    }

    private JsonObject engineerList(JsonObject e) {
        JsonArray out = new JsonArray();
        for (JsonObject x : st.engineersOf(s(e, "servicePointId"))) {
            out.add(engineerRow(x));
        }
        return ok(out);
    }

    private JsonObject planEngineers(JsonObject e, JsonObject b) {
        JsonArray out = new JsonArray();
        String area = s(b, "areaId");
        for (JsonObject x : st.engineersOf(s(e, "servicePointId"))) {
            boolean inArea = area.isEmpty();
            for (JsonElement a : arr(x, "areaIds")) {
                inArea |= a.getAsString().equals(area);
            }
            if (!bool(x, "isPrimary") && inArea && !s(x, "id").equals(s(b, "currentEngineerId"))) {
                out.add(engineerRow(x));
            }
        }
        return ok(out);
    }

    private JsonObject servicePointInfo(JsonObject e) {
        JsonObject sp = st.servicePoint(s(e, "servicePointId"));
        JsonObject r = new JsonObject();
        copy(sp, r, "id", "name", "address", "type", "finance");
        JsonObject primary = null;
        for (JsonObject x : st.engineersOf(s(sp, "id"))) {
            if (bool(x, "isPrimary")) {
                primary = x;
            }
        }
        r.addProperty("primaryName", s(primary, "name"));
        r.addProperty("primaryPhone", s(primary, "phone"));
        JsonArray areaIds = new JsonArray();
        for (JsonElement a : sp.getAsJsonArray("areas")) {
            areaIds.add(s(a.getAsJsonObject(), "id"));
        }
        r.addProperty("areaNames", st.areaNames(areaIds, sp));
        r.add("areaList", sp.getAsJsonArray("areas").deepCopy());
        JsonArray productList = new JsonArray();
        for (JsonElement p : sp.getAsJsonArray("productIds")) {
            JsonObject prod = st.product(p.getAsInt());
            JsonObject x = new JsonObject();
            x.addProperty("id", s(prod, "id"));
            x.addProperty("name", s(prod, "name"));
            productList.add(x);
        }
        r.add("productList", productList);
        return ok(r);
    }

    // ---------------------------------------------------------------- orders: lists

    private JsonObject listRow(JsonObject o) {
        JsonObject r = new JsonObject();
        copy(o, r, "orderId", "quarter", "orderNo", "areaId", "isNewOrder", "userName", "servicePhone", "serviceAddress",
                "orderServiceType", "orderServiceTypeName", "acceptDate", "appointDate", "appAbnormalyFlag", "pendingFlag",
                "isComplained", "urgentLevelId", "isAppCompleted");
        r.addProperty("partsFlag", st.partsFlag(o));
        r.addProperty("partsStatus", st.partsStatus(o));
        r.addProperty("listType", st.listType(o));
        r.add("engineer", engineerRef(s(o, "engineerId")));
        return r;
    }

    private JsonObject engineerRef(String id) {
        JsonObject r = new JsonObject();
        JsonObject x = st.engineer(id);
        r.addProperty("id", id);
        r.addProperty("name", s(x, "name"));
        r.addProperty("phone", s(x, "phone"));
        return r;
    }

    private JsonObject orderList(JsonObject e, JsonObject b) {
        int listType = i(b, "listType");
        int serviceType = i(b, "orderServiceType");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement el : st.orders) {
            JsonObject o = el.getAsJsonObject();
            if (!st.visible(e, o) || st.listType(o) != listType
                    || !contains(s(o, "orderNo"), s(b, "orderNo")) || !contains(s(o, "userName"), s(b, "userName"))
                    || !contains(s(o, "servicePhone"), s(b, "phone")) || !contains(s(o, "serviceAddress"), s(b, "address"))
                    || (serviceType != 0 && i(o, "orderServiceType") != serviceType)
                    || !within(l(o, "acceptDate"), b, "beginAcceptDate", "endAcceptDate")
                    || !within(l(o, "appointDate"), b, "beginAppointDate", "endAppointDate")) {
                continue;
            }
            hits.add(o);
        }
        sortDesc(hits, "acceptDate");
        JsonArray list = new JsonArray();
        for (JsonObject o : page(hits, b)) {
            list.add(listRow(o));
        }
        return ok(pageData(list, hits.size(), b));
    }

    private JsonObject grabList(JsonObject e) {
        if (!bool(e, "isPrimary")) {
            throw fail("子账号没有接单权限哦");
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement el : st.orders) {
            JsonObject o = el.getAsJsonObject();
            if ("pool".equals(s(o, "state")) && s(o, "servicePointId").equals(s(e, "servicePointId"))) {
                hits.add(o);
            }
        }
        sortDesc(hits, "approveDate");
        JsonArray out = new JsonArray();
        for (JsonObject o : hits) {
            JsonObject r = new JsonObject();
            copy(o, r, "orderId", "quarter", "orderNo", "areaId", "serviceAddress", "approveDate", "orderServiceType",
                    "orderServiceTypeName", "isNewOrder");
            JsonArray items = new JsonArray();
            for (JsonElement it : arr(o, "items")) {
                JsonObject x = new JsonObject();
                copy(it.getAsJsonObject(), x, "productId", "productName", "brand", "serviceTypeName", "qty", "unit");
                items.add(x);
            }
            r.add("items", items);
            out.add(r);
        }
        return ok(out);
    }

    private JsonObject grab(JsonObject e, JsonObject b) {
        if (!bool(e, "isPrimary")) {
            throw fail("子账号没有接单权限哦");
        }
        JsonObject o = st.order(s(b, "orderId"));
        if (o == null || !"pool".equals(s(o, "state")) || !s(o, "servicePointId").equals(s(e, "servicePointId"))
                || (!s(b, "quarter").isEmpty() && !s(b, "quarter").equals(s(o, "quarter")))) {
            throw fail("手慢了,订单已被抢");
        }
        long now = System.currentTimeMillis();
        o.addProperty("state", "open");
        o.addProperty("engineerId", s(e, "id"));
        o.addProperty("acceptDate", now);
        st.log(o, now, "已接单", "网点" + s(st.servicePoint(s(e, "servicePointId")), "name") + "接单,工程师" + s(e, "name"), s(e, "name"));
        return reply(0, "接单成功", JsonNull.INSTANCE);
    }

    private JsonObject history(JsonObject e, JsonObject b, String kind) {
        String dateKey = kind.equals("invoiced") ? "engineerInvoiceDate" : "closeDate";
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement el : st.orders) {
            JsonObject o = el.getAsJsonObject();
            if (!"closed".equals(s(o, "state")) || !st.visible(e, o)
                    || !within(l(o, "acceptDate"), b, "beginAcceptDate", "endAcceptDate")) {
                continue;
            }
            boolean invoiced = l(o, "engineerInvoiceDate") != 0;
            if (kind.equals("grading") ? i(o, "gradeFlag") == 0 : invoiced == kind.equals("invoiced")) {
                hits.add(o);
            }
        }
        sortDesc(hits, dateKey);
        JsonArray list = new JsonArray();
        for (JsonObject o : page(hits, b)) {
            JsonObject r = new JsonObject();
            copy(o, r, "orderId", "quarter", "orderNo", "isNewOrder", "userName", "servicePhone", "serviceAddress",
                    "orderServiceTypeName", "acceptDate", "appointDate", "closeDate", "engineerInvoiceDate", "appAbnormalyFlag",
                    "isComplained", "isAppCompleted", "gradeFlag", "completeType");
            r.add("services", o.getAsJsonArray("services").deepCopy());
            r.add("engineer", engineerRef(s(o, "engineerId")));
            list.add(r);
        }
        return ok(pageData(list, hits.size(), b));
    }

    // ---------------------------------------------------------------- orders: detail and log

    private JsonObject detail(JsonObject o, boolean newStyle) {
        JsonObject r = new JsonObject();
        copy(o, r, "orderId", "quarter", "orderNo", "isNewOrder", "areaId", "acceptDate", "appointDate", "description",
                "remarks", "userName", "servicePhone", "serviceAddress", "orderServiceType", "orderServiceTypeName",
                "appAbnormalyFlag", "pendingFlag", "isAppCompleted", "isComplained", "urgentLevelId", "serviceFlag",
                "photoMinQty", "closeDate", "state");
        r.addProperty("kefuPhone", st.kefuPhone);
        r.addProperty("listType", st.listType(o));
        r.addProperty("engineerCharge", st.charge(o, "engineerCharge"));
        r.addProperty("engineerServiceCharge", st.charge(o, "engineerServiceCharge"));
        r.addProperty("engineerExpressCharge", st.charge(o, "engineerExpressCharge"));
        r.addProperty("engineerMaterialCharge", st.charge(o, "engineerMaterialCharge"));
        r.addProperty("engineerTravelCharge", st.charge(o, "engineerTravelCharge"));
        r.addProperty("engineerOtherCharge", st.charge(o, "engineerOtherCharge"));
        r.addProperty("estimatedServiceCost", st.estimatedCost(o));
        r.addProperty("partsFlag", st.partsFlag(o));
        r.addProperty("partsStatus", st.partsStatus(o));
        r.addProperty("finishPhotoQty", st.photoCount(o));
        r.add("engineer", engineerRef(s(o, "engineerId")));
        r.add("services", o.getAsJsonArray("services").deepCopy());
        JsonArray products = new JsonArray();
        JsonArray items = new JsonArray();
        for (JsonElement el : arr(o, "items")) {
            JsonObject it = el.getAsJsonObject();
            JsonObject x = new JsonObject();
            copy(it, x, "productId", "productName", "brand", "serviceTypeId", "serviceTypeName", "warrantyStatus", "qty", "unit");
            items.add(x);
            if (State.find(products, "id", s(it, "productId")) == null) {
                JsonObject p = new JsonObject();
                p.addProperty("id", s(it, "productId"));
                p.addProperty("name", s(it, "productName"));
                products.add(p);
            }
        }
        r.add("products", products);
        r.add("items", items);
        boolean isNew = i(o, "isNewOrder") == 1;
        r.add("picRules", isNew ? st.picRules(o) : new JsonArray());
        JsonArray pics = new JsonArray();
        if (isNew) {
            for (JsonElement g : o.getAsJsonArray("orderPics")) {
                pics.add(groupOut(g.getAsJsonObject()));
            }
        }
        r.add("orderPics", pics);
        JsonArray photos = new JsonArray();
        for (JsonElement p : o.getAsJsonArray("photos")) {
            JsonObject x = new JsonObject();
            x.addProperty("id", s(p.getAsJsonObject(), "id"));
            x.addProperty("filePath", st.url(s(p.getAsJsonObject(), "file")));
            photos.add(x);
        }
        r.add("photos", photos);
        return r;
    }

    private JsonObject groupOut(JsonObject g) {
        JsonObject x = new JsonObject();
        copy(g, x, "uniqueId", "productId", "productName", "productSN");
        JsonArray slots = new JsonArray();
        for (JsonElement s : g.getAsJsonArray("items")) {
            JsonObject slot = new JsonObject();
            copy(s.getAsJsonObject(), slot, "pictureCode", "title");
            slot.addProperty("url", st.url(s(s.getAsJsonObject(), "file")));
            slots.add(slot);
        }
        x.add("items", slots);
        return x;
    }

    private JsonObject statusLogs(JsonObject e, JsonObject b) {
        JsonObject o = myOrder(e, b);
        List<JsonObject> logs = new ArrayList<>();
        for (JsonElement g : o.getAsJsonArray("statusLogs")) {
            logs.add(g.getAsJsonObject());
        }
        sortDesc(logs, "createDate");
        JsonArray out = new JsonArray();
        for (JsonObject g : logs) {
            out.add(g.deepCopy());
        }
        JsonObject r = new JsonObject();
        r.addProperty("orderId", s(o, "orderId"));
        r.addProperty("orderNo", s(o, "orderNo"));
        r.add("logs", out);
        return ok(r);
    }

    private JsonObject servicePointOrderInfo(JsonObject e, JsonObject b) {
        for (JsonElement el : st.orders) {
            JsonObject o = el.getAsJsonObject();
            if (s(o, "orderNo").equals(s(b, "orderNo")) && st.visible(e, o)) {
                JsonObject r = new JsonObject();
                copy(o, r, "orderId", "quarter", "orderNo", "userName", "servicePhone", "serviceAddress", "closeDate");
                r.addProperty("invoiceDate", l(o, "engineerInvoiceDate") != 0 ? l(o, "engineerInvoiceDate") : l(o, "closeDate"));
                r.add("services", o.getAsJsonArray("services").deepCopy());
                r.addProperty("engineerCharge", st.charge(o, "engineerCharge"));
                return ok(r);
            }
        }
        throw fail("工单不存在");
    }

    // ---------------------------------------------------------------- orders: actions

    private JsonObject optionList(JsonObject b) {
        String type = s(b, "type");
        if (!st.options.has(type)) {
            throw fail("选项类型不存在");
        }
        return ok(st.options.getAsJsonArray(type).deepCopy());
    }

    private JsonObject setAppointment(JsonObject e, JsonObject b) {
        JsonObject o = openOrder(e, b);
        long when = l(b, "appointmentDate");
        long now = System.currentTimeMillis();
        if (when == 0) {
            throw fail("请选择预约时间");
        }
        if (when < now - 60000) {
            throw fail("预约时间不能早于当前时间");
        }
        if (when > now + 8 * DAY) {
            throw fail("预约时间超7天,请选择停滞！");
        }
        o.addProperty("appointDate", when);
        o.addProperty("pendingFlag", 0);
        st.log(o, now, "已预约", "预约上门时间 " + fmt(when), s(e, "name"));
        return reply(0, "预约成功", JsonNull.INSTANCE);
    }

    private JsonObject confirmDoor(JsonObject e, JsonObject b) {
        JsonObject o = openOrder(e, b);
        if (l(o, "appointDate") == 0) {
            throw fail("请先设置预约时间");
        }
        if (o.getAsJsonArray("services").size() > 0) {
            throw fail("已确认上门,请勿重复操作");
        }
        long now = System.currentTimeMillis();
        o.addProperty("arriveDate", now);
        o.addProperty("pendingFlag", 0);
        o.add("services", st.deriveServices(o));
        st.log(o, now, "已上门", "工程师" + st.engineerName(s(o, "engineerId")) + "确认上门", s(e, "name"));
        return reply(0, "确认上门成功", JsonNull.INSTANCE);
    }

    private JsonObject setPending(JsonObject e, JsonObject b) {
        JsonObject o = openOrder(e, b);
        String label = st.optionLabel("1", s(b, "pendingType"));
        if (label == null) {
            throw fail("请选择停滞原因");
        }
        long when = l(b, "appointmentDate");
        if (when == 0) {
            throw fail("请选择下次预约时间");
        }
        o.addProperty("pendingFlag", 1);
        o.addProperty("pendingType", s(b, "pendingType"));
        o.addProperty("appointDate", when);
        st.log(o, System.currentTimeMillis(), "停滞", "停滞原因:" + label + ",下次预约 " + fmt(when), s(e, "name"));
        return reply(0, "设置停滞成功", JsonNull.INSTANCE);
    }

    private JsonObject setAbnormal(JsonObject e, JsonObject b) {
        JsonObject o = openOrder(e, b);
        String label = st.optionLabel("2", s(b, "pendingType"));
        if (label == null) {
            throw fail("请选择异常原因");
        }
        if (s(b, "remarks").trim().isEmpty()) {
            throw fail("请填写问题描述");
        }
        o.addProperty("appAbnormalyFlag", 1);
        o.addProperty("abnormalType", s(b, "pendingType"));
        o.addProperty("abnormalRemarks", s(b, "remarks"));
        st.log(o, System.currentTimeMillis(), "异常反馈", label + ":" + s(b, "remarks"), s(e, "name"));
        return reply(0, "异常反馈成功", JsonNull.INSTANCE);
    }

    private JsonObject callUser(JsonObject e, JsonObject b) {
        JsonObject o = myOrder(e, b);
        st.log(o, System.currentTimeMillis(), "联系用户", "工程师" + s(e, "name") + "拨打用户电话" + s(o, "servicePhone"), s(e, "name"));
        return reply(0, "操作成功", JsonNull.INSTANCE);
    }

    private JsonObject servicePlan(JsonObject e, JsonObject b) {
        if (!bool(e, "isPrimary")) {
            throw fail("子账号没有派单权限");
        }
        JsonObject o = openOrder(e, b);
        JsonObject to = st.engineer(s(b, "engineerId"));
        if (to == null || !s(to, "servicePointId").equals(s(e, "servicePointId"))) {
            throw fail("工程师不存在");
        }
        if (s(to, "id").equals(s(o, "engineerId"))) {
            throw fail("该工单已由此工程师负责");
        }
        boolean redispatch = !s(o, "engineerId").equals(s(e, "id"));
        o.addProperty("engineerId", s(to, "id"));
        st.log(o, System.currentTimeMillis(), redispatch ? "改派" : "派单",
                (redispatch ? "改派给工程师" : "派单给工程师") + s(to, "name") + (s(b, "remarks").isEmpty() ? "" : "," + s(b, "remarks")),
                s(e, "name"));
        return reply(0, "派单成功", JsonNull.INSTANCE);
    }

    private JsonObject appClose(JsonObject e, JsonObject b) {
        JsonObject o = openOrder(e, b);
        JsonArray types = st.options.getAsJsonArray("0");
        String label = st.optionLabel("0", s(b, "completeType"));
        if (label == null) {
            throw fail("请选择完工类型");
        }
        if (!s(b, "completeType").equals(s(types.get(0).getAsJsonObject(), "value")) && s(b, "remarks").trim().isEmpty()) {
            throw fail("请先填写备注信息");
        }
        if (o.getAsJsonArray("services").size() == 0) {
            throw fail("请先确认上门添加上门服务");
        }
        if (st.photoCount(o) < i(o, "photoMinQty")) {
            throw fail("请先上传完成照片！");
        }
        if (st.partsStatus(o) == 1) {
            throw fail("有配件申请未通过审核,请及时联系客服处理");
        }
        long now = System.currentTimeMillis();
        o.addProperty("state", "closed");
        o.addProperty("closeDate", now);
        o.addProperty("completeType", s(b, "completeType"));
        o.addProperty("closeRemarks", s(b, "remarks"));
        o.addProperty("isAppCompleted", 1);
        o.addProperty("gradeFlag", 0);
        o.addProperty("engineerInvoiceDate", 0);
        st.log(o, now, "已完工", "完工类型:" + label + (s(b, "remarks").isEmpty() ? "" : "," + s(b, "remarks")), s(e, "name"));
        return reply(0, "工单已完工", JsonNull.INSTANCE);
    }

    // ---------------------------------------------------------------- photos

    private JsonObject uploadPicNew(JsonObject e, JsonObject b, List<StandInServer.Part> files) {
        JsonObject o = openOrder(e, b);
        if (i(o, "isNewOrder") != 1) {
            throw fail("该工单不支持按产品上传照片");
        }
        if (files.isEmpty()) {
            throw fail("请选择图片");
        }
        int productId = i(b, "productId");
        JsonObject rule = State.find(st.picRules(o), "productId", String.valueOf(productId));
        if (rule == null) {
            throw fail("该工单没有此产品");
        }
        if (State.find(rule.getAsJsonArray("items"), "pictureCode", s(b, "pictureCode")) == null) {
            throw fail("照片类型错误");
        }
        JsonArray groups = o.getAsJsonArray("orderPics");
        long uniqueId = l(b, "uniqueId");
        JsonObject group = uniqueId == 0 ? null : State.find(groups, "uniqueId", String.valueOf(uniqueId));
        if (group == null) {
            int have = 0;
            for (JsonElement g : groups) {
                have += i(g.getAsJsonObject(), "productId") == productId ? 1 : 0;
            }
            if (uniqueId == 0 && have >= i(rule, "productQty")) {
                throw fail("该产品照片已上传完整");
            }
            group = st.newGroup(o, productId, uniqueId == 0 ? st.newId() : uniqueId);
            groups.add(group);
        }
        StandInServer.Part f = files.get(0);
        String name = st.store(f.filename, f.contentType, f.data);
        State.find(group.getAsJsonArray("items"), "pictureCode", s(b, "pictureCode")).addProperty("file", name);
        st.log(o, System.currentTimeMillis(), "上传照片", "上传" + s(group, "productName") + "完工照片", s(e, "name"));
        JsonObject d = new JsonObject();
        d.addProperty("url", st.url(name));
        d.addProperty("uniqueId", l(group, "uniqueId"));
        return reply(0, "上传成功", d);
    }

    private JsonObject deletePicNew(JsonObject e, JsonObject b) {
        JsonObject o = openOrder(e, b);
        JsonArray groups = o.getAsJsonArray("orderPics");
        JsonObject group = State.find(groups, "uniqueId", String.valueOf(l(b, "uniqueId")));
        JsonObject slot = group == null ? null : State.find(group.getAsJsonArray("items"), "pictureCode", s(b, "pictureCode"));
        if (slot == null || s(slot, "file").isEmpty()) {
            throw fail("照片不存在");
        }
        slot.addProperty("file", "");
        boolean empty = true;
        for (JsonElement x : group.getAsJsonArray("items")) {
            empty &= s(x.getAsJsonObject(), "file").isEmpty();
        }
        if (empty) {
            groups.remove(group);
        }
        st.log(o, System.currentTimeMillis(), "删除照片", "删除" + s(group, "productName") + "完工照片", s(e, "name"));
        return reply(0, "删除成功", JsonNull.INSTANCE);
    }

    private JsonObject saveProductSN(JsonObject e, JsonObject b) {
        if (s(b, "productSN").trim().isEmpty()) {
            throw fail("序列号不能为空");
        }
        for (JsonElement el : st.orders) {
            JsonObject o = el.getAsJsonObject();
            JsonObject group = st.visible(e, o) ? State.find(o.getAsJsonArray("orderPics"), "uniqueId", String.valueOf(l(b, "uniqueId"))) : null;
            if (group != null) {
                group.addProperty("productSN", s(b, "productSN").trim());
                st.log(o, System.currentTimeMillis(), "产品序列号", s(group, "productName") + "序列号:" + s(group, "productSN"), s(e, "name"));
                return reply(0, "保存成功", JsonNull.INSTANCE);
            }
        }
        throw fail("请先上传图片");
    }

    private JsonObject uploadPic(JsonObject e, JsonObject b, List<StandInServer.Part> files) {
        JsonObject o = openOrder(e, b);
        if (files.isEmpty()) {
            throw fail("请选择图片");
        }
        JsonArray photos = o.getAsJsonArray("photos");
        if (photos.size() + files.size() > 8) {
            throw fail("最多上传8张照片");
        }
        for (StandInServer.Part f : files) {
            JsonObject p = new JsonObject();
            p.addProperty("id", String.valueOf(st.newId()));
            p.addProperty("file", st.store(f.filename, f.contentType, f.data));
            photos.add(p);
        }
        st.log(o, System.currentTimeMillis(), "上传照片", "上传完工照片" + files.size() + "张", s(e, "name"));
        return reply(0, "上传成功", detail(o, false).get("photos"));
    }

    private JsonObject deletePic(JsonObject e, JsonObject b) {
        JsonObject o = openOrder(e, b);
        JsonObject p = State.find(o.getAsJsonArray("photos"), "id", s(b, "id"));
        if (p == null) {
            throw fail("照片不存在");
        }
        o.getAsJsonArray("photos").remove(p);
        st.log(o, System.currentTimeMillis(), "删除照片", "删除完工照片", s(e, "name"));
        return reply(0, "删除成功", JsonNull.INSTANCE);
    }

    private JsonObject clearPics(JsonObject e, JsonObject b) {
        JsonObject o = openOrder(e, b);
        o.add("photos", new JsonArray());
        o.add("orderPics", new JsonArray());
        st.log(o, System.currentTimeMillis(), "删除照片", "清空完工照片", s(e, "name"));
        return reply(0, "清空成功", JsonNull.INSTANCE);
    }

    // ---------------------------------------------------------------- parts

    private JsonObject materials(JsonObject b) {
        JsonArray out = new JsonArray();
        for (JsonElement id : arr(b, "ids")) {
            JsonObject p = State.find(st.products, "id", id.getAsString());
            if (p != null) {
                JsonObject g = new JsonObject();
                g.addProperty("productId", s(p, "id"));
                g.addProperty("productName", s(p, "name"));
                g.add("materials", p.getAsJsonArray("materials").deepCopy());
                out.add(g);
            }
        }
        if (out.size() == 0) {
            throw fail("产品不存在");
        }
        return ok(out);
    }

    private JsonObject saveApplication(JsonObject e, JsonObject b, List<StandInServer.Part> files) {
        JsonObject o = openOrder(e, b);
        JsonObject product = st.product(i(b, "productId"));
        boolean inOrder = false;
        for (JsonElement it : arr(o, "items")) {
            inOrder |= i(it.getAsJsonObject(), "productId") == i(b, "productId");
        }
        if (product == null || !inOrder) {
            throw fail("该工单没有此产品");
        }
        if (st.optionLabel("3", s(b, "applyType")) == null) {
            throw fail("请先选择申请方式");
        }
        if (s(b, "remarks").trim().isEmpty()) {
            throw fail("请填写说明信息");
        }
        if (arr(b, "items").size() == 0) {
            throw fail("请先选中配件");
        }
        if (files.isEmpty()) {
            throw fail("请先选择图片");
        }
        JsonArray items = new JsonArray();
        for (JsonElement el : arr(b, "items")) {
            JsonObject it = el.getAsJsonObject();
            if (State.find(product.getAsJsonArray("materials"), "id", s(it, "materialId")) == null) {
                throw fail("配件不存在");
            }
            if (i(it, "qty") < 1 || d(it, "price") < 0) {
                throw fail("配件数量或价格错误");
            }
            JsonObject x = new JsonObject();
            x.addProperty("materialId", s(it, "materialId"));
            x.addProperty("qty", i(it, "qty"));
            x.addProperty("price", d(it, "price"));
            items.add(x);
        }
        JsonArray photos = new JsonArray();
        for (StandInServer.Part f : files) {
            photos.add(st.store(f.filename, f.contentType, f.data));
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", String.valueOf(st.newId()));
        a.addProperty("orderId", s(o, "orderId"));
        a.addProperty("quarter", s(o, "quarter"));
        a.addProperty("productId", i(b, "productId"));
        a.addProperty("applyType", s(b, "applyType"));
        a.addProperty("remarks", s(b, "remarks"));
        a.addProperty("status", 1);
        a.addProperty("returnFlag", 0);
        a.addProperty("createDate", System.currentTimeMillis());
        a.add("items", items);
        a.add("photos", photos);
        st.applications.add(a);
        st.log(o, l(a, "createDate"), "配件申请", "申请配件: " + st.partsText(a), s(e, "name"));
        return reply(0, "申请成功", JsonNull.INSTANCE);
    }

    private JsonObject applicationRow(JsonObject a) {
        JsonObject r = new JsonObject();
        copy(a, r, "id", "orderId", "quarter", "productId", "createDate", "remarks", "returnFlag", "status");
        r.addProperty("statusName", i(a, "status") == 1 ? "待审核" : "已审核");
        r.addProperty("applyTypeValue", s(a, "applyType"));
        r.addProperty("applyType", st.optionLabel("3", s(a, "applyType")));
        JsonArray items = new JsonArray();
        for (JsonElement el : arr(a, "items")) {
            JsonObject x = el.getAsJsonObject().deepCopy();
            x.addProperty("productName", st.materialName(s(x, "materialId")));
            items.add(x);
        }
        r.add("items", items);
        JsonArray photos = new JsonArray();
        for (JsonElement p : arr(a, "photos")) {
            JsonObject x = new JsonObject();
            x.addProperty("filePath", st.url(p.getAsString()));
            photos.add(x);
        }
        r.add("photos", photos);
        return r;
    }

    private JsonObject applicationList(JsonObject e, JsonObject b) {
        List<JsonObject> apps = st.applicationsOf(myOrder(e, b));
        sortDesc(apps, "createDate");
        JsonArray out = new JsonArray();
        for (JsonObject a : apps) {
            out.add(applicationRow(a));
        }
        return ok(out);
    }

    private JsonObject deleteApplication(JsonObject e, JsonObject b) {
        JsonObject o = openOrder(e, b);
        JsonObject a = State.find(st.applications, "id", s(b, "id"));
        if (a == null || !s(a, "orderId").equals(s(o, "orderId"))) {
            throw fail("配件申请不存在");
        }
        if (i(a, "status") != 1) {
            throw fail("配件申请已审核,不能删除");
        }
        st.applications.remove(a);
        st.log(o, System.currentTimeMillis(), "删除配件申请", "删除配件申请: " + st.partsText(a), s(e, "name"));
        return reply(0, "删除成功", JsonNull.INSTANCE);
    }

    /** The application (by "id", checked against "quarter") of an order the caller can see. */
    private JsonObject myApplication(JsonObject e, JsonObject b) {
        JsonObject a = State.find(st.applications, "id", s(b, "id"));
        JsonObject o = a == null ? null : st.order(s(a, "orderId"));
        if (o == null || !st.visible(e, o) || (!s(b, "quarter").isEmpty() && !s(b, "quarter").equals(s(a, "quarter")))) {
            throw fail("配件申请不存在");
        }
        if (i(a, "returnFlag") == 0) {
            throw fail("该配件无需返件");
        }
        return a;
    }

    private JsonObject returnDetail(JsonObject e, JsonObject b) {
        JsonObject a = myApplication(e, b);
        JsonObject o = st.order(s(a, "orderId"));
        JsonObject r = new JsonObject();
        copy(a, r, "id", "quarter", "orderId", "returnFlag");
        r.addProperty("orderNo", s(o, "orderNo"));
        r.addProperty("receiverName", s(st.returnTo, "name"));
        r.addProperty("receiverPhone", s(st.returnTo, "phone"));
        r.addProperty("receiverAddress", s(st.returnTo, "address"));
        r.addProperty("expressCompany", s(a, "expressCompany"));
        r.addProperty("expressNo", s(a, "expressNo"));
        JsonArray items = new JsonArray();
        for (JsonElement el : arr(a, "items")) {
            JsonObject x = new JsonObject();
            x.addProperty("productName", st.materialName(s(el.getAsJsonObject(), "materialId")));
            x.addProperty("qty", i(el.getAsJsonObject(), "qty"));
            items.add(x);
        }
        r.add("items", items);
        return ok(r);
    }

    private JsonObject saveReturn(JsonObject e, JsonObject b, List<StandInServer.Part> files) {
        JsonObject a = myApplication(e, b);
        if (i(a, "returnFlag") == 2) {
            throw fail("该配件已返件");
        }
        if (s(b, "expressCompany").trim().isEmpty()) {
            throw fail("请填写快递公司");
        }
        if (s(b, "expressNo").trim().isEmpty()) {
            throw fail("请填写快递单号");
        }
        a.addProperty("returnFlag", 2);
        a.addProperty("expressCompany", s(b, "expressCompany").trim());
        a.addProperty("expressNo", s(b, "expressNo").trim());
        a.addProperty("returnDate", System.currentTimeMillis());
        JsonArray photos = new JsonArray();
        for (StandInServer.Part f : files) {
            photos.add(st.store(f.filename, f.contentType, f.data));
        }
        a.add("returnPhotos", photos);
        JsonObject o = st.order(s(a, "orderId"));
        st.log(o, System.currentTimeMillis(), "配件返件", "返件 " + st.partsText(a) + "," + s(a, "expressCompany") + " " + s(a, "expressNo"), s(e, "name"));
        return reply(0, "提交成功", JsonNull.INSTANCE);
    }

    // ---------------------------------------------------------------- money

    /** The service point's statement, oldest first, with running balances. */
    private List<JsonObject> statement(JsonObject e) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement el : st.currency) {
            JsonObject c = el.getAsJsonObject();
            JsonObject o = c.has("orderId") ? st.order(s(c, "orderId")) : null;
            String sp = c.has("servicePointId") ? s(c, "servicePointId") : s(o, "servicePointId");
            if (!sp.equals(s(e, "servicePointId"))) {
                continue;
            }
            int type = i(c, "actionTypeValue");
            JsonObject r = new JsonObject();
            r.addProperty("actionTypeValue", type);
            r.addProperty("actionType", type == 20 ? "完工结算" : type == 30 ? "补款" : type == 40 ? "退款" : "提现");
            r.addProperty("amount", c.has("amount") ? d(c, "amount") : st.charge(o, "engineerCharge"));
            r.addProperty("createDate", c.has("createDate") ? l(c, "createDate") : l(o, "engineerInvoiceDate"));
            r.addProperty("currencyNo", o != null ? s(o, "orderNo") : s(c, "currencyNo"));
            r.addProperty("description", c.has("description") ? s(c, "description") : "工单" + s(o, "orderNo") + "完工结算");
            r.addProperty("month", new SimpleDateFormat("yyyy-MM").format(new Date(l(r, "createDate"))));
            rows.add(r);
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Long.compare(l(x, "createDate"), l(y, "createDate"));
            }
        });
        double bal = 0;
        for (JsonObject r : rows) {
            r.addProperty("beforeBalance", bal);
            bal += credit(r) ? d(r, "amount") : -d(r, "amount");
            r.addProperty("balance", bal);
        }
        return rows;
    }

    private static boolean credit(JsonObject r) {
        return i(r, "actionTypeValue") == 20 || i(r, "actionTypeValue") == 30;
    }

    /** Filter type: 0 all, 1 完工 (20), 2 提现 (50), 3 退补 (30, 40). */
    private static boolean ofType(JsonObject r, int type) {
        int v = i(r, "actionTypeValue");
        return type == 0 || (type == 1 && v == 20) || (type == 2 && v == 50) || (type == 3 && (v == 30 || v == 40));
    }

    private JsonObject balance(JsonObject e) {
        List<JsonObject> rows = statement(e);
        double payable = 0, paid = 0;
        for (JsonObject r : rows) {
            int v = i(r, "actionTypeValue");
            if (v == 50) {
                paid += d(r, "amount");
            } else {
                payable += credit(r) ? d(r, "amount") : -d(r, "amount");
            }
        }
        int months = 0;
        if (!rows.isEmpty()) {
            Calendar first = Calendar.getInstance();
            first.setTimeInMillis(l(rows.get(0), "createDate"));
            Calendar now = Calendar.getInstance();
            months = (now.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - first.get(Calendar.MONTH) + 1;
        }
        JsonObject d = new JsonObject();
        d.addProperty("balance", rows.isEmpty() ? 0.0 : d(rows.get(rows.size() - 1), "balance"));
        d.addProperty("totalPayable", payable);
        d.addProperty("totalPaid", paid);
        d.addProperty("monthCount", months);
        return ok(d);
    }

    private JsonObject currencyMonth(JsonObject e, JsonObject b) {
        String month = String.format("%04d-%02d", i(b, "year"), i(b, "month"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject r : statement(e)) {
            if (s(r, "month").equals(month) && ofType(r, i(b, "type"))) {
                hits.add(r);
            }
        }
        return currencyPage(hits, b);
    }

    private JsonObject currencyRange(JsonObject e, JsonObject b) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject r : statement(e)) {
            if (within(l(r, "createDate"), b, "beginDate", "endDate") && ofType(r, i(b, "type"))) {
                hits.add(r);
            }
        }
        return currencyPage(hits, b);
    }

    /** Newest first; each entry carries its month's income and expense totals (amountIn, amountOut). */
    private JsonObject currencyPage(List<JsonObject> hits, JsonObject b) {
        Map<String, double[]> totals = new HashMap<>();
        for (JsonObject r : hits) {
            double[] t = totals.get(s(r, "month"));
            if (t == null) {
                t = new double[2];
                totals.put(s(r, "month"), t);
            }
            t[credit(r) ? 0 : 1] += d(r, "amount");
        }
        sortDesc(hits, "createDate");
        JsonArray list = new JsonArray();
        for (JsonObject r : page(hits, b)) {
            r.addProperty("amountIn", totals.get(s(r, "month"))[0]);
            r.addProperty("amountOut", totals.get(s(r, "month"))[1]);
            list.add(r);
        }
        return ok(pageData(list, hits.size(), b));
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject myOrder(JsonObject e, JsonObject b) {
        JsonObject o = st.order(s(b, "orderId"));
        if (o == null || !st.visible(e, o) || (!s(b, "quarter").isEmpty() && !s(b, "quarter").equals(s(o, "quarter")))) {
            throw fail("工单不存在");
        }
        return o;
    }

    private JsonObject openOrder(JsonObject e, JsonObject b) {
        JsonObject o = myOrder(e, b);
        if (!"open".equals(s(o, "state"))) {
            throw new Fail(40002, "工单已完工,不能操作");
        }
        return o;
    }

    private static boolean contains(String value, String filter) {
        return filter.trim().isEmpty() || value.contains(filter.trim());
    }

    /** Date range filter; an end at local midnight counts the whole of that day. No bound, no filter. */
    private static boolean within(long v, JsonObject b, String beginKey, String endKey) {
        long begin = l(b, beginKey);
        long end = l(b, endKey);
        if (begin == 0 && end == 0) {
            return true;
        }
        if (end != 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(end);
            if (c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0
                    && c.get(Calendar.MILLISECOND) == 0) {
                end += DAY - 1;
            }
        }
        return v != 0 && v >= begin && (end == 0 || v <= end);
    }

    private static void sortDesc(List<JsonObject> list, final String key) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Long.compare(l(y, key), l(x, key));
            }
        });
    }

    private static List<JsonObject> page(List<JsonObject> all, JsonObject b) {
        int pageNo = Math.max(1, b.has("pageNo") ? i(b, "pageNo") : 1);
        int size = b.has("pageSize") && i(b, "pageSize") > 0 ? i(b, "pageSize") : 10;
        int from = Math.min(all.size(), (pageNo - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static JsonObject pageData(JsonArray list, int rowCount, JsonObject b) {
        JsonObject d = new JsonObject();
        d.addProperty("rowCount", rowCount);
        d.addProperty("pageNo", Math.max(1, b.has("pageNo") ? i(b, "pageNo") : 1));
        d.addProperty("pageSize", b.has("pageSize") && i(b, "pageSize") > 0 ? i(b, "pageSize") : 10);
        d.add("list", list);
        return d;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (from.has(k)) {
                to.add(k, from.get(k).deepCopy());
            }
        }
    }

    private static Fail fail(String msg) {
        return new Fail(BAD, msg);
    }

    private static JsonObject ok(JsonElement data) {
        return reply(0, "成功", data);
    }

    static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.add("data", data == null ? JsonNull.INSTANCE : data);
        return r;
    }
}
