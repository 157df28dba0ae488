/*
 * Holds one JSON text and its target class, and parses it with one shared Gson that accepts
 * zone-less dates and reads any JSON element into a String field as text. Call toObject when the
 * text is a single JSON object and toObjects when it is a JSON array of them.
 */
package com.zenrotec.httputils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Turns the JSON text of a reply's Obj into entities: one object, or a list of them.
 */
public class JSONDeserialize<T> {

    /**
     * A String field takes any value; an array or object as its JSON text (as JsonStr of an
     * inspection kept offline, NotNetSubPollingInfo).
     */
    private static final JsonDeserializer<String> ANY_AS_TEXT = (json, typeOfT, context) ->
            json.isJsonPrimitive() ? json.getAsString() : json.toString();

    /** Dates come as "yyyy-MM-ddTHH:mm:ss" (no zone), which Gson's default Date parsing refuses. */
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .registerTypeAdapter(String.class, ANY_AS_TEXT).create();

    /**
     * The entity class, used as the target of toObject and as the element type of toObjects.
     */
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
        // TypeToken.getParameterized builds the type ArrayList<type> at run time, because the
        // element class is known only as a value here; Gson returns it untyped, hence the
        // unchecked cast.
        return (ArrayList<T>) gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }
}
