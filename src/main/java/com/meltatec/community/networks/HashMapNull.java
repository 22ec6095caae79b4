/*
 * String-keyed HashMap whose put skips null values and values whose text StringUtils.isEmpty
 * accepts.
 */
package com.meltatec.community.networks;

import java.util.HashMap;

import unnamed.StringUtils;

public class HashMapNull extends HashMap<String, Object> {

    public HashMapNull() {
    }

    public HashMapNull(HashMapNull map) {
        super(map);
    }

    /**
     * A skipped value returns "" rather than the previous value, and any entry already under that
     * key is left unchanged.
     */
    @Override
    public Object put(String key, Object item) {
        // null or empty values are not stored
        if (item == null || StringUtils.isEmpty(item.toString())) {
            return "";
        }
        return super.put(key, item);
    }
}
