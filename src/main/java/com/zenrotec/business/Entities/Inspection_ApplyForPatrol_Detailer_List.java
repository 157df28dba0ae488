/*
 * Serializable row held in MY_KXSH's detailer list; ids and names are strings, while the task
 * begin and end times are java.util.Date values.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

/*
ID:ID
ApplyForPatrolID：巡查单外键
CID：小区ID
TaskMainID：巡查主题ID
TaskMainName：巡查主题名称
TaskDetailerID：巡查问卷ID
TaskDetailerName：巡查问卷名称
TaskBegindate：巡查开始时间
TaskEnddate：巡查结束时间
 */
public class Inspection_ApplyForPatrol_Detailer_List implements Serializable{
    public String ID;
    public String CID;
    public String ApplyForPatrolID;
    public String TaskMainID;
    public String TaskMainName;
    public String TaskDetailerID;
    public String TaskDetailerName;
    public Date TaskBegindate;
    public Date TaskEnddate;
}
