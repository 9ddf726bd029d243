/*
 * Opens the database through DB.init and runs GreetingServiceImpl.MYinit while that connection is
 * open; try-with-resources then closes it. On shutdown it calls DB.destroy. Startup errors are
 * printed and swallowed, so deployment goes on.
 */
package com.taltarex.generatorapp.server.obf;

import com.taltarex.generatorapp.server.GreetingServiceImpl;
import com.taltarex.generatorapp.server.obf.jdbc.DB;

import java.sql.Connection;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class Startup implements ServletContextListener {
	
	@Override
	public void contextDestroyed(ServletContextEvent event) {
		DB.destroy();
	}
	
	@Override
	public void contextInitialized(ServletContextEvent event) {
		try {
			try (Connection conn = DB.init()) {
				GreetingServiceImpl.MYinit();
			}
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
	}
	
}
