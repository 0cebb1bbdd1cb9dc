/*
 * Holds an upload's form as two maps, plain field values and field-to-file-path entries; callers
 * fill the maps the getters return, which are the builder's own instances.
 */
package com.pritenix.reportlib;

import java.util.HashMap;
import java.util.Map;

/**
 * The form of an upload: its fields with their values, and its fields with their file paths.
 */
public class ParamBuilder {
    private final Map<String, String> paramString = new HashMap<String, String>();
    private final Map<String, String> paramFile = new HashMap<String, String>();

    public Map<String, String> getParamString() {
        return paramString;
    }

    public Map<String, String> getParamFile() {
        return paramFile;
    }
}
