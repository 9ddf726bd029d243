package com.taltarex.generatorapp;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Locale;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;

import com.taltarex.generatorapp.obf.Language;
import com.taltarex.generatorapp.obf.Res;
import com.taltarex.generatorapp.server.AutomateGeneration;
import com.taltarex.generatorapp.server.GreetingServiceImpl;
import com.taltarex.generatorapp.server.obf.ImportServlet;
import com.taltarex.generatorapp.server.obf.Startup;

/**
 * Starts the program: an embedded servlet container on this machine that serves the compiled GWT
 * module with its host page, the RPC service and the two servlets.
 */
public class GeneratorServer {
	/** The module's name: the RPC, import and automate paths sit under it. */
	public static final String MODULE = "generatorapp";

	public static Locale locale = Locale.forLanguageTag(Language.APP_LANGS.get(0).name().replace('_', '-'));

	public static void main(String[] args) throws Exception {
		Server server = start(Integer.getInteger("generatorapp.port", 8888), new File(System.getProperty("generatorapp.www", "target/www")));
		server.join();
	}

	public static Server start(int port, File www) throws Exception {
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		context.setResourceBase(www.getAbsolutePath());
		context.setWelcomeFiles(new String[] { "index.html" });
		context.addEventListener(new Startup());
		context.addServlet(GreetingServiceImpl.class, "/" + MODULE + "/greet");
		context.addServlet(ImportServlet.class, "/" + MODULE + "/import");
		context.addServlet(AutomateGeneration.class, "/" + MODULE + "/automate");
		context.addServlet(DefaultServlet.class, "/");

		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		server.setHandler(context);
		server.start();
		System.out.println(Res.msg("listening") + " " + server.getURI());
		return server;
	}
}
