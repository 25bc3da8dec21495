package com.apiguard3;

import android.app.Application;

import java.security.cert.Certificate;
import java.util.List;

// Stand-in for the APIGuard (Shape) SDK, which no registry serves: keeps its settings and
// reports through the callback's log.
public class APIGuard {
    private Application application;
    private Callback callback;
    private String configFile;
    private int logLevel;
    private String environment;

    public void initialize(Application application, Callback callback, String configFile, int logLevel,
                           String environment) {
        this.application = application;
        this.callback = callback;
        this.configFile = configFile;
        this.logLevel = logLevel;
        this.environment = environment;
        callback.log("APIGuard initialized with " + configFile + ", log level " + logLevel + ", " + environment);
    }

    public interface Callback {
        void log(String message);

        void checkCertificates(List<Certificate> certificates, String hostname);
    }
}
