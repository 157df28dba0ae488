package com.zenrotec.httputils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Turns the JSON text of a reply's Obj into entities: one object, or a list of them.
 */
public class JSONDeserialize<T> {

    /** Dates come as "yyyy-MM-ddTHH:mm:ss" (the server's local time, no zone); ISO 8601 with a zone too. */
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    private final Class<T> type;
    private final String json;

    public JSONDeserialize(Class<T> type, String json) {
        this.type = type;
        this.json = json;
    }

    public T toObject() {
        return gson.fromJson(json, type);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<T> toObjects() {
        return (ArrayList<T>) gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }
}
