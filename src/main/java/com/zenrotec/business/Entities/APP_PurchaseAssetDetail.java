/*
 * A purchased asset line with model, brand, an integer count, the amount as text and a
 * description.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class APP_PurchaseAssetDetail implements Serializable {
    public String Model;
    public String Brand;
    public int Cnt;
    public String Money;
    public String Context;
}
