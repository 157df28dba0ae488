package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.listOrNull;
import static backend.Backend.ok;

/**
 * Patrol endpoints (PatrolServices, 巡更): a staff member's patrol tasks of today and their
 * history, a task's points, and the record of a point checked (SetPatrolRecord2). Seeded from the
 * "Patrols" section: the points (Addresses) and the tasks, each on a day relative to today
 * (Day 0 today, -1 yesterday) with its window of the day, its points in order and the points
 * already checked (Done). A task's status and its points' statuses follow from the window and the
 * records, at the moment of the request.
 */
final class PatrolApi {

    /** A patrol point (a place with a code: its Id is what its QR code and NFC tag carry). */
    static final class Address {
        String Id;
        String Name;
        String CommunityId;
        Boolean ImgType;
        String Memo;
    }

    /** A patrol task of a staff member. */
    static final class Task {
        String WTId;
        String StaffId;
        String CommunityId;
        String WorkName;
        String RoadlineTitle;
        int Day;
        String From;
        String To;
        List<String> Addresses = new ArrayList<>();
        List<String> Done = new ArrayList<>();
        transient LocalDateTime start;
        transient LocalDateTime end;
    }

    /** The record of a point checked. */
    static final class Record {
        String PWAID;
        String WTId;
        String StaffId;
        String AppDate;
        String CommunityId;
        String Image;
        String Lng;
        String Lat;
        String AddressName;
        int IsException;
        String ExceptionContent;
        String ExceptionImage;
    }

    private static final class Seed {
        List<Address> Addresses = new ArrayList<>();
        List<Task> Tasks = new ArrayList<>();
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final int PAGE = 10;

    private final Backend b;
    private final List<Address> addresses;
    final List<Task> tasks;
    /** Records by point id (PWAID = WTId + "-" + address id). */
    final Map<String, Record> records = new LinkedHashMap<>();

    PatrolApi(Backend b) {
        this.b = b;
        Seed seed = b.seedObject("Patrols", Seed.class);
        if (seed == null) seed = new Seed();
        addresses = seed.Addresses;
        tasks = seed.Tasks;
        LocalDate today = LocalDate.now();
        for (Task t : tasks) {
            t.start = today.plusDays(t.Day).atTime(LocalTime.parse(t.From));
            t.end = today.plusDays(t.Day).atTime(LocalTime.parse(t.To));
            for (String a : t.Done) {
                Record r = new Record();
                r.PWAID = pointId(t, a);
                r.WTId = t.WTId;
                r.StaffId = t.StaffId;
                r.AppDate = ISO.format(t.start);
                r.CommunityId = t.CommunityId;
                r.AddressName = address(a).Name;
                records.put(r.PWAID, r);
            }
        }

        b.route("API/Patrol/GetTodayPatrol", this::getTodayPatrol);
        b.route("API/Patrol/GetHistoryPatrol", this::getHistoryPatrol);
        b.route("API/Patrol/GetPatrolAddress2", this::getPatrolAddress);
        b.route("API/Patrol/SetPatrolRecord2", this::setPatrolRecord);
    }

    private static String pointId(Task t, String addressId) {
        return t.WTId + "-" + addressId;
    }

    private Address address(String id) {
        for (Address a : addresses) if (a.Id.equals(id)) return a;
        return null;
    }

    private Task task(String wtId) {
        for (Task t : tasks) if (t.WTId.equals(wtId)) return t;
        return null;
    }

    private int doneCount(Task t) {
        int n = 0;
        for (String a : t.Addresses) if (records.containsKey(pointId(t, a))) n++;
        return n;
    }

    /** "0" not started, "1" under way, "2" expired, "3" completed. */
    private String status(Task t, LocalDateTime now) {
        if (doneCount(t) == t.Addresses.size()) return "3";
        if (now.isBefore(t.start)) return "0";
        if (!now.isBefore(t.end)) return "2";
        return "1";
    }

    /** A task as PatrolInfo. */
    private Map<String, Object> info(Task t, LocalDateTime now) {
        Model.Place c = b.common.place(b.common.communities, t.CommunityId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("WTId", t.WTId);
        m.put("StartDate", ISO.format(t.start));
        m.put("EndDate", ISO.format(t.end));
        m.put("WorkName", t.WorkName);
        m.put("StatusText", status(t, now));
        m.put("RoadlineTitle", t.RoadlineTitle);
        m.put("CommunityId", t.CommunityId);
        m.put("PatrolAddress", String.valueOf(t.Addresses.size()));
        m.put("NoPatrolAddress", String.valueOf(t.Addresses.size() - doneCount(t)));
        m.put("Lng", c == null ? null : c.lng);
        m.put("Lat", c == null ? null : c.lat);
        return m;
    }

    /** GetTodayPatrol/{staffId}: the staff member's tasks starting today, by start. Obj: PatrolInfo[] or null. */
    private Backend.Reply getTodayPatrol(Backend.Req req) throws Backend.Refused {
        req.user();
        LocalDateTime now = LocalDateTime.now();
        List<Task> list = new ArrayList<>();
        for (Task t : tasks) {
            if (t.StaffId.equals(req.tail) && t.start.toLocalDate().equals(now.toLocalDate())) list.add(t);
        }
        list.sort((x, y) -> x.start.compareTo(y.start));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Task t : list) out.add(info(t, now));
        return ok(listOrNull(out));
    }

    /**
     * GetHistoryPatrol/{staffId}?lastId= : the staff member's tasks whose window has ended, newest
     * first, a page at a time: the page after the task lastId names (the first page when empty).
     * Obj: PatrolInfo[], or null past the last page.
     */
    private Backend.Reply getHistoryPatrol(Backend.Req req) throws Backend.Refused {
        req.user();
        LocalDateTime now = LocalDateTime.now();
        List<Task> ended = new ArrayList<>();
        for (Task t : tasks) {
            if (t.StaffId.equals(req.tail) && !now.isBefore(t.end)) ended.add(t);
        }
        ended.sort((x, y) -> y.start.compareTo(x.start));
        int from = 0;
        String lastId = req.param("lastId");
        if (!lastId.isEmpty()) {
            from = -1;
            for (int i = 0; i < ended.size(); i++) if (ended.get(i).WTId.equals(lastId)) from = i + 1;
            if (from < 0) return fail("没有该巡更任务");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = from; i < Math.min(ended.size(), from + PAGE); i++) out.add(info(ended.get(i), now));
        return ok(listOrNull(out));
    }

    /**
     * GetPatrolAddress2/{staffId}?WTId= : the points of one of the staff member's tasks, in route
     * order, each "1" when checked, else "0" before the window, "4" in it, "3" (missed) after it.
     * Obj: PatrolPoint[] or null.
     */
    private Backend.Reply getPatrolAddress(Backend.Req req) throws Backend.Refused {
        req.user();
        Task t = task(req.param("WTId"));
        if (t == null || !t.StaffId.equals(req.tail)) return fail("没有该巡更任务");
        LocalDateTime now = LocalDateTime.now();
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : t.Addresses) {
            Address a = address(id);
            Record r = records.get(pointId(t, id));
            String status = r != null ? "1" : now.isBefore(t.start) ? "0" : now.isBefore(t.end) ? "4" : "3";
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Id", pointId(t, id));
            m.put("AddressId", a.Id);
            m.put("WorkscheduleTimeId", t.WTId);
            m.put("AddressName", a.Name);
            m.put("Status", status);
            m.put("ImgType", a.ImgType);
            m.put("Memo", a.Memo);
            m.put("IsException", r == null ? null : r.IsException);
            m.put("ExceptionContent", r == null ? null : r.ExceptionContent);
            m.put("ExceptionImage", r == null ? null : r.ExceptionImage);
            Model.User staff = r == null ? null : b.userById(r.StaffId);
            m.put("staffName", staff == null ? null : staff.Name);
            m.put("staffTel", staff == null ? null : staff.Tel);
            out.add(m);
        }
        return ok(listOrNull(out));
    }

    private boolean filesExist(String ids) {
        for (String id : ids.split(",")) {
            if (!b.common.files.containsKey(id.trim())) return false;
        }
        return true;
    }

    /**
     * SetPatrolRecord2 (StaffId, AppDate, CommunityId, CompanyId, Image, PWAID, Lng, Lat,
     * AddressName, IsException, ExceptionContent, ExceptionImage, staffName, staffTel): records
     * the caller's check of a point of a task of theirs that has begun (also after its window: the
     * app uploads what it kept offline later). A point that needs a photo needs the uploaded
     * picture's id; an exception needs its description. A point is checked once.
     */
    private Backend.Reply setPatrolRecord(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        String pwaid = req.param("PWAID");
        Task t = null;
        Address a = null;
        for (Task x : tasks) {
            for (String id : x.Addresses) {
                if (pointId(x, id).equals(pwaid)) {
                    t = x;
                    a = address(id);
                }
            }
        }
        if (t == null || !t.StaffId.equals(u.Id)) return fail("没有该巡更点");
        if (records.containsKey(pwaid)) return fail("该巡更点已巡更");
        if (LocalDateTime.now().isBefore(t.start)) return fail("巡更任务未开始");
        String image = req.param("Image");
        if (Boolean.TRUE.equals(a.ImgType) && image.isEmpty()) return fail("该巡更点需要拍照");
        if (!image.isEmpty() && !filesExist(image)) return fail("图片不存在");
        String exceptionImage = req.param("ExceptionImage");
        if (!exceptionImage.isEmpty() && !filesExist(exceptionImage)) return fail("异常图片不存在");
        int isException = "1".equals(req.param("IsException")) ? 1 : 0;
        if (isException == 1 && req.param("ExceptionContent").isEmpty()) return fail("请填写异常内容");
        Record r = new Record();
        r.PWAID = pwaid;
        r.WTId = t.WTId;
        r.StaffId = u.Id;
        r.AppDate = req.param("AppDate");
        r.CommunityId = req.param("CommunityId");
        r.Image = image;
        r.Lng = req.param("Lng");
        r.Lat = req.param("Lat");
        r.AddressName = a.Name;
        r.IsException = isException;
        r.ExceptionContent = req.param("ExceptionContent");
        r.ExceptionImage = exceptionImage;
        records.put(pwaid, r);
        Backend.log("patrol record " + pwaid + " by " + u.Tel + (isException == 1 ? " (异常: " + r.ExceptionContent + ")" : ""));
        return ok(null);
    }
}
