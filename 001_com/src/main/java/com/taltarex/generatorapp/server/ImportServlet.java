/*
 * An HttpServlet that overrides only doPost, so other HTTP methods keep the HttpServlet defaults.
 */
package com.taltarex.generatorapp.server;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImportServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) {
	}

}
