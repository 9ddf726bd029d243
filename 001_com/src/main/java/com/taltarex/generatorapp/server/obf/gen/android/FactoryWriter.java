/*
 * Generates the Java source of an Android list fragment for one table and returns it as a single
 * string. The render method appends the generated class to one StringBuilder in a fixed order:
 * package and imports, then the constructor and factory method, then overridable layout and detail
 * hooks. After those come onCreateView, which wires the toolbar, action button, RecyclerView and
 * ViewModel observers, then optional file-picking callbacks, and finally the selection and action
 * handlers. Two flags set at construction choose between support-library and androidx imports and
 * the ViewModel lookup style. As it renders, it also records the names of string resources the
 * generated code uses in the inherited imports collection.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

import static com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2.toCamelCase;
import static com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2.toPascalCase;
import static com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2.pluralize;

/**
 * Template bound to one target file and one table, both handed to the base class. The inherited
 * prefix is the base package and the inherited imports collection gathers resource names.
 */
public final class FactoryWriter extends ConfiguredTemplate {
    /**
     * Chooses only the NonNull, Nullable and Observer imports. It is independent of legacySupport,
     * so any of the four combinations can be rendered.
     */
    private boolean legacyAnnotations;
    /**
     * Chooses between the support-library and androidx import sets. It also selects
     * ViewModelProviders.of(this) or new ViewModelProvider(this) when the generated code obtains
     * its ViewModel.
     */
    private boolean legacySupport;


    /**
     * Both flags are stored as given. Every later choice between the legacy and androidx output is
     * made from them inside render.
     */
    public FactoryWriter(File file, Table table, boolean legacyAnnotations, boolean legacySupport) {
        super(file, table);
        this.legacyAnnotations = legacyAnnotations;
        this.legacySupport = legacySupport;
    }

    /**
     * Builds the fragment source on each call from the current table and flags. Besides returning
     * the text, it adds entries to the inherited imports collection, so calling it again can add
     * the plural list-title name a second time.
     */
    @Override
    protected final String render() {
        // A single builder receives every fragment of the generated file in output order. The
        // order of the appends below is therefore the order of the lines in the output.
        StringBuilder text = new StringBuilder();

        //imports
        text.append("package " + prefix + ".ui." + toCamelCase(table.getName()) + ";\n");
        text.append("\n");

        // Support-library imports include ViewModelProviders, which the legacy ViewModel lookup
        // further down depends on. The androidx branch imports DiffUtil instead.
        if(legacySupport) {
            text.append("import android.support.v4.app.ActivityCompat;\n");
            text.append("import android.support.v4.app.Fragment;\n");
            text.append("import android.support.v7.recyclerview.extensions.AsyncDifferConfig;\n");
            text.append("import android.arch.lifecycle.ViewModelProvider;\n");
            text.append("import android.arch.lifecycle.ViewModelProviders;\n");
            text.append("import android.support.design.widget.FloatingActionButton;\n");
            text.append("import android.support.design.widget.Snackbar;\n");
            text.append("import android.support.v7.app.AppCompatActivity;\n");
            text.append("import android.support.v7.widget.RecyclerView;\n");
            text.append("import android.support.v7.widget.Toolbar;\n");
        } else {
            text.append("import androidx.core.app.ActivityCompat;\n");
            text.append("import androidx.fragment.app.Fragment;\n");
            text.append("import androidx.recyclerview.widget.AsyncDifferConfig;\n");
            text.append("import androidx.lifecycle.ViewModelProvider;\n");
            text.append("import com.google.android.material.floatingactionbutton.FloatingActionButton;\n");
            text.append("import com.google.android.material.snackbar.Snackbar;\n");
            text.append("import androidx.appcompat.app.AppCompatActivity;\n");
            text.append("import androidx.recyclerview.widget.RecyclerView;\n");
            text.append("import androidx.appcompat.widget.Toolbar;\n");
            text.append("import androidx.recyclerview.widget.DiffUtil;\n");
        }

        // The lifecycle Observer import follows this flag, not legacySupport. The generated
        // observers therefore compile only if the chosen packages exist in the target project.
        if(legacyAnnotations) {
            text.append("import android.support.annotation.NonNull;\n");
            text.append("import android.arch.lifecycle.Observer;\n");
            text.append("import android.support.annotation.Nullable;\n");
        } else {
            text.append("import androidx.lifecycle.Observer;\n");
            text.append("import androidx.annotation.Nullable;\n");
            text.append("import androidx.annotation.NonNull;\n");
        }

        // These platform imports are emitted for every table, including the storage, cursor and
        // media classes used only by the file-handling block further down.
        text.append("import android.Manifest;\n");
        text.append("import android.app.Activity;\n");
        text.append("import android.content.Context;\n");
        text.append("import android.content.pm.PackageManager;\n");
        text.append("import android.database.Cursor;\n");
        text.append("import android.provider.MediaStore;\n");
        text.append("import android.widget.Toast;\n");
        text.append("import android.content.Intent;\n");
        text.append("import android.net.Uri;\n");
        text.append("import android.os.Bundle;\n");
        text.append("import android.view.LayoutInflater;\n");
        text.append("import android.view.View;\n");
        text.append("import android.view.ViewGroup;\n");
        text.append("import android.widget.TextView;\n");

        text.append("\n");
        // Imports R, RestResult and every model class from the app package given by the inherited
        // prefix. The entity class, adapter and ViewModel referenced below are expected to resolve
        // from these imports or from the fragment's own package.
        text.append("import " + prefix + ".R;\n");
        text.append("import " + prefix + ".api.RestResult;\n");

        text.append("import " + prefix + ".model.*;\n");

        text.append("\n");
        text.append("import java.util.ArrayList;\n");
        text.append("import java.util.List;\n");
        text.append("\n");
        text.append("\n");

        text.append("/**\n");
        text.append(" * A simple {@link Fragment} subclass.\n");
        text.append(" * Use the {@link " + toPascalCase(table.getName()) + "ListFragment#newInstance} factory method to\n");
        text.append(" * create an instance of this fragment.\n");
        text.append(" */\n");
        // Every generated type name is the Pascal-case table name plus a suffix such as
        // ListFragment, ActionsListener, ViewModel, Adapter, DetailActivity or DetailFragment. All
        // of these classes must exist in the target project under exactly those names.
        text.append("public class " + toPascalCase(table.getName()) + "ListFragment extends Fragment implements  " + toPascalCase(table.getName()) + "ActionsListener {\n");
        text.append("    // Rename parameter arguments, choose names that match\n");
        text.append("    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER\n");
        text.append("//    private static final String ARG_PARAM1 = \"param1\";\n");
        text.append("//    private static final String ARG_PARAM2 = \"param2\";\n");
        text.append("\n");
        text.append("    // Rename and change types of parameters\n");
        text.append("//    private String mParam1;\n");
        text.append("//    private String mParam2;\n");
        text.append("\n");
        text.append("//    private OnFragmentInteractionListener mListener;\n");
        text.append("\n");
        // A public no-argument constructor is emitted because the platform recreates fragments by
        // reflection. newInstance only attaches an empty Bundle, since the parameter lines are
        // emitted commented out.
        text.append("    public " + toPascalCase(table.getName()) + "ListFragment() {\n");
        text.append("        // Required empty public constructor\n");
        text.append("    }\n");
        text.append("\n");
        text.append("    /**\n");
        text.append("     * Use this factory method to create a new instance of\n");
        text.append("     * this fragment using the provided parameters.\n");
        text.append("     *\n");
        text.append("     * @ param param1 Parameter 1.\n");
        text.append("     * @ param param2 Parameter 2.\n");
        text.append("     * @return A new instance of fragment " + toPascalCase(table.getName()) + "ListFragment.\n");
        text.append("     */\n");
        text.append("    //  Rename and change types and number of parameters\n");
        text.append("    public static " + toPascalCase(table.getName()) + "ListFragment newInstance(\n");
        text.append("//            String param1, String param2\n");
        text.append("    ) {\n");
        text.append("        " + toPascalCase(table.getName()) + "ListFragment fragment = new " + toPascalCase(table.getName()) + "ListFragment();\n");
        text.append("        Bundle args = new Bundle();\n");
        text.append("//        args.putString(ARG_PARAM1, param1);\n");
        text.append("//        args.putString(ARG_PARAM2, param2);\n");
        text.append("        fragment.setArguments(args);\n");
        text.append("        return fragment;\n");
        text.append("    }\n");
        text.append("\n");
        text.append("    @Override\n");
        text.append("    public void onCreate(Bundle savedInstanceState) {\n");
        text.append("        super.onCreate(savedInstanceState);\n");
        text.append("        if (getArguments() != null) {\n");
        text.append("//            mParam1 = getArguments().getString(ARG_PARAM1);\n");
        text.append("//            mParam2 = getArguments().getString(ARG_PARAM2);\n");
        text.append("        }\n");
        text.append("    }\n");
        text.append("\n");
        text.append("\n");
        // mTwoPane starts false and is set only in onCreateView when the detail container view is
        // found. onItemSelected reads it to choose between an in-place fragment and a new
        // activity.
        text.append("    protected boolean mTwoPane = false;\n");
        text.append("    protected " + toPascalCase(table.getName()) + "ViewModel model;\n\n");
        text.append("\n");
        // This no-argument onCreate overload is an empty hook. The generated onCreateView calls it
        // last, after the observers are registered, so subclasses can add setup there.
        text.append("    protected void onCreate() {}\n");
        text.append("\n");
        // Resource names come from the raw table name lowercased with spaces replaced by
        // underscores. For example, "Sales Order" gives sales_order_list_content here and
        // activity_sales_order_list in listViewLayout.
        text.append("    protected int listItemLayout() {\n");
        text.append("        return R.layout." + table.getName().toLowerCase().replaceAll(" ", "_") + "_list_content;\n");
        text.append("    }\n");
        text.append("\n");
        // getDetailClass and getDetailFragment are protected so a subclass can redirect
        // navigation. onItemSelected obtains both of them only through these methods.
        text.append("    protected Class getDetailClass() {\n");
        text.append("        return " + toPascalCase(table.getName()) + "DetailActivity.class;\n");
        text.append("    }\n");
        text.append("    protected " + toPascalCase(table.getName()) + "DetailFragment getDetailFragment() {\n");
        text.append("        return new " + toPascalCase(table.getName()) + "DetailFragment();\n");
        text.append("    }\n");
        text.append("\n");
        text.append("\n");
        // items is the single list shared with the adapter. The observer clears and refills this
        // same instance rather than replacing it, so the adapter keeps seeing its contents.
        text.append("    protected List<" + toPascalCase(table.getName()) + "> items = new ArrayList();\n");
        text.append("    protected " + toPascalCase(table.getName()) + "Adapter adapter = null;\n");
        text.append("    protected int listViewLayout() {\n");
        text.append("        return R.layout.activity_" + table.getName().toLowerCase().replaceAll(" ", "_") + "_list;\n");
        text.append("    }\n");
        text.append("    @Override\n");
        text.append("    public View onCreateView(LayoutInflater inflater, ViewGroup container,\n");
        text.append("                             Bundle savedInstanceState) {\n");
        text.append("        // Inflate the layout for this fragment\n");
        text.append("        View v = inflater.inflate(listViewLayout(), container, false);\n");
        text.append("\n");
        text.append("\n");
        text.append("\n");
        text.append("        Toolbar toolbar = v.findViewById(R.id.toolbar);\n");
        text.append("        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);\n");

        // The toolbar title resource is the pluralized, underscored table name. It is added to
        // imports without a duplicate check, unlike the storage message below.
        String stringName = pluralize(table.getName().toLowerCase().replaceAll(" ", "_"));
        imports.add(stringName);
        text.append("        toolbar.setTitle(R.string."+ stringName +");\n");
        text.append("\n");
        // The floating action button passes a freshly constructed, empty entity to onItemClicked.
        // The ViewModel therefore decides how a new item is created, and the fragment does not
        // open the detail view directly.
        text.append("        v.findViewById(R.id.fab).setOnClickListener(view -> onItemClicked(new "+ toPascalCase(table.getName()) + "()));\n");
        text.append("\n");
        // The RecyclerView id is the underscored name plus _list, for example sales_order_list. It
        // is cast to RecyclerView only after the assert.
        text.append("        View recyclerView = v.findViewById(R.id." + table.getName().toLowerCase().replaceAll(" ", "_") + "_list);\n");
        text.append("        assert recyclerView != null;\n");
        // setupRecyclerView runs before the observers are registered, so the adapter exists by the
        // time the list observer calls notifyDataSetChanged.
        text.append("        setupRecyclerView((RecyclerView) recyclerView);\n");
        text.append("\n");
        // The two-pane check happens before any observer exists. An edit request delivered later
        // therefore already knows which navigation path to take.
        text.append("        if (v.findViewById(R.id." + table.getName().toLowerCase().replaceAll(" ", "_") + "_detail_container) != null) {\n");
        text.append("            // The detail container view will be present only in the\n");
        text.append("            // large-screen layouts (res/values-w900dp).\n");
        text.append("            // If this view is present, then the\n");
        text.append("            // activity should be in two-pane mode.\n");
        text.append("            mTwoPane = true;\n");
        text.append("        }\n");
        // The ViewModel is scoped to this fragment in both styles. legacySupport alone decides
        // which call form is emitted.
        text.append("        model = " + (legacySupport ? "ViewModelProviders.of(this)" : "new ViewModelProvider(this)") + ".get(" + toPascalCase(table.getName()) + "ViewModel.class);\n");
        // The list observer expects the LiveData value to expose getList(). It copies that list
        // into items and then refreshes the whole adapter.
        text.append("        model.get" + toPascalCase(table.getName()) + "s().observe(getViewLifecycleOwner(), " + toCamelCase(table.getName()) + "s -> {\n");
        text.append("                items.clear();\n");
        text.append("                items.addAll(" + toCamelCase(table.getName()) + "s.getList());\n");
        text.append("                adapter.notifyDataSetChanged();\n");
        text.append("        });\n");
        // Edit requests arrive through a separate LiveData. A null value is skipped, so clearing
        // that value does not trigger navigation.
        text.append("        model.getShouldEdit" + toPascalCase(table.getName()) + "().observe(getViewLifecycleOwner(), " + toCamelCase(table.getName()) + " -> {\n");
        text.append("            if(" + toCamelCase(table.getName()) + " != null) onItemSelected(" + toCamelCase(table.getName()) + ");\n");
        text.append("        });\n");
            text.append("        onCreate();\n");
        text.append("\n");
        text.append("        return v;\n");
        text.append("    }\n");
        text.append("\n");


        // This block is emitted only for tables whose containsFile check holds. It adds a
        // permission result handler, an activity result handler and a content-URI path helper, all
        // tied to the detail container fragment.
        if(table.containsFile()) {
            String rule_storage = "read_storage_permission_required";
            // The storage-permission message name is recorded once, because both generated
            // handlers below refer to it.
            if (!imports.contains(rule_storage)) imports.add(rule_storage);

            text.append("\n");
            text.append("\n");
            text.append("    @Override\n");
            text.append("    public void onRequestPermissionsResult(int requestCode,\n");
            text.append("                                           String permissions[], int[] grantResults) {\n");
            text.append("        switch (requestCode) {\n");
            text.append("\n");
            // Each File or Image property gets one case label: its list index with a 0 appended as
            // text. A property at index 3 gives "case  30:". All these labels share the single
            // body that follows.
            for(Property property : table.getProperties())
                if(property.getType().equals(PropertyTypeObject.File) || property.getType().equals(PropertyTypeObject.Image))
                    text.append("            case  " + table.getProperties().indexOf(property) + "0:\n");

            text.append("                if (grantResults.length > 0\n");
            text.append("                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {\n");
            text.append("\n");
            text.append("                    // permission was granted, yay! Do the\n");
            text.append("                    // contacts-related task you need to do.\n");
            // When permission is granted, the request code is passed back to the detail fragment
            // found in the detail container, so it can tell which property's file picker to
            // continue.
            text.append("                    " + toPascalCase(table.getName()) + "DetailFragment fragment = (" + toPascalCase(table.getName()) + "DetailFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id." + table.getName().toLowerCase().replaceAll(" ", "_") + "_detail_container);\n");
            text.append("                    fragment.doSelectFile(requestCode);\n");
            text.append("                } else {\n");
            text.append("                    Toast.makeText(getContext(), getString(R.string." + rule_storage + "), Toast.LENGTH_LONG).show();\n");
            text.append("                    // permission denied, boo! Disable the\n");
            text.append("                    // functionality that depends on this permission.\n");
            text.append("                }\n");
            text.append("                return;\n");
            text.append("        }\n");
            text.append("    }\n");
            text.append("    @Override\n");
            text.append("    public void onActivityResult(int requestCode, int resultCode, Intent data) {\n");
            // Results other than RESULT_OK end the handler. For an OK result a missing read
            // permission only shows the toast, and processing still continues.
            text.append("        if (resultCode != Activity.RESULT_OK) return;\n");
            text.append("\n");
            text.append("        int rc = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);\n");
            text.append("        if (rc != PackageManager.PERMISSION_GRANTED) {\n");
            text.append("                Toast.makeText(getContext(), getString(R.string." + rule_storage + "), Toast.LENGTH_LONG).show();\n");
            text.append("        }\n");
            text.append("        String path     = \"\";\n");
            text.append("        if(data != null) {\n");
            text.append("            Uri uri = data.getData();\n");
            text.append("        \t   if(uri != null) {\n");
            // The picked Uri is turned into a filesystem path through getRealPathFromURI. That
            // path, which can be null, is then handed to the detail fragment's setFile.
            text.append("         \t   String filePath = getRealPathFromURI(uri); // should the path be here in this string\n");
            text.append("         \t   System.out.print(\"Path  = \" + filePath);\n");
            text.append("         \t   " + toPascalCase(table.getName()) + "DetailFragment fragment = (" + toPascalCase(table.getName()) + "DetailFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id." + table.getName().toLowerCase().replaceAll(" ", "_") + "_detail_container);\n");
            text.append("         \t   fragment.setFile(filePath);\n");
            text.append("       \t \t}\n");
            text.append("        }\n");
            text.append("    }\n");
            // Queries the content resolver for the media DATA column of the Uri. It returns null
            // when the query yields no cursor or no first row, and the finally block closes the
            // cursor on every path after it is opened.
            text.append("    public String getRealPathFromURI(Uri contentUri) {\n");
            text.append("        String [] proj      = {MediaStore.Images.Media.DATA};\n");
            text.append("        Cursor cursor       = getContext().getContentResolver().query( contentUri, proj, null, null,null);\n");
            text.append("        if (cursor == null) return null;\n");
            text.append("        try {\n");
            text.append("            int column_index    = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);\n");
            text.append("            if (!cursor.moveToFirst()) return null;\n");
            text.append("            return cursor.getString(column_index);\n");
            text.append("        } finally {\n");
            text.append("            cursor.close();\n");
            text.append("        }\n");
            text.append("    }\n");
        }
        text.append("\n");
        // In two-pane mode the entity is put into a Bundle and a new detail fragment replaces the
        // container contents. Otherwise the same entity travels as an Intent extra to the detail
        // activity, so the entity class must be Serializable in both paths.
        text.append("    private void onItemSelected(" + toPascalCase(table.getName()) + " " + toCamelCase(table.getName()) + ") {\n");
        text.append("        if (mTwoPane) {\n");
        text.append("            Bundle arguments = new Bundle();\n");
        text.append("            arguments.putSerializable(" + toPascalCase(table.getName()) + "DetailFragment.ARG_ITEM_ID, " + toCamelCase(table.getName()) + ");\n");
        text.append("            " + toPascalCase(table.getName()) + "DetailFragment fragment = getDetailFragment();\n");
        text.append("            fragment.setArguments(arguments);\n");
        text.append("            getActivity().getSupportFragmentManager().beginTransaction()\n");
        text.append("                    .replace(R.id." + table.getName().toLowerCase().replaceAll(" ", "_") + "_detail_container, fragment)\n");
        text.append("                    .commit();\n");
        text.append("        } else {\n");
        text.append("            Intent intent = new Intent(getActivity(), getDetailClass());\n");
        text.append("            intent.putExtra(" + toPascalCase(table.getName()) + "DetailFragment.ARG_ITEM_ID, " + toCamelCase(table.getName()) + ");\n");
        text.append("            startActivity(intent);\n");
        text.append("        }\n");
        text.append("    }\n");
        text.append("\n");
        text.append("    @Override\n");
        // Both action callbacks forward straight to the ViewModel. Deletion and selection only
        // return to this fragment through the observed LiveData values.
        text.append("    public void onDeleteClicked(" + toPascalCase(table.getName()) + " mItem) {\n");
        text.append("        model.delete(mItem);\n");
        text.append("    }\n");
        text.append("\n");
        text.append("    @Override\n");
        text.append("    public void onItemClicked(" + toPascalCase(table.getName()) + " mItem) {\n");
        text.append("        model.onItemClicked(mItem);\n");
        text.append("    }\n");
        text.append("    // Rename method, update argument and hook method into UI event\n");
        text.append("//    public void onButtonPressed(Uri uri) {\n");
        text.append("//        if (mListener != null) {\n");
        text.append("//            mListener.onFragmentInteraction(uri);\n");
        text.append("//        }\n");
        text.append("//    }\n");
        text.append("\n");
        // The adapter receives the shared items list and this fragment as its actions listener.
        // That is how row deletes and clicks reach onDeleteClicked and onItemClicked.
        text.append("    protected void setupRecyclerView(RecyclerView recyclerView) {\n");
        text.append("        adapter = new " + toPascalCase(table.getName()) + "Adapter(items, this);\n");
        text.append("        recyclerView.setAdapter(adapter);\n");
        text.append("    }\n");
        text.append("\n");
        text.append("//    @Override\n");
        text.append("//    public void onAttach(Context context) {\n");
        text.append("//        super.onAttach(context);\n");
        text.append("//        if (context instanceof OnFragmentInteractionListener) {\n");
        text.append("//            mListener = (OnFragmentInteractionListener) context;\n");
        text.append("//        } else {\n");
        text.append("//            throw new RuntimeException(context.toString()\n");
        text.append("//                    + \" must implement OnFragmentInteractionListener\");\n");
        text.append("//        }\n");
        text.append("//    }\n");
        text.append("//\n");
        text.append("//    @Override\n");
        text.append("//    public void onDetach() {\n");
        text.append("//        super.onDetach();\n");
        text.append("////        mListener = null;\n");
        text.append("//    }\n");
        text.append("\n");
        text.append("    /**\n");
        text.append("     * This interface must be implemented by activities that contain this\n");
        text.append("     * fragment to allow an interaction in this fragment to be communicated\n");
        text.append("     * to the activity and potentially other fragments contained in that\n");
        text.append("     * activity.\n");
        text.append("     * <p>\n");
        text.append("     * See the Android Training lesson <a href=\n");
        text.append("     * \"http://developer.android.com/training/basics/fragments/communicating.html\"\n");
        text.append("     * >Communicating with Other Fragments</a> for more information.\n");
        text.append("     */\n");
        text.append("    public interface OnFragmentInteractionListener {\n");
        text.append("        // TODO: Update argument type and name\n");
        text.append("        void onFragmentInteraction(Uri uri);\n");
        text.append("    }\n");
        // This closes the generated class. Apart from the commented-out template code, the nested
        // listener interface is its last member.
        text.append("}\n");

        // Only the text is returned; writing it to the target file is left to the caller.
        return text.toString();
    }
}
