/*
 * Declares seven callbacks, one per request progress event, each taking the XMLHttpRequest
 * concerned; AbstractProgressHandler implements all of them as no-ops.
 */
package com.google.gwt.xhr.client;

public interface ProgressChangeHandler {

	public void onLoadStart(XMLHttpRequest xhr);
	
	public void onProgress(XMLHttpRequest xhr);
	
	public void onAbort(XMLHttpRequest xhr);
	
	public void onError(XMLHttpRequest xhr);
	
	public void onLoad(XMLHttpRequest xhr);
	
	public void onTimeOut(XMLHttpRequest xhr);
	
	public void onLoadEnd(XMLHttpRequest xhr);
}
