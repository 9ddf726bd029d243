/*
 * Renders the Kotlin source of an Android list fragment for one table and returns it as a single
 * string. Two constructor flags pick between the older support-library and arch-component imports
 * and the AndroidX ones. The many-to-one and one-to-many references of the table drive extra
 * imports, foreign-key prefill in the add button handler, navigation observers and the keys passed
 * to detail screens. The order of appends is the order of the output file: package, imports, then
 * class body.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.List;

/**
 * Each instance is bound to one target file and one table through the superclass, and render
 * produces that table's list fragment text.
 */
public final class ListFragmentGenerator extends ConfiguredTemplate {

	/**
	 * When true, Observer, NonNull and Nullable are imported from the android.arch and
	 * android.support.annotation packages instead of androidx.
	 */
	private boolean				useOldArchAnnotations;
	/**
	 * When true, the support-library imports are emitted and the ViewModel is obtained with
	 * ViewModelProviders.of(this); otherwise AndroidX imports and the ViewModelProvider(this)
	 * constructor are used.
	 */
	private boolean				useOldSupportLibrary;

	/**
	 * The table and target go to the superclass; the two flags are only read later, inside render.
	 */
	public ListFragmentGenerator(File target, Table table, boolean oldArch, boolean oldCompat) {
		super(target, table);
		this.useOldArchAnnotations = oldArch;
		this.useOldSupportLibrary = oldCompat;
	}

	/**
	 * Builds the whole file in one StringBuilder; the only side effects outside the builder are
	 * the delegate calls and the title key added to imports.
	 */
	@Override
	protected final String render() {
		StringBuilder builder = new StringBuilder();
		// The package is the prefix plus ".ui." plus the camel-cased table name, so each table's
		// UI classes sit in their own subpackage.
		builder.append("package ").append(prefix).append(".ui.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("\n").append("\n");
		// The two import sets differ in content, not only in package: only the AndroidX set
		// imports DiffUtil, and only the support set imports ViewModelProviders.
		if (useOldSupportLibrary) {
			builder.append("import android.support.v4.app.ActivityCompat\n");
			builder.append("import android.support.v7.recyclerview.extensions.AsyncDifferConfig\n");
			builder.append("import android.arch.lifecycle.ViewModelProvider\n");
			builder.append("import android.arch.lifecycle.ViewModelProviders\n");
			builder.append("import android.support.design.widget.FloatingActionButton\n");
			builder.append("import android.support.design.widget.Snackbar\n");
			builder.append("import android.support.v7.app.AppCompatActivity\n");
			builder.append("import android.support.v7.widget.RecyclerView\n");
			builder.append("import android.support.v7.widget.Toolbar\n");
			builder.append("import android.support.v4.app.Fragment\n");
		}
		else {
			builder.append("import androidx.core.app.ActivityCompat\n");
			builder.append("import androidx.recyclerview.widget.AsyncDifferConfig\n");
			builder.append("import androidx.lifecycle.ViewModelProvider\n");
			builder.append("import com.google.android.material.floatingactionbutton.FloatingActionButton\n");
			builder.append("import com.google.android.material.snackbar.Snackbar\n");
			builder.append("import androidx.appcompat.app.AppCompatActivity\n");
			builder.append("import androidx.recyclerview.widget.RecyclerView\n");
			builder.append("import androidx.appcompat.widget.Toolbar\n");
			builder.append("import androidx.recyclerview.widget.DiffUtil\n");
			builder.append("import androidx.fragment.app.Fragment\n");
		}
		// Chosen separately from the support-library flag, so a generated file may mix AndroidX
		// widgets with arch-component Observer and annotations.
		if (useOldArchAnnotations) {
			builder.append("import android.support.annotation.NonNull\n");
			builder.append("import android.arch.lifecycle.Observer\n");
			builder.append("import android.support.annotation.Nullable\n");
		}
		else {
			builder.append("import androidx.lifecycle.Observer\n");
			builder.append("import androidx.annotation.Nullable\n");
			builder.append("import androidx.annotation.NonNull\n");
		}
		// Platform imports below are identical for both flag settings.
		builder.append("import android.content.Context\n");
		builder.append("import android.content.Intent\n");
		builder.append("import android.net.Uri\n");
		builder.append("import android.os.AsyncTask\n");
		builder.append("import android.os.Bundle\n");
		builder.append("import android.view.LayoutInflater\n");
		builder.append("import android.view.View\n");
		builder.append("import android.view.ViewGroup\n");
		builder.append("import android.widget.TextView\n");
		builder.append("\n");
		// The delegate appends its own text here, after the platform imports and before the app's
		// R and model imports, so whatever it writes lands in the import block.
		delegate.writeEntity(table, builder);
		// R and the table's model class are always imported from the prefix package, as the body
		// below refers to R.layout, R.id and the model type.
		builder.append("import ").append(prefix).append(".R\n");
		builder.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(table.getName())).append("\n");
		// For each parent table, the parent's detail fragment is imported because its ARG_ITEM_ID
		// constants are read in the add handler and in onItemSelected.
		for (Table dependency : table.getManyToOneReferences()) {
			// When the parent is a different table, its model class is imported too; a self
			// reference only needs the detail fragment import since the model was imported above.
			if (dependency.getId() != table.getId()) {
				builder.append("import ").append(prefix).append(".ui.").append(JavaEntityGenerator2.toCamelCase(dependency.getName())).append(".").append(JavaEntityGenerator2.toClassName(dependency.getName())).append("DetailFragment\n");
				builder.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(dependency.getName())).append("\n");
			}
			else
				// a self reference already has its model imported
				builder.append("import ").append(prefix).append(".ui.").append(JavaEntityGenerator2.toCamelCase(dependency.getName())).append(".").append(JavaEntityGenerator2.toClassName(dependency.getName())).append("DetailFragment\n");
		}
		// Child tables get their list activity imported for the showXs navigation methods; a self
		// reference is skipped because it would import the fragment's own package.
		for (Table dependency : table.getOneToManyReferences()) {
			if (dependency.getId() != table.getId())
				builder.append("import ").append(prefix).append(".ui.").append(JavaEntityGenerator2.toCamelCase(dependency.getName())).append(".").append(JavaEntityGenerator2.toClassName(dependency.getName())).append("ListActivity\n");
		}
		builder.append("\n");
		builder.append("import java.util.ArrayList\n");
		builder.append("\n");
		builder.append("\n");
		// From here on the text is the fragment class itself, preceded by a KDoc and commented-out
		// parameter placeholders.
		builder.append("/**\n");
		builder.append(" * A simple [Fragment] subclass.\n");
		builder.append(" * Use the [").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListFragment.newInstance] factory method to\n");
		builder.append(" * create an instance of this fragment.\n");
		builder.append(" */\n");
		builder.append("// Rename parameter arguments, choose names that match\n");
		builder.append("// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER\n");
		builder.append("//    private static final String ARG_PARAM1 = \"param1\"\n");
		builder.append("//    private static final String ARG_PARAM2 = \"param2\"\n");
		builder.append("\n");
		builder.append("// Rename and change types of parameters\n");
		builder.append("//    private String mParam1\n");
		builder.append("//    private String mParam2\n");
		builder.append("\n");
		builder.append("//    private OnFragmentInteractionListener mListener\n");
		builder.append("\n");
		// The fragment implements the table's ActionsListener so the adapter, which receives this
		// fragment in setupRecyclerView, can call back onDeleteClicked, onItemClicked and
		// onItemClickedForXs.
		builder.append("open class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListFragment : Fragment(), ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ActionsListener {\n");
		builder.append("\n");
		builder.append("\n");
		// mTwoPane starts false and is set in onCreateView only when the detail container view is
		// found in the inflated layout.
		builder.append("    protected var mTwoPane = false\n");
		builder.append("    protected lateinit var model: ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel\n");
		builder.append("\n");
		// detailClass is an open property so a subclass can swap the detail activity used in
		// single-pane mode.
		builder.append("    protected open val detailClass: Class<*>\n");
		builder.append("        get() = ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailActivity::class.java\n");
		builder.append("\n");
		builder.append("\n");
		// items is the one list shared with the adapter; the observers mutate it in place and
		// notify the adapter rather than replacing it.
		builder.append("    protected var items: MutableList<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> = ArrayList()\n");
		builder.append("    protected var adapter: ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Adapter? = null\n");
		builder.append("\n");
		// The argument reading is left commented, so onCreate only calls the superclass.
		builder.append("    override fun onCreate(savedInstanceState: Bundle?) {\n");
		builder.append("        super.onCreate(savedInstanceState)\n");
		builder.append("        if (arguments != null) {\n");
		builder.append("            //            mParam1 = getArguments().getString(ARG_PARAM1)\n");
		builder.append("            //            mParam2 = getArguments().getString(ARG_PARAM2)\n");
		builder.append("        }\n");
		builder.append("    }\n");
		builder.append("\n");
		// Both callbacks forward to the ViewModel; navigation happens later through the shouldEdit
		// observer, not directly here.
		builder.append("    override fun onDeleteClicked(item: ").append(JavaEntityGenerator2.toClassName(table.getName())).append(") {\n");
		builder.append("        model.delete(item)\n");
		builder.append("    }\n");
		builder.append("\n");
		builder.append("    override fun onItemClicked(item: ").append(JavaEntityGenerator2.toClassName(table.getName())).append(") {\n");
		builder.append("        model.onItemClicked(item)\n");
		builder.append("    }\n");
		builder.append("\n");
		// The parameterless open onCreate is a hook called at the end of onCreateView, after all
		// observers are registered.
		builder.append("    protected open fun onCreate() {}\n");
		builder.append("\n");
		// Layout names are the lowercased table name with spaces replaced by underscores, e.g.
		// "Order Item" gives order_item_list_content here and fragment_order_item_list below.
		builder.append("    protected open fun listItemLayout(): Int {\n");
		builder.append("        return R.layout.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_list_content\n");
		builder.append("    }\n");
		builder.append("\n");
		// Open so a subclass can supply another detail fragment for two-pane mode.
		builder.append("    protected open fun detailFragment(): ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment {\n");
		builder.append("        return ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment()\n");
		builder.append("    }\n");
		builder.append("\n");
		builder.append("    protected open fun listViewLayout(): Int {\n");
		builder.append("        return R.layout.fragment_").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_list\n");
		builder.append("    }\n");
		builder.append("\n");
		// The generated onCreateView inflates the list layout, wires the FAB, the RecyclerView,
		// two-pane detection, the ViewModel and its observers, then calls the onCreate hook.
		builder.append("    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,\n");
		builder.append("                              savedInstanceState: Bundle?): View? {\n");
		builder.append("        // Inflate the layout for this fragment\n");
		builder.append("        val v = inflater.inflate(listViewLayout(), container, false)\n");
		builder.append("\n");
		builder.append("\n");
		// The FAB builds a fresh model object, copies parent keys into it, then passes it to
		// model.onItemClicked, the same path as editing an existing item.
		builder.append("       v.findViewById<View>(R.id.fab).setOnClickListener {\n");
		builder.append("            val ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" = ").append(JavaEntityGenerator2.toClassName(table.getName())).append("()\n");
		// For each parent, the column mapping is looked up from the parent's side, keyed by this
		// table.
		for (Table dependency : table.getManyToOneReferences()) {
			List<String> localColumnNames = dependency.getOneToManyReferencesLocalColumns().get(table);
			List<String> remoteColumnNames = dependency.getOneToManyReferencesRemoteColumns().get(table);
			// If either column list is missing for a parent, no prefill code is emitted for that
			// parent.
			if (localColumnNames != null && remoteColumnNames != null) {
				// Runs as many times as the longer list, with both indices passed through
				// clampIndex; with two local and one remote column the loop runs twice.
				for (int i = 0; i < Math.max(localColumnNames.size(), remoteColumnNames.size()); i++) {
					// The emitted code reads the parent item from the fragment arguments under the
					// parent's ARG_ITEM_ID, takes its local-column property and, when not null,
					// assigns it to the new item's remote-column property.
					builder.append("  (arguments?.getSerializable(").append(JavaEntityGenerator2.toClassName(dependency.getName())).append("DetailFragment.ARG_ITEM_ID) as ").append(JavaEntityGenerator2.toClassName(dependency.getName())).append("?)?.").append(JavaEntityGenerator2.toCamelCase(localColumnNames.get(clampIndex(i, localColumnNames)))).append("?.let {\n");
					builder.append("               ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(remoteColumnNames.get(clampIndex(i, remoteColumnNames)))).append(" = it\n");
					builder.append("           }\n");
				}
			}
		}
		// Emitted after every prefill block so the new object is handed over with its parent keys
		// already set.
		builder.append("            model.onItemClicked(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(")\n");
		builder.append("        }\n");
		builder.append("\n");
		// The RecyclerView is found by the id <table>_list and force-unwrapped, so the generated
		// layout must contain it.
		builder.append("        val recyclerView = v.findViewById<View>(R.id.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_list)!!\n");
		builder.append("        setupRecyclerView(recyclerView as RecyclerView)\n");
		builder.append("\n");
		// Presence of the <table>_detail_container view is the only test for two-pane mode.
		builder.append("        if (v.findViewById<View>(R.id.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail_container) != null) {\n");
		builder.append("            // The detail container view will be present only in the\n");
		builder.append("            // large-screen layouts (res/values-w900dp).\n");
		builder.append("            // If this view is present, then the\n");
		builder.append("            // activity should be in two-pane mode.\n");
		builder.append("            mTwoPane = true\n");
		builder.append("        }\n");
		// The ViewModel must be assigned here, before the observers below that dereference the
		// lateinit model.
		if (useOldSupportLibrary)
			builder.append("        model = ViewModelProviders.of(this).get(").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel::class.java)\n");
		else
			builder.append("        model = ViewModelProvider(this).get(").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel::class.java)\n");
		// Either branch must leave the text open just after "Observer { " because the lambda
		// parameter and body are appended right after, whatever the delegate writes.
		if (delegate instanceof SourceWriter) {
			((SourceWriter) delegate).writeTo(builder, table);
		}
		else {
			// The default observes the model's "<camelName>s" LiveData with the view lifecycle
			// owner.
			builder.append("        model.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("s.observe(viewLifecycleOwner, Observer { ");
		}
		// The lambda parameter keeps the name sObserverded suffix used in its body lines below.
		builder.append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sObserverded ->\n");
		// The whole list is replaced and the adapter fully refreshed on each emission; list is
		// force-unwrapped so a null list throws.
		builder.append("            items.clear()\n");
		builder.append("            items.addAll(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sObserverded?.list!!)\n");
		builder.append("            adapter!!.notifyDataSetChanged()\n");
		// The empty-state view is updated only when count is not null; count 3 hides the no_ view,
		// count 0 shows it.
		builder.append("            ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("sObserverded.count?.let { count ->\n");
		builder.append("                setEmptyStateVisible(count > 0, v.findViewById<View>(R.id.no_").append(JavaEntityGenerator2.pluralize2(table.getName().toLowerCase().replaceAll(" ", "_"))).append("))\n");
		builder.append("            }\n");
		builder.append("        })\n");
		// Deletions remove each matching item by equality, notify only that position, then
		// recompute the empty state from the remaining list size.
		builder.append("        model.delete").append(JavaEntityGenerator2.toClassName(table.getName())).append("s.observe(viewLifecycleOwner, Observer {\n");
		builder.append("            it?.list?.forEach { ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" ->\n");
		builder.append("                val index = items.indexOf(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(")\n");
		builder.append("                if (index != -1) {\n");
		builder.append("                    items.removeAt(index)\n");
		builder.append("                    adapter?.notifyItemRemoved(index)\n");
		builder.append("                }\n");
		builder.append("            }\n");
		builder.append("            setEmptyStateVisible(items.size > 0, v.findViewById<View>(R.id.no_").append(JavaEntityGenerator2.pluralize2(table.getName().toLowerCase().replaceAll(" ", "_"))).append("))\n");
		builder.append("        })\n");
		// shouldEdit emissions open the item via onItemSelected, either in the side pane or a new
		// activity.
		builder.append("        model.shouldEdit").append(JavaEntityGenerator2.toClassName(table.getName())).append(".observe(viewLifecycleOwner, Observer { it?.let { it1 -> onItemSelected(it1) } })\n");
		// One observer per child table routes shouldNavigateTo events to the matching showXs
		// method emitted further down.
		for (Table dependency : table.getOneToManyReferences())
			builder.append("        model.shouldNavigateTo").append(JavaEntityGenerator2.toClassName(dependency.getName())).append("sBy").append(JavaEntityGenerator2.toClassName(table.getName())).append(".observe(viewLifecycleOwner, Observer { it?.let { it1 -> show").append(JavaEntityGenerator2.toClassName(dependency.getName())).append("s(it1) } })\n");
		// The hook runs last, so a subclass override sees the model and adapter already set up.
		builder.append("        onCreate()\n");
		builder.append("\n");
		builder.append("        return v\n");
		builder.append("    }\n");
		// For each child table three members are emitted: a navigation method, an open method
		// returning the child list activity class, and the adapter callback forwarding to the
		// ViewModel.
		for (Table dependency : table.getOneToManyReferences()) {
			builder.append("    protected fun show").append(JavaEntityGenerator2.toClassName(dependency.getName())).append("s(it1: ").append(JavaEntityGenerator2.toClassName(table.getName())).append(") {\n");
			// The intent targets the class returned by the open childListActivity() method, so a
			// subclass can redirect it.
			builder.append("        val ").append(JavaEntityGenerator2.toCamelCase(dependency.getName())).append("Intent = Intent(activity, ").append(JavaEntityGenerator2.toCamelCase(dependency.getName())).append("ListActivity())\n");
			// The selected item is passed as an extra keyed by its own class name; onItemSelected
			// reads parent items back with the same kind of key.
			builder.append("        ").append(JavaEntityGenerator2.toCamelCase(dependency.getName())).append("Intent.putExtra(").append(JavaEntityGenerator2.toClassName(table.getName())).append("::class.java.name, it1)\n");
			builder.append("        startActivity(").append(JavaEntityGenerator2.toCamelCase(dependency.getName())).append("Intent)\n");
			builder.append("    }\n");
			builder.append("\n");
			builder.append("   open fun ").append(JavaEntityGenerator2.toCamelCase(dependency.getName())).append("ListActivity(): Class<*>? {\n");
			builder.append("        return ").append(JavaEntityGenerator2.toClassName(dependency.getName())).append("ListActivity::class.java\n");
			builder.append("    }\n");
			builder.append("\n");
			// This override belongs to the ActionsListener contract and only forwards to the
			// ViewModel, which then triggers the shouldNavigateTo observer.
			builder.append("    override fun onItemClickedFor").append(JavaEntityGenerator2.toClassName(dependency.getName())).append("s(mItem: ").append(JavaEntityGenerator2.toClassName(table.getName())).append(") {\n");
			builder.append("        model.onItemClickedFor").append(JavaEntityGenerator2.toClassName(dependency.getName())).append("s(mItem)\n");
			builder.append("    }\n");
		}
		builder.append("\n");
		builder.append("    // Rename method, update argument and hook method into UI event\n");
		builder.append("    //    public void onButtonPressed(Uri uri) {\n");
		builder.append("    //        if (mListener != null) {\n");
		builder.append("    //            mListener.onFragmentInteraction(uri)\n");
		builder.append("    //        }\n");
		builder.append("    //    }\n");
		builder.append("\n");
		// The parameter is true when there are items, so true hides the empty-state view and false
		// shows it.
		builder.append("    private fun setEmptyStateVisible(notZero: Boolean, view: View) {\n");
		builder.append("        view.visibility = if (notZero) {\n");
		builder.append("            View.GONE\n");
		builder.append("        } else {\n");
		builder.append("            View.VISIBLE\n");
		builder.append("        }\n");
		builder.append("    }\n");
		builder.append("\n");
		// Both panes receive the same data: one entry per parent reference plus the selected item
		// under the table's own ARG_ITEM_ID.
		builder.append("    private fun onItemSelected(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(": ").append(JavaEntityGenerator2.toClassName(table.getName())).append(") {\n");
		builder.append("        if (mTwoPane) {\n");
		builder.append("            val arguments = Bundle()\n");
		// Iterates by index over the many-to-one references, calling getManyToOneReferences again
		// each time inside the loop.
		for (int i=0;i<table.getManyToOneReferences().size();i++)
			builder.append("            arguments.putSerializable(").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("DetailFragment.ARG_ITEM_ID").append(table.getManyToOneReferences().get(i).getOneToManyReferences().indexOf(table)).append("_").append(table.getId()).append(", activity?.intent?.getSerializableExtra(").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("::class.java.name))\n");
		// The selected item goes in under the plain ARG_ITEM_ID of this table's own detail
		// fragment.
		builder.append("            arguments.putSerializable(").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment.ARG_ITEM_ID, ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(")\n");
		builder.append("            val fragment = detailFragment()\n");
		builder.append("            fragment.arguments = arguments\n");
		// The detail fragment replaces the contents of the detail container, then the empty-state
		// view is hidden and the container shown.
		builder.append("            activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail_container, fragment)?.commit()\n");
		builder.append("            view?.findViewById<View>(R.id.no_").append(JavaEntityGenerator2.pluralize2(table.getName().toLowerCase().replaceAll(" ", "_"))).append(")?.visibility = View.GONE\n");
		builder.append("            view?.findViewById<View>(R.id.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail_container)?.visibility = View.VISIBLE\n");
		builder.append("        } else {\n");
		// Single-pane mode launches detailClass with extras built by the same two rules as the
		// Bundle above.
		builder.append("            val newIntent = Intent(activity, detailClass)\n");
		for (int i=0;i<table.getManyToOneReferences().size();i++)
			builder.append("            newIntent.putExtra(").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("DetailFragment.ARG_ITEM_ID").append(table.getManyToOneReferences().get(i).getOneToManyReferences().indexOf(table)).append("_").append(table.getId()).append(", activity?.intent?.getSerializableExtra(").append(JavaEntityGenerator2.toClassName(table.getManyToOneReferences().get(i).getName())).append("::class.java.name))\n");
		builder.append("            newIntent.putExtra(").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment.ARG_ITEM_ID, ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(")\n");
		builder.append("            startActivity(newIntent)\n");
		builder.append("        }\n");
		builder.append("    }\n");
		// The adapter is created over the shared items list with this fragment as its listener,
		// and stored so the observers can notify it.
		builder.append("    protected fun setupRecyclerView(recyclerView: RecyclerView) {\n");
		builder.append("        adapter = ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Adapter(items, this)\n");
		builder.append("        recyclerView.adapter = adapter\n");
		builder.append("    }\n");
		builder.append("\n");
		// Each resume sets the toolbar title and reloads, so returning from a detail activity
		// shows fresh data.
		builder.append("      override fun onResume() {\n");
		builder.append("      \tsuper.onResume()\n");
		// The title key uses pluralize, while the empty-state ids above use pluralize2, so the two
		// names may differ for the same table.
		String titleKey = JavaEntityGenerator2.pluralize(table.getName().toLowerCase().replaceAll(" ", "_"));
		imports.add(titleKey);
		// The key was also added to imports, which records the string resource name the generated
		// code refers to.
		builder.append("        activity?.findViewById<Toolbar?>(R.id.toolbar)?.setTitle(R.string.").append(titleKey).append(")\n");
		builder.append("        load()\n");
		builder.append("      }\n");
		builder.append("\n");
		// load is shared by onResume and hideDetail; it requests the list with the arguments
		// Long.MAX_VALUE and 0.
		builder.append("    protected fun load() {\n");
		builder.append("        model.get").append(JavaEntityGenerator2.toClassName(table.getName())).append("s(Long.MAX_VALUE, 0)\n");
		builder.append("    }\n");
		builder.append("\n");
		// hideDetail is public, collapses the detail container and reloads the list.
		builder.append("    fun hideDetail() {\n");
		builder.append("        view?.findViewById<View>(R.id.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail_container)?.visibility = View.GONE\n");
		builder.append("        load()\n");
		builder.append("    }\n");
		// The attach and detach code for the interaction listener is emitted only as comments, so
		// mListener is never set.
		builder.append("    //    @Override\n");
		builder.append("    //    public void onAttach(Context context) {\n");
		builder.append("    //        super.onAttach(context)\n");
		builder.append("    //        if (context instanceof OnFragmentInteractionListener) {\n");
		builder.append("    //            mListener = (OnFragmentInteractionListener) context\n");
		builder.append("    //        } else {\n");
		builder.append("    //            throw new RuntimeException(context.toString()\n");
		builder.append("    //                    + \" must implement OnFragmentInteractionListener\")\n");
		builder.append("    //        }\n");
		builder.append("    //    }\n");
		builder.append("    //\n");
		builder.append("    //    @Override\n");
		builder.append("    //    public void onDetach() {\n");
		builder.append("    //        super.onDetach()\n");
		builder.append("    ////        mListener = null\n");
		builder.append("    //    }\n");
		builder.append("\n");
		// The interface is emitted but nothing in the generated class implements or calls it.
		builder.append("    /**\n");
		builder.append("     * This interface must be implemented by activities that contain this\n");
		builder.append("     * fragment to allow an interaction in this fragment to be communicated\n");
		builder.append("     * to the activity and potentially other fragments contained in that\n");
		builder.append("     * activity.\n");
		builder.append("     *\n");
		builder.append("     *\n");
		builder.append("     * See the Android Training lesson [Communicating with Other Fragments](http://developer.android.com/training/basics/fragments/communicating.html) for more information.\n");
		builder.append("     */\n");
		builder.append("    interface OnFragmentInteractionListener {\n");
		builder.append("        // TODO: Update argument type and name\n");
		builder.append("        fun onFragmentInteraction(uri: Uri)\n");
		builder.append("    }\n");
		builder.append("\n");
		// newInstance returns a fragment with an empty arguments Bundle, since the parameter code
		// is commented out.
		builder.append("    companion object {\n");
		builder.append("\n");
		builder.append("        /**\n");
		builder.append("         * Use this factory method to create a new instance of\n");
		builder.append("         * this fragment using the provided parameters.\n");
		builder.append("         *\n");
		builder.append("         * @ param param1 Parameter 1.\n");
		builder.append("         * @ param param2 Parameter 2.\n");
		builder.append("         * @return A new instance of fragment ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListFragment.\n");
		builder.append("         */\n");
		builder.append("        //  Rename and change types and number of parameters\n");
		builder.append("        fun newInstance(\n");
		builder.append("                //            String param1, String param2\n");
		builder.append("        ): ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListFragment {\n");
		builder.append("            val fragment = ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListFragment()\n");
		builder.append("            val args = Bundle()\n");
		builder.append("            //        args.putString(ARG_PARAM1, param1)\n");
		builder.append("            //        args.putString(ARG_PARAM2, param2)\n");
		builder.append("            fragment.arguments = args\n");
		builder.append("            return fragment\n");
		builder.append("        }\n");
		builder.append("    }\n");
		// The trailing comment ends up on the same line as the closing brace of the generated
		// class.
		builder.append("}// Required empty public constructor\n");
		// No file is written here; the caller receives the full text.
		return builder.toString();
	}
}
