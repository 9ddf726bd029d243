/*
 * Lists the places a request parameter can be carried: header, query, body, path.
 */
package com.taltarex.generatorapp.client.swagger;

public enum RequestInput {
	header, query, body, path
}
