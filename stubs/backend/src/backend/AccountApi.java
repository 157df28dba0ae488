package backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.fail;
import static backend.Backend.listOrNull;
import static backend.Backend.ok;

/**
 * Account endpoints (Account_Services): sign token, login, SMS codes and passwords, the trial
 * application, the home page's modules, push registration, contacts and the invitation page.
 */
final class AccountApi {

    private final Backend b;
    final List<Model.Company> companies;
    final List<Model.Module> modules;
    final List<Model.TrialApplication> applications = new ArrayList<>();
    /** Users whose reset code was checked, allowed one password reset. */
    private final Set<String> resetAllowed = new HashSet<>();

    AccountApi(Backend b) {
        this.b = b;
        companies = b.seedList("Companies", Model.Company[].class);
        modules = b.seedList("Modules", Model.Module[].class);

        b.route("API/Account/GetToken", this::getToken);
        b.route("API/Account/Login", this::login);
        b.route("API/Account/LoginByToken", this::loginByToken);
        b.route("API/Account/SendSMS", this::sendSms);
        b.route("API/Account/ValidSMS", this::validSms);
        b.route("API/Account/ResetPassword", this::resetPassword);
        b.route("API/Account/UpdatePassword", this::updatePassword);
        b.route("API/Account/AppRequestSendSMS", this::appRequestSendSms);
        b.route("API/Account/SetAppRequest", this::setAppRequest);
        b.route("API/Account/GetPermissionNew", this::getPermissionNew);
        b.route("API/Account/SetLoginUserPush", this::setLoginUserPush);
        b.route("API/Account/GetContacts", this::getContacts);
        b.route("API/Account/GetResident", this::getResident);
        b.route("Invite", this::invitePage);
    }

    /** GetToken?Tel= : the phone's sign token (issued on first request). Obj: the token. */
    private Backend.Reply getToken(Backend.Req req) {
        String tel = req.param("Tel");
        if (!tel.matches("1\\d{10}")) return fail("手机号码格式不正确");
        String token = b.signTokens.get(tel);
        if (token == null) {
            token = Backend.newToken();
            b.signTokens.put(tel, token);
        }
        return ok(token);
    }

    /** Login (Tel, Password): checks the password and issues a new login token. Obj: Login_Info. */
    private Backend.Reply login(Backend.Req req) {
        Model.User u = b.userByTel(req.param("Tel"));
        if (u == null || !u.Password.equals(req.param("Password"))) return fail("用户名或密码错误");
        u.Token = Backend.newToken();
        return ok(loginInfo(u));
    }

    /** LoginByToken (Tel, Token): logs in again with the login token kept. Obj: Login_Info. */
    private Backend.Reply loginByToken(Backend.Req req) {
        Model.User u = b.userByTel(req.param("Tel"));
        if (u == null || u.Token == null || !u.Token.equals(req.param("Token"))) return fail("登录已失效，请重新登录");
        return ok(loginInfo(u));
    }

    private Map<String, Object> loginInfo(Model.User u) {
        if (!b.signTokens.containsKey(u.Tel)) b.signTokens.put(u.Tel, Backend.newToken());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", u.Id);
        m.put("Name", u.Name);
        m.put("Tel", u.Tel);
        m.put("Pid", u.Pid);
        m.put("IsAuth", 0);
        m.put("PCName", companyName(u.Pid));
        m.put("Token", u.Token);
        m.put("SignToken", b.signTokens.get(u.Tel));
        m.put("IsAdmin", u.IsAdmin == null ? 0 : u.IsAdmin);
        m.put("CurrentCommunity", u.Communities.isEmpty() ? "" : u.Communities.get(0));
        List<Map<String, Object>> communities = new ArrayList<>();
        for (String id : u.Communities) {
            Model.Place c = b.common.place(b.common.communities, id);
            if (c == null) continue;
            Map<String, Object> cm = new LinkedHashMap<>();
            cm.put("CId", c.Id);
            cm.put("CName", c.Name);
            cm.put("lng", c.lng);
            cm.put("lat", c.lat);
            communities.add(cm);
        }
        m.put("Communitys", communities);
        return m;
    }

    String companyName(String pid) {
        for (Model.Company c : companies) if (c.Id.equals(pid)) return c.Name;
        return "";
    }

    /** The Token header must be the sign token GetToken gave the phone named by Tel. */
    private boolean signed(Backend.Req req, String phone) {
        String token = b.signTokens.get(phone);
        return token != null && token.equals(req.token);
    }

    /** SendSMS?Tel= : a password-reset code to a registered phone. */
    private Backend.Reply sendSms(Backend.Req req) {
        String tel = req.param("Tel");
        if (!signed(req, tel)) return fail("请求已失效，请重新获取验证码");
        if (b.userByTel(tel) == null) return fail("该手机号未注册");
        b.sendSms(tel);
        return ok(null);
    }

    /** ValidSMS?Tel=&Code= : checks the reset code. Obj: the user's Id. */
    private Backend.Reply validSms(Backend.Req req) {
        String tel = req.param("Tel");
        Model.User u = b.userByTel(tel);
        if (u == null) return fail("该手机号未注册");
        if (!b.useSms(tel, req.param("Code"))) return fail("验证码不正确");
        resetAllowed.add(u.Id);
        return ok(u.Id);
    }

    /** ResetPassword (Id, Password): once, after ValidSMS. */
    private Backend.Reply resetPassword(Backend.Req req) {
        Model.User u = b.userById(req.param("Id"));
        if (u == null || !resetAllowed.remove(u.Id)) return fail("请先验证手机号");
        if (req.param("Password").isEmpty()) return fail("密码不能为空");
        u.Password = req.param("Password");
        return ok(null);
    }

    /** UpdatePassword (Id, OldPassword, NewPassword), for the logged-in user. */
    private Backend.Reply updatePassword(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        if (!u.Id.equals(req.param("Id"))) return fail("无权修改该用户密码");
        if (!u.Password.equals(req.param("OldPassword"))) return fail("原密码不正确");
        if (req.param("NewPassword").isEmpty()) return fail("密码不能为空");
        u.Password = req.param("NewPassword");
        return ok(null);
    }

    /** AppRequestSendSMS?Tel= : the trial application's code, to any phone. */
    private Backend.Reply appRequestSendSms(Backend.Req req) {
        String tel = req.param("Tel");
        if (!signed(req, tel)) return fail("请求已失效，请重新获取验证码");
        b.sendSms(tel);
        return ok(null);
    }

    /** SetAppRequest: a trial application, accepted with the code sent to ContactsTel. */
    private Backend.Reply setAppRequest(Backend.Req req) {
        if (!b.useSms(req.param("ContactsTel"), req.param("Code"))) return fail("验证码不正确");
        for (String id : req.param("ImageIds").split(",")) {
            if (!b.common.files.containsKey(id)) return fail("执照图片不存在");
        }
        Model.TrialApplication a = new Model.TrialApplication();
        a.CompanyName = req.param("CompanyName");
        a.ProvinceId = req.param("ProvinceId");
        a.CityId = req.param("CityId");
        a.ContactsName = req.param("ContactsName");
        a.ContactsTel = req.param("ContactsTel");
        a.ImageIds = req.param("ImageIds");
        a.CreateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        applications.add(a);
        Backend.log("trial application from " + a.CompanyName + " (" + a.ContactsName + " " + a.ContactsTel + ")");
        return ok(null);
    }

    /** GetPermissionNew/{staffId}: the modules the user may open, by SORT. Obj: Home_Item[] or null. */
    private Backend.Reply getPermissionNew(Backend.Req req) throws Backend.Refused {
        req.user();
        Model.User u = b.userById(req.tail);
        if (u == null) return fail("用户不存在");
        List<Model.Module> list = new ArrayList<>();
        for (Model.Module m : modules) {
            if (u.Permissions.contains(m.ID)) list.add(m);
        }
        list.sort(Comparator.comparingInt(m -> m.SORT == null ? 0 : m.SORT));
        return ok(listOrNull(list));
    }

    /** SetLoginUserPush (RegistrationID, StaffID): keeps the device. Obj: the push alias. */
    private Backend.Reply setLoginUserPush(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        u.RegistrationID = req.param("RegistrationID");
        return ok(u.Id);
    }

    /**
     * GetContacts/{pid}: the company's staff, all of them in its first group (the one the app's
     * search looks in), then by department. Obj: Contacts_Group[] or null.
     */
    private Backend.Reply getContacts(Backend.Req req) throws Backend.Refused {
        req.user();
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        List<Map<String, Object>> company = new ArrayList<>();
        groups.put(companyName(req.tail), company);
        for (Model.User u : b.users) {
            if (!req.tail.equals(u.Pid)) continue;
            String group = u.Group == null ? "" : u.Group;
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("Id", u.Id);
            c.put("Name", u.Name);
            c.put("Tel", u.Tel);
            c.put("GroupPath", group);
            c.put("ImageMid", u.Image);
            c.put("IsHide", false);
            company.add(c);
            groups.computeIfAbsent(group, k -> new ArrayList<>()).add(c);
        }
        if (company.isEmpty()) return ok(null);
        List<Map<String, Object>> list = new ArrayList<>();
        int i = 0;
        for (Map.Entry<String, List<Map<String, Object>>> e : groups.entrySet()) {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("Id", req.tail + "-" + (++i));
            g.put("Name", e.getKey());
            g.put("Contacts", e.getValue());
            list.add(g);
        }
        return ok(listOrNull(list));
    }

    /** GetResident?Tel= : the staff member's invitation page. Obj: Resident {RId, Url}. */
    private Backend.Reply getResident(Backend.Req req) throws Backend.Refused {
        req.user();
        Model.User u = b.userByTel(req.param("Tel"));
        if (u == null) return fail("用户不存在");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("RId", u.Id);
        m.put("Url", "http://" + req.host + "/Invite/" + u.Id);
        return ok(m);
    }

    /** Invite/{staffId}: the invitation page itself. */
    private Backend.Reply invitePage(Backend.Req req) {
        Model.User u = b.userById(req.tail);
        if (u == null) return Backend.raw(404, "text/plain; charset=utf-8", "没有这个邀请".getBytes(StandardCharsets.UTF_8));
        String html = "<html><head><meta charset=\"utf-8\"><title>邀请注册</title></head><body><h3>"
                + companyName(u.Pid) + "</h3><p>" + u.Name + " 邀请您注册业主账号，联系电话 " + u.Tel + "。</p></body></html>";
        return Backend.raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
