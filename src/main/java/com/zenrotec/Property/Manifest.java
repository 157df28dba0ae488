/*
 * Holds the app's custom message permission name as a constant for code.
 */
package com.zenrotec.Property;

final public class Manifest {
 
  public static final class permission {
    public static final java.lang.String JPUSH_MESSAGE="com.zenrotec.Property.permission.JPUSH_MESSAGE";
  }
}
