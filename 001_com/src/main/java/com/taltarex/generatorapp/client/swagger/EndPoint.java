/*
 * Holds one API path with the list of its method descriptions.
 */
package com.taltarex.generatorapp.client.swagger;

import java.util.List;

public class EndPoint {
	private String path;
	private List<EndPointMethod> method;
}
