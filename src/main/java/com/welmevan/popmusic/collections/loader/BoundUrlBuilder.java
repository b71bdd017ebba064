/*
 * Builds a storage request url by filling the inherited format with the path, language_country,
 * device id and app info, then prefixing the current singleton's server.
 */
package com.welmevan.popmusic.collections.loader;

import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.common.AppLogger;

class BoundUrlBuilder extends ServerConfig.FormatUrl {
    final ServerConfig serverConfig;
    final String path;

    BoundUrlBuilder(ServerConfig config, String base, String path) {
        // FormatUrl is an inner class of ServerConfig, so this qualified super call makes the
        // given config its enclosing instance.
        config.super(base);
        serverConfig = config;
        this.path = path;
    }

    @Override
    public String build() {
        ServerConfig config = ServerConfig.getInstance();
        // Server and langCountry come from the current singleton, while the context comes from the
        // bound config.
        return config.server + String.format(format, path, config.langCountry, MainApplication.deviceId, AppLogger.getAppInfo(serverConfig.getContext()));
    }
}
