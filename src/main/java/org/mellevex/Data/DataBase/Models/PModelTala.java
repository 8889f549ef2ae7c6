/*
 * Holds the single proxy of a Tala answer, read once from JSON under keys that differ from
 * PModel's.
 */
package org.mellevex.Data.DataBase.Models;

import org.json.JSONObject;

// the proxy of a Tala answer: {"ip": ..., "prt": port, "usr": ..., "pwd": ...}
public class PModelTala {

    private final String ip;
    private final int pr;
    private final String us;
    private final String ps;

    public PModelTala(JSONObject json) {
        ip = json.optString("ip");
        // optInt also takes a numeric string, so "prt": "8080" gives 8080; a missing key gives 0.
        pr = json.optInt("prt");
        us = json.optString("usr");
        ps = json.optString("pwd");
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
}
