/*
 * Builds the HTML text of an Angular page for one table. render picks one of three layouts by
 * theme, and each emits a list view of the rows, paging controls, an edit form for the selected
 * record and an add button. Labels are {{transss.<key>}} lookups, and the generator adds the keys
 * it uses to a reserved-word set supplied through setReservedWords. That set is held by reference,
 * so the caller sees every addition. setReservedWords must be called before render, which writes
 * to the set at once. Only the Material layout goes through the overridable writeColumn and
 * writeFormField hooks.
 */
package com.taltarex.generatorapp.server.obf.gen.template;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.server.obf.gen.template2.TableTemplate;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.Set;

public class TableTemplateGenerator extends TableTemplate{
	/**
	 * Theme name tested by isBootstrapTheme and isSqTheme; null selects the Bootstrap layout.
	 */
	private String theme;
	/**
	 * Collects translation keys; it stays null until setReservedWords is called, so render throws
	 * a NullPointerException if called first.
	 */
	private Set<String> reservedWords;

	public TableTemplateGenerator(final File baseDir, final Table table,
			final String theme) {
		super(baseDir, table);
		this.theme = theme;
	}

	@Override
	protected final String render() {
		// Seeds the set with every property key and the fixed command, button and paging keys
		// before any layout runs, so all three layouts report the same base keys even though the
		// SQ layout emits no delete, edit or paging labels.
		for (final Property prop : table.getProperties()) {
			this.reservedWords
					.add(JavaEntityGenerator2.toCamelCase(prop.getName()));

		}

		this.reservedWords.add("delete");
		this.reservedWords.add("command");
		this.reservedWords.add("add");
		this.reservedWords.add("edit");
		this.reservedWords.add("first_page");
		this.reservedWords.add("previous_page");
		this.reservedWords.add("next_page");
		this.reservedWords.add("last_page");

		this.reservedWords.add("save");
		this.reservedWords.add("cancel");
		final StringBuilder sb = new StringBuilder();
		// Bootstrap is tested first, so a null theme, which both predicates accept, gets the
		// Bootstrap layout. "UITheme_SQ-UI" gets SQ, and any other string falls through to the
		// Material table.
		if (TableTemplateGenerator.isBootstrapTheme(this.theme)) {
			writeBootstrapTemplate(sb, this.table);
		} else if(TableTemplateGenerator.isSqTheme(this.theme)){
			writeSqTemplate(sb, this.table);
		}
		 else {
			writeTableTemplate(sb, this.table);
		}

		return sb.toString();
	}

	/**
	 * Keeps the given set itself rather than a copy, so keys added during render land in the
	 * caller's set; returns this for chaining.
	 */
	public final FileTemplate setReservedWords(final Set<String> r) {
		this.reservedWords = r;
		return this;
	}

	/**
	 * The table renders while selected<Class> is falsy and the form while it is truthy, so that
	 * one component field switches between list view and edit view.
	 */
	private void writeTableTemplate(final StringBuilder sb, final Table table) {
		sb.append("<div class=\"mat-app-background basic-container\">\n");
		
		// generating table
		sb.append("  <table *ngIf=\"!selected"
				+ JavaEntityGenerator2.toClassName(table.getName())
				+ "\" mat-table [dataSource]=\""
				+ JavaEntityGenerator2.pluralizeAs(table.getName(),false)
				+ ".list\" class=\"mat-elevation-z8\">\n");

		// One matColumnDef per property through the overridable hook; the ids must match names in
		// the component's displayedColumns, which the template only references.
		for (final Property prop : table.getProperties()) {
			writeColumn(sb, prop);

		}

		// Each one-to-many reference gets a column keyed count<RefClass>, and that key is also
		// recorded as reserved. Clicking a cell calls a component method named from the table's
		// camel-case name followed by the reference's pluralized name, passing the row element.
		for (final Table ref : table.getOneToManyReferences()) {
			this.reservedWords.add("count"
					+ JavaEntityGenerator2.toClassName(ref.getName()));
			sb.append("  \n");

			sb.append("    <ng-container matColumnDef=\"count"
					+ JavaEntityGenerator2.toClassName(ref.getName()) + "\">\n");
			sb.append("        <th mat-header-cell *matHeaderCellDef> {{transss.count"
					+ JavaEntityGenerator2.toClassName(ref.getName())
					+ "}} </th>\n");
			sb.append("        <td mat-cell *matCellDef=\"let element\" (click)=\""
					+ JavaEntityGenerator2.toCamelCase(table.getName())
					+ JavaEntityGenerator2.pluralizeAs(ref.getName(),true)
					+ "(element)\"> {{element.count"
					+ JavaEntityGenerator2.toClassName(ref.getName())
					+ "}} </td>\n");
			sb.append("      </ng-container>\n");
		
		}
		
		// Fixed commands column whose links pass the row element to removeRecord and onSelect.
		sb.append("    <ng-container matColumnDef=\"commands\">\n");
		sb.append("      <th mat-header-cell *matHeaderCellDef> {{transss.commands}} </th>\n");
		sb.append("      <td mat-cell *matCellDef=\"let element\">\n");
		sb.append("        <a (click)=\"removeRecord(element)\" mat-button color=\"warn\">{{transss.delete}}</a>\n");
		sb.append("        &nbsp;\n");
		sb.append("        <a (click)=\"onSelect(element)\" mat-button color=\"primary\">{{transss.edit}}</a>\n");
		sb.append("      </td>\n");	
		
		sb.append("    </ng-container>\n");
		sb.append("\n");
		// Angular Material renders columns in the order given by displayedColumns, so a column
		// defined above but absent from that list does not appear.
		sb.append("    <tr mat-header-row *matHeaderRowDef=\"displayedColumns\"></tr>\n");
		sb.append("    <tr mat-row *matRowDef=\"let row; columns: displayedColumns;\"></tr>\n");


		sb.append("  </table>\n");
		
		sb.append("\n");
		// generating form
		sb.append("  <form *ngIf=\"selected"
				+ JavaEntityGenerator2.toClassName(table.getName()) + "\" class=\"mat-elevation-z8\">\n");
		sb.append("      <div class=\"basic-container\">\n");
		for (final Property prop : table.getProperties()) {
			writeFormField(sb, table, prop);
		}
		
		sb.append("    <div>\n");
		sb.append("      <button mat-flat-button (click)=\"save()\">{{transss.save}}</button>&nbsp;\n");
		sb.append("    \t <button mat-flat-button (click)=\"cancel()\">{{transss.cancel}}</button>\n");
		sb.append("    </div>\n");
		sb.append("<div>\n");
		sb.append("</div>\n");
		sb.append("</div>\n");
		
		
		sb.append("  </form>\n");
		
		sb.append("\n");
		sb.append("  <p *ngIf=\"!selected"
				+ JavaEntityGenerator2.toClassName(table.getName()) + "\" style=\"padding-top: 20px\">\n");
		sb.append("   \n");
		
				
		// Each paging button passes its index, 0 to 3, and the list's count to the component's
		// isVisible, which decides whether it shows; lastPage also receives the count.
		sb.append("    <button class=\"mat-flat-button mat-primary\" *ngIf=\"isVisible(0, "+JavaEntityGenerator2.pluralizeAs(table.getName(),false)+".count)\" (click)=\"firstPage()\">{{transss.first_page}}</button>\n");
		sb.append("    <button class=\"mat-flat-button mat-primary\" *ngIf=\"isVisible(1, "+JavaEntityGenerator2.pluralizeAs(table.getName(),false)+".count)\" (click)=\"previousPage()\">{{transss.previous_page}}</button>\n");
		sb.append("    \n");
		
		sb.append("    <button class=\"mat-flat-button mat-primary\" *ngIf=\"isVisible(2, "+JavaEntityGenerator2.pluralizeAs(table.getName(),false)+".count)\" (click)=\"nextPage()\">{{transss.next_page}}</button>\n");
		sb.append("    <button class=\"mat-flat-button mat-primary\" *ngIf=\"isVisible(3, "+JavaEntityGenerator2.pluralizeAs(table.getName(),false)+".count)\" (click)=\"lastPage("+JavaEntityGenerator2.pluralizeAs(table.getName(),false)+".count)\">{{transss.last_page}}</button>\n");
		sb.append("  \n");
		sb.append("  </p>\n");
		
		
		sb.append("  <p *ngIf=\"!selected"
				+ JavaEntityGenerator2.toClassName(table.getName()) + "\">\n");
		// The add button calls add<Class>() and appears only in list view.
		sb.append("    <button mat-fab color=\"primary\" (click)=\"add"+JavaEntityGenerator2.toClassName(table.getName())+"()\" style=\"font-size:25px;float:right;position: relative;bottom: 5px;right: 5px\">{{transss.add}}</button>&nbsp;\n");
		sb.append("  </p>\n");

	}

	/**
	 * Writes one Material input whose placeholder key, ngModel path and name attribute all come
	 * from the property's camel-case name. The name attribute is needed because Angular requires
	 * it for ngModel inside a form.
	 */
	protected void writeFormField(final StringBuilder sb, final Table table,
			final Property prop) {
		sb.append("      <div>\n");
		sb.append("        <mat-form-field>\n");
		sb
				.append("          <input matInput placeholder=\"{{transss."
						+ JavaEntityGenerator2.toCamelCase(prop.getName())
						+ "}}\"  [(ngModel)]=\"selected"
						+ JavaEntityGenerator2.toClassName(table.getName())
						+ "." + JavaEntityGenerator2.toCamelCase(prop.getName())
						+ "\" name=\""+ JavaEntityGenerator2.toCamelCase(prop.getName())+"\">\n");
		sb.append("        </mat-form-field>\n");
		sb.append("      </div>\n");
	}

	/**
	 * The column id, header key and cell field all use the property's camel-case name. For
	 * example, a name converting to firstName yields matColumnDef firstName, header
	 * transss.firstName and cell element.firstName.
	 */
	protected void writeColumn(final StringBuilder sb, final Property prop) {
		sb
				.append("    <ng-container matColumnDef=\""
						+ JavaEntityGenerator2.toCamelCase(prop.getName())
						+ "\">\n");
		sb
				.append("      <th mat-header-cell *matHeaderCellDef> {{transss."
						+ JavaEntityGenerator2.toCamelCase(prop.getName())
						+ "}} </th>\n");
		sb
				.append("      <td mat-cell *matCellDef=\"let element\"> {{element."
						+ JavaEntityGenerator2.toCamelCase(prop.getName())
						+ "}} </td>\n");
		sb.append("    </ng-container>\n");
		sb.append("\n");
		

	}

	/**
	 * Returns true for null as well as the exact SQ name, so for null the order of checks in
	 * render decides the layout.
	 */
	public static boolean isSqTheme(final String theme) {
		if (theme == null || theme.equals("UITheme_SQ-UI")) {
			return true;
		}
		return false;
	}

	public static boolean isBootstrapTheme(final String theme) {
		if (theme == null || theme.equals("UITheme_Bootstrap")) {
			return true;
		}
		return false;
	}

	/**
	 * The datatable block renders whenever the plural list variable is not null, builds header
	 * cells from displayedColumns entries with name and canBeSortedAgainst, and sends sort clicks
	 * to sortResourceItemsByColumn.
	 */
	private void writeSqTemplate(final StringBuilder sb, final Table table) {
		sb.append("<div *ngIf=\"" + JavaEntityGenerator2.pluralizeAs(table.getName(),false) + " != null\">\n");
		sb.append("\t\n");
		sb.append("\t<sq-datatable>\n");
		sb.append("\t\t<ng-template sq-datatable-header>\n");
		sb.append("\t\t\t<tr>\n");
		sb.append("\t\t\t\t<th sq-datatable-column\n");
		sb.append("\t\t\t\t\t\t*ngFor=\"let column of displayedColumns\"\n");
		sb.append("\t\t\t\t\t\t[name]=\"column.name\"\n");
		sb.append("\t\t\t\t\t\t[isSortable]=\"column.canBeSortedAgainst\"\n");
		sb.append("\t\t\t\t\t\t(onSortClicked)=\"sortResourceItemsByColumn($event)\" >\n");
		sb.append("\t\t\t\t</th>\n");
		sb.append("\t\t\t</tr>\n");
		sb.append("\t\t</ng-template>\n");
		sb.append("\n");
		sb.append("\t\t<ng-template sq-datatable-body>\n");
		// Clicking a row passes its rowItem to onSelect, which is how a record becomes selected in
		// this layout.
		sb.append("\t\t\t<tr sq-datatable-row (click)=\"onSelect(rowItem)\"\n");
		sb.append("\t\t\t\t\t*ngFor=\"let rowItem of "
						+ JavaEntityGenerator2.pluralizeAs(table.getName(),false) + ".list\"\n");
		sb.append("\t\t\t\t\t[rowItem]=\"rowItem\"\n");
		sb.append("\t\t\t\t\tclass=\"row\">\n");
		sb.append("\t\t\t</tr>\n");
		sb.append("\t\t</ng-template>\n");
		sb.append("\t</sq-datatable>\n");
		sb.append("</div>\n");
		sb.append("\n");
		sb.append("<div  *ngIf=\""+JavaEntityGenerator2.pluralizeAs(table.getName(),false)+" != null\" style=\"text-align: center;\">{{pagingText}}</div>\n");
		// The form block renders while selected<Class> is non-null; otherwise the #add template
		// defined at the end takes its place.
		sb.append("<div *ngIf=\"selected"
						+ JavaEntityGenerator2.toClassName(table.getName())
						+ " != null;else add\">\n");
		sb.append("\n");
		// Reactive form: controls are looked up in the component's <camel>Form group by each
		// property's camel-case name, so that group needs a control for every property.
		sb.append("<form [formGroup]=\""
				+ JavaEntityGenerator2.toCamelCase(table.getName())
				+ "Form\" class=\"sq\">\n");

		for (final Property prop : table.getProperties()) {
			sb.append("<div>\n");
			// The control kind follows the property type: Bool gets a checkbox, ENUM gets a
			// dropdown whose options come from component fields named after the property, and any
			// other type gets a text input.
			if (prop.getType().equals(PropertyTypeObject.Bool)) {
				sb.append("  <sq-checkbox controlLabel=\"{{transss."
								+ JavaEntityGenerator2.toCamelCase(prop
										.getName()) + "}}\" formControlName=\""
								+ JavaEntityGenerator2.toCamelCase(prop.getName()) + "\""
								+ "></sq-checkbox>\n");
				

			} else if (prop.getType().equals(PropertyTypeObject.ENUM)) {
				sb.append("  <sq-dropdown  [options]=\""
								+ JavaEntityGenerator2.toCamelCase(prop.getName())
								+ "DropdownOptions\" formControlName=\""
								+ JavaEntityGenerator2.toCamelCase(prop.getName())
								+ "\" [options]=\""
								+ JavaEntityGenerator2.toCamelCase(prop.getName())
								+ "dropdownOptions\" controlLabel=\"{{transss."
								+ JavaEntityGenerator2.toCamelCase(prop.getName())
								+ "}}\" controlPlaceholder=\"{{transss."
								+ JavaEntityGenerator2.toCamelCase(prop
										.getName()) + "}}\">\n");
				sb.append("</sq-dropdown>\n");

			} else {
				sb.append("  <sq-input formControlName=\""
								+ JavaEntityGenerator2.toCamelCase(prop.getName())
								+ "\" controlLabel=\"{{transss."
								+ JavaEntityGenerator2.toCamelCase(prop.getName())
								+ "}}\" controlPlaceholder=\"{{transss."
								+ JavaEntityGenerator2.toCamelCase(prop
										.getName()) + "}}\">\n");
				sb.append("</sq-input>\n");
			}
			sb.append("</div>\n");
		}
		sb.append("<div> <span></span>\n");
		sb.append("\t<sq-button (click)=\"save()\">{{transss.save}}</sq-button>\n");
		sb.append("\t<span></span>\n");
		sb.append("<sq-button (click)=\"cancel()\">{{transss.cancel}}</sq-button> \n");
		sb.append("<span></span></div>\n");
		sb.append("</form>\n");
		sb.append("</div>\n");

		sb.append("<ng-template #add>\n");
		sb.append("\t<sq-button (click)=\"add"
				+ JavaEntityGenerator2.toClassName(table.getName()) + "()\">{{transss.add}}</sq-button>\n");
		sb.append("</ng-template>\n");

		// Records the button keys this layout emits; a Set holds each key once, so keys already
		// seeded by render are unchanged.
		this.reservedWords.add("cancel");
		this.reservedWords.add("save");
		this.reservedWords.add("add");

	}

	
	/**
	 * Emits a striped table with a header row and one data row per list item, a separate paging
	 * table and a paging text line. After those come a horizontal form and an add button used as
	 * the else-branch template.
	 */
	private void writeBootstrapTemplate(final StringBuilder sb, final Table table) {
		// generating table
		sb.append("<table class=\""+ JavaEntityGenerator2.pluralizeAs(table.getName(),true)
				+ " table table-striped\">\n");
		sb.append("<tr *ngIf=\"!selected"
				+ JavaEntityGenerator2.pluralizeAs(table.getName(),true) + "\">\n");
		for (final Property prop : table.getProperties()) {
			sb.append("\t\t<th>{{transss."
					+ JavaEntityGenerator2.toCamelCase(prop.getName())
					+ "}}</th>\n");
			// Property keys are recorded again here; the Set keeps a single copy of each.
			this.reservedWords.add(JavaEntityGenerator2.toCamelCase(prop
					.getName()));
		}
		sb
				.append("  <th>{{transss.delete}}</th>\n");
		sb.append("  </tr>\n");
		// The loop variable takes the table's camel-case name, and the same identifier is passed
		// to onSelect and removeRecord from the cells below.
		sb.append("  <tr *ngFor=\"let "
				+ JavaEntityGenerator2.toCamelCase(table.getName())
				+ " of " + JavaEntityGenerator2.pluralizeAs(table.getName(),false) + ".list\">\n");
		for (final Property prop : table.getProperties()) {
			sb.append("\t\t<td (click)=\"onSelect("+JavaEntityGenerator2.toCamelCase(table.getName())+")\">{{"
					+ JavaEntityGenerator2.toCamelCase(table.getName()) + "."
					+ JavaEntityGenerator2.toCamelCase(prop.getName()) + "}}</td>\n");
			
		}
		sb
				.append("\t\t<td (click)=\"removeRecord("+JavaEntityGenerator2.toCamelCase(table.getName())+")\" class=\"btn btn-danger\">{{transss.delete}}</td>\n");
		this.reservedWords.add("delete");
		sb.append("  </tr>\n");
		sb.append("</table>\n");
		
		sb.append("\n");
		// The paging row passes indexes 0 to 3 and the list count to isVisible, matching the
		// Material layout's calls.
		sb.append("<table class=\"table\" *ngIf=\"!selected"
				+ JavaEntityGenerator2.pluralizeAs(table.getName(),true) + "\">\n");
		
		sb.append("<tr>\n");
		sb.append("<td *ngIf=\"isVisible(0, "+JavaEntityGenerator2.pluralizeAs(table.getName(),false)+".count)\" (click)=\"firstPage()\">{{transss.first_page}}</td>\n");
		sb.append("<td *ngIf=\"isVisible(1, "+JavaEntityGenerator2.pluralizeAs(table.getName(),false)+".count)\" (click)=\"previousPage()\">{{transss.previous_page}}</td>\n");
		sb.append("\n");
		sb.append("<td *ngIf=\"isVisible(2, "+JavaEntityGenerator2.pluralizeAs(table.getName(),false)+".count)\" (click)=\"nextPage()\">{{transss.next_page}}</td>\n");
		sb
				.append("<td *ngIf=\"isVisible(3, "+JavaEntityGenerator2.pluralizeAs(table.getName(),false)+".count)\" (click)=\"lastPage("+JavaEntityGenerator2.pluralizeAs(table.getName(),false)+".count)\">{{transss.last_page}}</td>\n");
		sb.append("\n");
		sb.append("</tr>\n");
		sb.append("</table>\n");
		sb.append("\n");
		sb.append("<div  *ngIf=\"!selected"
				+ JavaEntityGenerator2.pluralizeAs(table.getName(),true) + "\" style=\"text-align: center;\">{{pagingText}}</div>\n");
		
		this.reservedWords.add("first_page");
		this.reservedWords.add("previous_page");
		this.reservedWords.add("next_page");
		this.reservedWords.add("last_page");
		// The form renders while selected<Class> is truthy; otherwise the #add ng-template below
		// fills its place.
		sb.append("<div *ngIf=\"selected"
				+ JavaEntityGenerator2.toClassName(table.getName()) + ";else add\">\n");
		sb.append("\n");
		sb.append("<form class=\"form-horizontal\">\n");
		// Each input binds two-way through ngModel into the selected record, with a name attribute
		// equal to the property key, as ngModel inside a form requires.
		for (final Property prop : table.getProperties()) {
			sb.append("<div class=\"form-group\">\n");
			sb.append("  <label class=\"col-sm-2 control-label\">{{transss."
					+ JavaEntityGenerator2.toCamelCase(prop.getName())
					+ "}}:\n");
			sb.append("  </label>\n");
			sb
					.append("  <div class=\"col-sm-10\">\n   <input class=\"form-control\"  [(ngModel)]=\"selected"
							+ JavaEntityGenerator2.toClassName(table.getName())
							+ "."
							+ JavaEntityGenerator2.toCamelCase(prop.getName())
							+ "\" name=\""
							+ JavaEntityGenerator2.toCamelCase(prop.getName())
							+ "\" placeholder=\"{{transss."
							+ JavaEntityGenerator2.toCamelCase(prop.getName())
							+ "}}\">\n");
			
			sb.append(" </div>\n");
			sb.append("</div>\n");
		}
		
		sb.append("<div> <span class=\"col-sm-1\"></span>\n");
		sb.append("\t<button class=\"col-sm-4 btn btn-success\" (click)=\"save()\">{{transss.save}}</button>\n");
		sb.append("\t<span class=\"col-sm-2\"></span>\n<button class=\"col-sm-4 btn btn-warning\" (click)=\"cancel()\">{{transss.cancel}}</button> \n");
		sb.append("<span class=\"col-sm-1\"></span></div>\n");

		if (!this.reservedWords.contains("save")) {
			this.reservedWords.add("save");
		}
		if (!this.reservedWords.contains("cancel")) {
			this.reservedWords.add("cancel");
		}
		sb.append("</form>\n</div>\n");
		// Target of the else branch above: it renders when no record is selected, and its button
		// calls add<Class>().
		sb.append("<ng-template #add>\n");
		sb.append("\t<button class=\"btn btn-info\" (click)=\"add"
				+ JavaEntityGenerator2.toClassName(table.getName()) + "()\">{{transss.add}}</button>\n");
		sb.append("</ng-template>\n");

		if (!this.reservedWords.contains("add")) {
			this.reservedWords.add("add");
		}

	}
}
