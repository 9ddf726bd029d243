package com.taltarex.generatorapp.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.taltarex.generatorapp.client.GeneratorApp;
import com.taltarex.generatorapp.client.GreetingService;
import com.taltarex.generatorapp.client.GreetingServiceAsync;
import com.taltarex.generatorapp.client.swagger.SwaggerObjectResult;
import com.taltarex.generatorapp.shared.model.App;
import com.taltarex.generatorapp.shared.model.AppResult;
import com.taltarex.generatorapp.shared.model.DatabaseResult;
import com.taltarex.generatorapp.shared.model.LicenceResult;
import com.taltarex.generatorapp.shared.model.Platform;
import com.taltarex.generatorapp.shared.model.PlatformPropertyResult;
import com.taltarex.generatorapp.shared.model.PlatformTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValueGroup;
import com.taltarex.generatorapp.shared.model.PropertyValueGroupResult;
import com.taltarex.generatorapp.shared.model.PropertyValueResult;

import java.util.List;

/**
 * The calls the screens make to the server. GreetingService names no path, so the entry point is
 * set here: the servlet is mapped at the module base + "greet", the upload at "import" and the
 * automated generation at "automate".
 */
public class ServiceFacade {

	private static GreetingServiceAsync service;

	private static GreetingServiceAsync service() {
		if (service == null) {
			service = GWT.create(GreetingService.class);
			((ServiceDefTarget) service).setServiceEntryPoint(GWT.getModuleBaseURL() + "greet");
		}
		return service;
	}

	public static String importURL() {
		return GWT.getModuleBaseURL() + "import";
	}

	public static String automateURL(int appId) {
		return GWT.getModuleBaseURL() + "automate?id=" + appId;
	}

	/**
	 * Shows a failure, or a message the server sent back, on the main screen.
	 */
	public static void showMessage(String text) {
		GeneratorApp.root.showMessage(text);
	}

	/**
	 * A callback whose failure is shown to the user.
	 */
	public abstract static class Callback<T> implements AsyncCallback<T> {
		@Override
		public void onFailure(Throwable caught) {
			showMessage(caught.toString());
		}
	}

	/**
	 * Copies the fetched document into the passed result, then runs its execute().
	 */
	public static void parseSwaggerURL(String url, final SwaggerObjectResult result) {
		service().parseSwaggerURL(url, new Callback<SwaggerObjectResult>() {
			@Override
			public void onSuccess(SwaggerObjectResult r) {
				result.setMessage(r.getMessage());
				result.execute();
			}
		});
	}

	public static void loadApps(int offset, Callback<AppResult> callback) {
		service().loadApps(offset, callback);
	}

	public static void loadAppFully(int id, Callback<AppResult> callback) {
		service().loadAppFully(id, callback);
	}

	public static void saveApp(App app, Callback<AppResult> callback) {
		service().saveApp(app, callback);
	}

	public static void deleteApp(int id, Callback<AppResult> callback) {
		service().deleteApp(id, callback);
	}

	public static void copyApp(int id, Callback<AppResult> callback) {
		service().copyApp(id, callback);
	}

	public static void exportApp(int id, Callback<AppResult> callback) {
		service().exportApp(id, callback);
	}

	/**
	 * The server reloads the app by its id, so only a saved app generates.
	 */
	public static void generate(App app, Callback<AppResult> callback) {
		service().generate(app, callback);
	}

	public static void sync(int id, Callback<AppResult> callback) {
		service().sync(id, callback);
	}

	public static void loadVersion(Callback<LicenceResult> callback) {
		service().loadVersion(callback);
	}

	public static void activate(String key, Callback<LicenceResult> callback) {
		service().activate(key, callback);
	}

	public static void refreshDrivers(Callback<List<String>> callback) {
		service().refreshDrivers(callback);
	}

	/**
	 * Passed in the order the server reads them: driver, url, user, password, database name.
	 */
	public static void extractSchema(String driver, String url, String user, String password,
			String databaseName, Callback<DatabaseResult> callback) {
		service().extractSchema(driver, url, user, password, databaseName, callback);
	}

	public static void extractSchema(String directory, PlatformTypeObject type,
			Callback<DatabaseResult> callback) {
		service().extractSchema(directory, type, callback);
	}

	public static void pathChanged(String path, PlatformTypeObject type, List<Platform> platforms,
			Callback<PlatformPropertyResult> callback) {
		service().pathChanged(path, type, platforms, callback);
	}

	public static void loadPropertyValueGroups(Callback<PropertyValueGroupResult> callback) {
		service().loadPropertyValueGroups(0, callback);
	}

	public static void loadPropertyValues(int groupId, Callback<PropertyValueResult> callback) {
		service().loadPropertyValuesByPropertyValueGroupId(groupId, callback);
	}

	public static void savePropertyValueGroup(PropertyValueGroup group,
			Callback<PropertyValueGroupResult> callback) {
		service().savePropertyValueGroup(group, callback);
	}

	public static void deletePropertyValueGroup(int id, Callback<PropertyValueGroupResult> callback) {
		service().deletePropertyValueGroup(id, callback);
	}
}
