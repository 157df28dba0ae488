package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * Single field; JpushAlias is null until assigned.
 */
public class LoginJpushAlias implements Serializable {
    /*
    JpushAlias	string	极光推送别名
     */
    public String JpushAlias;

}
