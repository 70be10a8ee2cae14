/*
 * Top-level request object. toString builds the JSON body with a default Gson, so every non-null
 * field of System and Params is written whatever its @Since mark.
 */
package com.rendara.data;

/**
 * 请求服务器的JSON: method, system, params
 */
public class REGCls {
    public String method;
    public System system;
    public Params params;

    public void setMethod(String method) {
        this.method = method;
    }

    public System getSystem() {
        return system;
    }

    public void setSystem(System system) {
        this.system = system;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return new com.google.gson.Gson().toJson(this);
    }
}
