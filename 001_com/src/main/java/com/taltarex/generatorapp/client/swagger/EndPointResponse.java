/*
 * Pairs a response status code, kept as a string, with its schema.
 */
package com.taltarex.generatorapp.client.swagger;

public class EndPointResponse {
	String statusCode;
	EndPointSchema schema;
}
