/*
 * Serializable base for models, with helpers for flags and null strings.
 */
package com.solriren.nobug.model;

import java.io.Serializable;

public class BaseModel implements Serializable {

    public boolean hasListField() {
        boolean is = false;
        try {
            // getField sees only public fields and throws instead of returning null when the field
            // is absent, so a missing field lands in the catch and gives false.
            if (this.getClass().getField("list") != null) {
                is = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return is;
    }

    public boolean toBoolean(int item) {
        return item != 0 ? true : false;
    }

    public boolean toBoolean(String item) {
        // Case-sensitive: only exactly "true" gives true, and null gives false.
        return "true".equals(nullToString(item));
    }

    public String nullToString(String item) {
        return item == null ? "" : item;
    }
}
