package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Stewards implements Serializable {

    /**
     * From :
     * Content : 摄氏度
     * Created : 7月12日 09:48
     * Id : cb038513dbd10819d1b1ee1ef529c829
     * ResidentImg :
     * CommunityName :
     * To : 2c91a78f704cf2ed0170519bc58f7c52
     * ResidentName :
     * PropertyId : en8ds7f2sv6374674dctr4vbnc8ft3
     * NoReadCount : 2
     * CommunityId :
     * Residentid :
     */

    public String Id;
    public String From;
    public String Content;
    public String Created;
    public String ResidentImg;
    public String CommunityName;
    public String To;
    public String ResidentName;
    public String PropertyId;
    /**
     * Abbreviation does not appear in the sample above, so it may be null.
     */
    public String Abbreviation;
    /**
     * Boxed Integer, so check for null before unboxing it as a count.
     */
    public Integer NoReadCount;
    public String CommunityId;
    public String Residentid;
}
