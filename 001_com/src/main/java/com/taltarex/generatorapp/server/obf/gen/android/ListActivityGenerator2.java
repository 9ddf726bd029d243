/*
 * Generates the Java source text of an Android list activity for one table and returns it as a
 * single string. The constructor hands the target file and table to the base template and keeps
 * two flags. render then builds the source in one StringBuilder pass: package and imports, the
 * class header, an onCreate that wires a toolbar, floating action button, RecyclerView and
 * ViewModel observers, overridable hooks, optional file-permission handling, and finally the
 * adapter and item-list fields. Besides returning the text, render records the string resource
 * keys it needs in the shared imports collection, adding each key only if it is absent.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

/**
 * Declared final, so the generated activity's shape can only be changed here; customisation is
 * left to the hooks that the generated class exposes to its own subclasses.
 */
public final class ListActivityGenerator2 extends ConfiguredTemplate {

	/**
	 * When true, the annotation, Observer and paging imports come from the android.support and
	 * android.arch packages; otherwise they come from androidx. It is independent of the
	 * support-library flag, so the two import groups can mix.
	 */
	private boolean useLegacyAnnotations;
	/**
	 * Chooses android.support/android.arch or androidx/material imports for widgets, lifecycle and
	 * DiffUtil. It also decides how the generated onCreate obtains its ViewModel:
	 * ViewModelProviders.of(this) in legacy mode, new ViewModelProvider(this) otherwise.
	 */
	private boolean useLegacySupportLibrary;

	/**
	 * Only stores the flags. No generation happens until render is called, so both flags must be
	 * set here and cannot change the output afterwards.
	 */
	public ListActivityGenerator2(File file, Table table, boolean useLegacyAnnotations, boolean useLegacySupportLibrary) {
		super(file, table);
		this.useLegacyAnnotations = useLegacyAnnotations;
		this.useLegacySupportLibrary = useLegacySupportLibrary;
	}


	/**
	 * Emits imports, class header, onCreate, overridable hooks, optional file handling, then the
	 * adapter setup, in that order. prefix, delegate and imports come from the base template.
	 */
	@Override
	protected final String render() {

		// All output goes into this one buffer, so the order of the append calls is exactly the
		// order of the generated source lines.
		StringBuilder buffer = new StringBuilder();

		// The generated class lives in the ui subpackage named after the camel-cased table, under
		// the base template's prefix.
		buffer.append("package ").append(prefix).append(".ui.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(";\n");
		buffer.append("\n");

		// Both branches emit the same nine classes from different packages, so the class body
		// below compiles against either set.
		if(useLegacySupportLibrary) {
			buffer.append("import android.support.v4.app.ActivityCompat;\n");
			buffer.append("import android.support.v7.recyclerview.extensions.AsyncDifferConfig;\n");
			buffer.append("import android.arch.lifecycle.ViewModelProvider;\n");
			buffer.append("import android.arch.lifecycle.ViewModelProviders;\n");
			buffer.append("import android.support.design.widget.FloatingActionButton;\n");
			buffer.append("import android.support.design.widget.Snackbar;\n");
			buffer.append("import android.support.v7.app.AppCompatActivity;\n");
			buffer.append("import android.support.v7.widget.RecyclerView;\n");
			buffer.append("import android.support.v7.util.DiffUtil;\n");
			buffer.append("import android.support.v7.widget.Toolbar;\n");
		}else{
			buffer.append("import androidx.lifecycle.ViewModelProvider;\n");
			buffer.append("import com.google.android.material.floatingactionbutton.FloatingActionButton;\n");
			buffer.append("import com.google.android.material.snackbar.Snackbar;\n");
			buffer.append("import androidx.appcompat.app.AppCompatActivity;\n");
			buffer.append("import androidx.recyclerview.widget.RecyclerView;\n");
			buffer.append("import androidx.appcompat.widget.Toolbar;\n");
			buffer.append("import androidx.core.app.ActivityCompat;\n");
			buffer.append("import androidx.recyclerview.widget.AsyncDifferConfig;\n");
			buffer.append("import androidx.recyclerview.widget.DiffUtil;\n");
		}

		if(useLegacyAnnotations) {
			buffer.append("import android.support.annotation.NonNull;\n");
			buffer.append("import android.arch.lifecycle.Observer;\n");
			buffer.append("import android.support.annotation.Nullable;\n");
			buffer.append("import android.arch.paging.PagedList;\n");
			buffer.append("import android.arch.paging.PagedListAdapter;\n");
		} else {
			buffer.append("import androidx.lifecycle.Observer;\n");
			buffer.append("import androidx.annotation.Nullable;\n");
			buffer.append("import androidx.annotation.NonNull;\n");
			buffer.append("import androidx.paging.PagedList;\n");
			buffer.append("import androidx.paging.PagedListAdapter;\n");
		}

		// These platform imports do not depend on either flag.
		buffer.append("import android.content.Context;\n");
		buffer.append("import android.content.Intent;\n");
		buffer.append("import android.os.Bundle;\n");
		buffer.append("import android.Manifest;\n");
		buffer.append("import android.media.MediaPlayer;\n");
		buffer.append("\n");

		buffer.append("import android.widget.Toast;\n");
		buffer.append("import android.content.pm.PackageManager;\n");
		buffer.append("import android.Manifest;\n");
		buffer.append("import android.media.MediaPlayer;\n");
		buffer.append("\n");

		buffer.append("import android.database.Cursor;\n");
		buffer.append("import android.net.Uri;\n");
		buffer.append("import android.provider.MediaStore;\n");
		buffer.append("import android.view.LayoutInflater;\n");
		// Two import statements are emitted on one line; Java accepts that.
		buffer.append("import android.view.View;import android.os.AsyncTask;\n");
		// The delegate writes into the same buffer, so whatever it produces lands inside the
		// import block, after the View import and before the ViewGroup import.
		delegate.writeEntity(table, buffer);
		buffer.append("import android.view.ViewGroup;\n");
		buffer.append("import android.widget.TextView;\n");

		buffer.append("\n");
		// R and the model package are resolved from the same prefix as the package line, so the
		// entity, ViewModel, Adapter and Detail classes referenced below are expected either there
		// or in the activity's own package.
		buffer.append("import ").append(prefix).append(".R;\n");
		buffer.append("import ").append(prefix).append(".model.*;\n");
		buffer.append("/**\n");
		buffer.append(" * An activity representing a list of ").append(JavaEntityGenerator2.toClassName(table.getName())).append(". This activity\n");
		buffer.append(" * has different presentations for handset and tablet-size devices. On\n");
		buffer.append(" * handsets, the activity presents a list of items, which when touched,\n");
		buffer.append(new StringBuilder(" * lead to a {@link ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailActivity} representing\n").toString());
		buffer.append(" * item details. On tablets, the activity presents the list of items and\n");
		buffer.append(" * item details side-by-side using two vertical panes.\n");
		buffer.append(" */\n");
		// The activity name is the table's class name plus ListActivity, and the same class-name
		// call is repeated wherever the entity type is referenced.
		buffer.append("public class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListActivity extends AppCompatActivity {\n");

		buffer.append("\n");
		buffer.append("    /**\n");
		buffer.append("     * Whether or not the activity is in two-pane mode, i.e. running on a tablet\n");
		buffer.append("     * device.\n");
		buffer.append("     */\n");
		// mTwoPane stays false unless onCreate finds the detail container view.
		buffer.append("    protected boolean mTwoPane;\n");
		buffer.append("    protected ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel model;\n\n");
		// Layout names use the table name lowercased with spaces turned into underscores; for
		// example, "Order Item" gives R.layout.activity_order_item_list. The same transformation
		// builds every R.id and R.layout reference below, so the generated resources must follow
		// this naming.
		buffer.append("    protected int listViewLayout() {\n");
		buffer.append("        return R.layout.activity_").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_list;\n");
		buffer.append("    }\n");
		buffer.append("\n");
		buffer.append("    @Override\n");
		buffer.append("    protected void onCreate(Bundle savedInstanceState) {\n");
		buffer.append("        super.onCreate(savedInstanceState);\n");
		buffer.append("        setContentView(listViewLayout());\n");
		buffer.append("\n");
		buffer.append("        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);\n");
		buffer.append("        setSupportActionBar(toolbar);\n");
		String tableName = table.getName();

		// remember the title string resource so it gets generated once
		String titleKey = JavaEntityGenerator2.pluralizeAs(tableName, true).toLowerCase().replaceAll(" ", "_");
		if(!imports.contains(titleKey)) imports.add(titleKey);

		buffer.append("        setTitle(R.string.").append(titleKey).append(");\n");

		buffer.append("\n");
		buffer.append("        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);\n");
		buffer.append("        fab.setOnClickListener(new View.OnClickListener() {\n");
		buffer.append("            @Override\n");
		buffer.append("            public void onClick(View view) {\n");
		// The click handler reads mTwoPane at click time, so it sees the value set later in
		// onCreate. In both branches it passes a freshly constructed entity, not an existing one,
		// under the DetailFragment's ARG_ITEM_ID key. It then either swaps the fragment into the
		// detail container or starts the class returned by getDetailClass.
		buffer.append("    \t\t\t\tif (mTwoPane) {\n");
		buffer.append("                    Bundle arguments = new Bundle();\n");
		buffer.append("                    arguments.putSerializable(").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment.ARG_ITEM_ID, new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("());\n");
		buffer.append("                    ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment fragment = getDetailFragment();\n");
		buffer.append("                    fragment.setArguments(arguments);\n");
		buffer.append("                    getSupportFragmentManager().beginTransaction()\n");
		buffer.append("                            .replace(R.id.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail_container, fragment)\n");
		buffer.append("                            .commit();\n");
		buffer.append("                } else {\n");
		buffer.append("                    Intent intent = new Intent(getBaseContext(), getDetailClass());\n");
		buffer.append("                    intent.putExtra(").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment.ARG_ITEM_ID, new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("());\n");
		buffer.append("\n");
		buffer.append("                     ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListActivity.this.startActivity(intent);\n");
		buffer.append("                }\n");
		buffer.append("            }\n");
		buffer.append("        });\n");
		buffer.append("\n");
		// The list view is looked up by the id <table>_list and cast to RecyclerView.
		// setupRecyclerView runs before any observer is registered, so adapter is already assigned
		// when a LiveData callback fires.
		buffer.append("        View recyclerView = findViewById(R.id.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_list);\n");
		buffer.append("        assert recyclerView != null;\n");
		buffer.append("        setupRecyclerView((RecyclerView) recyclerView);\n");
		buffer.append("\n");
		// Two-pane mode is detected purely by whether the current layout contains the
		// <table>_detail_container view.
		buffer.append("        if (findViewById(R.id.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail_container) != null) {\n");
		buffer.append("            // The detail container view will be present only in the\n");
		buffer.append("            // large-screen layouts (res/values-w900dp).\n");
		buffer.append("            // If this view is present, then the\n");
		buffer.append("            // activity should be in two-pane mode.\n");
		buffer.append("            mTwoPane = true;\n");
		buffer.append("        }\n");

		// The model is fetched only after the views are set up, because its observers call the
		// adapter.
		buffer.append("        model = ").append(useLegacySupportLibrary ? "ViewModelProviders.of(this)" : "new ViewModelProvider(this)").append(".get(").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel.class);\n");
		buffer.append("        model.get").append(JavaEntityGenerator2.toClassName(table.getName())).append("LiveData().observe(this,\n");
		// The lines written with a leading // are inert comments in the output. The observe(this,
		// call opened above is completed by the lambda emitted next, so the generated statement
		// reads observe(this, list -> adapter.submitList(list)).
		buffer.append("//                new Observer<PagedList<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">>()<").append(JavaEntityGenerator2.toClassName(table.getName())).append(">>() {\n");
		buffer.append("//            @Override\n");
		buffer.append("//            public void onChanged(@Nullable PagedList<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("s) {\n");
		buffer.append("//                items.clear();\n");
		buffer.append("//                items.addAll(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("s);\n");
		buffer.append("//                adapter.notifyDataSetChanged();\n");
		buffer.append("//            }\n");
		buffer.append("//        });\n");

		buffer.append("                ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("s -> {\n");
		buffer.append("                        adapter.submitList(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("s);\n");
		buffer.append("                });\n");
		// Each deleted item is removed from items and announced at the position it held at that
		// moment. removeAll runs only after the loop.
		buffer.append("        model.getDelete").append(JavaEntityGenerator2.toClassName(table.getName())).append("s().observe(this, ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("RestResult -> {\n");
		// A worked example: with items [a, b, c] and deleted [a, c], a is found at 0, removed and
		// announced at 0, leaving [b, c]. Then c is found at 1, removed and announced at 1,
		// leaving [b].
		buffer.append("                for(").append(JavaEntityGenerator2.toClassName(table.getName())).append(" item1 : ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("RestResult.getList()) {\n");
		buffer.append("                    int index = items.indexOf(item1);\n");
		buffer.append("                    if (index >= 0) {\n");
		buffer.append("                        items.remove(index);\n");
		buffer.append("                        adapter.notifyItemRemoved(index);\n");
		buffer.append("                    }\n");
		buffer.append("                }\n");
		buffer.append("                items.removeAll(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("RestResult.getList());\n");
		buffer.append("        });\n");

		// The no-argument onCreate hook runs last, so an override sees the model, adapter,
		// mTwoPane and all observers already in place.
		buffer.append("        onCreate();\n");

		buffer.append("    }\n");
		buffer.append("\n");
		buffer.append("    protected void onCreate() {\n");
		buffer.append("    }\n");
		// listItemLayout, getDetailClass and getDetailFragment are protected so that a subclass of
		// the generated activity can substitute the row layout, the detail activity or the detail
		// fragment.
		buffer.append("    protected int listItemLayout() {\n");
		buffer.append("        return R.layout.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_list_content;\n");
		buffer.append("    }\n");
		buffer.append("\n");
		buffer.append("    protected Class getDetailClass() {\n");
		buffer.append("        return ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailActivity.class;\n");
		buffer.append("    }\n");
		buffer.append("\n");
		buffer.append("    protected ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment getDetailFragment() {\n");
		buffer.append("        return  new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment();\n");
		buffer.append("    }\n");
		buffer.append("\n");

		// Permission and activity-result handling is emitted only when the table reports a file.
		// It uses the Toast, PackageManager, Manifest, Cursor, Uri and MediaStore imports that are
		// written unconditionally above.
		if(table.containsFile()) {
			// This key backs the R.string.read_storage_permission_required lookups in both
			// generated Toast calls.
			if(!imports.contains("read_storage_permission_required")) imports.add("read_storage_permission_required");
			buffer.append("\n");
			buffer.append("\n");
			buffer.append("    @Override\n");
			buffer.append("    public void onRequestPermissionsResult(int requestCode,\n");
			buffer.append("                                           String permissions[], int[] grantResults) {\n");
			buffer.append("        switch (requestCode) {\n");
			buffer.append("\n");

			// Only File and Image properties get a label. Each label is the property's list index
			// followed by a literal 0, so a property at index 3 yields case 30.
			for(Property property : table.getProperties()) {
				if (!property.getType().equals(PropertyTypeObject.File) && !property.getType().equals(PropertyTypeObject.Image)) continue;

				buffer.append("            case  ").append(table.getProperties().indexOf(property)).append("0:\n");
			}
			// Every emitted case label falls through to this single body, so all file request
			// codes share one handler.
			buffer.append("                if (grantResults.length > 0\n");
			buffer.append("                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {\n");
			buffer.append("\n");
			buffer.append("                    // permission was granted, yay! Do the\n");
			buffer.append("                    // contacts-related task you need to do.\n");
			// The request code is passed to the fragment currently in the detail container, which
			// picks the file for that code.
			buffer.append("                    ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment fragment = (").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment) getSupportFragmentManager().findFragmentById(R.id.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail_container);\n");
			buffer.append("                    fragment.doSelectFile(requestCode);\n");
			buffer.append("                } else {\n");
			buffer.append("                    Toast.makeText(this, getString(R.string.read_storage_permission_required), Toast.LENGTH_LONG).show();\n");
			buffer.append("                    // permission denied, boo! Disable the\n");
			buffer.append("                    // functionality that depends on this permission.\n");
			buffer.append("                }\n");
			buffer.append("                return;\n");
			buffer.append("        }\n");
			buffer.append("    }\n");
			buffer.append("    @Override\n");
			buffer.append("    protected void onActivityResult(int requestCode, int resultCode, Intent data) {\n");
			// Any non-OK result ends the method at once. A missing storage permission afterwards
			// only shows a Toast and does not stop processing.
			buffer.append("        if (resultCode != RESULT_OK) return;\n");
			buffer.append("\n");
			buffer.append("        int rc = ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE);\n");
			buffer.append("        if (rc != PackageManager.PERMISSION_GRANTED) {\n");
			buffer.append("                Toast.makeText(this, getString(R.string.read_storage_permission_required), Toast.LENGTH_LONG).show();\n");
			buffer.append("        }\n");
			buffer.append("        String path     = \"\";\n");
			buffer.append("        if(data != null) {\n");
			buffer.append("            Uri uri = data.getData();\n");
			buffer.append("        \t   if(uri != null) {\n");
			// The path comes from getRealPathFromURI and can be null when the query returns no
			// cursor or no row; that value is passed to the fragment as it is.
			buffer.append("         \t   String filePath = getRealPathFromURI(uri); // should the path be here in this string\n");
			buffer.append("         \t   System.out.print(\"Path  = \" + filePath);\n");
			buffer.append("         \t   ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment fragment = (").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment) getSupportFragmentManager().findFragmentById(R.id.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail_container);\n");
			buffer.append("         \t   fragment.setFile(filePath);\n");
			buffer.append("       \t \t}\n");
			buffer.append("        }\n");
			buffer.append("    }\n");
			// The generated helper queries only the MediaStore DATA column and reads it from the
			// first row. It returns null when there is no cursor or the cursor is empty. The
			// finally block closes the cursor on every return after a successful query.
			buffer.append("    public String getRealPathFromURI(Uri contentUri) {\n");
			buffer.append("        String [] proj      = {MediaStore.Images.Media.DATA};\n");
			buffer.append("        Cursor cursor       = getContentResolver().query( contentUri, proj, null, null,null);\n");
			buffer.append("        if (cursor == null) return null;\n");
			buffer.append("        try {\n");
			buffer.append("        int column_index    = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);\n");
			buffer.append("        if (!cursor.moveToFirst()) return null;\n");
			buffer.append("        return cursor.getString(column_index);\n");
			buffer.append("        } finally {\n");
			buffer.append("            cursor.close();\n");
			buffer.append("        }\n");
			buffer.append("    }\n");
		}
		// These fields are emitted after the methods that use them, which Java allows because
		// fields are visible throughout the class body. The delete observer edits items and
		// notifies adapter about the same positions.
		buffer.append("    ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Adapter adapter;\n");
		buffer.append("    protected java.util.List<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> items = new java.util.ArrayList<>();\n");
		// Each call builds a new adapter and attaches it, replacing any adapter set earlier.
		buffer.append("    protected void setupRecyclerView(@NonNull RecyclerView recyclerView) {\n");

		buffer.append("        adapter = new ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Adapter();\n");
		buffer.append("        recyclerView.setAdapter(adapter);\n");
		buffer.append("    }\n");
		buffer.append("\n");
		buffer.append("\n");

		// An empty hook emitted for subclasses, receiving one entity together with its view.
		buffer.append("    protected void doMoreWithListItem(").append(JavaEntityGenerator2.toClassName(table.getName())).append(" mItem, View mView) {\n");
		buffer.append("    }\n");


		// Closes the generated class. The optional file methods and the adapter fields above are
		// all inside it.
		buffer.append("}\n");

		// Returns the whole generated source. The only other effect of render is the keys it added
		// to imports.
		return buffer.toString();
	}

}
