package com.helpshift.support;

// Obfuscated names the app uses for Helpshift's Support.EnableContactUs values (served).
public class q {
    public static class b_2 {
        public static final Integer b = Support.EnableContactUs.NEVER;
    }
}
