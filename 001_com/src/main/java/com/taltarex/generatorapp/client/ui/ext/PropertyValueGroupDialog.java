package com.taltarex.generatorapp.client.ui.ext;


import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.taltarex.generatorapp.client.i18n.I18n;
import com.taltarex.generatorapp.client.ui.ServiceFacade;
import com.taltarex.generatorapp.client.ui.ServiceFacade.Callback;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.PropertyValueGroup;
import com.taltarex.generatorapp.shared.model.PropertyValueGroupResult;

/**
 * The value group (enum type) of properties with its values. Save stores the group and replaces
 * its values on the server; then the given action runs.
 */
public class PropertyValueGroupDialog extends DialogBox {

	private final PropertyValueGroup group;
	private final Runnable done;
	private final VerticalPanel panel = new VerticalPanel();

	public PropertyValueGroupDialog(PropertyValueGroup group, Runnable done) {
		this.group = group;
		this.done = done;
		setText(I18n.propertyvaluegroup());
		setWidget(panel);
		refresh();
		center();
	}

	private void refresh() {
		panel.clear();
		panel.add(AppViewExt.line(new Label(I18n.name()), AppViewExt.textBox(group.getName(), group::setName)));
		FlexTable values = new FlexTable();
		values.setText(0, 0, I18n.name());
		values.setText(0, 1, I18n.value());
		values.setText(0, 2, I18n.type());
		int row = 1;
		for (final PropertyValue pv : group.getPropertyValues()) {
			values.setWidget(row, 0, AppViewExt.textBox(pv.getName(), pv::setName));
			values.setWidget(row, 1, AppViewExt.textBox(pv.getValue(), pv::setValue));
			values.setWidget(row, 2, AppViewExt.listBox(AppViewExt.names(PropertyTypeObject.values()),
					pv.getType() == null ? -1 : pv.getType().ordinal(), pv::setType));
			values.setWidget(row, 3, AppViewExt.button(I18n.remove(), e -> {
				group.getPropertyValues().remove(pv);
				refresh();
			}));
			row++;
		}
		panel.add(new Label(I18n.property_value()));
		panel.add(values);
		panel.add(AppViewExt.button(I18n.propertyValue() + " " + I18n.add(), e -> {
			PropertyValue pv = new PropertyValue();
			pv.setType(PropertyTypeObject.String.ordinal());
			group.getPropertyValues().add(pv);
			refresh();
		}));
		Button remove = AppViewExt.button(I18n.remove(), e -> ServiceFacade.deletePropertyValueGroup(group.getId(), closing()));
		remove.setVisible(group.getId() != 0);
		panel.add(AppViewExt.line(AppViewExt.button(I18n.save(), e -> ServiceFacade.savePropertyValueGroup(group, closing())),
				remove, AppViewExt.button(I18n.cancel(), e -> hide())));
	}

	private Callback<PropertyValueGroupResult> closing() {
		return new Callback<PropertyValueGroupResult>() {
			@Override
			public void onSuccess(PropertyValueGroupResult r) {
				ServiceFacade.showMessage(r.getMessage());
				hide();
				done.run();
			}
		};
	}
}
