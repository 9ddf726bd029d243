/*
 * Implements every ProgressChangeHandler callback with an empty body, so a subclass overrides only
 * the progress events it needs and the others are silently ignored.
 */
package com.google.gwt.xhr.client;

public class AbstractProgressHandler implements ProgressChangeHandler{

	@Override
	public void onLoadStart(XMLHttpRequest xhr) {
		
	}

	@Override
	public void onProgress(XMLHttpRequest xhr) {
		
	}

	@Override
	public void onAbort(XMLHttpRequest xhr) {
		
	}

	@Override
	public void onError(XMLHttpRequest xhr) {
		
	}

	@Override
	public void onLoad(XMLHttpRequest xhr) {
		
	}

	@Override
	public void onTimeOut(XMLHttpRequest xhr) {
		
	}

	@Override
	public void onLoadEnd(XMLHttpRequest xhr) {
		
	}

}
