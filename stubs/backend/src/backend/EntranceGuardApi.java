package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.listOrNull;
import static backend.Backend.ok;

/**
 * Door access (EntranceGuard_Services): the openings' logs, the door system's numbering of a
 * community and its units (community number, public building number, each unit's number), and a
 * card door's registration. The doors themselves are the keys SettingsApi serves
 * (GetGateCommunitylst); this module's card doors join them, and a registration changes them.
 * Seed: the "EntranceGuard" section of seed.json.
 */
public final class EntranceGuardApi {

    /** A community's numbers in the door system. */
    static final class Numbers {
        String Id;
        Integer No;
        Integer PublicBuildingNo;
    }

    private static final class Seed {
        List<Numbers> Communities = new ArrayList<>();
        Map<String, Integer> UnitNos = new LinkedHashMap<>();
        List<SettingsApi.Key> CardDoors = new ArrayList<>();
    }

    private final Backend b;
    private final Seed seed;
    private final List<Map<String, String>> logs = new ArrayList<>();
    private final List<Map<String, String>> registrations = new ArrayList<>();
    private int nextDoor = 1;

    EntranceGuardApi(Backend b) {
        this.b = b;
        Seed s = b.seedObject("EntranceGuard", Seed.class);
        seed = s == null ? new Seed() : s;
        b.settings.keyChains().addAll(seed.CardDoors);

        b.route("API/EntranceGuard/SetGateCommunityLog", req -> log(req, "true", "", req.param("GateCommunityID")));
        b.route("API/EntranceGuard/SetGateCommunityLog2", req -> log(req, req.param("Status"), req.param("Memo"), req.param("GateCommunityID")));
        b.route("API/EntranceGuard/EGLog", req -> log(req, "true", "", req.param("egId")));
        b.route("API/EntranceGuard/Units", this::units);
        b.route("API/EntranceGuard/UnitNos", this::unitNos);
        b.route("API/EntranceGuard/CBNO", this::cbno);
        b.route("API/EntranceGuard/Add", this::add);
    }

    //region for tests
    /** Openings logged, oldest first: CommunityId, UserId, Door (key Id or door id), Status, Memo, Created. */
    public synchronized List<Map<String, String>> logs() {
        return new ArrayList<>(logs);
    }

    /** Door registrations received (Add), oldest first: each its parameters. */
    public synchronized List<Map<String, String>> registrations() {
        return new ArrayList<>(registrations);
    }

    /** A unit more in a building, numbered no in the door system. */
    public synchronized void addUnit(String buildingId, String unitId, String name, int no) {
        Model.Place u = new Model.Place();
        u.Id = unitId;
        u.Name = name;
        u.Pid = buildingId;
        b.common.units.add(u);
        seed.UnitNos.put(unitId, no);
    }
    //endregion

    private SettingsApi.Key key(String communityId, String idOrDoorId) {
        for (SettingsApi.Key k : b.settings.keyChains()) {
            if (k.CommunityId.equals(communityId) && (idOrDoorId.equals(k.Id) || idOrDoorId.equals(k.EntranceGuardId))) return k;
        }
        return null;
    }

    /**
     * SetGateCommunityLog(2) (CommunityId, UserID, GateCommunityID = the key's Id, Created; 2 adds
     * Status, USecond, Memo, AppType) and EGLog (CommunityId, residentId, egId = the door's id,
     * date): an opening of one of the community's doors by the caller.
     */
    private Backend.Reply log(Backend.Req req, String status, String memo, String door) throws Backend.Refused {
        Model.User u = req.user();
        String community = req.param("CommunityId");
        if (!u.Communities.contains(community)) return fail("无该小区权限");
        if (key(community, door) == null) return fail("门禁不存在");
        Map<String, String> log = new LinkedHashMap<>();
        log.put("CommunityId", community);
        log.put("UserId", u.Id);
        log.put("Door", door);
        log.put("Status", status);
        log.put("Memo", memo);
        log.put("Created", req.param("Created").isEmpty() ? req.param("date") : req.param("Created"));
        logs.add(log);
        Backend.log("door " + door + " opened by " + u.Tel + ": " + log);
        return ok(null);
    }

    private Numbers numbers(String communityId) {
        for (Numbers n : seed.Communities) if (n.Id.equals(communityId)) return n;
        return null;
    }

    /** The community's units, each as "1号楼1单元". */
    private List<Model.Place> unitsOf(String communityId) {
        List<Model.Place> list = new ArrayList<>();
        for (Model.Place building : b.common.buildings) {
            if (!building.Pid.equals(communityId)) continue;
            for (Model.Place unit : b.common.units) {
                if (!unit.Pid.equals(building.Id)) continue;
                Model.Place p = new Model.Place();
                p.Id = unit.Id;
                p.Name = building.Name + unit.Name;
                list.add(p);
            }
        }
        return list;
    }

    private static Map<String, Object> baseObject(String id, Object name) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", id);
        m.put("Name", String.valueOf(name));
        return m;
    }

    /** Units?communityid=: the community's units. Obj: BaseObject[] or null. */
    private Backend.Reply units(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        String community = req.param("communityid");
        if (!u.Communities.contains(community)) return fail("无该小区权限");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Model.Place p : unitsOf(community)) list.add(baseObject(p.Id, p.Name));
        return ok(listOrNull(list));
    }

    /** UnitNos?communityId=: the door system's number of each of the community's units. Obj: BaseObject[] {unit id, number} or null. */
    private Backend.Reply unitNos(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        String community = req.param("communityId");
        if (!u.Communities.contains(community)) return fail("无该小区权限");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Model.Place p : unitsOf(community)) {
            Integer no = seed.UnitNos.get(p.Id);
            if (no != null) list.add(baseObject(p.Id, no));
        }
        return ok(listOrNull(list));
    }

    /** CBNO?communityId=&unitId=: [{CNO}, {PBNO}, {UBNO}], the community's, its public doors' and the unit's numbers. */
    private Backend.Reply cbno(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        String community = req.param("communityId");
        if (!u.Communities.contains(community)) return fail("无该小区权限");
        Numbers n = numbers(community);
        Integer unitNo = seed.UnitNos.get(req.param("unitId"));
        if (n == null || unitNo == null) return fail("该小区未配置门禁编号");
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(baseObject("CNO", n.No));
        list.add(baseObject("PBNO", n.PublicBuildingNo));
        list.add(baseObject("UBNO", unitNo));
        return ok(list);
    }

    /**
     * Add (Name, Community_Id, Type 0 public / 1 unit door, EntranceGuardId, EntranceGuardPassword,
     * UnitId, CommunityNo, BuildingNo): registers a card door with its new password; the key of
     * the same door id is changed, or a new one made.
     */
    private Backend.Reply add(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        String community = req.param("Community_Id");
        if (!u.Communities.contains(community) || u.IsAdmin == null || u.IsAdmin != 1) return fail("无权限配置该小区门禁");
        if (req.param("Name").isEmpty()) return fail("请输入门禁名称");
        if (req.param("EntranceGuardId").isEmpty() || req.param("EntranceGuardPassword").isEmpty()) return fail("门禁设备信息不完整");
        Numbers n = numbers(community);
        if (n == null || !String.valueOf(n.No).equals(req.param("CommunityNo"))) return fail("小区编号不符");
        if ("1".equals(req.param("Type")) && !seed.UnitNos.containsKey(req.param("UnitId"))) return fail("请选择单元");
        SettingsApi.Key k = key(community, req.param("EntranceGuardId"));
        if (k == null) {
            k = new SettingsApi.Key();
            k.Id = "eg" + (nextDoor++);
            k.CommunityId = community;
            k.EntranceGuardId = req.param("EntranceGuardId");
            k.DeviceType = 2;
            b.settings.keyChains().add(k);
        }
        k.Name = req.param("Name");
        k.EntranceGuardPassword = req.param("EntranceGuardPassword");
        registrations.add(new LinkedHashMap<>(req.params));
        Backend.log("door " + k.EntranceGuardId + " registered as " + k.Name);
        return ok(null);
    }
}
