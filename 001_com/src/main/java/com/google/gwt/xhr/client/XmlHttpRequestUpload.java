/*
 * An opaque GWT overlay type that exposes nothing beyond JavaScriptObject's own members.
 */
package com.google.gwt.xhr.client;

import com.google.gwt.core.client.JavaScriptObject;

public class XmlHttpRequestUpload extends JavaScriptObject{
	
	protected XmlHttpRequestUpload(){}

}
