/*
 * Plain option record with ids and a Data-typed CreateDay; it does not implement Serializable.
 */
package com.zenrotec.business.Entities;

public class Inspection_Template_FormOption {
    public String ID;
    public String Option;
    public String TFID;
    public Data CreateDay;
    public String TID;
}
