package backend;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's records, as seed.json spells them.
 */
public final class Model {

    private Model() {
    }

    /** A staff member who can log in. */
    public static class User {
        public String Id;
        public String Name;
        public String Tel;
        public String Password;
        /** The login token (kept by the app, used to log in again and as a request token). */
        public String Token;
        /** A sign token issued earlier (optional; GetToken issues one otherwise). */
        public String SignToken;
        /** The property company. */
        public String Pid;
        public Integer IsAdmin;
        /** The department the contacts list groups the user under. */
        public String Group;
        /** The picture's file id (optional). */
        public String Image;
        /** Ids of the communities the user works in; the first is the default one. */
        public List<String> Communities = new ArrayList<>();
        /** Ids of the modules (Modules) the user may open, in order. */
        public List<String> Permissions = new ArrayList<>();
        /** Types of the small red dots the user has. */
        public List<Integer> RedDots = new ArrayList<>();
        /** Set by SetLoginUserPush. */
        public String RegistrationID;
    }

    /** A property company. */
    public static class Company {
        public String Id;
        public String Name;
    }

    /** A module of the home page (Home_Item). */
    public static class Module {
        public String ID;
        public String PID;
        public String NAME;
        public String REMARK;
        public String IMAGE;
        public String ANDROND_CONTROLLER;
        public Integer SORT;
        public Boolean ISDEFAULT;
        public Boolean ISENABLE;
        public String CREATEDAY;
    }

    /** A place: community (Pid = company), building (Pid = community), unit, room. */
    public static class Place {
        public String Id;
        public String Name;
        public String Pid;
        public String lng;
        public String lat;
    }

    /** A province or a city (Pid = the province). */
    public static class Area {
        public String Id;
        public String Name;
        public String Pid;
    }

    /** A home page banner; Pid empty for every company. */
    public static class Banner {
        public String Id;
        public String Title;
        public String Cover;
        public String Url;
        public String type;
        public String ShareURL;
        public String Pid;
    }

    /** The app version offered (UpdateInformation). */
    public static class Version {
        public Integer VersionCode;
        public String VersionName;
        public String DownloadUrl;
    }

    /** An uploaded (or seeded) file. */
    public static class Upload {
        public String Id;
        public String Name;
        public String ContentType;
        public byte[] Bytes;
        /** Seeded files give their content as base64. */
        public String Base64;
    }

    /** A trial application (申请试用). */
    public static class TrialApplication {
        public String CompanyName;
        public String ProvinceId;
        public String CityId;
        public String ContactsName;
        public String ContactsTel;
        public String ImageIds;
        public String CreateDate;
    }
}
