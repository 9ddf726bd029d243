/*
 * Describes one endpoint method: name, consumed media types, parameters, responses.
 */
package com.taltarex.generatorapp.client.swagger;

import java.util.List;

public class EndPointMethod {
	String name;
	List<String> consumes;
	List<EndPointParameter> parameters;
	List<EndPointResponse> responses;
}
