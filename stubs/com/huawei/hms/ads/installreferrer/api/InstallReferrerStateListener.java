package com.huawei.hms.ads.installreferrer.api;

// Stand-in for Huawei's install-referrer listener interface, which no registry serves here;
// Branch's classes link against it.
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
