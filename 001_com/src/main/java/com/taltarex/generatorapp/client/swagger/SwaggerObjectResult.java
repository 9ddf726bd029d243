package com.taltarex.generatorapp.client.swagger;

import java.io.Serializable;

/**
 * The server's answer to parseSwaggerURL: the fetched document as text. The wizard subclasses it
 * and reads the message in execute(), which ServiceFacade calls once the answer is copied in.
 */
public class SwaggerObjectResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;

	public SwaggerObjectResult() {
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void execute() {
	}
}
