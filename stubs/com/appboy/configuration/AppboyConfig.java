// Stand-in for the Appboy (Braze) SDK, which no registry serves: the settings given to
// Appboy.configure.
package com.appboy.configuration;

/**
 * Builder setters write straight into one config that build returns itself, not a copy, so setting
 * after build changes the built config.
 */
public class AppboyConfig {
    public String defaultNotificationChannelName;
    public String defaultNotificationChannelDescription;
    public boolean pushDeepLinkBackStackActivityEnabled;
    public Class<?> pushDeepLinkBackStackActivityClass;
    public boolean handlePushDeepLinksAutomatically;

    public static class Builder {
        private final AppboyConfig config = new AppboyConfig();

        public Builder setDefaultNotificationChannelName(String name) {
            config.defaultNotificationChannelName = name;
            return this;
        }

        public Builder setDefaultNotificationChannelDescription(String description) {
            config.defaultNotificationChannelDescription = description;
            return this;
        }

        public Builder setPushDeepLinkBackStackActivityEnabled(boolean enabled) {
            config.pushDeepLinkBackStackActivityEnabled = enabled;
            return this;
        }

        public Builder setPushDeepLinkBackStackActivityClass(Class<?> activityClass) {
            config.pushDeepLinkBackStackActivityClass = activityClass;
            return this;
        }

        public Builder setHandlePushDeepLinksAutomatically(boolean handle) {
            config.handlePushDeepLinksAutomatically = handle;
            return this;
        }

        public AppboyConfig build() {
            return config;
        }
    }
}
