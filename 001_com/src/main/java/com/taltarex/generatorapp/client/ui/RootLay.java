package com.taltarex.generatorapp.client.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.xhr.client.AbstractProgressHandler;
import com.google.gwt.xhr.client.FormData;
import com.google.gwt.xhr.client.XMLHTTPRequest2;
import com.google.gwt.xhr.client.XMLHttpRequest;
import com.taltarex.generatorapp.client.i18n.I18n;
import com.taltarex.generatorapp.client.ui.ServiceFacade.Callback;
import com.taltarex.generatorapp.client.ui.ext.AppViewExt;
import com.taltarex.generatorapp.shared.model.App;
import com.taltarex.generatorapp.shared.model.AppResult;
import com.taltarex.generatorapp.shared.model.LicenceResult;

import java.util.function.Consumer;

/**
 * The main screen: a title bar with the licence dialog, a message line, and below either the app
 * list or the editor of one app.
 */
public class RootLay extends Composite {

	private static final int PAGE = 10;

	private final Label message = new Label();
	private final SimplePanel content = new SimplePanel();
	private int offset;

	public RootLay() {
		VerticalPanel panel = new VerticalPanel();
		panel.setSpacing(6);
		initWidget(panel);

		HorizontalPanel top = new HorizontalPanel();
		top.setSpacing(6);
		top.add(new HTML("<h2>" + I18n.generateAppTitle() + "</h2>"));
		top.add(button(I18n.licence(), e -> showLicence()));
		panel.add(top);
		message.getElement().getStyle().setColor("#b00");
		panel.add(message);
		panel.add(content);
		showAppList();
	}

	public void showMessage(String text) {
		message.setText(text == null ? "" : text);
	}

	/**
	 * The apps page by page, newest first.
	 */
	public void showAppList() {
		ServiceFacade.loadApps(offset, new Callback<AppResult>() {
			@Override
			public void onSuccess(AppResult result) {
				showMessage(result.getMessage());
				showApps(result);
			}
		});
		showApps(new AppResult());
	}

	private void showApps(AppResult result) {
		VerticalPanel list = new VerticalPanel();
		HorizontalPanel bar = new HorizontalPanel();
		bar.setSpacing(4);
		Button add = button(I18n.add(), e -> showEditor(new App()));
		bar.add(add);
		bar.add(button(I18n.importApp(), e -> showImport()));
		long count = result.getCount();
		bar.add(button("&lt;", e -> {
			offset = Math.max(0, offset - PAGE);
			showAppList();
		}));
		bar.add(new Label((count == 0 ? 0 : offset + 1) + " - " + Math.min(offset + PAGE, count) + " / " + count));
		bar.add(button("&gt;", e -> {
			if (offset + PAGE < count) {
				offset += PAGE;
				showAppList();
			}
		}));
		list.add(bar);

		FlexTable table = new FlexTable();
		table.setCellSpacing(4);
		table.setText(0, 0, I18n.appId());
		table.setText(0, 1, I18n.name());
		table.setText(0, 2, I18n.database());
		int row = 1;
		for (final App app : result.getRes()) {
			final int id = app.getId();
			table.setText(row, 0, String.valueOf(id));
			Anchor open = new Anchor(app.getName() == null ? "" : app.getName());
			open.addClickHandler(e -> openApp(id));
			table.setWidget(row, 1, open);
			table.setText(row, 2, I18n.countDatabase().replace("{0}", String.valueOf(app.getCountDatabase())));
			table.setWidget(row, 3, button(I18n.copy(), e -> ServiceFacade.copyApp(id, reload())));
			table.setWidget(row, 4, button(I18n.remove(), e -> ServiceFacade.deleteApp(id, reload())));
			table.setWidget(row, 5, button(I18n.exportApp(), e -> ServiceFacade.exportApp(id, new Callback<AppResult>() {
				@Override
				public void onSuccess(AppResult r) {
					// The server writes the file and answers null.
					showMessage(I18n.exportApp() + ": " + app.getName());
				}
			})));
			table.setWidget(row, 6, button(I18n.generate(), e -> ServiceFacade.generate(app, answer())));
			table.setWidget(row, 7, button(I18n.sync(), e -> ServiceFacade.sync(id, answer())));
			table.setWidget(row, 8, new Anchor(I18n.automate(), ServiceFacade.automateURL(id), "_blank"));
			row++;
		}
		list.add(table);
		content.setWidget(list);
	}

	/**
	 * Shows the server's message, or else the app list again.
	 */
	private Callback<AppResult> reload() {
		return new Callback<AppResult>() {
			@Override
			public void onSuccess(AppResult r) {
				if (r.getMessage() != null) {
					showMessage(r.getMessage());
				} else {
					showAppList();
				}
			}
		};
	}

	private Callback<AppResult> answer() {
		return new Callback<AppResult>() {
			@Override
			public void onSuccess(AppResult r) {
				showMessage(r.getMessage());
			}
		};
	}

	public void openApp(int id) {
		ServiceFacade.loadAppFully(id, new Callback<AppResult>() {
			@Override
			public void onSuccess(AppResult r) {
				showMessage(r.getMessage());
				if (r.getRes() != null && r.getRes().size() > 0) {
					showEditor(r.getRes().get(0));
				}
			}
		});
	}

	/**
	 * The server does not send back the id of a new app; the newest app is first in the list.
	 */
	public void openNewestApp() {
		offset = 0;
		ServiceFacade.loadApps(0, new Callback<AppResult>() {
			@Override
			public void onSuccess(AppResult r) {
				showMessage(r.getMessage());
				if (r.getRes() != null && r.getRes().size() > 0) {
					openApp(r.getRes().get(0).getId());
				}
			}
		});
	}

	public void showEditor(App app) {
		content.setWidget(new AppViewExt(app));
	}

	private void showLicence() {
		final DialogBox dialog = new DialogBox();
		dialog.setText(I18n.licence());
		VerticalPanel panel = new VerticalPanel();
		panel.setSpacing(4);
		final Label current = new Label(I18n.current_licence().replace("{0}", ""));
		panel.add(current);
		final Callback<LicenceResult> show = new Callback<LicenceResult>() {
			@Override
			public void onSuccess(LicenceResult r) {
				current.setText(I18n.current_licence().replace("{0}", r.getMessage() + " " + r.getVersion()));
			}
		};
		ServiceFacade.loadVersion(show);
		panel.add(new Label(I18n.licence_key()));
		final TextBox key = new TextBox();
		key.setVisibleLength(40);
		panel.add(key);
		HorizontalPanel buttons = new HorizontalPanel();
		buttons.setSpacing(4);
		buttons.add(button(I18n.activate(), e -> ServiceFacade.activate(key.getText(), show)));
		buttons.add(button(I18n.cancel(), e -> dialog.hide()));
		panel.add(buttons);
		dialog.setWidget(panel);
		dialog.center();
	}

	/**
	 * Sends the chosen file's text to ImportServlet as the multipart field "uploadfile". Its answer
	 * is empty when the app was imported, else the error.
	 */
	private void showImport() {
		final DialogBox dialog = new DialogBox();
		dialog.setText(I18n.importApp());
		VerticalPanel panel = new VerticalPanel();
		panel.setSpacing(4);
		panel.add(new Label(I18n.selectFile()));
		final FileUpload file = new FileUpload();
		panel.add(file);
		HorizontalPanel buttons = new HorizontalPanel();
		buttons.setSpacing(4);
		buttons.add(button(I18n.importApp(), e -> readText(file.getElement(), text -> {
			FormData data = FormData.create();
			data.append("uploadfile", text);
			XMLHTTPRequest2 request = new XMLHTTPRequest2();
			request.open("POST", ServiceFacade.importURL());
			request.setProgressChangeHandler(new AbstractProgressHandler() {
				@Override
				public void onLoad(XMLHttpRequest xhr) {
					dialog.hide();
					if (xhr.getStatus() != 200) {
						showMessage(I18n.importApp() + ": " + xhr.getStatus() + " " + xhr.getStatusText());
					} else if (!xhr.getResponseText().isEmpty()) {
						showMessage(xhr.getResponseText());
					} else {
						showAppList();
					}
				}

				@Override
				public void onError(XMLHttpRequest xhr) {
					showMessage(I18n.importApp() + ": " + xhr.getStatus() + " " + xhr.getStatusText());
				}
			});
			request.send(data);
		})));
		buttons.add(button(I18n.cancel(), e -> dialog.hide()));
		panel.add(buttons);
		dialog.setWidget(panel);
		dialog.center();
	}

	private static Button button(String html, ClickHandler handler) {
		return new Button(html, handler);
	}

	/**
	 * Reads the first chosen file as text. With no file chosen the text is "undefined", which
	 * ImportServlet answers with "Please, select file".
	 */
	private static native void readText(Element input, Consumer<String> done) /*-{
		var file = input.files[0];
		if (!file) {
			done.@java.util.function.Consumer::accept(Ljava/lang/Object;)(String(file));
			return;
		}
		var reader = new FileReader();
		reader.onload = $entry(function() {
			done.@java.util.function.Consumer::accept(Ljava/lang/Object;)(reader.result);
		});
		reader.readAsText(file);
	}-*/;
}
