/*
 * Requests a network that has internet capability, limited to cellular when asked, and once one is
 * available runs a GET or POST bound to it, handing the response body or a JSON status string to a
 * ResponseCallback. invokeUrl tags each call with a random id and stores the listener, a timeout
 * Handler and a NetworkCallback in three static maps under that id. The timeout Handler and the
 * callback's onAvailable then race. Whichever removes the id from activeRequestMap first
 * unregisters the callback and calls the listener, and the other finds nothing left to do.
 * onAvailable sends requests through performRequest, which uses fetchWithRedirects or sendAndRead,
 * and both read through readStream.
 */
package app.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class CellularUrlInvoker {
    /**
     * Gates every log() call.
     */
    static boolean debug = true;
    /**
     * Delay before the timeout message fires; the timeout text sent to the listener says 15
     * seconds regardless of this value.
     */
    static long timeoutMillis = 15000 ;
    /**
     * Shared by the timeout and network paths; only the path whose remove() returns non-null
     * delivers a result.
     */
    static Map<String, ResponseCallback> activeRequestMap = Collections.synchronizedMap(new HashMap<>());
    static Map<String, Handler> timeoutHandlers = Collections.synchronizedMap(new HashMap<>());
    static Map<String, ConnectivityManager.NetworkCallback> networkCallbacks = Collections.synchronizedMap(new HashMap<>());
    /**
     * Writes to standard output, and only when debug is set.
     */
    private static void log(String s) {
        if (debug) {

            System.out.println(s);

        }
    }

	/**
	 * Returns as soon as the network request is registered, and the listener is called later from
	 * the Handler or the network callback. It is called synchronously when the version check fails
	 * or setup throws. headers may be null; body must be non-null for POST and for GET with
	 * headers, because sendAndRead calls isEmpty() on it.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void invokeUrl(
	    final String url, boolean isInternal, final String method,
	    final Dictionary<String, String> headers, final String body,
	    final ResponseCallback listener, final Context context
	) {
    	// A fresh id per call keeps concurrent invocations from sharing map entries.
    	String requestId = UUID.randomUUID().toString();
        activeRequestMap.put(requestId, listener);
        log("Processing request:" + requestId);
     
        log("invokeUrl1:" + url + ", cellularOnly:" + isInternal + ", method:" + method + ",body:" + body);

		String version = Build.VERSION.RELEASE;
		
		// Android 5.x always passes. On Android 6.0 (SDK 23, release "6.0") the check fails unless
		// the app may write system settings. On Android 7.0 ("7.0") it passes because the release
		// no longer ends in "6.0".
		boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                Settings.System.canWrite(context) || !version.endsWith("6.0"));

        if (!supported) {
			// The release string is placed in the JSON unescaped.
			String versionInfo = "{\"status\":\"UNSUPPORTED_ON_VERSION\", \"version\":\"" + version + "\"}";
            listener.onCompletion(versionInfo);
			activeRequestMap.remove(requestId);
            return;
        }
        if (headers!=null) {


            // Headers are only logged here; sendAndRead applies them.
            for (Enumeration e = headers.keys(); e.hasMoreElements(); ) {
                Object key = e.nextElement();
                if (debug)
                    log(key+": "+headers.get(key));
            }
        }

        try {
            log("invokeUrl:" + url);
            final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

            // Without isInternal, any network with internet capability can satisfy the request.
            if (isInternal)
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
			
            // The no-argument Handler binds to the calling thread's Looper, so invokeUrl must run
            // on a Looper thread. Otherwise the constructor throws, and the outer catch reports
            // UNSUPPORTED_ON_VERSION.
            final Handler mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
					timeoutHandlers.remove(requestId);

					log("Got message:" + msg.what);
					// Only message 1, queued below, means timeout; msg.obj is the callback but is
					// only logged, and the unregistered callback comes from the map.
					if (msg.what == 1) {
						synchronized (CellularUrlInvoker.class) {
							ResponseCallback pendingListener = activeRequestMap.remove(requestId);
							if (pendingListener!=null) {
								ConnectivityManager.NetworkCallback mNetworkCallback = networkCallbacks.remove(requestId);
								if (mNetworkCallback !=null){
									log("Unregistering callback:"+mNetworkCallback);
									log("Unregistering callback:"+msg.obj);
									connectivityManager.unregisterNetworkCallback(mNetworkCallback);
								}
								log("Unable to connect due to timeout");
								pendingListener.onCompletion("{\"status\":\"UNABLE_TO_CONNECT\", \"info\":\"Requested network not available in timeout (15 seconds)\"}");

							}
								
						}

					}

                }
            };
			timeoutHandlers.put(requestId,mHandler);
            log("mHandler:"+mHandler);
            ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
					
                @Override
                public void onAvailable (Network network) {
                    log("onAvailable():"+requestId);
                    try {
						// Cancels the pending timeout; if it already fired, the id is gone from
						// activeRequestMap and the result below is dropped.
						Handler handler = timeoutHandlers.remove(requestId);
						if (handler !=null){
							handler.removeMessages(1);
						}
						
						NetworkInfo info = connectivityManager.getNetworkInfo(network);
						
                        if (connectivityManager != null) {
                            log("TypeName:"+info.getTypeName());
                            log("Connected:"+info.isConnected());
                            log("Available:"+info.isAvailable());
                            log("getSubtypeName:"+info.getSubtypeName());
                            log("getDetailedState:"+info.getDetailedState().toString());
							log("getExtraInfo:"+info.getExtraInfo());

                            log("invokeUrl():"+requestId+","+url);
                            // Runs on the connectivity callback thread, so the network I/O happens
                            // there. A null headers value becomes an empty table, which makes a
                            // GET go through fetchWithRedirects.
                            String jsonRes = performRequest(
							    url, method, headers != null ? headers : new Hashtable<String, String>(),
                                body, network
							);
							
                            log("onAvailable is:"+jsonRes);
                            // Locks the same monitor as the timeout path, so unregistering and
                            // notifying happen as one step relative to it.
                            synchronized (CellularUrlInvoker.class) {
                                ResponseCallback pendingListener = activeRequestMap.remove(requestId);
                                if (pendingListener!=null) {
									ConnectivityManager.NetworkCallback mNetworkCallback = networkCallbacks.remove(requestId);
									if (mNetworkCallback !=null){
										log("Unregistering callback:"+mNetworkCallback);
										connectivityManager.unregisterNetworkCallback(mNetworkCallback);
										Thread.sleep(500);
									}
									
									pendingListener.onCompletion(jsonRes);

								}
                                   

                            }
		

                        } else {
                            ResponseCallback pendingListener = activeRequestMap.remove(requestId);
                            if (pendingListener!=null) {
								ConnectivityManager.NetworkCallback mNetworkCallback = networkCallbacks.remove(requestId);
								if (mNetworkCallback !=null){
									log("Unregistering callback:"+mNetworkCallback);
									connectivityManager.unregisterNetworkCallback(mNetworkCallback);
									Thread.sleep(100);
								}
                                pendingListener.onCompletion("{\"status\":\"UNABLE_TO_CONNECT\", \"info\":\"Error obtaining requested network\"}");
                               
							}
                        }
                    } catch (Exception e) {
                        log(requestId+", Error connecting:"+e.getLocalizedMessage());
                        ResponseCallback pendingListener = activeRequestMap.remove(requestId);
                        if (pendingListener!=null) {

							ConnectivityManager.NetworkCallback mNetworkCallback = networkCallbacks.remove(requestId);
							if (mNetworkCallback !=null){
								log("Unregistering callback:"+mNetworkCallback);
								connectivityManager.unregisterNetworkCallback(mNetworkCallback);
							}

							String error = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
                            // Double quotes in the message become apostrophes, and quote() escapes the
                            // rest, so the JSON string literal stays intact.
                            pendingListener.onCompletion("{\"status\":\"UNABLE_TO_CONNECT\", \"info\":" + JSONObject.quote(error.replace("\"", "'")) + "}");
                            
						}
                    }
					finally{
						log("activeRequestMap.size()"+activeRequestMap.size());
					}
                }
            };
			log("mNetworkCallback:"+mNetworkCallback);
			// Stored before requestNetwork so that onAvailable or the timeout, whichever runs, can
			// find and unregister it.
			networkCallbacks.put(requestId,mNetworkCallback);
				
			connectivityManager.requestNetwork(builder.build(), mNetworkCallback);
                
            // Message 1 carries the callback and is removed by onAvailable if a network arrives
            // first.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(1, mNetworkCallback), CellularUrlInvoker.timeoutMillis);

            return;

        } catch (Exception e) {
            System.out.println("Exception:" + e.getStackTrace());
            e.printStackTrace();
            timeoutHandlers.remove(requestId);
            networkCallbacks.remove(requestId);
            ResponseCallback pendingListener = activeRequestMap.remove(requestId);
            if (pendingListener!=null) {
                String versionInfo = "{\"status\":\"UNSUPPORTED_ON_VERSION\", \"version\":\"" + version + "\"}";
                pendingListener.onCompletion(versionInfo);
            }
        } 
    }

    /**
     * Every connection is opened through network.openConnection, so traffic uses the granted
     * network rather than the default one. Method matching is case-sensitive. A GET with no
     * headers goes to fetchWithRedirects, a GET with headers or a POST goes to sendAndRead, and
     * anything else, "get" included, returns UNSUPPORTED_METHOD without connecting.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String performRequest(
        String urlString, final String method, final Dictionary<String, String> headers,
        final String body, Network network
    ) throws IOException {

        String jsonRes = "";
        log("invokeURL:Header size is :"+headers.size());
        URL url = new URL(urlString);
        if (method.equals("GET")) {
            if (headers.size() == 0)
            {
                log("Header size is :"+headers.size());
                jsonRes = fetchWithRedirects((HttpURLConnection) network.openConnection(url), network);
            } else {
                jsonRes = sendAndRead((HttpURLConnection) network.openConnection(url), method, headers, body, network);

            }
        }
        else if (method.equals("POST")) {
            jsonRes = sendAndRead((HttpURLConnection) network.openConnection(url), method, headers, body, network);
        }
        else {
            jsonRes = "{\"status\":\"UNSUPPORTED_METHOD\", \"method\":\"" + method + "\"}";
        }
        return jsonRes;
    }

    /**
     * Handles redirects by hand, up to 5 hops. HttpURLConnection follows same-protocol redirects
     * itself but not across protocols, such as http to https. So a 3xx that reaches this code is
     * followed by opening its Location URL on the same network.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String fetchWithRedirects(
            HttpURLConnection conn, Network network
    ) throws IOException {
        HttpURLConnection conn1 = conn;
        InputStream responseStream = null;

        try {

            conn1.setReadTimeout(15000);
            conn1.setConnectTimeout(15000);
            conn1.setRequestMethod("GET");
            conn1.setDoInput(true);
            boolean redirect = false;

            // normally, 3xx is redirect
            log("SetFollowRedirects:"+conn1.getInstanceFollowRedirects());
            conn1.setInstanceFollowRedirects(true);

            int partialCount = 0;
            conn1.connect();
            int status = conn1.getResponseCode();
            // Any 3xx counts as a redirect; the named 301, 302 and 303 constants fall within that
            // range.
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER  || (status >= 300 &&  status < 400))
                    redirect = true;
            }

            log("Response Code ... " + status);

            int redirectCount = 0;
            // Example: 301 then 302 then 200 takes two iterations. After five hops the last
            // response is read whatever its status.
            while (redirect && redirectCount < 5) {

                redirectCount++;
                String newUrl = conn1.getHeaderField("Location");

                // get the cookie, if any
                String cookies = conn1.getHeaderField("Set-Cookie");

                log("Redirect to URL : " + newUrl);
                // open the new connnection again
                conn1.disconnect();
                conn1 = (HttpURLConnection) network.openConnection(new java.net.URL(newUrl));
                // Only the Set-Cookie value from the previous hop is carried forward as Cookie.
                conn1.setRequestProperty("Cookie", cookies);

                conn1.setReadTimeout(15000);
                conn1.setConnectTimeout(15000);
                conn1.setRequestMethod("GET");
                conn1.setDoInput(true);
                redirect = false;

                // normally, 3xx is redirect
                log("SetFollowRedirects:" + conn1.getInstanceFollowRedirects());
                conn1.setInstanceFollowRedirects(true);
                conn1.connect();
                status = conn1.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER || (status >= 300 &&  status < 400))
                        redirect = true;
                }

                log("Response Code ... " + status);
            }

            responseStream = conn1.getInputStream();
            String str = readStream(responseStream);
            log("Str:--> " + str + "," + str.length() + "," + partialCount);
            // retry while the response is (nearly) empty
            while (str.length() <= 2 && partialCount < 3) {
                str += readStream(responseStream);
                log("Empty response retryCount:--> " + (++partialCount));
            }
            return str;
        } finally {
            if (responseStream != null) {
                responseStream.close();
            }
            // Disconnects the last connection; the earlier hops were disconnected inside the loop.
            conn1.disconnect();
        }
    }


    /**
     * Applies the caller's method and headers to one connection, with no manual redirect handling,
     * and writes the body when it is non-empty. The read timeout is 10 seconds here, against 15 in
     * fetchWithRedirects.
     */
    private static String sendAndRead(
            HttpURLConnection conn, final String method,
            final Dictionary<String, String> headers,
            final String body, Network network
    ) throws IOException {
        String totalStr = "";
        InputStream responseStream = null;

        try {
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod(method);
                conn.setDoInput(true);
            // Output is enabled only for POST.
            if (method.equals("POST"))
                conn.setDoOutput(true);

            conn.setUseCaches(false);
            log("readAndWriteFromConnection:method"+method);

            for (Enumeration e = headers.keys(); e.hasMoreElements(); ) {
                Object key = e.nextElement();
                if (debug)
                    log(key + ":--> " + headers.get(key));
                // Header keys are cast to String, so a table with other key types throws
                // ClassCastException.
                conn.setRequestProperty((String) key, headers.get(key));
            }

            int partialCount = 0;

            //open

            conn.connect();
            //setup send
            if (!body.isEmpty()) {
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
            }
            //do somehting with response
            responseStream = conn.getInputStream();
            String str = readStream(responseStream);
            // Stops at the first non-empty read, or after three retries that return nothing.
            while (true) {
                totalStr += str;
                if (!str.isEmpty()) {
                    break;
                }
                if (partialCount < 3) {
                    str = readStream(responseStream);
                    log("Empty response retryCount:--> " + (++partialCount));
                } else {
                    break;
                }
            }
            return totalStr;
        }
        finally {
            if (responseStream != null) {
                responseStream.close();
            }
            conn.disconnect();
        }

    }

    /**
     * Reads until end of stream in 1024-byte chunks, and decodes the whole with the platform
     * default charset.
     */
    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        for (int n; (n = in.read(b)) != -1; ) {
            buffer.write(b, 0, n);
        }
        return buffer.toString();
    }



}
