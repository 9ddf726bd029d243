/*
 * Generates the Kotlin source of an Android ViewModel for one table, built on the generated
 * BaseViewModel and on per-table DaoDbRepository classes. The constructor passes the output file
 * and table to ConfiguredTemplate and keeps a flag that picks the lifecycle package. render walks
 * the one-to-many references to add navigation LiveData and click handlers. It walks the
 * many-to-one references to add, for each referenced table, a repository, LiveData fields and load
 * methods. Every other member has the same shape for each table.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.AndroidKotlinGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class ViewModelTemplate extends ConfiguredTemplate {
    private boolean legacySupport;

    public ViewModelTemplate(
            final File outputFile,
            final Table table,
            boolean legacySupport) {
        super(outputFile, table);
        this.legacySupport = legacySupport;
    }

    @Override
    protected final String render() {
        StringBuilder strBuf = new StringBuilder();

        // The package is the prefix plus ui and the camel-cased table name, so each table's
        // ViewModel lives in its own subpackage.
        strBuf.append("package " + prefix + ".ui." + JavaEntityGenerator2.toCamelCase(table.getName()) + "\n");
        strBuf.append("\n");
        // Only this import changes with the flag: true selects android.arch.lifecycle and false
        // selects androidx.lifecycle, and the rest of the output is the same.
        if (legacySupport) {
            strBuf.append("import android.arch.lifecycle.*\n");
        } else {
            strBuf.append("import androidx.lifecycle.*\n");
        }
        strBuf.append("import " + prefix + ".model." + JavaEntityGenerator2.toClassName(table.getName()) +"\n");
        strBuf.append("import "  + prefix + ".repo.db." + JavaEntityGenerator2.toClassName(table.getName()) + "DaoDbRepository\n");
        strBuf.append("import " + prefix + ".repo." + JavaEntityGenerator2.toClassName(table.getName()) +"DaoRepository" +"\n");
        strBuf.append("import " + prefix + ".api.RestResult\n");
        strBuf.append("import " + prefix + ".ui.BaseViewModel\n");
        // A reference back to this table is skipped here because its model and repository were
        // already imported just above, so no import appears twice.
        for (Table manyToOne : table.getManyToOneReferences()) {
            if (manyToOne.getId() != table.getId()) {
                strBuf.append("import " + prefix + ".model." + JavaEntityGenerator2.toClassName(manyToOne.getName()) + "\n");
                strBuf.append("import "  + prefix + ".repo.db." + JavaEntityGenerator2.toClassName(manyToOne.getName()) + "DaoDbRepository\n");
            }
        }
        strBuf.append("\n");
        // For a table whose class name is Car this emits open class CarViewModel :
        // BaseViewModel<Car>().
        strBuf.append("open class " + JavaEntityGenerator2.toClassName(table.getName()) + "ViewModel : BaseViewModel<" + JavaEntityGenerator2.toClassName(table.getName()) + ">() {\n");
        // Each one-to-many reference gets a LiveData holding the parent row to navigate from, for
        // example shouldNavigateToWheelsByCar for a child class Wheel.
        for (Table toMany : table.getOneToManyReferences()) {
            strBuf.append("    var shouldNavigateTo" + JavaEntityGenerator2.toClassName(toMany.getName()) + "sBy" + JavaEntityGenerator2.toClassName(table.getName()) + ""+" = MutableLiveData<" + JavaEntityGenerator2.toClassName(table.getName()) + ">()\n");
        }
        strBuf.append("    var shouldEdit" + JavaEntityGenerator2.toClassName(table.getName()) + " = MutableLiveData<" + JavaEntityGenerator2.toClassName(table.getName()) + ">()\n");
        // These three RestResult LiveData fields receive the outcome of loading, deleting and
        // saving. The methods below hand them to dataAccess rather than returning anything.
        strBuf.append("    var " + JavaEntityGenerator2.toCamelCase(table.getName()) + "s = MutableLiveData<RestResult<" + JavaEntityGenerator2.toClassName(table.getName()) + ">>()\n");
        strBuf.append("    var delete" + JavaEntityGenerator2.toClassName(table.getName()) + "s = MutableLiveData<RestResult<" + JavaEntityGenerator2.toClassName(table.getName()) + ">>()\n");
        strBuf.append("    var save" + JavaEntityGenerator2.toClassName(table.getName()) + "s = MutableLiveData<RestResult<" + JavaEntityGenerator2.toClassName(table.getName()) + ">>()\n");
        strBuf.append("    var dataAccess = " + JavaEntityGenerator2.toClassName(table.getName()) + "DaoDbRepository()\n");
        // Every many-to-one reference, including one back to this table, gets its own repository
        // and two LiveData fields named from the referenced table's camel-cased name.
        for (Table manyToOne : table.getManyToOneReferences()) {
            strBuf.append("    var " + JavaEntityGenerator2.toCamelCase(manyToOne.getName()) + "Repo = " + JavaEntityGenerator2.toClassName(manyToOne.getName()) + "DaoDbRepository()\n");
            strBuf.append("    var " + JavaEntityGenerator2.toCamelCase(manyToOne.getName()) + "LiveData = MutableLiveData<" + JavaEntityGenerator2.toClassName(manyToOne.getName()) + ">()\n");
            strBuf.append("    var " + JavaEntityGenerator2.toCamelCase(manyToOne.getName()) + "sLiveData = MutableLiveData<RestResult<" + JavaEntityGenerator2.toClassName(manyToOne.getName()) + ">>()\n");
        }
        strBuf.append("\n");
        // The generated method takes limit before offset but calls loadAll with offset first,
        // followed by the LiveData that receives the page.
        strBuf.append("    open fun get" + JavaEntityGenerator2.toClassName(table.getName()) + "s(limit: Long, offset: Long) {\n");
        strBuf.append("        dataAccess.loadAll(offset, limit, " + JavaEntityGenerator2.toCamelCase(table.getName()) + "s)\n");
        strBuf.append("    }\n");
        strBuf.append("\n");
        strBuf.append("    open fun delete(m" + JavaEntityGenerator2.toClassName(table.getName()) + ": " + JavaEntityGenerator2.toClassName(table.getName()) + ") {\n");
        strBuf.append("        dataAccess.delete(delete" + JavaEntityGenerator2.toClassName(table.getName()) + "s, m" + JavaEntityGenerator2.toClassName(table.getName()) + ")\n");
        strBuf.append("    }\n");
        strBuf.append("\n");
        strBuf.append("    open fun save(m" + JavaEntityGenerator2.toClassName(table.getName()) + ": " + JavaEntityGenerator2.toClassName(table.getName()) + ") {\n");
        // isValid comes from BaseViewModel; when it is false no insert is issued and the save
        // LiveData gets no new value.
        strBuf.append("        if (isValid(m" + JavaEntityGenerator2.toClassName(table.getName()) + ")) {\n");
        strBuf.append("            dataAccess.insert(save" + JavaEntityGenerator2.toClassName(table.getName()) + "s, m" + JavaEntityGenerator2.toClassName(table.getName()) + ")\n");
        strBuf.append("        }\n");
        strBuf.append("    }\n\n");
        // A click only sets shouldEdit to the clicked row; the generated method loads nothing
        // itself.
        strBuf.append("    open fun onItemClicked(" + JavaEntityGenerator2.toCamelCase(table.getName()) + ": " + JavaEntityGenerator2.toClassName(table.getName()) + ") {\n");
        strBuf.append("        shouldEdit" + JavaEntityGenerator2.toClassName(table.getName()) + ".value = " + JavaEntityGenerator2.toCamelCase(table.getName()) + "\n");
        strBuf.append("    }\n");
        // One handler per one-to-many reference sets the matching navigation LiveData to the
        // clicked parent, for example onItemClickedForWheels sets shouldNavigateToWheelsByCar.
        strBuf.append("\n");        for (Table toMany : table.getOneToManyReferences()) {
            strBuf.append("    open fun onItemClickedFor" + JavaEntityGenerator2.toClassName(toMany.getName()) + "s(mItem: " + JavaEntityGenerator2.toClassName(table.getName()) + ") {\n");
            strBuf.append("        shouldNavigateTo" + JavaEntityGenerator2.toClassName(toMany.getName()) + "sBy" + JavaEntityGenerator2.toClassName(table.getName()) + ".value = mItem\n");
            strBuf.append("    }\n");
        }
        // Each many-to-one reference yields three methods: a paged query of this table filtered by
        // the referenced row, a single-row load by primary key, and a load of the referenced
        // table's first page.
        for (Table manyToOne : table.getManyToOneReferences()) {
            strBuf.append("\n");
            strBuf.append("    open fun get" + JavaEntityGenerator2.toClassName(manyToOne.getName()) + JavaEntityGenerator2.toClassName(table.getName()) + "s(" + JavaEntityGenerator2.toCamelCase(manyToOne.getName()) + ": " + JavaEntityGenerator2.toClassName(manyToOne.getName())  + ", limit: Long, offset: Long) {\n");
            strBuf.append("        dataAccess.load" + JavaEntityGenerator2.toClassName(manyToOne.getName()) + JavaEntityGenerator2.toClassName(table.getName()) + "s(" + JavaEntityGenerator2.toCamelCase(manyToOne.getName()) + ", limit, offset, " + JavaEntityGenerator2.toCamelCase(table.getName()) + "s)\n");
            strBuf.append("    }\n");
            strBuf.append("\n");
            strBuf.append("    fun load" + JavaEntityGenerator2.toClassName(manyToOne.getName()) + "(");
            // If the referenced table has no id, the parameter list stays empty and the getById
            // call below receives only the LiveData.
            if (manyToOne.containsId()) {
                for (Property prop : manyToOne.getProperties()) {
                    if (prop.isPrimaryKey()) {
                        // The parameters are the referenced table's primary-key properties, in
                        // property order. The same names and order must appear in the getById call
                        // emitted next.
                        strBuf.append(JavaEntityGenerator2.toCamelCase(prop.getName()) + ": " + AndroidKotlinGenerator.toKotlinType(prop).trim() + ", ");
                    }
                }
                // drop the trailing ", "
                strBuf.deleteCharAt(strBuf.length() - 1);
                // With key properties id and code, the loop writes id, its type, a comma, code,
                // its type and a trailing comma and space; this second deletion removes the comma
                // that the first one exposed.
                strBuf.deleteCharAt(strBuf.length() - 1);
            }
            strBuf.append(") {\n");
            // Each key name is followed by a comma because the LiveData argument always comes
            // last, so nothing needs trimming. The names follow the parameter order above, for
            // example getById(id, code, ownerLiveData) for a referenced table named owner.
            strBuf.append("        " + JavaEntityGenerator2.toCamelCase(manyToOne.getName()) + "Repo.getById(");
            if (manyToOne.containsId()) {
                for (Property prop : manyToOne.getProperties()) {
                    if (prop.isPrimaryKey()) {
                        strBuf.append(JavaEntityGenerator2.toCamelCase(prop.getName()) + ", ");
                    }
                }
            }
            strBuf.append(JavaEntityGenerator2.toCamelCase(manyToOne.getName()) + "LiveData)\n");
            strBuf.append("    }\n");
            strBuf.append("\n");
            strBuf.append("    fun load" + JavaEntityGenerator2.toClassName(manyToOne.getName()) + "s() {\n");
            // The list loader always passes offset 0 and limit 100 in loadAll's offset-then-limit
            // order, so at most the first hundred referenced rows reach the plural LiveData, for
            // example ownersLiveData.
            strBuf.append("        " + JavaEntityGenerator2.toCamelCase(manyToOne.getName()) + "Repo.loadAll(0L, 100L, " + JavaEntityGenerator2.toCamelCase(manyToOne.getName()) + "sLiveData)\n");
            strBuf.append("    }\n");
        }
        strBuf.append("}\n");

        return strBuf.toString();
    }
}
