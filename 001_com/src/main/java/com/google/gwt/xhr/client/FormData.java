package com.google.gwt.xhr.client;

import com.google.gwt.core.client.JavaScriptObject;

public class FormData extends JavaScriptObject{

	protected FormData() {
	}

	public final native void append(String a, String b) /*-{
		this.append(a, b);
	}-*/;

	/**
	 * Builds a browser FormData object and wraps it in this overlay type.
	 */
	public static native FormData create() /*-{
		return new FormData();
	}-*/;
}
