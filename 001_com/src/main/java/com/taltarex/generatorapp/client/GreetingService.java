/*
 * Declares the synchronous GWT RPC contract implemented on the server: driver listing, schema
 * extraction, and load, save and delete calls for apps, databases, tables, properties, property
 * values and groups, platforms, platform properties and references, plus licence, generate, copy,
 * export, Swagger URL parsing and sync calls. Client code reaches it only through
 * GreetingServiceAsync, which must mirror each method by name and parameter types. Every argument
 * and return value crosses the wire, so each must be GWT-serializable.
 */
package com.taltarex.generatorapp.client;

import com.google.gwt.user.client.rpc.RemoteService;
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
 * The client side stub for the RPC service.
 */
public interface GreetingService extends RemoteService {
	String greetServer(String name);
	
	/**
	 * Unlike most methods here, returns a bare List instead of a Result wrapper; loadDatabase
	 * below does the same.
	 */
	List<String> refreshDrivers();
	
	//Our parsing services
	//Loading Services
	List<Database> loadDatabase();
	/**
	 * There are two extractSchema overloads, and RPC tells them apart only by parameter types, so
	 * GreetingServiceAsync must declare both.
	 */
	DatabaseResult extractSchema(String id, String driver, String db, String username, String password);
	DatabaseResult extractSchema(String url, PlatformTypeObject platformTypeObject);
	/**
	 * Parameter names may differ from the async side (tableId here, id there), because RPC pairing
	 * ignores names and checks only types.
	 */
	TableResult deleteTable(int tableId);
	TableResult loadTables(int databaseId);
	PropertyValueGroupResult deletePropertyValueGroup(int groupId);
	PropertyValueGroupResult loadPropertyValueGroups(int tableId);
	PropertyValueResult deletePropertyValue(int valueId);
	PropertyValueResult loadPropertyValues(int groupId);
	PropertyResult deleteProperty(int propertyId);
	PropertyResult loadPropertys(int tableId);
	PlatformResult deletePlatform(int platformId);
	PlatformResult loadPlatforms(int id);
	DatabaseResult deleteDatabase(int databaseId);
	DatabaseResult loadDatabases(int appId);
	AppResult deleteApp(int appId);
	AppResult loadApps(int userId);
	//Saving Services
	TableResult saveTable(Table table);
	PropertyValueGroupResult savePropertyValueGroup(PropertyValueGroup group);
	PropertyValueResult savePropertyValue(PropertyValue value);
	PropertyResult saveProperty(Property property);
	PlatformResult savePlatform(Platform platform);
	DatabaseResult saveDatabase(Database database);
	AppResult saveApp(App app);
	LicenceResult activate(String key);
	LicenceResult loadVersion();
	AppResult loadAppFully(int id);
	PlatformPropertyResult savePlatformProperty(PlatformProperty prop);
	PlatformPropertyResult deletePlatformProperty(int id);
	PlatformPropertyResult loadPlatformProperties(int id);
	/**
	 * Sends the whole App object graph rather than an id, so all of it must serialize, whereas
	 * copyApp and exportApp pass only an int.
	 */
	AppResult generate(App app);
	ReferenceResult saveReference(Reference property);
	ReferenceResult deleteReference(int id);
	ReferenceResult loadReferences( int id);
	AppResult copyApp(int id);
	AppResult exportApp(int exportId);
	/**
	 * The List<Platform> argument is serialized element by element, so both Platform and the
	 * list's runtime type must be serializable.
	 */
	PlatformPropertyResult pathChanged(String property, PlatformTypeObject platformTypeObject,
			List<Platform> platforms);
	PropertyValueResult loadPropertyValuesByPropertyValueGroupId(int id);
	/**
	 * SwaggerObjectResult lives in the client.swagger package but is still returned over RPC, so
	 * it must be serializable too.
	 */
	SwaggerObjectResult parseSwaggerURL(String url);
	AppResult sync(int appId);
}
