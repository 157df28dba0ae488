/*
 * Serves equipment-inspection routes from in-memory lists that the constructor fills from the
 * seed's Polling object through Gson (a missing key gives an empty list), then registers eight
 * handlers on the Backend. Every handler calls req.user() first, then answers from those lists,
 * joining facilities, templates and records by linear lookups on their ids. Done counts and
 * statuses are not stored but recomputed on each request from the records present and, for
 * statuses, from the task's EndDate against the current clock. A submitted inspection is appended
 * to the shared records list, so later list, count and detail calls see that facility as done and
 * its template fields filled.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.listOrNull;
import static backend.Backend.ok;

/**
 * Equipment inspections, first generation (Polling_Services: Inspection_Task/...) and the
 * supervisor's view of them (SuperviorServices: Inspection_Principal/...). Seed section "Polling".
 *
 * A task (Tasks) of a community has a principal (the supervisor) and a time span; each staff member
 * on it has a part of their own (Staff: the inspector's task, NTMID) listing the facilities to
 * inspect. A facility is inspected with its template (TEID = the template's EditionID, TEdition =
 * its Edition); a submitted inspection is a record (Records) of the staff part and the facility,
 * which makes that facility done. Statuses: 1 未开始, 2 进行中, 3 已完成, 4 未完成 (time is up).
 */
final class PollingApi {

    static final class Option {
        String ID;
        String Option;
    }

    /** A template field (ITFT): Types 1 single choice, 2 multiple choice, 3 text, 4 pictures. */
    static final class Field {
        String ID;
        String Types;
        String TypesName;
        String Title;
        String Sort;
        List<Option> ITF = new ArrayList<>();
    }

    static final class Template {
        String ID;
        String EditionID;
        String Edition;
        String Title;
        String CommunityID;
        String LastOptionDay;
        List<Field> ITFT = new ArrayList<>();
    }

    static final class Facility {
        String ID;
        String Name;
        String CommunityID;
        String TEID;
        String TEdition;
    }

    /** A staff member's part of a task: the inspector's task (NTMID). */
    static final class Part {
        String ID;
        String StaffID;
        List<String> Facilities = new ArrayList<>();
    }

    static final class Task {
        String ID;
        String Title;
        String Remark;
        /** The facility group's name; null when the group was deleted. */
        String WFName;
        String CommunityID;
        String PrincipalID;
        String CreateDay;
        String BeginDate;
        String EndDate;
        List<Part> Staff = new ArrayList<>();
    }

    static final class Value {
        String TFTID;
        String TFTTYPE;
        String Values;
    }

    /** A submitted inspection of one facility in one staff part. */
    static final class Record {
        String NTMID;
        String FID;
        String StaffID;
        String TID;
        Boolean IsError;
        String Remark;
        String RemarkErrorImg;
        String SaveDate;
        String longitude;
        String latitude;
        List<Value> Values = new ArrayList<>();
    }

    private final Backend b;
    final List<Template> templates;
    final List<Facility> facilities;
    final List<Task> tasks;
    final List<Record> records;

    PollingApi(Backend b) {
        this.b = b;
        JsonObject seed = b.seedObject("Polling", JsonObject.class);
        if (seed == null) seed = new JsonObject();
        templates = list(seed, "Templates", Template[].class);
        facilities = list(seed, "Facilities", Facility[].class);
        tasks = list(seed, "Tasks", Task[].class);
        records = list(seed, "Records", Record[].class);

        b.route("Inspection_Task/APP_GetCacheTemplate", this::getCacheTemplate);
        b.route("Inspection_Task/APP_GetMainList_ByUID", this::getMainList);
        b.route("Inspection_Task/APP_GetDetailList_ByMID", this::getDetailList);
        b.route("Inspection_Task/APP_SubInspectionInfo", this::subInspectionInfo);
        b.route("Inspection_Principal/WYAPP_GetTheDayPrincipalSum", this::principalSum);
        b.route("Inspection_Principal/WYAPP_GetTheDayPrincipalTaskList", this::principalTaskList);
        b.route("Inspection_Principal/WYAPP_GetPrincipalTaskInfo", this::principalTaskInfo);
        b.route("Inspection_Principal/WYAPP_GetPrincipalUserTaskInfo", this::principalUserTaskInfo);
    }

    private static <T> List<T> list(JsonObject seed, String key, Class<T[]> type) {
        List<T> out = new ArrayList<>();
        if (seed.has(key)) {
            for (T t : Backend.GSON.fromJson(seed.get(key), type)) out.add(t);
        }
        return out;
    }

    //region lookups and rules
    private Facility facility(String id) {
        for (Facility f : facilities) if (f.ID.equals(id)) return f;
        return null;
    }

    private Template template(String editionId, String edition) {
        for (Template t : templates) {
            if (t.EditionID.equals(editionId) && t.Edition.equals(edition)) return t;
        }
        return null;
    }

    private Record record(String partId, String fid) {
        for (Record r : records) if (r.NTMID.equals(partId) && r.FID.equals(fid)) return r;
        return null;
    }

    private String communityName(String id) {
        Model.Place c = b.common.place(b.common.communities, id);
        return c == null ? "" : c.Name;
    }

    private int done(Part p) {
        int n = 0;
        for (String fid : p.Facilities) if (record(p.ID, fid) != null) n++;
        return n;
    }

    private static boolean ended(Task t) {
        return LocalDateTime.parse(t.EndDate).isBefore(LocalDateTime.now());
    }

    /** 3 all done; 4 time is up; 2 some done; 1 none done yet. */
    private static int status(int done, int total, boolean ended) {
        if (total > 0 && done == total) return 3;
        if (ended) return 4;
        return done > 0 ? 2 : 1;
    }

    private int status(Task t) {
        int done = 0, total = 0;
        for (Part p : t.Staff) {
            done += done(p);
            total += p.Facilities.size();
        }
        return status(done, total, ended(t));
    }

    /** An app date ("yyyy-MM-dd HH:mm[:ss]") as ISO "yyyy-MM-ddTHH:mm:ss". */
    private static String iso(String date) {
        if (date == null || date.length() < 16) return null;
        String s = date.replace(' ', 'T');
        return s.length() == 16 ? s + ":00" : s.substring(0, 19);
    }

    private Map<String, Object> staff(String staffId) {
        Model.User u = b.userById(staffId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("StaffID", staffId);
        m.put("StaffName", u == null ? "" : u.Name);
        m.put("StaffTel", u == null ? "" : u.Tel);
        return m;
    }
    //endregion

    //region the inspector's calls (Polling_Services)
    /** APP_GetCacheTemplate?UID= : the templates of the facilities on the staff member's tasks. Obj: PollingCacheTemplate[] or null. */
    private Backend.Reply getCacheTemplate(Backend.Req req) throws Backend.Refused {
        req.user();
        String uid = req.param("UID");
        List<Template> used = new ArrayList<>();
        for (Task t : tasks) {
            for (Part p : t.Staff) {
                if (!p.StaffID.equals(uid)) continue;
                for (String fid : p.Facilities) {
                    Facility f = facility(fid);
                    Template tp = f == null ? null : template(f.TEID, f.TEdition);
                    if (tp != null && !used.contains(tp)) used.add(tp);
                }
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Template tp : used) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", tp.ID);
            m.put("EditionID", tp.EditionID);
            m.put("Edition", tp.Edition);
            m.put("Title", tp.Title);
            m.put("CommunityID", tp.CommunityID);
            m.put("CommunityName", communityName(tp.CommunityID));
            m.put("LastOptionDay", tp.LastOptionDay);
            m.putAll(staff(uid));
            List<Map<String, Object>> fields = new ArrayList<>();
            for (Field f : tp.ITFT) {
                Map<String, Object> fm = field(tp, f);
                fm.put("Values", null);
                fields.add(fm);
            }
            m.put("ITFT", fields);
            list.add(m);
        }
        return ok(listOrNull(list));
    }

    /** A template field as ITFT; with values, as the UserSubTemp of a record (options checked by value). */
    private Map<String, Object> field(Template tp, Field f) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ID", f.ID);
        m.put("TID", tp.ID);
        m.put("Types", f.Types);
        m.put("TypesName", f.TypesName);
        m.put("Title", f.Title);
        m.put("Sort", f.Sort);
        m.put("ITF", options(f, null));
        return m;
    }

    private static List<Map<String, Object>> options(Field f, String values) {
        List<String> chosen = new ArrayList<>();
        if (values != null) for (String v : values.split(",")) chosen.add(v.trim());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Option o : f.ITF) {
            Map<String, Object> om = new LinkedHashMap<>();
            om.put("ID", o.ID);
            om.put("Option", o.Option);
            om.put("TFID", f.ID);
            om.put("IsChecked", chosen.contains(o.ID));
            list.add(om);
        }
        return list;
    }

    /** APP_GetMainList_ByUID?UID= : the staff member's tasks, newest first. Obj: Polling[] or null. */
    private Backend.Reply getMainList(Backend.Req req) throws Backend.Refused {
        req.user();
        String uid = req.param("UID");
        List<Task> sorted = new ArrayList<>(tasks);
        sorted.sort(Comparator.comparing((Task t) -> t.CreateDay).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Task t : sorted) {
            for (Part p : t.Staff) {
                if (!p.StaffID.equals(uid)) continue;
                int done = done(p);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("ID", p.ID);
                m.put("Title", t.Title);
                m.put("WFName", t.WFName);
                m.put("CreateDay", t.CreateDay);
                m.put("ALLCNT", p.Facilities.size());
                m.put("NCNT", p.Facilities.size() - done);
                m.put("IsComplete", done == p.Facilities.size());
                m.put("CommunityID", t.CommunityID);
                m.put("CommunityName", communityName(t.CommunityID));
                m.put("FWID", t.ID);
                Map<String, Object> s = staff(uid);
                m.put("InspectionStaffID", s.get("StaffID"));
                m.put("InspectionStaffName", s.get("StaffName"));
                m.put("InspectionStaffTel", s.get("StaffTel"));
                list.add(m);
            }
        }
        return ok(listOrNull(list));
    }

    /** APP_GetDetailList_ByMID?MID= : the facilities of the inspector's task and whether each is done. Obj: PollingDetailList[] or null. */
    private Backend.Reply getDetailList(Backend.Req req) throws Backend.Refused {
        req.user();
        String mid = req.param("MID");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Task t : tasks) {
            for (Part p : t.Staff) {
                if (!p.ID.equals(mid)) continue;
                Map<String, Object> s = staff(p.StaffID);
                for (String fid : p.Facilities) {
                    Facility f = facility(fid);
                    if (f == null) continue;
                    Record r = record(p.ID, fid);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("ID", p.ID + "_" + fid);
                    m.put("TMID", t.ID);
                    m.put("FID", fid);
                    m.put("FName", f.Name);
                    m.put("TName", t.Title);
                    m.put("TEID", f.TEID);
                    m.put("TEdition", f.TEdition);
                    m.put("Status", r != null);
                    m.put("IsError", r != null && Boolean.TRUE.equals(r.IsError));
                    m.put("ErrorStatus", r != null && Boolean.TRUE.equals(r.IsError) ? "异常" : "");
                    m.put("Remark", r == null ? "" : r.Remark);
                    m.put("CompleteDay", r == null ? null : iso(r.SaveDate));
                    m.put("CreateDay", t.CreateDay);
                    m.put("InspectionStaffID", s.get("StaffID"));
                    m.put("InspectionStaffName", s.get("StaffName"));
                    m.put("InspectionStaffTel", s.get("StaffTel"));
                    m.put("CommunityID", t.CommunityID);
                    m.put("CommunityName", communityName(t.CommunityID));
                    list.add(m);
                }
            }
        }
        return ok(listOrNull(list));
    }

    /**
     * APP_SubInspectionInfo (UID, FID, EID = the template's EditionID, ENumber = its Edition, TID =
     * the template, IsError, Remark, SaveDate, RemarkErrorImg, longitude, latitude, JsonStr = the
     * values [{TFTID, TFTTYPE, Values}]): the inspection of a facility on one of the staff member's
     * tasks that is not done yet; it is done from now on.
     */
    private Backend.Reply subInspectionInfo(Backend.Req req) throws Backend.Refused {
        req.user();
        String uid = req.param("UID");
        String fid = req.param("FID");
        JsonArray values;
        try {
            JsonElement e = JsonParser.parseString(req.param("JsonStr"));
            if (!e.isJsonArray()) return fail("巡检内容格式不正确");
            values = e.getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("巡检内容格式不正确");
        }
        Template tp = template(req.param("EID"), req.param("ENumber"));
        if (tp == null || !tp.ID.equals(req.param("TID"))) return fail("巡检模板不存在");
        Part target = null;
        boolean inspected = false;
        for (Task t : tasks) {
            for (Part p : t.Staff) {
                Facility f = facility(fid);
                if (!p.StaffID.equals(uid) || !p.Facilities.contains(fid) || f == null || !f.TEID.equals(tp.EditionID)) continue;
                if (record(p.ID, fid) != null) {
                    inspected = true;
                } else if (target == null) {
                    target = p;
                }
            }
        }
        if (target == null) return fail(inspected ? "该设备已巡检" : "没有该设备的巡检任务");
        Record r = new Record();
        r.NTMID = target.ID;
        r.FID = fid;
        r.StaffID = uid;
        r.TID = tp.ID;
        r.IsError = Boolean.parseBoolean(req.param("IsError"));
        r.Remark = req.param("Remark");
        r.RemarkErrorImg = req.param("RemarkErrorImg");
        r.SaveDate = req.param("SaveDate");
        r.longitude = req.param("longitude");
        r.latitude = req.param("latitude");
        for (JsonElement e : values) {
            Value v = Backend.GSON.fromJson(e, Value.class);
            r.Values.add(v);
        }
        records.add(r);
        Backend.log("inspection of " + fid + " on " + target.ID + " by " + uid + (r.IsError ? " (abnormal)" : ""));
        return ok(null);
    }
    //endregion

    //region the supervisor's calls (SuperviorServices)
    /** The principal's tasks in the community on the day ("yyyy-MM-dd"). */
    private List<Task> principalTasks(Backend.Req req) {
        String day = req.param("TheDay");
        List<Task> list = new ArrayList<>();
        for (Task t : tasks) {
            if (t.CommunityID.equals(req.param("CID")) && req.param("StaffID").equals(t.PrincipalID)
                    && t.BeginDate.substring(0, 10).compareTo(day) <= 0 && t.EndDate.substring(0, 10).compareTo(day) >= 0) {
                list.add(t);
            }
        }
        return list;
    }

    /** WYAPP_GetTheDayPrincipalSum?CID=&StaffID=&TheDay= : the day's tasks counted by status. Obj: SupervisorStatus. */
    private Backend.Reply principalSum(Backend.Req req) throws Backend.Refused {
        req.user();
        int[] count = new int[5];
        for (Task t : principalTasks(req)) count[status(t)]++;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("NotStartedCnt", String.valueOf(count[1]));
        m.put("ProcessingCnt", String.valueOf(count[2]));
        m.put("CompletedCnt", String.valueOf(count[3]));
        m.put("UndoneCnt", String.valueOf(count[4]));
        return ok(m);
    }

    /** WYAPP_GetTheDayPrincipalTaskList?CID=&StaffID=&TheDay=&Status= : the day's tasks of the status and their staff. Obj: SupervisorTaskList[] or null. */
    private Backend.Reply principalTaskList(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Task t : principalTasks(req)) {
            int status = status(t);
            if (!String.valueOf(status).equals(req.param("Status"))) continue;
            List<String> fids = new ArrayList<>();
            List<Map<String, Object>> staff = new ArrayList<>();
            for (Part p : t.Staff) {
                for (String fid : p.Facilities) if (!fids.contains(fid)) fids.add(fid);
                Map<String, Object> s = staff(p.StaffID);
                int done = done(p);
                Map<String, Object> sm = new LinkedHashMap<>();
                sm.put("StaffID", p.StaffID);
                sm.put("Name", s.get("StaffName"));
                sm.put("Tel", s.get("StaffTel"));
                sm.put("NTMID", p.ID);
                sm.put("NotStartedCnt", String.valueOf(p.Facilities.size() - done));
                sm.put("CompletedCnt", String.valueOf(done));
                staff.add(sm);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", t.ID);
            m.put("Title", t.Title);
            m.put("Remark", t.Remark);
            m.put("Status", status);
            m.put("FCnt", fids.size());
            m.put("CreateDay", t.CreateDay);
            m.put("BeginDate", t.BeginDate);
            m.put("EndDate", t.EndDate);
            m.put("StaffInfo", staff);
            list.add(m);
        }
        return ok(listOrNull(list));
    }

    private Task task(String id) {
        for (Task t : tasks) if (t.ID.equals(id)) return t;
        return null;
    }

    /** WYAPP_GetPrincipalTaskInfo?TMID= : a task, its facilities and each staff member's status on them. Obj: TaskDetail. */
    private Backend.Reply principalTaskInfo(Backend.Req req) throws Backend.Refused {
        req.user();
        Task t = task(req.param("TMID"));
        if (t == null) return fail("任务不存在");
        boolean ended = ended(t);
        List<String> fids = new ArrayList<>();
        for (Part p : t.Staff) for (String fid : p.Facilities) if (!fids.contains(fid)) fids.add(fid);
        List<Map<String, Object>> details = new ArrayList<>();
        String completed = "";
        for (String fid : fids) {
            Facility f = facility(fid);
            int done = 0, total = 0;
            List<Map<String, Object>> users = new ArrayList<>();
            for (Part p : t.Staff) {
                if (!p.Facilities.contains(fid)) continue;
                Record r = record(p.ID, fid);
                total++;
                if (r != null) {
                    done++;
                    if (iso(r.SaveDate) != null && iso(r.SaveDate).compareTo(completed) > 0) completed = iso(r.SaveDate);
                }
                Map<String, Object> u = new LinkedHashMap<>();
                u.put("StaffName", staff(p.StaffID).get("StaffName"));
                u.put("Status", status(r == null ? 0 : 1, 1, ended));
                users.add(u);
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("FName", f == null ? fid : f.Name);
            d.put("Status", status(done, total, ended));
            d.put("Detail_User", users);
            details.add(d);
        }
        int status = status(t);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Title", t.Title);
        m.put("Remark", t.Remark);
        m.put("BeginDate", t.BeginDate);
        m.put("EndDate", t.EndDate);
        m.put("Status", status);
        m.put("CompleteDate", status == 3 ? completed.replace('T', ' ').substring(0, 16) : "");
        m.put("Detail", details);
        return ok(m);
    }

    /**
     * WYAPP_GetPrincipalUserTaskInfo?TMID=&StaffID= : a staff member's part of a task (TMID is the
     * part, NTMID, or the task itself): each facility with the inspection submitted for it, if any,
     * and the template's fields with the values given. Obj: StaffCompleteDetail.
     */
    private Backend.Reply principalUserTaskInfo(Backend.Req req) throws Backend.Refused {
        req.user();
        String id = req.param("TMID");
        String staffId = req.param("StaffID");
        for (Task t : tasks) {
            for (Part p : t.Staff) {
                if (!p.StaffID.equals(staffId) || !(p.ID.equals(id) || t.ID.equals(id))) continue;
                List<Map<String, Object>> details = new ArrayList<>();
                for (String fid : p.Facilities) {
                    Facility f = facility(fid);
                    Record r = record(p.ID, fid);
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("ID", p.ID + "_" + fid);
                    d.put("TMID", p.ID);
                    d.put("FName", f == null ? fid : f.Name);
                    d.put("UserSubInfo", r == null ? null : subInfo(r));
                    d.put("UserSubTemp", r == null ? new ArrayList<>() : subTemp(r));
                    details.add(d);
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("Name", t.Title);
                m.put("BeginDay", t.BeginDate);
                m.put("EndDay", t.EndDate);
                m.put("UserDetail", details);
                return ok(m);
            }
        }
        return fail("该执行人没有此任务");
    }

    private Map<String, Object> subInfo(Record r) {
        Map<String, Object> s = staff(r.StaffID);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("StaffName", s.get("StaffName"));
        m.put("StaffTel", s.get("StaffTel"));
        m.put("CompleteDay", iso(r.SaveDate));
        m.put("longitude", r.longitude);
        m.put("latitude", r.latitude);
        m.put("Remark", r.Remark);
        m.put("IsError", r.IsError);
        m.put("InternalNewsNumber", "");
        m.put("RemarkErrorImg", r.RemarkErrorImg);
        return m;
    }

    /** The template's fields with the record's values; choices as the options checked. */
    private List<Map<String, Object>> subTemp(Record r) {
        List<Map<String, Object>> list = new ArrayList<>();
        Template tp = null;
        for (Template t : templates) if (t.ID.equals(r.TID)) tp = t;
        if (tp == null) return list;
        for (Field f : tp.ITFT) {
            String values = "";
            for (Value v : r.Values) if (f.ID.equals(v.TFTID) && v.Values != null) values = v.Values;
            Map<String, Object> m = field(tp, f);
            m.put("ITF", options(f, values));
            m.put("Values", values);
            list.add(m);
        }
        return list;
    }
    //endregion
}
