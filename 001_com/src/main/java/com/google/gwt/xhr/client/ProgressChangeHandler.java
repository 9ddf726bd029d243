package com.google.gwt.xhr.client;

/**
 * One callback per XMLHttpRequest progress event, from loadstart through loadend.
 */
public interface ProgressChangeHandler {

	public void onLoadStart(XMLHttpRequest x);
	
	public void onProgress(XMLHttpRequest x);
	
	public void onAbort(XMLHttpRequest x);
	
	public void onError(XMLHttpRequest x);
	
	public void onLoad(XMLHttpRequest x);
	
	public void onTimeOut(XMLHttpRequest x);
	
	public void onLoadEnd(XMLHttpRequest x);
}
