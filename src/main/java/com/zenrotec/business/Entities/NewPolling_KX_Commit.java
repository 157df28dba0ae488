/*
 * Payload for submitting a facility task, holding public identifiers, title, status, start and end
 * dates and the list of detail entries.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

//设施任务 提交的数据
public class NewPolling_KX_Commit implements Serializable {
    public String ID;
    public String TPPID;//巡检保养计划ID
    public String FWID;//工作内容ID
    public String CID;
    public Date CreateDay;//创建时间
    public String Title;
    public Date BeginDate;//开始时间
    public Date EndDate;//结束时间
    public Integer Status;//任务状态
    public String StatusName;//任务状态名称
    public String Remark;
    /**
     * The field shares its name with its element type; in expressions the name resolves to the
     * field, and in declarations it resolves to the type.
     */
    public List<Inspection_NewTask_Detailer_List> Inspection_NewTask_Detailer_List;
    public Boolean IsPrincipal;//是否负责人
    /**
     * Kept as a string while the other dates are Date objects, so no formatting or parsing applies
     * to it here.
     */
    public String CompleteDate;//完成的时间

}
