package com.google.gwt.xhr.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>GreetingService</code>.
 */
public interface GreetingServiceAsync {
	/**
	 * The reply or the failure arrives through the callback, not a return value.
	 */
	void greetServer(String input, AsyncCallback<String> callback);
}
