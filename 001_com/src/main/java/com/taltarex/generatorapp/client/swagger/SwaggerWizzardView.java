/*
 * Dialog content that turns a swagger document fetched from a URL into a list of tables. Clicking
 * parseURL sends the URL text through ServiceFacade.parseSwaggerURL. The callback parses the
 * returned message as JSON, builds one Table per entry of "definitions" and one Property per entry
 * of each definition's "properties", and shows the resulting list in an alert.
 */
package com.taltarex.generatorapp.client.swagger;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsonUtils;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.taltarex.generatorapp.client.ui.ServiceFacade;
import com.taltarex.generatorapp.client.ui.ext.AppViewExt;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.util.ArrayList;

public class SwaggerWizzardView extends Composite implements ClickHandler {

	private static SwaggerWizzardViewUiBinder uiBinder = GWT
			.create(SwaggerWizzardViewUiBinder.class);

	interface SwaggerWizzardViewUiBinder extends UiBinder<Widget, SwaggerWizzardView> {
	}

	@UiField
	Button parseURL;
	
	@UiField
	TextBox swaggerURL;
	
	
	public SwaggerWizzardView(DialogBox dialog, AppViewExt appViewExt) {
		// Must run before touching parseURL or swaggerURL, which the UiBinder creates and injects.
		initWidget(uiBinder.createAndBindUi(this));
		
		// Prefilled with the public Swagger Petstore sample as a default URL.
		swaggerURL.setText("https://petstore.swagger.io/v2/swagger.json");
		// The view itself handles the click, and onClick filters by source.
		parseURL.addClickHandler(this);
	}

	@Override
	public void onClick(ClickEvent event) {
		if (event.getSource() == parseURL) {
			ServiceFacade.parseSwaggerURL(swaggerURL.getText(), new SwaggerObjectResult() {
				
				@Override
				public void execute() {
					// safeToEval guards safeEval, which would throw on text that is not valid
					// JSON; such text is shown to the user as it is and parsing stops.
					JavaScriptObject json = JsonUtils.safeToEval(getMessage()) ? JsonUtils.safeEval(getMessage()) : null;
					if (json == null) {
						Window.alert(getMessage());
						return;
					}
					JSONObject jsonObject = new JSONObject(json);
					
					if (jsonObject.isNull() != null) {
						Window.alert(getMessage());
						return;
					}
					
					ArrayList<Table> tables = new ArrayList<Table>();
					
					// Each swagger definition becomes a table, its properties become table properties.
					JSONObject definitions = jsonObject.containsKey("definitions") ? jsonObject.get("definitions").isObject() : new JSONObject();
					// Prints the definition names to the browser console.
					log(definitions.keySet().toString());
					for(String definitionId : definitions.keySet()) {
						Table table = new Table(definitionId);
						tables.add(table);
						JSONObject definition = definitions.get(definitionId).isObject();
						
						// A definition without "properties" yields a table with no properties.
						JSONObject properties = definition.containsKey("properties") ? definition.get("properties").isObject() : new JSONObject();
						for(String propertyName : properties.keySet()) {
							Property property = new Property();
							property.setName(propertyName);
							JSONObject propertyJson = properties.get(propertyName).isObject();
							// A property whose value is not an object, or has no string "type", is
							// still added with only its name set.
							if (propertyJson != null && propertyJson.containsKey("type")) {
								JSONString propertytype = propertyJson.get("type").isString();
								if (propertytype != null) {
									// For example, "integer" sets Int with size "9" and "string"
									// sets Text with "255"; names that parse does not know leave
									// type and size unset.
									EndPointType endPointType = EndPointType.parse(propertytype.stringValue());
									if (endPointType != null) {
										// For array and object the type is set to null while the
										// size becomes "0".
										property.setType(endPointType.toGeneratorType());
										property.setSize(endPointType.getSize());
									}
								}
							}
							
							table.getProperties().add(property);
						}
					}
					
					
					// Shows the built tables through their toString; they are not stored or passed
					// on here.
					Window.alert(tables.toString());
				}
				
			});
		}
		
	}
	
	/**
	 * JSNI bridge that writes to the browser console.
	 */
	native static void log(String text) /*-{
		console.log(text);
	}-*/;
	
}
