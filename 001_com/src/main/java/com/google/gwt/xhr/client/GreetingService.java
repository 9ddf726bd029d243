package com.google.gwt.xhr.client;

import com.google.gwt.user.client.rpc.RemoteService;

/**
 * The client side stub for the RPC service.
 */
public interface GreetingService extends RemoteService {
	/**
	 * Must stay paired with greetServer in GreetingServiceAsync, which adds a callback.
	 */
	String greetServer(String name);
}
