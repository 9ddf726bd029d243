/*
 * Wraps a browser FormData object as a GWT overlay type: create builds one, and append adds a text
 * field.
 */
package com.google.gwt.xhr.client;

import com.google.gwt.core.client.JavaScriptObject;

public class FormData extends JavaScriptObject{

	protected FormData() {
	}

	public final native void append(String name, String value) /*-{
		this.append(name, value);
	}-*/;

	public static native FormData create() /*-{
		return new FormData();
	}-*/;
}
