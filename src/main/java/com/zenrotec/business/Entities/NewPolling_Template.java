/*
 * Facility template holding its identifier, title, the two edition fields and a list of ITFT
 * items.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

//设施模板实体
public class NewPolling_Template implements Serializable {
    public String ID;
    public String Title;
    public String Edition;//模板编号
    public String EditionID;//模板版本
    public List<ITFT> ITFT;

    /**
     * Prints only the four scalar fields; the ITFT list is left out of the output.
     */
    @Override
    public String toString() {
        return "NewPolling_Template{" +
                "ID='" + ID + '\'' +
                ", Title='" + Title + '\'' +
                ", Edition='" + Edition + '\'' +
                ", EditionID='" + EditionID + '\'' +
                '}';
    }
}
