package com.taltarex.generatorapp.client.ui.ext;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.taltarex.generatorapp.client.GeneratorApp;
import com.taltarex.generatorapp.client.i18n.I18n;
import com.taltarex.generatorapp.client.swagger.SwaggerWizzardView;
import com.taltarex.generatorapp.client.ui.ServiceFacade;
import com.taltarex.generatorapp.client.ui.ServiceFacade.Callback;
import com.taltarex.generatorapp.shared.model.App;
import com.taltarex.generatorapp.shared.model.AppResult;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.DatabaseResult;
import com.taltarex.generatorapp.shared.model.DatabaseTypesObject;
import com.taltarex.generatorapp.shared.model.Platform;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.PlatformPropertyResult;
import com.taltarex.generatorapp.shared.model.PlatformTypeObject;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValueGroup;
import com.taltarex.generatorapp.shared.model.PropertyValueGroupResult;
import com.taltarex.generatorapp.shared.model.PropertyValueResult;
import com.taltarex.generatorapp.shared.model.Reference;
import com.taltarex.generatorapp.shared.model.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The editor of one app: its databases with their tables, properties, references and platforms.
 * Every field writes straight into the model; Save sends the whole app to saveApp.
 */
public class AppViewExt extends Composite {

	private final App app;
	private final VerticalPanel panel = new VerticalPanel();
	private List<PropertyValueGroup> groups = new ArrayList<PropertyValueGroup>();

	public AppViewExt(App app) {
		this.app = app;
		panel.setSpacing(4);
		initWidget(panel);
		refresh();
		loadGroups();
	}

	private void loadGroups() {
		ServiceFacade.loadPropertyValueGroups(new Callback<PropertyValueGroupResult>() {
			@Override
			public void onSuccess(PropertyValueGroupResult r) {
				ServiceFacade.showMessage(r.getMessage());
				if (r.getRes() != null) {
					groups = r.getRes();
				}
				refresh();
			}
		});
	}

	/**
	 * Rebuilds the editor from the model.
	 */
	private void refresh() {
		panel.clear();
		HorizontalPanel bar = new HorizontalPanel();
		bar.setSpacing(4);
		bar.add(button(I18n.save(), e -> save()));
		bar.add(button(I18n.cancel(), e -> GeneratorApp.root.showAppList()));
		bar.add(button(I18n.loadFromDatabase(), e -> showLoadFromDatabase()));
		bar.add(button(I18n.loadFromDirectory(), e -> showLoadFromDirectory()));
		bar.add(button("Swagger", e -> showSwagger()));
		bar.add(button(I18n.createNewType(), e -> new PropertyValueGroupDialog(new PropertyValueGroup(), this::loadGroups)));
		panel.add(bar);
		panel.add(line(new Label(I18n.app() + " " + app.getId()), new Label(I18n.name()), textBox(app.getName(), app::setName)));
		for (final Database db : app.getDatabases()) {
			panel.add(databaseView(db));
		}
		panel.add(button(I18n.database() + " " + I18n.add(), e -> {
			Database db = new Database();
			db.setType(DatabaseTypesObject.values()[0]);
			app.getDatabases().add(db);
			refresh();
		}));
	}

	/**
	 * A new app has no id until it is saved; the server does not send it back, so the newest app
	 * is opened again.
	 */
	private void save() {
		ServiceFacade.saveApp(app, new Callback<AppResult>() {
			@Override
			public void onSuccess(AppResult r) {
				if (r.getMessage() != null) {
					ServiceFacade.showMessage(r.getMessage());
				} else if (app.getId() == 0) {
					GeneratorApp.root.openNewestApp();
				} else {
					GeneratorApp.root.openApp(app.getId());
				}
			}
		});
	}

	private Widget databaseView(final Database db) {
		VerticalPanel v = new VerticalPanel();
		FlexTable fields = new FlexTable();
		fields.setText(0, 0, I18n.dbName());
		fields.setWidget(0, 1, textBox(db.getName(), db::setName));
		fields.setText(0, 2, I18n.type());
		fields.setWidget(0, 3, listBox(names(DatabaseTypesObject.values()), db.getType() == null ? -1 : db.getType().ordinal(),
				i -> db.setType(DatabaseTypesObject.values()[i])));
		fields.setText(1, 0, I18n.jdbcDriver());
		fields.setWidget(1, 1, textBox(db.getJdbcDriver(), db::setJdbcDriver));
		fields.setText(1, 2, I18n.url());
		fields.setWidget(1, 3, textBox(db.getUrl(), db::setUrl));
		fields.setText(2, 0, I18n.username());
		fields.setWidget(2, 1, textBox(db.getUsername(), db::setUsername));
		fields.setText(2, 2, I18n.password());
		PasswordTextBox password = new PasswordTextBox();
		password.setText(db.getPassword());
		password.addValueChangeHandler(e -> db.setPassword(e.getValue()));
		fields.setWidget(2, 3, password);
		fields.setWidget(3, 1, checkBox(I18n.requestPasswordEachTime(), db.isRequestPasswordEachTime(), db::setRequestPasswordEachTime));
		fields.setWidget(3, 3, button(I18n.remove(), e -> {
			app.getDatabases().remove(db);
			refresh();
		}));
		v.add(fields);

		for (Table table : db.getTables()) {
			v.add(tableView(db, table));
		}
		v.add(button(I18n.table() + " " + I18n.add(), e -> {
			db.getTables().add(new Table(""));
			refresh();
		}));
		for (Platform platform : db.getPlatforms()) {
			v.add(platformView(db, platform));
		}
		v.add(button(I18n.platform() + " " + I18n.add(), e -> {
			Platform platform = new Platform();
			platform.setPlatformType(PlatformTypeObject.values()[0]);
			db.getPlatforms().add(platform);
			refresh();
		}));
		return caption(I18n.database() + " " + db.getId(), v);
	}

	/**
	 * References name tables and properties by id, so they can point only at saved ones.
	 */
	private Widget tableView(final Database db, final Table table) {
		VerticalPanel v = new VerticalPanel();
		v.add(line(new Label(I18n.name()), textBox(table.getName(), table::setName), button(I18n.remove(), e -> {
			db.getTables().remove(table);
			refresh();
		})));

		FlexTable props = new FlexTable();
		String[] head = { I18n.name(), I18n.type(), I18n.size(), I18n.isNullable(), I18n.isPrimaryKey(),
				I18n.isAutoincrement(), I18n.displayField(), I18n.propertyvaluegroup() };
		for (int i = 0; i < head.length; i++) {
			props.setText(0, i, head[i]);
		}
		int row = 1;
		for (final Property p : table.getProperties()) {
			props.setWidget(row, 0, textBox(p.getName(), p::setName));
			props.setWidget(row, 1, listBox(withFirst(I18n.selectType(), names(PropertyTypeObject.values())),
					p.getType() == null ? 0 : p.getType().ordinal() + 1,
					i -> p.setType(i == 0 ? null : PropertyTypeObject.values()[i - 1])));
			TextBox size = textBox(p.getSize(), p::setSize);
			size.setVisibleLength(6);
			props.setWidget(row, 2, size);
			props.setWidget(row, 3, checkBox("", p.isNullable(), p::setNullable));
			props.setWidget(row, 4, checkBox("", p.isPrimaryKey(), p::setPrimaryKey));
			props.setWidget(row, 5, checkBox("", p.isAutoincrement(), p::setAutoincrement));
			props.setWidget(row, 6, checkBox("", p.isDisplayField(), p::setDisplayField));
			String[] groupNames = new String[groups.size() + 1];
			groupNames[0] = "";
			int selected = 0;
			for (int i = 0; i < groups.size(); i++) {
				groupNames[i + 1] = groups.get(i).getName();
				if (groups.get(i).getId() == p.getPropertyValueGroupId()) {
					selected = i + 1;
				}
			}
			props.setWidget(row, 7, listBox(groupNames, selected,
					i -> p.setPropertyValueGroupId(i == 0 ? 0 : groups.get(i - 1).getId())));
			props.setWidget(row, 8, button(I18n.change(), e -> editGroup(p.getPropertyValueGroupId())));
			props.setWidget(row, 9, button(I18n.remove(), e -> {
				table.getProperties().remove(p);
				refresh();
			}));
			row++;
		}
		v.add(props);
		v.add(button(I18n.property() + " " + I18n.add(), e -> {
			table.getProperties().add(new Property());
			refresh();
		}));

		FlexTable refs = new FlexTable();
		refs.setText(0, 0, I18n.sourceProperty());
		refs.setText(0, 1, I18n.targetTableId());
		refs.setText(0, 2, I18n.targetProperty());
		refs.setText(0, 3, I18n.referenceType());
		row = 1;
		for (final Reference r : table.getReferences()) {
			refs.setWidget(row, 0, propertyBox(table, r.getSourceProperty(), r::setSourceProperty));
			Table target = null;
			String[] tableNames = new String[db.getTables().size()];
			int selected = -1;
			for (int i = 0; i < tableNames.length; i++) {
				Table t = db.getTables().get(i);
				tableNames[i] = t.getName();
				if (t.getId() == r.getTargetTableId()) {
					selected = i;
					target = t;
				}
			}
			refs.setWidget(row, 1, listBox(tableNames, selected, i -> {
				r.setTargetTableId(db.getTables().get(i).getId());
				refresh();
			}));
			if (target != null) {
				refs.setWidget(row, 2, propertyBox(target, r.getTargetProperty(), r::setTargetProperty));
			}
			// The kinds in this order are referenceType 0 to 3; the server reads 1 and 2.
			String[] kinds = { I18n.singleLinkTable(), I18n.listofTargetTable(), I18n.listofSourceTable(),
					I18n.listsOnBothTables() };
			refs.setWidget(row, 3, listBox(kinds, r.getReferenceType(), r::setReferenceType));
			refs.setWidget(row, 4, button(I18n.remove(), e -> {
				table.getReferences().remove(r);
				refresh();
			}));
			row++;
		}
		v.add(new Label(I18n.referencedTables()));
		v.add(refs);
		v.add(button(I18n.reference() + " " + I18n.add(), e -> {
			Reference r = new Reference();
			r.setSourceTableId(table.getId());
			table.getReferences().add(r);
			refresh();
		}));
		return caption(I18n.table() + " " + table.getId(), v);
	}

	private Widget platformView(final Database db, final Platform platform) {
		VerticalPanel v = new VerticalPanel();
		final TextBox path = new TextBox();
		path.setVisibleLength(50);
		path.setText(platform.getPath());
		path.addValueChangeHandler(e -> pathChanged(db, platform, e.getValue()));
		v.add(line(new Label(I18n.platformType()),
				listBox(names(PlatformTypeObject.values()), platform.getPlatformType() == null ? -1 : platform.getPlatformType().ordinal(),
						i -> platform.setPlatformType(PlatformTypeObject.values()[i])),
				new Label(I18n.path()), path,
				button(I18n.remove(), e -> {
					db.getPlatforms().remove(platform);
					refresh();
				})));
		FlexTable props = new FlexTable();
		props.setText(0, 0, I18n.name());
		props.setText(0, 1, I18n.value());
		int row = 1;
		for (final PlatformProperty pp : platform.getPlatformProperties()) {
			props.setWidget(row, 0, textBox(pp.getName(), pp::setName));
			TextBox value = textBox(pp.getValue(), pp::setValue);
			value.setVisibleLength(50);
			props.setWidget(row, 1, value);
			props.setWidget(row, 2, button(I18n.remove(), e -> {
				platform.getPlatformProperties().remove(pp);
				refresh();
			}));
			row++;
		}
		v.add(props);
		v.add(button(I18n.platformProperty() + " " + I18n.add(), e -> {
			platform.getPlatformProperties().add(new PlatformProperty());
			refresh();
		}));
		return caption(I18n.platform() + " " + platform.getId(), v);
	}

	/**
	 * The server suggests platform properties for the new path; a suggested name already present
	 * takes the suggested value.
	 */
	private void pathChanged(Database db, final Platform platform, String value) {
		platform.setPath(value);
		ServiceFacade.pathChanged(value, platform.getPlatformType(), db.getPlatforms(), new Callback<PlatformPropertyResult>() {
			@Override
			public void onSuccess(PlatformPropertyResult r) {
				ServiceFacade.showMessage(r.getMessage());
				if (r.getRes() == null) {
					return;
				}
				for (PlatformProperty suggested : r.getRes()) {
					PlatformProperty found = null;
					for (PlatformProperty pp : platform.getPlatformProperties()) {
						if (pp.getName() != null && pp.getName().equals(suggested.getName())) {
							found = pp;
						}
					}
					if (found == null) {
						platform.getPlatformProperties().add(suggested);
					} else {
						found.setValue(suggested.getValue());
					}
				}
				refresh();
			}
		});
	}

	private void editGroup(int id) {
		for (final PropertyValueGroup group : groups) {
			if (group.getId() == id) {
				ServiceFacade.loadPropertyValues(id, new Callback<PropertyValueResult>() {
					@Override
					public void onSuccess(PropertyValueResult r) {
						ServiceFacade.showMessage(r.getMessage());
						if (r.getRes() != null) {
							group.setPropertyvalues(r.getRes());
						}
						new PropertyValueGroupDialog(group, AppViewExt.this::loadGroups);
					}
				});
			}
		}
	}

	/**
	 * Adds the databases the server read to the app; they are stored on Save.
	 */
	private Callback<DatabaseResult> addDatabases(final DialogBox dialog) {
		return new Callback<DatabaseResult>() {
			@Override
			public void onSuccess(DatabaseResult r) {
				ServiceFacade.showMessage(r.getMessage());
				if (r.getRes() != null) {
					for (Database db : r.getRes()) {
						// extractSchema(dir, type) gives no database type; saveApp needs one.
						if (db.getType() == null) {
							db.setType(DatabaseTypesObject.values()[0]);
						}
					}
					app.getDatabases().addAll(r.getRes());
				}
				dialog.hide();
				refresh();
			}
		};
	}

	private void showLoadFromDatabase() {
		final DialogBox dialog = new DialogBox();
		dialog.setText(I18n.loadFromDatabase());
		final ListBox driver = new ListBox();
		ServiceFacade.refreshDrivers(new Callback<List<String>>() {
			@Override
			public void onSuccess(List<String> drivers) {
				for (String d : drivers) {
					driver.addItem(d);
				}
			}
		});
		final TextBox url = new TextBox();
		url.setVisibleLength(50);
		final TextBox username = new TextBox();
		final PasswordTextBox password = new PasswordTextBox();
		final TextBox dbName = new TextBox();
		FlexTable fields = new FlexTable();
		fields.setText(0, 0, I18n.jdbcDriver());
		fields.setWidget(0, 1, driver);
		fields.setText(1, 0, I18n.url());
		fields.setWidget(1, 1, url);
		fields.setText(2, 0, I18n.username());
		fields.setWidget(2, 1, username);
		fields.setText(3, 0, I18n.password());
		fields.setWidget(3, 1, password);
		fields.setText(4, 0, I18n.dbName());
		fields.setWidget(4, 1, dbName);
		VerticalPanel v = new VerticalPanel();
		v.add(fields);
		v.add(line(button(I18n.loadFromDatabase(), e -> ServiceFacade.extractSchema(driver.getSelectedValue(), url.getText(),
				username.getText(), password.getText(), dbName.getText(), addDatabases(dialog))),
				button(I18n.cancel(), e -> dialog.hide())));
		dialog.setWidget(v);
		dialog.center();
	}

	/**
	 * Reads the Java classes of a directory into a database; the platform type says which kind.
	 */
	private void showLoadFromDirectory() {
		final DialogBox dialog = new DialogBox();
		dialog.setText(I18n.loadFromDirectory());
		final TextBox directory = new TextBox();
		directory.setVisibleLength(50);
		final PlatformTypeObject[] type = { PlatformTypeObject.GWT_MODEL };
		VerticalPanel v = new VerticalPanel();
		v.add(line(new Label(I18n.directory()), directory));
		v.add(line(new Label(I18n.platformType()), listBox(names(PlatformTypeObject.values()), type[0].ordinal(),
				i -> type[0] = PlatformTypeObject.values()[i])));
		v.add(line(button(I18n.loadFromDirectory(), e -> ServiceFacade.extractSchema(directory.getText(), type[0],
				addDatabases(dialog))), button(I18n.cancel(), e -> dialog.hide())));
		dialog.setWidget(v);
		dialog.center();
	}

	private void showSwagger() {
		final DialogBox dialog = new DialogBox();
		dialog.setText("Swagger");
		VerticalPanel v = new VerticalPanel();
		v.add(new SwaggerWizzardView(dialog, this));
		v.add(button(I18n.cancel(), e -> dialog.hide()));
		dialog.setWidget(v);
		dialog.center();
	}

	private Widget propertyBox(Table table, int selectedId, Consumer<Integer> setId) {
		String[] names = new String[table.getProperties().size()];
		int selected = -1;
		for (int i = 0; i < names.length; i++) {
			names[i] = table.getProperties().get(i).getName();
			if (table.getProperties().get(i).getId() == selectedId) {
				selected = i;
			}
		}
		return listBox(names, selected, i -> setId.accept(table.getProperties().get(i).getId()));
	}

	static Button button(String html, ClickHandler handler) {
		return new Button(html, handler);
	}

	static Widget caption(String text, Widget content) {
		CaptionPanel c = new CaptionPanel(text);
		c.setContentWidget(content);
		return c;
	}

	static HorizontalPanel line(Widget... widgets) {
		HorizontalPanel h = new HorizontalPanel();
		h.setSpacing(4);
		for (Widget w : widgets) {
			h.add(w);
		}
		return h;
	}

	static TextBox textBox(String value, final Consumer<String> setter) {
		TextBox box = new TextBox();
		box.setText(value);
		box.addValueChangeHandler(e -> setter.accept(e.getValue()));
		return box;
	}

	static CheckBox checkBox(String label, boolean value, final Consumer<Boolean> setter) {
		CheckBox box = new CheckBox(label);
		box.setValue(value);
		box.addValueChangeHandler(e -> setter.accept(e.getValue()));
		return box;
	}

	/**
	 * A list of the given names; the setter gets the chosen index. -1 selects nothing.
	 */
	static ListBox listBox(String[] names, int selected, final Consumer<Integer> setter) {
		final ListBox box = new ListBox();
		for (String name : names) {
			box.addItem(name == null ? "" : name);
		}
		box.setSelectedIndex(selected);
		box.addChangeHandler(e -> setter.accept(box.getSelectedIndex()));
		return box;
	}

	static String[] names(Enum<?>[] values) {
		String[] names = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			names[i] = values[i].name();
		}
		return names;
	}

	private static String[] withFirst(String first, String[] rest) {
		String[] all = new String[rest.length + 1];
		all[0] = first;
		System.arraycopy(rest, 0, all, 1, rest.length);
		return all;
	}
}
