/*
 * Generates the Java source of an Android detail Fragment for one table and returns it as a string
 * from render(). The generated class has one view field per property. Its onCreate unpacks the
 * Serializable item from the arguments and obtains a ViewModel. Its onCreateView binds the views
 * and copies the item's values into them, and its save() copies the view values back and passes
 * the item to the ViewModel. Two constructor flags choose between legacy support/arch package
 * names and AndroidX/Material ones. The widget for each property is chosen by the ordinal of its
 * type in four matching switches (declare, bind, load, save), so those switches must stay in step.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.server.obf.gen.template2.SectionWriter;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public class AndroidDetailFragmentGenerator extends ConfiguredTemplate {
    /**
     * When true, lifecycle, ViewModel and ActivityCompat imports come from the legacy arch and
     * support-v4 packages, and ViewModelProviders.of is used instead of new ViewModelProvider. It
     * is protected, so subclasses can read it.
     */
    protected boolean legacyArchComponents;
    /**
     * Selects only where CollapsingToolbarLayout and Fragment are imported from: the support
     * design/v4 packages when true, Material/AndroidX when false.
     */
    private boolean legacySupportLibrary;

    /**
     * Stores both flags, which render() reads; the file and table go to ConfiguredTemplate, which
     * supplies the table and prefix used while rendering.
     */
    public AndroidDetailFragmentGenerator(File file, Table table, boolean legacyArchComponents, boolean legacySupportLibrary) {
        super(file, table);
        this.legacyArchComponents = legacyArchComponents;
        this.legacySupportLibrary = legacySupportLibrary;
    }

    /**
     * This generator writes all of its output itself. The method is final, so subclasses can't
     * bring delegation back, and any call fails with a RuntimeException.
     */
    @Override
    public final ConfiguredTemplate setDelegate(SectionWriter delegate) {
        throw new RuntimeException("Not needed");
    }

    @Override
    protected String render() {
        StringBuilder b = new StringBuilder();
        // The generated class sits in a per-table subpackage under prefix's ui package. That
        // subpackage is named with toCamelCase, while the class name itself uses toClassName.
        b.append("package ").append(prefix).append(".ui.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(";\n");
        b.append("\n");
        b.append("import android.app.Activity;import android.os.AsyncTask;\n");
        b.append("\n");
        b.append("import android.database.Cursor;\n"); 
        b.append("import android.net.Uri;\n");
        b.append("import android.Manifest;\n");
        b.append("import android.provider.MediaStore;\n");
        b.append("import android.os.Bundle;\n" +
                "import android.os.Build;\n");
        // The two flags are independent. With legacySupportLibrary false and legacyArchComponents
        // true, the output mixes the AndroidX Fragment with the support-v4 ActivityCompat.
        if(legacySupportLibrary) {
            b.append("import android.support.design.widget.CollapsingToolbarLayout;\n" );
            b.append("import android.support.v4.app.Fragment;\n");
        } else {
            b.append("import com.google.android.material.appbar.CollapsingToolbarLayout;\n" );
            b.append("import androidx.fragment.app.Fragment;\n");
        }
        if(legacyArchComponents) {
            b.append("import android.arch.lifecycle.Observer;\n");
            b.append("import android.support.v4.app.ActivityCompat;\n");
            b.append("import android.arch.lifecycle.ViewModelProvider;\n");
            b.append("import android.arch.lifecycle.ViewModelProviders;\n");
        } else {
            b.append("import androidx.lifecycle.Observer;\n");
            b.append("import androidx.core.app.ActivityCompat;\n");
            b.append("import androidx.lifecycle.ViewModelProvider;\n");
        }

        // The lifecycle wildcard import follows the same flag as the explicit Observer and
        // ViewModelProvider imports above, so both come from one package family.
        b.append("import android.view.LayoutInflater;\n" + "import android.view.View;\n" +
                "import android.content.Intent;\n" +
                "import android.content.pm.PackageManager;\n"+
                "import java.util.*;\n"+
                "import android.widget.*;\n" +
                "import java.util.Calendar;\n" +
                "import android.view.ViewGroup;\n" +
                (legacyArchComponents ? "import android.arch.lifecycle.*;\n" : "import androidx.lifecycle.*;\n") +
                "import org.jetbrains.annotations.Nullable;\n");
        b.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(table.getName())).append(";\n");
        b.append("import ").append(prefix).append(".R;\n");
        b.append("import ").append(prefix).append(".api.RestResult;\n");
        // Each ENUM property imports a model type named after its value group, with spaces turned
        // into underscores. The same name is used later in save() to call values().
        for (Property p : table.getProperties()) {
            if (p.getType().equals(PropertyTypeObject.ENUM)) {
                b.append("import ").append(prefix).append(".model.").append(p.getPropertyValueGroup().getName().replaceAll(" ", "_")).append(";\n");
            }
        }
        b.append("\n");
        b.append("public class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("DetailFragment extends Fragment {\n");
        b.append("    /**\n");
        b.append("     * The fragment argument representing the item ID that this fragment\n");
        b.append("     * represents.\n");
        b.append("     */\n");
        // The key under which callers must put the Serializable item in the fragment arguments.
        // Its value is the entity class name.
        b.append("    public static final String ARG_ITEM_ID = \"").append(JavaEntityGenerator2.toClassName(table.getName())).append("\";\n");
        b.append("\n");
        b.append("    /**\n" +
                "     * The dummy content this fragment is presenting.\n" +
                "     */\n");
        b.append("    private ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ViewModel model;\n");
        b.append("    protected ").append(JavaEntityGenerator2.toClassName(table.getName())).append(" mItem;\n");
        b.append("\n");
        b.append("    /**\n"
                + "     * Mandatory empty constructor for the fragment manager to instantiate the\n"
                + "     * fragment (e.g. upon screen orientation changes).\n"
                + "     */\n");
        b.append("    public " + JavaEntityGenerator2.toClassName(table.getName())+ "DetailFragment() {\n");
        b.append("    }\n");
        b.append("\n");
        b.append("    @Override\n");
        b.append("    public void onCreate(Bundle savedInstanceState) {\n");
        b.append("        super.onCreate(savedInstanceState);\n");
        b.append("\n");
        // In the generated code, mItem and model are both set only when the arguments hold
        // ARG_ITEM_ID. save() dereferences both.
        b.append("        if (getArguments().containsKey(ARG_ITEM_ID)) {\n");
        b.append("            // Load the dummy content specified by the fragment\n");
        b.append("            // arguments. In a real-world scenario, use a Loader\n");
        b.append("            // to load content from a content provider.\n");
        b.append("            mItem = (").append(JavaEntityGenerator2.toClassName(table.getName())).append(") getArguments().getSerializable(ARG_ITEM_ID);\n");
        b.append("\n");
        b.append("\n");
        // The choice of ViewModel factory follows legacyArchComponents, matching the imports
        // chosen earlier.
        b.append("        model = " + (legacyArchComponents ? "ViewModelProviders.of(this)" : "new ViewModelProvider(this)") + ".get(" + JavaEntityGenerator2.toClassName(table.getName())+ "ViewModel.class);\n");
        // The generated observer finishes the host activity whenever the save LiveData emits. This
        // is the path by which save() ends the screen after model.save.
        b.append("            model.getSave" + JavaEntityGenerator2.toClassName(table.getName())+ "s().observe(this, o -> {\n");
        b.append("                        getActivity().finish();\n");
        b.append("                        //TODO test on tablet\n");
        b.append("            });\n");
        b.append("\n");
        b.append("            Activity activity = this.getActivity();\n");
        // The generated lookup finds the toolbar layout in the host activity's view tree. When it
        // is absent, as in a layout without one, the null check skips it.
        b.append("            CollapsingToolbarLayout appBarLayout = activity.findViewById(R.id.toolbar_layout);\n");
        b.append("            if (appBarLayout != null) {\n");
        b.append("//                appBarLayout.setTitle(mItem.content);\n");
        b.append("            }\n");
        b.append("        }\n");
        b.append("    }\n");
        b.append("\n");
        b.append("\n");
        // Property type ordinals: 0 check box, 1-6 text fields (1 int, 2 long, 3 double),
        // 7 and 12 date pickers, 8-9 file buttons, 10 enum spinner, 11 time picker
        for (Property p : table.getProperties()) {
            // The switch runs on ordinals, not constants, so reordering or inserting
            // PropertyTypeObject constants silently changes the widget chosen. Ordinals not listed
            // produce no field, and the later switches produce no code for them either.
            switch (p.getType().ordinal()) {
                case 0:
                    b.append("    protected CheckBox field").append(JavaEntityGenerator2.toClassName(p.getName())).append(";\n");
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    b.append("    protected EditText field").append(JavaEntityGenerator2.toClassName(p.getName())).append(";\n");
                    break;
                case 7:
                case 12:
                    b.append("    protected DatePicker field").append(JavaEntityGenerator2.toClassName(p.getName())).append(";\n");
                    break;
                case 8:
                case 9:
                    b.append("    protected Button field").append(JavaEntityGenerator2.toClassName(p.getName())).append(";\n");
                    break;
                case 10:
                    b.append("    protected Spinner field").append(JavaEntityGenerator2.toClassName(p.getName())).append(";\n");
                    break;
                case 11:
                    b.append("    protected TimePicker field").append(JavaEntityGenerator2.toClassName(p.getName())).append(";\n");
                    break;
            }
        }
        // File support is emitted only for tables that report containing a file. The button
        // listeners generated in onCreateView call selectFile, which exists only inside this
        // block.
        if(table.containsFile()){
            b.append("\n");
            b.append("    public void setFile(String filePath) {\n");
            for (Property p : table.getProperties()) {

                // File and Image properties each get a branch in setFile. The field written is the
                // one whose index matches selectFileIndex.
                if (p.getType().equals(PropertyTypeObject.File) ||
                        p.getType().equals(PropertyTypeObject.Image)) {
                    // The index is the property's position in the full property list, not its
                    // position among file properties. The button listener uses the same indexOf,
                    // so the two agree; for example, the fourth property uses 3 in both places.
                    b.append("        if(selectFileIndex == ").append(table.getProperties().indexOf(p)).append(") {\n");
                    b.append("            field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".setText(filePath);\n");
                    b.append("        }\n");
                }
            }
            b.append("    }\n");
            // Defaults to 0 until doSelectFile stores the index of the button that was pressed.
            b.append("    int selectFileIndex = 0;\n");
            b.append("    protected void selectFile(View view, int index) {\n");
            b.append("\n");
            // When READ_EXTERNAL_STORAGE is already granted, the chooser opens at once. Otherwise
            // a permission request is made and no chooser starts from this call.
            b.append("        int rc = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);\n");
            b.append("        if (rc == PackageManager.PERMISSION_GRANTED) {\n");
            b.append("           doSelectFile(index);\n");
            b.append("        } else {\n");
            b.append("            ActivityCompat.requestPermissions(getActivity(), new String[]{\n");
            // The permission request code is index times ten, while doSelectFile uses the plain
            // index. For index 2 the codes are 20 and 2. For index 0 both are 0.
            b.append("                    Manifest.permission.READ_EXTERNAL_STORAGE}, index*10);\n");
            b.append("\n");
            b.append("        }\n");
            // Records the chooser-title string key, checking with contains so it is added at most
            // once per render.
            if(!imports.contains("choose_a_file")) imports.add("choose_a_file");
            b.append("    }\n");
            b.append("    public void doSelectFile(int index) {\n");
            b.append("        Intent chooseFile;\n");
            b.append("        Intent intent;\n");
            b.append("        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);\n");
            b.append("        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);\n");
            b.append("        chooseFile.setType(\"*/*\");\n");
            // Stored before the activity starts so that a later setFile call writes into the field
            // of the button that launched the chooser.
            b.append("        selectFileIndex = index;\n");
            b.append("        intent = Intent.createChooser(chooseFile, getString(R.string.choose_a_file));\n");
            b.append("        startActivityForResult(intent, index);\n");
            b.append("    }\n");
        }
        b.append("    @Override\n");
        b.append("    public View onCreateView(LayoutInflater inflater, ViewGroup container,\n");
        b.append("                             Bundle savedInstanceState) {\n");
        // The layout comes from the overridable detailLayout() rather than a fixed id, so a
        // subclass can supply a different layout with the same view ids.
        b.append("        View rootView = inflater.inflate(detailLayout(), container, false);\n");
        b.append("\n");
        for (Property p : table.getProperties()) {
            switch (p.getType().ordinal()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    // Each view id is xml_ followed by the lowercased property name with spaces
                    // replaced by underscores; for example, "Birth Date" gives
                    // R.id.xml_birth_date.
                    b.append("        field").append(JavaEntityGenerator2.toClassName(p.getName())).append(" = rootView.findViewById(R.id.xml_").append(p.getName().toLowerCase().replaceAll(" ", "_")).append(");\n");
                    break;
                case 10:
                    b.append("        field").append(JavaEntityGenerator2.toClassName(p.getName())).append(" = rootView.findViewById(R.id.xml_").append(p.getName().toLowerCase().replaceAll(" ", "_")).append(");\n");
                    b.append("        List<String> ").append(JavaEntityGenerator2.toCamelCase(p.getName())).append("Arr = new ArrayList();\n");
                    // The adapter is created before the list is filled, but ArrayAdapter keeps the
                    // same list object, so the entries added below are present when setAdapter
                    // runs.
                    b.append("        SpinnerAdapter ").append(JavaEntityGenerator2.toCamelCase(p.getName())).append("Adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, ").append(JavaEntityGenerator2.toCamelCase(p.getName())).append("Arr);\n");
                    for (PropertyValue value : p.getPropertyValueGroup().getPropertyValues()) {
                        // Each raw value is emitted only as a commented-out line, with quotes
                        // escaped. The entries the spinner actually shows come from string
                        // resources below.
                        b.append("        //").append(JavaEntityGenerator2.toCamelCase(p.getName())).append("Arr.add(\"").append(value.getValue().replace("\"", "\\\"")).append("\");\n");
                    }
                    // Spinner entries are added in value-group order. Loading sets the selection
                    // from the enum's ordinal, and save() maps the position back through values().
                    // Both therefore assume this order matches the generated enum's constant
                    // order.
                    for (PropertyValue value : p.getPropertyValueGroup().getPropertyValues()) {
                        // The key is the value name lowercased with spaces turned into
                        // underscores, then passed through escapeJavaKeywords twice. For example,
                        // "High Value" gives high_value. A name containing one of those keywords
                        // gains an underscore on each pass, so "point" becomes "point__".
                        String key = escapeJavaKeywords(escapeJavaKeywords(value.getName().replaceAll("\"", "\\\"").replaceAll(" ", "_").toLowerCase()));
                        // Every value key is added without a contains check, unlike choose_a_file,
                        // so repeated names add repeated entries.
                        this.imports.add(key);
                        b.append("        ").append(JavaEntityGenerator2.toCamelCase(p.getName())).append("Arr.add(getString(R.string.").append(key).append("));\n");
                    }
                    b.append("           field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".setAdapter(").append(JavaEntityGenerator2.toCamelCase(p.getName())).append("Adapter);\n");
                    break;
                case 7:
                case 12:
                    b.append("        field").append(JavaEntityGenerator2.toClassName(p.getName())).append(" = (DatePicker) rootView.findViewById(R.id.xml_").append(p.getName().toLowerCase().replaceAll(" ", "_")).append(");\n");
                    break;
                case 8:
                case 9:
                    b.append("        field").append(JavaEntityGenerator2.toClassName(p.getName())).append(" = (Button) rootView.findViewById(R.id.xml_").append(p.getName().toLowerCase().replaceAll(" ", "_")).append(");\n");
                    b.append("        field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".setOnClickListener(new View.OnClickListener() {\n");
                    b.append("            @Override\n");
                    b.append("            public void onClick(View view) {\n");
                    b.append("                selectFile(view, ").append(table.getProperties().indexOf(p)).append(");\n");
                    b.append("            }\n");
                    b.append("        });\n");
                    break;
                case 11:
                    b.append("        field").append(JavaEntityGenerator2.toClassName(p.getName())).append(" = (TimePicker) rootView.findViewById(R.id.xml_").append(p.getName().toLowerCase().replaceAll(" ", "_")).append(");\n");
                    break;
            }
        }
        b.append("        // Show the dummy content as text in a TextView.\n" +
                "        if (mItem != null) {\n");
        // The shared Calendar is declared only when containsDate() is true. The date and time
        // branches below use it, so they rely on that check covering those types.
        if (table.containsDate()) {
            b.append("   Calendar instance = Calendar.getInstance();\n");
        }
        for (Property p : table.getProperties()) {
            switch (p.getType().ordinal()) {
                case 0:
                    b.append("            field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".setChecked(mItem.").append(JavaEntityGenerator2.getAccessorName(p)).append("());\n");
                    break;
                case 1:
                case 2:
                case 3:
                    // Concatenating an empty string turns the numeric getter result into the text
                    // the EditText needs. The text properties below are set directly.
                    b.append("            field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".setText(mItem.").append(JavaEntityGenerator2.getAccessorName(p)).append("()+\"\");\n");
                    break;
                case 4:
                case 5:
                case 6:
                    b.append("            field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".setText(mItem.").append(JavaEntityGenerator2.getAccessorName(p)).append("());\n");
                    break;
                case 10:
                    // A null enum leaves the spinner at its default position instead of failing on
                    // ordinal().
                    b.append("            if(mItem.").append(JavaEntityGenerator2.getAccessorName(p)).append("() != null) {\n");
                    b.append("            \tfield").append(JavaEntityGenerator2.toClassName(p.getName())).append(".setSelection(mItem.").append(JavaEntityGenerator2.getAccessorName(p)).append("().ordinal());\n");
                    b.append("            }\n");
                    break;
                case 8:
                case 9:
                    // File properties are shown through their Str accessor, and a null value
                    // leaves the button text unchanged.
                    b.append("            if(mItem.").append(JavaEntityGenerator2.getAccessorName(p)).append("Str() != null) {\n");
                    b.append("            \tfield").append(JavaEntityGenerator2.toClassName(p.getName())).append(".setText(mItem.").append(JavaEntityGenerator2.getAccessorName(p)).append("Str());\n");
                    b.append("            }\n");
                    break;
                case 7:
                case 12:
                    // Calendar.MONTH and DatePicker months are both zero-based, so the month
                    // passes through unchanged.
                    b.append("  \t\t   if(mItem.").append(JavaEntityGenerator2.getAccessorName(p)).append("() != null) {\n");
                    b.append("  \t\t    instance.setTime(mItem.").append(JavaEntityGenerator2.getAccessorName(p)).append("());\n");
                    b.append("             field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".updateDate(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));\n");
                    b.append("  \t\t   }\n");
                    break;
                case 11:
                    // The time is read as epoch millis. API 23 and later use setHour and
                    // setMinute, and older devices use setCurrentHour and setCurrentMinute.
                    b.append("            instance.setTimeInMillis(mItem.").append(JavaEntityGenerator2.getAccessorName(p)).append("());\n");
                    b.append("            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {\n");
                    b.append("               field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".setHour(instance.get(Calendar.HOUR_OF_DAY));\n");
                    b.append("                field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".setMinute(instance.get(Calendar.MINUTE));\n");
                    b.append("            } else {\n");
                    b.append("                field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".setCurrentHour(instance.get(Calendar.HOUR_OF_DAY));\n");
                    b.append("                field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".setCurrentMinute(instance.get(Calendar.MINUTE));\n");
                    b.append("            }\n");
                    break;
            }
        }
        b.append("        }\n");
        b.append("\n");
        b.append("        rootView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {\n");
        b.append("            @Override\n");
        b.append("            public void onClick(View v) {\n");
        b.append("                save();\n");
        b.append("            }\n");
        b.append("        });\n");
        b.append("        return rootView;\n");
        b.append("    }\n");
        b.append("    \n");
        b.append("    protected int detailLayout() {\n");
        // The layout name is the lowercased table name with spaces as underscores plus _detail;
        // for example, "Order Item" gives R.layout.order_item_detail.
        b.append("        return R.layout.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail;\n");
        b.append("    }\n");
        b.append("    \n");
        // The generated code returns the table's ListActivity class, and the method is protected
        // so subclasses can return another one.
        b.append("    protected Class getListActivity() {\n");
        b.append("        return ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ListActivity.class;\n");
        b.append("    }\n");
        // The generated save() writes views into mItem in property order. A parse failure returns
        // midway, leaving the earlier properties already set on mItem but never calling
        // model.save.
        b.append("    protected void save() {\n");
        if (table.containsDate()) {
            b.append("        Calendar instance = Calendar.getInstance();\n");
        }
        for (Property p : table.getProperties()) {
            switch (p.getType().ordinal()) {
                case 0:
                    // Only the check-box setter name goes through stripIsPrefix. All other setters
                    // use the class name unchanged.
                    b.append("        mItem.set").append(JavaEntityGenerator2.stripIsPrefix(JavaEntityGenerator2.toClassName(p.getName()))).append("( field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".isChecked());\n");
                    break;
                case 1:
                    // Integer.valueOf throws NumberFormatException on empty or non-numeric text,
                    // so the generated save() marks the field with the error and returns without
                    // saving. The same applies to Long and Double below.
                    appendParsedSetter(b, p, "Integer");
                    break;
                case 2:
                    appendParsedSetter(b, p, "Long");
                    break;
                case 3:
                    appendParsedSetter(b, p, "Double");
                    break;
                case 10:
                    // The selected spinner position indexes the enum's values() array directly, so
                    // position 0 maps to the first constant.
                    b.append("            mItem.set").append(JavaEntityGenerator2.toClassName(p.getName())).append("(").append(p.getPropertyValueGroup().getName().replaceAll(" ", "_")).append(".values()[field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".getSelectedItemPosition()]);\n");
                    break;
                case 4:
                case 5:
                case 6:
                    b.append("        mItem.set").append(JavaEntityGenerator2.toClassName(p.getName())).append("( field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".getText().toString());\n");
                    break;
                case 8:
                case 9:
                    b.append("        mItem.set").append(JavaEntityGenerator2.toClassName(p.getName())).append("Str(field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".getText().toString());\n");
                    break;
                case 7:
                case 12:
                    // Only year, month and day are set on the shared Calendar. Its time of day is
                    // whatever it already held, which is the current time for the first date. A
                    // later date or time property starts from the values left by the one before.
                    b.append("                instance.set(Calendar.YEAR, field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".getYear());\n");
                    b.append("                instance.set(Calendar.MONTH, field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".getMonth());\n");
                    b.append("                instance.set(Calendar.DAY_OF_MONTH, field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".getDayOfMonth());\n");
                    b.append("            mItem.set").append(JavaEntityGenerator2.toClassName(p.getName())).append("(instance.getTime());\n");

                    break;
                case 11:
                    // Hour and minute are set on the same shared Calendar. The stored millis
                    // therefore carry the calendar's current date, seconds and milliseconds.
                    b.append("        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {\n");
                    b.append("                instance.set(Calendar.HOUR_OF_DAY, field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".getHour());\n");
                    b.append("                instance.set(Calendar.MINUTE, field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".getMinute());\n");
                    b.append("        }else {\n");
                    b.append("                instance.set(Calendar.HOUR_OF_DAY, field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".getCurrentHour());\n");
                    b.append("                instance.set(Calendar.MINUTE, field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".getCurrentMinute());\n");
                    b.append("        }\n");
                    b.append("            mItem.set").append(JavaEntityGenerator2.toClassName(p.getName())).append("(instance.getTimeInMillis());\n");
                    break;
            }
        }
        b.append("\n");
        // model.save triggers the flow observed in onCreate, which finishes the activity when the
        // save LiveData emits.
        b.append("        model.save(mItem);\n");
        b.append("    }\n");
        b.append("}\n");
                return b.toString();
    }

    /** Sets a number field from its text; text that doesn't parse marks the field and ends save(). */
    private static void appendParsedSetter(StringBuilder b, Property p, String boxedType) {
        // The try covers only this one setter, but the emitted return leaves the whole generated
        // save() method.
        b.append("        try {\n");
        b.append("            mItem.set").append(JavaEntityGenerator2.toClassName(p.getName())).append("(").append(boxedType).append(".valueOf(field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".getText().toString()));\n");
        b.append("        } catch (NumberFormatException e) {\n");
        b.append("            field").append(JavaEntityGenerator2.toClassName(p.getName())).append(".setError(e.getMessage());\n");
        b.append("            return;\n");
        b.append("        }\n");
    }

    /**
     * Matching is by substring, not by whole word, and covers only these five words; for example,
     * "interval" becomes "int_erval". Each call appends an underscore after every match, so
     * repeated calls keep lengthening the result.
     */
    public static String escapeJavaKeywords(String v) {
        v = v.replace("enum", "enum_");
        v = v.replace("char", "char_");
        v = v.replace("double", "double_");
        v = v.replace("long", "long_");
        v = v.replace("int", "int_");
        return v;
    }
}
