/*
 * Generates the Java source of an Android list activity for one table and returns it as a string
 * from render. The two constructor flags choose between support-library and AndroidX imports and
 * APIs, while class names, layout names and resource ids come from the table name through the
 * statically imported helpers. The output is built in one StringBuilder in a fixed order: package
 * and imports, the class with its lifecycle and navigation methods, file and permission handling
 * only when the table contains a file, then the list and adapter wiring. Along the way render adds
 * string resource keys to the inherited imports collection and lets the inherited delegate append
 * to the same builder.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import static com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2.toCamelCase;
import static com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2.toClassName;
import static com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2.pluralizeAs;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

/**
 * The class is final and render is final too, so the generated text can only be changed here, not
 * by overriding.
 */
public final class ListActivitySourceGenerator extends ConfiguredTemplate {

    /**
     * Picks only the NonNull, Nullable and Observer imports: android.support and android.arch when
     * true, androidx otherwise. It is independent of useSupportLibrary, so mixed combinations are
     * emitted exactly as given.
     */
    private boolean useLegacyLifecycle;
    /**
     * Picks the remaining support or AndroidX imports, and at the model line picks
     * ViewModelProviders.of(this) when true or new ViewModelProvider(this) when false.
     */
    private boolean useSupportLibrary;
    /**
     * File and table go to the superclass. The two flags are stored and read only by render.
     */
    public ListActivitySourceGenerator(File file, Table table, boolean useLegacyLifecycle, boolean useSupportLibrary) {
        super(file, table);
        this.useLegacyLifecycle = useLegacyLifecycle;
        this.useSupportLibrary = useSupportLibrary;
    }

    /**
     * Builds the whole source from scratch on every call; the only state it changes outside the
     * local builder is the inherited imports collection.
     */
    @Override

    protected final String render() {
        StringBuilder sb = new StringBuilder();

        sb.append("package " + prefix + ".ui." + toCamelCase(table.getName()) + ";\n");
        sb.append("\n");
        sb.append("import android.content.Context;\n");
        sb.append("import android.content.Intent;\n");
        sb.append("import android.os.Bundle;\n");
        sb.append("import android.widget.Toast;\n");
        sb.append("import android.content.pm.PackageManager;\n");
        sb.append("import android.Manifest;\n");
        sb.append("import android.media.MediaPlayer;\n");
        sb.append("import android.database.Cursor;\n");
        sb.append("import android.net.Uri;\n");
        sb.append("import android.provider.MediaStore;\n");
        sb.append("\n");
        if(useSupportLibrary) {
            sb.append("import android.support.v4.app.ActivityCompat;\n");
            sb.append("import android.support.v7.recyclerview.extensions.AsyncDifferConfig;\n");
            sb.append("import android.arch.lifecycle.ViewModelProvider;\n");
            sb.append("import android.arch.lifecycle.ViewModelProviders;\n");
            sb.append("import android.support.design.widget.FloatingActionButton;\n");
            sb.append("import android.support.design.widget.Snackbar;\n");
            sb.append("import android.support.v7.app.AppCompatActivity;\n");
            sb.append("import android.support.v7.widget.RecyclerView;\n");
            sb.append("import android.support.v7.widget.Toolbar;\n");
        } else {
            sb.append("import androidx.core.app.ActivityCompat;\n");
            sb.append("import androidx.recyclerview.widget.AsyncDifferConfig;\n");
            sb.append("import androidx.lifecycle.ViewModelProvider;\n");
            sb.append("import com.google.android.material.floatingactionbutton.FloatingActionButton;\n");
            sb.append("import com.google.android.material.snackbar.Snackbar;\n");
            sb.append("import androidx.appcompat.app.AppCompatActivity;\n");
            sb.append("import androidx.recyclerview.widget.RecyclerView;\n");
            sb.append("import androidx.appcompat.widget.Toolbar;\n");
        }
        if(useLegacyLifecycle) {
            sb.append("import android.support.annotation.NonNull;\n");
            sb.append("import android.arch.lifecycle.Observer;\n");
            sb.append("import android.support.annotation.Nullable;\n");
        } else {
            sb.append("import androidx.lifecycle.Observer;\n");
            sb.append("import androidx.annotation.Nullable;\n");
            sb.append("import androidx.annotation.NonNull;\n");
        }
        sb.append("import android.view.LayoutInflater;\n");
        sb.append("import android.view.View;import android.os.AsyncTask;\n");

        // Emits one import per one-to-many child table, for that child's ListActivity in its own
        // ui package; with no children nothing is emitted.
        for(Table childTable : table.getOneToManyReferences())
            sb.append("import " + prefix + ".ui." + toCamelCase(childTable.getName()) + "." + toClassName(childTable.getName()) + "ListActivity;\n");

        // The delegate appends its own text to the same builder at this point, so whatever it
        // writes lands among the import lines.
        delegate.writeEntity(table, sb);

        sb.append("import android.view.ViewGroup;\n");
        sb.append("import android.widget.TextView;\n");
        sb.append("\n");
        sb.append("import " + prefix + ".R;\n");
        sb.append("import " + prefix + ".api.RestResult;\n");
        sb.append("import " + prefix + ".model.*;\n");
        sb.append("\n");
        sb.append("import java.util.ArrayList;\n");
        sb.append("import java.util.List;\n");
        sb.append("\n");
        sb.append("/**\n");
        sb.append(" * An activity representing a list of " + toClassName(table.getName()) + ". This activity\n");
        sb.append(" * has different presentations for handset and tablet-size devices. On\n");
        sb.append(" * handsets, the activity presents a list of items, which when touched,\n");
        sb.append(" * lead to a {@link " + toClassName(table.getName()) + "DetailActivity} representing\n");
        sb.append(" * item details. On tablets, the activity presents the list of items and\n");
        sb.append(" * item details side-by-side using two vertical panes.\n");
        sb.append(" */\n");
        // The generated class implements the table's ActionsListener; the two @Override methods
        // near the end, onDeleteClicked and onItemClicked, forward to the view model.
        sb.append("public class " + toClassName(table.getName()) + "ListActivity extends AppCompatActivity implements " + toClassName(table.getName()) + "ActionsListener {\n");
        sb.append("\n");
        sb.append("    /**\n");
        sb.append("     * Whether or not the activity is in two-pane mode, i.e. running on a tablet\n");
        sb.append("     * device.\n");
        sb.append("     */\n");
        sb.append("    protected boolean mTwoPane;\n");
        sb.append("    protected " + toClassName(table.getName()) + "ViewModel model;\n\n");
        sb.append("    protected int listViewLayout() {\n");
        // Layout names lowercase the table name and turn spaces into underscores, e.g. "Order
        // Item" becomes activity_order_item_list. The list id, detail container id and
        // list_content layout are built the same way.
        sb.append("        return R.layout.activity_" + table.getName().toLowerCase().replaceAll(" ", "_") + "_list;\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("    @Override\n");
        sb.append("    protected void onCreate(Bundle savedInstanceState) {\n");
        sb.append("        super.onCreate(savedInstanceState);\n");
        sb.append("        setContentView(listViewLayout());\n");
        sb.append("\n");
        sb.append("        Toolbar toolbar = findViewById(R.id.toolbar);\n");
        sb.append("        setSupportActionBar(toolbar);\n");
        // The title key is the pluralized name lowercased with spaces replaced. The contains check
        // keeps each key in imports only once, even when several generators add the same one.
        String activityLabelKey = pluralizeAs(table.getName(), true).toLowerCase().replaceAll(" ", "_");
        if (!imports.contains(activityLabelKey))
            imports.add(activityLabelKey);
        sb.append("        setTitle(R.string." + activityLabelKey + ");\n");
        sb.append("\n");
        sb.append("        FloatingActionButton fab = findViewById(R.id.fab);\n");
        sb.append("        fab.setOnClickListener(view -> onItemSelected(new " + toClassName(table.getName()) + "()));\n");
        sb.append("\n");
        sb.append("        View recyclerView = findViewById(R.id." + table.getName().toLowerCase().replaceAll(" ", "_") + "_list);\n");
        sb.append("        assert recyclerView != null;\n");
        sb.append("        setupRecyclerView((RecyclerView) recyclerView);\n");
        sb.append("\n");
        // mTwoPane is set here, before the observers that call onItemSelected are registered, so
        // their routing sees the final mode.
        sb.append("        if (findViewById(R.id." + table.getName().toLowerCase().replaceAll(" ", "_") + "_detail_container) != null) {\n");
        sb.append("            // The detail container view will be present only in the\n");
        sb.append("            // large-screen layouts (res/values-w900dp).\n");
        sb.append("            // If this view is present, then the\n");
        sb.append("            // activity should be in two-pane mode.\n");
        sb.append("            mTwoPane = true;\n");
        sb.append("        }\n");
        // model is assigned before any observer is attached and before onResume can use it.
        sb.append("        model = " + (useSupportLibrary ? "ViewModelProviders.of(this)" : "new ViewModelProvider(this)") + ".get(" + toClassName(table.getName()) + "ViewModel.class);\n");
        // clear plus addAll keeps the same list object that setupRecyclerView handed to the
        // adapter, then signals a full refresh rather than per-item changes.
        sb.append("        model.get" + toClassName(table.getName()) + "s().observe(this, " + toCamelCase(table.getName()) + "s -> {\n");
        sb.append("                items.clear();\n");
        sb.append("                items.addAll(" + toCamelCase(table.getName()) + "s.getList());\n");
        sb.append("                adapter.notifyDataSetChanged();\n");
        sb.append("        });\n");
        // Each deleted item is removed from items and announced at the position it held at that
        // moment. removeAll runs only after the loop.
        sb.append("        model.getDelete" + toClassName(table.getName()) + "s().observe(this, " + toCamelCase(table.getName()) + "RestResult -> {\n");
        sb.append("                for(" + toClassName(table.getName()) + " item1 : " + toCamelCase(table.getName()) + "RestResult.getList()) {\n");
        sb.append("                    int index = items.indexOf(item1);\n");
        sb.append("                    if (index >= 0) {\n");
        sb.append("                        items.remove(index);\n");
        sb.append("                        adapter.notifyItemRemoved(index);\n");
        sb.append("                    }\n");
        sb.append("                }\n");
        sb.append("                items.removeAll(" + toCamelCase(table.getName()) + "RestResult.getList());\n");
        sb.append("        });\n");
        // Null values are ignored; a non-null entity opens the editor through onItemSelected, the
        // same path the list uses.
        sb.append("        model.getShouldEdit" + toClassName(table.getName()) + "().observe(this, " + toCamelCase(table.getName()) + " -> {\n");
        sb.append("            if(" + toCamelCase(table.getName()) + " != null) onItemSelected(" + toCamelCase(table.getName()) + ");\n");
        sb.append("        });\n");
        // The no-argument onCreate hook is empty by default and runs last, after the toolbar,
        // list, adapter and observers are in place.
        sb.append("        onCreate();\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("    @Override\n");
        sb.append("    protected void onResume() {\n");
        sb.append("        super.onResume();\n");
        // The generated activity requests the list again on every resume, passing
        // Integer.MAX_VALUE and 0 as literal arguments.
        sb.append("        model.get" + toClassName(table.getName()) + "s(Integer.MAX_VALUE, 0);\n");
        sb.append("    }\n");
        sb.append("\n");
        // In two-pane mode the item goes as a Serializable under ARG_ITEM_ID into a fragment that
        // replaces the detail container. Otherwise it goes under the same key in an Intent to
        // getDetailClass(). The FAB passes a new empty entity, so creating and editing share this
        // path.
        sb.append("    private void onItemSelected(" + toClassName(table.getName()) + " " + toCamelCase(table.getName()) + ") {\n");
        sb.append("        if (mTwoPane) {\n");
        sb.append("            Bundle arguments = new Bundle();\n");
        sb.append("            arguments.putSerializable(" + toClassName(table.getName()) + "DetailFragment.ARG_ITEM_ID, " + toCamelCase(table.getName()) + ");\n");
        sb.append("            " + toClassName(table.getName()) + "DetailFragment fragment = getDetailFragment();\n");
        sb.append("            fragment.setArguments(arguments);\n");
        sb.append("            getSupportFragmentManager().beginTransaction()\n");
        sb.append("                    .replace(R.id." + table.getName().toLowerCase().replaceAll(" ", "_") + "_detail_container, fragment)\n");
        sb.append("                    .commit();\n");
        sb.append("        } else {\n");
        sb.append("            Intent intent = new Intent(this, getDetailClass());\n");
        sb.append("            intent.putExtra(" + toClassName(table.getName()) + "DetailFragment.ARG_ITEM_ID, " + toCamelCase(table.getName()) + ");\n");
        sb.append("            startActivity(intent);\n");
        sb.append("        }\n");
        sb.append("    }\n");
        // onCreate(), listItemLayout, getDetailClass and getDetailFragment are protected hooks
        // that a subclass of the generated activity can override to change layout or detail
        // screens.
        sb.append("    protected void onCreate() {\n");
        sb.append("    }\n");
        sb.append("    protected int listItemLayout() {\n");
        sb.append("        return R.layout." + table.getName().toLowerCase().replace(" ", "_") + "_list_content;\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("    protected Class getDetailClass() {\n");
        sb.append("        return " + toClassName(table.getName()) + "DetailActivity.class;\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("    protected " + toClassName(table.getName())  + "DetailFragment getDetailFragment() {\n");
        sb.append("        return  new " + toClassName(table.getName())  + "DetailFragment();\n");
        sb.append("    }\n");
        sb.append("\n");

        // The permission callback, activity result handling and path lookup are generated only for
        // tables that contain a file.
        if (table.containsFile()) {

            if (!imports.contains("read_storage_permission_required"))
                imports.add("read_storage_permission_required");


            sb.append("\n");
            sb.append("\n");
            sb.append("    @Override\n");
            sb.append("    public void onRequestPermissionsResult(int requestCode,\n");
            sb.append("                                           String permissions[], int[] grantResults) {\n");
            sb.append("        switch (requestCode) {\n");
            sb.append("\n");
            // Emits one case label per File or Image property. The label is the property's index
            // followed by the digit 0, e.g. index 2 gives case 20 and index 12 gives case 120. All
            // labels fall through to one shared body.
            for (Property property : table.getProperties())
                if (property.getType().equals(PropertyTypeObject.File) || property.getType().equals(PropertyTypeObject.Image))
                    sb.append("            case  " + table.getProperties().indexOf(property) + "0:\n");
            sb.append("                if (grantResults.length > 0\n");
            sb.append("                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {\n");
            sb.append("\n");
            sb.append("                    // permission was granted, yay! Do the\n");
            sb.append("                    // contacts-related task you need to do.\n");
            // When permission is granted, the generated code finds the detail fragment in the
            // detail container and passes it the request code through doSelectFile.
            sb.append("                    " + toClassName(table.getName()) + "DetailFragment fragment = (" + toClassName(table.getName())  + "DetailFragment) getSupportFragmentManager().findFragmentById(R.id." + table.getName().toLowerCase().replaceAll(" ", "_") + "_detail_container);\n");
            sb.append("                    fragment.doSelectFile(requestCode);\n");
            sb.append("                } else {\n");
            sb.append("                    Toast.makeText(this, getString(R.string.read_storage_permission_required), Toast.LENGTH_LONG).show();\n");
            sb.append("                    // permission denied, boo! Disable the\n");
            sb.append("                    // functionality that depends on this permission.\n");
            sb.append("                }\n");
            sb.append("                return;\n");
            sb.append("        }\n");//end of switch statement
            sb.append("    }\n");
            sb.append("    @Override\n");
            sb.append("    protected void onActivityResult(int requestCode, int resultCode, Intent data) {\n");
            // Results other than RESULT_OK are dropped at once. The permission check afterwards
            // only shows a toast and does not stop the method.
            sb.append("        if (resultCode != RESULT_OK) return;\n");
            sb.append("\n");
            sb.append("        int rc = ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE);\n");
            sb.append("        if (rc != PackageManager.PERMISSION_GRANTED) {\n");
            sb.append("                Toast.makeText(this, getString(R.string.read_storage_permission_required), Toast.LENGTH_LONG).show();\n");
            sb.append("        }\n");
            sb.append("        String path     = \"\";\n");
            sb.append("        if(data != null) {\n");
            sb.append("            Uri uri = data.getData();\n");
            sb.append("        \t   if(uri != null) {\n");
            sb.append("         \t   String filePath = getRealPathFromURI(uri); // should the path be here in this string\n");
            sb.append("         \t   System.out.print(\"Path  = \" + filePath);\n");
            // The resolved path is handed to the fragment held in the detail container through
            // setFile.
            sb.append("         \t   " + toClassName(table.getName()) + "DetailFragment fragment = (" + toClassName(table.getName())  + "DetailFragment) getSupportFragmentManager().findFragmentById(R.id." + table.getName().toLowerCase().replaceAll(" ", "_") + "_detail_container);\n");
            sb.append("         \t   fragment.setFile(filePath);\n");
            sb.append("       \t \t}\n");
            sb.append("        }\n");
            sb.append("    }\n");
            // Queries only the MediaStore DATA column. It returns null when the resolver gives no
            // cursor or the cursor has no first row, and the finally block closes the cursor on
            // every path once it exists.
            sb.append("    public String getRealPathFromURI(Uri contentUri) {\n");
            sb.append("        String [] proj      = {MediaStore.Images.Media.DATA};\n");
            sb.append("        Cursor cursor       = getContentResolver().query( contentUri, proj, null, null,null);\n");
            sb.append("        if (cursor == null) return null;\n");
            sb.append("        try {\n");
            sb.append("            int column_index    = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);\n");
            sb.append("            if (!cursor.moveToFirst()) return null;\n");
            sb.append("            return cursor.getString(column_index);\n");
            sb.append("        } finally {\n");
            sb.append("            cursor.close();\n");
            sb.append("        }\n");
            sb.append("    }\n");
        }//end of if containsFile
        // These two listener methods are emitted for every table, with or without file handling.
        sb.append("\n");
        sb.append("    @Override\n");
        sb.append("    public void onDeleteClicked(" + toClassName(table.getName()) + " item) {\n");
        sb.append("        model.delete(item);\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("    @Override\n");
        sb.append("    public void onItemClicked(" + toClassName(table.getName()) + " item) {\n");
        sb.append("        model.onItemClicked(item);\n");
        sb.append("    }\n");
        sb.append("\n");
        // items is created when the field is initialized, so it already exists when onCreate calls
        // setupRecyclerView. The adapter therefore exists before any observer writes to items and
        // notifies it.
        sb.append("    protected List<" + toClassName(table.getName()) + "> items = new ArrayList<>();\n");
        sb.append("    " + toClassName(table.getName()) + "Adapter adapter;\n");
        sb.append("    protected void setupRecyclerView(@NonNull RecyclerView recyclerView) {\n");
        // The adapter receives the activity's own items list and the activity itself as its
        // listener.
        sb.append("        adapter = new " + toClassName(table.getName()) + "Adapter(items, this);\n");
        sb.append("        recyclerView.setAdapter(adapter);\n");
        sb.append("    }\n");
        sb.append("}\n");

        // Returns the complete class text. Every line was appended with its own newline.
        return sb.toString();
    }
}
