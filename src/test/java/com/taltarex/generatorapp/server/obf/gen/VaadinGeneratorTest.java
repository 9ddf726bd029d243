package com.taltarex.generatorapp.server.obf.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.testutil.SampleModel;

/** Platform types 20 and 36, as doGenerate runs them, with the properties pathChanged proposes. */
public class VaadinGeneratorTest {

	private static final List<PlatformProperty> PROPS = SampleModel.properties("modelPackage", "com.shop.model",
			"daoPackage", "com.shop.dao", "i18nPackage", "com.shop.i18n", "uiPackage", "com.shop.ui");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesComponentsBaseComponentsMessagesAndTimePicker() throws Exception {
		File dir = tmp.newFolder("vaadin");
		new VaadinGenerator(SampleModel.database(), dir, PROPS, null).generate();
		File ui = new File(dir, "src/main/java/com/shop/ui");

		String base = read(ui, "BaseAddEditComponent.java");
		assertTrue(base.contains("import com.shop.i18n.Messages;"));
		assertTrue(base.contains("public abstract class BaseAddEditComponent<T> extends VerticalLayout {"));
		assertTrue(base.contains("public BaseAddEditComponent(T object, BaseListComponent<T> list) {"));
		for (String m : new String[] { "initObjectFields", "onSaveClick", "focusFirst" }) {
			assertTrue(m, base.contains("protected abstract void " + m + "();"));
		}
		assertTrue(base.contains("selfParent.addComponent(list);"));
		assertTrue(read(ui, "BaseListComponent.java").contains("public abstract class BaseListComponent<T> extends VerticalLayout {"));

		String carList = read(ui, "CarListComponent.java");
		assertTrue(carList.contains("public class CarListComponent extends BaseListComponent<Car> {"));
		assertTrue(carList.contains("import com.shop.dao.CarDao;"));
		assertTrue(read(ui, "OwnerListComponent.java").contains("protected Button ownerCars;"));

		String carForm = read(ui, "AddEditCarComponent.java");
		assertTrue(carForm.contains("public class AddEditCarComponent extends BaseAddEditComponent<Car> {"));
		assertTrue(carForm.contains("import com.shop.model.Colour;"));
		assertTrue(carForm.contains("protected ComboBox<Owner> ownersField;"));
		assertTrue(carForm.contains("cssLayout.addComponentsAndExpand(ownersField);"));
		assertTrue(carForm.contains("colourList.add(Messages.getString(\"GREEN\"));"));
		// The form imports TimePicker from the package it is written to.
		assertTrue(carForm.contains("import com.vaadin.exampleapp.ui.TimePicker;"));
		String timePicker = read(new File(dir, "src/main/java/com/vaadin/exampleapp/ui"), "TimePicker.java");
		assertTrue(timePicker.startsWith("package com.vaadin.exampleapp.ui;"));
		assertTrue(timePicker.contains("import com.shop.i18n.Messages;"));
		// getTime returns milliseconds, the unit the form reads back with setTimeInMillis.
		assertTrue(timePicker.contains("long localHours = 1000 *  60 * 60 * hours.getValue().intValue();"));
		// The date-time column is saved like the date column.
		assertTrue(carForm.contains("object.setBought(boughtInstance.getTime());"));
		// A save that fails keeps the form and its values.
		assertTrue(carForm.contains("new CarDao(c).saveOrUpdate(object);\n\t\t\t\t\t\n\t\t\t\t}catch(Exception e) {\n\t\t\t\t\te.printStackTrace();\n\t\t\t\t\treturn;\n\t\t\t\t}\n\t\t\t\tback();"));

		for (String root : new String[] { "src/main/java/com/shop/i18n", "src/main/resources/com/shop/i18n" }) {
			String messages = read(new File(dir, root), "messages.properties");
			for (String key : new String[] { "save=", "cancel=", "{{Colour}}=", "RED=", "GREEN=", "Car=", "Cars=", "back=", "hours=", "time_am=" }) {
				assertTrue(root + " " + key, messages.contains(key));
			}
		}
		File messagesClass = new File(dir, "src/main/java/com/shop/i18n/Messages.java");
		assertTrue(read(messagesClass.getParentFile(), "Messages.java").contains("\"com.shop.i18n.messages\""));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-d", tmp.newFolder("classes").getPath(), messagesClass.getPath()));

		// Without a time or date-time column there is no TimePicker and none of its keys.
		File noTime = tmp.newFolder("notime");
		Database db = SampleModel.database();
		db.getTables().get(1).getProperties().removeIf(p -> p.getName().equals("bought"));
		new VaadinGenerator(db, noTime, PROPS, null).generate();
		assertFalse(new File(noTime, "src/main/java/com/vaadin/exampleapp/ui/TimePicker.java").exists());
		assertFalse(read(new File(noTime, "src/main/java/com/shop/i18n"), "messages.properties").contains("hours="));
	}

	@Test
	public void alternateWritesTheFlowWidgetApi() throws Exception {
		File dir = tmp.getRoot();
		new AlternateVaadinGenerator(SampleModel.database(), dir, PROPS, null).generate();
		File ui = new File(dir, "src/main/java/com/shop/ui");
		for (String name : ui.list()) {
			String text = read(ui, name);
			assertFalse(name, text.contains("com.vaadin.ui.") || text.contains("ClickListener()"));
		}

		String baseList = read(ui, "BaseListComponent.java");
		assertTrue(baseList.contains("import com.vaadin.flow.component.grid.Grid;"));
		assertTrue(baseList.contains("paging.add(first, previous, resultLabel, next, last);"));
		assertTrue(baseList.contains("grid.deselectAll();"));
		assertTrue(baseList.contains("resultLabel.setText(sb.toString());"));

		String baseForm = read(ui, "BaseAddEditComponent.java");
		assertTrue(baseForm.contains("HasComponents selfParent = (HasComponents) self.getParent().get();"));
		assertTrue(baseForm.contains("selfParent.add(list);"));
		assertTrue(baseForm.contains("new Button(Messages.getString(\"save\"), event -> {"));

		String carList = read(ui, "CarListComponent.java");
		assertTrue(carList.contains("Button back = new Button(Messages.getString(\"back\"), event -> {"));
		assertTrue(carList.contains("selfParent.remove(self);"));
		assertTrue(read(ui, "OwnerListComponent.java").contains("relatedObjects.add(ownerCars);"));

		String carForm = read(ui, "AddEditCarComponent.java");
		assertTrue(carForm.contains("import com.vaadin.flow.component.datepicker.DatePicker;"));
		assertTrue(carForm.contains("protected DatePicker boughtField;"));
		assertTrue(carForm.contains("cssLayout.addAndExpand(ownersField);"));
		assertTrue(carForm.contains("ownersField.setValue(sr.getList().get(0));"));
		assertTrue(carForm.contains("ownersField.setItemLabelGenerator(item -> item.getName()+\"\");"));
		assertTrue(carForm.contains("ownerIdField.setValue(event.getValue().getId()+\"\");"));
		assertTrue(carForm.contains("ownersFieldNext = new Button(Messages.getString(\"next_page\"), event -> {"));
		assertTrue(carForm.contains("colourField.setValue(Messages.getString(object.getColour().name()));"));
		assertTrue(read(new File(dir, "src/main/java/com/shop/i18n"), "messages.properties").contains("save="));
	}

	private static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}
}
