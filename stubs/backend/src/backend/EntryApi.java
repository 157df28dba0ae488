package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Backend.fail;
import static backend.Backend.listOrNull;
import static backend.Backend.ok;

/**
 * Entry management endpoints (OutInServices, 出入管理): visitor records (owners' visitors, of
 * identity 0 业主 / 1 家属 / 2 租户, and property guests, identity 3), goods passes, the status of
 * a scanned pass, letting a visitor in and out, releasing goods, invitations (a property guest's
 * pass, its id the QR code's text) and visitors registered at the gate; and the residents of a
 * room (also for face enrolment, with each resident's enrolled face from SettingsApi).
 *
 * Seed: the "Entry" section. Times there are relative to today: "-3 09:30" is three days ago at
 * 9:30, "0" today at midnight. A visitor pass: Status 0 invited, 1 in, 2 left, 3 expired (an
 * invitation not used by the end of its day); InputType 0 scanned pass, 1 registered at the gate.
 * A goods pass: Status 1 applied, 2 approved, 3 released, 4 void.
 */
final class EntryApi {

    /** A visitor record (VisitorRecordInfo, InviteRecord). */
    static final class Visit {
        String Id;
        String CommunityId;
        String RoomId;
        String RoomNo;
        Integer IdentityType;
        Integer InputType;
        Integer Status;
        String SponsorId;
        String SponsorName;
        String SponsorTel;
        String InviterName;
        String InviterTel;
        String Reasons;
        Boolean IsDriving = false;
        String CarNo = "";
        String Memo = "";
        String MemoOut = "";
        String PassInId;
        String PassInName;
        String PassOutId;
        String PassOutName;
        String Date;
        String TimeIn;
        String TimeOut;
        String Created;
        String DateStr;
        String TimeInStr;
        String TimeOutStr;
        String CreatedStr;
    }

    /** A goods pass (GoodsOutInInfo). */
    static final class Goods {
        String Id;
        String CommunityId;
        String RoomId;
        String RoomNo;
        Integer IdentityType;
        Integer Status;
        String ResidentName;
        String ResidentTel;
        String SponsorId;
        String SponsorName;
        String Reasons;
        String Goods;
        String ApproveId;
        String ApproveName;
        String ApproveTime;
        String PassId;
        String PassName;
        String PassTime;
        String PassMemo;
        String Date;
        String Created;
        String DateStr;
        String ApproveTimeStr;
        String PassTimeStr;
        String CreatedStr;
    }

    /** A resident of a room: Type 0 业主, 1 家属, 2 租户. */
    static final class Resident {
        String Id;
        String RoomId;
        Integer Type;
        String Name;
        String Tel;
        String Image;
    }

    private static final class Seed {
        List<Resident> Residents = new ArrayList<>();
        List<Visit> Visitors = new ArrayList<>();
        List<Goods> Goods = new ArrayList<>();
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern RELATIVE = Pattern.compile("(-?\\d+)(?: (\\d\\d:\\d\\d))?");
    private static final String[] GROUPS = {"业主", "家属", "租户"};

    private final Backend b;
    private final Seed seed;
    private int next = 1;

    EntryApi(Backend b) {
        this.b = b;
        Seed s = b.seedObject("Entry", Seed.class);
        seed = s == null ? new Seed() : s;
        for (Visit v : seed.Visitors) {
            v.Date = when(v.Date);
            v.TimeIn = when(v.TimeIn);
            v.TimeOut = when(v.TimeOut);
            v.Created = when(v.Created);
        }
        for (Goods g : seed.Goods) {
            g.Date = when(g.Date);
            g.ApproveTime = when(g.ApproveTime);
            g.PassTime = when(g.PassTime);
            g.Created = when(g.Created);
        }

        b.route("API/InOut/Men/GetByStaffIdAndIdentityOrderByTimeIn", this::visitorsOfStaff);
        b.route("API/InOut/Men/GetByStaffIdOrderByTimeIn", this::visitorsOfStaff);
        b.route("API/InOut/Men/GetBySponsorId", this::invitations);
        b.route("API/InOut/Men/GetById", req -> {
            req.user();
            Visit v = visit(req.tail);
            return v == null ? fail("没有该访客记录") : ok(stamp(v));
        });
        b.route("API/InOut/Goods/GetByStaffIdOrderByTimeIn", this::releasedGoods);
        b.route("API/InOut/Goods/GetById", req -> {
            req.user();
            Goods g = goods(req.tail);
            return g == null ? fail("没有该物品记录") : ok(stamp(g));
        });
        b.route("API/InOut/GetBusinessTypeById", this::businessType);
        b.route("API/InOut/Men/In", this::letIn);
        b.route("API/InOut/Men/Out", this::letOut);
        b.route("API/InOut/Goods/Out", this::release);
        b.route("API/InOut/Men/Add", this::invite);
        b.route("API/InOut/Men/AddMen", this::register);
        b.route("API/InOut/GetRoomAllResident", this::residents);
    }

    //region times
    /** A seed time relative to today ("-3 09:30", "0") as ISO; other text as it is. */
    static String when(String s) {
        if (s == null || s.isEmpty()) return null;
        Matcher m = RELATIVE.matcher(s);
        if (!m.matches()) return s;
        LocalTime t = m.group(2) == null ? LocalTime.MIDNIGHT : LocalTime.parse(m.group(2));
        return ISO.format(LocalDate.now().plusDays(Integer.parseInt(m.group(1))).atTime(t));
    }

    /** "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" (as the app sends them) as ISO, or null. */
    private static String iso(String s) {
        s = s == null ? "" : s.trim();
        if (s.matches("\\d{4}-\\d{2}-\\d{2}")) return s + "T00:00:00";
        if (s.matches("\\d{4}-\\d{2}-\\d{2}[ T]\\d{2}:\\d{2}:\\d{2}")) return s.replace(' ', 'T');
        return null;
    }

    private static String now() {
        return ISO.format(LocalDateTime.now().withNano(0));
    }

    /** An ISO time as the screens show it ("yyyy-MM-dd HH:mm"), or "". */
    private static String shown(String iso) {
        return iso == null ? "" : iso.substring(0, 16).replace('T', ' ');
    }

    private static boolean within(String iso, String from, String to) {
        return iso != null && (from == null || iso.compareTo(from) >= 0) && (to == null || iso.compareTo(to) <= 0);
    }
    //endregion

    //region records
    private Visit visit(String id) {
        for (Visit v : seed.Visitors) {
            if (v.Id.equals(id)) return expire(v);
        }
        return null;
    }

    private Goods goods(String id) {
        for (Goods g : seed.Goods) if (g.Id.equals(id)) return g;
        return null;
    }

    /** An invitation not used by the end of its day has expired. */
    private static Visit expire(Visit v) {
        if (v.Status == 0 && v.Date != null && v.Date.substring(0, 10).compareTo(LocalDate.now().toString()) < 0) v.Status = 3;
        return v;
    }

    private static Visit stamp(Visit v) {
        v.DateStr = v.Date == null ? "" : v.Date.substring(0, 10);
        v.TimeInStr = shown(v.TimeIn);
        v.TimeOutStr = shown(v.TimeOut);
        v.CreatedStr = shown(v.Created);
        return v;
    }

    private static Goods stamp(Goods g) {
        g.DateStr = g.Date == null ? "" : g.Date.substring(0, 10);
        g.ApproveTimeStr = shown(g.ApproveTime);
        g.PassTimeStr = shown(g.PassTime);
        g.CreatedStr = shown(g.Created);
        return g;
    }

    /**
     * One page of rows, newest first by the given time: the rows after lastId (from the start
     * when it is empty), at most pageSize.
     */
    private static <T> List<T> page(List<T> rows, Function<T, String> time, Function<T, String> id, Backend.Req req) {
        rows.sort(Comparator.comparing(time, Comparator.nullsLast(Comparator.reverseOrder())));
        int from = 0;
        String lastId = req.param("lastId");
        if (!lastId.isEmpty()) {
            from = rows.size();
            for (int i = 0; i < rows.size(); i++) {
                if (id.apply(rows.get(i)).equals(lastId)) from = i + 1;
            }
        }
        int size;
        try {
            size = Integer.parseInt(req.param("pageSize"));
        } catch (NumberFormatException e) {
            size = 10;
        }
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + Math.max(size, 0))));
    }
    //endregion

    /**
     * Men/GetByStaffIdAndIdentityOrderByTimeIn/{staffId}?identity=0,1,2&startDate=&endDate=&lastId=&pageSize=
     * (and Men/GetByStaffIdOrderByTimeIn/{staffId}, every identity): the visitors who came into
     * the staff member's communities in the range, latest first. Obj: VisitorRecordInfo[] or null.
     */
    private Backend.Reply visitorsOfStaff(Backend.Req req) throws Backend.Refused {
        req.user();
        Model.User staff = b.userById(req.tail);
        if (staff == null) return fail("用户不存在");
        List<String> identities = req.param("identity").isEmpty() ? null : List.of(req.param("identity").split(","));
        String from = iso(req.param("startDate")), to = iso(req.param("endDate"));
        List<Visit> rows = new ArrayList<>();
        for (Visit v : seed.Visitors) {
            if (!staff.Communities.contains(v.CommunityId) || !within(v.TimeIn, from, to)) continue;
            if (identities != null && !identities.contains(String.valueOf(v.IdentityType))) continue;
            rows.add(stamp(expire(v)));
        }
        return ok(listOrNull(page(rows, v -> v.TimeIn, v -> v.Id, req)));
    }

    /**
     * Men/GetBySponsorId/{sponsorId}?startDate=&endDate=&lastId=&pageSize=: the invitations the
     * staff member sent in the range, latest first. Obj: InviteRecord[] or null.
     */
    private Backend.Reply invitations(Backend.Req req) throws Backend.Refused {
        req.user();
        String from = iso(req.param("startDate")), to = iso(req.param("endDate"));
        List<Visit> rows = new ArrayList<>();
        for (Visit v : seed.Visitors) {
            if (req.tail.equals(v.SponsorId) && v.InputType == 0 && within(v.Created, from, to)) rows.add(stamp(expire(v)));
        }
        return ok(listOrNull(page(rows, v -> v.Created, v -> v.Id, req)));
    }

    /**
     * Goods/GetByStaffIdOrderByTimeIn/{staffId}?startDate=&endDate=&lastId=&pageSize=: the goods
     * released in the staff member's communities in the range, latest first. Obj: GoodsOutInInfo[] or null.
     */
    private Backend.Reply releasedGoods(Backend.Req req) throws Backend.Refused {
        req.user();
        Model.User staff = b.userById(req.tail);
        if (staff == null) return fail("用户不存在");
        String from = iso(req.param("startDate")), to = iso(req.param("endDate"));
        List<Goods> rows = new ArrayList<>();
        for (Goods g : seed.Goods) {
            if (g.Status == 3 && staff.Communities.contains(g.CommunityId) && within(g.PassTime, from, to)) rows.add(stamp(g));
        }
        return ok(listOrNull(page(rows, g -> g.PassTime, g -> g.Id, req)));
    }

    /**
     * GetBusinessTypeById/{id}: what a scanned code is. Obj: 1 a goods pass, 2 an owner's
     * visitor's pass, 3 a property guest's pass, -1 none of these.
     */
    private Backend.Reply businessType(Backend.Req req) throws Backend.Refused {
        req.user();
        if (goods(req.tail) != null) return ok(1);
        Visit v = visit(req.tail);
        if (v == null) return ok(-1);
        return ok(v.IdentityType == 3 ? 3 : 2);
    }

    /** Why a visitor pass can't be used now, or null. */
    private static String refusal(Visit v, int expected) {
        if (v.Status == expected) return null;
        switch (v.Status) {
            case 0: return "访客尚未入园";
            case 1: return "访客已在园内";
            case 2: return "访客已出门";
            default: return "访客证已过期";
        }
    }

    /** Men/In (id, timeIn, memo, passInId, passInName, carNo): lets an invited visitor in. */
    private Backend.Reply letIn(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        Visit v = visit(req.param("id"));
        if (v == null) return fail("没有该访客记录");
        if (!u.Communities.contains(v.CommunityId)) return fail("无该小区权限");
        String refusal = refusal(v, 0);
        if (refusal != null) return fail(refusal);
        String time = iso(req.param("timeIn"));
        v.Status = 1;
        v.TimeIn = time != null ? time : now();
        v.Memo = req.param("memo");
        v.PassInId = req.param("passInId");
        v.PassInName = req.param("passInName");
        if (!req.param("carNo").trim().isEmpty()) v.CarNo = req.param("carNo").trim();
        return ok(null);
    }

    /** Men/Out (id, timeOut, memo, passOutId, passOutName): lets a visitor who is in out. */
    private Backend.Reply letOut(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        Visit v = visit(req.param("id"));
        if (v == null) return fail("没有该访客记录");
        if (!u.Communities.contains(v.CommunityId)) return fail("无该小区权限");
        String refusal = refusal(v, 1);
        if (refusal != null) return fail(refusal);
        String time = iso(req.param("timeOut"));
        v.Status = 2;
        v.TimeOut = time != null ? time : now();
        v.MemoOut = req.param("memo");
        v.PassOutId = req.param("passOutId");
        v.PassOutName = req.param("passOutName");
        return ok(null);
    }

    /** Goods/Out (id, passId, passName, passTime, passMemo): releases approved goods. */
    private Backend.Reply release(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        Goods g = goods(req.param("id"));
        if (g == null) return fail("没有该物品记录");
        if (!u.Communities.contains(g.CommunityId)) return fail("无该小区权限");
        if (g.Status != 2) return fail(g.Status == 1 ? "出门证尚未审核" : g.Status == 3 ? "物品已放行" : "出门证已失效");
        String time = iso(req.param("passTime"));
        g.Status = 3;
        g.PassTime = time != null ? time : now();
        g.PassId = req.param("passId");
        g.PassName = req.param("passName");
        g.PassMemo = req.param("passMemo");
        return ok(null);
    }

    /**
     * Men/Add (jsonStr: Id, Created, RoomId, RoomNo, SponsorId, SponsorName, SponsorTel,
     * InviterName, InviterTel, Date, Reasons, IsDriving, CarNo, CommunityId): a property guest's
     * invitation; its Id is the pass's code.
     */
    private Backend.Reply invite(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        JsonObject j;
        try {
            j = JsonParser.parseString(req.param("jsonStr")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("数据格式不正确");
        }
        Visit v = new Visit();
        v.Id = text(j, "Id");
        v.CommunityId = text(j, "CommunityId");
        v.RoomId = text(j, "RoomId");
        v.RoomNo = text(j, "RoomNo");
        v.SponsorId = text(j, "SponsorId");
        v.SponsorName = text(j, "SponsorName");
        v.SponsorTel = text(j, "SponsorTel");
        v.InviterName = text(j, "InviterName");
        v.InviterTel = text(j, "InviterTel");
        v.Reasons = text(j, "Reasons");
        v.IsDriving = j.has("IsDriving") && !j.get("IsDriving").isJsonNull() && j.get("IsDriving").getAsBoolean();
        v.CarNo = v.IsDriving ? text(j, "CarNo") : "";
        v.Date = iso(text(j, "Date"));
        v.Created = iso(text(j, "Created"));
        if (v.Id.isEmpty() || visit(v.Id) != null || goods(v.Id) != null) return fail("访客证编号无效");
        if (v.InviterName.isEmpty() || v.InviterTel.isEmpty()) return fail("访客信息不完整");
        if (!u.Communities.contains(v.CommunityId)) return fail("无该小区权限");
        if (v.Date == null || v.Date.compareTo(LocalDate.now().toString()) < 0) return fail("到访日期不正确");
        if (v.Created == null) v.Created = now();
        v.IdentityType = 3;
        v.InputType = 0;
        v.Status = 0;
        seed.Visitors.add(v);
        Backend.log("invitation " + v.Id + " for " + v.InviterName + " by " + u.Name);
        return ok(null);
    }

    private static String text(JsonObject j, String key) {
        return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString().trim() : "";
    }

    /**
     * Men/AddMen (RoomId, RoomNo, SponsorId, SponsorName, SponsorTel, IdentityType, InviterName,
     * InviterTel, Reasons, IsDriving, CarNo, PassInId, PassInName, Memo, CommunityId): a visitor
     * registered at the gate, in from now. A property guest (IdentityType 3) comes to the
     * community (RoomId is the community's id).
     */
    private Backend.Reply register(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        Visit v = new Visit();
        v.RoomId = req.param("RoomId");
        v.RoomNo = req.param("RoomNo");
        v.CommunityId = req.param("CommunityId");
        v.SponsorId = req.param("SponsorId");
        v.SponsorName = req.param("SponsorName");
        v.SponsorTel = req.param("SponsorTel");
        v.InviterName = req.param("InviterName").trim();
        v.InviterTel = req.param("InviterTel").trim();
        v.Reasons = req.param("Reasons");
        v.IsDriving = Boolean.parseBoolean(req.param("IsDriving"));
        v.CarNo = v.IsDriving ? req.param("CarNo").trim() : "";
        v.Memo = req.param("Memo");
        v.PassInId = req.param("PassInId");
        v.PassInName = req.param("PassInName");
        try {
            v.IdentityType = Integer.valueOf(req.param("IdentityType"));
        } catch (NumberFormatException e) {
            return fail("身份类型不正确");
        }
        if (v.InviterName.isEmpty() || v.InviterTel.isEmpty() || v.SponsorName.isEmpty()) return fail("访客信息不完整");
        if (!u.Communities.contains(v.CommunityId)) return fail("无该小区权限");
        if (v.IsDriving && v.CarNo.isEmpty()) return fail("车牌号不能为空");
        if (v.IdentityType != 3) {
            Model.Place room = b.common.place(b.common.rooms, v.RoomId);
            if (room == null || !v.CommunityId.equals(communityOf(room))) return fail("房间不存在");
        }
        v.Id = "v-new" + (next++);
        v.InputType = 1;
        v.Status = 1;
        v.TimeIn = now();
        v.Created = v.TimeIn;
        v.Date = v.TimeIn.substring(0, 10) + "T00:00:00";
        seed.Visitors.add(v);
        Backend.log("visitor " + v.InviterName + " registered to " + v.RoomNo + " by " + u.Name);
        return ok(null);
    }

    private String communityOf(Model.Place room) {
        Model.Place unit = b.common.place(b.common.units, room.Pid);
        Model.Place building = unit == null ? null : b.common.place(b.common.buildings, unit.Pid);
        return building == null ? null : building.Pid;
    }

    /**
     * GetRoomAllResident/{roomId}: the room's residents by kind (业主, 家属, 租户), each with the id
     * of the face enrolled for them there (FaceMenberId), if any. Obj: PersonInfosOfRoom[] ([] for none).
     */
    private Backend.Reply residents(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Map<String, Object>> groups = new ArrayList<>();
        for (int type = 0; type < GROUPS.length; type++) {
            List<Map<String, Object>> people = new ArrayList<>();
            for (Resident r : seed.Residents) {
                if (!req.tail.equals(r.RoomId) || r.Type != type) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", r.Id);
                m.put("FaceMenberId", null);
                for (SettingsApi.Face f : b.settings.faces()) {
                    if (r.RoomId.equals(f.RoomId) && r.Name.equals(f.Name)) m.put("FaceMenberId", f.Id);
                }
                m.put("Tel", r.Tel);
                m.put("Name", r.Name);
                m.put("Image", r.Image);
                people.add(m);
            }
            if (people.isEmpty()) continue;
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("Name", GROUPS[type]);
            g.put("Type", type);
            g.put("ResidentData", people);
            groups.add(g);
        }
        return ok(groups);
    }
}
