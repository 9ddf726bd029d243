/*
 * Generates the Java source of a per-table Android ViewModel that extends the project's
 * BaseViewModel and routes list loading, save, delete and item clicks through a repository. The
 * constructor fixes the legacy import style, and setPaged picks between a paged list built with
 * LivePagedListBuilder and a plain RestResult list loaded by limit and offset. setPaged must run
 * before render for the choice to take effect. render emits fields, constructor, actions and
 * getters in one StringBuilder pass, and the paged flag changes the list field, its loader method
 * and the type of the list getter.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class ViewModelWriter extends ConfiguredTemplate {
    /**
     * When true, both the lifecycle and the paging imports use the android.arch packages;
     * otherwise both use androidx.
     */
    private boolean legacy;
    /**
     * Defaults to false, so without a setPaged call the non-paged, limit/offset form is generated.
     */
    private boolean paged;

    public ViewModelWriter(File file, Table table, boolean legacy) {
        super(file, table);
        this.legacy = legacy;
    }

    /**
     * Returns this so the call can be chained onto the constructor, for example new
     * ViewModelWriter(file, table, false).setPaged(true).
     */
    public final ConfiguredTemplate setPaged(boolean paged) {
        this.paged = paged;
        return this;
    }

    @Override
    protected final String render() {
        StringBuilder sb = new StringBuilder();
        // Each table gets its own subpackage under ui, named by toCamelCase of the table name.
        sb.append("package ").append(prefix).append(".ui.")
                .append(JavaEntityGenerator2.toCamelCase(table.getName())).append(";\n");
        sb.append("\n");
        if(legacy){
            // The wildcard import covers LiveData and MutableLiveData, which the generated fields
            // and getters both use.
            sb.append("import android.arch.lifecycle.*;\n");
            sb.append("import android.arch.paging.LivePagedListBuilder;\n");
            sb.append("import android.arch.paging.PagedList;\n");
        }else {
            sb.append("import androidx.lifecycle.*;\n");
            sb.append("import androidx.paging.LivePagedListBuilder;\n");
            sb.append("import androidx.paging.PagedList;\n");

        }

        sb.append("\n");

        // These imports point at classes in the generated project's own api, ui, model and repo
        // packages, all rooted at prefix.
        sb.append("import ").append(prefix).append(".api.RestResult;\n");
        sb.append("import ").append(prefix).append(".ui.BaseViewModel;\n");
        sb.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(table.getName())).append(";\n");
        sb.append("import ").append(prefix).append(".repo.db.").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoDbRepository;\n");
        sb.append("import ").append(prefix).append(".repo.").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoRepository;\n");


        sb.append("\n");
        sb.append("public class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel extends BaseViewModel<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> {\n");
        sb.append("\n");
        // The list field's type follows paged: a LiveData of PagedList, or a MutableLiveData of
        // RestResult that the repository fills. The paged field starts unset and is built on first
        // use; the non-paged field starts as a new MutableLiveData.
        if (paged) {
            sb.append("    private LiveData<PagedList<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("s;\n");
        } else {
            sb.append("    private MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("s = new MutableLiveData<>();\n");
        }
        // shouldEdit holds the entity last passed to onItemClicked, so the UI can observe which
        // item to edit.
        sb.append("    private MutableLiveData<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> shouldEdit").append(JavaEntityGenerator2.toClassName(table.getName())).append(" = new MutableLiveData<>();\n");

        // Delete and save each get their own result LiveData, so observers of one action never see
        // the other's results.
        sb.append("    private MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> delete").append(JavaEntityGenerator2.toClassName(table.getName())).append("s = new MutableLiveData<>();\n");
        sb.append("    private MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> save").append(JavaEntityGenerator2.toClassName(table.getName())).append("s = new MutableLiveData<>();\n");

        // The field is typed as the DaoRepository interface, while the generated constructor
        // always binds the database-backed DaoDbRepository.
        sb.append("    private ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoRepository dataAccess;\n");
        sb.append("\n");
        sb.append("    public ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel() {\n");
        sb.append("        dataAccess = new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DaoDbRepository();\n");
        sb.append("    }\n");
        sb.append("\n");
        // The generated onItemClicked uses setValue, which LiveData only accepts on the main
        // thread.
        sb.append("   public void onItemClicked(").append(JavaEntityGenerator2.toClassName(table.getName())).append(" ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(") {\n");
        sb.append("        shouldEdit").append(JavaEntityGenerator2.toClassName(table.getName())).append(".setValue(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(");\n");
        sb.append("    }\n");

        if (paged) {
            sb.append("    public LiveData<PagedList<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> get").append(JavaEntityGenerator2.toClassName(table.getName())).append("LiveData() {\n");
            // The null check builds the paged list once per ViewModel and hands back the same
            // instance on later calls.
            sb.append("        if (").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("s == null) {\n");
            // The builder wraps the repository's data source from loadAll...sDS, with page size
            // and placeholders taken from the Database constants.
            sb.append("            ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("s = new LivePagedListBuilder(dataAccess.loadAll").append(JavaEntityGenerator2.toClassName(table.getName())).append("sDS(),\n");
            sb.append("                    new PagedList.Config.Builder()\n");
            sb.append("                            .setPageSize(Database.PAGE_SIZE)\n");
            sb.append("                            .setEnablePlaceholders(Database.ENABLE_PLACEHOLDERS)\n");
            sb.append("                            .build()).build();\n");
            sb.append("\n");
            // This line is written as a comment in the generated source, so it has no effect
            // there.
            sb.append("//            ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("s = dao.loadAll").append(JavaEntityGenerator2.toClassName(table.getName())).append("sDS();\n");
            sb.append("        }\n");
            sb.append("        return ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("s;\n");
            sb.append("    }\n");
        } else {
            // The generated method takes limit before offset but passes them to loadAll as offset,
            // then limit; it returns nothing, and callers observe the list field instead.
            sb.append("    public void get").append(JavaEntityGenerator2.toClassName(table.getName())).append("s(long limit, long offset) {\n");
            sb.append("        dataAccess.loadAll(offset, limit, ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("s);\n");
            sb.append("    }\n");
        }

        sb.append("\n");
        // Delete and save hand the repository both the matching result LiveData and the entity.
        sb.append("    public void delete(").append(JavaEntityGenerator2.toClassName(table.getName())).append(" m").append(JavaEntityGenerator2.toClassName(table.getName())).append(") {\n");
        sb.append("        dataAccess.delete(delete").append(JavaEntityGenerator2.toClassName(table.getName())).append("s, m").append(JavaEntityGenerator2.toClassName(table.getName())).append(");\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("    public void save(").append(JavaEntityGenerator2.toClassName(table.getName())).append(" m").append(JavaEntityGenerator2.toClassName(table.getName())).append(") {\n");
        sb.append("        dataAccess.insert(save").append(JavaEntityGenerator2.toClassName(table.getName())).append("s, m").append(JavaEntityGenerator2.toClassName(table.getName())).append(");\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("    public MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> getDelete").append(JavaEntityGenerator2.toClassName(table.getName())).append("s() {\n");
        sb.append("        return delete").append(JavaEntityGenerator2.toClassName(table.getName())).append("s;\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("    public MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> getSave").append(JavaEntityGenerator2.toClassName(table.getName())).append("s() {\n");
        sb.append("        return save").append(JavaEntityGenerator2.toClassName(table.getName())).append("s;\n");
        sb.append("    }\n");
        // The list getter's type follows paged; in the non-paged form it overloads the
        // get...s(long, long) loader with a no-argument version.
        sb.append("    public ").append(paged ? "LiveData<PagedList<" : "MutableLiveData<RestResult<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">> get").append(JavaEntityGenerator2.toClassName(table.getName())).append("s() {\n");
        // For paged output the getter calls get...LiveData() so the lazy build happens; otherwise
        // it returns the field that was created with the ViewModel.
        sb.append("        return ").append(paged ? "get" + JavaEntityGenerator2.toClassName(table.getName()) + "LiveData()" : JavaEntityGenerator2.toCamelCase(table.getName()) + "s").append(";\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("    public MutableLiveData<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> getShouldEdit").append(JavaEntityGenerator2.toClassName(table.getName())).append("() {\n");
        sb.append("        return shouldEdit").append(JavaEntityGenerator2.toClassName(table.getName())).append(";\n");
        sb.append("    }\n");
        sb.append("}\n");

        return sb.toString();
    }

}
