/*
 * A named group with an id and its list of contacts.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

public class Contacts_Group implements Serializable {//业主常用联系人分组
    public String Id;
    public String Name;
    public List<Contacts> Contacts;
}
