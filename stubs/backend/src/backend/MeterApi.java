package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.listOrNull;
import static backend.Backend.ok;

/**
 * Meter reading (QueryMeter_Services): the room meters of a room, their readings (added one by
 * one online, or a building's worth uploaded after reading offline), deleting a reading, a
 * building's rooms and meters for offline use; and the new-meter tasks: meter templates, public
 * meters, meter counts by building, the meters of a task, a meter's last reading, a task's
 * readings and whether fees have been billed from them. Seed section "Meter".
 *
 * Billing is the test's own call: {@link #billFees} bills a building's (or a community's public)
 * meter readings; until then every task answers unbilled.
 */
public final class MeterApi {

    /** A room meter (户表); Name is its type (水表, 电表...), TemplateId its new-meter template. */
    static final class RoomMeter {
        String Id;
        String RoomId;
        String RoomAbb;
        String TemplateId;
        String Name;
        String No;
        Boolean Spin;
        String Range;
        String Rate;
        String IniValue;
        /** "yyyy-MM-ddTHH:mm:ss": the last reading time of a meter never read. */
        String Installed;
    }

    /** A public meter (公摊仪表) of a community. */
    static final class PublicMeter {
        String Id;
        String CommunityId;
        String Name;
        Boolean Spin;
        String Range;
        String Rate;
        String IniValue;
        String Installed;
    }

    /** A new-meter template (仪表模板): the room meters of one type in a community. */
    static final class Template {
        String Id;
        String CommunityId;
        String Name;
    }

    /** A reading of a room or public meter. */
    static final class Reading {
        String Id;
        String MeterId;
        String Value;
        String Prev;
        /** "yyyy-MM-ddTHH:mm:ss". */
        String Time;
        String StaffId;
        String Memo;
        /** The new-meter task it was taken in (MeasureFlg), if any. */
        String TaskId;
        /** Billed and paid (已缴费). */
        Boolean Paid;
        String Created;
    }

    /** Fees billed from a building's (or, with no building, a community's public) meter readings. */
    static final class Billing {
        String CommunityId;
        String BuildingId;
        int Type;
        String Time;
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final Backend b;
    final List<Template> templates;
    final List<RoomMeter> roomMeters;
    final List<PublicMeter> publicMeters;
    final List<Reading> readings;
    final List<Billing> billings = new ArrayList<>();
    private int nextReading = 1;

    MeterApi(Backend b) {
        this.b = b;
        JsonObject seed = b.seedObject("Meter", JsonObject.class);
        if (seed == null) seed = new JsonObject();
        templates = list(seed, "Templates", Template[].class);
        roomMeters = list(seed, "RoomMeters", RoomMeter[].class);
        publicMeters = list(seed, "PublicMeters", PublicMeter[].class);
        readings = list(seed, "Readings", Reading[].class);

        b.route("API/Meter/GetLstMeterRoomByRoomId", this::getLstMeterRoomByRoomId);
        b.route("API/Meter/GetLstMeasureByMeterRoomId", this::getLstMeasureByMeterRoomId);
        b.route("API/Meter/AddMeasure", this::addMeasure);
        b.route("API/Meter/DelMeasure", this::delMeasure);
        b.route("API/Meter/GetLastRecordByBuildingIdsNew", this::getLastRecordByBuilding);
        b.route("API/CommunityInfo/GetRoomByBuildId", this::getRoomByBuildId);
        b.route("API/NewMeter/GetMeterTemplate", this::getMeterTemplate);
        b.route("API/NewMeter/GetBuildUnitMeterCount", this::getBuildUnitMeterCount);
        b.route("API/NewMeter/GetMeterRoom", this::getMeterRoom);
        b.route("API/Meter/GetPreMeasureData", this::getPreMeasureData);
        b.route("API/NewMeter/SetMeterMeasure", this::setMeterMeasure);
        b.route("API/NewMeter/GetBuildMeasureApprovalFee", this::getBuildMeasureApprovalFee);
    }

    private static <T> List<T> list(JsonObject seed, String key, Class<T[]> type) {
        List<T> out = new ArrayList<>();
        if (seed.has(key)) out.addAll(Arrays.asList(Backend.GSON.fromJson(seed.get(key), type)));
        return out;
    }

    /**
     * Fees are billed from the readings of a community's building (type 0, room meters) or, with
     * a null building, of its public meters (type 1): tasks of those meters created before now
     * count as billed.
     */
    public synchronized void billFees(String communityId, String buildingId) {
        Billing bl = new Billing();
        bl.CommunityId = communityId;
        bl.BuildingId = buildingId;
        bl.Type = buildingId == null ? 1 : 0;
        bl.Time = LocalDateTime.now().format(ISO);
        billings.add(bl);
        Backend.log("fees billed: " + communityId + " " + (buildingId == null ? "public meters" : buildingId));
    }

    /** The readings of a meter, newest first. */
    synchronized List<Reading> readingsOf(String meterId) {
        List<Reading> list = new ArrayList<>();
        for (Reading r : readings) if (r.MeterId.equals(meterId)) list.add(r);
        // Newest first; of two at the same time, the one stored later.
        List<Reading> byTime = new ArrayList<>(list);
        byTime.sort(Comparator.comparing((Reading r) -> r.Time).thenComparing(r -> readings.indexOf(r)).reversed());
        return byTime;
    }

    //region places
    private Model.Place room(String id) {
        return b.common.place(b.common.rooms, id);
    }

    private String buildingOfRoom(String roomId) {
        Model.Place room = room(roomId);
        if (room == null) return null;
        Model.Place unit = b.common.place(b.common.units, room.Pid);
        return unit == null ? null : unit.Pid;
    }

    private String communityOfRoom(String roomId) {
        Model.Place building = b.common.place(b.common.buildings, buildingOfRoom(roomId));
        return building == null ? null : building.Pid;
    }

    private RoomMeter roomMeter(String id) {
        for (RoomMeter m : roomMeters) if (m.Id.equals(id)) return m;
        return null;
    }

    private PublicMeter publicMeter(String id) {
        for (PublicMeter m : publicMeters) if (m.Id.equals(id)) return m;
        return null;
    }
    //endregion

    //region meter reading (抄表)
    /** The meter's last value and time: its newest reading, or its initial value when installed. */
    private String[] last(String meterId, String iniValue, String installed) {
        List<Reading> list = readingsOf(meterId);
        if (list.isEmpty()) return new String[]{iniValue, installed, ""};
        Reading r = list.get(0);
        return new String[]{r.Value, r.Time, r.Id};
    }

    private Map<String, Object> meter(RoomMeter m) {
        String[] last = last(m.Id, m.IniValue, m.Installed);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("Id", m.Id);
        o.put("MeterId", m.Id);
        o.put("MeterRoomNO", m.No);
        o.put("No", m.No);
        o.put("RoomId", m.RoomId);
        o.put("Rate", m.Rate);
        o.put("IniValue", m.IniValue);
        o.put("LastRecord", last[0]);
        o.put("Spin", m.Spin);
        o.put("RoomAbb", m.RoomAbb);
        o.put("MeterTypeName", m.Name);
        o.put("MeterRange", m.Range);
        o.put("Community_Id", communityOfRoom(m.RoomId));
        o.put("Created", m.Installed);
        o.put("Updated", last[1]);
        o.put("LastTime", last[1]);
        return o;
    }

    /** GetLstMeterRoomByRoomId/{roomId}: the room's meters. Obj: Meter[] or null. */
    private Backend.Reply getLstMeterRoomByRoomId(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (RoomMeter m : roomMeters) if (m.RoomId.equals(req.tail)) list.add(meter(m));
        return ok(listOrNull(list));
    }

    private Map<String, Object> record(Reading r, RoomMeter m) {
        Model.User staff = b.userById(r.StaffId);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("Id", r.Id);
        o.put("MeterRoomID", m.Id);
        o.put("MeterRoomNO", m.No);
        o.put("MeterRoomName", m.Name);
        o.put("RoomId", m.RoomId);
        o.put("RoomAbb", m.RoomAbb);
        o.put("ThisRecord", r.Value);
        o.put("PrevRecord", r.Prev);
        o.put("MeterRange", m.Range);
        o.put("Memo", r.Memo);
        o.put("ReadingTime", r.Time);
        o.put("StaffId", r.StaffId);
        o.put("StaffName", staff == null ? "" : staff.Name);
        o.put("Status", Boolean.TRUE.equals(r.Paid));
        o.put("StatusName", Boolean.TRUE.equals(r.Paid) ? "已缴费" : "未缴费");
        o.put("Created", r.Created == null ? r.Time : r.Created);
        o.put("Updated", r.Created == null ? r.Time : r.Created);
        return o;
    }

    /**
     * GetLstMeasureByMeterRoomId/{meterId}?lastId=&pageSize= : the meter's readings, newest first,
     * a page after the reading lastId (from the newest when empty). Obj: MeterRecordList[] or null.
     */
    private Backend.Reply getLstMeasureByMeterRoomId(Backend.Req req) throws Backend.Refused {
        req.user();
        RoomMeter m = roomMeter(req.tail);
        if (m == null) return fail("仪表不存在");
        int size = req.param("pageSize").isEmpty() ? 12 : Integer.parseInt(req.param("pageSize"));
        List<Reading> all = readingsOf(m.Id);
        int from = 0;
        if (!req.param("lastId").isEmpty()) {
            from = all.size();
            for (int i = 0; i < all.size(); i++) if (all.get(i).Id.equals(req.param("lastId"))) from = i + 1;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = from; i < all.size() && list.size() < size; i++) list.add(record(all.get(i), m));
        return ok(listOrNull(list));
    }

    /** Why a reading of a meter is refused, or null: a number within range, later and onward. */
    private String refusal(String value, String time, Boolean spin, String range, String[] last) {
        BigDecimal v;
        try {
            v = new BigDecimal(value.trim());
        } catch (RuntimeException e) {
            return "读数格式不正确";
        }
        if (v.signum() < 0 || (range != null && !range.isEmpty() && v.compareTo(new BigDecimal(range)) > 0)) {
            return "读数超出量程";
        }
        if (time.length() < 10 || time.substring(0, 10).compareTo(last[1].substring(0, 10)) <= 0) {
            return "抄表时间须晚于上次抄表时间" + last[1].substring(0, 10);
        }
        int c = v.compareTo(new BigDecimal(last[0]));
        if (Boolean.FALSE.equals(spin) ? c >= 0 : c <= 0) {
            return (Boolean.FALSE.equals(spin) ? "反转表读数须小于上次读数" : "读数须大于上次读数") + last[0];
        }
        return null;
    }

    private Reading store(String id, String meterId, String value, String prev, String date, String staffId,
                          String memo, String taskId, String created) {
        Reading r = new Reading();
        r.Id = id == null || id.isEmpty() ? "rdn" + (nextReading++) : id;
        r.MeterId = meterId;
        r.Value = value.trim();
        r.Prev = prev;
        r.Time = date.substring(0, 10) + LocalDateTime.now().format(DateTimeFormatter.ofPattern("'T'HH:mm:ss"));
        r.StaffId = staffId;
        r.Memo = memo;
        r.TaskId = taskId;
        r.Paid = false;
        r.Created = created == null || created.isEmpty() ? LocalDateTime.now().format(ISO) : created.replace(' ', 'T');
        readings.add(r);
        return r;
    }

    /**
     * AddMeasure (measuresJson: [{ID, MeterRoomID, ThisRecord, ReadingTime, Memo, StaffId, Created,
     * Updated}]): stores each reading the meter takes (a later day; onward: up for a forward meter,
     * down for a reverse one; within range); a reading already stored under its ID counts as
     * stored. Obj: CacheGuidData[] {Id = ID, Status, Reason, the meter, PrevRecord, ThisRecord...}.
     */
    private Backend.Reply addMeasure(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        JsonArray items;
        try {
            items = JsonParser.parseString(req.param("measuresJson")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("抄表数据格式不正确");
        }
        if (items.size() == 0) return fail("没有抄表数据");
        List<Map<String, Object>> results = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String id = str(item, "ID");
            String meterId = str(item, "MeterRoomID");
            String value = str(item, "ThisRecord");
            String time = str(item, "ReadingTime");
            RoomMeter m = roomMeter(meterId);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("Id", id);
            o.put("MeterRoomID", meterId);
            o.put("ThisRecord", value);
            o.put("Created", str(item, "Created"));
            o.put("CreatedStr", time);
            if (m == null) {
                o.put("Status", false);
                o.put("Reason", "仪表不存在");
                results.add(o);
                continue;
            }
            o.put("MeterRoomName", m.Name);
            o.put("MeterRoomNO", m.No);
            o.put("RoomAbb", m.RoomAbb);
            Reading stored = null;
            for (Reading r : readings) if (!id.isEmpty() && r.Id.equals(id)) stored = r;
            String[] last = last(m.Id, m.IniValue, m.Installed);
            String reason = stored != null ? null : refusal(value, time, m.Spin, m.Range, last);
            o.put("PrevRecord", stored != null ? stored.Prev : last[0]);
            o.put("LastTime", last[1]);
            o.put("LastTimeStr", last[1].substring(0, 10));
            o.put("Status", reason == null);
            o.put("Reason", reason == null ? "" : reason);
            if (reason == null && stored == null) {
                String staff = str(item, "StaffId");
                store(id, m.Id, value, last[0], time, staff.isEmpty() ? u.Id : staff, str(item, "Memo"), null, str(item, "Created"));
            }
            results.add(o);
        }
        return ok(results);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** DelMeasure (Id, StaffId): deletes a reading not yet paid; the meter's last reading goes back. */
    private Backend.Reply delMeasure(Backend.Req req) throws Backend.Refused {
        req.user();
        for (Reading r : readings) {
            if (r.Id.equals(req.param("Id"))) {
                if (Boolean.TRUE.equals(r.Paid)) return fail("该记录已缴费，不能删除");
                readings.remove(r);
                return ok(null);
            }
        }
        return fail("抄表记录不存在");
    }

    /**
     * GetLastRecordByBuildingIdsNew/{buildingId}?lastUpdated=&lastId=&pageSize= : the building's
     * room meters with their last readings, for reading offline (lastUpdated, the day asked on, is
     * no filter: the app caches every meter of the building). Obj: MeterListData[] or null.
     */
    private Backend.Reply getLastRecordByBuilding(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (RoomMeter m : roomMeters) {
            if (!req.tail.equals(buildingOfRoom(m.RoomId))) continue;
            String[] last = last(m.Id, m.IniValue, m.Installed);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("MeterRoomID", m.Id);
            o.put("RoomId", m.RoomId);
            o.put("LastRecord", last[0]);
            o.put("No", m.No);
            o.put("Spin", m.Spin);
            o.put("MeterRoomName", m.Name);
            o.put("LastReadingTime", last[1]);
            o.put("IniValue", m.IniValue);
            o.put("MeterRange", m.Range);
            o.put("BuildingId", req.tail);
            list.add(o);
        }
        return ok(listOrNull(list));
    }

    /**
     * CommunityInfo/GetRoomByBuildId/{buildingId}?cid=&lastDateTime=&isFirst= : the rooms of the
     * community's building with their units. Obj: UnitAndRoom[] or null.
     */
    private Backend.Reply getRoomByBuildId(Backend.Req req) throws Backend.Refused {
        req.user();
        Model.Place building = b.common.place(b.common.buildings, req.tail);
        List<Map<String, Object>> list = new ArrayList<>();
        if (building == null || !building.Pid.equals(req.param("cid"))) return ok(null);
        for (Model.Place unit : b.common.units) {
            if (!unit.Pid.equals(building.Id)) continue;
            for (Model.Place room : b.common.rooms) {
                if (!room.Pid.equals(unit.Id)) continue;
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("RoomId", room.Id);
                o.put("RoomTitle", room.Name);
                o.put("UnitId", unit.Id);
                o.put("UnitTitle", unit.Name);
                list.add(o);
            }
        }
        return ok(listOrNull(list));
    }
    //endregion

    //region new-meter tasks (新抄表)
    private static Map<String, Object> templet(String id, String name, Integer count) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", id);
        o.put("name", name);
        o.put("count", count);
        return o;
    }

    /**
     * NewMeter/GetMeterTemplate?cid=&type= : the community's meter templates (type 0) or its public
     * meters (type 1). Obj: NewMeterTemplet[] {id, name} or null.
     */
    private Backend.Reply getMeterTemplate(Backend.Req req) throws Backend.Refused {
        req.user();
        String cid = req.param("cid");
        List<Map<String, Object>> list = new ArrayList<>();
        if ("1".equals(req.param("type"))) {
            for (PublicMeter m : publicMeters) if (m.CommunityId.equals(cid)) list.add(templet(m.Id, m.Name, null));
        } else {
            for (Template t : templates) if (t.CommunityId.equals(cid)) list.add(templet(t.Id, t.Name, null));
        }
        return ok(listOrNull(list));
    }

    private static List<String> ids(String commaList) {
        List<String> list = new ArrayList<>();
        for (String s : commaList.split(",")) if (!s.trim().isEmpty()) list.add(s.trim());
        return list;
    }

    /**
     * NewMeter/GetBuildUnitMeterCount (CommunityId, MeterId: template ids): each building of the
     * community with the number of its room meters of those templates. Obj: NewMeterTemplet[]
     * {id, name, count} or null.
     */
    private Backend.Reply getBuildUnitMeterCount(Backend.Req req) throws Backend.Refused {
        req.user();
        List<String> templateIds = ids(req.param("MeterId"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Model.Place building : b.common.buildings) {
            if (!building.Pid.equals(req.param("CommunityId"))) continue;
            int count = 0;
            for (RoomMeter m : roomMeters) {
                if (templateIds.contains(m.TemplateId) && building.Id.equals(buildingOfRoom(m.RoomId))) count++;
            }
            list.add(templet(building.Id, building.Name, count));
        }
        return ok(listOrNull(list));
    }

    /**
     * NewMeter/GetMeterRoom (CommunityId, UnitId: building ids, MeterId: template ids): the room
     * meters of a task. Obj: NewMeterInfo[] {meterRoomId, roomName, meterTitle, meterNo...} or null.
     */
    private Backend.Reply getMeterRoom(Backend.Req req) throws Backend.Refused {
        req.user();
        List<String> buildingIds = ids(req.param("UnitId"));
        List<String> templateIds = ids(req.param("MeterId"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (RoomMeter m : roomMeters) {
            if (!templateIds.contains(m.TemplateId) || !buildingIds.contains(buildingOfRoom(m.RoomId))) continue;
            if (!req.param("CommunityId").equals(communityOfRoom(m.RoomId))) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("meterRoomId", m.Id);
            o.put("roomName", m.RoomAbb);
            o.put("meterTitle", m.Name);
            o.put("meterNo", m.No);
            list.add(o);
        }
        return ok(listOrNull(list));
    }

    /**
     * Meter/GetPreMeasureData?id=&type= : a room meter (type 0) or public meter (type 1) with its
     * last reading: preData, preDateTime ("yyyy-MM-dd", "" when never read), measures (the last
     * reading's id, which the next reading follows). Obj: NewMeterInfo.
     */
    private Backend.Reply getPreMeasureData(Backend.Req req) throws Backend.Refused {
        req.user();
        String id = req.param("id");
        Map<String, Object> o = new LinkedHashMap<>();
        String[] last;
        Boolean spin;
        if ("1".equals(req.param("type"))) {
            PublicMeter m = publicMeter(id);
            if (m == null) return fail("仪表不存在");
            last = last(m.Id, m.IniValue, null);
            spin = m.Spin;
            o.put("title", m.Name);
            o.put("range", m.Range);
            o.put("rate", m.Rate);
            o.put("initValue", Double.valueOf(m.IniValue));
        } else {
            RoomMeter m = roomMeter(id);
            if (m == null) return fail("仪表不存在");
            last = last(m.Id, m.IniValue, null);
            spin = m.Spin;
            o.put("title", m.Name);
            o.put("roomName", m.RoomAbb);
            o.put("meterTitle", m.Name);
            o.put("meterNo", m.No);
            o.put("range", m.Range);
            o.put("rate", m.Rate);
            o.put("initValue", Double.valueOf(m.IniValue));
        }
        o.put("meterRoomId", id);
        o.put("spin", Boolean.FALSE.equals(spin) ? "反转" : "正转");
        o.put("preData", last[0]);
        o.put("preDateTime", last[1] == null ? "" : last[1].substring(0, 10));
        o.put("measures", last[2]);
        return ok(o);
    }

    /**
     * NewMeter/SetMeterMeasure (MeasureType, MeasureDataId: the meter, MeasureReadTime, ThisRecord,
     * CommunityId, StaffId, Memo, MeasureFlg: the task, MeasureId: the reading it follows): stores
     * a task's reading of a meter, if it follows the meter's last reading and takes the meter. The
     * task screen reads every meter onward (a reading above the last one), reverse meters too.
     */
    private Backend.Reply setMeterMeasure(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        String meterId = req.param("MeasureDataId");
        String[] last;
        String range;
        if ("1".equals(req.param("MeasureType"))) {
            PublicMeter m = publicMeter(meterId);
            if (m == null || !m.CommunityId.equals(req.param("CommunityId"))) return fail("仪表不存在");
            last = last(m.Id, m.IniValue, m.Installed);
            range = m.Range;
        } else {
            RoomMeter m = roomMeter(meterId);
            if (m == null || !req.param("CommunityId").equals(communityOfRoom(m.RoomId))) return fail("仪表不存在");
            last = last(m.Id, m.IniValue, m.Installed);
            range = m.Range;
        }
        if (!last[2].equals(req.param("MeasureId"))) return fail("上期读数已变更，请重新获取");
        String reason = refusal(req.param("ThisRecord"), req.param("MeasureReadTime"), true, range, last);
        if (reason != null) return fail(reason);
        String staff = req.param("StaffId");
        store(null, meterId, req.param("ThisRecord"), last[0], req.param("MeasureReadTime"),
                staff.isEmpty() ? u.Id : staff, req.param("Memo"), req.param("MeasureFlg"), null);
        return ok(null);
    }

    /**
     * NewMeter/GetBuildMeasureApprovalFee (UnitId: building ids, StartDate: the task's creation
     * "yyyy-MM-dd HH:mm", CommunityId, MeterId, Type): whether fees have been billed since the task
     * was created from its buildings' room meters (type 0) or the community's public meters.
     * Obj: true or false.
     */
    private Backend.Reply getBuildMeasureApprovalFee(Backend.Req req) throws Backend.Refused {
        req.user();
        int type = "1".equals(req.param("Type")) ? 1 : 0;
        List<String> buildingIds = ids(req.param("UnitId"));
        String since = req.param("StartDate").replace(' ', 'T');
        for (Billing bl : billings) {
            if (bl.Type != type || !bl.CommunityId.equals(req.param("CommunityId"))) continue;
            if (type == 0 && !buildingIds.contains(bl.BuildingId)) continue;
            if (bl.Time.compareTo(since) >= 0) return ok(true);
        }
        return ok(false);
    }
    //endregion
}
