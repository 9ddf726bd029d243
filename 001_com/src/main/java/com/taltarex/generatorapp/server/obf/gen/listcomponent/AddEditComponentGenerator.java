/*
 * Builds, as a single string, the Java source of an add/edit form class for one table, using
 * Vaadin widgets. render writes the package line, the imports, one widget field per property, a
 * paging fill method per many-to-one parent, a constructor, initObjectFields, onSaveClick and
 * focusFirst. Each property is handled by the ordinal of its type, and render and writeFieldInits
 * each switch on those same ordinals: once for declarations, once for initialisation and once for
 * saving. A type must be covered the same way in all three switches, or the emitted code names a
 * field that was never declared. writeFieldInits also records the message keys it emits in the
 * inherited messageKeys collection. Small protected hooks return the widget class and method names
 * that get emitted, so a subclass can retarget them by overriding.
 */
package com.taltarex.generatorapp.server.obf.gen.listcomponent;

import com.taltarex.generatorapp.server.obf.gen.AppManager;
import com.taltarex.generatorapp.server.obf.gen.BasicGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

/**
 * Emits one form class per table. It shares the inherited package names, baseName and messageKeys
 * with the base builder, and keeps its own reference to the table it renders.
 */
public class AddEditComponentGenerator extends BaseListComponentSourceBuilder {

	/**
	 * The table whose properties and many-to-one references drive every part of the output; it is
	 * the same object that is handed to setTable.
	 */
	protected final Table entity;

	/**
	 * Passes the output folder to the base builder and registers the table there as well as in the
	 * entity field.
	 */
	public AddEditComponentGenerator(File folder, Table entity) {
		super(folder);
		setTable(entity);
		this.entity = entity;
	}

	/**
	 * Appends the generated class in a fixed order (imports, fields, fill methods, constructor,
	 * initObjectFields, onSaveClick, focusFirst) and returns the text. The generated members refer
	 * to each other by name, so the naming patterns used here must match those in writeFieldInits
	 * and the button writers.
	 */
	@Override
	protected final String render() {
		StringBuilder b = new StringBuilder();
		// With a null packageName no package line is written, so the generated class lands in the
		// default package.
		if (packageName != null) {
			b.append("package ").append(packageName).append(";\n");
		}
		b.append("\n");
		b.append("import java.sql.Connection;\n");
		b.append("import java.time.LocalDate;\n");
		b.append("import java.util.Calendar;\n");
		b.append("import java.util.ArrayList;\n");
		b.append("import java.util.List;\n");
		b.append("import java.util.Date;\n");

		b.append("\n");
		 // The widget imports come from the overridable appendImports, so a subclass can swap the
		 // UI library without touching render.
		 appendImports(b);
		b.append("import ").append(dbPackage).append(".QueryResult;\n");
		// Each referenced child or parent table needs both its entity class and its Dao, because
		// the fill methods and parent-model filters call into both.
		for (Table table : entity.getOneToManyReferences()) {
			b.append("import ").append(baseName).append(".").append(JavaEntityGenerator2.toClassName(table.getName())).append(";\n");
			b.append("import ").append(dbPackage).append(".").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao;\n");
		}
		for (Table table : entity.getManyToOneReferences()) {
			b.append("import ").append(baseName).append(".").append(JavaEntityGenerator2.toClassName(table.getName())).append(";\n");
			b.append("import ").append(dbPackage).append(".").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao;\n");
		}
		if (entity.containsFile()) {
			b.append("import java.io.OutputStream;\n");
		}
		if (entity.containsTime()) {
			b.append("import com.vaadin.exampleapp.ui.TimePicker;\n");
		}
		b.append("import ").append(messagesPackage).append(".Messages;\n");
		b.append("import ").append(baseName).append(".").append(JavaEntityGenerator2.toClassName(entity.getName())).append(";\n");
		// An enum property's type name comes from its value group's name, with spaces replaced by
		// underscores and then capitalised, so a group named "Order Status" is imported via the
		// name built from "Order_Status".
		for (Property p : entity.getProperties()) {
			if (p.getType().equals(PropertyTypeObject.ENUM)) {
				b.append("import ").append(baseName).append(".").append(JavaEntityGenerator2.capitalize(p.getPropertyValueGroup().getName().replaceAll(" ", "_"))).append(";\n");
			}
		}

		b.append("import ").append(dbPackage).append(".DB;\n");
		b.append("import ").append(dbPackage).append(".").append(JavaEntityGenerator2.toClassName(entity.getName())).append("Dao;\n");

		b.append("\n");
		b.append("\n");

		// The generated class fixes BaseAddEditComponent's type parameter to the entity class,
		// which gives the inherited object field that type in the code emitted below.
		b.append("public class AddEdit").append(JavaEntityGenerator2.toClassName(entity.getName())).append("Component extends BaseAddEditComponent<").append(JavaEntityGenerator2.toClassName(entity.getName())).append("> {\n");
		b.append("\n");

		// Declares one protected widget field per property, named camelCase(name) + "Field".
		// Ordinals not listed fall through to default and get no field.
		for (int i = 0; i < entity.getProperties().size(); i++) {
			// the cases are ordinals of the property type
			switch (entity.getProperties().get(i).getType().ordinal()) {
			case 0:
				b.append("\tprotected " + getCheckBoxType() + " ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field;\n");
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 14:
			case 15:
                            b.append("\tprotected TextField ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field;\n");
			    
			    break;
			case 7:
			case 12:
				b.append("\tprotected " + getDateFieldType() + " ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field;\n");
				break;
			case 8:
			case 9:
				b.append("\tprotected Upload ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field;\n");
				break;
			// Ordinal 10 gets a string combo box plus a parallel List of localised captions, which
			// writeFieldInits fills and hands to the combo.
			case 10:
				b.append("\tprotected ComboBox<String> ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field;\n");
				b.append("\tprotected List<String> ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("List;\n");
				break;
			case 11:
				b.append("\tprotected TimePicker ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field;\n");
				break;
			default:
				break;
			}
		}

		// Each many-to-one parent gets a combo box, previous and next buttons, and a private
		// offset and total count that carry the paging state between calls to its fill method.
		for (Table table : entity.getManyToOneReferences()) {
			b.append("\tprotected ComboBox<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sField;\n");
			b.append("\tprotected Button ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sFieldPrevious;\n");
			b.append("\tprotected Button ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sFieldNext;\n");
			b.append("\tprivate long ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sOffset;\n");
			b.append("\tprivate long ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sTotalCount;\n");
			b.append("\n");
			// The emitted fill method loads one page of parent rows at the current offset and
			// shows them in the combo. It then selects the given parent, or the first row when
			// that parent is null, and calls back() when no rows come back.
			b.append("\tprotected void fill").append(JavaEntityGenerator2.toClassName(table.getName())).append("s(").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") {\n");
			b.append("\t\tQueryResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> sr = null;\n");
			// The emitted try-with-resources closes the connection from DB.init() whether the
			// query succeeds or throws.
			b.append("\t\ttry (Connection c = DB.init()) {\n");

			// filter by the parent models of the other many-to-one references
			if (entity.getManyToOneReferences().size() > 0) {
				for (Table otherParent : entity.getManyToOneReferences()) {
					// The parent being filled is skipped, so only the other parents can narrow its
					// rows.
					if (table.getId() != otherParent.getId()) {
						if (otherParent.getOneToManyReferencesLocalColumns() != null && otherParent.getOneToManyReferencesLocalColumns().get(entity).size() > 0 && otherParent.getOneToManyReferencesRemoteColumns().get(entity).size() > 0) {
							b.append("\t\tif ( ((").append(JavaEntityGenerator2.toClassName(entity.getName())).append( "ListComponent)list).parentModel").append(JavaEntityGenerator2.toClassName(otherParent.getName())).append(" != null) {\n");
                                   					// Only the first column of each column list is used.
                                   					// The parent model's key is converted to a String
                                   					// with +"", and each emitted branch overwrites sr,
                                   					// so when several parent models are set, the last
                                   					// matching branch decides the page.
                                   					b.append("\t\t\tsr = new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao(c).filterWithParents(\"" + otherParent.getOneToManyReferencesRemoteColumns().get(entity).get(0) + "\", ((").append(JavaEntityGenerator2.toClassName(entity.getName())).append("ListComponent)list).parentModel").append(JavaEntityGenerator2.toClassName(otherParent.getName())).append(".get").append(JavaEntityGenerator2.toClassName(otherParent.getOneToManyReferencesLocalColumns().get(entity).get(0))).append("()+\"\", BaseListComponent.PAGE_SIZE, ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sOffset, \"\");\n");
							b.append("\t\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sTotalCount = sr.getCount();\n");
							b.append("\t\t}\n");
						}
					}
				}
			}

			// The unfiltered page is the fallback when no parent model filter was applied.
			b.append("\t\tif (sr == null)\n");
			b.append("\t\t\tsr = new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Dao(c).selectWithParents(BaseListComponent.PAGE_SIZE, ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sOffset, \"\");\n");
			b.append("\t\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sTotalCount = sr.getCount();\n");

			if (entity.getManyToOneReferences().size() > 0) {
				b.append("\t\t\n");
			}

			b.append("\t\t} catch (Exception e) {\n");
			b.append("\t\t\te.printStackTrace();\n");
			// On any exception the emitted code falls back to an empty QueryResult with a count of
			// 0, so the later list calls see an empty list rather than null.
			b.append("\t\t\tsr = new QueryResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">(new ArrayList<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">(), 0l);\n");
			b.append("\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sTotalCount = sr.getCount();\n");
			b.append("\t\t}\n");
			// The currently chosen parent is added to the page when it is missing. This keeps the
			// combo able to show the current selection even when that row lies on another page.
			b.append("\t\tif (").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" != null) {\n");
			b.append("\t\t\tif (sr.getList().contains(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") == false)  sr.getList().add(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(");\n");
			b.append("\t\t}");
			b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sField.setDataProvider(new ListDataProvider<>(sr.getList()));\n");
			b.append("\t\tif (sr.getList().size() > 0) {\n");
			b.append("\t\t\tif (").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" == null) {\n");
			b.append("\t\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sField.").append(getSetSelectedMethod()).append("(sr.getList().get(0));\n");
			b.append("\t\t\t} else {\n");
			b.append("\t\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sField.").append(getSetSelectedMethod()).append("(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(");\n");
			b.append("\t\t\t}\n");
			b.append("\t\t} else {\n");
			// An empty result calls back() and leaves the form, instead of showing a combo with
			// nothing in it.
			b.append("\t\t\tback();\n");
			b.append("\t\t}\n");
			b.append("\t}\n");
		}

		b.append("\n");

		// The emitted constructor takes the object to edit and the owning list component, which
		// the generated code later casts to read its parentModel fields.
		b.append("\tpublic AddEdit").append(JavaEntityGenerator2.toClassName(entity.getName())).append("Component(").append(JavaEntityGenerator2.toClassName(entity.getName())).append(" i, ").append(JavaEntityGenerator2.toClassName(entity.getName())).append("ListComponent list) {\n");
		b.append("\t\tsuper(i, list);\n");
		b.append("\t}\n");
		b.append("\n");
		b.append("\tprotected void initObjectFields() {\n");
		writeFieldInits(b);
		b.append("\t}\n");
		b.append("\n");

		// The emitted onSaveClick copies each widget value back into object and then saves it, in
		// the same ordinal order as the declarations.
		b.append("\tprotected void onSaveClick() {\n");
		b.append("\n");
		for (int i = 0; i < entity.getProperties().size(); i++) {
			// the cases are ordinals of the property type
			switch (entity.getProperties().get(i).getType().ordinal()) {
			case 0:
				// The setter name drops a leading "Is" from the class-name form of the property,
				// so a class-name form of IsActive yields setActive, while any other name keeps
				// set plus the class-name form.
				b.append("\t\t\t object.set").append((JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName()).startsWith("Is") ? JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName()).substring(2) : JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName()))).append("(").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field.getValue());");
				break;
			case 1:
				// Integer, long and double text is parsed inside try blocks that ignore
				// NumberFormatException, so blank or non-numeric input leaves the object's
				// previous value in place.
				b.append("\t\ttry {\n");
				b.append("\t\t\tobject.set").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("(Integer.valueOf(").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field.getValue()));\n");
				b.append("\t\t} catch (NumberFormatException e) {}\n");
				break;
			case 2:
				b.append("\t\ttry {\n");
				b.append("\t\t\tobject.set").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("(Long.valueOf(").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field.getValue()));\n");
				b.append("\t\t} catch (NumberFormatException e) {}\n");
				break;
			case 3:
				b.append("\t\ttry {\n");
				b.append("\t\t\tobject.set").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("(Double.valueOf(").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field.getValue()));\n");
				b.append("\t\t} catch (NumberFormatException e) {}\n");
				break;
			case 4:
			case 5:
			case 6:
			case 14:
			case 15:
				b.append("\t\tobject.set").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("(").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field.getValue());\n");
				break;
			case 7:
			case 12:
				// A LocalDate from the date widget is copied into a Calendar and then into a Date.
				// Year, month and day are set explicitly, while the other Calendar fields keep
				// what Calendar.getInstance() returned.
				b.append("\t\tLocalDate ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("LocalDate = ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field.getValue();\n");
				b.append("\t\tif (").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("LocalDate != null) {\n");
				b.append("\t\tCalendar ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Instance = Calendar.getInstance();\n");
				b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Instance.set(Calendar.YEAR, ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("LocalDate.getYear());\n");
				// Calendar months run from zero and LocalDate months from one, so March (3) is
				// stored as 2.
				b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Instance.set(Calendar.MONTH, ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("LocalDate.getMonthValue() - 1);\n");
				b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Instance.set(Calendar.DAY_OF_MONTH, ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("LocalDate.getDayOfMonth());\n");
				b.append("\t\tobject.set").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("(").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Instance.getTime());\n");
				b.append("\t\t\n");
				b.append("}\n");
				break;
			case 8:
			case 9:
				b.append("//TODO object.set").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("(").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append(");\n");
				break;
			case 10:
				// The selected caption is matched against the localised name of each enum
				// constant, and the first match is assigned. If no caption matches, the object's
				// enum value stays as it was.
				b.append("\t\tfor (").append(JavaEntityGenerator2.capitalize(entity.getProperties().get(i).getPropertyValueGroup().getName().replaceAll(" ", "_"))).append(" ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Value : ").append(JavaEntityGenerator2.capitalize(entity.getProperties().get(i).getPropertyValueGroup().getName().replaceAll(" ", "_"))).append(".values()) {\n");
				b.append("\t\t\tif (Messages.getString(").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Value.name()).equals(").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field.getValue())) object.set").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("(").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Value);\n");
				b.append("\t\t}\n");
				break;
			case 11:
				// The time-picker value is passed straight to the setter through getTime().
				b.append("\t\t\t object.set").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("(").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field.getTime());\n");
				break;
			default:
				break;
			}
            	}
		b.append("\t\t\t\t\n");
		// back() runs once saveOrUpdate succeeded; on an error the form stays open with its values.
		b.append("\t\t\t\ttry (Connection c = DB.init()) {\n");		
		b.append("\t\t\t\t\tnew ").append(JavaEntityGenerator2.toClassName(entity.getName())).append("Dao(c).saveOrUpdate(object);\n");
		b.append("\t\t\t\t\t\n");
		b.append("\t\t\t\t}catch(Exception e) {\n");
		b.append("\t\t\t\t\te.printStackTrace();\n");
		b.append("\t\t\t\t\treturn;\n");
		b.append("\t\t\t\t}\n");
		b.append("\t\t\t\tback();");
		b.append("\t}\n");
		b.append("\n");
		b.append("\tprotected void focusFirst() {\n");
		// The focusFirst body comes from a FocusStatementWriter that AppManager.visitDisplayField
		// drives for this entity.
		AppManager.visitDisplayField(entity, new FocusStatementWriter(this, b));
		b.append("\t}\n");
		b.append("}\n");
		return b.toString();
	}
        /**
         * Hook for the name of the combo selection method used in the fill methods.
         */
        protected String getSetSelectedMethod() {
            return "setSelectedItem";
        }

    /**
     * Hook for the checkbox widget class, used in both the declaration and the construction so
     * that the two stay in step.
     */
    protected String getCheckBoxType() {
        return "CheckBox";
    }
        
	/**
	 * Writes the body of initObjectFields. For each property it builds the widget from object's
	 * current value, sets it to full width, disables it when autoincremented and adds it to the
	 * form. It then adds the parent combos with their paging buttons and locks the foreign-key
	 * fields that a parent model fixes, and finally calls focusFirst.
	 */
	private void writeFieldInits(StringBuilder b) {
		for (int i = 0; i < entity.getProperties().size(); i++) {
			// Every property's caption key has the form "{{ClassName}}", and the key is recorded
			// so that the message set can be completed.
			messageKeys.add("{{" + JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName()) + "}}");
			
			// the cases are ordinals of the property type
			switch (entity.getProperties().get(i).getType().ordinal()) {
			case 0:
				b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field = new " + getCheckBoxType() + "(Messages.getString(\"{{").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("}}\"), object.");
				// The getter is chosen from the raw name. A name that already starts with "is"
				// uses its camelCase form, and any other name uses "is" plus the class-name form;
				// render picks the setter from the class-name form instead.
				b.append((entity.getProperties().get(i).getName().startsWith("is") ? JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName()) : "is" + JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName()))).append("());\n");
				break;
			case 1:
			case 2:
			case 3:
				b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field = new TextField(Messages.getString(\"{{").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("}}\"));\n");
				// For int, long and double fields a value of 0 counts as unset and leaves the text
				// field empty, so a stored 0 shows as blank.
				b.append("\t\tif (object.get").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("() != 0) {\n");
				b.append("\t\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field.setValue(object.get").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("()+\"\");\n");
				b.append("\t\t}\n");
				break;
			case 4:
			case 5:
			case 6:
			case 14:
			case 15:
				b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field = new TextField(Messages.getString(\"{{").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("}}\"));\n");
				b.append("\t\tif (object.get").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("() != null) {\n");
				b.append("\t\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field.setValue(object.get").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("());\n");
				b.append("\t\t}\n");
				break;
			case 7:
			case 12:
				// The stored Date is read back through a Calendar into a LocalDate, adding 1 to
				// the zero-based month. For example, Calendar month 11 becomes December (12).
				b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field = new " + getDateFieldType() + "(Messages.getString(\"{{").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("}}\"));\n");
				b.append("\n");
				b.append("\t\tif (object.get").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("() != null) {\n");
				b.append("\t\t\tCalendar ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Instance = Calendar.getInstance();\n");
				b.append("\t\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Instance.setTime(object.get").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("());\n");
				b.append("\t\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field.setValue(LocalDate.of(").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Instance.get(Calendar.YEAR), \n");
				b.append("\t\t\t\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Instance.get(Calendar.MONTH) + 1, ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Instance.get(Calendar.DAY_OF_MONTH)));\n");
				b.append("\t\n");

				b.append("\t\t}\n");
				break;
			case 8:
			case 9:
				// File-type ordinals 8 and 9 become Upload widgets, each created with an anonymous
				// Receiver.
				b.append("\t\t\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field = new Upload(Messages.getString(\"{{").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("}}\"), new com.vaadin.ui.Upload.Receiver() {\n");
				b.append("\t\t\tprivate static final long serialVersionUID = -8776414563928939097L;\n");
				b.append("\n");
				b.append("\t\t\t@Override\n");
				b.append("\t\t\tpublic OutputStream receiveUpload(String filename, String mimeType) {\n");
				b.append("\t\t\t\treturn null;\n");
				b.append("\t\t\t}});\n");
				break;
			case 10:
                            // The enum caption key replaces spaces with underscores before the
                            // class-name conversion, and the resulting key is recorded separately
                            // from the one added above.
                            b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field = new ComboBox<String>(Messages.getString(\"{{").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName().replace(" ", "_"))).append("}}\"));\n");
                            messageKeys.add("{{" + JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName().replace(" ", "_")) + "}}");

			    b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("List = new ArrayList<String>();\n");
			    // Each value's name, with spaces replaced by underscores, serves both as its
			    // message key and as a recorded key, and its translated text becomes one combo
			    // item.
			    for (PropertyValue pv : entity.getProperties().get(i).getPropertyValueGroup().getPropertyValues()) {
				messageKeys.add("" + pv.getName().replaceAll(" ", "_"));
				b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("List.add(Messages.getString(\"").append(pv.getName().replaceAll(" ", "_")).append("\"));\n");
			    }
			    b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field.setItems((String[]) ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("List.toArray(new String[").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("List.size()]));\n");
			    // Empty selection and typing are turned off after the items are set, and the
			    // current value is preselected.
			    writeEnumFieldInit(b, i);
			    break;
			case 11:
				b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field = new TimePicker(Messages.getString(\"{{").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("}}\"));\n");
				b.append("\t\tCalendar ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Instance = Calendar.getInstance();\n");
				// The getter result goes to setTimeInMillis, so the property is expected to hold
				// epoch milliseconds; only the hour of day and minute are shown.
				b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Instance.setTimeInMillis(object.get").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("());\n");
				b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field.setTime(").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Instance.get(Calendar.HOUR_OF_DAY), ").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Instance.get(Calendar.MINUTE), false);\n");
				break;
			default:
				break;
			}
			// These three steps run after the switch for each property, whatever branch was taken
			// above.
			b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field.setWidth(\"100%\");\n");
			// Autoincrement values come from the database, so their fields are shown but cannot be
			// edited.
			if (entity.getProperties().get(i).isAutoincrement()) {
				b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field.setEnabled(false);\n");
			}
			b.append("\t\t").append(getAddComponentMethod()).append("(").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field);\n");

		}
		b.append("\n");
		for (int i = 0; i < entity.getManyToOneReferences().size(); i++) {
			Table table = entity.getManyToOneReferences().get(i);
			// m1 combo
			b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sField = new ComboBox<>(\"").append(BasicGenerator.toPascalCase(table.getName()).trim()).append("s\");\n");
			// The caption generator and the selection listener are attached before the first fill
			// call, so they are in place when fill sets the initial selection.
			writeSelectionField(table, b);
			b.append("\t\tfill").append(JavaEntityGenerator2.toClassName(table.getName())).append("s(object.get").append(JavaEntityGenerator2.toClassName(table.getName())).append("());\n");
			b.append("\t\t\n");
			b.append("\n");

			writePreviousButton(b, table);
			writeNextButton(b, table);
			b.append("\n");

			// The cssLayout local is declared only on the first pass; later parents reassign the
			// same variable, because a second declaration in one method would not compile.
			b.append("\t\t").append(i == 0 ? "HorizontalLayout " : "").append("cssLayout = new HorizontalLayout();\n");
			b.append("\t\tcssLayout.").append(getAddComponentMethod()).append("(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sFieldPrevious);\n");
			// Joining the two hooks gives addComponentsAndExpand, so the combo takes the spare
			// width between the two buttons.
			b.append("\t\tcssLayout.").append(getAddComponentMethod()).append(getExpandMethod()+"(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sField);\n");
			b.append("\t\tcssLayout.").append(getAddComponentMethod()).append("(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sFieldNext);\n");
			b.append("\t\tcssLayout.setWidth(\"100%\");\n");
			b.append("\t\t").append(getAddComponentMethod()).append("(cssLayout);\n");
		}

		// These keys are used by the paging buttons and by the save and cancel handling, so they
		// are recorded even though they appear in no property.
		messageKeys.add("save"); messageKeys.add("next_page"); messageKeys.add("previous_page"); messageKeys.add("cancel");
		b.append("\t\t\n");
		// When the owning list was opened under a parent model, the foreign-key text field is
		// filled from that parent's first local column and disabled, which keeps new rows attached
		// to that parent.
		if (entity.getManyToOneReferences().size() > 0) {
			for (int i = 0; i < entity.getManyToOneReferences().size(); i++) {
				Table parent = entity.getManyToOneReferences().get(i);
				if (parent.getOneToManyReferencesLocalColumns().get(entity).size() > 0 && parent.getOneToManyReferencesRemoteColumns().get(entity).size() > 0) {
					b.append("\t\tif ( ((").append(JavaEntityGenerator2.toClassName(entity.getName())).append( "ListComponent)list).parentModel").append(JavaEntityGenerator2.toClassName(parent.getName())).append(" != null) {\n");
					b.append("\t\t\t").append(JavaEntityGenerator2.toCamelCase(parent.getOneToManyReferencesRemoteColumns().get(entity).get(0))).append("Field.setValue( ((").append(JavaEntityGenerator2.toClassName(entity.getName())).append("ListComponent)list).parentModel").append(JavaEntityGenerator2.toClassName(parent.getName())).append(".get").append(JavaEntityGenerator2.toClassName(parent.getOneToManyReferencesLocalColumns().get(entity).get(0))).append("() + \"\");\n");
					b.append("\t\t\t").append(JavaEntityGenerator2.toCamelCase(parent.getOneToManyReferencesRemoteColumns().get(entity).get(0))).append("Field.setEnabled(false);\n");
					b.append("\t\t}\n");
				}
			}
		}
		b.append("\t\tfocusFirst();\n");
	}

	  /**
	   * This suffix is appended to getAddComponentMethod's result, so the two hooks must be
	   * overridden together.
	   */
	  protected String getExpandMethod()
	    {
	        return "sAndExpand";
	    }
	/**
	 * The emitted handler steps back one page and clamps at zero; for example, an offset of 10
	 * with a page size of 20 becomes -10 and then 0. It then refills the combo, keeping the
	 * current parent.
	 */
	protected void writePreviousButton(StringBuilder b, Table table) {
		b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sFieldPrevious = new Button(Messages.getString(\"previous_page\"), new ClickListener() {\n");
		b.append("\n");
		b.append("\t\t\t@Override\n");
		b.append("\t\t\tpublic void buttonClick(ClickEvent event) {\n");
		b.append("\t\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sOffset = ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sOffset - BaseListComponent.PAGE_SIZE;\n");
		b.append("\t\t\t\tif (").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sOffset < 0) {\n");
		b.append("\t\t\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sOffset = 0;\n");
		b.append("\t\t\t\t}\n");
		b.append("\t\t\t\tfill").append(JavaEntityGenerator2.toClassName(table.getName())).append("s(object.get").append(JavaEntityGenerator2.toClassName(table.getName())).append("());\n");
		b.append("\t\t\t}\n");
		b.append("\t\t});\n");
	}

	/**
	 * The emitted handler steps one page forward, clamps against the last known total, and refills
	 * the combo.
	 */
	protected void writeNextButton(StringBuilder b, Table table) {
		b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sFieldNext = new Button(Messages.getString(\"next_page\"), new ClickListener() {\n");
		b.append("\n");
		b.append("\t\t\t@Override\n");
		b.append("\t\t\tpublic void buttonClick(ClickEvent event) {\n");
		b.append("\t\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sOffset = ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sOffset + BaseListComponent.PAGE_SIZE;\n");
		// After stepping forward, an offset at or past the total count is replaced by the total
		// count minus one page, clamped at 0. For example, stepping to 100 with a total of 95 and
		// a page size of 20 gives an offset of 75.
		b.append("\t\t\t\tif (").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sOffset >= ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sTotalCount) {\n");
		b.append("\t\t\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sOffset = ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sTotalCount - BaseListComponent.PAGE_SIZE;\n");
		b.append("\t\t\t\t\tif (").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sOffset < 0) {\n");
		b.append("\t\t\t\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sOffset = 0;\n");
		b.append("\t\t\t\t\t}\n");
		b.append("\t\t\t\t}\n");

		// The refill passes the object's current parent so that fill can keep it in the list and
		// keep it selected.
		b.append("\t\t\t\tfill").append(JavaEntityGenerator2.toClassName(table.getName())).append("s(object.get").append(JavaEntityGenerator2.toClassName(table.getName())).append("());\n");
		b.append("\t\t\t}\n");
		b.append("\t\t});\n");
	}

	/**
	 * Configures a parent combo so that it must always hold a selection and cannot be typed into.
	 * It also attaches a caption generator and a listener that mirrors the chosen parent into the
	 * foreign-key field.
	 */
	protected void writeSelectionField(Table table, StringBuilder b) {
		b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sField.setEmptySelectionAllowed(false);\n");
		b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sField.setWidth(\"100%\");\n");
		b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sField.setTextInputAllowed(false);\n");
		b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sField.setItemCaptionGenerator(new ItemCaptionGenerator<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">() {\n");
		b.append("\t\t\t\n");
		b.append("\t\t\t@Override\n");
		b.append("\t\t\tpublic String apply(").append(JavaEntityGenerator2.toClassName(table.getName())).append(" item) {\n");
		boolean displayFieldFound = false;
		// Only the first property marked as a display field supplies the caption, converted with
		// +""; with no such property every item's caption is empty.
		for (int i = 0; i < table.getProperties().size(); i++) {
			if (table.getProperties().get(i).isDisplayField() == false) {
				continue;
			}
			b.append("\t\t\t\treturn item.get").append(JavaEntityGenerator2.toClassName(table.getProperties().get(i).getName()));
			b.append("()+\"\";\n");
			displayFieldFound = true;
			break;
		}

		if (!displayFieldFound) {
			b.append("\t\t\t\treturn \"\";\n");
		}
		b.append("\t\t\t}\n");
		b.append("\t\t});\n");
		b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sField.addSelectionListener(new SingleSelectionListener<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">() {\n");
		b.append("\t\t\t\n");
		b.append("\t\t\t@Override\n");
		b.append("\t\t\tpublic void selectionChange(SingleSelectionEvent<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> event) {\n");
		// When the parent declares both local and remote columns for this entity, a selection
		// copies the parent's first local column value into this entity's first remote column
		// field and hides that field. Without those columns the listener body is empty.
		if (table.getOneToManyReferencesLocalColumns().get(entity) != null && table.getOneToManyReferencesLocalColumns().get(entity).size() > 0 && table.getOneToManyReferencesRemoteColumns().get(entity) != null && table.getOneToManyReferencesRemoteColumns().get(entity).size() > 0) {
			b.append("\t\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getOneToManyReferencesRemoteColumns().get(entity).get(0))).append("Field.setValue(event.getFirstSelectedItem().get().get").append(JavaEntityGenerator2.toClassName(table.getOneToManyReferencesLocalColumns().get(entity).get(0))).append("()+\"\");\n");
			b.append("\t\t\t\t").append(JavaEntityGenerator2.toCamelCase(table.getOneToManyReferencesRemoteColumns().get(entity).get(0))).append("Field.setVisible(false);\n");
		}
		b.append("\t\t\t}\n");
		b.append("\t\t});\n");
	}

	/**
	 * The combo is preselected with the translated text of the object's current enum constant
	 * name. This is written only when the value group has values, since the combo has no items
	 * otherwise.
	 */
	protected void writeEnumFieldInit(StringBuilder b, int i) {
	    b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field.setEmptySelectionAllowed(false);\n");
	    b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field.setTextInputAllowed(false);\n");
	    if (entity.getProperties().get(i).getPropertyValueGroup().getPropertyValues().size() > 0) {
		b.append("\t\t").append(JavaEntityGenerator2.toCamelCase(entity.getProperties().get(i).getName())).append("Field.setSelectedItem(Messages.getString(object.get").append(JavaEntityGenerator2.toClassName(entity.getProperties().get(i).getName())).append("().name()));\n");
	    }
	}
        	/**
        	 * Hook for the method name used to add widgets to the form and to each parent row
        	 * layout.
        	 */
        	protected String getAddComponentMethod() {
            return "addComponent";
        }

    /**
     * Wildcard and specific Vaadin imports are needed by the emitted widget, data provider,
     * selection listener and click listener code.
     */
    @Override
    protected void appendImports(StringBuilder b) {
        b.append("import com.vaadin.ui.*;\n");
	b.append("import com.vaadin.data.provider.ListDataProvider;\n");
	b.append("import com.vaadin.event.selection.SingleSelectionEvent;\n");
	b.append("import com.vaadin.event.selection.SingleSelectionListener;\n");
	b.append("import com.vaadin.ui.Button.ClickEvent;\n");	
        b.append("import com.vaadin.ui.Button.ClickListener;\n");
	b.append("import com.vaadin.ui.ComboBox.FetchItemsCallback;\n");
    }
        
    /**
     * Hook for the date widget class, used in both the field declaration and its construction.
     */
    protected String getDateFieldType() {
        return "DateField";
    }

}
