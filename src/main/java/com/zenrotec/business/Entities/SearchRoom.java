/*
 * Pairs a room id with its short abbreviation for search results.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class SearchRoom implements Serializable {
    public String RoomId;
    public String Abbreviation;
}
