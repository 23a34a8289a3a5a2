/*
 * Runs one HTTP request for native callers and hands back its status code, error text and body.
 * The constructor picks the transport once: AndroidHttpClient when the first proxy setting for the
 * URL has a nonzero type, otherwise an HttpURLConnection; the setter callbacks then configure
 * whichever one was chosen. StartNativeCallback starts a WorkerTask thread and, unless the timeout
 * is 0, a TimeoutTask, then blocks on lock until a result or timeout is recorded. The two run
 * methods, reached through the static start accessors, publish results with setResult, and
 * onTimeout records a timeout; both write under this object's monitor.
 */
package com.fenvoro.lemon_java;

import android.net.http.AndroidHttpClient;
import android.util.Base64;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Iterator;
import java.util.Timer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import unnamed.LemonHostnameVerifier;
import unnamed.TimeoutTask;
import unnamed.WorkerTask;

/**
 * Each instance serves one request: the HttpClient path closes its client and the connection path
 * disconnects, so neither transport can be used again.
 */
public class URLFetcher {
	
	/**
	 * Both flags get the same value in the constructor and are never reassigned, so they stay
	 * equal for the life of an instance.
	 */
	private boolean useHttpClient, useProxy;
	private AndroidHttpClient httpClient;
	/**
	 * Stays null until post data or a header arrives; runHttpClientRequest fills in a GET, HEAD or
	 * DELETE request when needed.
	 */
	private HttpUriRequest request;
	/**
	 * postBody is only written on the connection path, and only when setPostDataNativeCallback
	 * enabled output; an empty method keeps the connection's default.
	 */
	private String postBody = "", method = "";
	/**
	 * Defaults to false, so the connection path turns redirects off unless
	 * setEnableRedirectNativeCallback(true) is called; the HttpClient path never reads it.
	 */
	private boolean followRedirects;
	/**
	 * Delay for the TimeoutTask in StartNativeCallback; 0 schedules no timer at all.
	 */
	private int timeoutMillis = 10000;
	private String responseBody = "";
	
	/**
	 * Compared with method using case-sensitive equals, so "head" does not select a HEAD request.
	 */
	private String headMethod = "HEAD";
	private String deleteMethod = "DELETE";
	private URL url;
	private HttpURLConnection connection;
	/**
	 * These four result fields are guarded by this object's monitor.
	 */
	private int responseCode;
	private boolean timedOut;
	private String errorMessage;
	private boolean hasPendingResponse;
	/**
	 * StartNativeCallback waits on this object and onTimeout notifies it.
	 */
	private Object lock;
	private Timer timer;
	/**
	 * Null until a CA file is installed successfully; the hostname callbacks test it to decide
	 * whether to install the bundled file.
	 */
	private LemonHostnameVerifier hostnameVerifier;
	
	// Accessors for the timeout and worker tasks.
	public static Timer getTimer(URLFetcher fetcher) {
		return fetcher.timer;
	}
	
	public static Timer setTimer(URLFetcher fetcher, Timer timer) {
		fetcher.timer = timer;
		return timer;
	}
	
	public static void handleTimeout(URLFetcher fetcher) {
		fetcher.onTimeout();
	}
	
	public static boolean usesHttpClient(URLFetcher fetcher) {
		return fetcher.useHttpClient;
	}
	
	public static void startHttpClientRequest(URLFetcher fetcher) {
		fetcher.runHttpClientRequest();
	}
	
	public static void startUrlConnectionRequest(URLFetcher fetcher) {
		fetcher.runUrlConnectionRequest();
	}
	
	public static Object getLock(URLFetcher fetcher) {
		return fetcher.lock;
	}
	
	/**
	 * Throws MalformedURLException for a bad URL and IOException if a connection object cannot be
	 * opened; openConnection does not connect yet, so later settings still apply.
	 */
	protected URLFetcher(String urlString) throws IOException {
        url = new URL(urlString);
        lock = new Object();
        
		ProxySetting[] proxySettings = LemonUtilities.getProxyList(url.toString());
		// Only the first entry decides; an empty list or a type of 0 means the request goes out
		// directly.
		useProxy = proxySettings.length > 0 && proxySettings[0].mType != 0;
		useHttpClient = useProxy;
		
		if (useHttpClient) {
			// The argument is the user agent string used by this client.
			httpClient = AndroidHttpClient.newInstance("test");				
		} else {
			if (useProxy && proxySettings[0].mType == 2) {
				InetSocketAddress address = new InetSocketAddress(proxySettings[0].mAddress, proxySettings[0].mPort);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
				connection = (HttpURLConnection)url.openConnection(proxy);				
			} else {
				connection = (HttpURLConnection)url.openConnection();
			}
		}
		responseCode = 0;
        timedOut = false;
        errorMessage = "";
        hasPendingResponse = false;
        
        hostnameVerifier = null;
	}
	
	/**
	 * Sets a process-wide system property, so it affects every later HttpURLConnection in the
	 * process, and only when apiLevelBeyond9 returns false.
	 */
	public static void disableKeepAlive() {
		if (!LemonUtilities.apiLevelBeyond9()) {
			System.setProperty("http.keepAlive", "false");
		}
	}
	
	/**
	 * Returns null instead of throwing for a malformed URL or a failed open, so native callers
	 * must check for null.
	 */
	public static URLFetcher getInstanceNativeCallback(String url) {
		URLFetcher fetcher = null;
		try {
			fetcher = new URLFetcher(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fetcher;
	}
	
	/**
	 * Does nothing for non-https URLs; any failure is appended to errorMessage and leaves the
	 * transport's previous TLS settings in place.
	 */
	public void setCACertFileNativeCallback(String fileName) {
		if (url.getProtocol().equals("https")) {
			try {
				KeyStore trustStore;
				trustStore = KeyStore.getInstance("BKS");

				FileInputStream trustStoreStream = null;
				// With no trustStore property the stream stays null and load(null, null) creates
				// an empty store, so only the file's certificates end up trusted.
				String trustStorePath = System.getProperty("javax.net.ssl.trustStore");
				try {
					if (trustStorePath != null)
						trustStoreStream = new FileInputStream(trustStorePath);
					trustStore.load(trustStoreStream, null);
				} finally {
					if (trustStoreStream != null)
						trustStoreStream.close();
				}

				FileInputStream customStream = null;
				try {
					customStream = new FileInputStream(fileName);
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					
					int i = 0;

					for (Iterator<? extends Certificate> it = cf.generateCertificates(customStream).iterator(); it.hasNext();) {
						Certificate cert = it.next();
						// Aliases run custom0, custom1 and so on, so a file holding three
						// certificates adds three entries instead of overwriting one.
						trustStore.setCertificateEntry("custom" + Integer.toString(i++), cert);
					}
				} finally {
					if (customStream != null)
						customStream.close();
				}

				// The verifier is created only after the socket factory is built, so an exception
				// before this point leaves hostnameVerifier null.
				if (useHttpClient) {
					SchemeRegistry schemeRegistry = httpClient.getConnectionManager().getSchemeRegistry();
					SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);
					// Registering under the name https replaces this client's existing https
					// scheme.
					schemeRegistry.register(new Scheme("https", socketFactory, 443));
					hostnameVerifier = new LemonHostnameVerifier();
					socketFactory.setHostnameVerifier(hostnameVerifier);					
				} else {
					TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					trustManagerFactory.init(trustStore);
					SSLContext context = SSLContext.getInstance("TLS");
					// Null key managers and random source keep the defaults; only the trust
					// managers change.
					context.init(null, trustManagerFactory.getTrustManagers(), null);

					((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
					hostnameVerifier = new LemonHostnameVerifier();
					((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
				}
			} catch (Exception e) {
				errorMessage += e.getMessage();
				e.printStackTrace();
			}
		}
	}

	public void setHostnameNativeCallback(String hostname) {
		if (url.getProtocol().equals("https")) {
			// Installs the bundled CA file at the data path plus app_certificate/cacert.pem, which
			// creates the verifier that the hostname is added to; if that setup fails the verifier
			// stays null and the hostname is not added.
			if (hostnameVerifier == null) {
	            setCACertFileNativeCallback(LemonUtilities.getDataPath() + "app_certificate/cacert.pem");
			}
	        if (hostnameVerifier != null)
	            hostnameVerifier.addHostname(hostname);
	    } else {
	        // For plain HTTP the hostname goes out as a Host header instead of being added to a
	        // verifier.
	        if (useHttpClient)
	            addExtraHttpHeadersNativeCallback("Host", hostname);
	        else
	            connection.addRequestProperty("Host", hostname);
	    }
	}

	/**
	 * Unlike setHostnameNativeCallback, it does nothing at all for non-https URLs.
	 */
	public void addHostnamesNativeCallback(String[] hostnames) {
		if (url.getProtocol().equals("https")) {
			if (hostnameVerifier == null) {
                setCACertFileNativeCallback(LemonUtilities.getDataPath() + "app_certificate/cacert.pem");
			}
		    if (hostnameVerifier != null)
		        hostnameVerifier.addHostnames(hostnames);
		}
	}

	/**
	 * Sets only the connect timeout; the read timeout and the StartNativeCallback timer keep their
	 * values.
	 */
	public void setConnectTimeoutNativeCallback(int milliSecond) {
		if (useHttpClient) {
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), milliSecond);
		} else {
			connection.setConnectTimeout(milliSecond);
		}
	}

	/**
	 * Also becomes the StartNativeCallback timer delay, so 0 removes the timer and, on both
	 * transports, means no socket time limit.
	 */
	public void setTimeoutNativeCallback(int milliSecond) {
	    this.timeoutMillis = milliSecond;
	    if (useHttpClient) {
	        HttpParams httpParameters = httpClient.getParams();
	        // Set the timeout in milliseconds until a connection is established.
	        HttpConnectionParams.setConnectionTimeout(httpParameters, milliSecond);
	        // Set the default socket timeout (SO_TIMEOUT)
	        // in milliseconds which is the timeout for waiting for data.
	        HttpConnectionParams.setSoTimeout(httpParameters, milliSecond);
	    } else {
	        connection.setConnectTimeout(milliSecond);
	        connection.setReadTimeout(milliSecond);
	    }
	}
	
	/**
	 * On the HttpClient path this replaces any request built so far, so headers added before this
	 * call are lost; add headers after the post data.
	 */
	public void setPostDataNativeCallback(String postData) {
        if (useHttpClient) {
            request = new HttpPost(url.toString());
            try {
                StringEntity postEntity = new StringEntity(postData);
                postEntity.setContentType("application/x-www-form-urlencoded");
                ((HttpPost) request).setEntity(postEntity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            /*
             * Add data to post body (form data style)
             */
            try {
                // Non-empty data turns output on, which makes HttpURLConnection send a POST unless
                // setMethodNativeCallback chose another method; empty data leaves output off.
                connection.setDoOutput(postData.length() != 0);
            } catch (IllegalAccessError e) {
                // Ignored: output can no longer be enabled on this connection.
            }
        }
        // Stored on both paths, though only runUrlConnectionRequest reads it.
        postBody = postData;
    }
	
    public void addExtraHttpHeadersNativeCallback(String key, String val) {
        if (useHttpClient) {
            if (request == null) {
                // Headers added before any post data attach to a GET request; runHttpClientRequest
                // moves them to a HEAD or DELETE request when that method is set.
                request = new HttpGet(url.toString());
            }
            request.addHeader(key, val);
        } else {
            // addRequestProperty keeps earlier values for the same key instead of replacing them.
            connection.addRequestProperty(key, val);
        }
    }
    
    /**
     * Until a run finishes, these getters return false, 0 and whatever errorMessage holds.
     */
    public synchronized boolean isTimeoutNativeCallback() {
        return timedOut;
    }

    public synchronized int getResponseCodeNativeCallback() {
        return responseCode;
    }

    /**
     * setResult replaces errorMessage, so text appended by setCACertFileNativeCallback is visible
     * only until the request finishes.
     */
    public synchronized String getErrorMessageNativeCallback() {
        return errorMessage;
    }
    
    /* The procedure should be like this:
     * 1. Set other parameters in this URLFetcher
     *    e.g. url, cookie, post parameter, proxy, user agent, ...
     * 2. Call this function
     * 3. Use the response string it returns */
    public String StartNativeCallback() {
        // Waits on lock unless setResult or onTimeout has already run; then onTimeout after
        // timeoutMillis or another holder of the lock obtained through getLock ends the wait. With
        // timeoutMillis of 0 no timer is scheduled, so only that other notifier can end it.
        if (timeoutMillis != 0) {
            // A new Timer per call; its thread is ended by the cancel after the wait.
            timer = new Timer();
            timer.schedule(new TimeoutTask(this), timeoutMillis);
        }
        // The worker runs on its own thread, named with the URL, so this thread can block on lock.
        Thread task = new Thread(new WorkerTask(this), "URLFetcher worker " + url);
        task.start();

        try {
            // Checking the flags while holding lock matters: onTimeout notifies only while holding
            // lock, so it either ran before the check, leaving timedOut true and skipping the
            // wait, or blocks until wait releases lock and then wakes it.
            synchronized (lock) {
                boolean done;
                synchronized (this) {
                    done = hasPendingResponse || timedOut;
                }
                if (!done) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            // On interrupt the method falls through and returns whatever body is stored, possibly
            // still "".
            e.printStackTrace();
        }
        // Cancelling stops a timer that has not fired yet, so a finished request is not later
        // marked timed out.
        if (timer != null) {
            timer.cancel();
        }

        // After a timeout this is "" unless setResult had already stored a body.
        synchronized (this) {
            return responseBody;
        }
    }
    
    // Called by TimeoutTask when the timeout expires
    private void onTimeout() {
        // Both writes happen under this monitor, so a reader that sees timedOut also sees the
        // message; with timeoutMillis 10000 it reads "failed to connect to <url> after 10000ms". A
        // later setResult can still overwrite both.
        synchronized (this) {
            errorMessage = "failed to connect to " + url + " after " + timeoutMillis + "ms";
            timedOut = true;
        }
        // Wakes the thread waiting in StartNativeCallback.
        synchronized (lock) {
            lock.notify();           
        }
    }

    /**
     * Compared with HEAD and DELETE on the HttpClient path; on the connection path it goes to
     * setRequestMethod, where an unknown name only prints a ProtocolException.
     */
    void setMethodNativeCallback(String requestMethod) {
        method = requestMethod;
    }

    void setEnableRedirectNativeCallback(boolean enable) {
        followRedirects = enable;
    }
    
    /**
     * hasPendingResponse is set in the same synchronized block as the result, so
     * StartNativeCallback's check sees either none or all of it; this method does not notify lock.
     */
    private synchronized void setResult(int code, String error, boolean timeout, String body) {
        responseCode = code;
        errorMessage = error;
        timedOut = timeout;
        responseBody = body;
        hasPendingResponse = true;
    }
    
    /**
     * Locals shadow the result fields so nothing is visible until setResult publishes all four
     * together.
     */
    private void runHttpClientRequest() {
        int responseCode = 0;
        String responseBody = "";
        String errorMessage = "";
        boolean timeout = false;
    
        // HEAD or DELETE replaces a GET or POST built earlier, keeping its headers but dropping
        // any POST entity; any other method name leaves the request as built, so PUT still sends a
        // GET or POST.
        if (headMethod.equals(method) || deleteMethod.equals(method)) {
            HttpUriRequest methodRequest = headMethod.equals(method)
                    ? new HttpHead(url.toString()) : new HttpDelete(url.toString());
            if (request != null) {
                methodRequest.setHeaders(request.getAllHeaders());
            }
            request = methodRequest;
        } else if (request == null) {
            request = new HttpGet(url.toString());
        }
    
        // The proxy list is read again at run time; type 2 sets an HTTP proxy route on the client
        // params and the request, other types add no route.
        ProxySetting[] proxySettings = LemonUtilities.getProxyList(url.toString());
        if (proxySettings.length > 0 && proxySettings[0].mType == 2) {
            HttpParams params = httpClient.getParams();
            HttpHost proxy = new HttpHost(proxySettings[0].mAddress, proxySettings[0].mPort);
            ConnRouteParams.setDefaultProxy(params, proxy);
            request.setParams(params);
        }
    
        HttpResponse response;
        HttpContext context;
    
        try {
            context = new BasicHttpContext();
    
            // Credentials are scoped to the proxy's host and port, so they are offered only to
            // that proxy.
            if (proxySettings.length > 0 && proxySettings[0].mUsername.length() > 0) {
                AuthScope authScope = new AuthScope(proxySettings[0].mAddress, proxySettings[0].mPort);
                Credentials credentials = new UsernamePasswordCredentials(proxySettings[0].mUsername, proxySettings[0].mPassword);
                CredentialsProvider credProvider = new BasicCredentialsProvider();
                credProvider.setCredentials(authScope, credentials);
    
                context.setAttribute(ClientContext.CREDS_PROVIDER, credProvider);
            }
    
            response = httpClient.execute(request, context);
            responseCode = response.getStatusLine().getStatusCode();
    
            if (responseCode == 407) { // Need Proxy Authorization
                if (proxySettings.length > 0) {
                    String realm = "";
                    String authenticate = response.getHeaders("Proxy-Authenticate")[0].getValue();
                    // Cuts the quoted realm from the first Proxy-Authenticate header: for Basic
                    // realm="corp" realmStart is 6, the value starts at 13 and ends at the quote
                    // at 17, giving corp; without realm= an empty realm is passed.
                    int realmStart = authenticate.indexOf("realm=\"");
                    if (realmStart != -1) {
                        realm = authenticate.substring(realmStart + "realm=\"".length(),
                                                       authenticate.indexOf("\"", realmStart + "realm=\"".length()));
                    }
                    // The 407 body is discarded, but 407 is still returned as the response code.
                    BrowserClient.getInstance().onNeedProxyAuthenticationNativeCallback(proxySettings[0].mType,
                                                                               proxySettings[0].mAddress,
                                                                               proxySettings[0].mPort, realm);
                }
            } else if (responseCode == HttpStatus.SC_OK && response.getEntity() != null) {
                // Only a 200 response keeps its body; every other status, and a HEAD answer,
                // which has none, returns "".
                responseBody = EntityUtils.toString(response.getEntity());
            }
    
        } catch (ConnectTimeoutException e) {
            // Only a connect timeout counts here; a read timeout is a SocketTimeoutException,
            // caught as IOException below with timeout left false.
            Log.e("lemon_java", "startWithHttpClient ConnectTimeoutException url=" + url.toString());
            timeout = true;
            e.printStackTrace();
            // A null message is appended as the text "null".
            errorMessage += e.getMessage();
        } catch (IOException e) {
            Log.e("lemon_java", "startWithHttpClient IOException url=" + url.toString());
            e.printStackTrace();
            errorMessage += e.getMessage();
        } finally {
            // Closing in finally releases the client even after a failure, which is why this path
            // cannot run a second time.
            httpClient.close();
        }
    
        // If an exception came after the status was read, that status is kept; otherwise
        // responseCode stays 0.
        setResult(responseCode, errorMessage, timeout, responseBody);
    }
    
    
    /**
     * Sends the request on the HttpURLConnection from the constructor and reads the whole
     * response, error bodies included, into one string.
     */
    private void runUrlConnectionRequest() {
        int responseCode = 0;
        String errorMessage = "";
        boolean timeout = false;
    
        InputStream inputStream = null;
    
        StringBuilder response = new StringBuilder();
        char buf[] = new char[1024];
    
        OutputStream output = null;
        OutputStreamWriter writer = null;
    
        if (!method.isEmpty()) {
            try {
                connection.setRequestMethod(method);
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }
    
        // Otherwise a 3xx status and its body are returned as received.
        if (!followRedirects) {
            connection.setInstanceFollowRedirects(false); // disable redirect
        }
    
        try {
            ProxySetting[] proxySettings = LemonUtilities.getProxyList(url.toString());
            if (useProxy && proxySettings.length > 0 && proxySettings[0].mUsername.length() > 0) {
                String authString = proxySettings[0].mUsername + ":" + proxySettings[0].mPassword;
    
                byte[] authBytes = authString.getBytes();
                String authHeader = Base64.encodeToString(authBytes, Base64.DEFAULT);
    
                connection.setRequestProperty("Proxy-Authorization", "Basic " + authHeader);
            }
            // Output is on only after setPostDataNativeCallback got non-empty data; closing the
            // writer also closes the output stream.
            if (connection.getDoOutput()) {
                output = connection.getOutputStream();
                writer = new OutputStreamWriter(output);
                writer.write(postBody, 0, postBody.length());
                writer.flush();
                writer.close();
            }
    
            // Sends the request if not yet sent and blocks until the status line arrives, under
            // the read timeout.
            responseCode = connection.getResponseCode();
            if (responseCode == 407 && proxySettings.length > 0) {
                BrowserClient.getInstance().onNeedProxyAuthenticationNativeCallback(proxySettings[0].mType,
                                                                           proxySettings[0].mAddress,
                                                                           proxySettings[0].mPort, "");
                inputStream = connection.getErrorStream();
            } else if (responseCode / 100 == 4 || responseCode / 100 == 5) {
                inputStream = connection.getErrorStream();
            } else {
                inputStream = connection.getInputStream();
            }
    
            if (inputStream != null) {
                InputStreamReader reader = new InputStreamReader(inputStream);
                // read returns -1 at end of stream; chunks of up to 1024 chars are decoded with
                // the platform default charset and appended in order.
                for (int n; (n = reader.read(buf)) > 0;) {
                    String data = new String(buf, 0, n);
                    response.append(data);
                }
                reader.close();
            }
    
        } catch (MalformedURLException e) {
            e.printStackTrace();
            errorMessage += e.getMessage();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorMessage += e.getMessage();
            timeout = true;
        } catch (ConnectException e) {
            e.printStackTrace();
            errorMessage += e.getMessage();
            timeout = true;
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage += e.getMessage();
        } finally {
            // Runs even after a failure and releases the connection, so this fetcher cannot send
            // again.
            connection.disconnect();
        }
        
    
        // A failed request still reports whatever body was read before the exception, with
        // responseCode 0 if the status never arrived.
        setResult(responseCode, errorMessage, timeout, response.toString());
    }
}
