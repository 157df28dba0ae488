package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.listOrNull;
import static backend.Backend.ok;

/**
 * Equipment inspections, current generation (Polling_Services' Inspection_NewTask calls, 设施巡检):
 * a staff member's tasks of the day with their devices, the templates those devices are inspected
 * by, the month plan, the submitted inspection of one device of a task, and whether a missed
 * patrol may be applied for on a task (GetCanApplyTask). Seed section "NewPolling": the templates
 * (questions of type 1 single choice, 2 multiple choice, 3 text, 4 photos), the devices (each
 * inspected by one template) and the tasks. A task's window is given relative to the moment the
 * stand-in starts: "now+30" (minutes), "today 00:00", "today-2 08:00" (days), "month-1 10 08:00"
 * (the 10th of last month). Done names the devices already inspected, with who inspected them.
 *
 * A task row's device is "taskId-deviceId" (the app's NDID); a device is inspected once per task.
 */
public final class NewPollingApi {

    /** A template question; ITF are its options (types 1 and 2). */
    static final class Question {
        String ID;
        String Types;
        String Title;
        List<Map<String, String>> ITF;
    }

    static final class Template {
        String ID;
        String Title;
        String Edition;
        String EditionID;
        List<Question> ITFT = new ArrayList<>();
    }

    static final class Device {
        String FID;
        String FName;
        String CID;
        String Template;
    }

    static final class Task {
        String ID;
        String TPPID;
        String Title;
        String CID;
        String From;
        String To;
        String Principal;
        List<String> Staff = new ArrayList<>();
        List<String> Devices = new ArrayList<>();
        Map<String, String> Done = new LinkedHashMap<>();
        transient LocalDateTime begin;
        transient LocalDateTime end;
    }

    /** The inspection of one device of a task, as submitted (WYAPP_PostSubmitTask). */
    public static final class Record {
        public String NDID;
        public String StaffID;
        public boolean IsError;
        public String Remark = "";
        public String RemarkErrorImg = "";
        public String CompleteDay;
        public String Longitude;
        public String Latitude;
        /** The answers by question id: option ids, text, or photo file ids. */
        public final Map<String, String> Answers = new LinkedHashMap<>();
    }

    private static final class Seed {
        List<Template> Templates = new ArrayList<>();
        List<Device> Devices = new ArrayList<>();
        List<Task> Tasks = new ArrayList<>();
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final Backend b;
    private final List<Template> templates;
    private final List<Device> devices;
    final List<Task> tasks;
    /** Inspections by NDID. */
    private final Map<String, Record> records = new LinkedHashMap<>();

    NewPollingApi(Backend b) {
        this.b = b;
        Seed seed = b.seedObject("NewPolling", Seed.class);
        if (seed == null) seed = new Seed();
        templates = seed.Templates;
        devices = seed.Devices;
        tasks = seed.Tasks;
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (Task t : tasks) {
            t.begin = when(t.From, now);
            t.end = when(t.To, now);
            for (Map.Entry<String, String> done : t.Done.entrySet()) {
                Record r = new Record();
                r.NDID = ndid(t, done.getKey());
                r.StaffID = done.getValue();
                r.CompleteDay = ISO.format(t.begin);
                records.put(r.NDID, r);
            }
        }

        b.route("Inspection_NewTask/WYAPP_GetTheDayOrProcessingList", this::todayList);
        b.route("Inspection_NewTask/WYAPP_GetTheDayOrProcessingTemplate", this::todayTemplates);
        b.route("Inspection_NewTask/WYAPP_GettaskMain_Main_ByMonth", this::monthPlan);
        b.route("Inspection_NewTask/WYAPP_PostSubmitTask", this::submit);
        b.route("API/Inspection/GetCanApplyTask", this::canApply);
    }

    /** "now+30", "today 00:00", "today-2 08:00", "month-1 10 08:00". */
    static LocalDateTime when(String s, LocalDateTime now) {
        String[] p = s.trim().split(" ");
        if (p[0].startsWith("now")) return now.plusMinutes(Long.parseLong(p[0].substring(3).isEmpty() ? "0" : p[0].substring(3)));
        if (p[0].startsWith("today")) {
            String d = p[0].substring(5);
            return now.toLocalDate().plusDays(d.isEmpty() ? 0 : Long.parseLong(d)).atTime(LocalTime.parse(p[1]));
        }
        String m = p[0].substring(5);
        LocalDate first = now.toLocalDate().withDayOfMonth(1).plusMonths(m.isEmpty() ? 0 : Long.parseLong(m));
        return first.withDayOfMonth(Integer.parseInt(p[1])).atTime(LocalTime.parse(p[2]));
    }

    /** The inspection of a device of a task (NDID "taskId-deviceId"), or null; for tests. */
    public synchronized Record record(String ndid) {
        return records.get(ndid);
    }

    private static String ndid(Task t, String fid) {
        return t.ID + "-" + fid;
    }

    Task task(String id) {
        for (Task t : tasks) if (t.ID.equals(id)) return t;
        return null;
    }

    private Device device(String fid) {
        for (Device d : devices) if (d.FID.equals(fid)) return d;
        return null;
    }

    private Template template(String id) {
        for (Template t : templates) if (t.ID.equals(id)) return t;
        return null;
    }

    private int doneCount(Task t) {
        int n = 0;
        for (String fid : t.Devices) if (records.containsKey(ndid(t, fid))) n++;
        return n;
    }

    /** 1 未开始, 2 进行中, 3 已完成, 4 未完成 (ended with devices not inspected). */
    int status(Task t, LocalDateTime now) {
        if (doneCount(t) == t.Devices.size()) return 3;
        if (now.isBefore(t.begin)) return 1;
        return now.isBefore(t.end) ? 2 : 4;
    }

    private static final String[] STATUS_NAMES = {"", "未开始", "进行中", "已完成", "未完成"};

    /** The task's devices not yet inspected, as Inspection_NewTask_Detailer_List. */
    List<Map<String, Object>> openDevices(Task t) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String fid : t.Devices) {
            if (records.containsKey(ndid(t, fid))) continue;
            Device d = device(fid);
            Template tp = template(d.Template);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", ndid(t, fid));
            m.put("TNAME", tp.Title);
            m.put("TMID", t.ID);
            m.put("FID", d.FID);
            m.put("FName", d.FName);
            m.put("TEID", tp.EditionID);
            m.put("TEdition", tp.Edition);
            m.put("TPPID", t.TPPID);
            m.put("Status", 0);
            m.put("StatusName", "未巡检");
            list.add(m);
        }
        return list;
    }

    /** The task's head as NewPolling_TaskList / NewPolling_KX_Commit share it. */
    Map<String, Object> head(Task t, LocalDateTime now) {
        Map<String, Object> m = new LinkedHashMap<>();
        int status = status(t, now);
        m.put("ID", t.ID);
        m.put("TPPID", t.TPPID);
        m.put("CID", t.CID);
        m.put("Title", t.Title);
        m.put("BeginDate", ISO.format(t.begin));
        m.put("EndDate", ISO.format(t.end));
        m.put("Status", status);
        m.put("StatusName", STATUS_NAMES[status]);
        return m;
    }

    /** The staff member's tasks in the community, in begin order. */
    List<Task> tasksOf(String staffId, String cid) {
        List<Task> list = new ArrayList<>();
        for (Task t : tasks) if (t.CID.equals(cid) && t.Staff.contains(staffId)) list.add(t);
        list.sort((x, y) -> x.begin.compareTo(y.begin));
        return list;
    }

    /**
     * WYAPP_GetTheDayOrProcessingList?CID=&StaffID= : the staff member's tasks in the community
     * that are not over and begin within a day from now, with the devices still to inspect (a
     * task with none left is not listed). Obj: NewPolling_TaskList[] or null.
     */
    private Backend.Reply todayList(Backend.Req req) throws Backend.Refused {
        req.user();
        LocalDateTime now = LocalDateTime.now();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Task t : today(req.param("StaffID"), req.param("CID"), now)) {
            Map<String, Object> m = head(t, now);
            m.put("Inspection_NewTask_Detailer_List", openDevices(t));
            out.add(m);
        }
        return ok(listOrNull(out));
    }

    private List<Task> today(String staffId, String cid, LocalDateTime now) {
        List<Task> list = new ArrayList<>();
        for (Task t : tasksOf(staffId, cid)) {
            if (now.isBefore(t.end) && t.begin.isBefore(now.plusDays(1)) && !openDevices(t).isEmpty()) list.add(t);
        }
        return list;
    }

    /**
     * WYAPP_GetTheDayOrProcessingTemplate?CID=&StaffID= : the templates the devices of those
     * tasks are inspected by, each once, with their questions and options. Obj:
     * NewPolling_Template[] or null.
     */
    private Backend.Reply todayTemplates(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Template> used = new ArrayList<>();
        for (Task t : today(req.param("StaffID"), req.param("CID"), LocalDateTime.now())) {
            for (String fid : t.Devices) {
                Template tp = template(device(fid).Template);
                if (!used.contains(tp)) used.add(tp);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Template tp : used) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", tp.ID);
            m.put("Title", tp.Title);
            m.put("Edition", tp.Edition);
            m.put("EditionID", tp.EditionID);
            List<Map<String, Object>> questions = new ArrayList<>();
            for (Question q : tp.ITFT) {
                Map<String, Object> qm = new LinkedHashMap<>();
                qm.put("ID", q.ID);
                qm.put("TID", tp.ID);
                qm.put("Types", q.Types);
                qm.put("Title", q.Title);
                List<Map<String, Object>> options = null;
                if (q.ITF != null) {
                    options = new ArrayList<>();
                    for (Map<String, String> o : q.ITF) {
                        Map<String, Object> om = new LinkedHashMap<>();
                        om.put("ID", o.get("ID"));
                        om.put("Option", o.get("Option"));
                        om.put("TFID", q.ID);
                        om.put("TID", tp.ID);
                        options.add(om);
                    }
                }
                qm.put("ITF", options);
                questions.add(qm);
            }
            m.put("ITFT", questions);
            out.add(m);
        }
        return ok(listOrNull(out));
    }

    /**
     * WYAPP_GettaskMain_Main_ByMonth?CID=&StaffID=&Year=&Month= : the staff member's tasks in the
     * community beginning in that month, with device counts, whether the caller is the task's
     * principal, and each staff member's share. Obj: NewPolling_TaskPlan[] or null.
     */
    private Backend.Reply monthPlan(Backend.Req req) throws Backend.Refused {
        req.user();
        int year, month;
        try {
            year = Integer.parseInt(req.param("Year"));
            month = Integer.parseInt(req.param("Month"));
        } catch (NumberFormatException e) {
            return fail("年月不正确");
        }
        String staffId = req.param("StaffID");
        LocalDateTime now = LocalDateTime.now();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Task t : tasksOf(staffId, req.param("CID"))) {
            if (t.begin.getYear() != year || t.begin.getMonthValue() != month) continue;
            Map<String, Object> m = head(t, now);
            int done = doneCount(t);
            int status = status(t, now);
            m.put("IsPrincipal", staffId.equals(t.Principal));
            m.put("AllCnt", t.Devices.size());
            m.put("CompletedCnt", done);
            m.put("UndoneCnt", status == 4 ? t.Devices.size() - done : 0);
            m.put("NotStartedCnt", status == 1 ? t.Devices.size() - done : 0);
            m.put("ProcessingCnt", status == 2 ? t.Devices.size() - done : 0);
            List<Map<String, Object>> staff = new ArrayList<>();
            for (String sid : t.Staff) {
                Model.User u = b.userById(sid);
                int mine = 0;
                for (String fid : t.Devices) {
                    Record r = records.get(ndid(t, fid));
                    if (r != null && sid.equals(r.StaffID)) mine++;
                }
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("NTMID", t.ID);
                s.put("StaffID", sid);
                s.put("StaffName", u == null ? sid : u.Name);
                s.put("StaffTel", u == null ? null : u.Tel);
                s.put("Status", status == 3);
                s.put("StatusName", STATUS_NAMES[status]);
                s.put("CompletedCnt", mine);
                staff.add(s);
            }
            m.put("Inspection_NewTask_Staff_CompletedStatus", staff);
            out.add(m);
        }
        return ok(listOrNull(out));
    }

    /**
     * GetCanApplyTask?CID=&TPPID= (the plan's task id): a task that is over with devices not
     * inspected, with those devices; IsPrincipal tells whether the caller is its principal, who
     * alone applies. Obj: NewPolling_KX_Commit.
     */
    private Backend.Reply canApply(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        Task t = task(req.param("TPPID"));
        if (t == null || !t.CID.equals(req.param("CID")) || !t.Staff.contains(u.Id)) return fail("没有该巡检任务");
        LocalDateTime now = LocalDateTime.now();
        if (status(t, now) != 4) return fail("该任务没有可申请旷巡的设备");
        Map<String, Object> m = head(t, now);
        m.put("Inspection_NewTask_Detailer_List", openDevices(t));
        m.put("IsPrincipal", u.Id.equals(t.Principal));
        return ok(m);
    }

    /**
     * WYAPP_PostSubmitTask (TaskInfo: a JSON object; TaskDetailerInfo: a JSON array of
     * {TID, TFID, SelID, Txt, ImgTxt}): the caller's inspection of a device of a task of theirs
     * that has begun (also after it is over: the app uploads what it kept offline later). Every
     * question of the device's template needs its answer: option ids of that question, a text,
     * uploaded photo ids; an exception needs its description. Obj: 3 done, 1 already inspected,
     * 2 not the caller's task or not begun, 0 anything else wrong.
     */
    private Backend.Reply submit(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        JsonObject info;
        JsonArray details;
        try {
            info = JsonParser.parseString(req.param("TaskInfo")).getAsJsonObject();
            details = JsonParser.parseString(req.param("TaskDetailerInfo")).getAsJsonArray();
        } catch (RuntimeException e) {
            return ok(0);
        }
        Task t = task(str(info, "TMID"));
        String ndid = str(info, "NDID");
        String fid = t == null ? null : ndid.substring(ndid.indexOf('-') + 1);
        if (t == null || !t.CID.equals(str(info, "CID")) || !ndid.equals(ndid(t, fid)) || !t.Devices.contains(fid)) return ok(0);
        if (!t.Staff.contains(u.Id) || !u.Id.equals(str(info, "StaffID")) || LocalDateTime.now().isBefore(t.begin)) return ok(2);
        if (records.containsKey(ndid)) return ok(1);
        Template tp = template(device(fid).Template);
        Record r = new Record();
        r.NDID = ndid;
        r.StaffID = u.Id;
        r.IsError = "true".equals(str(info, "IsError"));
        r.Remark = str(info, "Remark");
        r.RemarkErrorImg = str(info, "RemarkErrorImg");
        r.CompleteDay = str(info, "CompleteDay");
        r.Longitude = str(info, "longitude");
        r.Latitude = str(info, "latitude");
        if (r.IsError && r.Remark.isEmpty()) return ok(0);
        if (!r.RemarkErrorImg.isEmpty() && !filesExist(r.RemarkErrorImg)) return ok(0);
        for (Question q : tp.ITFT) {
            JsonObject a = null;
            for (JsonElement e : details) {
                JsonObject o = e.getAsJsonObject();
                if (tp.ID.equals(str(o, "TID")) && q.ID.equals(str(o, "TFID"))) a = o;
            }
            if (a == null) return ok(0);
            String answer;
            switch (q.Types) {
                case "1":
                case "2":
                    answer = str(a, "SelID");
                    List<String> ids = Arrays.asList(answer.split(","));
                    if (answer.isEmpty() || (q.Types.equals("1") && ids.size() != 1)) return ok(0);
                    for (String id : ids) {
                        boolean known = false;
                        for (Map<String, String> o : q.ITF) known |= o.get("ID").equals(id);
                        if (!known) return ok(0);
                    }
                    break;
                case "3":
                    answer = str(a, "Txt");
                    if (answer.trim().isEmpty()) return ok(0);
                    break;
                default:
                    answer = str(a, "ImgTxt");
                    if (answer.isEmpty() || !filesExist(answer)) return ok(0);
            }
            r.Answers.put(q.ID, answer);
        }
        records.put(ndid, r);
        Backend.log("inspection " + ndid + " by " + u.Tel + (r.IsError ? " (异常: " + r.Remark + ")" : ""));
        return ok(3);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private boolean filesExist(String ids) {
        for (String id : ids.split(",")) {
            if (!b.common.files.containsKey(id.trim())) return false;
        }
        return true;
    }
}
