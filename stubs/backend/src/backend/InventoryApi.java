/*
 * Keeps office applications in memory, seeded from the "Inventory" section, and serves them
 * through the routes registered in the constructor. Requisitions, purchases and reimbursements
 * share one newest-first list of Apply records. One counter, next, numbers their IDs, lines, held
 * assets and order numbers. In decide, an approver's refusal refuses the application, and the last
 * agreement approves it; for a requisition, issue() then lowers stock and adds Held rows. A
 * reimbursement marks the purchase lines it claims as Claimed, and the claim() wrapper frees them
 * again after a cancel or refusal. Missed-patrol applications sit in their own list, drawing on
 * NewPollingApi tasks and keeping approver states as strings.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.listOrNull;
import static backend.Backend.ok;

/**
 * Office endpoints (InventoryServices, 我的办公): goods requisitions (领用) and purchases (采购) with
 * their approvers, the approvers' to-do and done lists and their decisions, reimbursements of
 * approved purchases (报销), and a staff member's assets. Seeded from the "Inventory" section:
 * approvers by community and kind, asset types, assets in stock by warehouse, use units, and
 * applications already made. An application is approved when every approver has agreed and
 * refused when one refuses; a requisition approved takes its goods out of stock and gives them
 * to the applicant as assets.
 */
final class InventoryApi {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final int USE = 1, PURCHASE = 2, REIMBURSE = 3;

    /** Someone who may approve a kind of application (Types: 0 requisition, 1 purchase, 2 patrol, 3 reimbursement) in a community. */
    static final class Approver {
        String ID, CID, StaffID, StaffName, StaffImg, StaffTel, Remark;
        List<Integer> Types = new ArrayList<>();
    }

    /** An asset type; Parent is the group's ID for a type inside a group. Types: 1 fixed asset, 2 consumable. */
    static final class AssetType {
        String ID, CID, Name, Parent;
        int Types;
    }

    /** Goods of a type kept in a warehouse, with the stock left. */
    static final class Asset {
        String ID, CID, AssetTypeID, Name, Brand, Model, Measurement, WareHouseID, WareHouseName, Imgs;
        boolean IsDec;
        double Stock;
    }

    static final class UseUnit {
        String ID, CID, Name;
    }

    static final class Approval {
        String ApprovalID, ApprovalName;
        boolean IsApproval;
    }

    static final class Oper {
        String OperName, StaffID, StaffName, Remark, CreateDay;
    }

    /**
     * A line: goods asked for (AID, WHID, cnt), a purchase item (Context, Brand, Model, Money, Cnt;
     * Claimed while a reimbursement claims it), or a reimbursement's expense (Context, Remark,
     * PDate, Money, Types 1 ordinary or 2 a purchase item, IPDID the purchase line claimed).
     */
    static final class Line {
        String ID, AID, WHID, Context, Brand, Model, Money, IPDID, Remark, PDate;
        int Types;
        double cnt, Cnt;
        boolean Claimed;
    }

    /** An application: Kind 1 requisition, 2 purchase, 3 reimbursement. Status 0 pending, 1 approved, 2 refused, 3 cancelled. */
    static final class Apply {
        String ID, CID, ApplicantID, ApplicantName, Tel, Remark, UseUnitName, RoomID, RoomOwner, Number, CreateDay;
        int Kind, Status;
        List<Approval> Approvals = new ArrayList<>();
        List<Oper> Opers = new ArrayList<>();
        List<Line> Lines = new ArrayList<>();
    }

    /** An asset held by a staff member (from an approved requisition). */
    static final class Held {
        String ID, StaffID, CID, AID, UseID, CreateDay;
        double Cnt;
    }

    /** A device of a missed patrol's task applied for (TaskDetailerID is the task's device row, "taskId-deviceId"). */
    static final class PatrolLine {
        String TaskMainID, TaskMainName, TaskDetailerID, TaskDetailerName, TaskBegindate, TaskEnddate;
    }

    /** A missed-patrol application (旷巡申请). Status 1 pending, 2 approved, 3 refused; an approver's Status "0" undecided, "2" or "3". */
    static final class PatrolApply {
        String ID, CID, StaffID, StaffName, StaffTel, Remark, OrderNumber, CreateDate;
        int Status = 1;
        List<PatrolLine> Lines = new ArrayList<>();
        List<Map<String, String>> Approvers = new ArrayList<>();
        List<Map<String, String>> Opers = new ArrayList<>();
    }

    static final class Seed {
        List<Approver> Approvers = new ArrayList<>();
        List<AssetType> AssetTypes = new ArrayList<>();
        List<Asset> Assets = new ArrayList<>();
        List<UseUnit> UseUnits = new ArrayList<>();
        List<Apply> Applies = new ArrayList<>();
        List<Held> Held = new ArrayList<>();
        List<PatrolApply> PatrolApplies = new ArrayList<>();
    }

    private final Backend b;
    final Seed s;
    private int next = 100;

    InventoryApi(Backend b) {
        this.b = b;
        Seed seed = b.seedObject("Inventory", Seed.class);
        s = seed == null ? new Seed() : seed;

        b.route("API/CommunityInfo/GetRoomByUnitId_ContainOw", this::roomsOfUnit);
        b.route("Inventory/APP_GetApprover", this::approvers);
        b.route("Inventory/APP_GetUseUnitList", this::useUnits);
        b.route("Inventory/APP_GetAssetType", this::assetTypes);
        b.route("Inventory/APP_GetAssetList", this::assetList);
        b.route("Inventory/APP_CreateUse", req -> create(req, USE));
        b.route("Inventory/APP_CreatePurchase", req -> create(req, PURCHASE));
        b.route("Inventory/APP_GetMyUSEApplyList", req -> mine(req, USE, req.param("UID")));
        b.route("Inventory/APP_GetMyPurchaseApplyList", req -> mine(req, PURCHASE, req.param("UID")));
        b.route("Inventory/APP_GetUseApplyInfo", req -> details(req, USE));
        b.route("Inventory/APP_GetPurchaseApplyInfo", req -> details(req, PURCHASE));
        b.route("Inventory/APP_CancelApplication", req -> cancel(req, USE, req.param("ID"), req.param("UID"), req.param("UName")));
        b.route("Inventory/APP_PurchaseCancelApplication", req -> cancel(req, PURCHASE, req.param("ID"), req.param("UID"), req.param("UName")));
        b.route("Inventory/APP_GetUseWorkOrderList", req -> workList(req, USE, req.param("selType").equals("2")));
        b.route("Inventory/APP_GetPurchaseWorkOrderList", req -> workList(req, PURCHASE, req.param("selType").equals("2")));
        b.route("Inventory/APP_Use_Approval", req -> decide(req, USE, req.param("TID"), req.param("UserID"), req.param("UserName"),
                Boolean.parseBoolean(req.param("Status")), req.param("Remark")));
        b.route("Inventory/APP_Purchase_Approval", req -> decide(req, PURCHASE, req.param("TID"), req.param("UserID"), req.param("UserName"),
                Boolean.parseBoolean(req.param("Status")), req.param("Remark")));
        b.route("Inventory/APP_GetUsingAseet_GZ_ByUID", req -> heldList(req, 1));
        b.route("Inventory/APP_GetUsingAseet_YHP_ByUID", req -> heldList(req, 2));
        b.route("Inventory/APP_GetOutLibraryList", this::issues);
        b.route("Inventory/APP_OutLibrary_Detail", this::issueDetails);
        b.route("Reimbursement/SQ_GetPurchase_detail", this::claimable);
        b.route("Reimbursement/SQ_CreateApplyFor", this::reimburse);
        b.route("Reimbursement/SQ_GetMyApplication_List", this::reimbursements);
        b.route("Reimbursement/SQ_GetApplication_Info", this::reimbursementInfo);
        b.route("Reimbursement/SQ_CancelApplication", req -> claim(cancel(req, REIMBURSE, req.param("ReimbursementID"), req.param("StaffID"), req.param("StaffName")),
                req.param("ReimbursementID")));
        b.route("Reimbursement/SP_Get_MyAgent", req -> workList(req, REIMBURSE, false));
        b.route("Reimbursement/SP_Get_MyDone", req -> workList(req, REIMBURSE, true));
        b.route("Reimbursement/SQ_UpdApprovalStatus", req -> claim(decide(req, REIMBURSE, req.param("ReimbursementID"), req.param("StaffID"),
                req.param("StaffName"), req.param("OperID").equals("1"), req.param("Remark")), req.param("ReimbursementID")));
        b.route("API/Inspection/GetApplyForPatrolTask", this::patrolTasks);
        b.route("API/Inspection/SubmitApplyForPatrol", this::patrolApply);
        b.route("API/Inspection/GetMyApply", this::patrolMine);
        b.route("API/Inspection/GetApplyDetails", this::patrolDetails);
        b.route("API/Inspection/GetMyApproval", this::patrolWork);
        b.route("API/Inspection/SubmitApproval", this::patrolDecide);
    }

    //region lookups
    /** GetRoomByUnitId_ContainOw/{unitId}: the unit's rooms (the requisition's room picker). Obj: FeeQuery[] or null. */
    private Backend.Reply roomsOfUnit(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Model.Place r : b.common.rooms) {
            if (req.tail.equals(r.Pid)) list.add(Map.of("Id", r.Id, "Name", r.Name, "PropertyId", u.Pid));
        }
        return ok(listOrNull(list));
    }

    private Backend.Reply approvers(Backend.Req req) throws Backend.Refused {
        req.user();
        int types = Integer.parseInt(req.param("Types"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Approver a : s.Approvers) {
            if (a.CID.equals(req.param("CID")) && a.Types.contains(types)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("ID", a.ID);
                m.put("CID", a.CID);
                m.put("StaffID", a.StaffID);
                m.put("StaffName", a.StaffName);
                m.put("StaffImg", a.StaffImg);
                m.put("StaffTel", a.StaffTel);
                m.put("Remark", a.Remark);
                list.add(m);
            }
        }
        return ok(list);
    }

    private Backend.Reply useUnits(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (UseUnit u : s.UseUnits) {
            if (u.CID.equals(req.param("CID"))) list.add(Map.of("ID", u.ID, "CID", u.CID, "Name", u.Name));
        }
        return ok(listOrNull(list));
    }

    /** The groups of a kind of asset in a community, each with its types (ShenQingGetGoods). */
    private Backend.Reply assetTypes(Backend.Req req) throws Backend.Refused {
        req.user();
        int types = Integer.parseInt(req.param("Types"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (AssetType g : s.AssetTypes) {
            if (g.Parent != null || !g.CID.equals(req.param("CID")) || g.Types != types) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", g.ID);
            m.put("CID", g.CID);
            m.put("Name", g.Name);
            m.put("Types", g.Types);
            List<Map<String, Object>> children = new ArrayList<>();
            for (AssetType t : s.AssetTypes) {
                if (g.ID.equals(t.Parent)) children.add(Map.of("ID", t.ID, "CID", t.CID, "Name", t.Name, "Types", String.valueOf(t.Types)));
            }
            m.put("Inventory_AssetType_List", children);
            list.add(m);
        }
        return ok(list);
    }

    private AssetType type(String id) {
        for (AssetType t : s.AssetTypes) if (t.ID.equals(id)) return t;
        return null;
    }

    private Asset asset(String id, String whid) {
        for (Asset a : s.Assets) if (a.ID.equals(id) && (whid == null || a.WareHouseID.equals(whid))) return a;
        return null;
    }

    /** The goods of a type (or of every type in a group) by warehouse (ShenQingCKGoods). */
    private Backend.Reply assetList(Backend.Req req) throws Backend.Refused {
        req.user();
        String atid = req.param("ATID");
        Map<String, Map<String, Object>> byHouse = new LinkedHashMap<>();
        for (Asset a : s.Assets) {
            AssetType t = type(a.AssetTypeID);
            if (!a.CID.equals(req.param("CID")) || t == null || !(t.ID.equals(atid) || atid.equals(t.Parent))) continue;
            Map<String, Object> house = byHouse.computeIfAbsent(a.WareHouseID, k -> {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("ID", a.WareHouseID);
                m.put("CID", a.CID);
                m.put("Name", a.WareHouseName);
                m.put("Inventory_Asset_List", new ArrayList<Map<String, Object>>());
                return m;
            });
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> goods = (List<Map<String, Object>>) house.get("Inventory_Asset_List");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", a.ID);
            m.put("CID", a.CID);
            m.put("AssetTypeID", a.AssetTypeID);
            m.put("AssetTypeName", t.Name);
            m.put("Measurement", a.Measurement);
            m.put("WareHouseID", a.WareHouseID);
            m.put("WareHouseName", a.WareHouseName);
            m.put("AT", t.Types);
            m.put("IsDec", a.IsDec);
            m.put("Imgs", a.Imgs);
            m.put("Model", a.Model);
            m.put("Brand", a.Brand);
            m.put("Name", a.Name);
            m.put("AllLastCnt", a.IsDec ? String.valueOf(a.Stock) : String.valueOf((int) a.Stock));
            goods.add(m);
        }
        return ok(listOrNull(new ArrayList<>(byHouse.values())));
    }
    //endregion

    //region applications
    private static String now() {
        return LocalDateTime.now().withNano(0).format(ISO);
    }

    private Apply apply(String id, int kind) {
        for (Apply a : s.Applies) if (a.ID.equals(id) && a.Kind == kind) return a;
        return null;
    }

    private static Oper oper(String name, String staffId, String staffName, String remark) {
        Oper o = new Oper();
        o.OperName = name;
        o.StaffID = staffId;
        o.StaffName = staffName;
        o.Remark = remark;
        o.CreateDay = now();
        return o;
    }

    private List<Approval> approvals(String json) {
        List<Approval> list = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Approval a = new Approval();
            a.ApprovalID = o.get("ApprovalID").getAsString();
            a.ApprovalName = o.get("ApprovalName").getAsString();
            list.add(a);
        }
        return list;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** APP_CreateUse / APP_CreatePurchase: a new pending application with its lines and approvers. */
    private Backend.Reply create(Backend.Req req, int kind) throws Backend.Refused {
        Model.User u = req.user();
        Apply a = new Apply();
        a.Kind = kind;
        a.ID = (kind == USE ? "use" : "pur") + (next++);
        a.CID = req.param("CID");
        a.ApplicantID = req.param("ApplicantID");
        a.ApplicantName = req.param("ApplicantName");
        a.Tel = req.param("Tel");
        a.Remark = req.param("Remark");
        a.CreateDay = now();
        a.Number = (kind == USE ? "LY" : "CG") + a.CreateDay.replaceAll("[^0-9]", "") + next;
        a.Approvals = approvals(req.param("ApprovalInfo"));
        if (a.Approvals.isEmpty()) return fail("审批人不能为空");
        JsonArray lines = JsonParser.parseString(req.param(kind == USE ? "UseAssetDetail" : "APP_PurchaseAssetDetail")).getAsJsonArray();
        if (lines.size() == 0) return fail("明细不能为空");
        for (JsonElement e : lines) {
            JsonObject o = e.getAsJsonObject();
            Line l = new Line();
            l.ID = "l" + (next++);
            if (kind == USE) {
                l.AID = str(o, "AID");
                l.WHID = str(o, "WHID");
                l.cnt = o.get("cnt").getAsDouble();
                Asset asset = asset(l.AID, l.WHID);
                if (asset == null) return fail("物品不存在");
                if (l.cnt <= 0 || l.cnt > asset.Stock) return fail(asset.Name + "库存不足");
            } else {
                l.Context = str(o, "Context");
                l.Brand = str(o, "Brand");
                l.Model = str(o, "Model");
                l.Money = str(o, "Money");
                l.Cnt = o.get("Cnt").getAsDouble();
            }
            a.Lines.add(l);
        }
        if (kind == USE) {
            a.UseUnitName = req.param("UseUnitName");
            a.RoomID = req.param("RoomID");
            a.RoomOwner = req.param("RoomOwner");
        }
        a.Opers.add(oper("提交申请", u.Id, u.Name, a.Remark));
        s.Applies.add(0, a);
        return ok(a.ID);
    }

    private String communityName(String cid) {
        Model.Place c = b.common.place(b.common.communities, cid);
        return c == null ? "" : c.Name;
    }

    private double money(Apply a) {
        double sum = 0;
        for (Line l : a.Lines) sum += Double.parseDouble(l.Money) * (a.Kind == REIMBURSE ? 1 : l.Cnt);
        return sum;
    }

    /** The list row of an application: ShenQingBean for requisitions, CaiGouBean for purchases. */
    private Map<String, Object> row(Apply a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ID", a.ID);
        m.put("CID", a.CID);
        m.put("CName", communityName(a.CID));
        m.put("Number", a.Number);
        m.put("Tel", a.Tel);
        m.put("Remark", a.Remark);
        m.put("ApplicantID", a.ApplicantID);
        m.put("ApplicantName", a.ApplicantName);
        m.put("CreateDay", a.CreateDay);
        if (a.Kind == USE) {
            m.put("RoomID", a.RoomID);
            m.put("RoomOwner", a.RoomOwner);
            m.put("UseUnitName", a.UseUnitName);
            m.put("ApprovalStatus", a.Status);
            m.put("UseStatus", a.Status);
        } else {
            m.put("Money", money(a));
            m.put("Status", a.Status);
            m.put("ApprovalStatus", a.Status);
        }
        return m;
    }

    /** A page of rows, newest first, after the row lastId (12 a page). */
    static <T> List<T> page(List<T> rows, List<String> ids, String lastId, int size) {
        int from = 0;
        if (lastId != null && !lastId.isEmpty()) {
            from = ids.indexOf(lastId) + 1;
            if (from == 0) return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    private Backend.Reply listPage(Backend.Req req, List<Apply> rows) {
        List<String> ids = new ArrayList<>();
        for (Apply a : rows) ids.add(a.ID);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Apply a : page(rows, ids, req.param("LastID"), 12)) out.add(row(a));
        return ok(listOrNull(out));
    }

    /** My applications of a kind, newest first. */
    private Backend.Reply mine(Backend.Req req, int kind, String staffId) throws Backend.Refused {
        req.user();
        List<Apply> rows = new ArrayList<>();
        for (Apply a : s.Applies) if (a.Kind == kind && a.ApplicantID.equals(staffId)) rows.add(a);
        return listPage(req, rows);
    }

    private Map<String, Object> approvalRow(Apply a, Approval p) {
        Map<String, Object> m = new LinkedHashMap<>();
        Model.User u = b.userById(p.ApprovalID);
        m.put("ID", a.ID + "-" + p.ApprovalID);
        m.put("CID", a.CID);
        m.put("TID", a.ID);
        m.put("ApprovalID", p.ApprovalID);
        m.put("ApprovalName", p.ApprovalName);
        m.put("ApprovalTel", u == null ? "" : u.Tel);
        m.put("HeadImg", u == null ? "" : u.Image);
        m.put("ApprovalType", a.Kind);
        m.put("IsApproval", p.IsApproval);
        return m;
    }

    private static Map<String, Object> operRow(Apply a, Oper o, int i) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ID", a.ID + "-o" + i);
        m.put("CID", a.CID);
        m.put("TID", a.ID);
        m.put("OperName", o.OperName);
        m.put("StaffID", o.StaffID);
        m.put("StaffName", o.StaffName);
        m.put("Remark", o.Remark);
        m.put("CreateDay", o.CreateDay);
        return m;
    }

    /** An application with its lines, approvers and history (ShenQingDetailsBean / CaiGouDetailsBean). */
    private Backend.Reply details(Backend.Req req, int kind) throws Backend.Refused {
        req.user();
        Apply a = apply(req.param("ID"), kind);
        if (a == null) return fail("申请不存在");
        Map<String, Object> m = row(a);
        Model.User applicant = b.userById(a.ApplicantID);
        m.put("ApplicantImg", applicant == null ? "" : applicant.Image);
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Line l : a.Lines) {
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("ID", l.ID);
            x.put("CID", a.CID);
            if (kind == USE) {
                Asset asset = asset(l.AID, l.WHID);
                AssetType t = type(asset.AssetTypeID);
                x.put("UID", a.ID);
                x.put("AID", l.AID);
                x.put("WHID", l.WHID);
                x.put("AssetName", asset.Name);
                x.put("AssetModel", asset.Model);
                x.put("AssetBrand", asset.Brand);
                x.put("AssetImgs", asset.Imgs);
                x.put("AssetTypeName", t.Name);
                x.put("AssetAT", t.Types);
                x.put("WareHouseName", asset.WareHouseName);
                x.put("cnt", l.cnt);
            } else {
                x.put("Context", l.Context);
                x.put("Brand", l.Brand);
                x.put("Model", l.Model);
                x.put("Money", l.Money);
                x.put("Cnt", l.Cnt);
                x.put("Types", 0);
            }
            lines.add(x);
        }
        m.put(kind == USE ? "Inventory_Use_Detail_List" : "_Inventory_Purchase_DetailList", lines);
        List<Map<String, Object>> approvals = new ArrayList<>();
        for (Approval p : a.Approvals) approvals.add(approvalRow(a, p));
        m.put("Inventory_Approval_List", approvals);
        List<Map<String, Object>> opers = new ArrayList<>();
        for (int i = 0; i < a.Opers.size(); i++) opers.add(operRow(a, a.Opers.get(i), i));
        m.put("Inventory_Approval_Oper_List", opers);
        return ok(m);
    }

    /** The applicant cancels a pending application. */
    private Backend.Reply cancel(Backend.Req req, int kind, String id, String staffId, String staffName) throws Backend.Refused {
        req.user();
        Apply a = apply(id, kind);
        if (a == null) return fail("申请不存在");
        if (!a.ApplicantID.equals(staffId)) return fail("只能取消自己的申请");
        if (a.Status != 0) return fail("申请已处理，不能取消");
        a.Status = 3;
        a.Opers.add(oper("取消申请", staffId, staffName, req.param("Remark")));
        return ok(true);
    }

    private static Approval approvalOf(Apply a, String staffId) {
        for (Approval p : a.Approvals) if (p.ApprovalID.equals(staffId)) return p;
        return null;
    }

    /** An approver's to-do list (pending, not yet decided by them) or done list (decided by them). */
    private Backend.Reply workList(Backend.Req req, int kind, boolean done) throws Backend.Refused {
        req.user();
        List<Apply> rows = new ArrayList<>();
        for (Apply a : s.Applies) {
            Approval p = a.Kind == kind ? approvalOf(a, req.param("StaffID")) : null;
            if (!req.param("CID").isEmpty() && !a.CID.equals(req.param("CID"))) continue;
            if (p == null) continue;
            if (done ? p.IsApproval : (!p.IsApproval && a.Status == 0)) rows.add(a);
        }
        return listPage(req, rows);
    }

    /**
     * An approver agrees or refuses: a refusal refuses the application; the last agreement
     * approves it, and an approved requisition takes its goods out of stock for the applicant.
     */
    Backend.Reply decide(Backend.Req req, int kind, String id, String staffId, String staffName, boolean agree, String remark) throws Backend.Refused {
        req.user();
        Apply a = apply(id, kind);
        if (a == null) return fail("申请不存在");
        Approval p = approvalOf(a, staffId);
        if (p == null) return fail("您不是该申请的审批人");
        if (p.IsApproval || a.Status != 0) return fail("该申请已处理");
        if (!agree && remark.isEmpty()) return fail("请输入审批意见");
        if (agree && kind == USE && isLast(a, p)) {
            for (Line l : a.Lines) {
                if (asset(l.AID, l.WHID).Stock < l.cnt) return fail("库存不足");
            }
        }
        p.IsApproval = true;
        a.Opers.add(oper(agree ? "审批通过" : "审批拒绝", staffId, staffName, remark));
        if (!agree) {
            a.Status = 2;
        } else if (isLast(a, null)) {
            a.Status = 1;
            if (kind == USE) issue(a);
        }
        return ok(true);
    }

    /** Whether every approver but the one given has agreed. */
    private static boolean isLast(Apply a, Approval except) {
        for (Approval p : a.Approvals) if (p != except && !p.IsApproval) return false;
        return true;
    }

    /** Takes an approved requisition's goods out of stock and records them as the applicant's. */
    private void issue(Apply a) {
        for (Line l : a.Lines) {
            Asset asset = asset(l.AID, l.WHID);
            asset.Stock -= l.cnt;
            Held h = new Held();
            h.ID = "h" + (next++);
            h.StaffID = a.ApplicantID;
            h.CID = a.CID;
            h.AID = asset.ID;
            h.UseID = a.ID;
            h.Cnt = l.cnt;
            h.CreateDay = now();
            s.Held.add(0, h);
        }
    }
    //endregion

    //region a staff member's assets and the issue records (领用记录) they came with
    private int typeOf(Held h) {
        return type(asset(h.AID, null).AssetTypeID).Types;
    }

    /** APP_GetUsingAseet_GZ_ByUID / _YHP_ByUID?UID=&CID=&number=&pageCnt= : the fixed assets (1) or consumables (2) held, after the row numbered number. Obj: ZiChanBean[] or null. */
    private Backend.Reply heldList(Backend.Req req, int types) throws Backend.Refused {
        req.user();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Held h : s.Held) {
            if (!h.StaffID.equals(req.param("UID")) || !h.CID.equals(req.param("CID")) || typeOf(h) != types) continue;
            Asset a = asset(h.AID, null);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", h.ID);
            m.put("AID", h.AID);
            m.put("USEID", h.UseID);
            m.put("CID", h.CID);
            m.put("CName", communityName(h.CID));
            m.put("AssetName", a.Name);
            m.put("AssetModel", a.Model);
            m.put("AssetBrand", a.Brand);
            m.put("AssetImgs", a.Imgs);
            m.put("AssetTypeName", type(a.AssetTypeID).Name);
            m.put("AAT", types);
            m.put("WHID", a.WareHouseID);
            m.put("WareHouseName", a.WareHouseName);
            m.put("USCNT", h.Cnt);
            m.put("CreateDay", h.CreateDay);
            m.put("number", rows.size() + 1);
            rows.add(m);
        }
        int from = req.param("number").isEmpty() ? 0 : Integer.parseInt(req.param("number"));
        int size = Integer.parseInt(req.param("pageCnt"));
        return ok(listOrNull(new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())))));
    }

    /** An approved requisition's issue record: 0 when it gave fixed assets (to be returned), 2 when only consumables. */
    private Map<String, Object> issueRow(Apply a, List<Held> held) {
        Map<String, Object> m = new LinkedHashMap<>();
        Model.User u = b.userById(a.ApplicantID);
        int status = 2;
        for (Held h : held) if (typeOf(h) == 1) status = 0;
        m.put("ID", a.ID);
        m.put("OID", a.ID);
        m.put("Number", a.Number);
        m.put("CID", a.CID);
        m.put("CName", communityName(a.CID));
        m.put("StaffID", a.ApplicantID);
        m.put("UseUName", a.ApplicantName);
        m.put("UseUTEL", a.Tel);
        m.put("UseImg", u == null ? "" : u.Image);
        m.put("CreateDay", held.get(held.size() - 1).CreateDay);
        m.put("Status", status);
        m.put("DetailCNT", held.size());
        return m;
    }

    private List<Held> heldOf(Apply a) {
        List<Held> list = new ArrayList<>();
        for (Held h : s.Held) if (h.UseID.equals(a.ID)) list.add(h);
        return list;
    }

    /** APP_GetOutLibraryList?CID=&UID=&LastID=&pageCnt= : the goods issued to the staff member, by requisition, newest first. */
    private Backend.Reply issues(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Apply> rows = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (Apply a : s.Applies) {
            if (a.Kind == USE && a.ApplicantID.equals(req.param("UID")) && a.CID.equals(req.param("CID")) && !heldOf(a).isEmpty()) {
                rows.add(a);
                ids.add(a.ID);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Apply a : page(rows, ids, req.param("LastID"), Integer.parseInt(req.param("pageCnt")))) out.add(issueRow(a, heldOf(a)));
        return ok(listOrNull(out));
    }

    /** APP_OutLibrary_Detail?OID= : an issue record with its goods. Obj: ZiChanBean. */
    private Backend.Reply issueDetails(Backend.Req req) throws Backend.Refused {
        req.user();
        Apply a = apply(req.param("OID"), USE);
        List<Held> held = a == null ? new ArrayList<>() : heldOf(a);
        if (held.isEmpty()) return fail("领用记录不存在");
        Map<String, Object> m = issueRow(a, held);
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Held h : held) {
            Asset asset = asset(h.AID, null);
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("ID", h.ID);
            x.put("OID", a.ID);
            x.put("AID", h.AID);
            x.put("CID", h.CID);
            x.put("WHID", asset.WareHouseID);
            x.put("WareHouseName", asset.WareHouseName);
            x.put("AssetName", asset.Name);
            x.put("AssetModel", asset.Model);
            x.put("AssetBrand", asset.Brand);
            x.put("AssetImgs", asset.Imgs);
            x.put("AAT", typeOf(h));
            x.put("Status", typeOf(h) == 1 ? 0 : 2);
            x.put("OutCnt", h.Cnt);
            x.put("CreateDay", h.CreateDay);
            lines.add(x);
        }
        m.put("_Inventory_OutLibrary_Detail", lines);
        return ok(m);
    }
    //endregion

    //region reimbursements (报销) of ordinary expenses and of approved purchases' items
    /** The purchase line of that ID, or null. */
    private Line purchaseLine(String id, String staffId, String cid) {
        for (Apply a : s.Applies) {
            if (a.Kind != PURCHASE || a.Status != 1 || !a.ApplicantID.equals(staffId) || !a.CID.equals(cid)) continue;
            for (Line l : a.Lines) if (l.ID.equals(id)) return l;
        }
        return null;
    }

    /** SQ_GetPurchase_detail?StaffID=&CID= : the items of the staff member's approved purchases no reimbursement claims. Obj: CaiGouBaoXiao[]. */
    private Backend.Reply claimable(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Apply a : s.Applies) {
            if (a.Kind != PURCHASE || a.Status != 1 || !a.ApplicantID.equals(req.param("StaffID")) || !a.CID.equals(req.param("CID"))) continue;
            for (Line l : a.Lines) {
                if (l.Claimed) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("ID", l.ID);
                m.put("IPID", a.ID);
                m.put("IPDID", l.ID);
                m.put("CID", a.CID);
                m.put("StaffID", a.ApplicantID);
                m.put("Context", l.Context);
                m.put("Brand", l.Brand);
                m.put("Model", l.Model);
                m.put("Money", Double.parseDouble(l.Money));
                m.put("Cnt", l.Cnt);
                m.put("TCnt", (int) l.Cnt);
                m.put("Status", a.Status);
                m.put("CreateDay", a.CreateDay);
                list.add(m);
            }
        }
        return ok(list);
    }

    /** After a reimbursement is cancelled or refused, its purchase items may be claimed again. */
    private Backend.Reply claim(Backend.Reply reply, String id) {
        Apply a = apply(id, REIMBURSE);
        if (a != null && (a.Status == 2 || a.Status == 3)) {
            for (Line l : a.Lines) {
                for (Apply p : s.Applies) {
                    if (p.Kind == PURCHASE) for (Line x : p.Lines) if (x.ID.equals(l.IPDID)) x.Claimed = false;
                }
            }
        }
        return reply;
    }

    /** SQ_CreateApplyFor (Reimbursement {CID, ApplicantID, ApplicantName, Tel, Remark}, Reimbursement_Detail, Reimbursement_Staff). */
    private Backend.Reply reimburse(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        JsonObject head = JsonParser.parseString(req.param("Reimbursement")).getAsJsonObject();
        Apply a = new Apply();
        a.Kind = REIMBURSE;
        a.ID = "bx" + (next++);
        a.CID = str(head, "CID");
        a.ApplicantID = str(head, "ApplicantID");
        a.ApplicantName = str(head, "ApplicantName");
        a.Tel = str(head, "Tel");
        a.Remark = str(head, "Remark");
        if (!a.ApplicantID.equals(u.Id)) return fail("申请人不符");
        if (a.Remark.isEmpty()) return fail("请填写报销说明");
        a.CreateDay = now();
        a.Number = "BX" + a.CreateDay.replaceAll("[^0-9]", "") + next;
        List<Line> claimed = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(req.param("Reimbursement_Detail")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Line l = new Line();
            l.ID = "l" + (next++);
            l.Context = str(o, "Context");
            l.Remark = str(o, "Remark");
            l.PDate = str(o, "PDate");
            l.Money = str(o, "Money");
            l.Types = Integer.parseInt(str(o, "Types"));
            if (l.Types == 2) {
                Line item = purchaseLine(str(o, "TID"), u.Id, a.CID);
                if (item == null || item.Claimed || claimed.contains(item)) return fail("该采购物品不能报销");
                l.IPDID = item.ID;
                l.Money = String.valueOf(Double.parseDouble(item.Money) * item.Cnt);
                claimed.add(item);
            } else if (l.Context.isEmpty() || l.PDate.isEmpty()) {
                return fail("请填写完所有内容项");
            }
            Double.parseDouble(l.Money);
            a.Lines.add(l);
        }
        if (a.Lines.isEmpty()) return fail("明细不能为空");
        for (JsonElement e : JsonParser.parseString(req.param("Reimbursement_Staff")).getAsJsonArray()) {
            Approval p = new Approval();
            p.ApprovalID = str(e.getAsJsonObject(), "StaffID");
            p.ApprovalName = str(e.getAsJsonObject(), "StaffName");
            a.Approvals.add(p);
        }
        if (a.Approvals.isEmpty()) return fail("审批人不能为空");
        for (Line item : claimed) item.Claimed = true;
        a.Opers.add(oper("提交申请", u.Id, u.Name, a.Remark));
        s.Applies.add(0, a);
        return ok(a.ID);
    }

    /** SQ_GetMyApplication_List?StaffID=&CID=&LastID= : my reimbursements in the community. Obj: CaiGouBean[]. */
    private Backend.Reply reimbursements(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Apply> rows = new ArrayList<>();
        for (Apply a : s.Applies) {
            if (a.Kind == REIMBURSE && a.ApplicantID.equals(req.param("StaffID")) && a.CID.equals(req.param("CID"))) rows.add(a);
        }
        return listPage(req, rows);
    }

    /** SQ_GetApplication_Info?ID=&CID= : a reimbursement with its expenses, approvers and history (CaiGouDetailsBean). */
    private Backend.Reply reimbursementInfo(Backend.Req req) throws Backend.Refused {
        req.user();
        Apply a = apply(req.param("ID"), REIMBURSE);
        if (a == null || !a.CID.equals(req.param("CID"))) return fail("申请不存在");
        Map<String, Object> m = row(a);
        Model.User applicant = b.userById(a.ApplicantID);
        m.put("ApplicantImg", applicant == null ? "" : applicant.Image);
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Line l : a.Lines) {
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("ID", l.ID);
            x.put("CID", a.CID);
            x.put("ReimbursementID", a.ID);
            x.put("TID", l.IPDID);
            x.put("Context", l.Context);
            x.put("Remark", l.Remark);
            x.put("PDate", l.PDate);
            x.put("Money", Double.parseDouble(l.Money));
            x.put("Types", l.Types);
            lines.add(x);
        }
        m.put("Reimbursement_Detail_List", lines);
        List<Map<String, Object>> staff = new ArrayList<>();
        for (Approval p : a.Approvals) {
            Model.User u = b.userById(p.ApprovalID);
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("ID", a.ID + "-" + p.ApprovalID);
            x.put("CID", a.CID);
            x.put("ReimbursementID", a.ID);
            x.put("StaffID", p.ApprovalID);
            x.put("StaffName", p.ApprovalName);
            x.put("StaffTel", u == null ? "" : u.Tel);
            x.put("StaffImg", u == null ? "" : u.Image);
            x.put("ISApproval", p.IsApproval);
            staff.add(x);
        }
        m.put("Reimbursement_Staff_List", staff);
        List<Map<String, Object>> opers = new ArrayList<>();
        for (int i = 0; i < a.Opers.size(); i++) {
            Map<String, Object> x = operRow(a, a.Opers.get(i), i);
            x.put("ReimbursementID", a.ID);
            opers.add(x);
        }
        m.put("Reimbursement_Oper_List", opers);
        return ok(m);
    }
    //endregion

    //region missed-patrol applications (旷巡申请, on the tasks of NewPollingApi)
    /** Whether a task's device row is in an application pending or approved. */
    private boolean appliedFor(String ndid) {
        for (PatrolApply a : s.PatrolApplies) {
            if (a.Status == 3) continue;
            for (PatrolLine l : a.Lines) if (l.TaskDetailerID.equals(ndid)) return true;
        }
        return false;
    }

    /** A task's devices not inspected and not yet applied for, once it is over (NewPolling status 4). */
    private List<Map<String, Object>> missed(NewPollingApi.Task t) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (b.newPolling.status(t, LocalDateTime.now()) != 4) return list;
        for (Map<String, Object> d : b.newPolling.openDevices(t)) if (!appliedFor((String) d.get("ID"))) list.add(d);
        return list;
    }

    /** GetApplyForPatrolTask?CID=&StaffID= : the tasks the staff member leads that are over with devices missed. Obj: NewPolling_TaskList[] or null. */
    private Backend.Reply patrolTasks(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (NewPollingApi.Task t : b.newPolling.tasksOf(req.param("StaffID"), req.param("CID"))) {
            List<Map<String, Object>> devices = missed(t);
            if (!req.param("StaffID").equals(t.Principal) || devices.isEmpty()) continue;
            Map<String, Object> m = b.newPolling.head(t, LocalDateTime.now());
            m.put("Inspection_NewTask_Detailer_List", devices);
            list.add(m);
        }
        return ok(listOrNull(list));
    }

    private static Map<String, String> patrolOper(String oper, Model.User u, String remark) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("Oper", oper);
        m.put("StaffID", u.Id);
        m.put("StaffName", u.Name);
        m.put("StaffTel", u.Tel);
        m.put("CreateDate", now());
        m.put("Remark", remark);
        return m;
    }

    /** SubmitApplyForPatrol (Tasks [{TaskMainID, TaskDetailerID}], Approvers [{StaffID}]): the principal applies for missed devices. */
    private Backend.Reply patrolApply(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        if (!u.Id.equals(req.param("StaffID"))) return fail("申请人不符");
        if (req.param("Remark").trim().isEmpty()) return fail("请填写旷巡申请原因");
        PatrolApply a = new PatrolApply();
        a.ID = "kx" + (next++);
        a.CID = req.param("CID");
        a.StaffID = u.Id;
        a.StaffName = u.Name;
        a.StaffTel = u.Tel;
        a.Remark = req.param("Remark");
        a.CreateDate = now();
        a.OrderNumber = "KX" + a.CreateDate.replaceAll("[^0-9]", "") + next;
        for (JsonElement e : JsonParser.parseString(req.param("Tasks")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            NewPollingApi.Task t = b.newPolling.task(str(o, "TaskMainID"));
            if (t == null || !t.CID.equals(a.CID) || !u.Id.equals(t.Principal)) return fail("没有该巡检任务");
            Map<String, Object> device = null;
            for (Map<String, Object> d : missed(t)) if (d.get("ID").equals(str(o, "TaskDetailerID"))) device = d;
            if (device == null) return fail("该设备不能申请旷巡");
            PatrolLine l = new PatrolLine();
            l.TaskMainID = t.ID;
            l.TaskMainName = t.Title;
            l.TaskDetailerID = (String) device.get("ID");
            l.TaskDetailerName = (String) device.get("FName");
            Map<String, Object> head = b.newPolling.head(t, LocalDateTime.now());
            l.TaskBegindate = (String) head.get("BeginDate");
            l.TaskEnddate = (String) head.get("EndDate");
            a.Lines.add(l);
        }
        if (a.Lines.isEmpty()) return fail("请选择需要申请的任务");
        for (JsonElement e : JsonParser.parseString(req.param("Approvers")).getAsJsonArray()) {
            Model.User p = b.userById(str(e.getAsJsonObject(), "StaffID"));
            if (p == null) return fail("审批人不存在");
            Map<String, String> m = new LinkedHashMap<>();
            m.put("StaffID", p.Id);
            m.put("StaffName", p.Name);
            m.put("StaffTel", p.Tel);
            m.put("Status", "0");
            a.Approvers.add(m);
        }
        if (a.Approvers.isEmpty()) return fail("请选择审批人");
        a.Opers.add(patrolOper("提交申请", u, a.Remark));
        s.PatrolApplies.add(0, a);
        return ok(true);
    }

    private PatrolApply patrol(String id) {
        for (PatrolApply a : s.PatrolApplies) if (a.ID.equals(id)) return a;
        return null;
    }

    /** An application as MY_KXSH, with its devices, approvers and history. */
    private Map<String, Object> patrolRow(PatrolApply a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ID", a.ID);
        m.put("CID", a.CID);
        m.put("OrderNumber", a.OrderNumber);
        m.put("StaffID", a.StaffID);
        m.put("StaffName", a.StaffName);
        m.put("StaffTel", a.StaffTel);
        m.put("Status", a.Status);
        m.put("CreateDate", a.CreateDate);
        m.put("Remark", a.Remark);
        List<Map<String, Object>> lines = new ArrayList<>();
        for (PatrolLine l : a.Lines) {
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("ID", a.ID + "-" + l.TaskDetailerID);
            x.put("CID", a.CID);
            x.put("ApplyForPatrolID", a.ID);
            x.put("TaskMainID", l.TaskMainID);
            x.put("TaskMainName", l.TaskMainName);
            x.put("TaskDetailerID", l.TaskDetailerID);
            x.put("TaskDetailerName", l.TaskDetailerName);
            x.put("TaskBegindate", l.TaskBegindate);
            x.put("TaskEnddate", l.TaskEnddate);
            lines.add(x);
        }
        m.put("Inspection_ApplyForPatrol_Detailer_List", lines);
        m.put("Inspection_ApplyForPatrol_Approver_List", withIds(a, a.Approvers, "p"));
        m.put("Inspection_ApplyForPatrol_Oper_List", withIds(a, a.Opers, "o"));
        return m;
    }

    private static List<Map<String, Object>> withIds(PatrolApply a, List<Map<String, String>> rows, String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> x = new LinkedHashMap<>(rows.get(i));
            x.put("ID", a.ID + "-" + kind + i);
            x.put("CID", a.CID);
            x.put("ApplyForPatrolID", a.ID);
            out.add(x);
        }
        return out;
    }

    private Backend.Reply patrolPage(Backend.Req req, List<PatrolApply> rows) {
        List<String> ids = new ArrayList<>();
        for (PatrolApply a : rows) ids.add(a.ID);
        List<Map<String, Object>> out = new ArrayList<>();
        for (PatrolApply a : page(rows, ids, req.param("LastID"), 10)) out.add(patrolRow(a));
        return ok(listOrNull(out));
    }

    /** GetMyApply?CID=&StaffID=&LastID= : the staff member's applications in the community, newest first. */
    private Backend.Reply patrolMine(Backend.Req req) throws Backend.Refused {
        req.user();
        List<PatrolApply> rows = new ArrayList<>();
        for (PatrolApply a : s.PatrolApplies) if (a.CID.equals(req.param("CID")) && a.StaffID.equals(req.param("StaffID"))) rows.add(a);
        return patrolPage(req, rows);
    }

    /** GetApplyDetails/{id}. */
    private Backend.Reply patrolDetails(Backend.Req req) throws Backend.Refused {
        req.user();
        PatrolApply a = patrol(req.tail);
        return a == null ? fail("申请不存在") : ok(patrolRow(a));
    }

    private static Map<String, String> approverOf(PatrolApply a, String staffId) {
        for (Map<String, String> p : a.Approvers) if (p.get("StaffID").equals(staffId)) return p;
        return null;
    }

    /** GetMyApproval?CID=&StaffID=&Type=&LastID= : Type 1 the pending ones the approver has not decided, 2 those they decided. */
    private Backend.Reply patrolWork(Backend.Req req) throws Backend.Refused {
        req.user();
        boolean done = req.param("Type").equals("2");
        List<PatrolApply> rows = new ArrayList<>();
        for (PatrolApply a : s.PatrolApplies) {
            Map<String, String> p = a.CID.equals(req.param("CID")) ? approverOf(a, req.param("StaffID")) : null;
            if (p == null) continue;
            if (done ? !p.get("Status").equals("0") : (p.get("Status").equals("0") && a.Status == 1)) rows.add(a);
        }
        return patrolPage(req, rows);
    }

    /** SubmitApproval (ID, StaffID, Remark, Status 2 agree / 3 refuse): a refusal refuses the application, the last agreement approves it. */
    private Backend.Reply patrolDecide(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        PatrolApply a = patrol(req.param("ID"));
        if (a == null) return fail("申请不存在");
        Map<String, String> p = approverOf(a, req.param("StaffID"));
        if (p == null || !u.Id.equals(req.param("StaffID"))) return fail("您不是该申请的审批人");
        if (!p.get("Status").equals("0") || a.Status != 1) return fail("该申请已处理");
        String status = req.param("Status");
        if (!status.equals("2") && !status.equals("3")) return fail("审批结果有误");
        p.put("Status", status);
        a.Opers.add(patrolOper(status.equals("2") ? "审批通过" : "审批拒绝", u, req.param("Remark")));
        if (status.equals("3")) {
            a.Status = 3;
        } else {
            boolean all = true;
            for (Map<String, String> x : a.Approvers) all &= x.get("Status").equals("2");
            if (all) a.Status = 2;
        }
        return ok(true);
    }
    //endregion
}
