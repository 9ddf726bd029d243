/*
 * Builds the Java source text of an Android detail activity for one table and returns it as a
 * single string. The constructor passes the target file and table to the base template and keeps a
 * flag that chooses between android.support and AndroidX imports. render then writes the class
 * line by line, turning the table name into package, class and resource names through
 * JavaEntityGenerator2. When the table contains a file, it also emits permission-result,
 * activity-result and URI-to-path methods that hand a picked file path to the detail fragment.
 * Along the way it records each string resource name it references in the inherited imports
 * collection.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

/**
 * Generates the Android detail activity source for a table.
 */
public final class DetailActivityGenerator extends ConfiguredTemplate {

    // true emits android.support imports, false emits AndroidX ones
    private boolean legacySupport;

    /**
     * The file and table go to the base template; only the import style is kept here, and render
     * reads it.
     */
    public DetailActivityGenerator(File file, Table table, boolean legacySupport) {
        super(file, table);
        this.legacySupport=legacySupport;
    }


    @Override
    protected final String render() {
        StringBuilder builder = new StringBuilder();
        // The package is the inherited prefix plus ".ui." plus the camel-cased table name, so each
        // table's activity gets its own subpackage.
        builder.append("package ").append(prefix).append(".ui.").append(JavaEntityGenerator2.toCamelCase(table.getName()))
                .append(";\n");
        builder.append("\n");
        builder.append("import android.Manifest;\n");
        builder.append("import android.content.Intent;\n");
        builder.append("import android.content.pm.PackageManager;\n");
        builder.append("import android.database.Cursor;\n");
        builder.append("import android.net.Uri;\n");
        builder.append("import android.provider.MediaStore;\n");
        builder.append("import android.os.Bundle;\n");
        builder.append("import ").append(prefix).append(".R;\n");
        builder.append("import android.view.View;\n");
        // The two branches emit the same seven simple class names from different packages, so the
        // generated body below compiles the same way with either import set.
        if(legacySupport) {
            builder.append("import android.support.design.widget.FloatingActionButton;\n");
            builder.append("import android.support.design.widget.Snackbar;\n");
            builder.append("import android.support.v4.app.ActivityCompat;\n");
            builder.append("import android.support.v7.widget.Toolbar;\n");
            builder.append("import android.support.v7.app.AppCompatActivity;\n");
            builder.append("import android.support.v7.app.ActionBar;\n");
            builder.append("import android.support.v4.app.NavUtils;\n");
        }else{
            builder.append("import com.google.android.material.floatingactionbutton.FloatingActionButton;\n");
            builder.append("import com.google.android.material.snackbar.Snackbar;\n");
            builder.append("import androidx.core.app.ActivityCompat;\n");
            builder.append("import androidx.appcompat.widget.Toolbar;\n");
            builder.append("import androidx.appcompat.app.AppCompatActivity;\n");
            builder.append("import androidx.appcompat.app.ActionBar;\n");
            builder.append("import androidx.core.app.NavUtils;\n");
        }
        // These imports and the android ones above are written whatever the flag is, because they
        // do not differ between the two library families.
        builder.append("import android.view.MenuItem;\n");
        builder.append("import android.widget.Toast;\n");
        builder.append("\n");
        builder.append("/**\n");
        builder.append(" * An activity representing a single ");
        builder.append(JavaEntityGenerator2.toClassName(table.getName()));
        builder.append(" detail screen. This\n");
        builder.append(" * activity is only used narrow width devices. On tablet-size devices,\n");
        builder.append(" * item details are presented side-by-side with a list of items\n");
        builder.append(" * in a {@link ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListActivity}.\n");
        builder.append(" */\n");
        // The class name and the DetailFragment and ListActivity names built later all start from
        // toClassName on the table name, so they stay consistent with each other.
        builder.append("public class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailActivity extends AppCompatActivity {\n");
        builder.append("\n");
        builder.append("    @Override\n");
        builder.append("    protected void onCreate(Bundle savedInstanceState) {\n");
        builder.append("        super.onCreate(savedInstanceState);\n");
        // The layout name is the raw table name lower-cased with spaces turned into underscores,
        // not the class name; for a table named "Order Item" this gives
        // R.layout.activity_order_item_detail.
        builder.append("        setContentView(R.layout.activity_" + table.getName().toLowerCase().replaceAll(" ","_") + "_detail);\n");
        builder.append("        Toolbar toolbar = findViewById(R.id.detail_toolbar);\n");
        builder.append("        setSupportActionBar(toolbar);\n");
        // This string resource name is derived from the class name rather than the raw table name,
        // so it can differ from the layout and container names.
        String resId = JavaEntityGenerator2.toClassName(table.getName()).toLowerCase().replaceAll(" ","_");
        // The name is added only if it is absent, so the inherited imports collection holds each
        // referenced resource name once.
        if (!imports.contains(resId)) {
            imports.add(resId);
        }
        builder.append("        setTitle(R.string.").append(resId).append(");\n");
        builder.append("\n");
        builder.append("        // Show the Up button in the action bar.\n");
        builder.append("        ActionBar actionBar = getSupportActionBar();\n");
        builder.append("        if (actionBar != null) {\n");
        builder.append("            actionBar.setDisplayHomeAsUpEnabled(true);\n");
        builder.append("        }\n");
        builder.append("\n");
        // In the generated code the fragment is created only on first creation; after a restore,
        // the fragment manager already holds the earlier one.
        builder.append("        if (savedInstanceState == null) {\n");
        builder.append("            Bundle arguments = new Bundle();\n");
        // The item id is copied unchanged from the launching intent into the fragment arguments
        // under the fragment's own key.
        builder.append("            arguments.putSerializable(").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment.ARG_ITEM_ID,\n");
        builder.append("                    getIntent().getSerializableExtra(").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment.ARG_ITEM_ID));\n");
        // The fragment comes from the overridable getDetailFragment emitted further down, not from
        // a direct constructor call.
        builder.append("            ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment fragment = getDetailFragment();\n");
        builder.append("            fragment.setArguments(arguments);\n");
        builder.append("            getSupportFragmentManager().beginTransaction()\n");
        // The container id uses the same lower-cased, underscored table name as the layout, so it
        // must match the id declared in that layout.
        builder.append("                    .add(R.id." + table.getName().toLowerCase().replaceAll(" ","_") +"_detail_container, fragment)\n");
        builder.append("                    .commit();\n");
        builder.append("        }\n");
        builder.append("    }\n");
        builder.append("\n");

        // Everything in this block is emitted only for tables that contain a file; without it the
        // activity has no permission or picker handling.
        if(table.containsFile()) {

            // This block references the read_storage_permission_required string, so the name is
            // recorded once here for both generated Toast calls.
            if (!imports.contains("read_storage_permission_required")) {
                imports.add("read_storage_permission_required");
            }

            builder.append("\n");
            builder.append("\n");
            builder.append("    @Override\n");
            builder.append("    public void onRequestPermissionsResult(int requestCode,\n");
            builder.append("                                           String permissions[], int[] grantResults) {\n");
            builder.append("        switch (requestCode) {\n");
            builder.append("\n");
            // Each File or Image property adds one case label, and all of them fall through to the
            // single handler below.
            for(Property property:table.getProperties()) {
                if( property.getType().equals(PropertyTypeObject.File)) {
                    // The label is the property's list index with a "0" appended as text; index 3
                    // gives "case  30:" and index 0 gives "00", which Java reads as 0.
                    builder.append("            case  ").append(table.getProperties().indexOf(property)).append("0:\n");
                }else if( property.getType().equals(PropertyTypeObject.Image)) {
                    builder.append("            case  ").append(table.getProperties().indexOf(property)).append("0:\n");
                }
            }
            // The generated handler treats the request as granted only if at least one result
            // exists and the first one is PERMISSION_GRANTED.
            builder.append("                if (grantResults.length > 0\n");
            builder.append("                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {\n");
            builder.append("\n");
            // The fragment is looked up by the same container id it was added to in onCreate, so
            // the cast depends on that earlier add.
            builder.append("                    ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment fragment = (").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment) getSupportFragmentManager().findFragmentById(R.id." + table.getName().toLowerCase().replaceAll(" ","_") +"_detail_container);\n");
            // The request code, which identifies the property through its case label, is passed
            // unchanged to the fragment.
            builder.append("                    fragment.doSelectFile(requestCode);\n");
            builder.append("                } else {\n");
            builder.append("                    Toast.makeText(this, getString(R.string.read_storage_permission_required), Toast.LENGTH_LONG).show();\n");
            builder.append("                    // permission denied, boo! Disable the\n");
            builder.append("                    // functionality that depends on this permission.\n");
            builder.append("                }\n");
            builder.append("                return;\n");
            builder.append("        }\n");
            builder.append("    }\n");
            builder.append("    @Override\n");
            builder.append("    protected void onActivityResult(int requestCode, int resultCode, Intent data) {\n");
            // In the generated code, any result other than RESULT_OK, including a cancelled
            // picker, ends the method before any fragment access.
            builder.append("        if (resultCode != RESULT_OK) return;\n");
            builder.append("\n");

            builder.append("        int rc = ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE);\n");
            builder.append("        if (rc != PackageManager.PERMISSION_GRANTED) {\n");
            builder.append("                Toast.makeText(this, getString(R.string.read_storage_permission_required), Toast.LENGTH_LONG).show();\n");
            builder.append("        }\n");
            // path is declared but never read in the generated method; the value actually used is
            // filePath.
            builder.append("        String path     = \"\";\n");
            builder.append("        if(data != null) {\n");
            builder.append("            Uri uri = data.getData();\n");
            builder.append("        \t   if(uri != null) {\n");
            // filePath can be null when the content query gives no cursor or no row, and it is
            // passed on to setFile as is.
            builder.append("         \t   String filePath = getRealPathFromURI(uri); // should the path be here in this string\n");
            builder.append("         \t   System.out.print(\"Path  = \" + filePath);\n");
            builder.append("         \t   ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment fragment = (").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment) getSupportFragmentManager().findFragmentById(R.id." + table.getName().toLowerCase().replaceAll(" ","_") +"_detail_container);\n");
            builder.append("         \t   fragment.setFile(filePath);\n");
            builder.append("       \t \t}\n");
            builder.append("        }\n");
            builder.append("    }\n");
            // The generated method asks the content resolver for the MediaStore DATA column of the
            // URI and returns the first row's value.
            builder.append("    public String getRealPathFromURI(Uri contentUri) {\n");
            builder.append("        String [] proj      = {MediaStore.Images.Media.DATA};\n");
            builder.append("        Cursor cursor       = getContentResolver().query( contentUri, proj, null, null,null);\n");
            // A null cursor and an empty cursor both give null instead of throwing.
            builder.append("        if (cursor == null) return null;\n");
            builder.append("        try {\n");
            builder.append("            int column_index    = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);\n");
            builder.append("            if (!cursor.moveToFirst()) return null;\n");
            builder.append("            return cursor.getString(column_index);\n");
            // The finally block closes the cursor on every path after a successful query,
            // including the early return for an empty result.
            builder.append("        } finally {\n");
            builder.append("            cursor.close();\n");
            builder.append("        }\n");
            builder.append("    }\n");
        }
        // Both factory methods are protected and non-final in the generated class, so a subclass
        // can supply a different fragment or list activity.
        builder.append("    protected ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment getDetailFragment() {\n");
        builder.append("        return new ").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("DetailFragment();\n");
        builder.append("    }\n");
        builder.append("\n");
        builder.append("    protected Class getListActivity() {\n");
        builder.append("        return ").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("ListActivity.class;\n");
        builder.append("    }\n");

        builder.append("    @Override\n");
        builder.append("    public boolean onOptionsItemSelected(MenuItem item) {\n");
        builder.append("        int id = item.getItemId();\n");
        // The Up button turned on in onCreate arrives as android.R.id.home, and the generated code
        // simply finishes the activity.
        builder.append(" \t\tif (id == android.R.id.home) {\n");
        builder.append("            \tfinish();\n");
        builder.append(" \t\t\treturn true;\n");
        builder.append(" \t\t}\n");
        builder.append("        return super.onOptionsItemSelected(item);\n");
        builder.append("    }\n");

        // This closing brace ends the generated class, so every generated member must be appended
        // before it.
        builder.append("}\n");

        return builder.toString();
    }
}
