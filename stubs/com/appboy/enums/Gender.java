// Stand-in for the Appboy (Braze) SDK, which no registry serves.
package com.appboy.enums;

public enum Gender {
    MALE, FEMALE
}
