// Stand-in for the app's web service: its in-memory state, loaded from the seed file /seed.json.
package com.zaldatia.kkl.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Everything the stand-in knows: the seed (dates resolved, defaults filled), the tokens it handed
 * out, SMS codes, stored files, and the rules that derive lists and totals from that data.
 */
class State {

    static class Stored {
        final String type;
        final byte[] data;

        Stored(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private static final Pattern REL_DATE = Pattern.compile("^D([+-]\\d+)? (\\d{1,2}):(\\d{2})$");

    final String baseUrl;
    JsonArray servicePoints, engineers, products, serviceTypes, orders, applications, currency;
    JsonObject options, app, returnTo;
    String kefuPhone;
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final Map<String, String> validSms = new HashMap<>();
    final Map<String, Stored> files = new HashMap<>();
    private long nextId;

    State(String baseUrl) {
        this.baseUrl = baseUrl;
        load();
    }

    /** (Re)loads the whole state from the seed; tokens, codes and uploads are forgotten. */
    void load() {
        JsonObject seed;
        InputStream in = State.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json not on the class path");
        }
        try {
            seed = resolve(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))).getAsJsonObject();
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        servicePoints = seed.getAsJsonArray("servicePoints");
        engineers = seed.getAsJsonArray("engineers");
        products = seed.getAsJsonArray("products");
        serviceTypes = seed.getAsJsonArray("serviceTypes");
        orders = expandCopies(seed.getAsJsonArray("orders"));
        applications = seed.getAsJsonArray("applications");
        currency = seed.getAsJsonArray("currency");
        options = seed.getAsJsonObject("options");
        app = seed.getAsJsonObject("app");
        returnTo = seed.getAsJsonObject("returnTo");
        kefuPhone = s(seed, "kefuPhone");
        tokens.clear();
        lastSms.clear();
        validSms.clear();
        files.clear();
        nextId = 90001;
        for (JsonElement e : orders) {
            normalize(e.getAsJsonObject());
        }
        for (JsonElement e : applications) {
            JsonObject a = e.getAsJsonObject();
            JsonObject o = order(s(a, "orderId"));
            if (!a.has("quarter")) {
                a.addProperty("quarter", s(o, "quarter"));
            }
            for (JsonElement p : arr(a, "photos")) {
                seedFile(p.getAsString());
            }
            log(o, l(a, "createDate"), "配件申请", "申请配件: " + partsText(a), engineerName(s(o, "engineerId")));
        }
        files.put(s(app, "apkName"), new Stored("application/vnd.android.package-archive", fakeApk()));
    }

    // ---------------------------------------------------------------- seed helpers

    /**
     * An order with "copies": n stands for n orders: copy k has orderId + k, the last four digits
     * of orderNo + k and acceptDate k minutes earlier.
     */
    private static JsonArray expandCopies(JsonArray seedOrders) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seedOrders) {
            JsonObject o = e.getAsJsonObject();
            int copies = o.has("copies") ? o.remove("copies").getAsInt() : 1;
            String no = s(o, "orderNo");
            for (int k = 0; k < copies; k++) {
                JsonObject c = copies == 1 ? o : o.deepCopy();
                if (k > 0) {
                    c.addProperty("orderId", String.valueOf(Long.parseLong(s(o, "orderId")) + k));
                    c.addProperty("orderNo", no.substring(0, no.length() - 4)
                            + String.format("%04d", Integer.parseInt(no.substring(no.length() - 4)) + k));
                    c.addProperty("acceptDate", l(o, "acceptDate") - k * 60000L);
                }
                out.add(c);
            }
        }
        return out;
    }

    /** Turns "D-5 09:30" (today minus 5 days at 09:30, local time) into epoch ms, everywhere. */
    private static JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                out.add(en.getKey(), resolve(en.getValue()));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(resolve(x));
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = REL_DATE.matcher(e.getAsString());
            if (m.matches()) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
                c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                if (m.group(1) != null) {
                    c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
                }
                return new JsonPrimitive(c.getTimeInMillis());
            }
        }
        return e;
    }

    private void normalize(JsonObject o) {
        for (String k : new String[]{"isNewOrder", "pendingFlag", "appAbnormalyFlag", "isComplained", "urgentLevelId",
                "isAppCompleted", "serviceFlag", "appointDate", "arriveDate", "closeDate", "engineerInvoiceDate", "gradeFlag",
                "travelCharge"}) {
            if (!o.has(k)) {
                o.addProperty(k, 0);
            }
        }
        for (String k : new String[]{"description", "remarks", "pendingType", "completeType"}) {
            if (!o.has(k)) {
                o.addProperty(k, "");
            }
        }
        if (!o.has("state")) {
            o.addProperty("state", "open");
        }
        if (!o.has("approveDate")) {
            o.addProperty("approveDate", l(o, "acceptDate"));
        }
        String typeId = String.valueOf(i(o, "orderServiceType"));
        o.addProperty("orderServiceTypeName", serviceTypeName(typeId));
        for (JsonElement e : arr(o, "items")) {
            JsonObject it = e.getAsJsonObject();
            JsonObject p = product(i(it, "productId"));
            it.addProperty("productName", s(p, "name"));
            it.addProperty("brand", s(p, "brand"));
            it.addProperty("unit", s(p, "unit"));
            if (!it.has("serviceTypeId")) {
                it.addProperty("serviceTypeId", typeId);
            }
            it.addProperty("serviceTypeName", serviceTypeName(s(it, "serviceTypeId")));
            if (!it.has("warrantyStatus")) {
                it.addProperty("warrantyStatus", "保内");
            }
            if (!it.has("charge")) {
                it.addProperty("charge", d(serviceType(s(it, "serviceTypeId")), "charge"));
            }
        }
        if (!o.has("services")) {
            o.add("services", l(o, "arriveDate") != 0 ? deriveServices(o) : new JsonArray());
        }
        JsonArray pics = new JsonArray();
        for (JsonElement e : arr(o, "orderPics")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject fileByCode = g.has("files") ? g.getAsJsonObject("files") : new JsonObject();
            JsonObject group = newGroup(o, i(g, "productId"), l(g, "uniqueId"));
            group.addProperty("productSN", g.has("productSN") ? s(g, "productSN") : "");
            for (JsonElement x : group.getAsJsonArray("items")) {
                JsonObject slot = x.getAsJsonObject();
                String f = fileByCode.has(s(slot, "pictureCode")) ? fileByCode.get(s(slot, "pictureCode")).getAsString() : "";
                slot.addProperty("file", f);
                seedFile(f);
            }
            pics.add(group);
        }
        o.add("orderPics", pics);
        JsonArray photos = new JsonArray();
        for (JsonElement e : arr(o, "photos")) {
            JsonObject ph = new JsonObject();
            ph.addProperty("id", String.valueOf(newId()));
            ph.addProperty("file", e.getAsString());
            seedFile(e.getAsString());
            photos.add(ph);
        }
        o.add("photos", photos);
        if (!o.has("photoMinQty")) {
            int n = 0;
            if (i(o, "isNewOrder") == 1) {
                for (JsonElement r : picRules(o)) {
                    n += i(r.getAsJsonObject(), "productQty") * r.getAsJsonObject().getAsJsonArray("items").size();
                }
            }
            o.addProperty("photoMinQty", n);
        }
        o.add("statusLogs", new JsonArray());
        String eng = engineerName(s(o, "engineerId"));
        if ("pool".equals(s(o, "state"))) {
            log(o, l(o, "approveDate"), "待接单", "工单已审核,等待网点接单", "客服");
        } else {
            log(o, l(o, "acceptDate"), "已派单", "客服派单至" + s(servicePoint(s(o, "servicePointId")), "name") + ",工程师" + eng, "客服");
        }
        if (l(o, "appointDate") != 0 && i(o, "pendingFlag") == 0) {
            log(o, Math.min(l(o, "acceptDate") + 3600000L, System.currentTimeMillis()), "已预约", "预约上门时间 " + fmt(l(o, "appointDate")), eng);
        }
        if (i(o, "pendingFlag") == 1) {
            log(o, Math.min(l(o, "acceptDate") + 3600000L, System.currentTimeMillis()), "停滞",
                    "停滞原因:" + optionLabel("1", s(o, "pendingType")) + ",下次预约 " + fmt(l(o, "appointDate")), eng);
        }
        if (l(o, "arriveDate") != 0) {
            log(o, l(o, "arriveDate"), "已上门", "工程师" + eng + "确认上门", eng);
        }
        if (l(o, "closeDate") != 0) {
            log(o, l(o, "closeDate"), "已完工", "完工类型:" + optionLabel("0", s(o, "completeType")), eng);
        }
        if (l(o, "engineerInvoiceDate") != 0) {
            log(o, l(o, "engineerInvoiceDate"), "已结算", "工单费用已结算至网点", "财务");
        }
    }

    // ---------------------------------------------------------------- rules

    /** The work-order list an open order is in: 50 停滞, 10 未受理, 30 预约, 20 处理中, 40 待完工. */
    int listType(JsonObject o) {
        if (!"open".equals(s(o, "state"))) {
            return 0;
        }
        if (i(o, "pendingFlag") == 1) {
            return 50;
        }
        if (l(o, "appointDate") == 0) {
            return 10;
        }
        if (o.getAsJsonArray("services").size() == 0) {
            return 30;
        }
        if (photoCount(o) < i(o, "photoMinQty") || partsStatus(o) == 1) {
            return 20;
        }
        return 40;
    }

    int photoCount(JsonObject o) {
        if (i(o, "isNewOrder") == 0) {
            return o.getAsJsonArray("photos").size();
        }
        int n = 0;
        for (JsonElement g : o.getAsJsonArray("orderPics")) {
            for (JsonElement x : g.getAsJsonObject().getAsJsonArray("items")) {
                if (!s(x.getAsJsonObject(), "file").isEmpty()) {
                    n++;
                }
            }
        }
        return n;
    }

    List<JsonObject> applicationsOf(JsonObject o) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : applications) {
            if (s(e.getAsJsonObject(), "orderId").equals(s(o, "orderId"))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    int partsFlag(JsonObject o) {
        return applicationsOf(o).isEmpty() ? 0 : 1;
    }

    /** 0 none, 1 an application waits for review, 2 all reviewed. */
    int partsStatus(JsonObject o) {
        List<JsonObject> apps = applicationsOf(o);
        if (apps.isEmpty()) {
            return 0;
        }
        for (JsonObject a : apps) {
            if (i(a, "status") == 1) {
                return 1;
            }
        }
        return 2;
    }

    boolean visible(JsonObject e, JsonObject o) {
        return !"pool".equals(s(o, "state")) && s(o, "servicePointId").equals(s(e, "servicePointId"))
                && (bool(e, "isPrimary") || s(o, "engineerId").equals(s(e, "id")));
    }

    boolean hasSub(JsonObject e) {
        return bool(e, "isPrimary") && engineersOf(s(e, "servicePointId")).size() > 1;
    }

    JsonArray deriveServices(JsonObject o) {
        JsonArray out = new JsonArray();
        boolean first = true;
        for (JsonElement e : arr(o, "items")) {
            JsonObject it = e.getAsJsonObject();
            JsonObject sv = new JsonObject();
            sv.addProperty("productId", i(it, "productId"));
            sv.addProperty("productName", s(it, "productName"));
            sv.addProperty("serviceTypeId", s(it, "serviceTypeId"));
            sv.addProperty("serviceTypeName", s(it, "serviceTypeName"));
            sv.addProperty("qty", i(it, "qty"));
            sv.addProperty("unit", s(it, "unit"));
            sv.addProperty("serviceTimes", 1);
            double service = d(it, "charge") * i(it, "qty");
            double travel = first ? d(o, "travelCharge") : 0;
            sv.addProperty("engineerServiceCharge", service);
            sv.addProperty("engineerTravelCharge", travel);
            sv.addProperty("engineerExpressCharge", 0.0);
            sv.addProperty("engineerMaterialCharge", 0.0);
            sv.addProperty("engineerOtherCharge", 0.0);
            sv.addProperty("engineerCharge", service + travel);
            out.add(sv);
            first = false;
        }
        return out;
    }

    double charge(JsonObject o, String key) {
        double sum = 0;
        for (JsonElement e : o.getAsJsonArray("services")) {
            sum += d(e.getAsJsonObject(), key);
        }
        return sum;
    }

    double estimatedCost(JsonObject o) {
        double sum = d(o, "travelCharge");
        for (JsonElement e : arr(o, "items")) {
            sum += d(e.getAsJsonObject(), "charge") * i(e.getAsJsonObject(), "qty");
        }
        return sum;
    }

    /** One picture rule per product of the order: its quantity and the product's picture slots. */
    JsonArray picRules(JsonObject o) {
        JsonArray out = new JsonArray();
        Map<Integer, JsonObject> byProduct = new HashMap<>();
        for (JsonElement e : arr(o, "items")) {
            JsonObject it = e.getAsJsonObject();
            int pid = i(it, "productId");
            JsonObject r = byProduct.get(pid);
            if (r == null) {
                r = new JsonObject();
                r.addProperty("productId", pid);
                r.addProperty("productName", s(it, "productName"));
                r.addProperty("productQty", 0);
                r.add("items", product(pid).getAsJsonArray("pictures").deepCopy());
                byProduct.put(pid, r);
                out.add(r);
            }
            r.addProperty("productQty", i(r, "productQty") + i(it, "qty"));
        }
        return out;
    }

    JsonObject newGroup(JsonObject o, int productId, long uniqueId) {
        JsonObject g = new JsonObject();
        g.addProperty("uniqueId", uniqueId);
        g.addProperty("productId", productId);
        g.addProperty("productName", s(product(productId), "name"));
        g.addProperty("productSN", "");
        JsonArray slots = new JsonArray();
        for (JsonElement r : product(productId).getAsJsonArray("pictures")) {
            JsonObject slot = r.getAsJsonObject().deepCopy();
            slot.addProperty("file", "");
            slots.add(slot);
        }
        g.add("items", slots);
        return g;
    }

    void log(JsonObject o, long when, String statusName, String content, String by) {
        JsonObject g = new JsonObject();
        g.addProperty("createDate", when);
        g.addProperty("statusName", statusName);
        g.addProperty("content", content);
        g.addProperty("createBy", by);
        o.getAsJsonArray("statusLogs").add(g);
    }

    String partsText(JsonObject a) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : arr(a, "items")) {
            JsonObject it = e.getAsJsonObject();
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(materialName(s(it, "materialId"))).append("x").append(i(it, "qty"));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- lookups

    JsonObject order(String orderId) {
        for (JsonElement e : orders) {
            if (s(e.getAsJsonObject(), "orderId").equals(orderId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject engineer(String id) {
        return find(engineers, "id", id);
    }

    String engineerName(String id) {
        JsonObject e = engineer(id);
        return e == null ? "" : s(e, "name");
    }

    List<JsonObject> engineersOf(String servicePointId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : engineers) {
            if (s(e.getAsJsonObject(), "servicePointId").equals(servicePointId)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    JsonObject servicePoint(String id) {
        return find(servicePoints, "id", id);
    }

    JsonObject product(int id) {
        return find(products, "id", String.valueOf(id));
    }

    JsonObject serviceType(String id) {
        return find(serviceTypes, "id", id);
    }

    String serviceTypeName(String id) {
        JsonObject t = serviceType(id);
        return t == null ? "" : s(t, "name");
    }

    String materialName(String id) {
        for (JsonElement p : products) {
            JsonObject m = find(p.getAsJsonObject().getAsJsonArray("materials"), "id", id);
            if (m != null) {
                return s(m, "name");
            }
        }
        return null;
    }

    String optionLabel(String type, String value) {
        JsonObject o = options.has(type) ? find(options.getAsJsonArray(type), "value", value) : null;
        return o == null ? null : s(o, "label");
    }

    String areaNames(JsonArray areaIds, JsonObject sp) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement a : areaIds) {
            JsonObject area = find(sp.getAsJsonArray("areas"), "id", a.getAsString());
            if (area != null) {
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(s(area, "name"));
            }
        }
        return sb.toString();
    }

    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- files

    long newId() {
        return nextId++;
    }

    String url(String file) {
        return file == null || file.isEmpty() ? "" : baseUrl + "files/" + file;
    }

    String store(String originalName, String contentType, byte[] data) {
        String ext = "jpg";
        if (originalName != null && originalName.lastIndexOf('.') > 0) {
            ext = originalName.substring(originalName.lastIndexOf('.') + 1).toLowerCase().replaceAll("[^a-z0-9]", "");
        }
        String name = "u" + newId() + "." + ext;
        String type = contentType;
        if (type == null || type.isEmpty() || type.startsWith("multipart/") || type.equals("application/octet-stream")) {
            type = ext.equals("png") ? "image/png" : "image/jpeg";
        }
        files.put(name, new Stored(type, data));
        return name;
    }

    private void seedFile(String name) {
        if (name != null && !name.isEmpty() && !files.containsKey(name)) {
            files.put(name, new Stored("image/png", png(name.hashCode())));
        }
    }

    /** A 64x64 PNG of one colour, made without AWT. */
    private static byte[] png(int rgb) {
        int w = 64;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0; y < w; y++) {
            int row = y * (1 + w * 3);
            for (int x = 0; x < w; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** Not a real package: a zip-like header and 64 KB of filler, enough to show download progress. */
    private static byte[] fakeApk() {
        byte[] b = new byte[64 * 1024];
        b[0] = 'P';
        b[1] = 'K';
        b[2] = 3;
        b[3] = 4;
        for (int k = 4; k < b.length; k++) {
            b[k] = (byte) (k * 31);
        }
        return b;
    }

    // ---------------------------------------------------------------- JSON access

    static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    static int i(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() || s(o, k).isEmpty() ? 0 : o.get(k).getAsInt();
    }

    static long l(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() || s(o, k).isEmpty() ? 0 : o.get(k).getAsLong();
    }

    static double d(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() || s(o, k).isEmpty() ? 0 : o.get(k).getAsDouble();
    }

    static boolean bool(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static JsonElement orNull(String v) {
        return v == null ? JsonNull.INSTANCE : new JsonPrimitive(v);
    }

    static String fmt(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }
}
