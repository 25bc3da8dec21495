// Stand-in for the Appboy (Braze) SDK, which no registry serves: what to do with an in-app message.
package com.appboy.ui.inappmessage;

public enum InAppMessageOperation {
    DISPLAY_NOW, DISPLAY_LATER, DISCARD
}
