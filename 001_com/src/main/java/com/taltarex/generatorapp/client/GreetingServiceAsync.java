/*
 * Asynchronous counterpart that GWT pairs with GreetingService: each method keeps the same name
 * and leading parameter types, returns void, and hands the sync method's return value to the
 * trailing AsyncCallback. A call returns at once, and onSuccess or onFailure runs later, so the
 * result cannot be read on the next line. Any change to one interface needs the same change in the
 * other.
 */
package com.taltarex.generatorapp.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.taltarex.generatorapp.client.swagger.SwaggerObjectResult;
import com.taltarex.generatorapp.shared.model.App;
import com.taltarex.generatorapp.shared.model.AppResult;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.DatabaseResult;
import com.taltarex.generatorapp.shared.model.LicenceResult;
import com.taltarex.generatorapp.shared.model.Platform;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.PlatformPropertyResult;
import com.taltarex.generatorapp.shared.model.PlatformResult;
import com.taltarex.generatorapp.shared.model.PlatformTypeObject;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyResult;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.PropertyValueGroup;
import com.taltarex.generatorapp.shared.model.PropertyValueGroupResult;
import com.taltarex.generatorapp.shared.model.PropertyValueResult;
import com.taltarex.generatorapp.shared.model.Reference;
import com.taltarex.generatorapp.shared.model.ReferenceResult;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.TableResult;

import java.util.List;

/**
 * The async counterpart of <code>GreetingService</code>.
 */
public interface GreetingServiceAsync {
	void greetServer(String input, AsyncCallback<String> callback);
	/**
	 * The callback's type argument must equal the sync return type exactly, here List<String>.
	 */
	void refreshDrivers(AsyncCallback<List<String>> callback);
	//Our parsing services
	void loadDatabase(AsyncCallback<List<Database>> callback);
	/**
	 * Pairs with the five-string extractSchema; both overloads must be kept in step with
	 * GreetingService.
	 */
	void extractSchema(String id, String driver, String db, String username, String password,
			AsyncCallback<DatabaseResult> callback);
	/**
	 * Pairs with the overload that takes a URL and a PlatformTypeObject.
	 */
	void extractSchema(String url, PlatformTypeObject platformTypeObject,
			AsyncCallback<DatabaseResult> callback);
	/**
	 * The parameter is named id here but tableId on the sync side; only the int type has to agree.
	 */
	void deleteTable(int id, AsyncCallback<TableResult> callback);
	void loadTables(int databaseId, AsyncCallback<TableResult> callback);
	void deletePropertyValueGroup(int id,
			AsyncCallback<PropertyValueGroupResult> callback);
	void loadPropertyValueGroups(int tableId,
			AsyncCallback<PropertyValueGroupResult> callback);
	void deletePropertyValue(int id,
			AsyncCallback<PropertyValueResult> callback);
	void loadPropertyValues(int groupId,
			AsyncCallback<PropertyValueResult> callback);
	void deleteProperty(int id, AsyncCallback<PropertyResult> callback);
	void loadPropertys(int tableId, AsyncCallback<PropertyResult> callback);
	void deletePlatform(int id, AsyncCallback<PlatformResult> callback);
	void loadPlatforms(int id, AsyncCallback<PlatformResult> callback);
	void deleteDatabase(int id, AsyncCallback<DatabaseResult> callback);
	void loadDatabases(int id, AsyncCallback<DatabaseResult> callback);
	void deleteApp(int id, AsyncCallback<AppResult> callback);
	/**
	 * The sync side calls this parameter userId; the async name is free to differ.
	 */
	void loadApps(int id, AsyncCallback<AppResult> callback);
	void saveTable(Table table, AsyncCallback<TableResult> callback);
	void savePropertyValueGroup(PropertyValueGroup group,
			AsyncCallback<PropertyValueGroupResult> callback);
	void savePropertyValue(PropertyValue value,
			AsyncCallback<PropertyValueResult> callback);
	void saveProperty(Property property, AsyncCallback<PropertyResult> callback);
	void savePlatform(Platform item, AsyncCallback<PlatformResult> callback);
	void saveDatabase(Database database, AsyncCallback<DatabaseResult> callback);
	void saveApp(App app, AsyncCallback<AppResult> callback);
	/**
	 * loadVersion and activate appear in the opposite order to GreetingService, since declaration
	 * order plays no part in pairing.
	 */
	void loadVersion(AsyncCallback<LicenceResult> callback);
	void activate(String key, AsyncCallback<LicenceResult> callback);
	void loadAppFully(int id, AsyncCallback<AppResult> callback);
	void savePlatformProperty(PlatformProperty prop, AsyncCallback<PlatformPropertyResult> callback);
	void deletePlatformProperty(int id, AsyncCallback<PlatformPropertyResult> callback);
	void loadPlatformProperties(int id, AsyncCallback<PlatformPropertyResult> callback);
	/**
	 * Passes the full App, and the AppResult arrives only through the callback.
	 */
	void generate(App app, AsyncCallback<AppResult> callback);
	void saveReference(Reference property, AsyncCallback<ReferenceResult> callback);
	void deleteReference(int id, AsyncCallback<ReferenceResult> callback);
	void loadReferences(int id, AsyncCallback<ReferenceResult> callback);
	void copyApp(int id, AsyncCallback<AppResult> callback);
	void exportApp(int exportId, AsyncCallback<AppResult> callback);
	/**
	 * The callback stays the last parameter, after the List<Platform>, as RPC pairing requires.
	 */
	void pathChanged(String property, PlatformTypeObject platformTypeObject,
			List<Platform> platforms, AsyncCallback<PlatformPropertyResult> callback);
	/**
	 * Returns the same PropertyValueResult type as loadPropertyValues but is paired separately by
	 * its distinct name.
	 */
	void loadPropertyValuesByPropertyValueGroupId(int id,
			AsyncCallback<PropertyValueResult> callback);
	/**
	 * The result type SwaggerObjectResult comes from the client.swagger package, not from
	 * shared.model.
	 */
	void parseSwaggerURL(String url,
			AsyncCallback<SwaggerObjectResult> callback);
	/**
	 * Paired with sync(int appId), and the parameter is named appId on both sides.
	 */
	void sync(int appId, AsyncCallback<AppResult> callback);
}
