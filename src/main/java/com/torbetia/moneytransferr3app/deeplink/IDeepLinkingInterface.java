/*
 * Declares the one processResponse call that DeepLinkInitializer implements to act on its stored
 * link.
 */
package com.torbetia.moneytransferr3app.deeplink;

public interface IDeepLinkingInterface {
    void processResponse();
}
