// Stand-in for the Appboy (Braze) SDK, which no registry serves.
package com.appboy.enums;

public enum Month {
    JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER;

    /** month: 0 for January. */
    public static Month getMonth(int month) {
        return values()[month];
    }
}
