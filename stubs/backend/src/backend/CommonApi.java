package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.listOrNull;
import static backend.Backend.ok;

/**
 * Endpoints every module uses (BaseServices) and the account screens' lookups: communities,
 * buildings, units, rooms; files; small red dots; the app log; provinces and cities; the map key;
 * banners; the app version.
 */
final class CommonApi {

    private final Backend b;
    final List<Model.Place> communities;
    final List<Model.Place> buildings;
    final List<Model.Place> units;
    final List<Model.Place> rooms;
    final List<Model.Area> provinces;
    final List<Model.Area> cities;
    final List<Model.Banner> banners;
    final Map<String, Model.Upload> files = new LinkedHashMap<>();
    final List<String> appLog = new ArrayList<>();
    private final String amapKey;
    Model.Version version;
    private int nextFile = 1;

    CommonApi(Backend b) {
        this.b = b;
        communities = b.seedList("Communities", Model.Place[].class);
        buildings = b.seedList("Buildings", Model.Place[].class);
        units = b.seedList("Units", Model.Place[].class);
        rooms = b.seedList("Rooms", Model.Place[].class);
        provinces = b.seedList("Provinces", Model.Area[].class);
        cities = b.seedList("Cities", Model.Area[].class);
        banners = b.seedList("Banners", Model.Banner[].class);
        for (Model.Upload f : b.seedList("Files", Model.Upload[].class)) {
            f.Bytes = Base64.getDecoder().decode(f.Base64);
            files.put(f.Id, f);
        }
        amapKey = b.seedObject("AmapKey", String.class);
        version = b.seedObject("Version", Model.Version.class);

        b.route("API/CommunityInfo/GetPermissionCommunity", this::getPermissionCommunity);
        b.route("API/CommunityInfo/GetCommunityBySid", this::getCommunityBySid);
        b.route("API/CommunityInfo/GetBuildByCID", req -> children(req, buildings));
        b.route("API/CommunityInfo/GetUnitByBuildId", req -> children(req, units));
        b.route("API/CommunityInfo/GetRoomByUnitId", req -> children(req, rooms));
        b.route("API/File/Upload", this::upload);
        b.route("API/File/GetImage", this::getImage);
        b.route("API/Common/GetSmallRedWarn", this::getSmallRedWarn);
        b.route("API/Common/DelSmallRedWarn", this::delSmallRedWarn);
        b.route("API/Common/AppLog", this::appLog);
        b.route("API/Common/GetProvince", req -> ok(listOrNull(areas(provinces, null))));
        b.route("API/Common/GetCityByProvinceId", req -> ok(listOrNull(areas(cities, req.tail))));
        b.route("API/Common/GetAmapKey", req -> ok(amapKey));
        b.route("API/Common/GetBanner", this::getBanner);
        b.route("API/Common/GetAppVersion", req -> ok(version));
    }

    Model.Place place(List<Model.Place> list, String id) {
        for (Model.Place p : list) if (p.Id.equals(id)) return p;
        return null;
    }

    /** A place as FeeQuery {Id, Name, PropertyId}. */
    private static Map<String, Object> feeQuery(Model.Place p, String propertyId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", p.Id);
        m.put("Name", p.Name);
        m.put("PropertyId", propertyId);
        return m;
    }

    private List<Map<String, Object>> communitiesOf(Model.User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : u.Communities) {
            Model.Place c = place(communities, id);
            if (c != null) list.add(feeQuery(c, c.Pid));
        }
        return list;
    }

    /** GetPermissionCommunity/{staffId}: the staff member's communities. Obj: FeeQuery[] or null. */
    private Backend.Reply getPermissionCommunity(Backend.Req req) throws Backend.Refused {
        req.user();
        Model.User u = b.userById(req.tail);
        if (u == null) return fail("用户不存在");
        return ok(listOrNull(communitiesOf(u)));
    }

    /**
     * GetCommunityBySid/{id}: a staff member's communities, or a property company's when the id
     * is a company's. Obj: FeeQuery[] or null.
     */
    private Backend.Reply getCommunityBySid(Backend.Req req) throws Backend.Refused {
        req.user();
        Model.User u = b.userById(req.tail);
        if (u != null) return ok(listOrNull(communitiesOf(u)));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Model.Place c : communities) {
            if (req.tail.equals(c.Pid)) list.add(feeQuery(c, c.Pid));
        }
        return ok(listOrNull(list));
    }

    /** The buildings of a community, units of a building, rooms of a unit. Obj: FeeQuery[] or null. */
    private Backend.Reply children(Backend.Req req, List<Model.Place> level) throws Backend.Refused {
        Model.User u = req.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Model.Place p : level) {
            if (req.tail.equals(p.Pid)) list.add(feeQuery(p, u.Pid));
        }
        return ok(listOrNull(list));
    }

    private static List<Model.Area> areas(List<Model.Area> list, String pid) {
        List<Model.Area> out = new ArrayList<>();
        for (Model.Area a : list) {
            if (pid == null || pid.equals(a.Pid)) out.add(a);
        }
        return out;
    }

    /** File/Upload (multipart "file"): keeps the file. Obj: its id. Open to callers not logged in. */
    private Backend.Reply upload(Backend.Req req) {
        Model.Upload f = req.files.get("file");
        if (f == null || f.Bytes.length == 0) return fail("没有收到文件");
        f.Id = "f" + (nextFile++);
        files.put(f.Id, f);
        Backend.log("file " + f.Id + ": " + f.Name + " (" + f.Bytes.length + " bytes) from " + req.tel);
        return ok(f.Id);
    }

    /** File/GetImage/{id}: the file's bytes. */
    private Backend.Reply getImage(Backend.Req req) {
        Model.Upload f = files.get(req.tail);
        if (f == null) return Backend.raw(404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
        return Backend.raw(200, f.ContentType, f.Bytes);
    }

    /** GetSmallRedWarn?StaffID=&PID= : the caller's red dots. Obj: SmallRedDot[] or null. */
    private Backend.Reply getSmallRedWarn(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Integer type : u.RedDots) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Type", type);
            list.add(m);
        }
        return ok(listOrNull(list));
    }

    /** DelSmallRedWarn?StaffID=&PID=&Type= : clears one of the caller's red dots. */
    private Backend.Reply delSmallRedWarn(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        try {
            u.RedDots.remove(Integer.valueOf(req.param("Type")));
        } catch (NumberFormatException e) {
            return fail("类型不正确");
        }
        return ok(null);
    }

    /** Lets a module give a staff member a red dot of a type (0 工单, 1 巡更, 3 公告, ...). */
    void addRedDot(String staffId, int type) {
        Model.User u = b.userById(staffId);
        if (u != null && !u.RedDots.contains(type)) u.RedDots.add(type);
    }

    /** AppLog (Content, Remark): the app's trace lines. */
    private Backend.Reply appLog(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        String line = u.Tel + " " + req.param("Content") + " " + req.param("Remark");
        appLog.add(line);
        Backend.log("app log: " + line);
        return ok(null);
    }

    /** GetBanner?StaffID=&PID= : the company's banners and the ones for all. Obj: Home_Banner[] or null. */
    private Backend.Reply getBanner(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Model.Banner> list = new ArrayList<>();
        for (Model.Banner bn : banners) {
            if (bn.Pid == null || bn.Pid.isEmpty() || bn.Pid.equals(req.param("PID"))) list.add(bn);
        }
        return ok(listOrNull(list));
    }
}
