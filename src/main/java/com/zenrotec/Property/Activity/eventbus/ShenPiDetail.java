/*
 * Has no fields, so an instance carries nothing beyond its type.
 */
package com.zenrotec.Property.Activity.eventbus;

public class ShenPiDetail {
    public ShenPiDetail(){

    }
}
