package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.listOrNull;
import static backend.Backend.ok;

/**
 * The report centre (Report_Services, the report calls of Customer_Services): figures computed
 * from what the other modules hold, for the dates asked.
 *
 * Fees come from FeeApi: takings are its QR-code payments that went through, on the day of the
 * payment, spread over the fee items they paid; a month's room counts from its fee items by
 * month. Repairs (kind "0") and complaints (kind "1") come from ServicesApi's requests, by the
 * day they were made ("time" a day "yyyy-MM-dd" with type "1", a month with type "2").
 */
final class ReportApi {

    private static final String[] STATUS_NAMES = {"", "待处理", "处理中", "处理结束", "已完成", "无效"};

    private final Backend b;

    ReportApi(Backend b) {
        this.b = b;
        b.route("API/Reporting/Get_TodayPayFee", this::todayPayFee);
        b.route("API/Reporting/Get_StaffChargeStatistics", this::staffCharges);
        b.route("API/Reporting/GetFeeItemMonthFeeOther2", this::monthFees);
        b.route("API/Reporting/GetFeeItemMonthFeeOtherByCommunityId2", this::monthItems);
        b.route("API/Reporting/GetMonthFeeRoomCount", this::monthRooms);
        b.route("API/Reporting/GetCommunityRepairListByPID", req -> perCommunity(req, "0"));
        b.route("API/Reporting/GetRepairPieChartByPID", req -> pie(req, "0", true));
        b.route("API/Reporting/GetRepairListByCID", req -> list(req, "0"));
        b.route("API/Reporting/GetRepairPieChartByCID", req -> pie(req, "0", false));
        b.route("API/Reporting/GetRepairScoreByCID", req -> scores(req, "0"));
        b.route("API/Reporting/GetCommunityComplaintByPID", req -> perCommunity(req, "1"));
        b.route("API/Reporting/GetComplaintChartByPID", req -> pie(req, "1", true));
        b.route("API/Reporting/GetComplaintListByCID", req -> list(req, "1"));
        b.route("API/Reporting/GetComplaintChartByCID", req -> pie(req, "1", false));
        b.route("API/Reporting/GetComplaintScoreByCID", req -> scores(req, "1"));
        b.route("API/Vehicles/GetParkingCarTotal", this::carTotals);
        b.route("API/Vehicles/GetTempFee", this::carFees);
        b.route("API/Vehicles/GetParkingInOut", this::carInOuts);
        b.route("API/Vehicles/GetParkingInOutList", this::carMonth);
        b.route("Inspection_Task/APP_GetReportCommunitySituation", this::inspectionCommunities);
        b.route("Inspection_Task/APP_GetReportChartBy_PropertyCompanyID", req -> inspectionPie(req, true));
        b.route("Inspection_Task/APP_GetReportChartBy_CommunityID", req -> inspectionPie(req, false));
        b.route("Inspection_Task/APP_GetReportStaffSituation", this::inspectionStaff);
        b.route("Inspection_Statistics/APP_GetReportCommunitySituation", this::deviceCommunities);
        b.route("Inspection_Statistics/APP_GetReportChartBy_PropertyCompanyID", req -> devicePie(req, true));
        b.route("Inspection_Statistics/APP_GetReportChartBy_CommunityID", req -> devicePie(req, false));
        b.route("Inspection_Statistics/APP_GetReportStaffSituation", this::deviceStaff);
        b.route("API/Patrol/GetAppPatrolReport", this::patrolCommunities);
        b.route("API/Patrol/GetAppPatrolReportPie", this::patrolPie);
        b.route("API/Patrol/GetPartolPieChart2", this::patrolCommunity);
        b.route("API/Clean/GetAppReportTaskStatus", this::cleanStatus);
        b.route("API/Clean/GetAppReportTaskCount", this::cleanCounts);
        b.route("API/Clean/GetCheckeTaskCount", this::cleanChecks);
        b.route("API/Clean/GetTaskExceptionStatus", this::cleanExceptions);
        b.route("API/Clean/GetCleanStaffInfo", this::cleaners);
        b.route("API/Clean/GetCleanCheckerInfo", this::checkers);
    }

    //region places
    /** The community of a room (room, unit, building, community), or null. */
    private String communityOfRoom(String roomId) {
        Model.Place p = b.common.place(b.common.rooms, roomId);
        if (p != null) p = b.common.place(b.common.units, p.Pid);
        if (p != null) p = b.common.place(b.common.buildings, p.Pid);
        return p == null ? null : p.Pid;
    }

    private Model.Place community(String id) {
        return b.common.place(b.common.communities, id);
    }

    /**
     * Whether an ISO date falls in the period: a day "yyyy-MM-dd" with type "1", else the month of
     * time. A day shown as "yyyy年MM月dd日" (the complaint report's first request) is that day.
     */
    private static boolean in(String iso, String time, String type) {
        time = time.replaceAll("^(\\d{4})年(\\d{2})月(\\d{2})日$", "$1-$2-$3");
        if (iso == null || time.length() < 7) return false;
        return "1".equals(type) && time.length() >= 10 ? iso.startsWith(time.substring(0, 10)) : iso.startsWith(time.substring(0, 7));
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
    //endregion

    //region fees
    /** One fee item's share of a payment that went through. */
    private static final class Taking {
        String staffId, payType, item, time;
        BigDecimal amount;
    }

    /** The takings of the community's rooms in the period. */
    private List<Taking> takings(String communityId, String time, String type) {
        List<Taking> out = new ArrayList<>();
        for (FeeApi.Payment p : b.fee.payments) {
            if (!p.Paid || !in(p.Time, time, type) || !communityId.equals(communityOfRoom(p.RoomId))) continue;
            for (String id : p.FeeIds.split(",")) {
                for (FeeApi.FeeItem f : b.fee.fees) {
                    if (!f.ID.equals(id.trim())) continue;
                    Taking t = new Taking();
                    t.staffId = p.StaffId;
                    t.payType = f.PayType;
                    t.item = f.ItemTitle;
                    t.time = p.Time;
                    t.amount = BigDecimal.valueOf(f.Payable);
                    out.add(t);
                }
            }
        }
        return out;
    }

    private static BigDecimal sum(List<Taking> list) {
        BigDecimal s = BigDecimal.ZERO;
        for (Taking t : list) s = s.add(t.amount);
        return s;
    }

    /** Get_TodayPayFee?CID=&SelDay= : the community's takings of the day. Obj: ReportFeeDay {PayTotal "x.xx元"}. */
    private Backend.Reply todayPayFee(Backend.Req req) throws Backend.Refused {
        req.user();
        if (community(req.param("CID")) == null) return fail("小区不存在");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("StaffName", "合计");
        m.put("PayTotal", money(sum(takings(req.param("CID"), req.param("SelDay"), "1"))) + "元");
        return ok(m);
    }

    /** The ReportFeeDay slot of a pay type (Type_0 现金, Type_13 shown as 线上付 for QR-code payments). */
    private static String slot(String payType) {
        return "现金".equals(payType) ? "Type_0" : "Type_13";
    }

    private static final String[] SLOTS = {"Type_0", "Type_1", "Type_2", "Type_3", "Type_4", "Type_5", "Type_6",
            "Type_7", "Type_8", "Type_9", "Type_13", "Type_14", "Type_15", "Type_16", "Type__1"};

    /** A ReportFeeDay row: the staff member (or 合计), totals and "n笔：x.xx元" per pay type. */
    private static Map<String, Object> dayRow(String name, List<Taking> list) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("StaffName", name);
        String total = money(sum(list)) + "元";
        m.put("PayTotal", total);
        m.put("LiquidationTotal", total);
        m.put("HandlingTotal", "0.00元");
        for (String s : SLOTS) {
            List<Taking> of = new ArrayList<>();
            for (Taking t : list) if (slot(t.payType).equals(s)) of.add(t);
            m.put(s, of.size() + "笔：" + money(sum(of)) + "元");
        }
        return m;
    }

    /**
     * Get_StaffChargeStatistics?CID=&SelDay= : the day's takings per staff member who took them,
     * then the 合计 row. Obj: ReportFeeDay[] or null when nothing was taken.
     */
    private Backend.Reply staffCharges(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Taking> all = takings(req.param("CID"), req.param("SelDay"), "1");
        if (all.isEmpty()) return ok(null);
        Map<String, List<Taking>> byStaff = new LinkedHashMap<>();
        for (Taking t : all) byStaff.computeIfAbsent(t.staffId, k -> new ArrayList<>()).add(t);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, List<Taking>> e : byStaff.entrySet()) {
            Model.User u = b.userById(e.getKey());
            rows.add(dayRow(u == null ? e.getKey() : u.Name, e.getValue()));
        }
        rows.add(dayRow("合计", all));
        return ok(rows);
    }

    /**
     * GetFeeItemMonthFeeOther2?staffId=&dateTime= : the month's takings in each of the staff
     * member's communities. Obj: ReportFeeMonth[] {CommunityId, CommunityName, Payable}.
     */
    private Backend.Reply monthFees(Backend.Req req) throws Backend.Refused {
        req.user();
        Model.User u = b.userById(req.param("staffId"));
        if (u == null) return fail("用户不存在");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String cid : u.Communities) {
            Model.Place c = community(cid);
            if (c == null) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("CommunityId", c.Id);
            m.put("CommunityName", c.Name);
            m.put("Payable", money(sum(takings(c.Id, req.param("dateTime"), "2"))));
            rows.add(m);
        }
        return ok(listOrNull(rows));
    }

    /**
     * GetFeeItemMonthFeeOtherByCommunityId2?communityId=&dateTime= : the month's takings per fee
     * item (totalPay); account deposits and refunds are not kept by the stand-in, so those lists
     * are empty. Obj: {totalPay, accountInTotal, backFeeTotal: [{title, value}]}, or null when
     * nothing was taken.
     */
    private Backend.Reply monthItems(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Taking> all = takings(req.param("communityId"), req.param("dateTime"), "2");
        if (all.isEmpty()) return ok(null);
        Map<String, BigDecimal> byItem = new LinkedHashMap<>();
        for (Taking t : all) byItem.merge(t.item, t.amount, BigDecimal::add);
        List<Map<String, Object>> totalPay = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> e : byItem.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("title", e.getKey());
            m.put("value", e.getValue().doubleValue());
            totalPay.add(m);
        }
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("totalPay", totalPay);
        obj.put("accountInTotal", new ArrayList<>());
        obj.put("backFeeTotal", new ArrayList<>());
        return ok(obj);
    }

    /**
     * GetMonthFeeRoomCount?communityId=&dateTime= : rooms billed in the month and how many of them
     * still owe for it (month*), and the same over every month up to it (total*). Obj:
     * ReportFeeMonth, or null when no room was billed.
     */
    private Backend.Reply monthRooms(Backend.Req req) throws Backend.Refused {
        req.user();
        String cid = req.param("communityId"), month = req.param("dateTime");
        if (month.length() < 7) return fail("日期不正确");
        month = month.substring(0, 7);
        java.util.Set<String> monthRooms = new java.util.HashSet<>(), monthOwe = new java.util.HashSet<>();
        java.util.Set<String> allRooms = new java.util.HashSet<>(), allOwe = new java.util.HashSet<>();
        for (FeeApi.FeeItem f : b.fee.fees) {
            if (!cid.equals(communityOfRoom(f.RoomId)) || f.FeeDate.substring(0, 7).compareTo(month) > 0) continue;
            boolean owes = !Boolean.TRUE.equals(f.Status);
            allRooms.add(f.RoomId);
            if (owes) allOwe.add(f.RoomId);
            if (f.FeeDate.startsWith(month)) {
                monthRooms.add(f.RoomId);
                if (owes) monthOwe.add(f.RoomId);
            }
        }
        if (monthRooms.isEmpty()) return ok(null);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("CommunityId", cid);
        m.put("monthCount", String.valueOf(monthRooms.size()));
        m.put("monthOweCount", String.valueOf(monthOwe.size()));
        m.put("monthPayCount", String.valueOf(monthRooms.size() - monthOwe.size()));
        m.put("totalCount", String.valueOf(allRooms.size()));
        m.put("totalOweCount", String.valueOf(allOwe.size()));
        m.put("totalPayCount", String.valueOf(allRooms.size() - allOwe.size()));
        return ok(m);
    }
    //endregion

    //region repairs and complaints
    private List<ServicesApi.Request> requests(String kind, String communityId, String time, String type) {
        List<ServicesApi.Request> out = new ArrayList<>();
        for (ServicesApi.Request r : b.services.requests) {
            if (r.Kind.equals(kind) && r.CommunityId.equals(communityId) && in(r.CreateDay, time, type)) out.add(r);
        }
        return out;
    }

    /** The communities of a company. */
    private List<Model.Place> communitiesOf(String pid) {
        List<Model.Place> out = new ArrayList<>();
        for (Model.Place c : b.common.communities) if (pid.equals(c.Pid)) out.add(c);
        return out;
    }

    /** {Kind}ByPID/{pid}?time=&type= : the count in each of the company's communities. Obj: ComplaintReportCommunityData[]. */
    private Backend.Reply perCommunity(Backend.Req req, String kind) throws Backend.Refused {
        Model.User u = req.user();
        if (!u.Pid.equals(req.tail)) return fail("没有权限");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Model.Place c : communitiesOf(req.tail)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("CNT", requests(kind, c.Id, req.param("time"), req.param("type")).size());
            m.put("CID", c.Id);
            m.put("CName", c.Name);
            rows.add(m);
        }
        return ok(listOrNull(rows));
    }

    /** Pie/Chart ByPID or ByCID: the count in each status. Obj: PollingReportPieChartDetails[] {Name, Count}, zeros included. */
    private Backend.Reply pie(Backend.Req req, String kind, boolean company) throws Backend.Refused {
        Model.User u = req.user();
        if (company && !u.Pid.equals(req.tail)) return fail("没有权限");
        List<ServicesApi.Request> rows = new ArrayList<>();
        if (company) {
            for (Model.Place c : communitiesOf(req.tail)) rows.addAll(requests(kind, c.Id, req.param("time"), req.param("type")));
        } else {
            rows = requests(kind, req.tail, req.param("time"), req.param("type"));
        }
        int[] n = new int[STATUS_NAMES.length];
        for (ServicesApi.Request r : rows) n[Integer.parseInt(r.Status)]++;
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 1; i < n.length; i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Name", STATUS_NAMES[i]);
            m.put("Count", n[i]);
            out.add(m);
        }
        return ok(out);
    }

    /** The list's three states: 未处理 (pending), 进行中 (dispatched), 已处理 (ended, completed, invalid). */
    private static String state(String status) {
        return "1".equals(status) ? "未处理" : "2".equals(status) ? "进行中" : "已处理";
    }

    /**
     * {Kind}ListByCID/{cid}?time=&type=&lastId=&pageSize= : the community's records of the
     * period, latest first, after lastId. Obj: ComplaintListViewData[] {ID, Type, Content, CreateDay, UName}.
     */
    private Backend.Reply list(Backend.Req req, String kind) throws Backend.Refused {
        req.user();
        List<ServicesApi.Request> rows = requests(kind, req.tail, req.param("time"), req.param("type"));
        rows.sort((x, y) -> y.CreateDay.compareTo(x.CreateDay));
        int size = req.param("pageSize").isEmpty() ? rows.size() : Integer.parseInt(req.param("pageSize"));
        boolean after = req.param("lastId").isEmpty();
        List<Map<String, Object>> out = new ArrayList<>();
        for (ServicesApi.Request r : rows) {
            if (!after) {
                after = r.Id.equals(req.param("lastId"));
                continue;
            }
            if (out.size() == size) break;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", r.Id);
            m.put("Type", state(r.Status));
            m.put("Content", r.Content);
            m.put("CreateDay", r.CreateDay);
            m.put("UName", r.Name);
            out.add(m);
        }
        return ok(listOrNull(out));
    }

    /**
     * {Kind}ScoreByCID/{cid}?time=&type= : the owners' scores of the period's records. The
     * stand-in's requests carry no owner's score, so each counts as 未评价. Obj:
     * PollingReportPieChartDetails[] or null when none.
     */
    private Backend.Reply scores(Backend.Req req, String kind) throws Backend.Refused {
        req.user();
        int n = requests(kind, req.tail, req.param("time"), req.param("type")).size();
        if (n == 0) return ok(null);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Name", "未评价");
        m.put("Count", n);
        return ok(List.of(m));
    }
    //endregion

    //region cars
    /** The stays in the community's lots (VehicleApi). */
    private List<VehicleApi.Stay> stays(String communityId) {
        List<VehicleApi.Stay> out = new ArrayList<>();
        for (VehicleApi.Stay s : b.vehicle.stays) {
            for (VehicleApi.Lot l : b.vehicle.lots) if (l.Id.equals(s.ParkingId) && l.CommunityId.equals(communityId)) out.add(s);
        }
        return out;
    }

    private static boolean on(String iso, String prefix) {
        return iso != null && !prefix.isEmpty() && iso.startsWith(prefix);
    }

    private static String shown(String iso) {
        return iso.replace('T', ' ');
    }

    /** The paid stays' takings that left in the period (a day or month prefix). */
    private static BigDecimal carTakings(List<VehicleApi.Stay> list, String prefix) {
        BigDecimal sum = BigDecimal.ZERO;
        for (VehicleApi.Stay s : list) if (s.Paid && on(s.ExitTime, prefix)) sum = sum.add(BigDecimal.valueOf(s.PayValue));
        return sum;
    }

    private static int ins(List<VehicleApi.Stay> list, String prefix) {
        int n = 0;
        for (VehicleApi.Stay s : list) if (on(s.EnterTime, prefix)) n++;
        return n;
    }

    private static int outs(List<VehicleApi.Stay> list, String prefix) {
        int n = 0;
        for (VehicleApi.Stay s : list) if (on(s.ExitTime, prefix)) n++;
        return n;
    }

    /** One page (pageIndex from 0, 20 rows) of a list. */
    private static <T> List<T> page(List<T> list, String pageIndex) {
        int from = pageIndex.isEmpty() ? 0 : Integer.parseInt(pageIndex) * 20;
        return list.subList(Math.min(from, list.size()), Math.min(from + 20, list.size()));
    }

    /**
     * GetParkingCarTotal/{staffId}?dateTimeStr=yyyy-MM-dd&type= : the day's (type 0) or the
     * month's (type 1) car takings, ins and outs in each of the staff member's communities with
     * lots. Obj: CarReport[].
     */
    private Backend.Reply carTotals(Backend.Req req) throws Backend.Refused {
        req.user();
        Model.User u = b.userById(req.tail);
        if (u == null) return fail("用户不存在");
        String day = req.param("dateTimeStr");
        if (day.length() < 10) return fail("日期不正确");
        String prefix = "1".equals(req.param("type")) ? day.substring(0, 7) : day.substring(0, 10);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String cid : u.Communities) {
            Model.Place c = community(cid);
            boolean hasLot = false;
            for (VehicleApi.Lot l : b.vehicle.lots) hasLot |= l.CommunityId.equals(cid);
            if (c == null || !hasLot) continue;
            List<VehicleApi.Stay> list = stays(cid);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("communityId", c.Id);
            m.put("name", c.Name);
            m.put("totalCarIn", ins(list, prefix));
            m.put("totalCarOut", outs(list, prefix));
            m.put("totalPayable", money(carTakings(list, prefix)));
            rows.add(m);
        }
        return ok(rows);
    }

    /**
     * GetTempFee/{communityId}?dayStr=&pageIndex= : the temporary stays paid on the day, latest
     * first. Obj: {totalFee, data: CarReportDayTempFee[]}.
     */
    private Backend.Reply carFees(Backend.Req req) throws Backend.Refused {
        req.user();
        String day = req.param("dayStr");
        List<VehicleApi.Stay> list = stays(req.tail), paid = new ArrayList<>();
        for (VehicleApi.Stay s : list) if (s.Paid && on(s.ExitTime, day)) paid.add(s);
        paid.sort((x, y) -> y.ExitTime.compareTo(x.ExitTime));
        List<Map<String, Object>> data = new ArrayList<>();
        for (VehicleApi.Stay s : page(paid, req.param("pageIndex"))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("VehiclePlate", s.CarPlateNo);
            m.put("EnterTime", shown(s.EnterTime));
            m.put("payValue", money(BigDecimal.valueOf(s.PayValue)));
            m.put("payType", s.PayTypeDesc);
            m.put("parkingTime", s.Minutes / 60 > 0 ? s.Minutes / 60 + "小时" + s.Minutes % 60 + "分钟" : s.Minutes + "分钟");
            data.add(m);
        }
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("totalFee", money(carTakings(list, day)));
        obj.put("data", data);
        return ok(obj);
    }

    /**
     * GetParkingInOut/{communityId}?dayStr=&pageIndex= : the day's entries and exits, latest
     * first. Obj: {totalInOut, data: CarReportDayInOut[]}.
     */
    private Backend.Reply carInOuts(Backend.Req req) throws Backend.Refused {
        req.user();
        String day = req.param("dayStr");
        List<Map<String, Object>> all = new ArrayList<>();
        for (VehicleApi.Stay s : stays(req.tail)) {
            if (on(s.EnterTime, day)) all.add(passage(s, true));
            if (on(s.ExitTime, day)) all.add(passage(s, false));
        }
        all.sort((x, y) -> ((String) y.get("EnterDateTime")).compareTo((String) x.get("EnterDateTime")));
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("totalInOut", String.valueOf(all.size()));
        obj.put("data", new ArrayList<>(page(all, req.param("pageIndex"))));
        return ok(obj);
    }

    private static Map<String, Object> passage(VehicleApi.Stay s, boolean in) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("InOutType", in ? "0" : "1");
        m.put("InOutTypeName", in ? "进场" : "出场");
        m.put("VehiclePlate", s.CarPlateNo);
        m.put("EnterDateTime", shown(in ? s.EnterTime : s.ExitTime));
        m.put("PassportName", in ? s.EnterStation : s.ExitStation);
        return m;
    }

    /**
     * GetParkingInOutList/{communityId}?monthStr=yyyy-MM : the month's takings, ins and outs per
     * day that had any, by day. Obj: {totalFee, totalInOut, data: CarMonth[]}.
     */
    private Backend.Reply carMonth(Backend.Req req) throws Backend.Refused {
        req.user();
        String month = req.param("monthStr");
        if (month.length() < 7) return fail("日期不正确");
        month = month.substring(0, 7);
        List<VehicleApi.Stay> list = stays(req.tail);
        java.util.TreeSet<String> days = new java.util.TreeSet<>();
        for (VehicleApi.Stay s : list) {
            if (on(s.EnterTime, month)) days.add(s.EnterTime.substring(0, 10));
            if (on(s.ExitTime, month)) days.add(s.ExitTime.substring(0, 10));
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (String day : days) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("date", day);
            m.put("totalCarIn", String.valueOf(ins(list, day)));
            m.put("totalCarOut", String.valueOf(outs(list, day)));
            m.put("totalPayable", money(carTakings(list, day)));
            data.add(m);
        }
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("totalFee", money(carTakings(list, month)));
        obj.put("totalInOut", String.valueOf(ins(list, month) + outs(list, month)));
        obj.put("data", data);
        return ok(obj);
    }
    //endregion

    //region environment
    /** The period's prefix of a "yyyy-MM-dd" datetime: the day with type 0, else its month. */
    private static String period(String datetime, String type) throws Backend.Refused {
        if (datetime.length() < 10) throw new Backend.Refused("日期不正确");
        return "0".equals(type) ? datetime.substring(0, 10) : datetime.substring(0, 7);
    }

    /** CleanApi's tasks of the community worked in the period. */
    private List<CleanApi.Task> cleanTasks(String communityId, String prefix) {
        List<CleanApi.Task> out = new ArrayList<>();
        for (CleanApi.Task t : b.clean.s.Tasks) if (t.CommunityId.equals(communityId) && t.workDate.startsWith(prefix)) out.add(t);
        return out;
    }

    private boolean scanned(CleanApi.Task t, String kind) {
        for (CleanApi.Scan x : b.clean.s.Scans) if (x.TaskId.equals(t.Id) && x.Kind.equals(kind)) return true;
        return false;
    }

    /** A task's state: 已完成 once signed out (an outsourced task once checked), 进行中 once signed in, else 未开始. */
    private String cleanState(CleanApi.Task t) {
        if (t.Type != 0) return scanned(t, "巡视") ? "已完成" : "未开始";
        return scanned(t, "签退") ? "已完成" : scanned(t, "签到") ? "进行中" : "未开始";
    }

    private static List<Map<String, Object>> counts(Map<String, Integer> n) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : n.entrySet()) {
            if (e.getValue() == 0) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Name", e.getKey());
            m.put("Count", e.getValue());
            out.add(m);
        }
        return out;
    }

    private static Map<String, Integer> zeros(String... names) {
        Map<String, Integer> n = new LinkedHashMap<>();
        for (String name : names) n.put(name, 0);
        return n;
    }

    /** GetAppReportTaskStatus?staffId=&datetime=&type= : the states of the tasks in the staff member's communities. Obj: EnviromentReportHomeStatus[] or null. */
    private Backend.Reply cleanStatus(Backend.Req req) throws Backend.Refused {
        req.user();
        Model.User u = b.userById(req.param("staffId"));
        if (u == null) return fail("用户不存在");
        String prefix = period(req.param("datetime"), req.param("type"));
        Map<String, Integer> n = zeros("已完成", "进行中", "未开始");
        for (String cid : u.Communities) for (CleanApi.Task t : cleanTasks(cid, prefix)) n.merge(cleanState(t), 1, Integer::sum);
        return ok(listOrNull(counts(n)));
    }

    /** GetAppReportTaskCount?staffId=&datetime=&type= : the task count in each of the staff member's communities. Obj: EnviromentReportHomeCommunity[]. */
    private Backend.Reply cleanCounts(Backend.Req req) throws Backend.Refused {
        req.user();
        Model.User u = b.userById(req.param("staffId"));
        if (u == null) return fail("用户不存在");
        String prefix = period(req.param("datetime"), req.param("type"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String cid : u.Communities) {
            Model.Place c = community(cid);
            if (c == null) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Name", c.Name);
            m.put("Count", String.valueOf(cleanTasks(cid, prefix).size()));
            m.put("CId", c.Id);
            rows.add(m);
        }
        return ok(listOrNull(rows));
    }

    /** GetCheckeTaskCount?communityId=&datetime=&type= : the community's tasks checked and not. Obj: EnviromentReportHomeStatus[] or null. */
    private Backend.Reply cleanChecks(Backend.Req req) throws Backend.Refused {
        req.user();
        Map<String, Integer> n = zeros("已检查", "未检查");
        for (CleanApi.Task t : cleanTasks(req.param("communityId"), period(req.param("datetime"), req.param("type")))) {
            n.merge(scanned(t, "巡视") ? "已检查" : "未检查", 1, Integer::sum);
        }
        return ok(listOrNull(counts(n)));
    }

    /** The exceptions raised on the tasks. */
    private List<CleanApi.Raised> raisedOn(List<CleanApi.Task> tasks) {
        List<CleanApi.Raised> out = new ArrayList<>();
        for (CleanApi.Raised e : b.clean.s.Exceptions) for (CleanApi.Task t : tasks) if (t.Id.equals(e.TaskId)) out.add(e);
        return out;
    }

    /** GetTaskExceptionStatus?communityId=&datetime=&type= : the exceptions raised on the period's tasks, pending and handled. Obj: EnviromentReportHomeStatus[] or null. */
    private Backend.Reply cleanExceptions(Backend.Req req) throws Backend.Refused {
        req.user();
        Map<String, Integer> n = zeros("未处理", "已处理");
        for (CleanApi.Raised e : raisedOn(cleanTasks(req.param("communityId"), period(req.param("datetime"), req.param("type"))))) {
            n.merge(e.Status == 0 ? "未处理" : "已处理", 1, Integer::sum);
        }
        return ok(listOrNull(counts(n)));
    }

    private String staffName(String id) {
        Model.User u = b.userById(id);
        return u == null ? id : u.Name;
    }

    /**
     * GetCleanStaffInfo?communityId=&datetime=&type= : per cleaner of the period's tasks, the
     * tasks not done and done (NoSuccess, Success) and the exceptions on them pending and handled
     * (ExNoSuccess, ExSuccess). Obj: PollingTableData[] or null.
     */
    private Backend.Reply cleaners(Backend.Req req) throws Backend.Refused {
        req.user();
        List<CleanApi.Task> tasks = cleanTasks(req.param("communityId"), period(req.param("datetime"), req.param("type")));
        Map<String, int[]> n = new LinkedHashMap<>();
        for (CleanApi.Task t : tasks) {
            if (t.Type != 0) continue;
            n.computeIfAbsent(t.CleanerId, k -> new int[4])["已完成".equals(cleanState(t)) ? 1 : 0]++;
            for (CleanApi.Raised e : raisedOn(List.of(t))) n.get(t.CleanerId)[e.Status == 0 ? 2 : 3]++;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, int[]> e : n.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Name", staffName(e.getKey()));
            m.put("NoSuccess", String.valueOf(e.getValue()[0]));
            m.put("Success", String.valueOf(e.getValue()[1]));
            m.put("ExNoSuccess", String.valueOf(e.getValue()[2]));
            m.put("ExSuccess", String.valueOf(e.getValue()[3]));
            rows.add(m);
        }
        return ok(listOrNull(rows));
    }

    /** GetCleanCheckerInfo?communityId=&datetime=&type= : per checker of the period's tasks, the checks made and exceptions raised. Obj: PollingTableData[] or null. */
    private Backend.Reply checkers(Backend.Req req) throws Backend.Refused {
        req.user();
        List<CleanApi.Task> tasks = cleanTasks(req.param("communityId"), period(req.param("datetime"), req.param("type")));
        Map<String, int[]> n = new LinkedHashMap<>();
        for (CleanApi.Task t : tasks) {
            int[] c = n.computeIfAbsent(t.CheckerId, k -> new int[2]);
            if (scanned(t, "巡视")) c[0]++;
            for (CleanApi.Raised e : raisedOn(List.of(t))) if (t.CheckerId.equals(e.CheckerId)) c[1]++;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, int[]> e : n.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Name", staffName(e.getKey()));
            m.put("CheckCount", String.valueOf(e.getValue()[0]));
            m.put("ExCount", String.valueOf(e.getValue()[1]));
            rows.add(m);
        }
        return ok(listOrNull(rows));
    }
    //endregion

    //region inspections, first generation
    private static final String[] PART_STATES = {"已完成", "进行中", "未完成"};

    /** The period of types "1" (the day of Times) or "2" (its month); Times as yyyy-MM-dd or yyyyMMdd. */
    private static String inspectionPeriod(Backend.Req req) throws Backend.Refused {
        String t = req.param("Times").replace("-", "");
        if (t.length() < 6) throw new Backend.Refused("日期不正确");
        String month = t.substring(0, 4) + "-" + t.substring(4, 6);
        if (!"1".equals(req.param("types"))) return month;
        if (t.length() < 8) throw new Backend.Refused("日期不正确");
        return month + "-" + t.substring(6, 8);
    }

    /** Whether the span [from, to] (ISO dates) overlaps the period (a day or month prefix). */
    private static boolean spans(String from, String to, String period) {
        int n = period.length();
        return from.substring(0, n).compareTo(period) <= 0 && to.substring(0, n).compareTo(period) >= 0;
    }

    /** The inspectors' parts of the community's tasks running in the period (PollingApi). */
    private List<PollingApi.Part> parts(String communityId, String period) {
        List<PollingApi.Part> out = new ArrayList<>();
        for (PollingApi.Task t : b.polling.tasks) {
            if (t.CommunityID.equals(communityId) && spans(t.BeginDate, t.EndDate, period)) out.addAll(t.Staff);
        }
        return out;
    }

    /** A part's state in the period: 0 every facility inspected in it, 1 some, 2 none. */
    private int partState(PollingApi.Part p, String period) {
        int done = 0;
        for (String fid : p.Facilities) {
            for (PollingApi.Record r : b.polling.records) {
                if (r.NTMID.equals(p.ID) && r.FID.equals(fid) && r.SaveDate.startsWith(period)) {
                    done++;
                    break;
                }
            }
        }
        return done == 0 ? 2 : done < p.Facilities.size() ? 1 : 0;
    }

    /** APP_GetReportCommunitySituation?PCID=&types=&Times= : the inspectors' tasks running in each of the company's communities. Obj: PollingReportCommunityDatas[]. */
    private Backend.Reply inspectionCommunities(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        if (!u.Pid.equals(req.param("PCID"))) return fail("拒绝访问");
        String period = inspectionPeriod(req);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Model.Place c : communitiesOf(u.Pid)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("CommunityId", c.Id);
            m.put("AddressCount", parts(c.Id, period).size());
            m.put("CommunityName", c.Name);
            rows.add(m);
        }
        return ok(listOrNull(rows));
    }

    /** APP_GetReportChartBy_PropertyCompanyID?PCID= or _CommunityID?CID= : those tasks by state. Obj: PollingReportPieChartDetails[] or null. */
    private Backend.Reply inspectionPie(Backend.Req req, boolean company) throws Backend.Refused {
        Model.User u = req.user();
        if (company && !u.Pid.equals(req.param("PCID"))) return fail("拒绝访问");
        String period = inspectionPeriod(req);
        List<PollingApi.Part> list = new ArrayList<>();
        if (company) {
            for (Model.Place c : communitiesOf(u.Pid)) list.addAll(parts(c.Id, period));
        } else {
            list = parts(req.param("CID"), period);
        }
        Map<String, Integer> n = zeros(PART_STATES);
        for (PollingApi.Part p : list) n.merge(PART_STATES[partState(p, period)], 1, Integer::sum);
        return ok(listOrNull(counts(n)));
    }

    /** APP_GetReportStaffSituation?CID=&types=&Times= : per inspector, those tasks 未完成 (WWC), 进行中 (JXZ) and 已完成 (YWC). Obj: PollingTableData[] or null. */
    private Backend.Reply inspectionStaff(Backend.Req req) throws Backend.Refused {
        req.user();
        String period = inspectionPeriod(req);
        Map<String, int[]> n = new LinkedHashMap<>();
        for (PollingApi.Part p : parts(req.param("CID"), period)) n.computeIfAbsent(p.StaffID, k -> new int[3])[partState(p, period)]++;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, int[]> e : n.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Name", staffName(e.getKey()));
            m.put("WWC", e.getValue()[2]);
            m.put("JXZ", e.getValue()[1]);
            m.put("YWC", e.getValue()[0]);
            rows.add(m);
        }
        return ok(listOrNull(rows));
    }
    //endregion

    //region equipment inspections, current generation
    private static final String[] DEVICE_STATES = {"已完成", "进行中", "未开始", "未完成"};

    /** NewPollingApi's tasks of the community that begin in the period. */
    private List<NewPollingApi.Task> deviceTasks(String communityId, String period) {
        List<NewPollingApi.Task> out = new ArrayList<>();
        for (NewPollingApi.Task t : b.newPolling.tasks) if (t.CID.equals(communityId) && t.begin.toString().startsWith(period)) out.add(t);
        return out;
    }

    /** A task's state: 0 every device inspected, 1 some, 2 none yet while it runs, 3 not all by its end. */
    private static int deviceState(NewPollingApi.Task t) {
        int done = 0;
        for (String d : t.Devices) if (t.Done.containsKey(d)) done++;
        if (done == t.Devices.size()) return 0;
        if (!java.time.LocalDateTime.now().isBefore(t.end)) return 3;
        return done > 0 ? 1 : 2;
    }

    /** Inspection_Statistics/APP_GetReportCommunitySituation?PCID=&types=&Times= : the tasks of each of the company's communities. Obj: PollingReportCommunityDatas[]. */
    private Backend.Reply deviceCommunities(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        if (!u.Pid.equals(req.param("PCID"))) return fail("没有权限");
        String period = inspectionPeriod(req);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Model.Place c : communitiesOf(u.Pid)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("CommunityId", c.Id);
            m.put("AddressCount", deviceTasks(c.Id, period).size());
            m.put("CommunityName", c.Name);
            rows.add(m);
        }
        return ok(listOrNull(rows));
    }

    /** Inspection_Statistics/APP_GetReportChartBy_PropertyCompanyID?PCID= or _CommunityID?CID= : those tasks by state. Obj: PollingReportPieChartDetails[] or null. */
    private Backend.Reply devicePie(Backend.Req req, boolean company) throws Backend.Refused {
        Model.User u = req.user();
        if (company && !u.Pid.equals(req.param("PCID"))) return fail("没有权限");
        String period = inspectionPeriod(req);
        List<NewPollingApi.Task> list = new ArrayList<>();
        if (company) {
            for (Model.Place c : communitiesOf(u.Pid)) list.addAll(deviceTasks(c.Id, period));
        } else {
            list = deviceTasks(req.param("CID"), period);
        }
        Map<String, Integer> n = zeros(DEVICE_STATES);
        for (NewPollingApi.Task t : list) n.merge(DEVICE_STATES[deviceState(t)], 1, Integer::sum);
        return ok(listOrNull(counts(n)));
    }

    /** Inspection_Statistics/APP_GetReportStaffSituation?CID=&types=&Times= : per inspector, the states of the tasks they are on. Obj: PollingTableData[] or null. */
    private Backend.Reply deviceStaff(Backend.Req req) throws Backend.Refused {
        req.user();
        String period = inspectionPeriod(req);
        Map<String, int[]> n = new LinkedHashMap<>();
        for (NewPollingApi.Task t : deviceTasks(req.param("CID"), period)) {
            for (String staff : t.Staff) n.computeIfAbsent(staff, k -> new int[4])[deviceState(t)]++;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, int[]> e : n.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Name", staffName(e.getKey()));
            m.put("Completed", e.getValue()[0]);
            m.put("Processing", e.getValue()[1]);
            m.put("NotStarted", e.getValue()[2]);
            m.put("Undone", e.getValue()[3]);
            rows.add(m);
        }
        return ok(listOrNull(rows));
    }
    //endregion

    //region patrols
    /** A point's state, in the order of the pie: 按时, 延时, 漏巡, 待巡; and the table's Type of each. */
    private static final String[] POINT_STATES = {"按时", "延时", "漏巡", "待巡"};
    private static final int[] POINT_TYPES = {0, 1, 3, 4};

    /** The period of datetime (yyyy-MM-dd): the day with type 0, else its month. */
    private static String patrolPeriod(Backend.Req req) throws Backend.Refused {
        return period(req.param("datetime"), req.param("type"));
    }

    /** PatrolApi's tasks of the community whose round falls in the period. */
    private List<PatrolApi.Task> rounds(String communityId, String period) {
        List<PatrolApi.Task> out = new ArrayList<>();
        for (PatrolApi.Task t : b.patrol.tasks) if (t.CommunityId.equals(communityId) && t.start.toString().startsWith(period)) out.add(t);
        return out;
    }

    /** The state of each point of a round: checked by its end, checked later, missed, or still open. */
    private int[] pointStates(PatrolApi.Task t) {
        int[] n = new int[4];
        for (String a : t.Addresses) {
            PatrolApi.Record r = b.patrol.records.get(t.WTId + "-" + a);
            if (r != null) {
                n[java.time.LocalDateTime.parse(r.AppDate.replace(' ', 'T')).isAfter(t.end) ? 1 : 0]++;
            } else {
                n[java.time.LocalDateTime.now().isAfter(t.end) ? 2 : 3]++;
            }
        }
        return n;
    }

    /** GetAppPatrolReport/{pid}?datetime=&type= : the points to patrol in each of the company's communities. Obj: CommunityData[]. */
    private Backend.Reply patrolCommunities(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        if (!u.Pid.equals(req.tail)) return fail("没有权限");
        String period = patrolPeriod(req);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Model.Place c : communitiesOf(u.Pid)) {
            int points = 0;
            for (PatrolApi.Task t : rounds(c.Id, period)) points += t.Addresses.size();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("CommunityId", c.Id);
            m.put("CommunityName", c.Name);
            m.put("AddressCount", points);
            rows.add(m);
        }
        return ok(listOrNull(rows));
    }

    private static List<Map<String, Object>> pointPie(int[] n) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < n.length; i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Name", POINT_STATES[i]);
            m.put("Count", n[i]);
            out.add(m);
        }
        return out;
    }

    private static void add(int[] into, int[] n) {
        for (int i = 0; i < n.length; i++) into[i] += n[i];
    }

    /** GetAppPatrolReportPie/{pid}?datetime=&type= : those points by state. Obj: PatrolsReportPieChart[]. */
    private Backend.Reply patrolPie(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        if (!u.Pid.equals(req.tail)) return fail("没有权限");
        String period = patrolPeriod(req);
        int[] n = new int[4];
        for (Model.Place c : communitiesOf(u.Pid)) for (PatrolApi.Task t : rounds(c.Id, period)) add(n, pointStates(t));
        return ok(pointPie(n));
    }

    /**
     * GetPartolPieChart2/{cid}?datetime=&type= : the community's points by state (PieDate, all
     * four in order) and per patroller (PieTable: Name, Data [{Type, Count}]). Obj:
     * PatrolsReportPieChartDetails.
     */
    private Backend.Reply patrolCommunity(Backend.Req req) throws Backend.Refused {
        req.user();
        String period = patrolPeriod(req);
        int[] all = new int[4];
        Map<String, int[]> byStaff = new LinkedHashMap<>();
        for (PatrolApi.Task t : rounds(req.tail, period)) {
            int[] n = pointStates(t);
            add(all, n);
            add(byStaff.computeIfAbsent(t.StaffId, k -> new int[4]), n);
        }
        List<Map<String, Object>> table = new ArrayList<>();
        for (Map.Entry<String, int[]> e : byStaff.entrySet()) {
            List<Map<String, Object>> data = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("Type", POINT_TYPES[i]);
                d.put("Count", e.getValue()[i]);
                data.add(d);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Name", staffName(e.getKey()));
            m.put("Data", data);
            table.add(m);
        }
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("PieDate", pointPie(all));
        obj.put("PieTable", table);
        return ok(obj);
    }
    //endregion
}
