/*
 * Holds one proxy entry of a generator's list, read once from a JSON object into fields that only
 * getters expose.
 */
package org.mellevex.Data.DataBase.Models;

import org.json.JSONObject;

// one proxy of a generator's list: {"ip": ..., "pr": port, "us": ..., "ps": ..., "se": ..., "spons": ..., "rat": ...}
public class PModel {

    private final String ip;
    private final int pr;
    private final String us;
    private final String ps;
    private final String se;
    private final boolean spons;

    public PModel(JSONObject json) {
        // The null default keeps a missing "ip" as null, while missing "us", "ps" and "se" become
        // empty strings.
        ip = json.optString("ip", null);
        // A missing "pr" gives 0; the entry's "rat" is not read into this object.
        pr = json.optInt("pr");
        us = json.optString("us");
        ps = json.optString("ps");
        se = json.optString("se");
        spons = json.optBoolean("spons");
    }

    public String getIp() {
        return ip;
    }

    public int getPr() {
        return pr;
    }

    public String getUs() {
        return us;
    }

    public String getPs() {
        return ps;
    }

    public String getSe() {
        return se;
    }

    public boolean getSpons() {
        return spons;
    }
}
