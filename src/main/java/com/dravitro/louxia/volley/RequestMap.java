/*
 * Collects an upload's fields for RequestManager.post, keeping text and files in separate maps
 * that the multipart body writes in turn.
 */
package com.dravitro.louxia.volley;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of a multipart POST (RequestManager.post): text fields and file fields kept apart.
 */
public class RequestMap {

    /**
     * Insertion order is kept, so fields are sent in the order they were put; putting the same key
     * again replaces its value but keeps its place.
     */
    final Map<String, String> strings = new LinkedHashMap<>();
    final Map<String, File> files = new LinkedHashMap<>();

    public void put(String key, String value) {
        strings.put(key, value);
    }

    public void put(String key, File file) {
        files.put(key, file);
    }
}
