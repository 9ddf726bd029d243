/*
 * Builds the Kotlin source of a detail-screen activity for one table and returns it from render()
 * as a single string. Three inputs change the output. The legacySupport flag chooses between the
 * older support-library imports and the androidx/material imports. Each many-to-one reference adds
 * an import and a forwarded intent extra. A table that holds files also gets permission and
 * activity-result handlers plus a helper that turns a URI into a path. While rendering, it adds
 * each string-resource key it uses to the inherited imports list.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

/**
 * The file and table are handed to the superclass; render() reads the table and the inherited
 * prefix and imports members.
 */
public final class DetailActivityWriter extends ConfiguredTemplate {
  /**
   * Chosen once in the constructor; it only affects which import block render() writes.
   */
  private boolean legacySupport;

  /**
   * legacySupport true emits android.support.* imports, false emits androidx and material
   * component imports.
   */
  public DetailActivityWriter(File file, Table table, boolean legacySupport) {
    super(file, table);
    this.legacySupport = legacySupport;
  }

  @Override
  protected final String render() {
    StringBuilder builder = new StringBuilder();
    // The package is prefix + ".ui." + the camel-cased table name, so each table's screens get
    // their own package; the imports for referenced tables below use the same form.
    builder.append("package ").append(prefix).append(".ui.").append(JavaEntityGenerator2.toCamelCase(this.table.getName())).append("\n");
    builder.append("\n");
    builder.append("import android.Manifest\n");
    builder.append("import android.annotation.SuppressLint\n");
    builder.append("import android.app.Activity\n");
    builder.append("import android.content.pm.PackageManager\n");
    builder.append("import android.database.Cursor\n");
    builder.append("import android.media.MediaPlayer\n");
    builder.append("import android.net.Uri\n");
    builder.append("import android.provider.MediaStore\n");
    builder.append("import android.view.View\n");
    builder.append("import android.content.Intent\n");
    builder.append("import android.os.Build\n");
    builder.append("import android.os.Bundle\n");

    // These three imports serve only the file-handling members added at the end, which are written
    // under the same containsFile() test.
    if (this.table.containsFile()) {
      builder.append("import android.content.ContentUris\n");
      builder.append("import android.content.Context\n");
      builder.append("import android.provider.DocumentsContract\n");
    }

    // Both branches import the same simple class names (Toolbar, AppCompatActivity, ActivityCompat
    // and so on), so the body written below compiles against either library set unchanged.
    if (legacySupport) {
      builder.append("import android.support.design.widget.FloatingActionButton\n");
      builder.append("import android.support.design.widget.Snackbar\n");
      builder.append("import android.support.v4.app.ActivityCompat\n");
      builder.append("import android.support.v7.widget.Toolbar\n");
      builder.append("import android.support.v7.app.AppCompatActivity\n");
      builder.append("import android.support.v7.app.ActionBar\n");
      builder.append("import android.support.v4.app.NavUtils\n");
    } else {
      builder.append("import com.google.android.material.floatingactionbutton.FloatingActionButton\n");
      builder.append("import com.google.android.material.snackbar.Snackbar\n");
      builder.append("import androidx.core.app.ActivityCompat\n");
      builder.append("import androidx.appcompat.widget.Toolbar\n");
      builder.append("import androidx.appcompat.app.AppCompatActivity\n");
      builder.append("import androidx.appcompat.app.ActionBar\n");
      builder.append("import androidx.core.app.NavUtils\n");
    }

    // Imports the DetailFragment of each referenced table so its ARG_ITEM_ID constants can be used
    // in onCreate.
    for (int i = 0; i < this.table.getManyToOneReferences().size(); i++) {
      // A self-reference is skipped because its fragment would sit in the package declared above,
      // where an import is not needed.
      if (this.table.getManyToOneReferences().get(i).getId() != this.table.getId()) {
        builder.append("import ").append(prefix).append(".ui.")
            .append(JavaEntityGenerator2.toCamelCase(this.table.getManyToOneReferences().get(i).getName()))
            .append(".")
            .append(JavaEntityGenerator2.toClassName(this.table.getManyToOneReferences().get(i).getName()))
            .append("DetailFragment\n");
      }
    }

    builder.append("import android.view.MenuItem\n");
    builder.append("import android.widget.Toast\n");
    builder.append("\n");
    // The app's R class is imported from the root prefix because the activity lives in a
    // sub-package.
    builder.append("import ").append(prefix).append(".R\n\n");
    builder.append("/**\n");
    builder.append(" * An activity representing a single ").append(JavaEntityGenerator2.toClassName(this.table.getName())).append(" detail screen. This\n");
    builder.append(" * activity is only used narrow width devices. On tablet-size devices,\n");
    builder.append(" * item details are presented side-by-side with a list of items\n");
    builder.append(" * in a [").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("ListActivity].\n");
    builder.append(" */\n");
    // The activity is open and may be subclassed rather than registered itself, so the lint
    // warning for an activity missing from the manifest is suppressed.
    builder.append("@SuppressLint(\"Registered\")\n");
    builder.append("open class ").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("DetailActivity : AppCompatActivity() {\n");
    builder.append("\n");
    // Both properties are open, so a subclass can swap in its own fragment or list screen. The
    // getter builds a new fragment on each read, and onCreate reads it only once.
    builder.append("    protected open val detailFragment: ").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("DetailFragment\n");
    builder.append("        get() = ").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("DetailFragment()\n");
    builder.append("\n");
    builder.append("    protected open val listActivity: Class<*>\n");
    builder.append("        get() = ").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("ListActivity::class.java\n");
    builder.append("\n");
    builder.append("    override fun onCreate(savedInstanceState: Bundle?) {\n");
    builder.append("        super.onCreate(savedInstanceState)\n");
    // Layout names are the lowercased table name with spaces turned to underscores, so "Order
    // Item" gives R.layout.activity_order_item_detail.
    builder.append("        setContentView(R.layout.activity_").append(this.table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail)\n");
    builder.append("        val toolbar = findViewById<View>(R.id.detail_toolbar) as Toolbar\n");
    builder.append("        setSupportActionBar(toolbar)\n");
    // The title key comes from the class name, lowercased, with any spaces turned to underscores,
    // and must match a string resource.
    String titleKey = JavaEntityGenerator2.toClassName(this.table.getName()).toLowerCase().replaceAll(" ", "_");
    // "when" is a Kotlin keyword, so R.string.when would not compile; the key is renamed to when1.
    if (titleKey.equals("when")) {
      titleKey = "when1";
    }
    // Records the key once in the shared imports list, so each string resource is collected
    // without repeats.
    if (!imports.contains(titleKey)) {
      imports.add(titleKey);
    }
    builder.append("        setTitle(R.string.").append(titleKey).append(")\n");

    // This block is written out as comment lines in the generated source, so it has no effect
    // there.
    builder.append("        //\n");
    builder.append("        //        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab)\n");
    builder.append("        //        fab.setOnClickListener(new View.OnClickListener() {\n");
    builder.append("        //            @Override\n");
    builder.append("        //            public void onClick(View view) {\n");
    builder.append("        //                Snackbar.make(view, \"Replace with your own detail action\", Snackbar.LENGTH_LONG)\n");
    builder.append("        //                        .setAction(\"Action\", null).show()\n");
    builder.append("        //            }\n");
    builder.append("        //        })\n");
    builder.append("\n");
    builder.append("        // Show the Up button in the action bar.\n");
    builder.append("        supportActionBar?.setDisplayHomeAsUpEnabled(true)\n");
    builder.append("\n");
    builder.append("        // savedInstanceState is non-null when there is fragment state\n");
    builder.append("        // saved from previous configurations of this activity\n");
    builder.append("        // (e.g. when rotating the screen from portrait to landscape).\n");
    builder.append("        // In this case, the fragment will automatically be re-added\n");
    builder.append("        // to its container so we don't need to manually add it.\n");
    builder.append("        // For more information, see the Fragments API guide at:\n");
    builder.append("        //\n");
    builder.append("        // http://developer.android.com/guide/components/fragments.html\n");
    builder.append("        //\n");
    // The generated fragment is added only on first creation; after a configuration change the
    // fragment manager restores the existing one.
    builder.append("        if (savedInstanceState == null) {\n");
    builder.append("            // Create the detail fragment and add it to the activity\n");
    builder.append("            // using a fragment transaction.\n");
    builder.append("            val arguments = Bundle()\n");
    // Each referenced table's id is copied from the intent under a key built as ARG_ITEM_ID, then
    // the position of this table in that table's one-to-many list, then "_" and this table's id.
    // For example, position 2 and id 7 give ARG_ITEM_ID2_7.
    for (int i = 0; i < this.table.getManyToOneReferences().size(); i++) {
      builder.append("            arguments.putSerializable(").append(JavaEntityGenerator2.toClassName(this.table.getManyToOneReferences().get(i).getName())).append("DetailFragment.ARG_ITEM_ID").append(
          this.table.getManyToOneReferences().get(i).getOneToManyReferences().indexOf(this.table)).append("_").append(this.table.getId()).append(",\n");
      builder.append("                    intent.getSerializableExtra(").append(JavaEntityGenerator2.toClassName(this.table.getManyToOneReferences().get(i).getName())).append("DetailFragment.ARG_ITEM_ID")
          .append(this.table.getManyToOneReferences().get(i).getOneToManyReferences().indexOf(this.table)).append("_").append(this.table.getId()).append("))\n");
    }
    // The item being shown travels under the unsuffixed ARG_ITEM_ID key of this table's own
    // fragment.
    builder.append("            arguments.putSerializable(").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("DetailFragment.ARG_ITEM_ID,\n");
    builder.append("                    intent.getSerializableExtra(").append(JavaEntityGenerator2.toClassName(this.table.getName())).append("DetailFragment.ARG_ITEM_ID))\n");
    builder.append("            val fragment = detailFragment\n");
    builder.append("            fragment.arguments = arguments\n");
    builder.append("            supportFragmentManager.beginTransaction()\n");
    // The container id follows the same lowercase-underscore form as the layout name, so the
    // layout must define <name>_detail_container.
    builder.append("                    .add(R.id.").append(this.table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail_container, fragment)\n");
    builder.append("                    .commit()\n");
    builder.append("        }\n");
    builder.append("    }\n");
    builder.append("\n");
    builder.append("    override fun onOptionsItemSelected(item: MenuItem): Boolean {\n");
    builder.append("        val id = item.itemId\n");
    // The Up button just finishes the activity and returns to whatever screen is underneath.
    builder.append("        if (id == android.R.id.home) {\n");
    builder.append("            finish()\n");
    builder.append("            return true\n");
    builder.append("        }\n");
    builder.append("        return super.onOptionsItemSelected(item)\n");
    builder.append("    }\n");

    // Everything from here to the class's closing brace is written only for tables that contain a
    // file.
    if (this.table.containsFile()) {
      builder.append("\n");
      builder.append("     override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {\n");
      builder.append("         if (");
      // Each File or Image property contributes a request-code test. The code is the property's
      // index with a "0" appended, so the property at index 3 matches requestCode == 30.
      for (Property property : this.table.getProperties()) {
        if (property.getType().equals(PropertyTypeObject.File) ||
            property.getType().equals(PropertyTypeObject.Image)) {
          builder.append(" requestCode == ").append(this.table.getProperties().indexOf(property)).append("0 ||");
        }
      }
      // The two deletions strip the "||" left after the last test, leaving one space before the
      // closing ")".
      builder.deleteCharAt(builder.length() - 1);
      builder.deleteCharAt(builder.length() - 1);
      builder.append(") {\n");
      builder.append("             if (grantResults.isNotEmpty()\n");
      builder.append("                     && grantResults[0] == PackageManager.PERMISSION_GRANTED) {\n");
      builder.append("\n");
      builder.append("                 // permission was granted, yay! Do the\n");
      builder.append("                 // contacts-related task you need to do.\n");
      // On a granted permission, the fragment in the detail container receives the same request
      // code through select().
      builder.append("                 val fragment = supportFragmentManager.findFragmentById(R.id.")
          .append(this.table.getName().toLowerCase().replaceAll(" ", "_"))
          .append("_detail_container) as ")
          .append(JavaEntityGenerator2.toClassName(this.table.getName().toLowerCase()))
          .append("DetailFragment\n");
      builder.append("                 fragment.select(requestCode)\n");
      builder.append("             } else {\n");

      // Records the string key so the resource that the denial toast needs is produced.
      imports.add("read_storage_permission_required");

      builder.append("                 Toast.makeText(this, getString(R.string.read_storage_permission_required), Toast.LENGTH_LONG).show()\n");
      builder.append("                 // permission denied, boo! Disable the\n");
      builder.append("                 // functionality that depends on this permission.\n");
      builder.append("             }\n");
      builder.append("             return\n");
      builder.append("         }\n");
      builder.append("     }\n");

      builder.append("    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {\n");
      // Cancelled or failed picks are ignored before any permission or data handling.
      builder.append("        if (resultCode != android.app.Activity.RESULT_OK) return\n");
      builder.append("\n");
      // Runtime checks of read-storage permission apply only from Jelly Bean on; older API levels
      // are treated as granted.
      builder.append("        val rc = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {\n");
      builder.append("            ActivityCompat.checkSelfPermission(baseContext, Manifest.permission.READ_EXTERNAL_STORAGE)\n");
      builder.append("        } else {\n");
      builder.append("            PackageManager.PERMISSION_GRANTED\n");
      builder.append("        }\n");
      builder.append("        if (rc != PackageManager.PERMISSION_GRANTED) {\n");

      // The same string key is recorded again for the toast written just below.
      imports.add("read_storage_permission_required");

      builder.append("                Toast.makeText(this, getString(R.string.read_storage_permission_required), Toast.LENGTH_LONG).show()\n");
      builder.append("        }\n");
      // A picked file reaches the fragment as a resolved path string through setFile.
      builder.append("        if(data != null) {\n");
      builder.append("            val uri = data.data\n");
      builder.append("            if (uri != null) {\n");
      builder.append("                val fragment = supportFragmentManager.findFragmentById(R.id.")
          .append(this.table.getName().toLowerCase().replaceAll(" ", "_"))
          .append("_detail_container) as ")
          .append(JavaEntityGenerator2.toClassName(this.table.getName().toLowerCase()))
          .append("DetailFragment\n");
      builder.append("                fragment.setFile(getImagePathFromUri(this, uri))\n");
      builder.append("            }\n");
      builder.append("        }\n");
      builder.append("    }\n");
      builder.append("\n");
      builder.append("    companion object {\n");
      builder.append("\n");
      // A path is resolved in this order. Media-provider documents are looked up in MediaStore
      // images by id. Download-provider documents are queried through a content URI. Other content
      // URIs are queried directly, file URIs use their path, and anything else uses the URI text.
      builder.append("        fun getImagePathFromUri(context: Context, aUri: Uri): String {\n");
      builder.append("            var imagePath: String? = null\n");
      builder.append("            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, aUri)) {\n");
      builder.append("                val documentId = DocumentsContract.getDocumentId(aUri);\n");
      builder.append("                if (\"com.android.providers.media.documents\" == aUri.authority) {\n");
      // The document id is split at ":" and its second part becomes the row id, so "image:42"
      // gives the selection "_id=42".
      builder.append("                    val id = documentId.split(\":\")[1];\n");
      builder.append("                    val selection = MediaStore.Images.Media._ID + \"=\" + id;\n");
      builder.append("                    imagePath = getImagePath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);\n");
      builder.append("                } else if (\"com.android.providers.downloads.documents\" == aUri.getAuthority()) {\n");
      // Numeric download document ids are appended to the public downloads content URI so the row
      // can be queried. Other ids are queried through the document URI itself.
      builder.append("                    val contentUri = documentId.toLongOrNull()?.let { ContentUris.withAppendedId(Uri.parse(\"content://downloads/public_downloads\"),\n");
      builder.append("                            it) } ?: aUri\n");
      builder.append("                    imagePath = getImagePath(context, contentUri, null);\n");
      builder.append("                }\n");
      builder.append("            } else if (\"content\" == aUri.scheme) {\n");
      builder.append("                imagePath = getImagePath(context, aUri, null);\n");
      builder.append("            } else if (\"file\" == aUri.scheme) {\n");
      builder.append("                imagePath = aUri.path;\n");
      builder.append("            } else {\n");
      builder.append("                imagePath = aUri.toString()\n");
      builder.append("            }\n");
      // When no lookup produced a path, including document URIs from other providers, the URI's
      // own string is returned, so the function never returns null.
      builder.append("            return imagePath ?: aUri.toString()\n");
      builder.append("        }\n");
      builder.append("\n");
      // Queries the URI and reads the DATA column from the first row only. It closes the cursor
      // when one is returned, and falls back to the URI's path.
      builder.append("        private fun getImagePath(context: Context, aUri: Uri, aSelection: String?): String? {\n");
      builder.append("            var path: String? = null\n");
      builder.append("            val cursor = context\n");
      builder.append("                    .contentResolver\n");
      builder.append("                    .query(aUri, null, aSelection, null, null)\n");
      builder.append("            if (cursor != null) {\n");
      builder.append("                if (cursor.moveToFirst()) {\n");
      builder.append("                    val col = cursor.getColumnIndex(MediaStore.Images.Media.DATA)\n");
      // getColumnIndex returns -1 when the provider has no DATA column, and reading that index
      // would fail.
      builder.append("                    if (col != -1)\n");
      builder.append("                    path = cursor.getString(col)\n");
      builder.append("                }\n");
      builder.append("                cursor.close()\n");
      builder.append("            }\n");
      builder.append("            if (path == null) {\n");
      builder.append("                path = aUri.path\n");
      builder.append("            }\n");
      builder.append("            return path\n");
      builder.append("        }\n");
      builder.append("    }\n");
    }

    // This brace closes the generated class after the optional file-handling members.
    builder.append("}\n");
    return builder.toString();
  }
}
