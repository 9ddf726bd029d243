/*
 * A GWT module entry point whose onModuleLoad has an empty body.
 */
package com.google.gwt.xhr.client;

import com.google.gwt.core.client.EntryPoint;

public class XMLHTTPTest implements EntryPoint{

	XMLHTTPRequest2 xhr;
	
	@Override
	public void onModuleLoad() {
	}

}
