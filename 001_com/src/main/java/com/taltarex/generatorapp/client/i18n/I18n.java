package com.taltarex.generatorapp.client.i18n;

/**
 * Fixed English UI texts. Each method body is GWT JSNI, so it only works in code compiled by GWT;
 * a plain JVM call has no native implementation.
 */
public class I18n {
  /**
   * Shared instance. Every text method is static, so callers don't need it to get a text.
   */
  public static final I18n i = new I18n();
  
  public static native String activate() /*-{
    return "Activate";
  }-*/;

  /**
   * The text holds HTML non-breaking-space entities, so it must be set as HTML. As plain text the
   * entities would show literally instead of padding the plus sign.
   */
  public static native String add() /*-{
    return "&nbsp;+&nbsp;";
  }-*/;

  public static native String cancel() /*-{
    return "Cancel";
  }-*/;
  
  public static native String licence_key() /*-{
    return "licence_key";
  }-*/;
  
  public static native String licence() /*-{
    return "Licence";
}-*/;

  public static native String platformType() /*-{
    return "Platform Type";
  }-*/;
  
  public static native String type() /*-{
    return "Type";
  }-*/;
  
  public static native String isNullable() /*-{
    return "Nullable";
  }-*/;
  
  public static native String isAutoincrement() /*-{
    return "Autoincrement";
  }-*/;
  
  public static native String isPrimaryKey() /*-{
    return "Primary key";
  }-*/;

  public static native String table() /*-{
    return "Table";
  }-*/;

  public static native String id() /*-{
  	return "Id";
  }-*/;

  public static native String platform() /*-{
  	return "Platform";
  }-*/;

  public static native String platformId() /*-{
  	return "Platform Id properties";
  }-*/;

  /**
   * Same text as platform_property(). Changing one doesn't change the other.
   */
  public static native String platformProperty() /*-{
  	return "Platform Properties";
  }-*/;

  public static native String property() /*-{
  	return "Property";
  }-*/;

  public static native String propertyvaluegroup() /*-{
  	return "Property Value Group";
  }-*/;

  public static native String displayField() /*-{
  	return "Display Field";
  }-*/;

  public static native String generateAppTitle() /*-{
  	return "Generate App";
  }-*/;

  public static native String app() /*-{
  	return "App";
  }-*/;

  public static native String propertyValue() /*-{
  	return "Property Value";
  }-*/;

  public static native String propertyValueGroupId() /*-{
  	return "Property Value Group Id";
  }-*/;

  public static native String jdbcDriver() /*-{
  	return "Jdbc Driver";
  }-*/;

  public static native String database() /*-{
  	return "Database";
  }-*/;

  public static native String url() /*-{
  	return "URL";
  }-*/;

  public static native String dbName() /*-{
  	return "DB Name";
  }-*/;

  public static native String username() /*-{
  	return "username";
  }-*/;

  public static native String password() /*-{
  	return "password";
  }-*/;

  public static native String requestPasswordEachTime() /*-{
  	return "Request password each time";
  }-*/;

  public static native String createNewType() /*-{
	return "Create New Type";
  }-*/;

  public static native String save() /*-{
  	return "Save";
  }-*/;

  public static native String remove() /*-{
  	return "Remove";
  }-*/;

  public static native String notImplemented() /*-{
	return "Not implemented yet !";
  }-*/;

  public static native String exportApp() /*-{
  	return "Export App";
  }-*/;

  public static native String importApp() /*-{
  	return "Import App";
  }-*/;

  public static native String loadFromDatabase() /*-{
  	return "Load from database";
  }-*/;

  public static native String loadFromDirectory() /*-{
  	return "Load from directory";
  }-*/;

  public static native String loadFromFile() /*-{
  	return "Load from file";
  }-*/;

  public static native String appId() /*-{
  	return "App Id";
  }-*/;

  public static native String databaseId() /*-{
  	return "Database Id";
  }-*/;

  public static native String tableId() /*-{
  	return "Table Id";
  }-*/;

  public static native String name() /*-{
  	return "Name";
  }-*/;

  public static native String value() /*-{
  	return "Value";
  }-*/;

  public static native String size() /*-{
  	return "Size";
  }-*/;

  public static native String path() /*-{
  	return "Path";
  }-*/;

  public static native String directory() /*-{
  	return "Directory";
  }-*/;

  public static native String selectType() /*-{
  	return "Select Type";
  }-*/;

  /**
   * Same text as platformProperty().
   */
  public static native String platform_property() /*-{
  	return "Platform Properties";
  }-*/;

  /**
   * Plural text, unlike propertyValue().
   */
  public static native String property_value() /*-{
  	return "Property Values";
  }-*/;

  public static native String selectFile() /*-{
  	return "Select File";
  }-*/;

  public static native String generate() /*-{
  	return "Generate";
  }-*/;

  /**
   * The count texts keep the {0} placeholder, and the number must be put in before display. This
   * one keeps the singular noun whatever the count.
   */
  public static native String countDatabase() /*-{
	return "{0} database";
  }-*/;

  public static native String countTable() /*-{
	return "{0} tables";
  }-*/;

  public static native String countProperty() /*-{
	return "{0} properties";
  }-*/;

  public static native String countPlatform() /*-{
	return "{0} platforms";
  }-*/;

  public static native String countPropertyValue() /*-{
	return "{0} property values";
  }-*/;

  public static native String countPlatformProperty() /*-{
	return "{0} platform properties";
  }-*/;

  /**
   * {0} must be replaced with the licence text before display.
   */
  public static native String current_licence() /*-{
	return "Current Licence : {0}";
  }-*/;

  public static native String referencedTables() /*-{
	return "Referenced to tables";
  }-*/;

  public static native String sourceProperty() /*-{
	return "Property id";
  }-*/;

  public static native String targetProperty() /*-{
  	return "Property id to table";
  }-*/;

  public static native String sourceTableId() /*-{
  	return "Source Table to Id";
  }-*/;

  public static native String targetTableId() /*-{
  	return "Target Table to Id";
  }-*/;

  public static native String referenceType() /*-{
  	return "Properties Reference Type";
  }-*/;

  public static native String reference() /*-{
  	return "Reference";
  }-*/;

  public static native String singleLinkTable() /*-{
  	return "Single link table";
  }-*/;

  public static native String listofTargetTable() /*-{
  	return "List of target table";
  }-*/;

  public static native String listofSourceTable() /*-{
  	return "List of source table";
  }-*/;

  public static native String listsOnBothTables() /*-{
  	return "List on both tables";
  }-*/;

  public static native String copy() /*-{
  	return "Copy";
  }-*/;

  public static native String sourceTable() /*-{
  	return "Source Table";
  }-*/;

  public static native String automate() /*-{
  	return "Automate";
  }-*/;

  public static native String link() /*-{
  	return "Link";
  }-*/;

  public static native String change() /*-{
  	return "Change";
  }-*/;

  public static native String cloudbuild() /*-{
  	return "Cloud builder";
  }-*/;

  public static native String localbuild() /*-{
  	return "Local builder";
  }-*/;

  public static native String sync() /*-{
  	return "Sync";
  }-*/;

  public static native String download() /*-{
  	return "Download";
  }-*/; 


}
