package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static backend.Backend.fail;
import static backend.Backend.listOrNull;
import static backend.Backend.ok;

/**
 * Notices (Notification_Services), industry information (Information_Services) and internal
 * reports (InternalNews_Services, Customer_Services' internal report calls), with the pages that
 * notices and articles open, and the 行业资讯 module on the home page. Seeded from the
 * "NoticesModule" section. Lists come newest first, a page at a time after the item whose id is
 * the request's last id.
 */
final class NoticesApi {

    /** Rows of one notice or information page. */
    private static final int PAGE = 10;

    static final class Seed {
        Model.Module Module;
        /** The users given the module. */
        List<String> ModuleUsers = new ArrayList<>();
        List<Notice> Notices = new ArrayList<>();
        List<Article> Informations = new ArrayList<>();
        List<Report> Reports = new ArrayList<>();
    }

    /** A notice of a property company (Pid). */
    static final class Notice {
        String Id;
        String Pid;
        String Title;
        String Content;
        String Cover;
        String Updated;
    }

    /** An industry information article of a type (100 行业动态 ... 106 求职招聘). */
    static final class Article {
        String ID;
        Integer TypeId;
        String TypeName;
        String Title;
        String TitleImageID;
        String Description;
        String Content;
        String ReleaseDate;
        Integer PreviewCnt;
    }

    /** An internal report (内部报事) of a staff member, with its timeline. */
    static final class Report {
        String ID;
        String StaffId;
        String CommunityId;
        String Content;
        String ContentImg;
        String NodesID;
        String NodesName;
        String OrderNumber;
        String CreateDay;
        List<Step> Steps = new ArrayList<>();
    }

    /** One step of a report's timeline (CustomerServices). */
    static final class Step {
        String NodesID;
        String NodesName;
        String StaffName;
        String StaffTel;
        String Explain;
        String Remark;
        String OperateDay;
    }

    private final Backend b;
    final List<Notice> notices;
    final List<Article> articles;
    final List<Report> reports;
    private int nextReport;

    NoticesApi(Backend b) {
        this.b = b;
        Seed seed = b.seedObject("NoticesModule", Seed.class);
        if (seed == null) seed = new Seed();
        notices = seed.Notices;
        articles = seed.Informations;
        reports = seed.Reports;
        nextReport = reports.size() + 1;
        if (seed.Module != null) {
            b.account.modules.add(seed.Module);
            for (String id : seed.ModuleUsers) {
                Model.User u = b.userById(id);
                if (u != null && !u.Permissions.contains(seed.Module.ID)) u.Permissions.add(seed.Module.ID);
            }
        }

        b.route("API/Property/GetInternalNotices_New", this::getNotices);
        b.route("Notice", this::noticePage);
        b.route("API/Information/GetInformations", this::getInformations);
        b.route("Info", this::articlePage);
        b.route("WFInternalNews/APP_WY_GetMyList", this::getMyReports);
        b.route("WFInternalNews/APP_WY_CreateInternalNews", this::createReport);
        b.route("API/WFInternalNews/GetInternalNewsDetails", this::getReport);
        b.route("API/WFInternalNews/GetOperateList", this::getSteps);
    }

    //region notices
    /**
     * GetInternalNotices_New/{staffId}?cid={company}&lastId= : the company's notices.
     * Obj: NotificationLists[] or null.
     */
    private Backend.Reply getNotices(Backend.Req req) throws Backend.Refused {
        req.user();
        if (b.userById(req.tail) == null) return fail("用户不存在");
        List<Notice> list = new ArrayList<>();
        for (Notice n : notices) {
            if (n.Pid.equals(req.param("cid"))) list.add(n);
        }
        list.sort(Comparator.comparing((Notice n) -> n.Updated).reversed());
        List<Map<String, Object>> page = new ArrayList<>();
        for (Notice n : page(list, req.param("lastId"), n -> n.Id, PAGE)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Id", n.Id);
            m.put("Title", n.Title);
            m.put("URL", "http://" + req.host + "/Notice/" + n.Id);
            m.put("ShareURL", "http://" + req.host + "/Notice/" + n.Id);
            m.put("Cover", n.Cover);
            m.put("CompanyName", companyName(n.Pid));
            m.put("Updated", n.Updated);
            page.add(m);
        }
        return ok(listOrNull(page));
    }

    /** Notice/{id}: the notice's page. */
    private Backend.Reply noticePage(Backend.Req req) {
        for (Notice n : notices) {
            if (n.Id.equals(req.tail)) return html(n.Title, n.Content);
        }
        return notFound();
    }
    //endregion

    //region industry information
    /** GetInformations?typeId=&lastId= : the articles of a type. Obj: Information[] or null. */
    private Backend.Reply getInformations(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Article> list = new ArrayList<>();
        for (Article a : articles) {
            if (String.valueOf(a.TypeId).equals(req.param("typeId"))) list.add(a);
        }
        list.sort(Comparator.comparing((Article a) -> a.ReleaseDate).reversed());
        List<Map<String, Object>> page = new ArrayList<>();
        for (Article a : page(list, req.param("lastId"), a -> a.ID, PAGE)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", a.ID);
            m.put("Title", a.Title);
            m.put("TitleImageID", a.TitleImageID);
            m.put("Description", a.Description);
            m.put("InfoUrl", "http://" + req.host + "/Info/" + a.ID);
            m.put("ReleaseDate", a.ReleaseDate);
            m.put("TypeName", a.TypeName);
            m.put("PreviewCnt", a.PreviewCnt);
            page.add(m);
        }
        return ok(listOrNull(page));
    }

    /** Info/{id}: the article's page; each view counts in PreviewCnt. */
    private Backend.Reply articlePage(Backend.Req req) {
        for (Article a : articles) {
            if (a.ID.equals(req.tail)) {
                a.PreviewCnt = (a.PreviewCnt == null ? 0 : a.PreviewCnt) + 1;
                return html(a.Title, a.Content);
            }
        }
        return notFound();
    }
    //endregion

    //region internal reports
    /** APP_WY_GetMyList?StaffID=&LastID=&PageCnt= : the staff member's reports. Obj: Internal_News[] or null. */
    private Backend.Reply getMyReports(Backend.Req req) throws Backend.Refused {
        req.user();
        int size;
        try {
            size = Integer.parseInt(req.param("PageCnt"));
        } catch (NumberFormatException e) {
            return fail("参数不正确");
        }
        List<Report> list = new ArrayList<>();
        for (Report r : reports) {
            if (r.StaffId.equals(req.param("StaffID"))) list.add(r);
        }
        list.sort(Comparator.comparing((Report r) -> r.CreateDay).reversed());
        List<Map<String, Object>> page = new ArrayList<>();
        for (Report r : page(list, req.param("LastID"), r -> r.ID, size)) page.add(internalNews(r));
        return ok(listOrNull(page));
    }

    /**
     * APP_WY_CreateInternalNews (JSONSTR: Name, Tel, Content, CommunityId, StaffId, ContentImg):
     * stores the caller's report at its first step. Obj: null.
     */
    private Backend.Reply createReport(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        JsonObject json;
        try {
            json = JsonParser.parseString(req.param("JSONSTR")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("参数不正确");
        }
        String content = json.has("Content") ? json.get("Content").getAsString().trim() : "";
        String communityId = json.has("CommunityId") ? json.get("CommunityId").getAsString() : "";
        if (content.isEmpty()) return fail("内容不能为空");
        if (!u.Communities.contains(communityId)) return fail("请选择小区");
        Date now = new Date();
        Report r = new Report();
        r.ID = "r" + nextReport;
        r.StaffId = u.Id;
        r.CommunityId = communityId;
        r.Content = content;
        r.ContentImg = json.has("ContentImg") ? json.get("ContentImg").getAsString() : null;
        r.NodesID = "1";
        r.NodesName = "提交表单";
        r.OrderNumber = "NB" + new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%03d", nextReport++);
        r.CreateDay = iso(now);
        Step s = new Step();
        s.NodesID = r.NodesID;
        s.NodesName = r.NodesName;
        s.StaffName = u.Name;
        s.StaffTel = u.Tel;
        s.Explain = "提交内部报事";
        s.Remark = "";
        s.OperateDay = r.CreateDay;
        r.Steps.add(s);
        reports.add(r);
        return ok(null);
    }

    /** GetInternalNewsDetails/{id}: a report of the caller's company. Obj: Internal_News. */
    private Backend.Reply getReport(Backend.Req req) throws Backend.Refused {
        Report r = report(req.user(), req.tail);
        return r == null ? fail("报事不存在") : ok(internalNews(r));
    }

    /** GetOperateList/{id}?isDesc= : a report's timeline. Obj: CustomerServices[] or null. */
    private Backend.Reply getSteps(Backend.Req req) throws Backend.Refused {
        Report r = report(req.user(), req.tail);
        if (r == null) return fail("报事不存在");
        List<Step> steps = new ArrayList<>(r.Steps);
        Comparator<Step> byDay = Comparator.comparing(s -> s.OperateDay);
        steps.sort("true".equalsIgnoreCase(req.param("isDesc")) ? byDay.reversed() : byDay);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Step s : steps) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", r.ID);
            m.put("NodesID", s.NodesID);
            m.put("NodesName", s.NodesName);
            m.put("StaffName", s.StaffName);
            m.put("StaffTel", s.StaffTel);
            m.put("Explain", s.Explain);
            m.put("Remark", s.Remark);
            m.put("OperateDay", s.OperateDay);
            list.add(m);
        }
        return ok(listOrNull(list));
    }

    private Report report(Model.User caller, String id) {
        for (Report r : reports) {
            Model.User staff = b.userById(r.StaffId);
            if (r.ID.equals(id) && staff != null && staff.Pid.equals(caller.Pid)) return r;
        }
        return null;
    }

    private Map<String, Object> internalNews(Report r) {
        Model.User staff = b.userById(r.StaffId);
        Model.Place community = b.common.place(b.common.communities, r.CommunityId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ID", r.ID);
        m.put("Name", staff == null ? "" : staff.Name);
        m.put("Tel", staff == null ? "" : staff.Tel);
        m.put("CommunityName", community == null ? "" : community.Name);
        m.put("NodesID", r.NodesID);
        m.put("NodesName", r.NodesName);
        m.put("Content", r.Content);
        m.put("ContentImg", r.ContentImg);
        m.put("OrderNumber", r.OrderNumber);
        m.put("CreateDay", r.CreateDay);
        return m;
    }
    //endregion

    //region helpers
    /** Up to size rows after the row whose id is lastId ("" for the first page). */
    private static <T> List<T> page(List<T> sorted, String lastId, Function<T, String> id, int size) {
        int from = 0;
        if (!lastId.isEmpty()) {
            from = sorted.size();
            for (int i = 0; i < sorted.size(); i++) {
                if (id.apply(sorted.get(i)).equals(lastId)) from = i + 1;
            }
        }
        return new ArrayList<>(sorted.subList(from, Math.min(sorted.size(), from + Math.max(size, 0))));
    }

    private String companyName(String pid) {
        for (Model.Company c : b.account.companies) {
            if (c.Id.equals(pid)) return c.Name;
        }
        return null;
    }

    private static String iso(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(d);
    }

    private static Backend.Reply html(String title, String content) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + content + "</p></body></html>";
        return Backend.raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Backend.Reply notFound() {
        return Backend.raw(404, "text/plain; charset=utf-8", "no such page".getBytes(StandardCharsets.UTF_8));
    }
    //endregion
}
