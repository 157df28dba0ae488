/*
 * Serves parking-lot requests from in-memory lists seeded once from the "Vehicles" section, with
 * the constructor registering every route on the shared Backend. Charging a stay marks it paid and
 * stamps an exit time, which moves it from the unpaid fee list into the paid history. A charge by
 * payer's code (PayType 13) succeeds only once markPaid has been called for that code; every
 * attempt is appended to payments, whether or not it succeeds.
 */
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.fail;
import static backend.Backend.ok;

/**
 * Vehicles (VehicleServices): the staff's communities with their parking lots, the cars parked
 * without a monthly plan and their unpaid fees, charging them (cash recorded as recorded; the
 * payer's code is billing), cars by plate, registering a car (lots, spaces, fee standards, charge
 * types) and the fee history of temporary and fixed cars. Seed section "Vehicles".
 *
 * Whether a community takes payments by code is the room fees' UnionPay (FeeApi). A payment by the
 * payer's code counts as paid only after the test's own call to {@link #markPaid}.
 */
public final class VehicleApi {

    static final class Lot {
        String Id;
        String CommunityId;
        String Name;
    }

    static final class Carport {
        String Id;
        String ParkingId;
        String CarportNO;
        /** The car parked on it (its plate), or null while free. */
        String CarNo;
    }

    static final class Standard {
        String Id;
        String ParkingId;
        String Name;
    }

    static final class ChargeType {
        Integer id;
        String name;
    }

    /** A registered car (AddParkingCar). */
    static final class Car {
        String Id;
        String NO;
        String ParkingId;
        String RoomId;
        String Contack;
        String Mobile;
        String Rank;
        String Brand;
        String Color;
        String Memo;
        String FeeTypeId;
        /** The charge type: 0 固定车位, 1 包月车辆, 2 业主临停, 3 免费车辆. */
        Integer Type;
        /** 0 机动车, 1 非机动车. */
        Integer VehicleType;
        String StartDate;
        String EndDate;
        String StaffId;
    }

    /** A stay in a lot: unpaid while the car is in, paid when charged (the car then leaves). */
    static final class Stay {
        String Id;
        String ParkingId;
        String CarPlateNo;
        String EnterTime;
        String EnterStation;
        String ExitStation;
        String ExitTime;
        Integer Minutes;
        Double PayValue;
        boolean Paid;
        Integer PayType;
        String PayTypeDesc;
        String Token;
        String Memo;
        String StaffId;
        String StaffName;
    }

    /** A monthly (fixed car) payment. */
    static final class MonthFee {
        String Id;
        String ParkingId;
        String CarNO;
        String Created;
        Double Paid;
        Integer FeeCount;
        String Months;
        String MonthsDesc;
        Integer PayType;
        String PayTypeDesc;
        String InvoiceNumber;
        String Token;
        String Memo;
    }

    /** A payment asked for with the payer's code. */
    static final class Payment {
        String AuthCode;
        String StayId;
        String StaffId;
        boolean Paid;
    }

    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter SHOWN_SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Backend b;
    final List<Lot> lots;
    final List<Carport> carports;
    final List<Standard> standards;
    final List<ChargeType> chargeTypes;
    final List<Car> cars;
    final List<Stay> stays;
    final List<MonthFee> monthFees;
    final List<Payment> payments = new ArrayList<>();
    private final Set<String> paidCodes = new HashSet<>();
    private int next = 1;

    VehicleApi(Backend b) {
        this.b = b;
        JsonObject seed = b.seedObject("Vehicles", JsonObject.class);
        if (seed == null) seed = new JsonObject();
        lots = list(seed, "Lots", Lot[].class);
        carports = list(seed, "Carports", Carport[].class);
        standards = list(seed, "Standards", Standard[].class);
        chargeTypes = list(seed, "ChargeTypes", ChargeType[].class);
        cars = list(seed, "Cars", Car[].class);
        stays = list(seed, "Stays", Stay[].class);
        monthFees = list(seed, "MonthFees", MonthFee[].class);

        b.route("API/Vehicles/GetPermissionCommunity", this::permissionCommunity);
        b.route("API/Vehicles/GetCarFee", this::unpaidFees);
        b.route("API/Vehicles/DevicePayTempCarFee", req -> charge(req, false));
        b.route("API/Vehicles/PayTempCarFee", req -> charge(req, true));
        b.route("API/Vehicles/GetCarInfo", this::carInfo);
        b.route("API/Vehicles/GetParkingByCommunityId", this::lotsOf);
        b.route("API/Vehicles/GetCarportByParkingId", req -> carportsOf(req, ""));
        b.route("API/Vehicles/GetCarportByParkingIdSearch", req -> carportsOf(req, req.param("carportNO")));
        b.route("API/Vehicles/GetFeeTypeByParkingId", this::standardsOf);
        b.route("API/Vehicles/GetParkingType", this::chargeTypesOf);
        b.route("API/Vehicles/AddParkingCar", this::addCar);
        b.route("API/Vehicles/GeTempCarFeeHistory", this::tempHistory);
        b.route("API/Vehicles/GeTempCarFeeHistoryDetials", this::tempDetails);
        b.route("API/Vehicles/GetMonthCarFeeHistory", this::monthHistory);
        b.route("API/Vehicles/GetMonthCarFeeHistoryDetail", this::monthDetails);
    }

    private static <T> List<T> list(JsonObject seed, String key, Class<T[]> type) {
        List<T> out = new ArrayList<>();
        if (seed.has(key)) {
            for (T t : Backend.GSON.fromJson(seed.get(key), type)) out.add(t);
        }
        return out;
    }

    /** The payer confirmed the payment: the next charge with this code goes through. */
    public synchronized void markPaid(String authCode) {
        paidCodes.add(authCode);
        Backend.log("parking payment code " + authCode + " marked as paid");
    }

    /** The office closes a lot: it is no longer served. */
    public synchronized void closeLot(String parkingId) {
        lots.removeIf(l -> l.Id.equals(parkingId));
        Backend.log("parking lot " + parkingId + " closed");
    }

    /** The registered car with that plate in the lot, or null. */
    public synchronized Map<String, Object> car(String parkingId, String no) {
        Car c = findCar(parkingId, no);
        return c == null ? null : Backend.GSON.fromJson(Backend.GSON.toJson(c), Map.class);
    }

    private Lot lot(String id) {
        for (Lot l : lots) if (l.Id.equals(id)) return l;
        return null;
    }

    private String lotName(String id) {
        Lot l = lot(id);
        return l == null ? "" : l.Name;
    }

    private Car findCar(String parkingId, String no) {
        for (Car c : cars) if (c.ParkingId.equals(parkingId) && c.NO.equalsIgnoreCase(no)) return c;
        return null;
    }

    /** The car's stay in the lot that is not paid yet, or null. */
    private Stay unpaidStay(String parkingId, String plate) {
        for (Stay s : stays) {
            if (!s.Paid && s.ParkingId.equals(parkingId) && s.CarPlateNo.equalsIgnoreCase(plate)) return s;
        }
        return null;
    }

    private String roomAbbreviation(String roomId) {
        Model.Place room = roomId == null ? null : b.common.place(b.common.rooms, roomId);
        if (room == null) return "";
        Model.Place unit = b.common.place(b.common.units, room.Pid);
        Model.Place building = unit == null ? null : b.common.place(b.common.buildings, unit.Pid);
        return (building == null ? "" : building.Name) + (unit == null ? "" : unit.Name) + room.Name;
    }

    private static String shown(String iso, DateTimeFormatter format) {
        return iso == null || iso.isEmpty() ? "" : LocalDateTime.parse(iso).format(format);
    }

    private static String money(Double v) {
        return BigDecimal.valueOf(v).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    private static String duration(Integer minutes) {
        return minutes / 60 > 0 ? minutes / 60 + "小时" + minutes % 60 + "分钟" : minutes + "分钟";
    }

    /** GetPermissionCommunity/{staffId}: the staff member's communities with lots. Obj: CommunityContainParkingLot[]. */
    private Backend.Reply permissionCommunity(Backend.Req req) throws Backend.Refused {
        req.user();
        Model.User u = b.userById(req.tail);
        if (u == null) return fail("用户不存在");
        List<Map<String, Object>> list = new ArrayList<>();
        for (String cid : u.Communities) {
            Model.Place c = b.common.place(b.common.communities, cid);
            List<Map<String, Object>> parking = new ArrayList<>();
            for (Lot l : lots) {
                if (!l.CommunityId.equals(cid)) continue;
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("Id", l.Id);
                p.put("Name", l.Name);
                parking.add(p);
            }
            if (c == null || parking.isEmpty()) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Id", c.Id);
            m.put("PropertyId", c.Pid);
            m.put("Name", c.Name);
            m.put("OpenUnionPay", b.fee.unionPay.get(c.Id) != null);
            m.put("Parking", parking);
            list.add(m);
        }
        return ok(list);
    }

    /** A stay as TemporaryChargeRecord; the history shows the paid amount in Paid. */
    private Map<String, Object> record(Stay s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", s.Id);
        m.put("Created", s.Paid ? shown(s.ExitTime, SHOWN) : shown(s.EnterTime, SHOWN));
        m.put("EnterTime", shown(s.EnterTime, SHOWN_SECONDS));
        m.put("Time", duration(s.Minutes));
        m.put("Paid", s.Paid ? money(s.PayValue) : "");
        m.put("ParkingName", lotName(s.ParkingId));
        m.put("ParkingTime", duration(s.Minutes));
        m.put("CarNO", s.CarPlateNo);
        m.put("PayValue", s.PayValue);
        m.put("CarPlateNo", s.CarPlateNo);
        return m;
    }

    /** GetCarFee/{parkingId}: the lot's unpaid stays, earliest first. Obj: TemporaryChargeRecord[]. */
    private Backend.Reply unpaidFees(Backend.Req req) throws Backend.Refused {
        req.user();
        if (lot(req.tail) == null) return fail("车场不存在");
        List<Map<String, Object>> list = new ArrayList<>();
        stays.stream().filter(s -> !s.Paid && s.ParkingId.equals(req.tail))
                .sorted(Comparator.comparing(s -> s.EnterTime)).forEach(s -> list.add(record(s)));
        return ok(list);
    }

    /**
     * DevicePayTempCarFee (ParkingId, CarPlateNo, PayType, Auth_code, StaffId, StaffName, IP) and
     * PayTempCarFee (the same with PayValue, Token, Memo): charges the car's unpaid stay. PayType 0
     * is cash, recorded as paid; 13 takes it from the payer's code, unpaid until the code is
     * confirmed. Paid, the car leaves the lot. Obj: the stay's id.
     */
    private Backend.Reply charge(Backend.Req req, boolean withValue) throws Backend.Refused {
        Model.User u = req.user();
        Lot lot = lot(req.param("ParkingId"));
        if (lot == null) return fail("车场不存在");
        Stay s = unpaidStay(lot.Id, req.param("CarPlateNo"));
        if (s == null) return fail("该车辆没有待缴费用");
        if (withValue) {
            try {
                // The amount comes back as the car's details handed it out: Payable, a whole number.
                if (new BigDecimal(req.param("PayValue")).compareTo(BigDecimal.valueOf(s.PayValue.intValue())) != 0) return fail("金额不符");
            } catch (NumberFormatException e) {
                return fail("金额不正确");
            }
        }
        String type = req.param("PayType");
        if ("13".equals(type)) {
            if (b.fee.unionPay.get(lot.CommunityId) == null) return fail("该小区暂未开通扫码支付功能");
            if (req.param("Auth_code").isEmpty()) return fail("付款码为空");
            Payment p = new Payment();
            p.AuthCode = req.param("Auth_code");
            p.StayId = s.Id;
            p.StaffId = u.Id;
            p.Paid = paidCodes.contains(p.AuthCode);
            payments.add(p);
            if (!p.Paid) {
                Backend.log("parking payment " + p.AuthCode + " for " + s.CarPlateNo + ": unpaid");
                return fail("付款未完成，请付款人确认支付后重新扫码");
            }
            s.PayTypeDesc = "扫码支付";
        } else if ("0".equals(type)) {
            s.PayTypeDesc = "现金";
        } else {
            return fail("支付方式不正确");
        }
        s.Paid = true;
        s.PayType = Integer.valueOf(type);
        s.Token = req.param("Token");
        s.Memo = req.param("Memo");
        s.StaffId = u.Id;
        s.StaffName = req.param("StaffName");
        s.ExitStation = "移动收费";
        s.ExitTime = LocalDateTime.now().withNano(0).toString();
        Backend.log("parking fee " + s.Id + " of " + s.CarPlateNo + " paid: " + s.PayTypeDesc + " " + money(s.PayValue));
        return Backend.json(true, s.Id, "收费成功");
    }

    /** GetCarInfo/{parkingId}?carNO= : a registered car or a car parked in the lot. Obj: CarInfo or null. */
    private Backend.Reply carInfo(Backend.Req req) throws Backend.Refused {
        req.user();
        if (lot(req.tail) == null) return fail("车场不存在");
        String plate = req.param("carNO");
        Car car = findCar(req.tail, plate);
        Stay stay = unpaidStay(req.tail, plate);
        if (car == null && stay == null) return ok(null);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("CarNo", car != null ? car.NO : stay.CarPlateNo);
        m.put("Contack", car != null ? car.Contack : "");
        m.put("Mobile", car != null ? car.Mobile : "");
        m.put("CarStatus", stay != null ? 1 : 0);
        m.put("RoomId", car != null ? car.RoomId : null);
        m.put("ParkingId", req.tail);
        m.put("IsAdd", car != null ? 1 : 0);
        List<Map<String, Object>> bound = new ArrayList<>();
        for (Car c : cars) {
            if (car == null || car.RoomId == null || !car.RoomId.equals(c.RoomId)) continue;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("CarNo", c.NO);
            r.put("CarStatus", 1);
            bound.add(r);
        }
        m.put("RoomBingCars", bound);
        m.put("Temp", car != null ? car.Type : 4);
        m.put("EndDate", car != null ? car.EndDate : "");
        m.put("Payable", stay != null ? stay.PayValue.intValue() : 0);
        m.put("Abbreviation", car != null ? roomAbbreviation(car.RoomId) : "");
        m.put("TempEnterTime", stay != null ? shown(stay.EnterTime, SHOWN_SECONDS) : "");
        m.put("TempMinutes", stay != null ? duration(stay.Minutes) : "");
        String title = "临时车";
        for (ChargeType t : chargeTypes) if (car != null && t.id.equals(car.Type)) title = t.name;
        m.put("TempTitle", title);
        m.put("TempPayable", stay != null ? money(stay.PayValue) : "0.00");
        return ok(m);
    }

    /** GetParkingByCommunityId/{communityId}. Obj: ParkingLot[] {Id, ParkingName}. */
    private Backend.Reply lotsOf(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Lot l : lots) {
            if (!l.CommunityId.equals(req.tail)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Id", l.Id);
            m.put("ParkingName", l.Name);
            list.add(m);
        }
        return ok(list);
    }

    /** GetCarportByParkingId[Search]/{parkingId}[?carportNO=]: the lot's spaces. Obj: ParkingSpace[]. */
    private Backend.Reply carportsOf(Backend.Req req, String search) throws Backend.Refused {
        req.user();
        if (lot(req.tail) == null) return fail("车场不存在");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Carport c : carports) {
            if (!c.ParkingId.equals(req.tail) || !c.CarportNO.toUpperCase().contains(search.toUpperCase())) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Id", c.Id);
            m.put("CarportNO", c.CarportNO);
            m.put("RoomAbb", c.CarNo == null ? "" : c.CarNo);
            list.add(m);
        }
        return ok(list);
    }

    /** GetFeeTypeByParkingId/{parkingId}: the lot's monthly fee standards. Obj: {Id, Name}[]. */
    private Backend.Reply standardsOf(Backend.Req req) throws Backend.Refused {
        req.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Standard s : standards) {
            if (!s.ParkingId.equals(req.tail)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Id", s.Id);
            m.put("Name", s.Name);
            list.add(m);
        }
        return ok(list);
    }

    /** GetParkingType?parkingId= : the charge types a lot offers. Obj: CarChargeType[] {id, name}. */
    private Backend.Reply chargeTypesOf(Backend.Req req) throws Backend.Refused {
        req.user();
        if (lot(req.param("parkingId")) == null) return fail("车场不存在");
        return ok(chargeTypes);
    }

    /**
     * AddParkingCar (NO, Contack, Mobile, Rank, Brand, Color, Memo, RoomId, ParkingId, FeeTypeId,
     * Type, VehicleType, StartDate, EndDate, StaffId): registers a car in a lot. Type 0 takes the
     * free space FeeTypeId, type 1 the lot's fee standard FeeTypeId. A plate already in the lot is
     * refused with "已存在".
     */
    private Backend.Reply addCar(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        Lot lot = lot(req.param("ParkingId"));
        if (lot == null) return fail("车场不存在");
        String no = req.param("NO").trim().toUpperCase();
        if (no.isEmpty()) return fail("车牌号不能为空");
        if (findCar(lot.Id, no) != null) return fail("车牌号" + no + "已存在");
        if (!req.param("RoomId").isEmpty() && b.common.place(b.common.rooms, req.param("RoomId")) == null) return fail("房屋不存在");
        int type;
        try {
            type = Integer.parseInt(req.param("Type"));
        } catch (NumberFormatException e) {
            return fail("收费类型不正确");
        }
        if (chargeTypes.stream().noneMatch(t -> t.id == type)) return fail("收费类型不正确");
        Carport space = null;
        if (type == 0) {
            for (Carport c : carports) if (c.Id.equals(req.param("FeeTypeId")) && c.ParkingId.equals(lot.Id)) space = c;
            if (space == null) return fail("车位不存在");
            if (space.CarNo != null) return fail("车位已被占用");
        } else if (type == 1 && standards.stream().noneMatch(s -> s.Id.equals(req.param("FeeTypeId")) && s.ParkingId.equals(lot.Id))) {
            return fail("收费套餐不存在");
        }
        if (!req.param("StartDate").matches("\\d{4}-\\d{2}-\\d{2}") || !req.param("EndDate").matches("\\d{4}-\\d{2}-\\d{2}")
                || req.param("EndDate").compareTo(req.param("StartDate")) < 0) return fail("日期不正确");
        Car c = new Car();
        c.Id = "car-new" + (next++);
        c.NO = no;
        c.ParkingId = lot.Id;
        c.RoomId = req.param("RoomId").isEmpty() ? null : req.param("RoomId");
        c.Contack = req.param("Contack");
        c.Mobile = req.param("Mobile");
        c.Rank = req.param("Rank");
        c.Brand = req.param("Brand");
        c.Color = req.param("Color");
        c.Memo = req.param("Memo");
        c.FeeTypeId = req.param("FeeTypeId");
        c.Type = type;
        c.VehicleType = "1".equals(req.param("VehicleType")) ? 1 : 0;
        c.StartDate = req.param("StartDate");
        c.EndDate = req.param("EndDate");
        c.StaffId = u.Id;
        cars.add(c);
        if (space != null) space.CarNo = no;
        Backend.log("car " + no + " registered in " + lot.Name + " (type " + type + ")");
        return Backend.json(true, null, "添加成功");
    }

    /** The page of rows after lastId (the first page when lastId is empty). */
    private static <T> List<T> page(List<T> rows, java.util.function.Function<T, String> id, String lastId, String size) {
        int from = 0;
        for (int i = 0; i < rows.size() && !lastId.isEmpty(); i++) {
            if (id.apply(rows.get(i)).equals(lastId)) from = i + 1;
        }
        int n = size.isEmpty() ? 12 : Integer.parseInt(size);
        return rows.subList(Math.min(from, rows.size()), Math.min(from + n, rows.size()));
    }

    /** GeTempCarFeeHistory?parkingId=&lastId=&pageSize= : the lot's paid stays, latest first. Obj: TemporaryChargeRecord[]. */
    private Backend.Reply tempHistory(Backend.Req req) throws Backend.Refused {
        req.user();
        if (lot(req.param("parkingId")) == null) return fail("车场不存在");
        List<Stay> paid = new ArrayList<>();
        for (Stay s : stays) if (s.Paid && s.ParkingId.equals(req.param("parkingId"))) paid.add(s);
        paid.sort(Comparator.comparing((Stay s) -> s.ExitTime).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Stay s : page(paid, s -> s.Id, req.param("lastId"), req.param("pageSize"))) list.add(record(s));
        return ok(list);
    }

    /** GeTempCarFeeHistoryDetials?id= : one stay. Obj: TemporaryChargeRecordDetails. */
    private Backend.Reply tempDetails(Backend.Req req) throws Backend.Refused {
        req.user();
        for (Stay s : stays) {
            if (!s.Id.equals(req.param("id"))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Id", s.Id);
            m.put("ParkingSerial", "LS" + s.Id.toUpperCase());
            m.put("CarPlateNo", s.CarPlateNo);
            m.put("ParkingOrder", s.Id);
            m.put("PayValue", s.PayValue);
            m.put("ParkingId", s.ParkingId);
            m.put("ParkingName", lotName(s.ParkingId));
            m.put("ParkingMinute", s.Minutes);
            m.put("EnterStation", s.EnterStation);
            m.put("ExitStation", s.ExitStation);
            m.put("EnterTime", shown(s.EnterTime, SHOWN_SECONDS));
            m.put("ExitTimeDesc", shown(s.ExitTime, SHOWN_SECONDS));
            m.put("EnterTimeDesc", shown(s.EnterTime, SHOWN_SECONDS));
            m.put("PayType", s.PayType);
            m.put("PayTypeDesc", s.PayTypeDesc);
            m.put("Token", s.Token);
            m.put("Status", s.Paid);
            m.put("Memo", s.Memo);
            m.put("ParkingTime", duration(s.Minutes));
            return ok(m);
        }
        return fail("记录不存在");
    }

    /** GetMonthCarFeeHistory?parkingId=&lastId=&pageSize= : the lot's monthly payments, latest first. Obj: FixedCarsFeeHistory[]. */
    private Backend.Reply monthHistory(Backend.Req req) throws Backend.Refused {
        req.user();
        if (lot(req.param("parkingId")) == null) return fail("车场不存在");
        List<MonthFee> fees = new ArrayList<>();
        for (MonthFee f : monthFees) if (f.ParkingId.equals(req.param("parkingId"))) fees.add(f);
        fees.sort(Comparator.comparing((MonthFee f) -> f.Created).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (MonthFee f : page(fees, f -> f.Id, req.param("lastId"), req.param("pageSize"))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("CarNO", f.CarNO);
            m.put("Id", f.Id);
            m.put("Created", shown(f.Created, SHOWN));
            m.put("Paid", f.Paid);
            m.put("FeeCount", f.FeeCount);
            list.add(m);
        }
        return ok(list);
    }

    /** GetMonthCarFeeHistoryDetail?id= : one monthly payment. Obj: FixedCarsFeeHistoryDetails. */
    private Backend.Reply monthDetails(Backend.Req req) throws Backend.Refused {
        req.user();
        for (MonthFee f : monthFees) {
            if (!f.Id.equals(req.param("id"))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("NO", f.CarNO);
            m.put("Token", f.Token);
            m.put("ParkingName", lotName(f.ParkingId));
            m.put("InvoiceNumber", f.InvoiceNumber);
            m.put("MonthsDesc", f.MonthsDesc);
            m.put("PayTypeDesc", f.PayTypeDesc);
            m.put("PayType", f.PayType);
            m.put("Paid", f.Paid);
            m.put("Memo", f.Memo);
            m.put("Months", f.Months);
            return ok(m);
        }
        return fail("记录不存在");
    }
}
