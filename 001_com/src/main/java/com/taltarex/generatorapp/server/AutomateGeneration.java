/*
 * Servlet that triggers generation of a stored app by numeric id over GET. It loads the app
 * through AppManager, hands it to GreetingServiceImpl.doGenerate, and answers "OK" or a 500
 * "Fail".
 */
package com.taltarex.generatorapp.server;

import com.taltarex.generatorapp.server.obf.gen.AppManager;
import com.taltarex.generatorapp.shared.model.AppResult;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AutomateGeneration extends HttpServlet {

	// Generates the app whose id is given in the "id" request parameter.
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		try {
			String id = req.getParameter("id");
			// A missing or non-numeric id throws here and ends in the catch, giving a 500.
			int appId = Integer.parseInt(id);
			AppResult appResult = AppManager.loadApp(appId);
			// An app result with a null or empty res list also answers 500 without generating.
			if (appResult.getRes() != null && appResult.getRes().size() > 0) {
				GreetingServiceImpl.doGenerate(appResult, null);
				resp.getWriter().write("OK");
			} else {
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Fail");
			}
		} catch (Exception e) {
			// Any exception, including one raised during generation, collapses into the same 500
			// "Fail".
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Fail");
		}
	}
}
