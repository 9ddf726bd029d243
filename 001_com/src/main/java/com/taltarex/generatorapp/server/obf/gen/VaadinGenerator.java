/*
 * Generates a Vaadin UI source tree for a database model: a shared base list component, a base
 * add/edit component, a list and an add/edit component per table, a TimePicker class when any
 * table reports time data, and message property files with a Messages accessor class. The
 * constructor reads four package names from the platform properties, and every builder receives
 * them. The final generate method calls four protected factory methods in a fixed order, so
 * subclasses change only which builder classes are used. Message keys build up in a shared set
 * during generation and are written once, at the end.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.listcomponent.AddEditComponentGenerator;
import com.taltarex.generatorapp.server.obf.gen.listcomponent.BaseAddEditComponentWriter;
import com.taltarex.generatorapp.server.obf.gen.listcomponent.BaseListComponentSourceBuilder;
import com.taltarex.generatorapp.server.obf.gen.listcomponent.ListComponentSourceGenerator;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VaadinGenerator extends BasicGenerator {

	/**
	 * Each builder receives these package names; generate also turns uiPackage and i18nPackage
	 * into output directories.
	 */
	protected String modelPackage;
	protected String daoPackage;
	protected String uiPackage;
	protected String i18nPackage;
	
	/**
	 * Collects every message key the generated code looks up. As a set, it stores a key added
	 * twice only once, for example two tables with the same class name. It is shared with each
	 * builder and is only written out at the end of generate.
	 */
	protected HashSet<String> messageKeys = new HashSet<>();
	
	public VaadinGenerator(Database database, File file, List<PlatformProperty> props, Task currentTask) {
		super(database, file, currentTask);
		modelPackage = findPlatformValue("modelPackage", props);
		daoPackage = findPlatformValue("daoPackage", props);
		uiPackage = findPlatformValue("uiPackage", props);
		i18nPackage = findPlatformValue("i18nPackage", props);
	}

	/**
	 * The four factories differ only in the builder class and in whether a table is passed. Keep
	 * their setter chains alike so every generated file uses the same packages.
	 */
	protected BaseListComponentSourceBuilder createListComponent(File file, Table t) {
		return new ListComponentSourceGenerator(file, t)
				.setBaseName(modelPackage)
				.setDbPackage(daoPackage)
				.setMessageKeys(messageKeys)
				.setMessagesPackage(i18nPackage)
				.setPackageName(uiPackage);
	}
	protected BaseListComponentSourceBuilder createAddEditComponent(File file, Table t) {
		return new AddEditComponentGenerator(file, t)
				.setBaseName(modelPackage)
				.setDbPackage(daoPackage)
				.setMessageKeys(messageKeys)
				.setMessagesPackage(i18nPackage)
				.setPackageName(uiPackage);
	}
	protected BaseListComponentSourceBuilder createBaseAddEditComponent(File file) {
		return new BaseAddEditComponentWriter(file)
				.setBaseName(modelPackage)
				.setDbPackage(daoPackage)
				.setMessageKeys(messageKeys)
				.setMessagesPackage(i18nPackage)
				.setPackageName(uiPackage);
	}
	protected BaseListComponentSourceBuilder createBaseListComponent(File file) {
		return new BaseListComponentSourceBuilder(file)
				.setBaseName(modelPackage)
				.setDbPackage(daoPackage)
				.setMessageKeys(messageKeys)
				.setMessagesPackage(i18nPackage)
				.setPackageName(uiPackage);
	}

	/**
	 * Final, so subclasses cannot change the order of the writes below; returns this for chaining.
	 */
	@Override
	public final BasicGenerator generate() throws IOException {
		
		sourceDir.mkdirs();
		getPackageName();
		
		// On a Unix-like system "src.main.java" becomes src/main/java, and a uiPackage of
		// "com.example.ui" then gives sourceDir/src/main/java/com/example/ui for all component
		// files.
		File baseSrcDir = new File(sourceDir, "src.main.java".replace(".", File.separator));
		baseSrcDir.mkdirs();
		
		File baseUiPackageSrcDir = new File(baseSrcDir, uiPackage.replace(".", File.separator));
		baseUiPackageSrcDir.mkdirs();
		
		baseSrcDir = new File(sourceDir, "src.main.java".replace(".", File.separator));
		baseSrcDir.mkdirs();
		
		File i18nDir = new File(baseSrcDir, i18nPackage.replace(".", File.separator));
		i18nDir.mkdirs();
		
		// The two shared base components are written before any table, into the same ui folder as
		// the per-table classes.
		BaseListComponentSourceBuilder b = createBaseListComponent(new File(baseUiPackageSrcDir, "BaseListComponent.java"));
		b.write();
		
		b = createBaseAddEditComponent(new File(baseUiPackageSrcDir, "BaseAddEditComponent.java"));
		b.write();
		
		boolean containsTime = false;
		// Each table's class name is added as a message key, and the table gets its database set
		// before its builders are created. If toClassName gives "Customer", the files are
		// CustomerListComponent.java and AddEditCustomerComponent.java.
		for(Table t : database.getTables()) {
			messageKeys.add(toClassName(t.getName()));
			t.setDatabase(database);
			// One table with time data is enough for generate to emit TimePicker, and it does so
			// only once, after the loop.
			if(t.containsTime()) containsTime = true;
			b = createListComponent(new File(baseUiPackageSrcDir, toClassName(t.getName())+"ListComponent.java"), t);
			b.write();
			b = createAddEditComponent(new File(baseUiPackageSrcDir, "AddEdit"+toClassName(t.getName())+"Component.java"), t);
			b.write();
		}
		
		if(containsTime) {
			StringBuilder timePickerSource = new StringBuilder();
			// The TimePicker package is fixed to com.vaadin.exampleapp.ui and does not follow
			// uiPackage, while its Messages import does follow i18nPackage.
			timePickerSource.append("package com.vaadin.exampleapp.ui;\n");
			timePickerSource.append("\n");
			timePickerSource.append("import java.util.ArrayList;\n");
			timePickerSource.append("import java.util.List;\n");
			timePickerSource.append("\n");
			timePickerSource.append("import com.vaadin.ui.*;\n");
			timePickerSource.append("import ").append(i18nPackage).append(".Messages;\n");
			timePickerSource.append("\n");
			timePickerSource.append("public class TimePicker extends HorizontalLayout {\n");
			timePickerSource.append("\n");
			timePickerSource.append("\tprotected ComboBox<Integer> hours;\n");
			timePickerSource.append("\tprotected ComboBox<Integer> minutes;\n");
			timePickerSource.append("\tprotected ComboBox<String> ampm;\n");
			timePickerSource.append("\n");
			timePickerSource.append("\tprotected List<Integer> hoursData = new ArrayList<>();\n");
			timePickerSource.append("\tprotected List<Integer> minutesData = new ArrayList<>();\n");
			timePickerSource.append("\tprotected String[] ampmStr = null;\n");
			timePickerSource.append("\n");
			timePickerSource.append("\tpublic TimePicker(String string) {\n");
			timePickerSource.append("\n");
			timePickerSource.append("\t\tampmStr = new String[] { Messages.getString(\"time_am\") , Messages.getString(\"time_pm\")  };\n");
			// These keys match the Messages.getString calls in the generated source, and they must
			// be added before writeMessageProperties runs at the end.
			messageKeys.add("time_am");
			messageKeys.add("time_pm");
			messageKeys.add("period_of_the_day");
			messageKeys.add("minutes");
			messageKeys.add("hours");
			timePickerSource.append("\t\thours = new ComboBox<>(Messages.getString(\"hours\"));\n");
			timePickerSource.append("\t\tminutes = new ComboBox<>(Messages.getString(\"minutes\"));\n");
			timePickerSource.append("\t\tampm = new ComboBox<>(Messages.getString(\"period_of_the_day\"));\n");
			timePickerSource.append("\t\tfor (int i = 0; i < 24; i++) {\n");
			timePickerSource.append("\t\t\thoursData.add(Integer.valueOf(i));\n");
			timePickerSource.append("\t\t}\n");
			timePickerSource.append("\t\tfor (int i = 0; i < 60; i++) {\n");
			timePickerSource.append("\t\t\tminutesData.add(Integer.valueOf(i));\n");
			timePickerSource.append("\t\t}\n");
			timePickerSource.append("\t\tampm.setItems(ampmStr);\n");
			timePickerSource.append("\n");
			timePickerSource.append("\t\thours.setItems(hoursData);\n");
			timePickerSource.append("\t\tminutes.setItems(minutesData);\n");
			timePickerSource.append("\t\t\n");
			timePickerSource.append("\t\taddComponent(new Label(string));\n");
			timePickerSource.append("\t\taddComponent(hours);\n");
			timePickerSource.append("\t\taddComponent(minutes);\n");
			timePickerSource.append("\t\taddComponent(ampm);\n");
			timePickerSource.append("\t}\n");
			timePickerSource.append("\n");
			timePickerSource.append("\tpublic void setIsAmPm(boolean s) {\n");
			timePickerSource.append("\t\tampm.setVisible(s);\n");
			timePickerSource.append("\t}\n");
			timePickerSource.append("\n");
			timePickerSource.append("\tpublic void setTime(int hour, int minute, boolean isAm) {\n");
			timePickerSource.append("\t\tampm.setSelectedItem(ampmStr[isAm ? 0 : 1]);\n");
			timePickerSource.append("\t\thours.setSelectedItem(Integer.valueOf(hour));\n");
			timePickerSource.append("\t\tminutes.setSelectedItem(Integer.valueOf(minute));\n");
			timePickerSource.append("\t}\n");
			timePickerSource.append("\n");
			timePickerSource.append("\tpublic long getTime() {\n");
			// The generated getTime returns milliseconds since midnight. It adds twelve hours when
			// the AM/PM box is shown and its second entry is chosen: 2 h and 30 min at PM gives
			// 7,200,000 + 1,800,000 + 43,200,000 = 52,200,000.
			timePickerSource.append("\t\tlong localMinutes = 1000 *  60 * minutes.getValue().intValue();\n");
			timePickerSource.append("\t\tlong localHours = 1000 *  60 * 60 * hours.getValue().intValue();\n");
			timePickerSource.append("\t\tlong additional = 0;\n");
			timePickerSource.append("\t\tif (ampm.isVisible()) {\n");
			timePickerSource.append("\t\t\tif(ampm.getValue().equals(ampmStr[1])){\n");
			timePickerSource.append("\t\t\t\tadditional = 1000 *  60 * 60 * 12;\n");
			timePickerSource.append("\t\t\t} \n");
			timePickerSource.append("\t\t} else {\n");
			timePickerSource.append("\t\t\t//is 24 format \n");
			timePickerSource.append("\t\t\t//no additional logic\n");
			timePickerSource.append("\t\t}\n");
			timePickerSource.append("\t\treturn localHours + localMinutes + additional;\n");
			timePickerSource.append("\t}\n");
			timePickerSource.append("\n");
			timePickerSource.append("}\n");
			
			File timePackage = new File(sourceDir, "src.main.java".replace(".", File.separator));
			timePackage.mkdirs();
			timePackage = new File(timePackage, "com.vaadin.exampleapp.ui".replace(".", File.separator));
			timePackage.mkdirs();
			
			File timePickerFile = new File(timePackage, "TimePicker.java");
			// Files.write creates or overwrites TimePicker.java, and getBytes encodes the source
			// with the platform default charset.
			Files.write(Paths.get(timePickerFile.toURI()), timePickerSource.toString().getBytes());
		}
		
		// The set is copied into a list in HashSet iteration order, not in the order the keys were
		// added.
		writeMessageProperties(new ArrayList<>(messageKeys), i18nDir.getAbsolutePath());
		
		// the same messages also go to the matching resources folder
		File resourceDir = new File(i18nDir.getAbsolutePath().replace("src"+File.separator+"main"+File.separator+"java", 
				"src"+File.separator+"main"+File.separator+"resources"));
		// An i18n folder /out/src/main/java/com/example/i18n becomes
		// /out/src/main/resources/com/example/i18n. String.replace swaps every match in the
		// absolute path, not just the first.
		resourceDir.mkdirs();
		writeMessageProperties(new ArrayList<>(messageKeys), resourceDir.getAbsolutePath());
		
		return this;
	}

	/**
	 * Runs the inherited property writing first, then adds the Messages accessor class in the same
	 * folder. Because generate calls it for both the java and the resources folders, each folder
	 * gets its own Messages.java.
	 */
	@Override
	protected final void writeMessageProperties(List<String> keys, String path) throws IOException {
		super.writeMessageProperties(keys, path);
		File f = new File(path, "Messages.java");
		// An existing Messages.java is left as it is, so rerunning the generator keeps any edits
		// to that file.
		if(!f.exists()) {
			StringBuilder b = new StringBuilder();
			b.append("package ").append(i18nPackage).append(";\n");
			b.append("\n");
			b.append("import java.util.MissingResourceException;\n");
			b.append("import java.util.ResourceBundle;\n");
			b.append("\n");
			b.append("public class Messages {\n");
			// The bundle name is the i18n package plus ".messages", for example
			// "com.example.i18n.messages", which ResourceBundle resolves through the class path.
			b.append("\tprivate static final String BUNDLE_NAME = \"").append(i18nPackage).append(".messages\"; //$NON-NLS-1$\n");
			b.append("\n");
			b.append("\tprivate static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);\n");
			b.append("\n");
			b.append("\tprivate Messages() {\n");
			b.append("\t}\n");
			b.append("\n");
			b.append("\tpublic static String getString(String key) {\n");
			b.append("\t\ttry {\n");
			b.append("\t\t\treturn RESOURCE_BUNDLE.getString(key);\n");
			b.append("\t\t} catch (MissingResourceException e) {\n");
			// A char plus a String concatenates, so a missing key "hours" returns "!hours!"
			// instead of throwing.
			b.append("\t\t\treturn '!' + key + '!';\n");
			b.append("\t\t}\n");
			b.append("\t}\n");
			b.append("}\n");
			Files.write(Paths.get(f.toURI()), b.toString().getBytes());
		}
	}

}
