package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.listOrNull;
import static backend.Backend.ok;

/**
 * Work orders (Orders_Services: WorkOrder/APP_WY_*), the chats' history and assignment
 * (Customer_Services: API/Communication/*, API/CustomerService/*), and the chats' SignalR hub at
 * BaseServices.mCommunicationUrl (port 9780): hubs "ComplainHub"/"RepairsHub" (JoinCommplain,
 * TextMessage, ImgMessage; pushes "SendMesg") and "chat" (bindConnection, sendMessage_Property;
 * pushes "sendMessage").
 *
 * The hub's protocol is the one the SignalA stand-in speaks, plain JSON over HTTP long polling:
 * signalr/connect (hubs) gives a ConnectionId; signalr/send (connectionId, hub, method, args as a
 * JSON array) calls a hub method, Obj its result; signalr/poll?connectionId= waits up to 20 s for
 * pushes, Obj [{"H": hub, "M": event, "A": [args]}]; signalr/disconnect ends the connection.
 * Seed: the "Orders" section (WorkOrders, Requests, ResidentChats, Modules).
 */
public final class OrdersApi {

    static final String[] STATUS_NAMES = {"待接受", "已接受", "已拒绝", "已完成"};

    /** A work order as the app's Order reads it, plus the assignee (UID) and its steps. */
    static final class WorkOrder {
        String ID, UID, OrderType, OrderTypeName, JSStatus, JSStatusName, Name, Tel, RoomName, CommunityId,
                Content, OrderNumber, CreateDay, AcceptDay, CompDay, StaffId, PDStaffID, PDStaffName, PDStaffTel,
                CLMoeny, RGMoeny, OrtherMoney, DYID;
        Sub wfRepairs, wfComplaint, wfInternalNews;
        transient List<Step> steps = new ArrayList<>();
        transient String refusal;

        Sub sub() {
            return wfRepairs != null ? wfRepairs : wfComplaint != null ? wfComplaint : wfInternalNews;
        }
    }

    /** The repair, complaint or internal report behind a work order (wfRepairs, ...). */
    static final class Sub {
        String ID, NodesID, NodesName, CommunityId, CommunityName, Rtype, RtypeName, ContentImg, Name, RoomId,
                ResidentId, OrderNumber, CreateDay, LastOptionDay, RoomName, Content, Tel;
        Boolean IsScore;
    }

    /** One step of a work order's timeline (CustomerServices). */
    static final class Step {
        String OperateDay, OperateName, NodesName, StaffName, StaffTel, Explain, Remark, ContentImg;
    }

    /** A resident's repair or complaint with its chat (Services, Communication, Assign). */
    static final class Request {
        String Id, Kind, StaffId, Content, Created, Status, PropertyId, CommunityID, ResidentId, ResidentName,
                ResidentImg;
        List<Message> Messages = new ArrayList<>();
    }

    /** One chat message (Entities.Communication). */
    static final class Message {
        String Id, From, To, Type, Content, Created, ResidentImg, ResidentName, CommunityId, PropertyId, Residentid;
        Boolean SendType;
    }

    /** A resident's conversation with the property (Steward, PropetryCommunication). */
    static final class ResidentChat {
        String ResidentId, ResidentName, ResidentImg, CommunityId, CommunityName, PropertyId;
        List<ResidentMessage> Messages = new ArrayList<>();
    }

    /** One message of it (Communication_Resident); Read: seen by the property. */
    static final class ResidentMessage {
        String name, avatar, time, message;
        Boolean isresident, Read;
    }

    static final class Extra {
        String[] Users;
        Model.Module Module;
    }

    static final class Seed {
        List<WorkOrder> WorkOrders = new ArrayList<>();
        List<Request> Requests = new ArrayList<>();
        List<ResidentChat> ResidentChats = new ArrayList<>();
        List<Extra> Modules = new ArrayList<>();
    }

    /** A hub connection: its hubs' groups and the pushes waiting for its next poll. */
    static final class Connection {
        final String id;
        final Map<String, String> groups = new HashMap<>();
        final List<Map<String, Object>> pending = new ArrayList<>();
        String staffId;

        Connection(String id) {
            this.id = id;
        }
    }

    private final Backend b;
    final List<WorkOrder> orders;
    final List<Request> requests;
    final List<ResidentChat> chats;
    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private int next = 1;

    OrdersApi(Backend b) {
        this.b = b;
        Seed seed = b.seedObject("Orders", Seed.class);
        if (seed == null) seed = new Seed();
        orders = seed.WorkOrders;
        requests = seed.Requests;
        chats = seed.ResidentChats;
        for (WorkOrder o : orders) {
            if (o.steps == null) o.steps = new ArrayList<>();
            step(o, "派单", o.PDStaffName, o.PDStaffTel, "工单已派给执行人", null, null, o.CreateDay);
        }
        // The screens these chats live on, joined to Home through the permission list.
        for (Extra e : seed.Modules) {
            b.account.modules.add(e.Module);
            for (String id : e.Users) b.userById(id).Permissions.add(e.Module.ID);
        }

        b.route("WorkOrder/APP_WY_GetMyWorkOrder", this::myOrders);
        b.route("WorkOrder/APP_WY_GetJSStatusCnt", this::statusCount);
        b.route("WorkOrder/APP_WY_GetWorkOrderInfo", this::orderInfo);
        b.route("WorkOrder/APP_WY_AcceptWorkOrder", this::accept);
        b.route("WorkOrder/APP_WY_NotAcceptWorkOrder", this::refuse);
        b.route("WorkOrder/APP_WY_TwoWorkOrder", this::handOn);
        b.route("WorkOrder/APP_WY_WorkOrderReport", this::report);
        b.route("WorkOrder/APP_WY_CompleteWorkOrder", this::complete);
        b.route("API/WFRepairs/GetOperateList", this::timeline);
        b.route("API/WFComplaint/GetOperateList", this::timeline);
        b.route("API/WFInternalNews/GetOperateList", this::timeline);

        b.route("API/CustomerService/GetRepairsList", req -> requestList(req, "repair"));
        b.route("API/CustomerService/GetComplainList", req -> requestList(req, "complaint"));
        b.route("API/CustomerService/GetInternalNews", req -> requestList(req, "internal"));
        b.route("API/CustomerService/AddSendEmployee", this::assign);
        b.route("API/Communication/GetCommunicationByCID", req -> chatHistory(req, "complaint"));
        b.route("API/Communication/GetCommunicationByRID", req -> chatHistory(req, "repair"));
        b.route("API/Communication/GetHistoryMsg", this::residentHistory);
        b.route("API/Communication/GetConversations", this::conversations);

        b.route("signalr/connect", this::connect);
        b.route("signalr/send", this::send);
        b.route("signalr/poll", this::poll);
        b.route("signalr/disconnect", req -> {
            boolean known = connections.remove(req.param("connectionId")) != null;
            b.notifyAll();
            return ok(known);
        });
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private void step(WorkOrder o, String name, String staff, String tel, String explain, String remark, String images,
                      String day) {
        Step s = new Step();
        s.OperateDay = day == null ? now() : day;
        s.OperateName = name;
        s.NodesName = STATUS_NAMES[Integer.parseInt(o.JSStatus)];
        s.StaffName = staff;
        s.StaffTel = tel;
        s.Explain = explain;
        s.Remark = remark;
        s.ContentImg = images;
        o.steps.add(s);
    }

    private WorkOrder order(String id) {
        for (WorkOrder o : orders) if (o.ID.equals(id)) return o;
        return null;
    }

    private void setStatus(WorkOrder o, int status) {
        o.JSStatus = String.valueOf(status);
        o.JSStatusName = STATUS_NAMES[status];
        Sub sub = o.sub();
        sub.NodesName = o.JSStatusName;
        sub.LastOptionDay = now();
        if (status == 3) sub.NodesID = "4";
    }

    //region work orders
    /** APP_WY_GetMyWorkOrder?JSStatus&UID&LastID&PageCnt: the staff's orders of a status, newest first. */
    private Backend.Reply myOrders(Backend.Req req) throws Backend.Refused {
        req.user();
        List<WorkOrder> list = new ArrayList<>();
        for (WorkOrder o : orders) {
            if (o.UID.equals(req.param("UID")) && o.JSStatus.equals(req.param("JSStatus"))) list.add(o);
        }
        list.sort(Comparator.comparing((WorkOrder o) -> o.CreateDay).reversed());
        int from = 0;
        String last = req.param("LastID");
        for (int i = 0; i < list.size(); i++) if (list.get(i).ID.equals(last)) from = i + 1;
        int count = req.param("PageCnt").isEmpty() ? 10 : Integer.parseInt(req.param("PageCnt"));
        return ok(listOrNull(list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()))));
    }

    /** APP_WY_GetJSStatusCnt?JSStatus&UID: how many of the staff's orders have the status. */
    private Backend.Reply statusCount(Backend.Req req) throws Backend.Refused {
        req.user();
        int n = 0;
        for (WorkOrder o : orders) {
            if (o.UID.equals(req.param("UID")) && o.JSStatus.equals(req.param("JSStatus"))) n++;
        }
        return ok(n);
    }

    private Backend.Reply orderInfo(Backend.Req req) throws Backend.Refused {
        req.user();
        WorkOrder o = order(req.param("ID"));
        return o == null ? fail("工单不存在") : ok(o);
    }

    /** The caller's order ID, assigned to UID (the caller), in the given status; else null and why. */
    private WorkOrder mine(Backend.Req req, String status, String[] why) throws Backend.Refused {
        Model.User u = req.user();
        WorkOrder o = order(req.param("ID"));
        if (o == null) why[0] = "工单不存在";
        else if (!o.UID.equals(req.param("UID")) || !u.Id.equals(o.UID)) why[0] = "该工单未派给您";
        else if (!o.JSStatus.equals(status)) why[0] = "工单" + o.JSStatusName + "，不能操作";
        else return o;
        return null;
    }

    private Backend.Reply accept(Backend.Req req) throws Backend.Refused {
        String[] why = new String[1];
        WorkOrder o = mine(req, "0", why);
        if (o == null) return fail(why[0]);
        Model.User u = req.user();
        o.AcceptDay = now();
        o.StaffId = u.Id;
        setStatus(o, 1);
        step(o, "接受工单", u.Name, u.Tel, "执行人已接受工单", null, null, null);
        return ok(null);
    }

    /** APP_WY_NotAcceptWorkOrder (ID, UID, REMARK): refuses a waiting order with a reason. */
    private Backend.Reply refuse(Backend.Req req) throws Backend.Refused {
        if (req.param("REMARK").trim().isEmpty()) return fail("请输入拒绝工单原因");
        String[] why = new String[1];
        WorkOrder o = mine(req, "0", why);
        if (o == null) return fail(why[0]);
        Model.User u = req.user();
        o.refusal = req.param("REMARK");
        setStatus(o, 2);
        step(o, "拒绝工单", u.Name, u.Tel, "拒绝原因：" + o.refusal, null, null, null);
        return ok(null);
    }

    /** APP_WY_TwoWorkOrder (ID, UID, jsonstr {Name, StaffId, TEL}): hands the order to another staff member. */
    private Backend.Reply handOn(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        WorkOrder o = order(req.param("ID"));
        if (o == null) return fail("工单不存在");
        if (!o.UID.equals(u.Id) || !o.UID.equals(req.param("UID"))) return fail("该工单未派给您");
        if (!o.JSStatus.equals("0") && !o.JSStatus.equals("1")) return fail("工单" + o.JSStatusName + "，不能转派");
        if ("4".equals(o.sub().NodesID)) return fail("该工单不能二次派单");
        JsonObject to;
        try {
            to = JsonParser.parseString(req.param("jsonstr")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("参数错误");
        }
        Model.User staff = b.userById(to.has("StaffId") ? to.get("StaffId").getAsString() : "");
        if (staff == null || !staff.Pid.equals(u.Pid)) return fail("员工不存在");
        if (staff.Id.equals(u.Id)) return fail("不能派给自己");
        o.PDStaffID = u.Id;
        o.PDStaffName = u.Name;
        o.PDStaffTel = u.Tel;
        o.UID = staff.Id;
        o.StaffId = null;
        o.AcceptDay = null;
        setStatus(o, 0);
        step(o, "二次派单", u.Name, u.Tel, "转派给 " + staff.Name, null, null, null);
        b.common.addRedDot(staff.Id, 0);
        return ok(null);
    }

    private String images(String ids) {
        if (ids.isEmpty()) return "";
        for (String id : ids.split(",")) if (!b.common.files.containsKey(id)) return null;
        return ids;
    }

    /** APP_WY_WorkOrderReport (ID, UID, REMARK, REMARKIMG): a progress report on an accepted order. */
    private Backend.Reply report(Backend.Req req) throws Backend.Refused {
        if (req.param("REMARK").trim().isEmpty()) return fail("请填写报备内容");
        String[] why = new String[1];
        WorkOrder o = mine(req, "1", why);
        if (o == null) return fail(why[0]);
        String imgs = images(req.param("REMARKIMG"));
        if (imgs == null) return fail("图片不存在");
        Model.User u = req.user();
        step(o, "报备", u.Name, u.Tel, req.param("REMARK"), imgs.isEmpty() ? null : "图片" + imgs.split(",").length + "张", imgs, null);
        return ok(null);
    }

    /** APP_WY_CompleteWorkOrder (ID, UID, REMARK, CLMoney, RGMoney, OrtherMoney, REMARKIMG). */
    private Backend.Reply complete(Backend.Req req) throws Backend.Refused {
        if (req.param("REMARK").trim().isEmpty()) return fail("请输入完成内容");
        String[] why = new String[1];
        WorkOrder o = mine(req, "1", why);
        if (o == null) return fail(why[0]);
        String imgs = images(req.param("REMARKIMG"));
        if (imgs == null) return fail("图片不存在");
        for (String fee : new String[]{"CLMoney", "RGMoney", "OrtherMoney"}) {
            if (!req.param(fee).matches("\\d+(\\.\\d{1,2})?")) return fail("费用格式不正确");
        }
        Model.User u = req.user();
        o.CLMoeny = req.param("CLMoney");
        o.RGMoeny = req.param("RGMoney");
        o.OrtherMoney = req.param("OrtherMoney");
        o.CompDay = now();
        setStatus(o, 3);
        step(o, "处理完成", u.Name, u.Tel, req.param("REMARK"), imgs.isEmpty() ? null : "图片" + imgs.split(",").length + "张", imgs, null);
        return ok(null);
    }

    /** GetOperateList/{sub id}?isDesc: the work order's steps. */
    private Backend.Reply timeline(Backend.Req req) throws Backend.Refused {
        req.user();
        for (WorkOrder o : orders) {
            if (o.sub() != null && o.sub().ID.equals(req.tail)) {
                List<Step> list = new ArrayList<>(o.steps);
                if (Boolean.parseBoolean(req.param("isDesc"))) java.util.Collections.reverse(list);
                return ok(list);
            }
        }
        return null; // another module's row
    }

    /** The steps of an order (for a tester). */
    public List<String> steps(String orderId) {
        synchronized (b) {
            List<String> out = new ArrayList<>();
            for (Step s : order(orderId).steps) out.add(s.OperateName + ":" + s.Explain + ":" + s.ContentImg);
            return out;
        }
    }
    //endregion

    //region requests and their chats
    private Request request(String id) {
        for (Request r : requests) if (r.Id.equals(id)) return r;
        return null;
    }

    /** GetRepairsList/{staffId}?lastId= (and complaints, internal reports): CustomerServices rows. */
    private Backend.Reply requestList(Backend.Req req, String kind) throws Backend.Refused {
        req.user();
        List<Map<String, Object>> list = new ArrayList<>();
        boolean after = req.param("lastId").isEmpty();
        List<Request> mine = new ArrayList<>();
        for (Request r : requests) if (r.Kind.equals(kind) && r.StaffId.equals(req.tail)) mine.add(r);
        mine.sort(Comparator.comparing((Request r) -> r.Created).reversed());
        for (Request r : mine) {
            if (!after) {
                after = r.Id.equals(req.param("lastId"));
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Id", r.Id);
            m.put("Content", r.Content);
            m.put("Created", r.Created);
            m.put("Status", r.Status);
            m.put("PropertyId", r.PropertyId);
            m.put("CommunityID", r.CommunityID);
            m.put("ResidentId", r.ResidentId);
            m.put("Name", r.ResidentName);
            if (list.size() < 10) list.add(m);
        }
        return ok(listOrNull(list));
    }

    /** AddSendEmployee (Id, StaffId, StaffName, StaffTel, Content, Type 0 complaint/1 repair/2 internal, Pid). */
    private Backend.Reply assign(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        Request r = request(req.param("Id"));
        String kind = req.param("Type").equals("0") ? "complaint" : req.param("Type").equals("1") ? "repair" : "internal";
        if (r == null || !r.Kind.equals(kind)) return fail("服务单不存在");
        Model.User staff = b.userById(req.param("StaffId"));
        if (staff == null || !staff.Pid.equals(u.Pid) || !staff.Pid.equals(req.param("Pid"))) return fail("员工不存在");
        r.StaffId = staff.Id;
        r.Status = "1";
        b.common.addRedDot(staff.Id, kind.equals("repair") ? 6 : kind.equals("complaint") ? 7 : 8);
        return ok(null);
    }

    /** GetCommunicationByCID/{id}?lastId= and ByRID: a request's chat after lastId. */
    private Backend.Reply chatHistory(Backend.Req req, String kind) throws Backend.Refused {
        req.user();
        Request r = request(req.tail);
        if (r == null || !r.Kind.equals(kind)) return fail("服务单不存在");
        List<Message> list = new ArrayList<>();
        boolean after = req.param("lastId").isEmpty();
        for (Message m : r.Messages) {
            if (after) list.add(m);
            else after = m.Id.equals(req.param("lastId"));
        }
        return ok(listOrNull(list));
    }

    /** Stores a chat message on a request and pushes it to the request's group as "SendMesg". */
    private Message say(Request r, boolean resident, String type, String content, String from) {
        Message m = new Message();
        m.Id = "m" + (next++);
        m.SendType = resident;
        m.Type = type;
        m.Content = content;
        m.Created = now();
        m.From = from;
        m.To = resident ? r.StaffId : r.ResidentId;
        m.ResidentName = resident ? r.ResidentName : b.userById(from).Name;
        m.ResidentImg = resident ? r.ResidentImg : b.userById(from).Image;
        m.CommunityId = r.CommunityID;
        m.PropertyId = r.PropertyId;
        m.Residentid = r.ResidentId;
        r.Messages.add(m);
        JsonObject data = new JsonObject();
        data.addProperty("SendType", String.valueOf(resident));
        data.addProperty("Content", content);
        data.addProperty("RedDot", type);
        data.addProperty("Name", m.ResidentName);
        data.addProperty("Img", m.ResidentImg == null ? "" : m.ResidentImg);
        data.addProperty("From", from);
        data.addProperty("Created", m.Created.replace('T', ' '));
        JsonObject wrapped = new JsonObject();
        wrapped.add("data", data);
        push(r.Kind.equals("complaint") ? "ComplainHub" : "RepairsHub", r.Id, "SendMesg", wrapped.toString());
        return m;
    }

    /** The resident of a request writes in its chat (the residents' app, for a tester). */
    public void residentSays(String requestId, String text) {
        synchronized (b) {
            Request r = request(requestId);
            say(r, true, "TEXT", text, r.ResidentId);
        }
    }
    //endregion

    //region residents' conversations
    private ResidentChat chat(String residentId, String communityId) {
        for (ResidentChat c : chats) {
            if (c.ResidentId.equals(residentId) && c.CommunityId.equals(communityId)) return c;
        }
        return null;
    }

    /** GetHistoryMsg?residentId&communityId&propertyId: the conversation; marks it read. */
    private Backend.Reply residentHistory(Backend.Req req) throws Backend.Refused {
        req.user();
        ResidentChat c = chat(req.param("residentId"), req.param("communityId"));
        if (c == null || !c.PropertyId.equals(req.param("propertyId"))) return ok(null);
        for (ResidentMessage m : c.Messages) m.Read = true;
        return ok(listOrNull(c.Messages));
    }

    /** GetConversations/{propertyId}: each resident's last message and unread count. Obj: Stewards[]. */
    private Backend.Reply conversations(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (ResidentChat c : chats) {
            if (!c.PropertyId.equals(req.tail) || !u.Communities.contains(c.CommunityId) || c.Messages.isEmpty()) continue;
            ResidentMessage last = c.Messages.get(c.Messages.size() - 1);
            int unread = 0;
            for (ResidentMessage m : c.Messages) if (Boolean.TRUE.equals(m.isresident) && !Boolean.TRUE.equals(m.Read)) unread++;
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("Id", c.ResidentId + "-" + c.CommunityId);
            s.put("Residentid", c.ResidentId);
            s.put("ResidentName", c.ResidentName);
            s.put("ResidentImg", c.ResidentImg);
            s.put("CommunityId", c.CommunityId);
            s.put("CommunityName", c.CommunityName);
            s.put("PropertyId", c.PropertyId);
            s.put("Content", last.message);
            s.put("Created", last.time.substring(5, 16));
            s.put("NoReadCount", unread);
            list.add(s);
        }
        list.sort(Comparator.comparing((Map<String, Object> s) -> (String) s.get("Created")).reversed());
        return ok(listOrNull(list));
    }

    private void chatSay(ResidentChat c, boolean resident, String name, String avatar, String text) {
        ResidentMessage m = new ResidentMessage();
        m.name = name;
        m.avatar = avatar == null ? "" : avatar;
        m.time = now().replace('T', ' ');
        m.message = text;
        m.isresident = resident;
        m.Read = !resident || listening("chat", c.CommunityId);
        c.Messages.add(m);
        JsonObject o = new JsonObject();
        o.addProperty("avatar", m.avatar);
        o.addProperty("isresident", String.valueOf(resident));
        o.addProperty("name", name);
        o.addProperty("message", text);
        o.addProperty("time", m.time);
        push("chat", c.CommunityId, "sendMessage", o.toString());
    }

    /** A resident writes to the property (the residents' app, for a tester). */
    public void residentChats(String residentId, String communityId, String text) {
        synchronized (b) {
            ResidentChat c = chat(residentId, communityId);
            chatSay(c, true, c.ResidentName, c.ResidentImg, text);
        }
    }
    //endregion

    //region the hub
    private boolean listening(String hub, String group) {
        for (Connection c : connections.values()) if (group.equals(c.groups.get(hub))) return true;
        return false;
    }

    /** Whether a connection has joined the hub's group (a request id, a community id), for a tester. */
    public boolean joined(String hub, String group) {
        synchronized (b) {
            return listening(hub, group);
        }
    }

    private void push(String hub, String group, String event, String arg) {
        for (Connection c : connections.values()) {
            if (!group.equals(c.groups.get(hub))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("H", hub);
            m.put("M", event);
            m.put("A", java.util.Collections.singletonList(arg));
            c.pending.add(m);
        }
        b.notifyAll();
    }

    private Backend.Reply connect(Backend.Req req) {
        Connection c = new Connection("cn" + (next++) + "-" + Backend.newToken().substring(0, 8));
        connections.put(c.id, c);
        Backend.log("hub connection " + c.id + " for " + req.param("hubs"));
        return ok(c.id);
    }

    /** send (connectionId, hub, method, args): calls a hub method. */
    private Backend.Reply send(Backend.Req req) throws Backend.Refused {
        Connection c = connections.get(req.param("connectionId"));
        if (c == null) return fail("连接已断开");
        List<String> a = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(req.param("args")).getAsJsonArray()) {
            a.add(e.isJsonNull() ? "" : e.getAsString());
        }
        String hub = req.param("hub"), method = req.param("method");
        if (hub.equals("ComplainHub") || hub.equals("RepairsHub")) {
            String kind = hub.equals("ComplainHub") ? "complaint" : "repair";
            Request r = a.isEmpty() ? null : request(a.get(0));
            if (r == null || !r.Kind.equals(kind)) return fail("服务单不存在");
            switch (method) {
                case "JoinCommplain":
                    if (a.size() < 2 || b.userById(a.get(1)) == null) return fail("员工不存在");
                    c.groups.put(hub, r.Id);
                    c.staffId = a.get(1);
                    return ok(true);
                case "TextMessage":
                case "ImgMessage":
                    if (a.size() < 3 || !r.Id.equals(c.groups.get(hub)) || !a.get(2).equals(c.staffId)) return fail("未加入该服务单");
                    if (a.get(1).trim().isEmpty()) return fail("消息不能为空");
                    if (method.equals("ImgMessage") && !b.common.files.containsKey(a.get(1))) return fail("图片不存在");
                    say(r, false, method.equals("ImgMessage") ? "IMG" : "TEXT", a.get(1), a.get(2));
                    return ok(true);
                default:
                    return fail("没有该方法：" + method);
            }
        }
        if (hub.equals("chat")) {
            switch (method) {
                case "bindConnection":
                    if (a.isEmpty() || b.common.place(b.common.communities, a.get(0)) == null) return fail("小区不存在");
                    c.groups.put(hub, a.get(0));
                    return ok(true);
                case "sendMessage_Property":
                    if (a.size() < 5) return fail("参数错误");
                    ResidentChat chat = chat(a.get(1), a.get(0));
                    Model.User staff = b.userById(a.get(2));
                    if (chat == null || !chat.PropertyId.equals(a.get(3))) return fail("会话不存在");
                    if (staff == null || !staff.Pid.equals(chat.PropertyId)) return fail("员工不存在");
                    if (a.get(4).trim().isEmpty()) return fail("消息不能为空");
                    chatSay(chat, false, staff.Name, staff.Image, a.get(4));
                    return ok(true);
                default:
                    return fail("没有该方法：" + method);
            }
        }
        return fail("没有该集线器：" + hub);
    }

    /** poll?connectionId= : the pushes waiting, after at most 20 s (the Backend's lock is let go meanwhile). */
    private Backend.Reply poll(Backend.Req req) throws InterruptedException {
        Connection c = connections.get(req.param("connectionId"));
        if (c == null) return fail("连接已断开");
        long end = System.currentTimeMillis() + 20000;
        while (c.pending.isEmpty() && connections.containsKey(c.id) && System.currentTimeMillis() < end) {
            b.wait(Math.max(1, end - System.currentTimeMillis()));
        }
        List<Map<String, Object>> out = new ArrayList<>(c.pending);
        c.pending.clear();
        return ok(out);
    }
    //endregion
}
