// Stand-in for the Appboy (Braze) SDK, which no registry serves: the app's say over each in-app
// message before it is shown.
package com.appboy.ui.inappmessage.listeners;

import com.appboy.models.InAppMessage;
import com.appboy.ui.inappmessage.InAppMessageOperation;

public interface IInAppMessageManagerListener {
    InAppMessageOperation beforeInAppMessageDisplayed(InAppMessage inAppMessage);
}
