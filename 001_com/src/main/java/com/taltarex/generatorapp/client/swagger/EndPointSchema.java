/*
 * Describes a response schema by a type name and a reference string.
 */
package com.taltarex.generatorapp.client.swagger;

public class EndPointSchema {
	String type;
	String ref;
}
