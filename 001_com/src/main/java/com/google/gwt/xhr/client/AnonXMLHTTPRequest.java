/*
 * Subclasses XMLHTTPRequest2 without adding or overriding any members.
 */
package com.google.gwt.xhr.client;

public class AnonXMLHTTPRequest extends XMLHTTPRequest2{
}
