package com.taltarex.generatorapp.client;

import com.google.gwt.core.client.JavaScriptObject;

public class FileFormData extends JavaScriptObject{

	protected FileFormData() {
	}

	/**
	 * Adds every file selected in the input with this id, keyed by its file name. An empty
	 * selection adds nothing. A missing element leaves fileInput null and throws.
	 */
	public final native void appendFile(String name) /*-{
		var that = this;
		var fileInput = document.getElementById(name);
		var files = fileInput.files;
		for (var i = 0, len = files.length; i < len; i++) {
			var file = files[i];
			that.append(file.name, file);
		}
	}-*/;

	public final native void append(String name, String value) /*-{
		this.append(name, value);
	}-*/;

	/**
	 * Returns a browser FormData, so both append methods use its native append.
	 */
	public static native FileFormData create() /*-{
		return new FormData();
	}-*/;
}
