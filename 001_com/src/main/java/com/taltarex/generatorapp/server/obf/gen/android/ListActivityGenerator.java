/*
 * Generates the Kotlin source text of an Android list screen for one Table and returns it from
 * render as a single string. render builds that text in one pass, in this order: the package line,
 * the imports, the class header, then onCreate, which wires the add button, the RecyclerView,
 * two-pane detection and the ViewModel observers. It then emits per-child navigation members,
 * load() with one branch per parent reference, and onItemSelected, which opens the detail view.
 * File-picking members are emitted only when the table contains a file. The two flags choose
 * between android.support/android.arch and androidx package names.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.List;

/**
 * A ConfiguredTemplate whose output depends only on the table's name, id, references and
 * properties, the inherited prefix, and the two flags. Besides the returned text, the only state
 * it touches is the inherited imports collection.
 */
public final class ListActivityGenerator extends ConfiguredTemplate {
    /**
     * When true, the emitted code imports the android.support and android.arch classes and obtains
     * its view model with ViewModelProviders.of. When false, it imports the androidx and material
     * classes and uses the ViewModelProvider constructor.
     */
    private boolean useLegacySupport;
    /**
     * Affects only the Observer, NonNull and Nullable imports. It is independent of
     * useLegacySupport, so the two flags can be set in any combination.
     */
    private boolean useLegacyLifecycle;

    /**
     * The boolean parameters take lifecycle first and then support, which is the reverse of the
     * field order. Callers passing positional literals must keep to this order. The superclass
     * receives the file and table that render later reads as table.
     */
    public ListActivityGenerator(File file, Table table, boolean useLegacyLifecycle, boolean useLegacySupport) {
        super(file, table);
        this.useLegacyLifecycle = useLegacyLifecycle;
        this.useLegacySupport = useLegacySupport;
    }

    @Override
    protected final String render() {
        StringBuilder builder = new StringBuilder();
        builder.append("package ").append(prefix).append(".ui.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("\n");
        builder.append("\n");
        builder.append("import android.annotation.SuppressLint\n");
        builder.append("import android.view.MenuItem\n");

        builder.append("import android.Manifest\n");
        builder.append("import android.content.pm.PackageManager\n");
        builder.append("import android.net.Uri\n");
        builder.append("import android.provider.MediaStore\n");
        builder.append("import android.widget.Toast\n");
        // Picks the class packages that match the chosen support library. Only the legacy branch
        // imports ViewModelProviders, which is the class used by the legacy form of the model
        // lookup emitted in onCreate.
        if(useLegacySupport){
            builder.append("import android.support.v4.app.ActivityCompat\n");
            builder.append("import android.support.v7.recyclerview.extensions.AsyncDifferConfig\n");
            builder.append("import android.arch.lifecycle.ViewModelProvider\n");
            builder.append("import android.arch.lifecycle.ViewModelProviders\n");
            builder.append("import android.support.design.widget.FloatingActionButton\n");
            builder.append("import android.support.design.widget.Snackbar\n");
            builder.append("import android.support.v7.app.AppCompatActivity\n");
            builder.append("import android.support.v7.widget.RecyclerView\n");
            builder.append("import android.support.v7.widget.Toolbar\n");
        } else {
            builder.append("import androidx.core.app.ActivityCompat\n");
            builder.append("import androidx.recyclerview.widget.AsyncDifferConfig\n");
            builder.append("import androidx.lifecycle.ViewModelProvider\n");
            builder.append("import com.google.android.material.floatingactionbutton.FloatingActionButton\n");
            builder.append("import com.google.android.material.snackbar.Snackbar\n");
            builder.append("import androidx.appcompat.app.AppCompatActivity\n");
            builder.append("import androidx.recyclerview.widget.RecyclerView\n");
            builder.append("import androidx.appcompat.widget.Toolbar\n");
        }

        // Observer is used by every model observer emitted in onCreate. The annotation imports are
        // emitted in both branches.
        if(useLegacyLifecycle){
            builder.append("import android.support.annotation.NonNull\n");
            builder.append("import android.arch.lifecycle.Observer\n");
            builder.append("import android.support.annotation.Nullable\n");
        } else {
            builder.append("import androidx.lifecycle.Observer\n");
            builder.append("import androidx.annotation.Nullable\n");
            builder.append("import androidx.annotation.NonNull\n");
        }

        builder.append("import android.content.Intent\n");
        builder.append("import android.os.Bundle\n");
        builder.append("import android.view.LayoutInflater\n");
        builder.append("import android.view.View\n");
        builder.append("import android.view.ViewGroup\n");
        builder.append("import android.widget.TextView\n");
        builder.append("\n");
        // Imports the DetailFragment of each many-to-one parent, whose ARG_ITEM_ID constants
        // onItemSelected reads. A reference whose id equals this table's id is skipped, because
        // its class lives in this same package.
        for (int i = 0; i < table.getManyToOneReferences().size(); i++) {
            if(table.getManyToOneReferences().get(i).getId() != table.getId()) {
                builder.append("import ").append(prefix).append(".ui.").append(JavaEntityGenerator2.toCamelCase(table.getManyToOneReferences().get(i).getName())).append(".").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("DetailFragment\n");
            }
        }
        // Imports each child's ListActivity, which the generated showXs and xListActivity members
        // refer to. A self-reference is again skipped by id.
        for (Table t : table.getOneToManyReferences()) {
            if(t.getId() != table.getId()) {
                builder.append("import ").append(prefix).append(".ui.").append(JavaEntityGenerator2.toCamelCase(t.getName())).append(".").append(JavaEntityGenerator2.toClassName(t.getName())).append("ListActivity\n");
            }
        }
        builder.append("import ").append(prefix).append(".R\n");
        // Imports the parent model classes, which the generated code needs for its casts of the
        // intent's serializable extras.
        for (Table t : table.getManyToOneReferences()) {
            if(t.getId() != table.getId()) {
                builder.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(t.getName())).append("\n");
            }
        }
        builder.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(table.getName())).append("\n");
        builder.append("\n");
        builder.append("import java.util.ArrayList\n");
        builder.append("\n");
        builder.append("/**\n");
        builder.append(" * An activity representing a list of ").append(JavaEntityGenerator2.toClassName(table.getName())).append(". This activity\n");
        builder.append(" * has different presentations for handset and tablet-size devices. On\n");
        builder.append(" * handsets, the activity presents a list of items, which when touched,\n");
        builder.append(" * lead to a [").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailActivity] representing\n");
        builder.append(" * item details. On tablets, the activity presents the list of items and\n");
        builder.append(" * item details side-by-side using two vertical panes.\n");
        builder.append(" */\n");
        // The annotation suppresses Android lint's warning about an activity that is not declared
        // in the manifest.
        builder.append("@SuppressLint(\"Registered\")\n");
        // The class is open and implements the table's ActionsListener. The onDeleteClicked,
        // onItemClicked and onItemClickedFor… overrides emitted further down supply that
        // interface's members.
        builder.append("open class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListActivity : AppCompatActivity(), ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ActionsListener {\n");
        builder.append("    /**\n");
        builder.append("     * Whether or not the activity is in two-pane mode, i.e. running on a tablet\n");
        builder.append("     * device.\n");
        builder.append("     */\n");
        // Becomes true in onCreate when the layout contains the detail container. onItemSelected
        // reads it to choose between an in-place fragment and a separate activity.
        builder.append("    protected open var mTwoPane: Boolean = false\n");
        builder.append("\n");
        // Open getters let a subclass substitute its own detail activity or fragment. The
        // detailFragment getter builds a new instance on every read.
        builder.append("    protected open val detailClass: Class<*>\n");
        builder.append("        get() = ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailActivity::class.java\n");
        builder.append("\n");
        builder.append("    protected open val detailFragment: ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment\n");
        builder.append("        get() = ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment()\n");
        builder.append("\n");
        // The adapter is constructed with this list instance in setupRecyclerView, and the
        // observers change it in place before notifying the adapter. This keeps the adapter and
        // the list the same object.
        builder.append("    protected open var items: MutableList<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> = ArrayList()\n");
        builder.append("    protected var adapter: ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Adapter? = null\n");
        builder.append("    protected open fun listViewLayout(): Int {\n");
        // Only spaces are replaced after lowercasing, so a table named "Blog Post" yields
        // R.layout.activity_blog_post_list. The same snake form is used for every view id and
        // layout below.
        builder.append("        return R.layout.activity_").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_list\n");
        builder.append("    }\n\n");
        // Assigned in onCreate after setupRecyclerView. The onCreate() hook and all observers run
        // after that assignment, so they can use model.
        builder.append("    protected lateinit var model: ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel\n");
        builder.append("\n");
        builder.append("    override fun onCreate(savedInstanceState: Bundle?) {\n");
        builder.append("        super.onCreate(savedInstanceState)\n");
        // Inside onCreate the steps run in this order: set the layout, set the toolbar, set the
        // add-button listener, find the list, detect two-pane mode, obtain the model, call the
        // hook, register the observers, then enable the up button.
        builder.append("        setContentView(listViewLayout())\n");
        builder.append("\n");
        builder.append("        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar\n");
        builder.append("        setSupportActionBar(toolbar)\n");

        // The title resource name is the pluralized snake-case name. It is added to the inherited
        // imports only when absent, so rendering twice records it once.
        String title = JavaEntityGenerator2.pluralize(table.getName().toLowerCase().replaceAll(" ", "_"));
        if(!imports.contains(title)){
            imports.add(title);
        }

        builder.append("        setTitle(R.string.").append(title).append(")\n");
        builder.append("\n");
        // The add button creates an empty entity and copies key values from any parent entity
        // passed in the intent. It then hands the entity to model.onItemClicked.
        builder.append("       findViewById<View>(R.id.fab).setOnClickListener {\n");
        builder.append("            val ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" = ").append(JavaEntityGenerator2.toClassName(table.getName())).append("()\n");
        for (Table t : table.getManyToOneReferences()) {
            // For each parent t, these are the column lists t keeps under this table. A parent
            // without both lists contributes no copy statements.
            List<String> tLocalColumnNames = t.getOneToManyReferencesLocalColumns().get(table);
            List<String> tRemoteColumnNames = t.getOneToManyReferencesRemoteColumns().get(table);
            if(tLocalColumnNames != null && tRemoteColumnNames != null) {
                // Runs to the larger of the two list sizes, and each index goes through clampIndex
                // against its own list before the lookup. Each pass emits one let block that
                // copies a parent field into a field of the new entity, and only when the extra
                // and the field are non-null.
                for (int i = 0; i < Math.max(tLocalColumnNames.size(), tRemoteColumnNames.size()); i++) {
                    builder.append("            (intent.getSerializableExtra(").append(JavaEntityGenerator2.toClassName(t.getName())).append("::class.java.name) as ").append(JavaEntityGenerator2.toClassName(t.getName())).append("?)?.").append(JavaEntityGenerator2.toCamelCase(tLocalColumnNames.get(clampIndex(i, tLocalColumnNames)))).append("?.let{\n");
                    builder.append("            \t").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(tRemoteColumnNames.get(clampIndex(i, tRemoteColumnNames)))).append(" = it\n");
                    builder.append("           }\n");
                }
            }
        }
        builder.append("            model.onItemClicked(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(")\n");
        builder.append("        }\n");
        builder.append("\n");
        // The !! assertion makes onCreate fail right away if the layout lacks the list view,
        // before the adapter is attached.
        builder.append("        val recyclerView = findViewById<View>(R.id.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_list)!!\n");

        builder.append("        setupRecyclerView(recyclerView as RecyclerView)\n");
        builder.append("\n");
        // The presence of the detail container in the current layout is the only thing that
        // decides two-pane mode.
        builder.append("        if (findViewById<View>(R.id.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail_container) != null) {\n");
        builder.append("            mTwoPane = true\n");
        builder.append("        }\n");
        // The model class comes from the open xModel() method, so a subclass can supply a subclass
        // of the view model.
        builder.append("        model = ").append(useLegacySupport ? "ViewModelProviders.of(this)" : "ViewModelProvider(this)").append(".get(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Model())\n");
        // The no-argument onCreate() hook runs after the model is set but before any observer is
        // registered.
        builder.append("        onCreate()\n");

        // items is cleared first, and a null payload then stops there without notifying the
        // adapter. A non-null payload is copied in whole, the adapter is told the whole data set
        // changed, and count, when present, drives the empty-state view.
        builder.append("        model.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("s.observe(this, Observer {\n");
        builder.append("            items.clear()\n");
        builder.append("            if (it != null) {\n");
        builder.append("                items.addAll(it.list!!)\n");

        builder.append("                adapter!!.notifyDataSetChanged()\n");
        builder.append("                it.count?.let { count ->\n");
        // count > 0 is passed as notZero, so the no_… view is shown only when the count is zero.
        builder.append("                    setEmptyStateVisible(count > 0, findViewById<View>(R.id.no_").append(JavaEntityGenerator2.pluralize2(table.getName().toLowerCase().replaceAll(" ", "_"))).append("))\n");
        builder.append("                }\n");
        builder.append("            }\n");

        builder.append("        })\n");
        builder.append("\n");
        // Each deleted entity is located by indexOf, which relies on the entity's equality.
        // Entities not present are ignored. Each removal is reported by index, and the empty state
        // is then recomputed from the remaining items.size.
        builder.append("        model.delete").append(JavaEntityGenerator2.toClassName(table.getName())).append("s.observe(this, Observer {\n");
        builder.append("            it?.list?.forEach { ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" ->\n");
        builder.append("                val index = items.indexOf(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(")\n");
        builder.append("                if (index != -1) {\n");
        builder.append("                    items.removeAt(index)\n");
        builder.append("                    adapter?.notifyItemRemoved(index)\n");
        builder.append("                }\n");
        builder.append("            }\n");
        builder.append("            setEmptyStateVisible(items.size > 0, findViewById<View>(R.id.no_").append(JavaEntityGenerator2.pluralize2(table.getName().toLowerCase().replaceAll(" ", "_"))).append("))\n");
        builder.append("        })\n");
        // A non-null shouldEdit value is routed to onItemSelected, which shows either the detail
        // fragment or the detail activity.
        builder.append("        model.shouldEdit").append(JavaEntityGenerator2.toClassName(table.getName())).append(".observe(this, Observer { it?.let { it1 -> onItemSelected(it1) } })\n");
        // One observer per child table, named "shouldNavigateTo" + the child class name + "sBy" +
        // this class name. Each non-null value is passed to the matching showXs.
        for (Table t : table.getOneToManyReferences()) {
            builder.append("        model.shouldNavigateTo").append(JavaEntityGenerator2.toClassName(t.getName())).append("sBy").append(JavaEntityGenerator2.toClassName(table.getName())).append(".observe(this, Observer { it?.let { it1 -> show").append(JavaEntityGenerator2.toClassName(t.getName())).append("s(it1) } })\n");
        }

        // Emits one independent if per parent. The up button is enabled when any parent entity was
        // passed in, and onOptionsItemSelected then finishes the activity on that button.
        if(table.getManyToOneReferences().size() > 0) {
            for (int i = 0; i < table.getManyToOneReferences().size(); i++) {
                builder.append("       if (intent.getSerializableExtra(").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("::class.java.name) != null) {\n");
                builder.append("           supportActionBar?.setDisplayHomeAsUpEnabled(true)\n");
                builder.append("       }\n");
            }
        }
        builder.append("    }\n");
        builder.append("\n");
        // A true argument hides the empty-state view and a false one shows it. Callers pass
        // whether the list has items.
        builder.append("    private fun setEmptyStateVisible(notZero: Boolean, view: View) {\n");
        builder.append("        view.visibility = if (notZero) {\n");
        builder.append("            View.GONE\n");
        builder.append("        } else {\n");
        builder.append("            View.VISIBLE\n");
        builder.append("        }\n");
        builder.append("    }\n");
        builder.append("\n");
        // Overridable so that onCreate's provider lookup can return a subclass of the view model.
        builder.append("    protected open fun ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Model(): Class<out ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel> {\n");
        builder.append("        return ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel::class.java\n");
        builder.append("    }\n");
        builder.append("\n");
        builder.append("\n");
        // Each child table gets three members. showXs puts this entity into the intent under this
        // entity class's name, which is the key a generated load() checks for a parent extra, and
        // then starts the child list.
        for (Table t : table.getOneToManyReferences()) {
            builder.append("    protected fun show").append(JavaEntityGenerator2.toClassName(t.getName())).append("s(it1: ").append(JavaEntityGenerator2.toClassName(table.getName())).append(") {\n");
            builder.append("        val ").append(JavaEntityGenerator2.toCamelCase(t.getName())).append("Intent = Intent(this, ").append(JavaEntityGenerator2.toCamelCase(t.getName())).append("ListActivity())\n");
            builder.append("        ").append(JavaEntityGenerator2.toCamelCase(t.getName())).append("Intent.putExtra(").append(JavaEntityGenerator2.toClassName(table.getName())).append("::class.java.name, it1)\n");
            builder.append("        startActivity(").append(JavaEntityGenerator2.toCamelCase(t.getName())).append("Intent)\n");
            builder.append("    }\n");
            builder.append("\n");
            // The child activity class is read through this open method rather than directly, so a
            // subclass can redirect the navigation.
            builder.append("    protected open fun ").append(JavaEntityGenerator2.toCamelCase(t.getName())).append("ListActivity(): Class<*>? {\n");
            builder.append("        return ").append(JavaEntityGenerator2.toClassName(t.getName())).append("ListActivity::class.java\n");
            builder.append("    }\n");
            builder.append("\n");
            // The adapter callback only forwards to the model. Navigation then happens through the
            // shouldNavigateTo… observer emitted in onCreate.
            builder.append("    override fun onItemClickedFor").append(JavaEntityGenerator2.toClassName(t.getName())).append("s(mItem: ").append(JavaEntityGenerator2.toClassName(table.getName())).append(") {\n");
            builder.append("        model.onItemClickedFor").append(JavaEntityGenerator2.toClassName(t.getName())).append("s(mItem)\n");
            builder.append("    }\n");
        }
        builder.append("\n");
        // Reloading in onResume refreshes the list each time the activity returns to the
        // foreground. hideDetail also calls load.
        builder.append("    override fun onResume() {\n");
        builder.append("        super.onResume()\n");
        builder.append("        load()\n");
        builder.append("    }\n");
        builder.append("\n");
        // With parents A and B, the loop emits: if A extra → model.getA…s, else if B extra →
        // model.getB…s, else → the unfiltered fetch. Only the first matching parent is used.
        builder.append("    protected open fun load() {\n");
        if (table.getManyToOneReferences().size() > 0){
            for (int i = 0; i < table.getManyToOneReferences().size(); i++) {
                builder.append("       ").append(i>0 ? "else" : "").append(" if (intent.getSerializableExtra(").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("::class.java.name) != null) {\n");
                builder.append("            model.get").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append(JavaEntityGenerator2.toClassName(table.getName())).append("s(intent.getSerializableExtra(").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("::class.java.name) as ").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append(", Long.MAX_VALUE, 0)\n");
                builder.append("        } ").append(i == (table.getManyToOneReferences().size()-1) ? "else {\n" : "").append(" ");
            }
            builder.append("            model.get").append(JavaEntityGenerator2.toClassName(table.getName())).append("s(Long.MAX_VALUE, 0)\n");
            builder.append("        }\n");
        } else {
            // With no parents, load always makes the unfiltered call with the same two arguments
            // as the else branch.
            builder.append("        model.get").append(JavaEntityGenerator2.toClassName(table.getName())).append("s(Long.MAX_VALUE, 0)\n");
        }
        builder.append("    }\n\n");
        // In two-pane mode the item and the parent extras go into fragment arguments. Otherwise
        // the same keys go into the extras of an intent for detailClass.
        builder.append("    protected fun onItemSelected(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(": ").append(JavaEntityGenerator2.toClassName(table.getName())).append(") {\n");
        builder.append("        if (mTwoPane) {\n");
        builder.append("            val arguments = Bundle()\n");
        for(int i = 0; i < table.getManyToOneReferences().size(); i++) {
            // The key is ARG_ITEM_ID + this table's index in the parent's one-to-many list + "_" +
            // this table's id. Index 2 and id 7, for example, give ARG_ITEM_ID2_7.
            builder.append("            arguments.putSerializable(").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("DetailFragment.ARG_ITEM_ID").append(table.getManyToOneReferences().get(i).getOneToManyReferences().indexOf(table)).append("_").append(table.getId()).append(", intent.getSerializableExtra(").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("::class.java.name))\n");
        }
        builder.append("            arguments.putSerializable(").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment.ARG_ITEM_ID, ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(")\n");
        // detailFragment returns a new instance on each read, so it is read once. This way the
        // arguments are set on the same instance that is committed.
        builder.append("            val fragment = detailFragment\n");
        builder.append("            fragment.arguments = arguments\n");
        // The fragment replaces whatever is in the container. The container is then made visible
        // and the empty-state view hidden, which hideDetail reverses for the container.
        builder.append("            supportFragmentManager.beginTransaction().replace(R.id.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail_container, fragment).commit()\n");
        builder.append("            findViewById<View>(R.id.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail_container).visibility = View.VISIBLE\n");
        builder.append("            findViewById<View>(R.id.no_").append(JavaEntityGenerator2.pluralize2(table.getName().toLowerCase().replaceAll(" ", "_"))).append(").visibility = View.GONE\n");
        builder.append("        } else {\n");
        // The single-pane branch passes the same keys as the fragment branch, so one detail
        // fragment class can read either source.
        builder.append("            val newIntent = Intent(this, detailClass)\n");
        for(int i = 0; i < table.getManyToOneReferences().size(); i++) {
            builder.append("            newIntent.putExtra(").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("DetailFragment.ARG_ITEM_ID").append(table.getManyToOneReferences().get(i).getOneToManyReferences().indexOf(table)).append("_").append(table.getId()).append(", intent.getSerializableExtra(").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("::class.java.name))\n");
        }
        builder.append("            newIntent.putExtra(").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment.ARG_ITEM_ID, ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(")\n");
        builder.append("            startActivity(newIntent)\n");
        builder.append("        }\n");
        builder.append("    }\n\n");
        // An empty extension point that onCreate calls once the model exists.
        builder.append("    protected open fun onCreate() {}\n");
        // For "Blog Post" this returns R.layout.blog_post_list_content.
        builder.append("    protected open fun listItemLayout(): Int {\n");
        builder.append("        return R.layout.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_list_content\n");
        builder.append("    }\n");
        builder.append("\n");
        // The adapter gets the shared items list and this activity as its listener, which is why
        // the class implements the ActionsListener.
        builder.append("    protected open fun setupRecyclerView(recyclerView: RecyclerView) {\n");
        builder.append("        adapter = ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Adapter(items, this)\n");
        builder.append("        recyclerView.adapter = adapter\n");
        builder.append("    }\n");
        builder.append("\n");
        builder.append("    override fun onDeleteClicked(item: ").append(JavaEntityGenerator2.toClassName(table.getName())).append(") {\n");
        builder.append("        model.delete(item)\n");
        builder.append("    }\n");
        builder.append("\n");
        builder.append("    override fun onItemClicked(item: ").append(JavaEntityGenerator2.toClassName(table.getName())).append(") {\n");
        builder.append("        model.onItemClicked(item)\n");
        builder.append("    }\n");
        builder.append("\n");
        // The home button, enabled in onCreate when a parent was passed in, finishes this screen.
        // Other items go to the superclass.
        builder.append("    override fun onOptionsItemSelected(item: MenuItem): Boolean {\n");
        builder.append("        val id = item.itemId\n");
        builder.append("        if (id == android.R.id.home) {\n");
        builder.append("            finish()\n");
        builder.append("            return true\n");
        builder.append("        }\n");
        builder.append("        return super.onOptionsItemSelected(item)\n");
        builder.append("    }\n");
        builder.append("\n");
        // Public so that other code can close the detail pane. It hides the container and reloads
        // the list.
        builder.append("    fun hideDetail() {\n");
        builder.append("        findViewById<View>(R.id.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail_container).visibility = View.GONE\n");
        builder.append("        load()\n");
        builder.append("    }\n");
        // The permission and file-result members exist only for tables whose containsFile is true.
        if(table.containsFile()){
            builder.append("\n");
            builder.append("     override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {\n");
            builder.append("         if (");
            // Each File or Image property adds its list index followed by a literal "0".
            // Properties at indexes 1 and 3 give " requestCode == 10 || requestCode == 30 ||"
            // before the trailing "||" is dropped.
            for(Property p : table.getProperties()){
                if(p.getType().equals(PropertyTypeObject.File) || p.getType().equals(PropertyTypeObject.Image)){
                    builder.append(" requestCode == ").append(table.getProperties().indexOf(p)).append("0 ||");
                }
            }
            // drop the trailing "||" of the last condition
            builder.deleteCharAt(builder.length() - 1);
            builder.deleteCharAt(builder.length() - 1);
            builder.append(") {\n");
            builder.append("             if (grantResults.size > 0\n");
            builder.append("                     && grantResults[0] == PackageManager.PERMISSION_GRANTED) {\n");
            builder.append("\n");
            builder.append("                 // permission was granted, yay! Do the\n");
            builder.append("                 // contacts-related task you need to do.\n");
            // When the permission is granted, the fragment in the detail container is cast to the
            // detail fragment, and doSelectFile is retried with the same request code.
            builder.append("                 var fragment = getSupportFragmentManager ().findFragmentById(R.id.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail_container) as ").append(JavaEntityGenerator2.toClassName(table.getName().toLowerCase())).append("DetailFragment\n");
            builder.append("                 fragment.doSelectFile(requestCode)\n");
            builder.append("             } else {\n");
            builder.append("                 Toast.makeText(this, getString(R.string.read_storage_permission_required), Toast.LENGTH_LONG).show()\n");
            builder.append("                 // permission denied, boo! Disable the\n");
            builder.append("                 // functionality that depends on this permission.\n");
            builder.append("             }\n");
            builder.append("             return\n");
            builder.append("         }\n");
            builder.append("     }\n");
            // Returns at once unless the result is RESULT_OK. A missing read permission only shows
            // a toast and does not stop the path lookup.
            builder.append("    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {\n");
            builder.append("        if (resultCode != android.app.Activity.RESULT_OK) return\n");
            builder.append("\n");
            builder.append("        var rc = ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE)\n");
            builder.append("        if (rc != PackageManager.PERMISSION_GRANTED) {\n");
            builder.append("                Toast.makeText(this, getString(R.string.read_storage_permission_required), Toast.LENGTH_LONG).show()\n");
            builder.append("        }\n");
            builder.append("        var path     = \"\"\n");
            builder.append("        if(data != null) {\n");
            builder.append("            var uri = data.getData()\n");
            builder.append("        \t   if(uri != null) {\n");
            builder.append("         \t   var filePath = getRealPathFromURI(uri); // should the path be here in this string\n");
            builder.append("         \t   System.out.print(\"Path  = \" + filePath)\n");
            builder.append("\n");
            builder.append("         \t   var fragment = supportFragmentManager.findFragmentById(R.id.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail_container) as ").append(JavaEntityGenerator2.toClassName(table.getName().toLowerCase())).append("DetailFragment\n");
            // getRealPathFromURI returns null when the query yields no cursor or no row; the
            // fragment is then left unchanged.
            builder.append("         \t   if (filePath != null) fragment.setFile(filePath)\n");
            builder.append("       \t \t}\n");
            builder.append("        }\n");
            builder.append("    }\n");
            builder.append("\n");
            // Queries only the MediaStore DATA column. It returns null when the query gives no
            // cursor or no first row, and cursor.use closes the cursor on every path.
            builder.append("    fun getRealPathFromURI(contentUri: Uri): String? {\n");
            builder.append("        val proj = arrayOf(MediaStore.Images.Media.DATA)\n");
            builder.append("        val cursor = contentResolver.query(contentUri, proj, null, null, null) ?: return null\n");
            builder.append("        cursor.use {\n");
            builder.append("            val column_index = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)\n");
            builder.append("            if (!it.moveToFirst()) return null\n");
            builder.append("            return it.getString(column_index)\n");
            builder.append("        }\n");
            builder.append("    }\n");
        }
        builder.append("}\n");
        return builder.toString();
    }

}
