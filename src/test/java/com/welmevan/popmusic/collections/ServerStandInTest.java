package com.welmevan.popmusic.collections;

import com.welmevan.popmusic.collections.loader.ServerConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.File;

import appserver.AppServer;

/** The tests of a class share one server stand-in, which the app is pointed at by settings. */
public abstract class ServerStandInTest {
    static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start(new File("stubs/appserver/data"));
    }

    @AfterClass
    public static void stopServer() {
        ServerConfig.hostingConfigUrl = "";
        server.stop();
    }

    /** After the start-up config task, runs the app's config task once more with the stand-in's config. */
    static void loadConfig() throws Exception {
        // Waits first, so that the start-up task can't finish after this run and overwrite its
        // config.
        ServerConfigTaskTest.awaitBackground();
        ServerConfig.hostingConfigUrl = server.base() + "/config/configs.json";
        AppStartTest.callPrivate(MainApplication.class, "refreshData", MainApplication.getInstance());
        ServerConfig.hostingConfigUrl = "";
    }
}
