package d.d.b.a;

// Stand-in for the Iovation FraudForce SDK (obfuscated names), which no registry serves:
// its configuration, made by the builder a_3.
public class a_2 {
    final String subscriberKey;
    final boolean networkCallsEnabled;

    a_2(String subscriberKey, boolean networkCallsEnabled) {
        this.subscriberKey = subscriberKey;
        this.networkCallsEnabled = networkCallsEnabled;
    }

    public static class a_3 {
        private String subscriberKey = "";
        private boolean networkCallsEnabled;

        // Subscriber key.
        public a_3 a(String subscriberKey) {
            this.subscriberKey = subscriberKey;
            return this;
        }

        // Whether network calls are enabled.
        public a_3 a(boolean networkCallsEnabled) {
            this.networkCallsEnabled = networkCallsEnabled;
            return this;
        }

        public a_2 a() {
            return new a_2(subscriberKey, networkCallsEnabled);
        }
    }
}
