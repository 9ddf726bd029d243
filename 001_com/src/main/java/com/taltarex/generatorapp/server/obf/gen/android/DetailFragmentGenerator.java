/*
 * Generates the Kotlin source of an Android detail fragment for one Table and returns it as a
 * single string. render appends to one StringBuilder in a fixed order: the package line, imports
 * chosen by the three flags and by what the table contains, field declarations, optional file and
 * image picking helpers, onCreate with its ViewModel observers, onCreateView binding and filling
 * views, date and time picker helpers, save, companion constants, onResume and focusFirstField.
 * Several switches on the PropertyTypeObject ordinal decide how each property is declared, bound,
 * shown and saved, so they must stay in step with each other. As render writes references to
 * string resources, it adds the resource names to the inherited imports collection.
 * defaultValueFor supplies the Kotlin literals used in the onResume guards.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.AppManager;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Only render is overridden. The output depends on the Table given to the super constructor and on
 * the three flags, all of which are set before render runs.
 */
public final class DetailFragmentGenerator extends ConfiguredTemplate {

    /**
     * True selects the android.arch lifecycle imports and android.app.AlertDialog. False selects
     * androidx.lifecycle and androidx.appcompat.
     */
    private boolean legacyArch;
    /**
     * True selects the support-library Fragment, ActivityCompat and CollapsingToolbarLayout. False
     * selects the androidx and material equivalents.
     */
    private boolean legacySupport;
    /**
     * Controls both the MainActivity import and the extra hideDetail branch in the save observer,
     * so the two never go out of step.
     */
    private boolean hasMainActivity;

    /**
     * file and table go to ConfiguredTemplate; the three flags choose imports and whether
     * MainActivity is referenced.
     */
    public DetailFragmentGenerator(File file, Table table, boolean legacyArch, boolean legacySupport, boolean hasMainActivity) {
        super(file, table);
        this.legacyArch = legacyArch;
        this.legacySupport = legacySupport;
        this.hasMainActivity = hasMainActivity;
    }

    /**
     * render has a side effect besides its result: it adds the string-resource names it references
     * to this.imports as it goes. Because of that, the set of names recorded depends on which
     * branches ran for this table.
     */
    @Override
    protected final String render() {
        // Everything is appended to this one buffer. Later steps in onResume delete trailing
        // characters from it, so nothing else may be appended between those appends and their
        // deletions.
        StringBuilder workspace = new StringBuilder();

        // Kotlin needs no semicolon, so the package line is written bare. The segment after ui is
        // the uncapitalized table name, which places each table's fragment in its own package.
        workspace.append("package " + this.prefix + ".ui." + uncapitalize(table.getName()) + "\n");
        workspace.append("\n");

        workspace.append("import android.app.Activity\n");

        workspace.append("import android.os.AsyncTask\n");
        workspace.append("\n");

        workspace.append("import android.database.Cursor\n");
        workspace.append("import android.Manifest\n");
        workspace.append("import android.provider.MediaStore\n");
        workspace.append("import android.os.Bundle\n");

        // These imports are written only when the table has a file column. They cover the bitmap
        // decoding, Uri and File types that the file and image helpers use.
        if (this.table.containsFile()) {
            workspace.append("import android.annotation.SuppressLint\n");
            workspace.append("import android.graphics.Bitmap\n");
            workspace.append("import android.graphics.BitmapFactory\n");
            workspace.append("import android.net.Uri\n");
            workspace.append("import java.io.File\n");
        }

        // Build is imported unconditionally, because both the permission checks and the time
        // picker branch on Build.VERSION.SDK_INT.
        workspace.append("import android.os.Build\n");
        workspace.append("import android.text.format.DateFormat\n");

        // Both branches emit the same four simple names, so the class body below can refer to
        // ViewModelProvider, Observer, AlertDialog and MutableLiveData without knowing which flag
        // was set.
        if (legacyArch) {
            workspace.append("import android.arch.lifecycle.ViewModelProvider\n");
            workspace.append("import android.arch.lifecycle.Observer\n");
            workspace.append("import android.app.AlertDialog\n");
            workspace.append("import android.arch.lifecycle.MutableLiveData\n");
        } else {
            workspace.append("import androidx.lifecycle.ViewModelProvider\n");
            workspace.append("import androidx.lifecycle.Observer\n");
            workspace.append("import androidx.appcompat.app.AlertDialog\n");
            workspace.append("import androidx.lifecycle.MutableLiveData\n");
        }

        // As with legacyArch, each branch imports the same simple names from a different library,
        // so the body text is identical either way.
        if (legacySupport) {
            workspace.append("import android.support.design.widget.CollapsingToolbarLayout\n");
            workspace.append("import android.support.v4.app.Fragment\n");
            workspace.append("import android.support.v4.app.ActivityCompat\n");
        } else {
            workspace.append("import com.google.android.material.appbar.CollapsingToolbarLayout\n");
            workspace.append("import androidx.fragment.app.Fragment\n");
            workspace.append("import androidx.core.app.ActivityCompat\n");
        }
        workspace.append("import android.view.LayoutInflater\n");
        workspace.append("import android.view.View\n");

        workspace.append("import android.content.Intent\n");
        workspace.append("import android.content.pm.PackageManager\n");
        workspace.append("import java.util.*\n");
        workspace.append("import android.widget.*\n");
        workspace.append("import java.util.Calendar\n");
        workspace.append("import android.view.ViewGroup\n");
        // MainActivity is imported only when it will be referenced, namely in the tablet branch of
        // the save observer.
        if(hasMainActivity)
            workspace.append("import " + this.prefix + ".MainActivity\n");
        workspace.append("import " + this.prefix + ".R\n");

        // The entity class itself lives in the model package and has the capitalized table name,
        // for example model.Order for a table named Order.
        workspace.append("import " + this.prefix + ".model." + capitalize(table.getName()) + "\n");

        // One Spinner wrapper class is imported for each many-to-one reference. These are the
        // element types of the lists and adapters declared further down.
        for (int i = 0; i < table.getManyToOneReferences().size(); i++) {

            // Reference tables are compared by id. When a table refers to itself, the import uses
            // this table's own name, which resolves to the same wrapper class as the other branch
            // would.
            if (table.getManyToOneReferences().get(i).getId() != table.getId()) {
                workspace.append("import " + this.prefix + ".model." + capitalize(table.getManyToOneReferences().get(i).getName()) + "Spinner\n");
            } else {
                workspace.append("import " + this.prefix + ".model." + capitalize(table.getName()) + "Spinner\n");
            }
        }

        workspace.append("\n");

        // The class is open and most of its members are protected open, so a subclass can replace
        // the item, the model class, the layout, the list activity or focusFirstField.
        workspace.append("open class " + capitalize(table.getName()) + "DetailFragment : Fragment() {\n");
        workspace.append("\n");
        workspace.append("    /**\n");
        workspace.append("     * The dummy content this fragment is presenting.\n");
        workspace.append("     */\n");
        // mItem stays null until onCreate reads it from the ARG_ITEM_ID argument. Every later null
        // check in the output guards against that case.
        workspace.append("    protected open var mItem: " + capitalize(table.getName()) + "? = null\n");
        workspace.append("\n");
        // model is assigned only inside the ARG_ITEM_ID branch of onCreate. The fragment must
        // therefore be started with that argument before save or onResume use the model.
        workspace.append("    protected lateinit var model: " + capitalize(table.getName()) + "ViewModel\n");
        workspace.append("\n");
        workspace.append("\n");

        // Holds property names that have already been declared. Only the declaration loop consults
        // it, so a name that appears twice yields one Kotlin field, while the binding and filling
        // loops still run once per occurrence.
        Set<String> setsOfFields = new HashSet<>();

        /**
         * Declare fields
         */
        for (Property property : table.getProperties()) {

            // Skipping a duplicate here prevents a Kotlin redeclaration error in the generated
            // class.
            if (setsOfFields.contains(property.getName())) {
                continue;
            }

            setsOfFields.add(property.getName());

            // the cases are PropertyTypeObject ordinals
            switch (property.getType().ordinal()) {
                // Each ordinal maps to the widget that edits it: 0 is a CheckBox, 1 to 6 are
                // EditTexts, 7, 8, 9 and 11 are Buttons, and 10 is a Spinner. Ordinal 12 gets two
                // Buttons suffixed Time and Date. An ordinal outside 0 to 12 produces no field.
                case 0:
                    workspace.append("    protected open var field" + capitalize(property.getName()) + ": CheckBox? = null\n");
                    break;
                case 1:
                case 2:
                    workspace.append("    protected open var field" + capitalize(property.getName()) + ": EditText? = null\n");
                    break;
                case 3:
                    workspace.append("    protected open var field" + capitalize(property.getName()) + ": EditText? = null\n");
                    break;
                case 4:
                case 5:
                case 6:
                    workspace.append("    protected open var field" + capitalize(property.getName()) + ": EditText? = null\n");
                    break;
                case 7:
                    workspace.append("    protected open var field" + capitalize(property.getName()) + ": Button? = null\n");
                    break;
                case 8:
                case 9:
                    workspace.append("    protected open var field" + capitalize(property.getName()) + ": Button? = null\n");
                    break;
                case 10:
                    workspace.append("    protected open var field" + capitalize(property.getName()) + ": Spinner? = null\n");
                    break;
                case 11:
                    workspace.append("    protected open var field" + capitalize(property.getName()) + ": Button? = null\n");
                    break;
                case 12:
                    workspace.append("    protected open var field" + capitalize(property.getName()) + "Time: Button? = null\n");
                    workspace.append("    protected open var field" + capitalize(property.getName()) + "Date: Button? = null\n");
                    break;
            }
        }

        // Each many-to-one reference adds three members: a button showing the chosen item, the
        // list of Spinner wrappers, and the ArrayAdapter over that list. All three are nullable
        // and filled later.
        for (int i = 0; i < table.getManyToOneReferences().size(); i++) {

            workspace.append("    protected open var field" + capitalize(table.getManyToOneReferences().get(i).getName()) + "Button: Button? = null\n");
            workspace.append("    protected open var " + uncapitalize(table.getManyToOneReferences().get(i).getName()) + "sInSpinner: MutableList<" + capitalize(table.getManyToOneReferences().get(i).getName()) + "Spinner>? = null\n");
            workspace.append("    protected open var " + uncapitalize(table.getManyToOneReferences().get(i).getName()) + "sAdapter: ArrayAdapter<" + capitalize(table.getManyToOneReferences().get(i).getName()) + "Spinner>? = null\n");
        }

        // The picking helpers, select and setFile are emitted only when the table has a file
        // column. Image-only helpers are nested further inside and also need containsImage.
        if (this.table.containsFile()) {
            // Remembers which property index the current pick is for. doSelectFile and
            // doSelectImage set it, and setFile reads it to decide which field receives the chosen
            // path.
            workspace.append("    protected open var selectFileIndex = 0\n");
            workspace.append("    protected open fun selectFile(view: View, index: Int) {\n");
            workspace.append("\n");
            // rc ends up null when the fragment has no activity. Null never equals
            // PERMISSION_GRANTED, so it falls into the request branch, which also does nothing
            // without an activity. Below JELLY_BEAN the permission is treated as already granted.
            workspace.append("        val rc = activity?.let {\n");
            workspace.append("            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {\n");
            workspace.append("                ActivityCompat.checkSelfPermission(it, Manifest.permission.READ_EXTERNAL_STORAGE)\n");
            workspace.append("            } else {\n");
            workspace.append("                PackageManager.PERMISSION_GRANTED\n");
            workspace.append("            }\n");
            workspace.append("        }\n");
            workspace.append("        if (rc == PackageManager.PERMISSION_GRANTED) {\n");
            workspace.append("            doSelectFile(index)\n");
            workspace.append("        } else {\n");
            workspace.append("            activity?.let {\n");
            workspace.append("                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {\n");
            // The permission request code is the property index times ten. For example, property
            // index 3 requests with code 30, which select later divides back to 3.
            workspace.append("                    ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), index * 10)\n");
            workspace.append("                }\n");
            workspace.append("            }\n");
            workspace.append("\n");
            workspace.append("        }\n");
            workspace.append("    }\n");
            workspace.append("\n");
            // Maps a request code back to a property index by integer division by ten and reopens
            // the matching picker. For example, with an image property at index 3, code 30 gives
            // 30 / 10 == 3, so doSelectImage(3) runs.
            workspace.append("    fun select(requestCode: Int) {\n");

            for (Property property : table.getProperties()) {
                // Only File and Image properties take part. Every other type is skipped, so a
                // table with neither produces an empty select body.
                if (!property.getType().equals(PropertyTypeObject.File) && !property.getType().equals(PropertyTypeObject.Image)) {
                    continue;
                }
                if (property.getType().equals(PropertyTypeObject.Image)) {
                    // The index written is the position in table.getProperties(). This is the same
                    // number the click listeners in onCreateView pass, so the two sides agree on
                    // the index.
                    workspace.append("        if (requestCode / 10 == " + table.getProperties().indexOf(property) + ") {\n");
                    workspace.append("            doSelectImage(" + table.getProperties().indexOf(property) + ")\n");
                    workspace.append("        }\n");
                }
                if (property.getType().equals(PropertyTypeObject.File)) {
                    workspace.append("        if (requestCode / 10 == " + table.getProperties().indexOf(property) + ") {\n");
                    workspace.append("            doSelectFile(" + table.getProperties().indexOf(property) + ")\n");
                    workspace.append("        }\n");
                }
            }

            workspace.append("    }\n");
            // Receives a chosen path and routes it by selectFileIndex. It writes the path into the
            // matching field and, for images, also loads a preview.
            workspace.append("    fun setFile(filePath: String) {\n");

            for (Property property : table.getProperties()) {
                if (!property.getType().equals(PropertyTypeObject.File) && !property.getType().equals(PropertyTypeObject.Image)) {
                    continue;
                }
                workspace.append("        if (selectFileIndex == " + table.getProperties().indexOf(property) + ") {\n");
                workspace.append("            field" + capitalize(property.getName()) + "?.text = filePath\n");
                if (property.getType().equals(PropertyTypeObject.Image)) {
                    // The preview view id is img_ followed by the property name lowercased with
                    // spaces turned into underscores. For example, "Profile Photo" gives
                    // R.id.img_profile_photo.
                    workspace.append("            setImage(view?.findViewById(R.id.img_" + property.getName().toLowerCase().replaceAll(" ", "_") + "), filePath)\n");
                }
                workspace.append("        }\n");
            }

            workspace.append("    }\n");

            // selectImage and doSelectImage are written only for tables with an image column. They
            // mirror selectFile and doSelectFile but filter the chooser to image MIME types.
            if (table.containsImage()) {
                workspace.append("\n");
                workspace.append("    protected open fun selectImage(view: View, index: Int) {\n");
                workspace.append("\n");
                workspace.append("        val rc = activity?.let {\n");
                workspace.append("            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {\n");
                workspace.append("                ActivityCompat.checkSelfPermission(it, Manifest.permission.READ_EXTERNAL_STORAGE)\n");
                workspace.append("            } else {\n");
                workspace.append("                PackageManager.PERMISSION_GRANTED\n");
                workspace.append("            }\n");
                workspace.append("        }\n");
                workspace.append("        if (rc == PackageManager.PERMISSION_GRANTED) {\n");
                workspace.append("            doSelectImage(index)\n");
                workspace.append("        } else {\n");
                workspace.append("            activity?.let {\n");
                workspace.append("                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {\n");
                workspace.append("                    ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), index * 10)\n");
                workspace.append("                }\n");
                workspace.append("            }\n");
                workspace.append("\n");
                workspace.append("        }\n");
                workspace.append("    }\n");
                workspace.append("\n");
                workspace.append("    open fun doSelectImage(index: Int) {\n");
                workspace.append("        val chooseFile = Intent(Intent.ACTION_GET_CONTENT)\n");
                workspace.append("        chooseFile.addCategory(Intent.CATEGORY_OPENABLE)\n");
                workspace.append("        chooseFile.type = \"image/*\"\n");
                // The index is stored before launching the chooser, so setFile knows the target
                // field even though the activity result arrives later.
                workspace.append("        selectFileIndex = index\n");
                // Records choose_an_image because the line below refers to
                // R.string.choose_an_image, and that resource name must be known to whatever
                // consumes imports.
                this.imports.add("choose_an_image");
                workspace.append("        val intent = Intent.createChooser(chooseFile, getString(R.string.choose_an_image))\n");
                workspace.append("        startActivityForResult(intent, index)\n");
                workspace.append("    }\n");
            }
            // doSelectFile is written whenever the table has a file column. It opens a chooser for
            // any MIME type and uses the property index itself as the activity request code.
            workspace.append("    open fun doSelectFile(index: Int) {\n");
            workspace.append("        val chooseFile = Intent(Intent.ACTION_GET_CONTENT)\n");
            workspace.append("        chooseFile.addCategory(Intent.CATEGORY_OPENABLE)\n");
            workspace.append("        chooseFile.type = \"*/*\"\n");
            workspace.append("        selectFileIndex = index\n");
            workspace.append("        val intent = Intent.createChooser(chooseFile, getString(R.string.choose_a_file))\n");
            workspace.append("        startActivityForResult(intent, index)\n");
            workspace.append("    }\n");

            // The contains check keeps choose_a_file from being added a second time by this
            // branch.
            if (!this.imports.contains("choose_a_file")) {
                this.imports.add("choose_a_file");
            }
        }
        workspace.append("\n");
        // Exposed as an overridable property so a subclass can point at a different list screen.
        // By default it is the table's ListActivity class.
        workspace.append("    protected open val listActivity: Class<*>\n");
        workspace.append("        get() = " + capitalize(table.getName()) + "ListActivity::class.java\n");
        workspace.append("\n");
        workspace.append("    override fun onCreate(savedInstanceState: Bundle?) {\n");
        workspace.append("        super.onCreate(savedInstanceState)\n");
        workspace.append("\n");
        // arguments!! means the generated fragment requires an arguments bundle. Without
        // ARG_ITEM_ID in it, mItem stays null and the model and its observers are never set up.
        workspace.append("        if (arguments!!.containsKey(ARG_ITEM_ID)) {\n");
        workspace.append("            // Load the dummy content specified by the fragment\n");
        workspace.append("            // arguments. In a real-world scenario, use a Loader\n");
        workspace.append("            // to load content from a content provider.\n");
        // The item arrives through the bundle as a Serializable and is cast back to the nullable
        // entity type.
        workspace.append("            mItem = arguments!!.getSerializable(ARG_ITEM_ID) as " + capitalize(table.getName()) + "?\n");
        workspace.append("\n");
        // The ViewModel class comes from getModel(), so a subclass can supply a ViewModel subclass
        // without touching onCreate.
        workspace.append("            model = ViewModelProvider(this).get(getModel())\n");
        // When the model reports a save, the screen closes itself. On a tablet the detail pane is
        // hidden through the hosting activity, and on a phone the activity is finished.
        workspace.append("            model.save" + capitalize(table.getName()) + "s.observe(this, Observer {\n");
        workspace.append("                activity?.let {\n");
        // The tablet decision reads the boolean resource isTablet, so the generated project has to
        // define it.
        workspace.append("                    val isTablet = it.resources.getBoolean(R.bool.isTablet)\n");
        workspace.append("                    if (isTablet) {\n");
        workspace.append("                        if (it is " + capitalize(table.getName()) + "ListActivity) {\n");
        workspace.append("                            it.hideDetail()\n");
        workspace.append("                        }\n");
        // The MainActivity check is added alongside the list-activity check, because either one
        // may host the detail pane on a tablet.
        if (hasMainActivity) {
            workspace.append("                        if (it is MainActivity){\n");
            workspace.append("                            it.hideDetail()\n");
            workspace.append("                        }\n");
        }
        workspace.append("                    } else {\n");
        workspace.append("                        it.finish()\n");
        workspace.append("                    }\n");
        workspace.append("                }\n");
        workspace.append("            })\n");

        // Two observers are written for each many-to-one reference. One updates the button with
        // the currently referenced item, and the other refills the spinner list when the list of
        // candidates loads.
        for (int i = 0; i < table.getManyToOneReferences().size(); i++) {

            workspace.append("            model." + uncapitalize(table.getManyToOneReferences().get(i).getName()) + "LiveData.observe(this, Observer {\n");

            // Only the first property flagged as a display field is used, and the break stops
            // after it. If the reference table has none, the observer body is empty.
            for (Property property : table.getManyToOneReferences().get(i).getProperties()) {
                if (property.isDisplayField()) {
                    workspace.append("                field" + capitalize(table.getManyToOneReferences().get(i).getName()) + "Button?.text = \"${it." + uncapitalize(property.getName()) + "}\"\n");
                    break;
                }
            }

            workspace.append("            })\n");

            workspace.append("            model." + uncapitalize(table.getManyToOneReferences().get(i).getName()) + "sLiveData.observe(this, Observer {\n");
            // The list is cleared before refilling, so repeated emissions do not pile up stale
            // entries.
            workspace.append("                " + uncapitalize(table.getManyToOneReferences().get(i).getName()) + "sInSpinner?.clear()\n");
            workspace.append("                if (activity != null) {\n");

            // The placeholder resource name is no_ plus the reference name lowercased with spaces
            // as underscores. For example, "Customer Group" gives no_customer_group_selected.
            this.imports.add("no_" + table.getManyToOneReferences().get(i).getName().toLowerCase().replace(" ", "_") + "_selected");
            // The placeholder is added through the adapter ahead of the loaded items, so it sits
            // first in the list. It is added only while an activity is present, because its text
            // comes from activity resources.
            workspace.append("                    " + uncapitalize(table.getManyToOneReferences().get(i).getName()) + "sAdapter?.add(" + capitalize(table.getManyToOneReferences().get(i).getName()) + "Spinner(activity!!.getString(R.string." + "no_" + table.getManyToOneReferences().get(i).getName().toLowerCase().replace(" ", "_") + "_selected" + ")))\n");
            workspace.append("                }\n");
            workspace.append("                it.list?.forEach { " + uncapitalize(table.getManyToOneReferences().get(i).getName()) + " ->\n");
            workspace.append("                    " + uncapitalize(table.getManyToOneReferences().get(i).getName()) + "sInSpinner?.add(" + capitalize(table.getManyToOneReferences().get(i).getName()) + "Spinner(" + uncapitalize(table.getManyToOneReferences().get(i).getName()) + "))\n");
            workspace.append("                }\n");

            // The list was changed directly, so the adapter has to be told its data changed before
            // the view refreshes.
            workspace.append("                " + uncapitalize(table.getManyToOneReferences().get(i).getName()) + "sAdapter?.notifyDataSetChanged()\n");

            workspace.append("            })\n");
        }

        // These lines are emitted as Kotlin comments, so they have no effect in the generated
        // fragment.
        workspace.append("           //val activity = this.activity\n");
        workspace.append("           // val appBarLayout = activity!!.findViewById(R.id.toolbar_layout) as CollapsingToolbarLayout\n");
        workspace.append("           // if (appBarLayout != null) {\n");
        workspace.append("           //                appBarLayout.setTitle(mItem.content)\n");
        workspace.append("           // }\n");
        workspace.append("        }\n");
        workspace.append("    }\n");
        workspace.append("\n");
        // Overridable hook that returns the ViewModel class for ViewModelProvider. The Class<out
        // ...> type lets a subclass return a subtype.
        workspace.append("    protected open fun getModel(): Class<out " + capitalize(table.getName()) + "ViewModel> {\n");
        workspace.append("        return " + capitalize(table.getName()) + "ViewModel::class.java\n");
        workspace.append("    }\n\n");

        workspace.append("    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,\n");
        workspace.append("                              savedInstanceState: Bundle?): View? {\n");
        // The layout comes from detailLayout(), which a subclass can override. attachToRoot is
        // false because the fragment manager attaches the returned view.
        workspace.append("        val rootView = inflater.inflate(detailLayout(), container, false)\n");
        workspace.append("\n");

        // Binds each property's widget by the id xml_ plus its name lowercased with underscores,
        // and then adds per-type wiring. This loop does not skip duplicates the way the
        // declaration loop does.
        for (Property property : table.getProperties()) {
            switch (property.getType().ordinal()) {
                case 0:
                    workspace.append("            field" + capitalize(property.getName()) + " = rootView.findViewById(R.id.xml_" + property.getName().toLowerCase().replaceAll(" ", "_") + ")\n");
                    break;
                case 1:
                case 2:
                case 3:
                    workspace.append("            field" + capitalize(property.getName()) + " = rootView.findViewById(R.id.xml_" + property.getName().toLowerCase().replaceAll(" ", "_") + ")\n");
                    break;
                case 4:
                case 5:
                case 6:
                    workspace.append("            field" + capitalize(property.getName()) + " = rootView.findViewById(R.id.xml_" + property.getName().toLowerCase().replaceAll(" ", "_") + ")\n");
                    break;
                case 7:
                    workspace.append("            field" + capitalize(property.getName()) + " = rootView.findViewById(R.id.xml_" + property.getName().toLowerCase().replaceAll(" ", "_") + ")\n");
                    // The date button's positive-button label comes from a resource named set_
                    // plus the property name, which is recorded here.
                    this.imports.add("set_" + property.getName().toLowerCase().replaceAll(" ", "_"));
                    // The anonymous MutableLiveData acts as a callback. When setupDateField sets
                    // its value after a pick, the overridden setValue stores the date into mItem
                    // and refreshes the button's text and tag.
                    workspace.append("        setupDateField(field" + capitalize(property.getName()) + ", mItem?." + uncapitalize(property.getName()) + ", R.string.set_" + property.getName().toLowerCase().replaceAll(" ", "_") + ", object : MutableLiveData<Date>() {\n");
                    workspace.append("            override fun setValue(value: Date?) {\n");
                    workspace.append("                mItem?." + uncapitalize(property.getName()) + " = value\n");
                    workspace.append("                field" + capitalize(property.getName()) + "!!.text = DateFormat.getDateFormat(field" + capitalize(property.getName()) + "!!.context).format(value)\n");
                    workspace.append("                field" + capitalize(property.getName()) + "!!.tag = mItem!!." + uncapitalize(property.getName()) + "!!\n");
                    workspace.append("            }\n");
                    workspace.append("        })\n");
                    break;
                case 8:
                case 9:
                    workspace.append("            field" + capitalize(property.getName()) + " = rootView.findViewById(R.id.xml_" + property.getName().toLowerCase().replaceAll(" ", "_") + ")\n");
                    workspace.append("        field" + capitalize(property.getName()) + "!!.setOnClickListener {\n");
                    workspace.append("            \t   view: View? ->\n");
                    // Ordinal 9 opens the generic file picker and ordinal 8 opens the image
                    // picker. Both pass the property's index in table.getProperties() so that
                    // select and setFile can route results back.
                    if (property.getType().ordinal() == 9) {
                        workspace.append("            selectFile(view!!, " + table.getProperties().indexOf(property) + ")\n");
                    } else {
                        workspace.append("            selectImage(view!!, " + table.getProperties().indexOf(property) + ")\n");
                    }
                    workspace.append("        }\n");
                    break;
                case 10:
                    workspace.append("        field" + capitalize(property.getName()) + " = rootView.findViewById(R.id.xml_" + property.getName().toLowerCase().replaceAll(" ", "_") + ")\n");
                    // A list of strings and an ArrayAdapter over it are created per enum-like
                    // property. The adapter is attached after the list has been filled.
                    workspace.append("        val " + uncapitalize(property.getName()) + "Arr = ArrayList<String>()\n");
                    workspace.append("        val " + uncapitalize(property.getName()) + "Adapter = ArrayAdapter<String>(rootView.context, android.R.layout.simple_list_item_1, " + uncapitalize(property.getName()) + "Arr)\n");

                    for (PropertyValue propertyValue : property.getPropertyValueGroup().getPropertyValues()) {
                        // These raw values are written only as Kotlin comments. Their double
                        // quotes are escaped so that the commented-out code would still be valid
                        // if it were uncommented.
                        workspace.append("        //" + uncapitalize(property.getName()) + "Arr.add(\"" + propertyValue.getValue().replace("\"", "\\\"") + "\")\n");
                    }

                    for (PropertyValue propertyValue : property.getPropertyValueGroup().getPropertyValues()) {
                        // String resource names come from each value's name, lowercased with
                        // spaces as underscores and passed through escapeJavaKeywords. For example,
                        // "In Progress" becomes "in_progress" before escaping.
                        String strippedValue = AndroidDetailFragmentGenerator.escapeJavaKeywords(propertyValue.getName().replaceAll("\"", "\\\"").replaceAll(" ", "_").toLowerCase());
                        strippedValue = AndroidDetailFragmentGenerator.escapeJavaKeywords(strippedValue);
                        // The resource name is recorded, and the spinner entry is then read back
                        // through getString, so the displayed labels come from string resources
                        // rather than from the raw values.
                        this.imports.add(strippedValue);
                        workspace.append("        " + uncapitalize(property.getName()) + "Arr.add(getString(R." + "string" + "." + strippedValue + "))\n");
                    }

                    // The spinner's position doubles as the stored value. The fill step selects
                    // mItem's number and save writes selectedItemPosition back, so the order of
                    // the values defines the mapping.
                    workspace.append("        field" + capitalize(property.getName()) + "?.adapter = " + uncapitalize(property.getName()) + "Adapter\n");
                    break;
                case 11:
                    workspace.append("            field" + capitalize(property.getName()) + " = rootView.findViewById(R.id.xml_" + property.getName().toLowerCase().replaceAll(" ", "_") + ")\n");
                    this.imports.add("set_" + property.getName().toLowerCase().replaceAll(" ", "_"));
                    // A missing time falls back to System.currentTimeMillis(), so the picker opens
                    // at the current time when the item has none.
                    workspace.append("        setupTimeField(field" + capitalize(property.getName()) + ", mItem?." + uncapitalize(property.getName()) + "\n");
                    workspace.append("                ?: System.currentTimeMillis(), R.string.set_" + property.getName().toLowerCase().replaceAll(" ", "_") + ", object : MutableLiveData<Long>() {\n");
                    workspace.append("            override fun setValue(value: Long?) {\n");
                    // The time is stored as epoch milliseconds. A null value from the picker is
                    // saved as 0, and 0 is what the fill step treats as not set.
                    workspace.append("                mItem?." + uncapitalize(property.getName()) + " = value ?: 0\n");
                    workspace.append("                field" + capitalize(property.getName()) + "!!.text = DateFormat.getTimeFormat(field" + capitalize(property.getName()) + "!!.context).format(value)\n");
                    workspace.append("                field" + capitalize(property.getName()) + "!!.tag = mItem!!." + uncapitalize(property.getName()) + "\n");
                    workspace.append("            }\n");
                    workspace.append("        })\n");
                    break;
                case 12:
                    // The combined date-time property is bound to two buttons whose ids carry the
                    // suffixes _time and _date. Both buttons edit the same mItem property.
                    workspace.append("            field" + capitalize(property.getName()) + "Time = rootView.findViewById(R.id.xml_" + property.getName().toLowerCase().replaceAll(" ", "_") + "_time)\n");
                    workspace.append("        field" + capitalize(property.getName()) + "Date = rootView.findViewById(R.id.xml_" + property.getName().toLowerCase().replaceAll(" ", "_") + "_date)\n");
                    this.imports.add("set_" + property.getName().toLowerCase().replaceAll(" ", "_"));
                    // The date half writes the Date from the date picker straight into mItem.
                    workspace.append("        setupDateField(field" + capitalize(property.getName()) + "Date, mItem?." + uncapitalize(property.getName()) + ", R.string.set_" + property.getName().toLowerCase().replaceAll(" ", "_") + ", object : MutableLiveData<Date>() {\n");
                    workspace.append("            override fun setValue(value: Date?) {\n");
                    workspace.append("                mItem?." + uncapitalize(property.getName()) + " = value\n");
                    workspace.append("                field" + capitalize(property.getName()) + "Date!!.text = DateFormat.getDateFormat(field" + capitalize(property.getName()) + "Date!!.context).format(value)\n");
                    workspace.append("                field" + capitalize(property.getName()) + "Date!!.tag = mItem!!." + uncapitalize(property.getName()) + "!!\n");
                    workspace.append("            }\n");
                    workspace.append("        })\n");

                    this.imports.add("set_" + property.getName().toLowerCase().replaceAll(" ", "_"));
                    // The time half passes the stored Date as milliseconds via ?.time, falling
                    // back to the current time, and wraps the picked milliseconds back into a Date
                    // when storing.
                    workspace.append("        setupTimeField(field" + capitalize(property.getName()) + "Time, mItem?." + uncapitalize(property.getName()) + "?.time\n");
                    workspace.append("                ?: System.currentTimeMillis(), R.string.set_" + property.getName().toLowerCase().replaceAll(" ", "_") + ", object : MutableLiveData<Long>() {\n");
                    workspace.append("            override fun setValue(value: Long?) {\n");
                    workspace.append("                mItem?." + uncapitalize(property.getName()) + " = Date(value ?: 0)\n");
                    workspace.append("                field" + capitalize(property.getName()) + "Time!!.text = DateFormat.getTimeFormat(field" + capitalize(property.getName()) + "Time!!.context).format(value)\n");
                    workspace.append("                field" + capitalize(property.getName()) + "Time!!.tag = mItem!!." + uncapitalize(property.getName()) + "\n");
                    workspace.append("            }\n");
                    workspace.append("        })\n");
                    break;
            }
        }

        // For each many-to-one reference, the code hides the fields that hold the foreign key and
        // turns the reference button into a picker dialog that fills those fields from the chosen
        // item.
        for (Table t : table.getManyToOneReferences()) {
            String simpleClassName = uncapitalize(t.getName());
            String classNameWithFirstLetterCapitalized = capitalize(t.getName());
            workspace.append("\n");

            // The column lists are looked up in the reference table's maps under this table. When
            // either list is missing, the hiding and copying steps are skipped and only the button
            // and dialog are emitted.
            List<String> localColumns = t.getOneToManyReferencesLocalColumns().get(table);
            List<String> remoteColumns = t.getOneToManyReferencesRemoteColumns().get(table);

            if (localColumns != null && remoteColumns != null) {
                for (String remoteColumn : remoteColumns) {
                    // The remote columns are this table's own foreign-key fields. They are hidden
                    // because the picker sets them, so the user never types them directly.
                    workspace.append("        field" + capitalize(remoteColumn) + "?.visibility = View.GONE\n");
                }
            }


            workspace.append("        field" + classNameWithFirstLetterCapitalized + "Button = rootView.findViewById(R.id.xml_" + t.getName().toLowerCase().replaceAll(" ", "_") + "_button)\n");
            // The button starts out showing the no_..._selected placeholder. The field name is
            // split across two appends, and the next append completes it.
            workspace.append("        field" + classNameWithFirstLetterCapitalized + "Button?.text = field" + classNameWithFirstLetterCapitalized);
            this.imports.add("no_" + t.getName().toLowerCase().replaceAll(" ", "_") + "_selected");
            workspace.append("Button?.context?.getString(R.string." + "no_" + t.getName().toLowerCase().replaceAll(" ", "_") + "_selected" + ")\n");
            workspace.append("        field" + classNameWithFirstLetterCapitalized + "Button?.setOnClickListener {\n");
            workspace.append("            val builder = AlertDialog.Builder(it.context)\n");
            // Each click starts a fresh, empty list for the dialog, so items loaded on earlier
            // clicks do not remain.
            workspace.append("            " + simpleClassName + "sInSpinner = mutableListOf()\n");

            workspace.append("            " + simpleClassName + "sAdapter?.add(" + classNameWithFirstLetterCapitalized + "Spinner(it.context.getString(R.string." + "no_" + t.getName().toLowerCase().replaceAll(" ", "_") + "_selected" + ")))\n");

            // The dialog's adapter wraps the new list. The sLiveData observer from onCreate fills
            // that same list when model.load...s() delivers results.
            workspace.append("            " + simpleClassName + "sAdapter = ArrayAdapter(it.context, android.R.layout.simple_expandable_list_item_1, " + simpleClassName + "sInSpinner!!)\n");
            workspace.append("            builder.setAdapter(" + simpleClassName + "sAdapter) { dialog, which ->\n");
            workspace.append("\n");

            if (localColumns != null && remoteColumns != null) {
                for (int i = 0; i < localColumns.size(); i++) {
                    // The i-th local column of the chosen item is copied into the i-th remote
                    // field and into mItem, pairing the columns by position. Both indexes pass
                    // through clampIndex.
                    workspace.append("                field" + capitalize(remoteColumns.get(clampIndex(i, remoteColumns))) + "?.setText(" + simpleClassName + "sAdapter?.getItem(which)?." + uncapitalize(localColumns.get(clampIndex(i, localColumns))) + ".toString())\n");
                    workspace.append("                mItem?." + uncapitalize(remoteColumns.get(clampIndex(i, remoteColumns))) + " = " + simpleClassName + "sAdapter?.getItem(which)?." + uncapitalize(localColumns.get(clampIndex(i, localColumns))) + "!!\n");
                }
            }

            // After a pick, the button text becomes the chosen item's first display field, the
            // same one the LiveData observer in onCreate uses.
            for (Property property : t.getProperties()) {
                if (property.isDisplayField()) {
                    workspace.append("                field" + classNameWithFirstLetterCapitalized + "Button?.text = \"${" + simpleClassName + "sAdapter?.getItem(which)?." + uncapitalize(property.getName()) + "}\"\n");
                    break;
                }
            }

            workspace.append("                dialog.dismiss()\n");
            workspace.append("            }\n");
            // The load is started before show(), so the dialog opens at once and fills in when the
            // observer receives the list.
            workspace.append("            model.load" + classNameWithFirstLetterCapitalized + "s()\n");
            workspace.append("            builder.show()\n");
            workspace.append("        }\n");
        }

        // Fills every bound widget from mItem. When mItem is null the widgets keep their layout
        // defaults.
        workspace.append("        // Show the dummy content as text in a TextView.\n");
        workspace.append("        if (mItem != null) {\n");

        for (Property property : table.getProperties()) {
            switch (property.getType().ordinal()) {
                case 0:
                    // CheckBox types bind the Boolean directly. Numeric types 1 to 3 go through a
                    // string template because setText needs text, and types 4 to 6 are already
                    // strings.
                    workspace.append("            field" + capitalize(property.getName()) + "!!.isChecked = mItem!!." + uncapitalize(property.getName()) + "\n");
                    break;
                case 1:
                case 2:
                case 3:
                    workspace.append("            field" + capitalize(property.getName()) + "!!.setText(\"${mItem!!." + uncapitalize(property.getName()) + "}\")\n");
                    break;
                case 4:
                case 5:
                case 6:
                    workspace.append("            field" + capitalize(property.getName()) + "!!.setText(mItem!!." + uncapitalize(property.getName()) + ")\n");
                    break;
                // A null date shows a per-property placeholder resource named <name>_not_set
                // instead of a formatted date.
                case 7:
                    workspace.append("            if (mItem!!." + uncapitalize(property.getName()) + " != null) {\n");
                    workspace.append("                field" + capitalize(property.getName()) + "?.text = DateFormat.getDateFormat(field" + capitalize(property.getName()) + "?.context).format(mItem?." + uncapitalize(property.getName()) + ")\n");
                    workspace.append("            } else {\n");
                    this.imports.add(property.getName().toLowerCase().replaceAll(" ", "_") + "_not_set");
                    workspace.append("                field" + capitalize(property.getName()) + "?.setText(R.string." + property.getName().toLowerCase().replaceAll(" ", "_") + "_not_set)\n");
                    workspace.append("            }\n");
                    break;
                case 8:
                case 9:
                    // The path is shown only when it is non-empty. For image properties, a preview
                    // is also loaded into the img_ view.
                    workspace.append("            if (!mItem!!." + uncapitalize(property.getName()) + ".isNullOrEmpty()) {\n");
                    workspace.append("            " + "\tfield" + capitalize(property.getName()) + "!!.text = mItem!!." + uncapitalize(property.getName()) + "\n");

                    if (property.getType().ordinal() == 8) {
                        workspace.append("                setImage(rootView?.findViewById(R.id.img_" + property.getName().toLowerCase().replaceAll(" ", "_") + "), mItem!!." + uncapitalize(property.getName()) + ")\n");
                    }
                    workspace.append("            }\n");
                    break;
                // A non-null number is used directly as the spinner selection, matching the
                // position-based save.
                case 10:
                    workspace.append("            if (mItem!!." + uncapitalize(property.getName()) + " != null) {\n");
                    workspace.append("            " + "\t  field" + capitalize(property.getName()) + "?.setSelection(mItem!!." + uncapitalize(property.getName()) + "!!)\n");
                    workspace.append("            }\n");
                    break;
                // Time values are non-null Longs in which 0L means not set. Any other value is
                // formatted as a time of day.
                case 11:
                    workspace.append("            if (mItem?." + uncapitalize(property.getName()) + " != 0L) {\n");
                    workspace.append("                field" + capitalize(property.getName()) + "?.text = DateFormat.getTimeFormat(field" + capitalize(property.getName()) + "?.context).format(Date(mItem?." + uncapitalize(property.getName()) + "!!))\n");
                    workspace.append("            } else {\n");
                    this.imports.add(property.getName().toLowerCase().replaceAll(" ", "_") + "_not_set");
                    workspace.append("                field" + capitalize(property.getName()) + "?.setText(R.string." + property.getName().toLowerCase().replaceAll(" ", "_") + "_not_set)\n");
                    workspace.append("            }\n");
                    break;
                // The combined property fills both buttons from the same Date, and when it is null
                // it uses two separate placeholders, _time_not_set and _date_not_set.
                case 12:
                    workspace.append("  \t\t   if (mItem!!." + uncapitalize(property.getName()) + " != null) {\n");
                    workspace.append("                field" + capitalize(property.getName()) + "Time?.text = DateFormat.getTimeFormat(field" + capitalize(property.getName()) + "Time?.context).format(mItem?." + uncapitalize(property.getName()) + ")\n");
                    workspace.append("                field" + capitalize(property.getName()) + "Date?.text = DateFormat.getDateFormat(field" + capitalize(property.getName()) + "Date?.context).format(mItem?." + uncapitalize(property.getName()) + ")\n");
                    workspace.append("            } else {\n");
                    this.imports.add(property.getName().toLowerCase().replaceAll(" ", "_") + "_time_not_set");
                    this.imports.add(property.getName().toLowerCase().replaceAll(" ", "_") + "_date_not_set");
                    workspace.append("                field" + capitalize(property.getName()) + "Time?.setText(R.string." + property.getName().toLowerCase().replaceAll(" ", "_") + "_time_not_set)\n");
                    workspace.append("                field" + capitalize(property.getName()) + "Date?.setText(R.string." + property.getName().toLowerCase().replaceAll(" ", "_") + "_date_not_set)\n");
                    workspace.append("            }\n");
                    break;
            }
        }

        workspace.append("        }\n"); //End of if mItem != null;

        workspace.append("\n");

        // The layout must contain a view with id save. Its click calls save(), which copies the
        // widgets back into mItem.
        workspace.append("        rootView.findViewById<View>(R.id.save).setOnClickListener { save() }\n");

        workspace.append("        return rootView\n");

        workspace.append("    }\n");
        workspace.append("\n");

        // setImage is written only when the table has an image column, since only image paths call
        // it.
        if (table.containsImage()) {
            workspace.append("    @SuppressLint(\"StaticFieldLeak\")\n");
            workspace.append("    private fun setImage(img: ImageView?, imageURL: String?) {\n");
            workspace.append("        if (img != null && !imageURL.isNullOrEmpty()) {\n");
            // Decoding runs on a background AsyncTask, and the result is applied in onPostExecute.
            // A decoding failure is caught, and null is returned as the bitmap.
            workspace.append("            object : AsyncTask<Void, Void, Bitmap?>() {\n");
            workspace.append("                override fun doInBackground(vararg params: Void?): Bitmap? {\n");
            workspace.append("                    try {\n");
            workspace.append("                        val bmOptions = BitmapFactory.Options()\n");
            // The first decode reads only the dimensions. The second decodes with a sample size,
            // so a large photo is never loaded at full resolution.
            workspace.append("                        bmOptions.inJustDecodeBounds = true\n");
            workspace.append("                        BitmapFactory.decodeFile(imageURL, bmOptions)\n");
            workspace.append("                        val photoW = bmOptions.outWidth\n");
            workspace.append("                        val photoH = bmOptions.outHeight\n");
            // The scale is the smaller of the two dimensions divided by 100. For example, 4000 by
            // 3000 gives min(40, 30) = 30. An image under 100 pixels on a side gives 0, which
            // BitmapFactory treats as no downsampling.
            workspace.append("                        val scaleFactor = Math.min(photoW / 100, photoH / 100)\n");
            workspace.append("                        bmOptions.inJustDecodeBounds = false\n");
            workspace.append("                        bmOptions.inSampleSize = scaleFactor\n");
            workspace.append("                        return BitmapFactory.decodeFile(imageURL, bmOptions)\n");
            workspace.append("                    } catch (e: Exception) {\n");
            workspace.append("                        e.printStackTrace()\n");
            workspace.append("                    }\n");
            workspace.append("                    return null\n");
            workspace.append("                }\n");
            workspace.append("\n");
            workspace.append("                override fun onPostExecute(bm: Bitmap?) {\n");
            workspace.append("                    img.visibility = View.VISIBLE\n");
            workspace.append("                    img.setImageBitmap(bm)\n");
            workspace.append("                }\n");
            workspace.append("            }.execute()\n");
            workspace.append("        }\n");
            workspace.append("    }\n");
        }

        // setupDateField is emitted only when the table has a date column, which covers the
        // property types that call it.
        if (table.containsDate()) {
            workspace.append("\n    private fun setupDateField(fieldDateProperty: Button?, dateProperty: Date?, setProperty: Int, liveData: MutableLiveData<Date>) {\n");
            workspace.append("        fieldDateProperty?.setOnClickListener {\n");
            workspace.append("            activity?.let {\n");
            workspace.append("                val builder = AlertDialog.Builder(it)\n");
            workspace.append("                val datePicker = DatePicker(it)\n");
            workspace.append("                val instance = Calendar.getInstance()\n");
            // The picker opens at today unless a date was passed, in which case it starts at that
            // date.
            workspace.append("                dateProperty?.let {\n");
            workspace.append("                    instance.time = it\n");
            workspace.append("                }\n");
            workspace.append("                datePicker.updateDate(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH))\n");
            workspace.append("                builder.setView(datePicker)\n");
            workspace.append("\n");
            // The cancel resource is recorded here. The time helper below uses the same
            // R.string.cancel.
            this.imports.add("cancel");
            workspace.append("                builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog?.dismiss() }\n");

            // setProperty is the resource id of the positive button's label, such as
            // R.string.set_due_date. On confirm the picked date is pushed into the liveData passed
            // in, which triggers the caller's overridden setValue.
            workspace.append("                builder.setPositiveButton(setProperty) { dialog, _ ->\n");
            workspace.append("                    instance.set(Calendar.YEAR, datePicker.year)\n");
            workspace.append("                    instance.set(Calendar.MONTH, datePicker.month)\n");
            workspace.append("                    instance.set(Calendar.DAY_OF_MONTH, datePicker.dayOfMonth)\n");
            workspace.append("                    liveData.value = instance.time\n");
            workspace.append("                    dialog?.dismiss()\n");
            workspace.append("                }\n");
            workspace.append("                builder.show()\n");
            workspace.append("            }\n");
            workspace.append("        }\n");
            workspace.append("    }\n");
        }

        if (table.containsTime()) {
            // The pre-M currentHour and currentMinute accessors are used on older devices, so the
            // deprecation warning is suppressed for the whole function.
            workspace.append("\n    @Suppress(\"DEPRECATION\")\n");
            workspace.append("    private fun setupTimeField(fieldTimeProperty: Button?, timeProperty: Long, setProperty: Int, liveData: MutableLiveData<Long>) {\n");
            workspace.append("        fieldTimeProperty?.setOnClickListener {\n");
            workspace.append("            activity?.let {\n");
            workspace.append("                val builder = AlertDialog.Builder(it)\n");
            workspace.append("                val timePicker = TimePicker(it)\n");
            workspace.append("                val instance = Calendar.getInstance()\n");
            // The incoming value is epoch milliseconds, and the hour and minute are read from it
            // in the device's calendar.
            workspace.append("                instance.timeInMillis = timeProperty\n");
            workspace.append("                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {\n");
            workspace.append("                    timePicker.hour = instance.get(Calendar.HOUR_OF_DAY)\n");
            workspace.append("                    timePicker.minute = instance.get(Calendar.MINUTE)\n");
            workspace.append("                } else {\n");
            workspace.append("                    timePicker.currentHour = instance.get(Calendar.HOUR_OF_DAY)\n");
            workspace.append("                    timePicker.currentMinute = instance.get(Calendar.MINUTE)\n");
            workspace.append("                }\n");
            workspace.append("                builder.setView(timePicker)\n");
            workspace.append("\n");
            workspace.append("                builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog?.dismiss() }\n");

            workspace.append("                builder.setPositiveButton(setProperty) { dialog, _ ->\n");
            workspace.append("                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {\n");
            workspace.append("                        instance.set(Calendar.HOUR_OF_DAY, timePicker.hour)\n");
            workspace.append("                        instance.set(Calendar.MINUTE, timePicker.minute)\n");
            workspace.append("                    } else {\n");
            workspace.append("                        instance.set(Calendar.HOUR_OF_DAY, timePicker.currentHour)\n");
            workspace.append("                        instance.set(Calendar.MINUTE, timePicker.currentMinute)\n");
            workspace.append("                    }\n");
            // Only the hour and minute are changed on the calendar, so the emitted milliseconds
            // keep the original date part of timeProperty.
            workspace.append("                    liveData.value = instance.timeInMillis\n");
            workspace.append("                    dialog?.dismiss()\n");
            workspace.append("                }\n");
            workspace.append("                builder.show()\n");
            workspace.append("            }\n");
            workspace.append("        }\n");
            workspace.append("    }\n");
        }

        workspace.append("\n");
        workspace.append("    protected open fun detailLayout(): Int {\n");
        // The layout name is the table name lowercased with spaces as underscores, plus _detail.
        // For example, "Order Item" gives R.layout.order_item_detail.
        workspace.append("        return R.layout." + this.table.getName().toLowerCase().replaceAll(" ", "_") + "_detail\n");
        workspace.append("    }\n");
        workspace.append("\n");
        // Copies the editable widgets back into mItem and hands the item to model.save. Date and
        // time types 7, 11 and 12 have no case here because their picker callbacks already wrote
        // into mItem.
        workspace.append("    protected open fun save() {\n");

        for (Property property : table.getProperties()) {
            switch (property.getType().ordinal()) {
                case 0:
                    // For the checkbox type, the property name is passed through
                    // JavaEntityGenerator2.stripIsPrefix to get the entity member name.
                    workspace.append("        mItem!!." + JavaEntityGenerator2.stripIsPrefix(uncapitalize(property.getName())) + " = field" + capitalize(property.getName()) + "!!.isChecked\n");
                    break;
                case 1:
                    // A parse failure is caught and ignored, so text that does not parse leaves
                    // the previous numeric value in mItem rather than stopping the save.
                    workspace.append("        try {\n");
                    workspace.append("           mItem!!." + uncapitalize(property.getName()) + " = field" + capitalize(property.getName()) + "!!.text.toString().toInt()\n");
                    workspace.append("        } catch (e: Exception) {\n");
                    workspace.append("\n");
                    workspace.append("        }\n");
                    break;
                case 2:
                    workspace.append("        try {\n");
                    workspace.append("           mItem!!." + uncapitalize(property.getName()) + " = field" + capitalize(property.getName()) + "!!.text.toString().toLong()\n");
                    workspace.append("        } catch (e: Exception) {\n");
                    workspace.append("\n");
                    workspace.append("        }\n");
                    break;
                case 3:
                    workspace.append("        try {\n");
                    workspace.append("           mItem!!." + uncapitalize(property.getName()) + " = field" + capitalize(property.getName()) + "!!.text.toString().toDouble()\n");
                    workspace.append("        } catch (e: Exception) {\n");
                    workspace.append("\n");
                    workspace.append("        }\n");
                    break;
                case 4:
                case 5:
                case 6:
                    workspace.append("        mItem!!." + uncapitalize(property.getName()) + " = field" + capitalize(property.getName()) + "!!.text.toString()\n");
                    break;
                // File and image paths are saved from the button text, which setFile updated after
                // a pick.
                case 8:
                case 9:
                    workspace.append("        mItem!!." + uncapitalize(property.getName()) + " = field" + capitalize(property.getName()) + "!!.text.toString()\n");
                    break;
                case 10:
                    workspace.append("        mItem!!." + uncapitalize(property.getName()) + " = field" + capitalize(property.getName()) + "!!.selectedItemPosition\n");
                    break;
            }
        }

        workspace.append("\n");
        // model.save is the step that triggers the save observer from onCreate, which then closes
        // the detail screen.
        workspace.append("        model.save(mItem!!)\n");
        workspace.append("    }\n");
        workspace.append("\n");
        workspace.append("    companion object {\n");
        workspace.append("        /**\n");
        workspace.append("         * The fragment argument representing the item ID that this fragment\n");
        workspace.append("         * represents.\n");
        workspace.append("         */\n");

        // One key constant is written per one-to-many reference, named by position and referenced
        // table id. For example, a table Order whose first reference has id 7 gets ARG_ITEM_ID0_7
        // = "Order0+7".
        for (int i = 0; i < table.getOneToManyReferences().size(); i++) {
            workspace.append("        const val ARG_ITEM_ID" + i + "_" + table.getOneToManyReferences().get(i).getId() + " = \"" + capitalize(table.getName()) + i + "+" + table.getOneToManyReferences().get(i).getId() + "\"\n");
        }
        // ARG_ITEM_ID is the key onCreate reads the item from. Its value is the capitalized table
        // name.
        workspace.append("        const val ARG_ITEM_ID = \"" + capitalize(table.getName()) + "\"\n");
        workspace.append("    }\n");
        workspace.append("\n");


        // On resume the first field is focused, and then each referenced item is reloaded when
        // mItem already holds a foreign key for it.
        workspace.append("    override fun onResume() {\n");
        workspace.append("        super.onResume()\n");
        workspace.append("        focusFirstField()\n");
        for (Table t : table.getManyToOneReferences()) {
            List<String> localColumns = t.getOneToManyReferencesLocalColumns().get(table);
            List<String> remoteColumns = t.getOneToManyReferencesRemoteColumns().get(table);
            // References without remote columns for this table produce no reload block.
            if (remoteColumns == null) {
                continue;
            }

            workspace.append("        if (");

            if (remoteColumns != null) {
                for (String column : remoteColumns) {
                    // The guard compares each foreign-key field with the default for its type, so
                    // a reference is loaded only when every key column is set.
                    String localColumnValue = defaultValueFor(column, table.getProperties());
                    workspace.append("mItem?." + uncapitalize(column) + " != " + localColumnValue + " &&");
                }
                // Three characters are removed to drop the trailing " &&". For example, one Long
                // column ownerId yields "mItem?.ownerId != 0L &&", which becomes "if
                // (mItem?.ownerId != 0L) {".
                workspace.deleteCharAt(workspace.length() - 1);
                workspace.deleteCharAt(workspace.length() - 1);
                workspace.deleteCharAt(workspace.length() - 1);
            }
            workspace.append(") {\n");
            // The load call is named after the single reference, as in loadCustomer, and the key
            // values are passed in remote-column order.
            workspace.append("            model.load" + capitalize(t.getName()) + "(");

            if (remoteColumns != null) {
                for (String column : remoteColumns) {
                    workspace.append("mItem!!." + uncapitalize(column) + ", ");
                }
                // Two characters are removed to drop the trailing ", " after the last argument.
                workspace.deleteCharAt(workspace.length() - 1);
                workspace.deleteCharAt(workspace.length() - 1);
            }
            workspace.append(")\n");
            workspace.append("        }\n");
        }

        workspace.append("    }\n\n");
        // Open so a subclass can pick a different field to focus. The default body is written by
        // the visitor below.
        workspace.append("    open fun focusFirstField() {\n");

        // FocusCodeWriter receives this generator and the same buffer, so whatever it writes for
        // the table's display field ends up between the opening and the closing brace of
        // focusFirstField.
        AppManager.visitDisplayField(table, new FocusCodeWriter(this, workspace));
        workspace.append("    }\n\n");
        workspace.append("}\n");

        return workspace.toString();
    }

    /**
     * Returns the Kotlin literal that stands for an unset value of the property whose name equals
     * the column. onResume uses it to decide whether a foreign key is filled in.
     */
    private static String defaultValueFor(String column, List<Property> properties) {
        for (Property p : properties) {
            if (p.getName().equals(column)) {
                // Object types always compare against null, whatever their ordinal.
                if (JavaEntityGenerator2.isObjectType(p.getType())) {
                    return "null";
                }
                switch (p.getType().ordinal()) {
                    case 0:
                        return "false";
                    case 1:
                        return "0";
                    case 2:
                    case 11:
                        return "0L";
                    case 3:
                        return "0.toDouble()";
                    default:
                        return "null";
                }
            }
        }
        // When no property has that name, the fallback is the Int literal 0.
        return "0";
    }
}
