/*
 * Receives the final result of one request, either a response body or a JSON status string.
 */
package app.network;

public interface ResponseCallback {
    public void onCompletion(String result);
}
