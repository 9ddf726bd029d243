/*
 * Generates the Dart source for a Flutter list-item widget for one table: a StatefulWidget holding
 * the entity and its list state, and a state class whose build returns a tappable Card. The card's
 * column content comes from the task's DataModelListItem entries for this table. Their display
 * type picks a layout, and their slot numbers map to property ids. With no entries, the table's
 * display fields are written through AppManager.visitDisplayField and TextLineAppender. Then come
 * one button per one-to-many child table and a delete button. Localization keys used by the
 * generated code are added to messageKeys, so the set only holds them after render has run.
 */
package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.server.obf.gen.AppManager;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.DataModelListItem;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

public final class FlutterListItemWriter extends DartModelGenerator {

	public FlutterListItemWriter(File file, Table table, Set<String> messageKeys) {
		super(file, table, messageKeys);
	}

	@Override
	protected final String render() {
		StringBuilder builder = new StringBuilder();
		// True when any list item for this table uses display type 4, 5, 6 or 7, the layouts that
		// can show an image. It gates the cached image import and the image widget in case 4.
		boolean isSingleImage = false;

		if (task != null && task.getDataModelListItems() != null && task.getDataModelListItems().size() > 0)
			for (DataModelListItem dataModelListItem : task.getDataModelListItems())
				if (dataModelListItem.getDataModelId() == table.getId() &&
					(dataModelListItem.getListItemDisplayType() == 4
						|| dataModelListItem.getListItemDisplayType() == 5
						|| dataModelListItem.getListItemDisplayType() == 6
						|| dataModelListItem.getListItemDisplayType() == 7)
				)
					isSingleImage = true;

		builder.append("import 'package:flutter/material.dart';\n");

		// Cases 4 to 7 emit CachedNetworkImage only when daoEnabled, so the package import is added
		// under that same condition.
		if (isSingleImage && daoEnabled)
			builder.append("import 'package:cached_network_image/cached_network_image.dart';\n");
		// Relative import of the list screen file, which must declare the <Class>ListState type
		// that the widget holds and calls back into.
		builder.append("import '" + JavaEntityGenerator2.toClassName(table.getName()) + "List.dart';\n");
		builder.append("import 'package:" + snakeProjectName() + "/i18n/AppLocalizations.dart';\n");
		// Dots in modelPath become slashes. For example, modelPath "data.model" with a class name
		// Car gives import 'package:<project>/data/model/Car.dart'.
		builder.append("import 'package:" + snakeProjectName() + "/" + modelPath.replace(".", "/") + "/" + JavaEntityGenerator2.toClassName(table.getName()) + ".dart';\n");
		builder.append("\n");

		// The widget takes the list state and the entity as required named parameters. The list
		// state is the target of the tap and button callbacks emitted below.
		builder.append("class " + JavaEntityGenerator2.toClassName(table.getName()) + "ListItem extends StatefulWidget {\n");
		builder.append("  " + JavaEntityGenerator2.toClassName(table.getName()) + "ListItem({required this." + JavaEntityGenerator2.toCamelCase(table.getName()) + "ListState, required this." + JavaEntityGenerator2.toCamelCase(table.getName()) + "});\n");
		builder.append("\n");
		// The entity field's type comes from dartClassName, while the imports and the widget names
		// use toClassName.
		builder.append("  final " + dartClassName(table.getName()) + " " + JavaEntityGenerator2.toCamelCase(table.getName()) + ";\n");
		builder.append("  final " + JavaEntityGenerator2.toClassName(table.getName()) + "ListState " + JavaEntityGenerator2.toCamelCase(table.getName()) + "ListState;\n");
		builder.append("\n");
		builder.append("  @override\n");

		// createState must name the CardState class emitted just below, or the generated Dart will
		// not compile.
		builder.append("  State<StatefulWidget> createState() => " + JavaEntityGenerator2.toClassName(table.getName()) + "CardState();\n");
		builder.append("}\n");
		builder.append("\n");

		builder.append("class " + JavaEntityGenerator2.toClassName(table.getName()) + "CardState extends State<" + JavaEntityGenerator2.toClassName(table.getName()) + "ListItem> {\n");
		builder.append("  @override\n");
		builder.append("  Widget build(BuildContext context) {\n");
		builder.append("    return GestureDetector(\n");
		// A tap anywhere on the card passes the entity to the list state's onCardClick.
		builder.append("      onTap: () => {widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "ListState.onCardClick(widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + ")},\n");
		builder.append("      child: Card(\n");
		builder.append("          child: Container(\n");
		// Emitted as a Dart comment, so the card has no fixed height.
		builder.append("            // height: 200.0,\n");
		builder.append("            child: Padding(\n");
		builder.append("              padding: EdgeInsets.all(16.0),\n");
		builder.append("              child: Row(\n");
		builder.append("                mainAxisAlignment: MainAxisAlignment.spaceBetween,\n");
		builder.append("                children: <Widget>[\n");
		builder.append("                  Expanded(\n");
		builder.append("                    child: Column(\n");
		// This children list stays open through the layout section and the child-table buttons,
		// and is closed only in the final block.
		builder.append("                      children: <Widget>[\n");

		// slot number in the list item template -> property id
		HashMap<Integer, Integer> displayOrder = null;

		// displayOrder stays null when there is no task or no list items at all. It is empty when
		// items exist but none belong to this table. If two items share a slot number, the later
		// one overwrites the earlier one.
		if (task != null && task.getDataModelListItems() != null && task.getDataModelListItems().size() > 0) {
			displayOrder = new HashMap<Integer, Integer>();
			for (DataModelListItem dataModelListItem : task.getDataModelListItems()) {
				if (dataModelListItem.getDataModelId() == table.getId())
					displayOrder.put(dataModelListItem.getOrderNumberInTheListItemTemplate(), dataModelListItem.getModelPropertyId());
			}
		}

		// Both null and empty fall back to writing every display field of the table as centered
		// text, ignoring the task.
		if (displayOrder == null || displayOrder.size() <= 0) {
			AppManager.visitDisplayField(table, new TextLineAppender(this, builder));
		} else {
			Integer propertyId;
			// getDisplayType reads the first list item for this table. Because displayOrder is
			// non-empty here, such an item exists, so -1 does not reach this switch. Layouts read
			// only slots 1 to 3, and any other slot number is ignored.
			switch (getDisplayType()) {
				case 0:
					// Each slot follows the same pattern: look up the property id for the slot,
					// skip the slot if it is absent, otherwise scan the table's properties and
					// emit a widget for each one whose id matches. An id with no matching property
					// emits nothing. Case 0 shows slot 1 as a single centered Text.
					if ((propertyId = displayOrder.get(1)) != null) {
						for (Property prop : table.getProperties()) {
							if (prop.getId() == propertyId)
								builder.append("                       Text(widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + ".toString(), textAlign: TextAlign.center,),\n");
						}
					}
					break;

				case 2:
					// Case 2 opens a Row nested inside the column, with a Checkbox for slot 1 and
					// then a Text for slot 2. onChanged: null makes the checkbox read-only.
					builder.append(" Row(\n");
					builder.append("                        children: <Widget>[\n");
					if ((propertyId = displayOrder.get(1)) != null) {
						for (Property prop : table.getProperties()) {
							if (prop.getId() == propertyId)
								builder.append("              Checkbox(value: widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + ", onChanged: null,),");
						}
					}

					if ((propertyId = displayOrder.get(2)) != null) {
						for (Property prop : table.getProperties()) {
							if (prop.getId() == propertyId)
								builder.append("                       Text(widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + ".toString(), textAlign: TextAlign.center,),\n");
						}
					}
					// Closes the children list and the Row opened for this case. Every Row-based
					// case appends this same closing pair.
					builder.append("\t                      ],\n");
					builder.append("                      ),\n");


					break;

				case 1:
					// Case 1 stacks the texts for slots 1 and 2 directly in the column, with no
					// Row.
					if ((propertyId = displayOrder.get(1)) != null) {
						for (Property prop : table.getProperties()) {
							if (prop.getId() == propertyId)
								builder.append("                       Text(widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + ".toString(), textAlign: TextAlign.center,),\n");
						}
					}
					if ((propertyId = displayOrder.get(2)) != null) {
						for (Property prop : table.getProperties()) {
							if (prop.getId() == propertyId)
								builder.append("                       Text(widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + ".toString(), textAlign: TextAlign.center,),\n");
						}
					}
					break;

				case 3:
					// Case 3 mirrors case 2: the Text for slot 1 comes first, then a read-only
					// Checkbox for slot 2.
					builder.append(" Row(\n");
					builder.append("                        children: <Widget>[\n");

					if ((propertyId = displayOrder.get(1)) != null) {
						for (Property prop : table.getProperties()) {
							if (prop.getId() == propertyId)
								builder.append("                       Text(widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + ".toString(), textAlign: TextAlign.center,),\n");
						}
					}

					if ((propertyId = displayOrder.get(2)) != null) {
						for (Property prop : table.getProperties()) {
							if (prop.getId() == propertyId)
								builder.append("              Checkbox(value: widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + ", onChanged: null,),");
						}
					}

					builder.append("\t                      ],\n");
					builder.append("                      ),\n");
					break;

				// Slot 1 is an image URL and slot 2 a caption beside it. When not daoEnabled it
				// falls back to Image.network.
				case 4:
					builder.append(" Row(\n");
					builder.append("                        children: <Widget>[\n");

					if ((propertyId = displayOrder.get(1)) != null) {
						for (Property prop : table.getProperties()) {
							if (prop.getId() == propertyId) {
								// Type 4 is chosen only when the first item for this table has
								// type 4, so isSingleImage is already true here and the test turns
								// on daoEnabled. The cached image shows a spinner while loading
								// and an error icon on failure.
								if (isSingleImage && daoEnabled) {
									builder.append("CachedNetworkImage(\n");
									builder.append("        imageUrl:  widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + ",\n");
									builder.append("        placeholder: (context, url) => CircularProgressIndicator(),\n");
									builder.append("        errorWidget: (context, url, error) => Icon(Icons.error),\n");
									builder.append("     ),\n");
								} else {
									// Unlike cases 5 to 7, this Image.network is emitted even when
									// indexedDb is false.
									builder.append("\t\t\t\t\t\t\t\t\tImage.network(widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + "),\n");
								}
							}
						}
					}

					if ((propertyId = displayOrder.get(2)) != null) {
						for (Property prop : table.getProperties()) {
							if (prop.getId() == propertyId)
								builder.append("                       Text(widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + ".toString(), textAlign: TextAlign.center,),\n");
						}
					}
					builder.append("\t                      ],\n");
					builder.append("                      ),\n");

					break;

				// Image from slot 1 beside a column of slots 2 and 3. If neither daoEnabled nor
				// indexedDb holds, the row holds only the column.
				case 6:
					builder.append(" Row(\n");
					builder.append("                        children: <Widget>[\n");
					if ((propertyId = displayOrder.get(1)) != null) {
						for (Property prop : table.getProperties()) {
							if (prop.getId() == propertyId) {
								if (daoEnabled) {
									builder.append("CachedNetworkImage(\n");
									builder.append("        imageUrl:  widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + ",\n");
									builder.append("        placeholder: (context, url) => CircularProgressIndicator(),\n");
									builder.append("        errorWidget: (context, url, error) => Icon(Icons.error),\n");
									builder.append("     ),\n");
								} else {
									if (indexedDb) {
										builder.append("\t\t\t\t\t\t\t\t\tImage.network(widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + "),\n");
									}
								}
							}
						}
					}

					// This inner Column holds slots 2 and 3 and sits beside the image inside the
					// Row.
					builder.append("                     Column(\n");
					builder.append("                      children: <Widget>[\n");
					if ((propertyId = displayOrder.get(2)) != null) {
						for (Property prop : table.getProperties()) {
							if (prop.getId() == propertyId)
								builder.append("                       Text(widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + ".toString(), textAlign: TextAlign.center,),\n");
						}
					}

					if ((propertyId = displayOrder.get(3)) != null) {
						for (Property prop : table.getProperties()) {
							if (prop.getId() == propertyId)
								builder.append("                       Text(widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + ".toString(), textAlign: TextAlign.center,),\n");
						}
					}
					// The first pair closes the inner Column and the second closes the Row, so
					// case 6 needs both.
					builder.append("\t                      ],\n");
					builder.append("                      ),\n");
					builder.append("\t                      ],\n");
					builder.append("                      ),\n");


					break;

				// Column of slots 1 and 2, then the image from slot 3. The image is omitted when
				// neither daoEnabled nor indexedDb holds.
				case 7:
					builder.append(" Row(\n");
					builder.append("                        children: <Widget>[\n");
					builder.append("                     Column(\n");
					builder.append("                      children: <Widget>[\n");
					if ((propertyId = displayOrder.get(1)) != null) {
						for (Property prop : table.getProperties()) {
							if (prop.getId() == propertyId)
								builder.append("                       Text(widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + ".toString(), textAlign: TextAlign.center,),\n");
						}
					}

					if ((propertyId = displayOrder.get(2)) != null) {
						for (Property prop : table.getProperties()) {
							if (prop.getId() == propertyId)
								builder.append("                       Text(widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + ".toString(), textAlign: TextAlign.center,),\n");
						}
					}
					// Closes the Column before the image, which makes the image the Row's second
					// child.
					builder.append("\t                      ],\n");
					builder.append("                      ),\n");

					if ((propertyId = displayOrder.get(3)) != null) {
						for (Property prop : table.getProperties()) {
							if (prop.getId() == propertyId) {
								if (daoEnabled) {
									builder.append("CachedNetworkImage(\n");
									builder.append("        imageUrl:  widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + ",\n");
									builder.append("        placeholder: (context, url) => CircularProgressIndicator(),\n");
									builder.append("        errorWidget: (context, url, error) => Icon(Icons.error),\n");
									builder.append("     ),\n");
								} else {
									if (indexedDb) {
										builder.append("\t\t\t\t\t\t\t\t\tImage.network(widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + "),\n");
									}
								}
							}
						}
					}

					// Closes the Row opened for case 7.
					builder.append("\t                      ],\n");
					builder.append("                      ),\n");

					break;

				// Text from slot 1, then the image from slot 2 under the same daoEnabled or
				// indexedDb rule.
				case 5:
					builder.append(" Row(\n");
					builder.append("                        children: <Widget>[\n");

					// Case 5 puts the Text for slot 1 first in the Row, followed by the image.
					if ((propertyId = displayOrder.get(1)) != null) {
						for (Property prop : table.getProperties()) {
							if (prop.getId() == propertyId)
								builder.append("                       Text(widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + ".toString(), textAlign: TextAlign.center,),\n");
						}
					}

					if ((propertyId = displayOrder.get(2)) != null) {
						for (Property prop : table.getProperties()) {
							if (prop.getId() == propertyId) {
								if (daoEnabled) {
									builder.append("CachedNetworkImage(\n");
									builder.append("        imageUrl:  widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + ",\n");
									builder.append("        placeholder: (context, url) => CircularProgressIndicator(),\n");
									builder.append("        errorWidget: (context, url, error) => Icon(Icons.error),\n");
									builder.append("     ),\n");
								} else {
									if (indexedDb) {
										builder.append("\t\t\t\t\t\t\t\t\tImage.network(widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "." + JavaEntityGenerator2.toCamelCase(prop.getName()) + "),\n");
									}
								}
							}
						}
					}

					builder.append("\t                      ],\n");
					builder.append("                      ),\n");

					break;

				default:
					// Any display type other than 0 to 7 ignores the slots and writes all display
					// fields, as the fallback does, but through CenteredTextAppender.
					AppManager.visitDisplayField(table, new CenteredTextAppender(this, builder));
					break;
			}
		}

		// One button per one-to-many child table, still inside the column's children list.
		for (Table childTable : table.getOneToManyReferences()) {
			builder.append("                        Padding(\n");
			builder.append("                            padding: EdgeInsets.fromLTRB(0, 8, 8, 0),\n");
			builder.append("                            child: RaisedButton(\n");

			// The localization key is the pluralized child name, trimmed, with spaces turned into
			// underscores. For example, if pluralize gives "line items", the key is "line_items".
			// Because the constructor receives a Set, a repeated key is stored once.
			String variableName = JavaEntityGenerator2.pluralize(childTable.getName()).trim().replace(" ", "_");
			messageKeys.add(variableName);
			// The label is the localized text, a space, then the entity's count<Plural> value
			// converted to a string.
			builder.append("                                child:  Text(AppLocalizations.of(context)." + variableName + " + \" \" + widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + ".count" + JavaEntityGenerator2.pluralizeAs(childTable.getName(), true) + ".toString()),\n");
			// onPressed calls a list-state method named from the entity's camel-case name plus the
			// pluralized child name, passing the entity.
			builder.append("                                onPressed: widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "ListState\n");
			builder.append("                                    ." + JavaEntityGenerator2.toCamelCase(table.getName()) + JavaEntityGenerator2.pluralizeAs(childTable.getName(), true) + "(widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + ")\n");
			// Emitted as a Dart comment, so this button does not delete anything.
			builder.append("                              //widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "ListState.onDeleteClick(widget?." + JavaEntityGenerator2.toCamelCase(table.getName()) + ")\n");

			builder.append("                            )),\n");

		}

		// Registers the key read by the delete button's label below.
		messageKeys.add("delete");
		// Closes the column's children and sets the column to stretch, then closes Expanded. It
		// adds a red delete button as the Row's second child, which calls onDeleteClick with the
		// entity. Finally it closes the Row, Padding, Container, Card, GestureDetector, build and
		// the state class.
		builder.append(
			"                      ],\n" +
				"                      crossAxisAlignment: CrossAxisAlignment.stretch,\n" +
				"                    ),\n" +
				"                  ),\n" +
				"                  RaisedButton(\n" +
				"                  \t color: Colors.red[100],\n" +
				"                      child: Text(AppLocalizations.of(context).delete),\n" +
				"                      onPressed:\n" +
				"                      widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "ListState.onDeleteClick(widget." + JavaEntityGenerator2.toCamelCase(table.getName()) + "))\n" +
				"                ],\n" +
				"              ),\n" +
				"            ),\n" +
				"          )),\n" +
				"    );\n" +
				"  }\n" +
				"\n" +
				"}\n"
		);

		return builder.toString();
	}

	/**
	 * Returns the display type of the first list item whose data model id equals the table id, or
	 * -1 when there is no task, no items or no match.
	 */
	private int getDisplayType() {
		if (task != null && task.getDataModelListItems() != null && task.getDataModelListItems().size() > 0)
			for (DataModelListItem dataModelListItem : task.getDataModelListItems())
				if (dataModelListItem.getDataModelId() == table.getId())
					return dataModelListItem.getListItemDisplayType();
		return -1;
	}
}
