/*
 * Top-level settings document for Gson: a list of Settings plus one CommonInfo. The list sits in
 * the capitalized field ServerInfo, which Gson takes as its JSON key, and getType supplies the
 * matching TypeToken.
 */
package com.welmevan.popmusic.collections.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JsonSetting {

    private List<Settings> ServerInfo;

    private CommonInfo commonInfo;

    public static Type getType() {
        return new TypeToken<JsonSetting>() {
        }.getType();
    }

    public CommonInfo getCommonInfo() {
        return commonInfo;
    }

    public void setCommonInfo(CommonInfo commonInfo) {
        this.commonInfo = commonInfo;
    }

    public List<Settings> getServerInfo() {
        return ServerInfo;
    }

    public void setServerInfo(List<Settings> serverInfo) {
        ServerInfo = serverInfo;
    }
}
