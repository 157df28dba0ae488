package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.listOrNull;
import static backend.Backend.ok;

/**
 * Cleaning endpoints (CleaningServices, 保洁): a staff member's role (cleaner, checker, both or
 * none), a cleaner's tasks with the sign-in and sign-out scans at each task's code, a checker's
 * pending and checked tasks with the check scan, the exceptions a checker raises on a task and
 * their handling. Seeded from the "Clean" section: the roster (Staff), the tasks (each on a day
 * relative to today, Day 0 today, with its place's code QrcodeId, its cleaner, none for an
 * outsourced task of Type 1, and its checker), the scans already made and the exceptions raised.
 * Times are "yyyy-MM-dd HH:mm:ss" as the app sends them.
 */
public final class CleanApi {

    private static final class Staff {
        String StaffId;
        boolean Cleaner;
        boolean Checker;
    }

    static final class Task {
        String Id;
        String SignId;
        String Title;
        String Place;
        String CommunityId;
        String QrcodeId;
        int Day;
        String WorkTime;
        String Memo;
        String Standard;
        String Note;
        /** 0 done by a cleaner of ours, 1 outsourced (no cleaner). */
        int Type;
        String CleanerId;
        String CheckerId;
        transient String workDate;
    }

    /** A scan at a task's code: the cleaner's 签到 or 签退, or the checker's 巡视. */
    public static final class Scan {
        public String TaskId;
        public String StaffId;
        public String Kind;
        public String Created;
        public String Lat;
        public String Lng;
        String Time;
    }

    /** An exception a checker raised on a task; Status 0 pending, 1 handled. */
    static final class Raised {
        String Id;
        String TaskId;
        String CheckerId;
        String Content;
        List<String> Images = new ArrayList<>();
        String Time;
        String Created;
        int Status;
        String Handled;
    }

    static final class Seed {
        List<Staff> Staff = new ArrayList<>();
        List<Task> Tasks = new ArrayList<>();
        List<Scan> Scans = new ArrayList<>();
        List<Raised> Exceptions = new ArrayList<>();
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Backend b;
    final Seed s;
    private int nextId = 1;

    CleanApi(Backend b) {
        this.b = b;
        Seed seed = b.seedObject("Clean", Seed.class);
        s = seed == null ? new Seed() : seed;
        LocalDate today = LocalDate.now();
        for (Task t : s.Tasks) t.workDate = today.plusDays(t.Day).toString();
        for (Scan x : s.Scans) x.Created = task(x.TaskId).workDate + " " + x.Time;
        for (Raised e : s.Exceptions) e.Created = task(e.TaskId).workDate + " " + e.Time;

        b.route("API/Clean/GetCleanTaskPermmission", this::permission);
        b.route("API/Clean/GetCleanTaskByCleanerId", this::cleanerTasks);
        b.route("API/Clean/GetCleanTaskDetails", this::details);
        b.route("API/Clean/SetTaskSign", this::sign);
        b.route("API/Clean/SetTaskSign2", this::sign2);
        b.route("API/Clean/GetCleanTaskByCheckerIdNoChecked", this::pendingChecks);
        b.route("API/Clean/GetCleanTaskByCheckerId", this::checked);
        b.route("API/Clean/SetTaskChecked", this::check);
        b.route("API/Clean/SetTaskCheckMesg", this::raise);
        b.route("API/Clean/GetTaskCheckedInfoByCleanerId", this::cleanerExceptions);
        b.route("API/Clean/GetTaskCheckedInfoByCheckerId", this::checkerExceptions);
        b.route("API/Clean/GetTaskCheckedInfoDetailsById", this::exceptionDetails);
        b.route("API/Clean/SetOperTaskCheckMesg", this::handle);
    }

    //region for tests
    /** Sets the staff member's roles on the roster (neither: off the roster's cleaning roles). */
    public synchronized void setRoles(String staffId, boolean cleaner, boolean checker) {
        Staff st = staff(staffId);
        if (st == null) {
            st = new Staff();
            st.StaffId = staffId;
            s.Staff.add(st);
        }
        st.Cleaner = cleaner;
        st.Checker = checker;
    }

    /** The scans made at a task, oldest first. */
    public synchronized List<Scan> scans(String taskId) {
        List<Scan> out = new ArrayList<>();
        for (Scan x : s.Scans) if (x.TaskId.equals(taskId)) out.add(x);
        return out;
    }
    //endregion

    private Staff staff(String id) {
        for (Staff st : s.Staff) if (st.StaffId.equals(id)) return st;
        return null;
    }

    private Task task(String id) {
        for (Task t : s.Tasks) if (t.Id.equals(id)) return t;
        return null;
    }

    private Raised raised(String id) {
        for (Raised e : s.Exceptions) if (e.Id.equals(id)) return e;
        return null;
    }

    private Scan scan(Task t, String kind) {
        for (Scan x : s.Scans) if (x.TaskId.equals(t.Id) && x.Kind.equals(kind)) return x;
        return null;
    }

    private String name(String staffId) {
        Model.User u = staffId == null ? null : b.userById(staffId);
        return u == null ? null : u.Name;
    }

    private String cleanerName(Task t) {
        return t.Type == 0 ? name(t.CleanerId) : "外包";
    }

    private static String now() {
        return TIME.format(LocalDateTime.now());
    }

    /** GetCleanTaskPermmission/{staffId}. Obj: 0 cleaner, 1 checker, 2 both, -1 neither. */
    private Backend.Reply permission(Backend.Req req) throws Backend.Refused {
        req.user();
        Staff st = staff(req.tail);
        boolean cleaner = st != null && st.Cleaner;
        boolean checker = st != null && st.Checker;
        return ok(cleaner && checker ? 2 : cleaner ? 0 : checker ? 1 : -1);
    }

    /**
     * GetCleanTaskByCleanerId/{staffId}: the cleaner's tasks not yet signed out, by day and time,
     * IsSign 0 before the sign-in and 1 after it. Obj: CleanerTaskList[] or null.
     */
    private Backend.Reply cleanerTasks(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Task t : sorted()) {
            if (t.Type != 0 || !t.CleanerId.equals(req.tail) || scan(t, "签退") != null) continue;
            Map<String, Object> m = row(t);
            m.put("IsSign", scan(t, "签到") == null ? 0 : 1);
            m.put("QrcodeId", t.QrcodeId);
            m.put("CommunityId", t.CommunityId);
            m.put("SignID", t.SignId);
            out.add(m);
        }
        return ok(listOrNull(out));
    }

    private List<Task> sorted() {
        List<Task> list = new ArrayList<>(s.Tasks);
        list.sort(Comparator.comparing((Task t) -> t.workDate).thenComparing(t -> t.WorkTime));
        return list;
    }

    private static Map<String, Object> row(Task t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", t.Id);
        m.put("Title", t.Title);
        m.put("Place", t.Place);
        m.put("WorkDate", t.workDate);
        m.put("WorkTime", t.WorkTime);
        return m;
    }

    private static Map<String, Object> signEntry(String name, Scan x) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("Created", x.Created);
        m.put("TypeName", x.Kind);
        return m;
    }

    /** The task's sign-in and sign-out, in that order, as far as made. */
    private List<Map<String, Object>> signs(Task t) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String kind : new String[]{"签到", "签退"}) {
            Scan x = scan(t, kind);
            if (x != null) out.add(signEntry(name(x.StaffId), x));
        }
        return out;
    }

    private List<Map<String, Object>> checks(Task t) {
        List<Map<String, Object>> out = new ArrayList<>();
        Scan x = scan(t, "巡视");
        if (x != null) out.add(signEntry(name(x.StaffId), x));
        return out;
    }

    /** GetCleanTaskDetails/{taskId}, for the task's cleaner or checker. Obj: CleanerTaskDetails. */
    private Backend.Reply details(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        Task t = task(req.tail);
        if (t == null || !(u.Id.equals(t.CleanerId) || u.Id.equals(t.CheckerId))) return fail("没有该保洁任务");
        boolean in = scan(t, "签到") != null, out = scan(t, "签退") != null, checked = scan(t, "巡视") != null;
        Map<String, Object> m = row(t);
        m.put("StatusName", checked ? "已巡视" : t.Type != 0 || out ? "待巡视" : in ? "待签退" : "待签到");
        m.put("Standard", t.Standard);
        m.put("Memo", t.Memo);
        m.put("Note", t.Note);
        m.put("Type", t.Type);
        m.put("TypeName", t.Type == 0 ? "日常保洁" : "外包保洁");
        m.put("SignId", t.SignId);
        m.put("CleanerName", cleanerName(t));
        m.put("CheckerName", name(t.CheckerId));
        m.put("Sign", signs(t));
        m.put("CheckInfo", checks(t));
        m.put("cleaner_signIn", in);
        m.put("cleaner_signOut", out);
        m.put("checkeder", checked);
        return ok(m);
    }

    /** The task a scan names, when its code is the one scanned; null otherwise. */
    private Task scanned(Backend.Req req) {
        Task t = task(req.param("TaskId"));
        if (t == null || !t.SignId.equals(req.param("SignId"))) return null;
        return t;
    }

    private Scan record(Task t, Model.User u, String kind, Backend.Req req) {
        Scan x = new Scan();
        x.TaskId = t.Id;
        x.StaffId = u.Id;
        x.Kind = kind;
        x.Created = req.param("Created").isEmpty() ? now() : req.param("Created");
        x.Lat = req.param("Lat");
        x.Lng = req.param("Lng");
        s.Scans.add(x);
        Backend.log("clean " + kind + " " + t.Id + " by " + u.Tel + " at " + x.Lat + "," + x.Lng);
        return x;
    }

    /**
     * SetTaskSign (TaskId, SignId, QrcodeId, StaffId, Created, Lat, Lng): the cleaner's scan of the
     * task's code, the sign-in the first time and the sign-out the second.
     */
    private Backend.Reply sign(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        Task t = scanned(req);
        if (t == null || t.Type != 0 || !u.Id.equals(t.CleanerId)) return fail("没有该保洁任务");
        if (!t.QrcodeId.equals(req.param("QrcodeId"))) return fail("二维码与任务不符，请扫描正确的二维码");
        if (scan(t, "签退") != null) return fail("该任务已签退");
        String kind = scan(t, "签到") == null ? "签到" : "签退";
        record(t, u, kind, req);
        return Backend.json(true, null, kind + "成功");
    }

    /**
     * SetTaskSign2 (Type 1 sign-in, 0 sign-out, and SetTaskSign's fields): a sign kept offline and
     * uploaded later; the two halves arrive together, in either order.
     */
    private Backend.Reply sign2(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        Task t = scanned(req);
        if (t == null || t.Type != 0 || !u.Id.equals(t.CleanerId)) return fail("没有该保洁任务");
        if (!t.QrcodeId.equals(req.param("QrcodeId"))) return fail("二维码与任务不符，请扫描正确的二维码");
        String kind = "1".equals(req.param("Type")) ? "签到" : "签退";
        if (scan(t, kind) != null) return fail("该任务已" + kind);
        record(t, u, kind, req);
        return Backend.json(true, null, kind + "成功");
    }

    /** The row of a checker's list (InspectorCheckingTaskList / InspectorCheckedTaskList). */
    private Map<String, Object> checkRow(Task t) {
        Map<String, Object> m = row(t);
        m.put("Cleaner", cleanerName(t));
        Scan x = scan(t, "巡视");
        m.put("Updated", x == null ? null : x.Created);
        int raised = 0;
        for (Raised e : s.Exceptions) if (e.TaskId.equals(t.Id)) raised++;
        m.put("Status", raised > 0 ? 1 : 0);
        return m;
    }

    /** GetCleanTaskByCheckerIdNoChecked/{staffId}: the checker's tasks not yet checked. Obj: InspectorCheckingTaskList[] or null. */
    private Backend.Reply pendingChecks(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Task t : sorted()) {
            if (!t.CheckerId.equals(req.tail) || scan(t, "巡视") != null) continue;
            Map<String, Object> m = checkRow(t);
            m.put("QrcodeId", t.QrcodeId);
            m.put("CommunityId", t.CommunityId);
            m.put("SignID", t.SignId);
            out.add(m);
        }
        return ok(listOrNull(out));
    }

    /** GetCleanTaskByCheckerId/{staffId}: the tasks the checker has checked, latest check first. Obj: InspectorCheckedTaskList[] or null. */
    private Backend.Reply checked(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Task t : s.Tasks) {
            Scan x = scan(t, "巡视");
            if (t.CheckerId.equals(req.tail) && x != null) out.add(checkRow(t));
        }
        out.sort((p, q) -> String.valueOf(q.get("Updated")).compareTo(String.valueOf(p.get("Updated"))));
        return ok(listOrNull(out));
    }

    /** SetTaskChecked (SetTaskSign's fields): the checker's scan of the task's code, once. */
    private Backend.Reply check(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        Task t = scanned(req);
        if (t == null || !u.Id.equals(t.CheckerId)) return fail("没有该巡视任务");
        if (!t.QrcodeId.equals(req.param("QrcodeId"))) return fail("二维码与任务不符，请扫描正确的二维码");
        if (scan(t, "巡视") != null) return fail("该任务已巡视");
        record(t, u, "巡视", req);
        return Backend.json(true, null, "巡视成功");
    }

    /**
     * SetTaskCheckMesg (TaskId, StaffId, Content, Images: uploaded file ids, comma-separated): an
     * exception the checker raises on a task they have checked.
     */
    private Backend.Reply raise(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        Task t = task(req.param("TaskId"));
        if (t == null || !u.Id.equals(t.CheckerId)) return fail("没有该巡视任务");
        if (scan(t, "巡视") == null) return fail("请先扫码巡视该任务");
        if (req.param("Content").trim().isEmpty()) return fail("请填写异常内容");
        Raised e = new Raised();
        for (String id : req.param("Images").split(",")) {
            if (id.trim().isEmpty()) continue;
            if (!b.common.files.containsKey(id.trim())) return fail("图片不存在");
            e.Images.add(id.trim());
        }
        e.Id = "ce-new" + nextId++;
        e.TaskId = t.Id;
        e.CheckerId = u.Id;
        e.Content = req.param("Content").trim();
        e.Created = now();
        s.Exceptions.add(e);
        Backend.log("clean exception " + e.Id + " on " + t.Id + ": " + e.Content);
        return Backend.json(true, null, "提交成功");
    }

    /** An exception as CleanerExceptionList. */
    private Map<String, Object> exceptionRow(Raised e) {
        Map<String, Object> m = row(task(e.TaskId));
        m.put("Id", e.Id);
        m.put("Content", e.Content);
        m.put("Created", e.Created);
        m.put("Status", e.Status);
        m.put("Image", e.Images);
        return m;
    }

    private List<Raised> newestFirst() {
        List<Raised> list = new ArrayList<>(s.Exceptions);
        list.sort((p, q) -> q.Created.compareTo(p.Created));
        return list;
    }

    /** GetTaskCheckedInfoByCleanerId/{staffId}: the pending exceptions on the cleaner's tasks. Obj: CleanerExceptionList[] or null. */
    private Backend.Reply cleanerExceptions(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Raised e : newestFirst()) {
            Task t = task(e.TaskId);
            if (t.Type == 0 && t.CleanerId.equals(req.tail) && e.Status == 0) out.add(exceptionRow(e));
        }
        return ok(listOrNull(out));
    }

    /** GetTaskCheckedInfoByCheckerId/{staffId}: the exceptions the checker raised, pending or handled. Obj: CleanerExceptionList[] or null. */
    private Backend.Reply checkerExceptions(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Raised e : newestFirst()) if (e.CheckerId.equals(req.tail)) out.add(exceptionRow(e));
        return ok(listOrNull(out));
    }

    /** Who handles an exception: the task's cleaner, or for an outsourced task the checker who raised it. */
    private static String handler(Task t, Raised e) {
        return t.Type == 0 ? t.CleanerId : e.CheckerId;
    }

    /** GetTaskCheckedInfoDetailsById/{id}, for the task's cleaner or the checker. Obj: CleanerAndInspectorExceptionDetail. */
    private Backend.Reply exceptionDetails(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        Raised e = raised(req.tail);
        Task t = e == null ? null : task(e.TaskId);
        if (t == null || !(u.Id.equals(handler(t, e)) || u.Id.equals(e.CheckerId))) return fail("没有该异常");
        Map<String, Object> m = row(t);
        Scan check = scan(t, "巡视");
        m.put("Id", e.Id);
        m.put("SharedUrl", null);
        m.put("Content", e.Content);
        m.put("Standard", t.Standard);
        m.put("Memo", t.Memo);
        m.put("Note", t.Note);
        m.put("Type", t.Type);
        m.put("Status", e.Status);
        m.put("CleanerName", t.Type == 0 ? name(t.CleanerId) : null);
        m.put("StaffName", name(e.CheckerId));
        m.put("CheckInfoDate", check == null ? null : check.Created);
        m.put("CleanerOperDate", e.Handled);
        m.put("Image", e.Images);
        m.put("Sign", signs(t));
        m.put("CheckInfo", checks(t));
        return ok(m);
    }

    /** SetOperTaskCheckMesg (Id, StaffId): the exception handled, by whoever handles it, once. */
    private Backend.Reply handle(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        Raised e = raised(req.param("Id"));
        if (e == null) return fail("没有该异常");
        if (!u.Id.equals(handler(task(e.TaskId), e))) return fail("您无权处理该异常");
        if (e.Status != 0) return fail("该异常已处理");
        e.Status = 1;
        e.Handled = now();
        Backend.log("clean exception " + e.Id + " handled by " + u.Tel);
        return Backend.json(true, null, "处理成功");
    }
}
