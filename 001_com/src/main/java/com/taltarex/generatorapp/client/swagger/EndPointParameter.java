/*
 * Describes one endpoint parameter: where it is sent, its name, and whether it is required.
 */
package com.taltarex.generatorapp.client.swagger;

public class EndPointParameter {
	RequestInput in;
	String name;
	boolean required;
}
