/*
 * Generates the HTML template for one table's Angular component, written with NativeScript layout
 * tags such as ListView, FlexboxLayout and TextField. The constructor copies directory names, AJAX
 * base paths and the i18n file name from the platform properties into the AngularGenerator
 * settings, each under a fixed property name. writeComponentHtml builds a record list, paging
 * labels, an edit form and an add button. It also records in the inherited translationKeys every
 * key that its transss bindings use. The markup binds to members that the generated component
 * class has to provide: onItemTap, onSelect, removeRecord, isVisible, the four paging methods,
 * save, cancel and pagingText.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class AngularComponentGenerator extends AngularGenerator {
    public AngularComponentGenerator(Database database, File sourceDir, List<PlatformProperty> platformProperties, Task task) {
        super(database, sourceDir, platformProperties, task);
        setModelDir(findPlatformValue("modelRelativeSubdirectory", platformProperties));
        setServiceDir(findPlatformValue("serviceRelativeSubdirectory", platformProperties));
        setUiDir(findPlatformValue("uiRelativeSubdirectory", platformProperties));
        setServerBase(findPlatformValue("ajaxServerBase", platformProperties));
        setListBase(findPlatformValue("ajaxListBase", platformProperties));
        setDeleteBase(findPlatformValue("ajaxDeleteBase", platformProperties));
        setEditBase(findPlatformValue("ajaxEditBase", platformProperties));
        setI18nFile(findPlatformValue("i18nFile", platformProperties));
    }
    @Override
    protected final void writeServiceSpec(File dir, Table table) {

    }
    @Override
    protected final void writeComponentSpec(File dir, Table table, StringBuilder sb) {

    }
    
    /**
     * Appends to the builder it is given rather than to a new one, so any text the caller has
     * already put in sb lands at the start of the file. Sections follow in a fixed order: record
     * list, paging bar, paging text, edit form, and then the add template that the edit form's
     * else branch refers to.
     */
    @Override
    protected final void writeComponentHtml(File dir, Table table, StringBuilder sb) throws IOException {
        
        // The component must expose a field named as the plural table name (pluralizeAs), holding
        // both list and count, because the list and the paging links bind to it.
        sb.append("<ListView [items]=\"").append(pluralizeAs(table.getName(), false)).append(".list\" (itemTap)=\"onItemTap($event)\" class=\"list-group\"> ");
        // The let- variable is named after the camel-cased table name. The labels below pass it to
        // onSelect and removeRecord and read the field values from it.
        sb.append("  <ng-template let-").append(toCamelCase(table.getName())).append("=\"item\">\n");
        // Every property, whatever its type, gets one read-only label in the list row, and a click
        // on any of them selects the whole record.
        for (Property p : table.getProperties()){
            sb.append("\t\t<Label (click)=\"onSelect(").append(toCamelCase(table.getName())).append(")\" text=\"{{").append(toCamelCase(table.getName())).append(".").append(toCamelCase(p.getName())).append("}}\"></Label>\n");
        }
        sb.append("\t\t<Label (click)=\"removeRecord(").append(toCamelCase(table.getName())).append(")\" class=\"btn btn-danger\" text=\"{{transss.delete}}\"></Label>\n");
        // Every transss.x binding needs x in translationKeys, so each key is recorded where its
        // binding is emitted.
        translationKeys.add("delete");
        sb.append("  </ng-template>\n");
        sb.append("</ListView>\n");
        sb.append("\n");        
        sb.append("<FlexboxLayout *ngIf=\"!selected").append(toClassName(table.getName())).append("s\" flexDirection=\"row\" class=\"p-15\" color=\"white\">\n");
        // isVisible receives a button index (0 first, 1 previous, 2 next, 3 last) together with
        // the total count, so the component decides which paging labels show. lastPage also
        // receives the count.
        sb.append("<Label flexGrow=\"1\" *ngIf=\"isVisible(0, ").append(pluralizeAs(table.getName(), false)).append(".count)\" (click)=\"firstPage()\" text=\"{{transss.first_page}}\"></Label>\n");
        sb.append("<Label flexGrow=\"1\" *ngIf=\"isVisible(1, ").append(pluralizeAs(table.getName(), false)).append(".count)\" (click)=\"previousPage()\" text=\"{{transss.previous_page}}\"></Label>\n"); 
        sb.append("\n");
        sb.append("<Label flexGrow=\"1\" *ngIf=\"isVisible(2, ").append(pluralizeAs(table.getName(), false)).append(".count)\" (click)=\"nextPage()\">{{transss.next_page}}</Label>\n");
        sb.append("<Label flexGrow=\"1\" *ngIf=\"isVisible(3, ").append(pluralizeAs(table.getName(), false)).append(".count)\" (click)=\"lastPage(").append(pluralizeAs(table.getName(), false)).append(".count)\">{{transss.last_page}}</Label>\n");
        sb.append("\n");
        sb.append("</FlexboxLayout>\n");
        sb.append("\n");
        sb.append("<Label  *ngIf=\"!selected").append(toClassName(table.getName())).append("s\" style=\"text-align: center;\" text=\"{{pagingText}}\"></Label>\n");
       
        translationKeys.add("first_page");        translationKeys.add("previous_page");        
        translationKeys.add("next_page");        translationKeys.add("last_page");
        
        // The else branch points to the ng-template named add further down, so when no record is
        // selected the add button shows in place of the form.
        sb.append("<WrapLayout *ngIf=\"selected").append(toClassName(table.getName())).append(";else add\">\n");
        sb.append("\n");
        sb.append("<FlexboxLayout  flexDirection=\"column\">\n");
        for (final Property p : table.getProperties()){
                // Only String and Text properties get an input field here. Properties of other
                // types appear in the list rows but have no field in this form.
                if (p.getType().equals(PropertyTypeObject.String) || p.getType().equals(PropertyTypeObject.Text)){                                            
                    sb.append("<TextField hint=\"{{transss.").append(toCamelCase(p.getName())).append("}}\" \n"); 
                    sb.append("           [text]=\"selected").append(toClassName(table.getName())).append(".").append(toCamelCase(p.getName())).append("\" \n");                     
                    sb.append("           (returnPress)=\"onReturnPress($event)\"\n");
                    sb.append("           autocorrect=\"false\"\n");
                    sb.append("           class=\"input input-border\"></TextField>\n");
                }
        }
        sb.append("<Button class=\"col-sm-4 btn btn-success\" (click)=\"save()\" text=\"{{transss.save}}\"></Button>\n");        sb.append("<Button class=\"col-sm-4 btn btn-warning\" (click)=\"cancel()\" text=\"{{transss.cancel}}\"></Button> \n");
        // save, cancel and add are added only when they are not already present, so each of these
        // keys is listed once.
        if (!translationKeys.contains("save")){translationKeys.add("save");}
        if (!translationKeys.contains("cancel")){translationKeys.add("cancel");}
        sb.append("</FlexboxLayout>\n</WrapLayout>\n");
        sb.append("<ng-template #add>\n");
        sb.append("\t<Button text=\"{{transss.add}}\" class=\"btn btn-info\" (click)=\"add").append(toClassName(table.getName())).append("()\"></Button>\n");
        sb.append("</ng-template>\n");
        if (!translationKeys.contains("add")){translationKeys.add("add");}
        // Example: if toClassName gives OrderItem, the template is written to
        // orderitem.component.html inside dir through the inherited writeFile.
        writeFile(new File(dir, toClassName(table.getName()).toLowerCase()+".component.html"), sb);                
    }
    @Override
    protected final void writeI18nFile(){
        super.writeI18nFile();
    }
    
    
}
