package backend;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static backend.Backend.fail;
import static backend.Backend.listOrNull;
import static backend.Backend.ok;

/**
 * Room fees (Fee_Services) and common meters (Commonmeter_Service): a room's details, its fees by
 * month, whether a community takes QR-code payments, the QR-code payment itself, the common meter
 * types of a community and their readings. Seed section "Fee"; its "Modules" join the home page
 * (the common meter screen) for the staff they name.
 *
 * A QR-code payment is billing: a payer's code counts as paid only after the test's own call to
 * {@link #markPaid}; until then the payment answers unpaid and the fees stay unpaid.
 */
public final class FeeApi {

    /** One fee item of a room (lstAPPFees, plus the room). */
    static final class FeeItem {
        String ID;
        String RoomId;
        String ItemId;
        String ItemTitle;
        /** "yyyy-MM-ddTHH:mm:ss"; the month groups the fees. */
        String FeeDate;
        Double Payable;
        String PayType;
        Boolean Status;
    }

    /** A common meter type of a community (CommonConsume, plus the community). */
    static final class ConsumeBase {
        String Id;
        String CommunityId;
        String Name;
        /** The last reading ("0" when none). */
        String LastData;
        /** The date of the last reading, "yyyy-MM-dd", or "" when none. */
        String Date;
    }

    /** A reading entered for a common meter. */
    static final class ConsumeRecord {
        String ConsumeBaseId;
        String CommunityId;
        String ThisData;
        String ConsumeDate;
        String StaffId;
        String Memo;
    }

    /** A QR-code payment asked for. */
    static final class Payment {
        String AuthCode;
        String FeeIds;
        String Money;
        String RoomId;
        String StaffId;
        String FileNumber;
        String Remark;
        boolean Paid;
        String Time = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")); // when it was asked for
    }

    /** A home page module and the staff who get it. */
    static final class ModuleGrant extends Model.Module {
        List<String> Staff = new ArrayList<>();
    }

    private final Backend b;
    final Map<String, String> unionPay;
    final List<JsonObject> roomInfo;
    final List<FeeItem> fees;
    final List<ConsumeBase> consumeBases;
    final List<ConsumeRecord> consumeRecords = new ArrayList<>();
    final List<Payment> payments = new ArrayList<>();
    /** Payers' codes confirmed as paid by the test. */
    private final Set<String> paidCodes = new HashSet<>();

    FeeApi(Backend b) {
        this.b = b;
        JsonObject seed = b.seedObject("Fee", JsonObject.class);
        if (seed == null) seed = new JsonObject();
        unionPay = seed.has("UnionPay")
                ? Backend.GSON.fromJson(seed.get("UnionPay"), new TypeToken<Map<String, String>>() { }.getType())
                : new LinkedHashMap<>();
        roomInfo = list(seed, "RoomInfo", JsonObject[].class);
        fees = list(seed, "Fees", FeeItem[].class);
        billMonthly();
        consumeBases = list(seed, "ConsumeBases", ConsumeBase[].class);
        for (ModuleGrant m : list(seed, "Modules", ModuleGrant[].class)) {
            b.account.modules.add(Backend.GSON.fromJson(Backend.GSON.toJsonTree(m), Model.Module.class));
            for (String staff : m.Staff) {
                Model.User u = b.userById(staff);
                if (u != null && !u.Permissions.contains(m.ID)) u.Permissions.add(m.ID);
            }
        }

        b.route("API/Fee/GetRoomInfo", this::getRoomInfo);
        b.route("API/Fee/GetFeeByRoomID", this::getFeeByRoomId);
        b.route("API/Fee/IsOpeningUnionPay", this::isOpeningUnionPay);
        b.route("API/Fee/QRCodeFeesPay", this::qrCodeFeesPay);
        b.route("API/Consume/GetConsumeBase", this::getConsumeBase);
        b.route("API/Consume/AddConsumeRecord", this::addConsumeRecord);
    }

    /**
     * Billing runs monthly: the bills of each room's last seeded month come again every month up to
     * the current one. The months before this one were paid in cash; this month's bills are due.
     */
    private void billMonthly() {
        YearMonth now = YearMonth.now();
        Map<String, YearMonth> last = new LinkedHashMap<>();
        for (FeeItem f : fees) last.merge(f.RoomId, YearMonth.parse(f.FeeDate.substring(0, 7)), (x, y) -> x.isAfter(y) ? x : y);
        for (FeeItem f : new ArrayList<>(fees)) {
            if (!YearMonth.parse(f.FeeDate.substring(0, 7)).equals(last.get(f.RoomId))) continue;
            for (YearMonth m = last.get(f.RoomId).plusMonths(1); !m.isAfter(now); m = m.plusMonths(1)) {
                FeeItem bill = new FeeItem();
                bill.ID = f.ID + "-" + m;
                bill.RoomId = f.RoomId;
                bill.ItemId = f.ItemId;
                bill.ItemTitle = f.ItemTitle;
                bill.FeeDate = m + "-01T00:00:00";
                bill.Payable = f.Payable;
                bill.Status = m.isBefore(now);
                bill.PayType = bill.Status ? "现金" : "";
                fees.add(bill);
            }
        }
    }

    private static <T> List<T> list(JsonObject seed, String key, Class<T[]> type) {
        List<T> out = new ArrayList<>();
        if (seed.has(key)) {
            for (T t : Backend.GSON.fromJson(seed.get(key), type)) out.add(t);
        }
        return out;
    }

    /** The payer's payment code has been paid (the payer confirmed): the next payment with it goes through. */
    public synchronized void markPaid(String authCode) {
        paidCodes.add(authCode);
        Backend.log("payment code " + authCode + " marked as paid");
    }

    /** GetRoomInfo/{roomId}: owner, residents, cars, car ports and the room's data. Obj: RoomInfoList. */
    private Backend.Reply getRoomInfo(Backend.Req req) throws Backend.Refused {
        req.user();
        for (JsonObject info : roomInfo) {
            if (req.tail.equals(info.get("RoomId").getAsString())) return ok(info);
        }
        Model.Place room = b.common.place(b.common.rooms, req.tail);
        if (room == null) return fail("房屋不存在");
        // A room with nothing on record: its name, no people, no cars, empty data.
        Map<String, Object> data = new LinkedHashMap<>();
        for (String k : new String[]{"SubordinateUnit", "RoomType", "UseState", "UserableArea", "RoomStatus",
                "ChargeArea", "BuildArea", "StartDate", "BasementArea", "MemoOne", "MemoTwo", "MemoThree",
                "MemoFour", "MemoFive"}) {
            data.put(k, "");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("RoomId", room.Id);
        m.put("OwnerName", "");
        m.put("OwnerTel", "");
        m.put("Abbreviation", room.Name);
        m.put("roomInfo", data);
        m.put("residentInfo", new ArrayList<>());
        m.put("Car", new ArrayList<>());
        m.put("CarPort", new ArrayList<>());
        return ok(m);
    }

    /**
     * GetFeeByRoomID/{roomId}?year=&month=&status= : the room's fee items of the status (0 unpaid,
     * 1 paid), in the year and month ("0" for all), grouped by month, oldest first.
     * Obj: AppFee[] {FeeDate, Sum, SumPaid, SumUnPaid, lstAPPFees} or null.
     */
    private Backend.Reply getFeeByRoomId(Backend.Req req) throws Backend.Refused {
        req.user();
        String year = req.param("year");
        String month = req.param("month");
        boolean paid = "1".equals(req.param("status"));
        Map<String, List<FeeItem>> byMonth = new TreeMap<>();
        for (FeeItem f : fees) {
            if (!req.tail.equals(f.RoomId) || paid != Boolean.TRUE.equals(f.Status)) continue;
            if (!year.isEmpty() && !"0".equals(year) && !f.FeeDate.startsWith(year)) continue;
            if (!month.isEmpty() && !"0".equals(month)
                    && Integer.parseInt(f.FeeDate.substring(5, 7)) != Integer.parseInt(month)) continue;
            byMonth.computeIfAbsent(f.FeeDate.substring(0, 7), k -> new ArrayList<>()).add(f);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, List<FeeItem>> e : byMonth.entrySet()) {
            BigDecimal sum = BigDecimal.ZERO, sumPaid = BigDecimal.ZERO, sumUnpaid = BigDecimal.ZERO;
            List<Map<String, Object>> items = new ArrayList<>();
            for (FeeItem f : e.getValue()) {
                BigDecimal v = BigDecimal.valueOf(f.Payable);
                sum = sum.add(v);
                if (Boolean.TRUE.equals(f.Status)) sumPaid = sumPaid.add(v);
                else sumUnpaid = sumUnpaid.add(v);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("ID", f.ID);
                item.put("ItemId", f.ItemId);
                item.put("ItemTitle", f.ItemTitle);
                item.put("FeeDate", f.FeeDate);
                item.put("Payable", f.Payable);
                item.put("PayType", f.PayType);
                item.put("Status", f.Status);
                items.add(item);
            }
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("FeeDate", e.getKey() + "-01T00:00:00");
            group.put("Sum", sum.doubleValue());
            group.put("SumPaid", sumPaid.doubleValue());
            group.put("SumUnPaid", sumUnpaid.doubleValue());
            group.put("lstAPPFees", items);
            list.add(group);
        }
        return ok(listOrNull(list));
    }

    /**
     * IsOpeningUnionPay?pid=&cid= : whether the company's community takes QR-code payments.
     * Obj: the community's merchant number, or null when it does not.
     */
    private Backend.Reply isOpeningUnionPay(Backend.Req req) throws Backend.Refused {
        req.user();
        Model.Place community = b.common.place(b.common.communities, req.param("cid"));
        if (community == null) return fail("小区不存在");
        if (!community.Pid.equals(req.param("pid"))) return ok(null);
        return ok(unionPay.get(community.Id));
    }

    /**
     * QRCodeFeesPay (Money, AuthCode, FeeIds, Pid, Cid, RoomId, StaffId, StaffName, FileNumber,
     * Remark, Ip): takes the amount of the room's unpaid fee items FeeIds from the payer's code.
     * The reply's Message is what the app shows. Unpaid (the code not confirmed) answers Status
     * false and leaves the fees unpaid.
     */
    private Backend.Reply qrCodeFeesPay(Backend.Req req) throws Backend.Refused {
        req.user();
        Model.Place community = b.common.place(b.common.communities, req.param("Cid"));
        if (community == null || unionPay.get(community.Id) == null) return fail("该小区暂未开通扫码支付功能");
        if (req.param("AuthCode").isEmpty()) return fail("付款码为空");
        List<FeeItem> chosen = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (String id : req.param("FeeIds").split(",")) {
            FeeItem f = fee(id.trim());
            if (f == null || !f.RoomId.equals(req.param("RoomId"))) return fail("费用不存在");
            if (Boolean.TRUE.equals(f.Status)) return fail("费用已缴纳，请刷新");
            chosen.add(f);
            total = total.add(BigDecimal.valueOf(f.Payable));
        }
        BigDecimal money;
        try {
            money = new BigDecimal(req.param("Money"));
        } catch (NumberFormatException e) {
            return fail("金额不正确");
        }
        if (money.compareTo(total) != 0) return fail("金额与所选费用不符");
        Payment p = new Payment();
        p.AuthCode = req.param("AuthCode");
        p.FeeIds = req.param("FeeIds");
        p.Money = req.param("Money");
        p.RoomId = req.param("RoomId");
        p.StaffId = req.param("StaffId");
        p.FileNumber = req.param("FileNumber");
        p.Remark = req.param("Remark");
        p.Paid = paidCodes.contains(p.AuthCode);
        payments.add(p);
        if (!p.Paid) {
            Backend.log("payment " + p.AuthCode + " of " + p.Money + ": unpaid");
            return fail("付款未完成，请付款人确认支付后重新扫码");
        }
        for (FeeItem f : chosen) {
            f.Status = true;
            f.PayType = "扫码支付";
        }
        Backend.log("payment " + p.AuthCode + " of " + p.Money + ": paid " + p.FeeIds);
        return Backend.json(true, null, "收款成功");
    }

    private FeeItem fee(String id) {
        for (FeeItem f : fees) if (f.ID.equals(id)) return f;
        return null;
    }

    /**
     * GetConsumeBase/{communityId}: the community's common meter types with their last reading.
     * Obj: CommonConsume[] {Id, Name, Date, LastData} or null.
     */
    private Backend.Reply getConsumeBase(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (ConsumeBase c : consumeBases) {
            if (!req.tail.equals(c.CommunityId)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Id", c.Id);
            m.put("Name", c.Name);
            m.put("Date", c.Date);
            m.put("LastData", c.LastData);
            list.add(m);
        }
        return ok(listOrNull(list));
    }

    /**
     * AddConsumeRecord (ConsumeBaseId, ThisData, StaffId, ConsumeDate, CommunityId, Memo): keeps a
     * reading; it becomes the meter type's last reading. A refusal's Message holds "拒绝".
     */
    private Backend.Reply addConsumeRecord(Backend.Req req) throws Backend.Refused {
        req.user();
        ConsumeBase base = null;
        for (ConsumeBase c : consumeBases) if (c.Id.equals(req.param("ConsumeBaseId"))) base = c;
        if (base == null || !base.CommunityId.equals(req.param("CommunityId"))) return fail("拒绝：该小区没有此公共仪表");
        try {
            new BigDecimal(req.param("ThisData"));
        } catch (NumberFormatException e) {
            return fail("拒绝：读数不正确");
        }
        if (!req.param("ConsumeDate").matches("\\d{4}-\\d{2}-\\d{2}")) return fail("拒绝：抄表日期不正确");
        ConsumeRecord r = new ConsumeRecord();
        r.ConsumeBaseId = base.Id;
        r.CommunityId = base.CommunityId;
        r.ThisData = req.param("ThisData");
        r.ConsumeDate = req.param("ConsumeDate");
        r.StaffId = req.param("StaffId");
        r.Memo = req.param("Memo");
        consumeRecords.add(r);
        base.LastData = r.ThisData;
        base.Date = r.ConsumeDate;
        Backend.log("meter " + base.Name + ": " + r.ThisData + " on " + r.ConsumeDate);
        return Backend.json(true, null, "提交成功");
    }
}
