/*
 * Serializable id and name pair; toString yields Name, so any text display of it shows the name.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class EntranceGuard implements Serializable {
    public String Name;

    public String getId() {
        return Id;
    }

    public String Id;



    public EntranceGuard(){
    }

    /**
     * The id comes first; the second argument becomes Name.
     */
    public EntranceGuard(String ID, String Value){
        this.Name= Value;
        this.Id = ID;
    }



    @Override
    public String toString() {
        return Name;
    }
}
