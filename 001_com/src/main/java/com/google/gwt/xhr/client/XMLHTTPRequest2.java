package com.google.gwt.xhr.client;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * An XMLHttpRequest that sends a FormData body (a multipart upload) and reports its progress
 * events to a ProgressChangeHandler. A plain class holding the browser request, so it can be
 * subclassed freely.
 */
public class XMLHTTPRequest2 {

	protected XMLHttpRequest xhr;

	public XMLHTTPRequest2() {
		xhr = XMLHttpRequest.create();
	}

	public void open(String method, String url) {
		xhr.open(method, url);
	}

	/**
	 * Sends a FormData (or any body the browser accepts); the browser sets the multipart header.
	 */
	public final native void send(JavaScriptObject data) /*-{
		this.@com.google.gwt.xhr.client.XMLHTTPRequest2::xhr.send(data);
	}-*/;

	/**
	 * Calls the handler on each XMLHttpRequest progress event, loadstart through loadend.
	 */
	public final native void setProgressChangeHandler(ProgressChangeHandler h) /*-{
		var x = this.@com.google.gwt.xhr.client.XMLHTTPRequest2::xhr;
		x.onloadstart = $entry(function() {
			h.@com.google.gwt.xhr.client.ProgressChangeHandler::onLoadStart(Lcom/google/gwt/xhr/client/XMLHttpRequest;)(x);
		});
		x.onprogress = $entry(function() {
			h.@com.google.gwt.xhr.client.ProgressChangeHandler::onProgress(Lcom/google/gwt/xhr/client/XMLHttpRequest;)(x);
		});
		x.onabort = $entry(function() {
			h.@com.google.gwt.xhr.client.ProgressChangeHandler::onAbort(Lcom/google/gwt/xhr/client/XMLHttpRequest;)(x);
		});
		x.onerror = $entry(function() {
			h.@com.google.gwt.xhr.client.ProgressChangeHandler::onError(Lcom/google/gwt/xhr/client/XMLHttpRequest;)(x);
		});
		x.onload = $entry(function() {
			h.@com.google.gwt.xhr.client.ProgressChangeHandler::onLoad(Lcom/google/gwt/xhr/client/XMLHttpRequest;)(x);
		});
		x.ontimeout = $entry(function() {
			h.@com.google.gwt.xhr.client.ProgressChangeHandler::onTimeOut(Lcom/google/gwt/xhr/client/XMLHttpRequest;)(x);
		});
		x.onloadend = $entry(function() {
			h.@com.google.gwt.xhr.client.ProgressChangeHandler::onLoadEnd(Lcom/google/gwt/xhr/client/XMLHttpRequest;)(x);
		});
	}-*/;
}
