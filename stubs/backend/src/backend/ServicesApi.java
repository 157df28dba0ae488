package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.listOrNull;
import static backend.Backend.ok;

/**
 * Customer service (Customer_Services: the WFRepairs, WFComplaint and WFInternalNews workflows and
 * the older CustomerService assignment) and house inspections (InspectHouseServices).
 *
 * A request (报修 kind "0", 投诉 "1", 内部报事 "2") moves through the statuses "1" 待处理, "2" 处理中,
 * "3" 处理结束, "4" 已完成, "5" 无效: pending ones are dispatched (1 to 2), marked invalid (1 to 5) or
 * closed with a reason (1 to 4); ended ones are dispatched again (3 to 2) or closed after the return
 * visit (3 to 4). An inspection moves "0" 待处理 to "1" 处理中, then to "2" 已处理 or "3" 无效异常.
 * A staff member sees the requests and inspections of the communities they work in, and the
 * requests dispatched to them. Every step is kept for the timelines.
 */
public final class ServicesApi {

    /** A step of a request's timeline (CustomerServices as GetOperateList reads it). */
    static final class Step {
        String ID = java.util.UUID.randomUUID().toString(); // the report's timeline tells its first and last step by it
        String OperateName;
        String NodesName;
        String StaffName;
        String StaffTel;
        String Explain;
        String Remark;
        String OperateDay;
    }

    /** A repair, complaint or internal report. */
    static final class Request {
        String Id;
        String Kind;
        String OrderNumber;
        String Name;
        String Tel;
        String Content;
        String ContentImg;
        String CommunityId;
        String RoomName;
        String CreateDay;
        String Status;
        String StaffId;
        String StaffName;
        String StaffTel;
        String MaterialFee;
        String LabourFee;
        String OtherFee;
        List<Step> Steps = new ArrayList<>();
    }

    /** A status change of an inspection (InspectHouseTimeLine). */
    static final class InspectStep {
        String Id;
        String StaffName;
        String StaffTel;
        Integer Status;
        String Memo;
        String Created;
    }

    /** A house inspection record (InspectHouse / InspectHouseDetails). */
    static final class Inspection {
        String Id;
        String OrderNumber;
        String CommunityId;
        String RoomAbb;
        String ResidentName;
        String Tel;
        String TypeName;
        String Position;
        String InspectionItem;
        String Content;
        String ContentImg;
        String Created;
        String Status;
        /** The owner's score (1 to 5) and words, once the owner has scored it. */
        String Score;
        String ScoreMemo;
        List<InspectStep> Steps = new ArrayList<>();
    }

    /** The seed section "CustomerService". */
    static final class Seed {
        List<Request> Requests = new ArrayList<>();
        List<Inspection> Inspections = new ArrayList<>();
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] KIND_NAMES = {"报修", "投诉", "内部报事"};
    private static final String[] STATUS_NAMES = {"", "待处理", "处理中", "处理结束", "已完成", "无效"};
    /** The red-dot type of a new request of each kind (ServicesStatus: 7 报修, 6 投诉, 8 报事). */
    private static final int[] RED_DOTS = {7, 6, 8};
    private static final int PAGE = 10;

    private final Backend b;
    final List<Request> requests;
    final List<Inspection> inspections;

    ServicesApi(Backend b) {
        this.b = b;
        Seed seed = b.seedObject("CustomerService", Seed.class);
        if (seed == null) seed = new Seed();
        requests = seed.Requests;
        inspections = seed.Inspections;
        for (Request r : requests) {
            if (r.Steps == null) r.Steps = new ArrayList<>();
            if (r.Steps.isEmpty()) {
                r.Steps.add(step("提交", "待处理", r.Name, r.Tel, "提交" + KIND_NAMES[kind(r)], null, r.CreateDay));
            }
            if ("1".equals(r.Status)) redDots(r);
        }
        for (Inspection h : inspections) {
            if (h.Steps == null) h.Steps = new ArrayList<>();
            if (h.Steps.isEmpty()) h.Steps.add(inspectStep(h.ResidentName, h.Tel, 0, "业主提交验房问题", h.Created));
        }

        String[] flows = {"API/WFRepairs", "API/WFComplaint", "API/WFInternalNews"};
        for (int i = 0; i < flows.length; i++) {
            final String kind = String.valueOf(i);
            b.route(flows[i] + "/GetList", req -> list(req, kind));
            b.route(flows[i] + "/GetDetail", req -> detail(req, kind));
            b.route(flows[i] + "/GetOperateList", req -> operateList(req, kind));
            b.route(flows[i] + "/GetNodeAllCnt", req -> nodeCounts(req, kind));
            b.route(flows[i] + "/SetInvalid", req -> setInvalid(req, kind));
            b.route(flows[i] + "/Close", req -> close(req, kind, "1", "关闭"));
            b.route(flows[i] + "/HFClose", req -> close(req, kind, "3", "回访关闭"));
            b.route(flows[i] + "/Send", req -> send(req, kind, "1", "派单"));
            b.route(flows[i] + "/SendAgain", req -> send(req, kind, "3", "重新派单"));
        }
        b.route("API/CustomerService/GetContacts", this::staffOf);
        b.route("API/CustomerService/AddSendEmployee", this::addSendEmployee);

        b.route("API/InspectHouse/GetNodeAllCnt", this::inspectCounts);
        b.route("API/InspectHouse/GetRecordByStaffId", req -> records(req, true));
        b.route("API/InspectHouse/GetRecordByCommunityId", req -> records(req, false));
        b.route("API/InspectHouse/GetRecordInfoByUUID", this::recordInfo);
        b.route("API/InspectHouse/GetScore", this::score);
        b.route("API/InspectHouse/GetTimeLineByUUID", this::timeLine);
        b.route("API/InspectHouse/ChangeOrderStatus", this::changeOrderStatus);
    }

    /** A resident's complaint, raised now (residents raise them in an app of their own: a test's call). */
    public void residentComplains(String communityId, String name, String tel, String room, String content) {
        synchronized (b) {
            Request r = new Request();
            r.Id = "k-new" + requests.size();
            r.Kind = "1";
            r.OrderNumber = "TS" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            r.Name = name;
            r.Tel = tel;
            r.Content = content;
            r.ContentImg = "";
            r.CommunityId = communityId;
            r.RoomName = room;
            r.CreateDay = now();
            r.Status = "1";
            r.Steps.add(step("提交", "待处理", name, tel, "提交投诉", null, r.CreateDay));
            requests.add(r);
            redDots(r);
        }
    }

    /** A pending request's red dot for the staff of its community. */
    private void redDots(Request r) {
        for (Model.User u : b.users) {
            if (u.Communities.contains(r.CommunityId)) b.common.addRedDot(u.Id, RED_DOTS[kind(r)]);
        }
    }

    //region requests
    private static int kind(Request r) {
        return Integer.parseInt(r.Kind);
    }

    private static String now() {
        return LocalDateTime.now().format(ISO);
    }

    private static Step step(String operate, String node, String staff, String tel, String explain, String remark, String day) {
        Step s = new Step();
        s.OperateName = operate;
        s.NodesName = node;
        s.StaffName = staff;
        s.StaffTel = tel;
        s.Explain = explain;
        s.Remark = remark;
        s.OperateDay = day;
        return s;
    }

    private String communityName(String id) {
        Model.Place c = b.common.place(b.common.communities, id);
        return c == null ? "" : c.Name;
    }

    /** The request is in one of the caller's communities or was dispatched to the caller. */
    private static boolean sees(Model.User u, Request r) {
        return u.Communities.contains(r.CommunityId) || u.Id.equals(r.StaffId);
    }

    private Request find(Model.User u, String kind, String id) {
        for (Request r : requests) {
            if (r.Id.equals(id) && r.Kind.equals(kind) && sees(u, r)) return r;
        }
        return null;
    }

    /** A request as CustomerServices. */
    private Map<String, Object> row(Request r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ID", r.Id);
        m.put("Id", r.Id);
        m.put("OrderNumber", r.OrderNumber);
        m.put("Name", r.Name);
        m.put("Tel", r.Tel);
        m.put("Content", r.Content);
        m.put("ContentImg", r.ContentImg == null ? "" : r.ContentImg);
        m.put("CommunityID", r.CommunityId);
        m.put("CommunityName", communityName(r.CommunityId));
        m.put("RoomName", r.RoomName);
        m.put("CreateDay", r.CreateDay);
        m.put("Created", r.CreateDay);
        m.put("Status", r.Status);
        m.put("NodesName", STATUS_NAMES[Integer.parseInt(r.Status)]);
        m.put("Type", r.Kind);
        m.put("StaffID", r.StaffId);
        m.put("StaffName", r.StaffName);
        m.put("StaffTel", r.StaffTel);
        return m;
    }

    /** {Flow}/GetList/{staffId}?status=&lastId= : the staff member's requests of one status, newest first, a page after lastId. */
    private Backend.Reply list(Backend.Req req, String kind) throws Backend.Refused {
        Model.User caller = req.user();
        Model.User u = b.userById(req.tail);
        if (u == null || !u.Pid.equals(caller.Pid)) return fail("用户不存在");
        List<Request> rows = new ArrayList<>();
        for (Request r : requests) {
            if (r.Kind.equals(kind) && r.Status.equals(req.param("status")) && sees(u, r)) rows.add(r);
        }
        rows.sort(Comparator.comparing((Request r) -> r.CreateDay).thenComparing(r -> r.Id).reversed());
        int from = 0;
        String lastId = req.param("lastId");
        if (!lastId.isEmpty()) {
            for (int i = 0; i < rows.size(); i++) if (rows.get(i).Id.equals(lastId)) from = i + 1;
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = from; i < rows.size() && page.size() < PAGE; i++) page.add(row(rows.get(i)));
        return ok(listOrNull(page));
    }

    /** {Flow}/GetDetail/{id}. Obj: CustomerServices. */
    private Backend.Reply detail(Backend.Req req, String kind) throws Backend.Refused {
        Request r = find(req.user(), kind, req.tail);
        return r == null ? fail("没有这条记录") : ok(row(r));
    }

    /** {Flow}/GetOperateList/{id}?isDesc= : the steps, latest first when isDesc is true. Obj: CustomerServices[]. */
    private Backend.Reply operateList(Backend.Req req, String kind) throws Backend.Refused {
        Request r = find(req.user(), kind, req.tail);
        if (r == null) return null; // another module's row
        List<Step> steps = new ArrayList<>(r.Steps);
        if (Boolean.parseBoolean(req.param("isDesc"))) Collections.reverse(steps);
        return ok(listOrNull(steps));
    }

    /** {Flow}/GetNodeAllCnt/{staffId}: counts per status. Obj: ServicePointStatus. */
    private Backend.Reply nodeCounts(Backend.Req req, String kind) throws Backend.Refused {
        Model.User caller = req.user();
        Model.User u = b.userById(req.tail);
        if (u == null || !u.Pid.equals(caller.Pid)) return fail("用户不存在");
        int[] n = new int[6];
        for (Request r : requests) {
            if (r.Kind.equals(kind) && sees(u, r)) n[Integer.parseInt(r.Status)]++;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("DCL", String.valueOf(n[1]));
        m.put("CLZ", String.valueOf(n[2]));
        m.put("CLJS", String.valueOf(n[3]));
        m.put("YWC", String.valueOf(n[4]));
        m.put("WX", String.valueOf(n[5]));
        return ok(m);
    }

    /** {Flow}/SetInvalid (Id, StaffId): a pending request becomes invalid. */
    private Backend.Reply setInvalid(Backend.Req req, String kind) throws Backend.Refused {
        Model.User u = req.user();
        Request r = find(u, kind, req.param("Id"));
        if (r == null) return fail("没有这条记录");
        if (!r.Status.equals("1")) return fail("只有待处理的" + KIND_NAMES[kind(r)] + "能设为无效");
        r.Status = "5";
        r.Steps.add(step("设为无效", "待处理", u.Name, u.Tel, "无效" + KIND_NAMES[kind(r)], null, now()));
        return ok(null);
    }

    /** {Flow}/Close and HFClose (Id, StaffId, Content): closes a request of the given status with a reason; it is completed. */
    private Backend.Reply close(Backend.Req req, String kind, String from, String operate) throws Backend.Refused {
        Model.User u = req.user();
        Request r = find(u, kind, req.param("Id"));
        if (r == null) return fail("没有这条记录");
        if (!r.Status.equals(from)) return fail("当前状态不能" + operate);
        String content = req.param("Content").trim();
        if (content.isEmpty()) return fail("内容不能为空");
        String node = STATUS_NAMES[Integer.parseInt(r.Status)];
        r.Status = "4";
        r.Steps.add(step(operate, node, u.Name, u.Tel, operate, content, now()));
        return ok(null);
    }

    private static boolean amount(String s) {
        try {
            return !s.isEmpty() && Double.parseDouble(s) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * {Flow}/Send and SendAgain (Id, OperatorId, StaffId, StaffName, StaffTel, MaterialFee,
     * LabourFee, OtherFee): dispatches a request of the given status to a staff member of the
     * company, with its fees; it is then being handled.
     */
    private Backend.Reply send(Backend.Req req, String kind, String from, String operate) throws Backend.Refused {
        Model.User u = req.user();
        Request r = find(u, kind, req.param("Id"));
        if (r == null) return fail("没有这条记录");
        if (!r.Status.equals(from)) return fail("当前状态不能" + operate);
        Model.User staff = b.userById(req.param("StaffId"));
        if (staff == null || !staff.Pid.equals(u.Pid)) return fail("派单人员不存在");
        String[] fees = {req.param("MaterialFee"), req.param("LabourFee"), req.param("OtherFee")};
        for (String fee : fees) if (!amount(fee)) return fail("费用填写不正确");
        String node = STATUS_NAMES[Integer.parseInt(r.Status)];
        assign(r, staff);
        r.MaterialFee = fees[0];
        r.LabourFee = fees[1];
        r.OtherFee = fees[2];
        r.Steps.add(step(operate, node, u.Name, u.Tel, operate + "给" + staff.Name,
                "材料费" + fees[0] + "元，人工费" + fees[1] + "元，其他费用" + fees[2] + "元", now()));
        return ok(null);
    }

    private static void assign(Request r, Model.User staff) {
        r.Status = "2";
        r.StaffId = staff.Id;
        r.StaffName = staff.Name;
        r.StaffTel = staff.Tel;
    }

    /** CustomerService/GetContacts/{pid}: the company's staff. Obj: Contacts[] or null. */
    private Backend.Reply staffOf(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Model.User s : b.users) {
            if (!req.tail.equals(s.Pid)) continue;
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("Id", s.Id);
            c.put("Name", s.Name);
            c.put("Tel", s.Tel);
            c.put("GroupPath", s.Group);
            c.put("ImageMid", s.Image);
            c.put("IsHide", false);
            list.add(c);
        }
        return ok(listOrNull(list));
    }

    /**
     * CustomerService/AddSendEmployee (Id, StaffId, StaffName, StaffTel, Content, Type, Pid): the
     * older assignment, Type "0" complaint, "1" repair, "2" internal report; a pending request is
     * then being handled by the staff member.
     */
    private Backend.Reply addSendEmployee(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        String kind;
        switch (req.param("Type")) {
            case "0": kind = "1"; break;
            case "1": kind = "0"; break;
            case "2": kind = "2"; break;
            default: return fail("类型不正确");
        }
        Request r = find(u, kind, req.param("Id"));
        if (r == null) return null; // another module's row
        if (!r.Status.equals("1")) return fail("当前状态不能派单");
        Model.User staff = b.userById(req.param("StaffId"));
        if (staff == null || !staff.Pid.equals(u.Pid)) return fail("派单人员不存在");
        assign(r, staff);
        r.Steps.add(step("派单", "待处理", u.Name, u.Tel, "派单给" + staff.Name, req.param("Content"), now()));
        return ok(null);
    }
    //endregion

    //region inspections
    private static InspectStep inspectStep(String staff, String tel, int status, String memo, String created) {
        InspectStep s = new InspectStep();
        s.StaffName = staff;
        s.StaffTel = tel;
        s.Status = status;
        s.Memo = memo;
        s.Created = created;
        return s;
    }

    private boolean sees(Model.User u, Inspection h) {
        return u.Communities.contains(h.CommunityId);
    }

    private Inspection inspection(Model.User u, String id) {
        for (Inspection h : inspections) {
            if (h.Id.equals(id) && sees(u, h)) return h;
        }
        return null;
    }

    /** InspectHouse/GetNodeAllCnt/{staffId}: DCL 待处理, CLZ 处理中, CLJS 已处理, WX 无效. Obj: ServicePointStatus. */
    private Backend.Reply inspectCounts(Backend.Req req) throws Backend.Refused {
        Model.User caller = req.user();
        Model.User u = b.userById(req.tail);
        if (u == null || !u.Pid.equals(caller.Pid)) return fail("用户不存在");
        int[] n = new int[4];
        for (Inspection h : inspections) if (sees(u, h)) n[Integer.parseInt(h.Status)]++;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("DCL", String.valueOf(n[0]));
        m.put("CLZ", String.valueOf(n[1]));
        m.put("CLJS", String.valueOf(n[2]));
        m.put("YWC", "0");
        m.put("WX", String.valueOf(n[3]));
        return ok(m);
    }

    private Map<String, Object> record(Inspection h, boolean withCommunity) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", h.Id);
        m.put("OrderNumber", h.OrderNumber);
        if (withCommunity) m.put("CommunityName", communityName(h.CommunityId));
        m.put("RoomAbb", h.RoomAbb);
        m.put("ResidentName", h.ResidentName);
        m.put("Tel", h.Tel);
        m.put("TypeName", h.TypeName);
        m.put("Position", h.Position);
        m.put("InspectionItem", h.InspectionItem);
        m.put("Content", h.Content);
        if (!withCommunity) m.put("ContentImg", h.ContentImg == null ? "" : h.ContentImg);
        m.put("Created", h.Created);
        m.put("Status", h.Status);
        return m;
    }

    /**
     * GetRecordByStaffId/{staffId} and GetRecordByCommunityId/{communityId}, ?status= (one or
     * several, comma-separated) &key= (name, phone, room, community or number) &startDate=
     * &endDate= &lastId= &pageSize= : newest first. Obj: InspectHouse[] or null.
     */
    private Backend.Reply records(Backend.Req req, boolean byStaff) throws Backend.Refused {
        Model.User caller = req.user();
        Model.User staff = null;
        if (byStaff) {
            staff = b.userById(req.tail);
            if (staff == null || !staff.Pid.equals(caller.Pid)) return fail("用户不存在");
        } else {
            Model.Place c = b.common.place(b.common.communities, req.tail);
            if (c == null || !c.Pid.equals(caller.Pid)) return fail("小区不存在");
        }
        List<String> statuses = List.of(req.param("status").split(","));
        String key = req.param("key").trim();
        String start = req.param("startDate");
        String end = req.param("endDate");
        List<Inspection> rows = new ArrayList<>();
        for (Inspection h : inspections) {
            if (byStaff ? !sees(staff, h) : !h.CommunityId.equals(req.tail)) continue;
            if (!statuses.contains(h.Status)) continue;
            if (!start.isEmpty() && h.Created.compareTo(start) < 0) continue;
            if (!end.isEmpty() && h.Created.compareTo(end) > 0) continue;
            if (!key.isEmpty() && !(h.ResidentName + " " + h.Tel + " " + h.RoomAbb + " " + communityName(h.CommunityId)
                    + " " + h.OrderNumber).contains(key)) continue;
            rows.add(h);
        }
        rows.sort(Comparator.comparing((Inspection h) -> h.Created).thenComparing(h -> h.Id).reversed());
        int from = 0;
        String lastId = req.param("lastId");
        if (!lastId.isEmpty()) {
            for (int i = 0; i < rows.size(); i++) if (rows.get(i).Id.equals(lastId)) from = i + 1;
        }
        int size;
        try {
            size = Integer.parseInt(req.param("pageSize"));
        } catch (NumberFormatException e) {
            size = PAGE;
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = from; i < rows.size() && page.size() < size; i++) page.add(record(rows.get(i), true));
        return ok(listOrNull(page));
    }

    /** GetRecordInfoByUUID/{id}. Obj: InspectHouseDetails. */
    private Backend.Reply recordInfo(Backend.Req req) throws Backend.Refused {
        Inspection h = inspection(req.user(), req.tail);
        return h == null ? fail("没有这条验房记录") : ok(record(h, false));
    }

    /** GetScore/{id}: the owner's score. Obj: YF_Score, null when not scored. */
    private Backend.Reply score(Backend.Req req) throws Backend.Refused {
        Inspection h = inspection(req.user(), req.tail);
        if (h == null) return fail("没有这条验房记录");
        if (h.Score == null) return ok(null);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Score", h.Score);
        m.put("Memo", h.ScoreMemo);
        return ok(m);
    }

    /** GetTimeLineByUUID/{id}: the status changes, latest first. Obj: InspectHouseTimeLine[]. */
    private Backend.Reply timeLine(Backend.Req req) throws Backend.Refused {
        Inspection h = inspection(req.user(), req.tail);
        if (h == null) return fail("没有这条验房记录");
        List<InspectStep> steps = new ArrayList<>(h.Steps);
        steps.sort(Comparator.comparing((InspectStep s) -> s.Created).reversed());
        return ok(steps);
    }

    /**
     * ChangeOrderStatus (Id, OrderId, Created, StaffId, StaffName, StaffTel, Memo, Status): moves
     * an inspection 0 to 1, or 1 to 2 or 3, and logs the step. Message: what was done.
     */
    private Backend.Reply changeOrderStatus(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        Inspection h = inspection(u, req.param("OrderId"));
        if (h == null) return fail("没有这条验房记录");
        String to = req.param("Status");
        boolean allowed = h.Status.equals("0") ? to.equals("1") : h.Status.equals("1") && (to.equals("2") || to.equals("3"));
        if (!allowed) return fail("当前状态不能这样更改");
        for (InspectStep s : h.Steps) if (s.Id != null && s.Id.equals(req.param("Id"))) return fail("该操作已提交");
        h.Status = to;
        InspectStep s = inspectStep(u.Name, u.Tel, Integer.parseInt(to), req.param("Memo"),
                req.param("Created").isEmpty() ? now().replace('T', ' ') : req.param("Created"));
        s.Id = req.param("Id");
        h.Steps.add(s);
        return Backend.json(true, null, "状态已更改");
    }
    //endregion
}
