/*
 * Builds the complete Java source of an Android list fragment for one table and returns it as a
 * string. The constructor stores two flags that choose between android.support and androidx
 * package names, one for widgets and fragments and one for the lifecycle, paging and annotation
 * imports. render then appends the package, the imports, the class body and, for tables with
 * files, the file-picking methods to one StringBuilder in output order. Generated type names come
 * from the table name through toClassName and toCamelCase, while layout, id and string names
 * lowercase it and replace spaces with underscores.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

import static com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2.toCamelCase;
import static com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2.toClassName;

/**
 * Final, and render is final too, so the output can only be changed here. It relies on prefix,
 * table, imports and delegate and on the (file, table) constructor, all from ConfiguredTemplate.
 */
public final class ListFragmentGenerator2 extends ConfiguredTemplate {
    /**
     * When true, the ActivityCompat, AsyncDifferConfig, FloatingActionButton, Snackbar,
     * AppCompatActivity, RecyclerView, Toolbar, Fragment and DiffUtil imports come from
     * android.support packages. When false, they come from androidx and the material components
     * packages. The constructor always overwrites the default.
     */
    private boolean supportLibrary = false;
    /**
     * When true, lifecycle, paging and annotation imports come from android.arch and
     * android.support.annotation, and the generated code gets its view model through
     * ViewModelProviders.of(this). When false, androidx imports and new ViewModelProvider(this)
     * are used. The two flags are read independently, so any combination renders.
     */
    private boolean archLibrary = false;

    /**
     * Hands the output file and table to the superclass and keeps both flags for render. The
     * parameter order is arch before support, the reverse of the field order, so positional
     * boolean arguments must follow this signature.
     */
    public ListFragmentGenerator2(File file, Table table, boolean archLibrary, boolean supportLibrary) {
        super(file, table);
        this.archLibrary = archLibrary;
        this.supportLibrary = supportLibrary;
    }

    /**
     * Produces the whole file in one pass, with each append landing in final output order, so
     * moving a block here moves it in the generated class. The table name is derived again at
     * every use; for a table named Order Item, every layout, id and string reference uses
     * order_item and every type reference uses the toClassName result.
     */
    @Override
    protected final String render() {
        StringBuilder sb = new StringBuilder();
        // The generated class sits in a per-table subpackage under prefix.ui, named by toCamelCase
        // of the table name. The R and model imports further down use prefix directly, so the
        // fragment can still reach them from that subpackage.
        sb.append("package "+prefix+".ui."+toCamelCase(table.getName())+";\n");
        sb.append("\n");
        sb.append("import android.Manifest;\n");
        sb.append("import android.media.MediaPlayer;\n");

        sb.append("\n");
        sb.append("import android.database.Cursor;\n");
        sb.append("import android.Manifest;\n");
        sb.append("import android.widget.Toast;\n");
        sb.append("import android.media.MediaPlayer;\n");
        sb.append("import android.content.pm.PackageManager;\n");

        sb.append("import android.content.Context;\n");
        sb.append("import android.content.Intent;\n");
        sb.append("import android.net.Uri;\n");
        sb.append("import android.os.AsyncTask;\n");
        sb.append("import android.os.Bundle;\n");
        sb.append("import android.provider.MediaStore;\n");
        // Both branches supply the same nine simple names, so the class body below is identical
        // whichever package family is chosen.
        if(supportLibrary){
            sb.append("import android.support.v4.app.ActivityCompat;\n");
            sb.append("import android.support.v7.recyclerview.extensions.AsyncDifferConfig;\n");
            sb.append("import android.support.design.widget.FloatingActionButton;\n");
            sb.append("import android.support.design.widget.Snackbar;\n");
            sb.append("import android.support.v7.app.AppCompatActivity;\n");
            sb.append("import android.support.v7.widget.RecyclerView;\n");
            sb.append("import android.support.v7.widget.Toolbar;\n");
            sb.append("import android.support.v4.app.Fragment;\n");
            sb.append("import android.support.v7.util.DiffUtil;\n");
        } else {
            sb.append("import androidx.core.app.ActivityCompat;\n");
            sb.append("import androidx.recyclerview.widget.AsyncDifferConfig;\n");
            sb.append("import com.google.android.material.floatingactionbutton.FloatingActionButton;\n");
            sb.append("import com.google.android.material.snackbar.Snackbar;\n");
            sb.append("import androidx.appcompat.app.AppCompatActivity;\n");
            sb.append("import androidx.recyclerview.widget.RecyclerView;\n");
            sb.append("import androidx.appcompat.widget.Toolbar;\n");
            sb.append("import androidx.recyclerview.widget.DiffUtil;\n");
            sb.append("import androidx.fragment.app.Fragment;\n");
        }

        // Both branches supply NonNull, Nullable, Observer, ViewModelProvider, PagedList and
        // PagedListAdapter. Only the arch branch adds ViewModelProviders, which the onCreateView
        // text calls only when archLibrary is true, so the two choices stay consistent.
        if(archLibrary) {
        	sb.append("import android.support.annotation.NonNull;\n");
        	sb.append("import android.arch.lifecycle.ViewModelProvider;\n");
        	sb.append("import android.arch.lifecycle.ViewModelProviders;\n");
        	sb.append("import android.arch.paging.PagedList;\n");
        	sb.append("import android.arch.paging.PagedListAdapter;\n");
        	sb.append("import android.arch.lifecycle.Observer;\n");
        	sb.append("import android.support.annotation.Nullable;\n");
        } else {
        	sb.append("import androidx.lifecycle.Observer;\n");
        	sb.append("import androidx.annotation.Nullable;\n");
        	sb.append("import androidx.lifecycle.ViewModelProvider;\n");
        	sb.append("import androidx.annotation.NonNull;\n");
        	sb.append("import androidx.paging.PagedList;\n");
        	sb.append("import androidx.paging.PagedListAdapter;\n");
        }

        sb.append("import android.view.LayoutInflater;\n");
        sb.append("import android.view.View;\n");
        sb.append("import android.view.ViewGroup;\n");
        sb.append("import android.widget.TextView;\n");
        sb.append("\n");
        // The delegate appends into the same builder at this exact point, so whatever it writes
        // sits between the view imports and the R import of the generated file.
        delegate.writeEntity(table, sb);
        sb.append("import "+prefix+".R;\n");
        sb.append("\n");
        sb.append("import "+prefix+".model.*;\n");
        sb.append("\n");
        sb.append("import java.util.ArrayList;\n");
        sb.append("import java.util.List;\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("/**\n");
        sb.append(" * A simple {@link Fragment} subclass.\n");
        sb.append(" * Use the {@link "+toClassName(table.getName())+"ListFragment#newInstance} factory method to\n");
        sb.append(" * create an instance of this fragment.\n");
        sb.append(" */\n");
        // Every companion type the body refers to (the ViewModel, Adapter, DetailFragment and
        // DetailActivity) uses the same toClassName base. The generated fragment therefore
        // compiles only alongside classes generated with those names, plus the entity class from
        // the model package.
        sb.append("public class "+toClassName(table.getName())+"ListFragment extends Fragment {\n");
        sb.append("    // Rename parameter arguments, choose names that match\n");
        sb.append("    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER\n");
        sb.append("//    private static final String ARG_PARAM1 = \"param1\";\n");
        sb.append("//    private static final String ARG_PARAM2 = \"param2\";\n");
        sb.append("\n");
        sb.append("    // Rename and change types of parameters\n");
        sb.append("//    private String mParam1;\n");
        sb.append("//    private String mParam2;\n");
        sb.append("\n");
        sb.append("//    private OnFragmentInteractionListener mListener;\n");
        sb.append("\n");
        sb.append("    public "+toClassName(table.getName())+"ListFragment() {\n");
        sb.append("        // Required empty public constructor\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("    /**\n");
        sb.append("     * Use this factory method to create a new instance of\n");
        sb.append("     * this fragment using the provided parameters.\n");
        sb.append("     *\n");
        sb.append("     * @ param param1 Parameter 1.\n");
        sb.append("     * @ param param2 Parameter 2.\n");
        sb.append("     * @return A new instance of fragment "+toClassName(table.getName())+"ListFragment.\n");
        sb.append("     */\n");
        sb.append("    //  Rename and change types and number of parameters\n");
        sb.append("    public static "+toClassName(table.getName())+"ListFragment newInstance(\n");
        sb.append("//            String param1, String param2\n");
        sb.append("    ) {\n");
        sb.append("        "+toClassName(table.getName())+"ListFragment fragment = new "+toClassName(table.getName())+"ListFragment();\n");
        sb.append("        Bundle args = new Bundle();\n");
        sb.append("//        args.putString(ARG_PARAM1, param1);\n");
        sb.append("//        args.putString(ARG_PARAM2, param2);\n");
        sb.append("        fragment.setArguments(args);\n");
        sb.append("        return fragment;\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("    @Override\n");
        sb.append("    public void onCreate(Bundle savedInstanceState) {\n");
        sb.append("        super.onCreate(savedInstanceState);\n");
        sb.append("        if (getArguments() != null) {\n");
        sb.append("//            mParam1 = getArguments().getString(ARG_PARAM1);\n");
        sb.append("//            mParam2 = getArguments().getString(ARG_PARAM2);\n");
        sb.append("        }\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("\n");
        // mTwoPane stays false unless onCreateView finds the detail container in the inflated
        // layout. The FAB click reads it at click time, so the later assignment in onCreateView
        // still takes effect. model is filled in onCreateView before its live data is observed.
        sb.append("    protected boolean mTwoPane = false;\n");
        sb.append("    protected "+toClassName(table.getName())+"ViewModel model;\n\n");
        sb.append("\n");
        // A no-argument hook, separate from onCreate(Bundle), that the generated onCreateView
        // calls last, after the observer is registered. Subclasses can use it for extra setup once
        // the list is wired.
        sb.append("    protected void onCreate() {}\n");
        sb.append("\n");
        sb.append("    protected int listItemLayout() {\n");
        // The resource name is built from the raw table name, not from toClassName. Order Item
        // becomes order item, then order_item, giving R.layout.order_item_list_content.
        sb.append("        return R.layout."+table.getName().toLowerCase().replaceAll(" ","_")+"_list_content;\n");
        sb.append("    }\n");
        sb.append("\n");
        // These two overridable hooks are what the FAB click uses. getDetailClass is the activity
        // started on a single pane, and getDetailFragment is the fragment placed in the detail
        // container on two panes.
        sb.append("    protected Class getDetailClass() {\n");
        sb.append("        return "+toClassName(table.getName())+"DetailActivity.class;\n");
        sb.append("    }\n");
        sb.append("    protected "+toClassName(table.getName())+"DetailFragment getDetailFragment() {\n");
        sb.append("        return new "+toClassName(table.getName())+"DetailFragment();\n");
        sb.append("    }\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("    protected List<"+toClassName(table.getName())+"> items = new ArrayList();\n");
        // Null until setupRecyclerView runs inside onCreateView. The observer registered
        // afterwards calls adapter.submitList, so setupRecyclerView has to stay ahead of the
        // observe call.
        sb.append("    protected "+toClassName(table.getName())+"Adapter adapter = null;\n");
        sb.append("    protected int listViewLayout() {\n");
        // Same derivation as listItemLayout with an activity_ prefix and a _list suffix, so Order
        // Item gives R.layout.activity_order_item_list. The inflated view must contain the
        // toolbar, fab and order_item_list ids.
        sb.append("        return R.layout.activity_"+table.getName().toLowerCase().replaceAll(" ","_")+"_list;\n");
        sb.append("    }\n");
        // The generated onCreateView casts the host activity to AppCompatActivity to install the
        // toolbar, so it assumes such a host.
        sb.append("    @Override\n" +
                "    public View onCreateView(LayoutInflater inflater, ViewGroup container,\n" +
                "                             Bundle savedInstanceState) {\n" +
                "        // Inflate the layout for this fragment\n" +
                "        View v = inflater.inflate(listViewLayout(), container, false);\n" +
                "\n" +
                "\n" +
                "\n" +
                "        Toolbar toolbar = v.findViewById(R.id.toolbar);\n" +
                "        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);\n");
        // Records the plural string name, such as order_items, in the inherited imports list
        // before the toolbar title refers to it. The contains check keeps each name in the list
        // once, even when one generator instance renders several times.
        if(!imports.contains(table.getName().toLowerCase().replaceAll(" ","_")+"s")) imports.add(table.getName().toLowerCase().replaceAll(" ","_")+"s");
        sb.append("        toolbar.setTitle(R.string."+table.getName().toLowerCase().replaceAll(" ","_")+"s);\n");
        // On two panes, the FAB puts a new empty entity under ARG_ITEM_ID into a fresh detail
        // fragment and replaces the detail container with it. Otherwise it starts the detail
        // activity with the same extra. Both calls need the entity to be Serializable. Then the
        // recycler view is set up, the two-pane check runs, the view model is fetched, and its
        // live data is observed with the view lifecycle owner so updates stop with the view.
        sb.append("\n" +
                "        FloatingActionButton fab = v.findViewById(R.id.fab);\n" +
                "        fab.setOnClickListener(new View.OnClickListener() {\n" +
                "            @Override\n" +
                "            public void onClick(View view) {\n" +
                "                {\n" +
                "                    if (mTwoPane) {\n" +
                "                        Bundle arguments = new Bundle();\n" +
                "                        arguments.putSerializable("+toClassName(table.getName())+"DetailFragment.ARG_ITEM_ID, new "+toClassName(table.getName())+"());\n" +
                "                        "+toClassName(table.getName())+"DetailFragment fragment = getDetailFragment();\n" +
                "                        fragment.setArguments(arguments);\n" +
                "                        getActivity().getSupportFragmentManager().beginTransaction()\n" +
                "                                .replace(R.id."+table.getName().toLowerCase().replaceAll(" ","_")+"_detail_container, fragment)\n" +
                "                                .commit();\n" +
                "                    } else {\n" +
                "                        Intent intent = new Intent(getActivity(), getDetailClass());\n" +
                "                        intent.putExtra("+toClassName(table.getName())+"DetailFragment.ARG_ITEM_ID, new "+toClassName(table.getName())+"());\n" +
                "\n" +
                "                        getActivity().startActivity(intent);\n" +
                "                    }\n" +
                "                }\n" +
                "            }\n" +
                "        });\n" +
                "\n" +
                "        View recyclerView = v.findViewById(R.id."+table.getName().toLowerCase().replaceAll(" ","_")+"_list);\n" +
                "        assert recyclerView != null;\n" +
                "        setupRecyclerView((RecyclerView) recyclerView);\n" +
                "\n" +
                "        if (v.findViewById(R.id."+table.getName().toLowerCase().replaceAll(" ","_")+"_detail_container) != null) {\n" +
                "            // The detail container view will be present only in the\n" +
                "            // large-screen layouts (res/values-w900dp).\n" +
                "            // If this view is present, then the\n" +
                "            // activity should be in two-pane mode.\n" +
                "            mTwoPane = true;\n" +
                "        }\n" +
                "        model = "+(archLibrary ? "ViewModelProviders.of(this)" : "new ViewModelProvider(this)")+".get("+toClassName(table.getName())+"ViewModel.class);\n" +
                "        model.get"+toClassName(table.getName())+"LiveData().observe(getViewLifecycleOwner(), "+toCamelCase(table.getName())+"s -> {\n" +
                "                    adapter.submitList("+toCamelCase(table.getName())+"s);\n" +
                "                });\n" +
                "//                new Observer<List<"+toClassName(table.getName())+">>() {\n" +
                "//            @Override\n" +
                "//            public void onChanged(List<"+toClassName(table.getName())+"> "+toCamelCase(table.getName())+"s) {\n" +
                "//                items.clear();\n" +
                "//                items.addAll("+toCamelCase(table.getName())+"s);\n" +
                "//                adapter.notifyDataSetChanged();\n" +
                "//            }\n" +
                "//        });\n" +
                "                onCreate();\n" +
                "//\n" +
                "//        "+toClassName(table.getName())+"NetworkViewModel viewModel = ViewModelProvider(this).get("+toClassName(table.getName())+"NetworkViewModel.class);\n" +
                "//        viewModel.get"+toClassName(table.getName())+"LiveData().observe(this, "+toCamelCase(table.getName())+"s -> {\n" +
                "//                        adapter.onCurrentListChanged("+toCamelCase(table.getName())+"s);\n" +
                "//                    }\n" +
                "//                });\n" +
                "\n" +
                "        //old\n" +
                "\n" +
                "\n" +
                "\n" +
                "//                new Observer<List<"+toClassName(table.getName())+">>() {\n" +
                "//            @Override\n" +
                "//            public void onChanged(List<"+toClassName(table.getName())+"> "+toCamelCase(table.getName())+"s) {\n" +
                "//                items.clear();\n" +
                "//                items.addAll("+toCamelCase(table.getName())+"s);\n" +
                "//                adapter.notifyDataSetChanged();\n" +
                "//            }\n" +
                "//        });\n" +
                "//                onCreate();\n" +
                "\n" +
                "        return v;\n" +
                "    }\n" +
                "\n");
        // The permission and activity-result handlers and the path helper are only emitted for
        // tables whose containsFile is true. Only these members use the Toast, Cursor, MediaStore
        // and PackageManager imports emitted above.
        if(table.containsFile()){
            // The string read_storage_permission_required is used in both emitted handlers, so it
            // is recorded once here, guarded against duplicates like the plural title name.
            if(!imports.contains("read_storage_permission_required")) imports.add("read_storage_permission_required");
            sb.append("\n" +
                    "\n" +
                    "    @Override\n" +
                    "    public void onRequestPermissionsResult(int requestCode,\n" +
                    "                                           String permissions[], int[] grantResults) {\n" +
                    "        switch (requestCode) {\n" +
                    "\n" +
                    "");

            // one case label per file or image property
            for (Property property : table.getProperties()) {
                if (property.getType().equals(PropertyTypeObject.File) || property.getType().equals(PropertyTypeObject.Image)) {
                    // The label is the property's list index with a 0 written after it, made by
                    // string concatenation rather than multiplication. A file property at index 3
                    // gives case 30, and one at index 12 gives case 120.
                    sb.append("            case  "+table.getProperties().indexOf(property)+"0:\n");
                }
            }

            // All emitted labels fall through to this one body. A granted result looks up the
            // detail fragment in the detail container and passes it the request code through
            // doSelectFile. Otherwise a long toast shows. onActivityResult ignores results other
            // than RESULT_OK and hands the resolved path to the same fragment's setFile. The
            // emitted getRealPathFromURI returns null when the query gives no cursor or no first
            // row, and it closes the cursor in finally.
            sb.append("" +
                    "                if (grantResults.length > 0\n" +
                    "                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {\n" +
                    "\n" +
                    "                    // permission was granted, yay! Do the\n" +
                    "                    // contacts-related task you need to do.\n" +
                    "                    "+toClassName(table.getName())+"DetailFragment fragment = ("+toClassName(table.getName())+"DetailFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id."+table.getName().toLowerCase().replaceAll(" ","_")+"_detail_container);\n" +
                    "                    fragment.doSelectFile(requestCode);\n" +
                    "                } else {\n" +
                    "                    Toast.makeText(getActivity(), getString(R.string.read_storage_permission_required), Toast.LENGTH_LONG).show();\n" +
                    "                    // permission denied, boo! Disable the\n" +
                    "                    // functionality that depends on this permission.\n" +
                    "                }\n" +
                    "                return;\n" +
                    "        }\n" +
                    "    }\n" +
                    "    @Override\n" +
                    "    public void onActivityResult(int requestCode, int resultCode, Intent data) {\n" +
                    "        if (resultCode != android.app.Activity.RESULT_OK) return;\n" +
                    "\n" +
                    "        int rc = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);\n" +
                    "        if (rc != PackageManager.PERMISSION_GRANTED) {\n" +
                    "                Toast.makeText(getActivity(), getString(R.string.read_storage_permission_required), Toast.LENGTH_LONG).show();\n" +
                    "        }\n" +
                    "        String path     = \"\";\n" +
                    "        if(data != null) {\n" +
                    "            Uri uri = data.getData();\n" +
                    "        \t   if(uri != null) {\n" +
                    "         \t   String filePath = getRealPathFromURI(uri); // should the path be here in this string\n" +
                    "         \t   System.out.print(\"Path  = \" + filePath);\n" +
                    "         \t   "+toClassName(table.getName())+"DetailFragment fragment = ("+toClassName(table.getName())+"DetailFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id."+table.getName().toLowerCase().replaceAll(" ","_")+"_detail_container);\n" +
                    "         \t   fragment.setFile(filePath);\n" +
                    "       \t \t}\n" +
                    "        }\n" +
                    "    }\n" +
                    "    public String getRealPathFromURI(Uri contentUri) {\n" +
                    "        String [] proj      = {MediaStore.Images.Media.DATA};\n" +
                    "        Cursor cursor       = getActivity().getContentResolver().query( contentUri, proj, null, null,null);\n" +
                    "        if (cursor == null) return null;\n" +
                    "        try {\n" +
                    "            int column_index    = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);\n" +
                    "            if (!cursor.moveToFirst()) return null;\n" +
                    "            return cursor.getString(column_index);\n" +
                    "        } finally {\n" +
                    "            cursor.close();\n" +
                    "        }\n" +
                    "    }\n");
        }
        // Closes the class. setupRecyclerView is the only place the adapter is created.
        // doMoreWithListItem is an empty overridable hook taking an item and its view. The emitted
        // listener interface is nested in the generated fragment.
        sb.append("    // Rename method, update argument and hook method into UI event\n" +
                "//    public void onButtonPressed(Uri uri) {\n" +
                "//        if (mListener != null) {\n" +
                "//            mListener.onFragmentInteraction(uri);\n" +
                "//        }\n" +
                "//    }\n" +
                "\n" +
                "    protected void setupRecyclerView(RecyclerView recyclerView) {\n" +
                "        adapter = new "+toClassName(table.getName())+"Adapter();\n" +
                "        recyclerView.setAdapter(adapter);\n" +
                "    }\n" +
                "\n" +
                "    protected void doMoreWithListItem("+toClassName(table.getName())+" mItem, View mView) {\n" +
                "    }\n" +
                "\n" +
                "//    @Override\n" +
                "//    public void onAttach(Context context) {\n" +
                "//        super.onAttach(context);\n" +
                "//        if (context instanceof OnFragmentInteractionListener) {\n" +
                "//            mListener = (OnFragmentInteractionListener) context;\n" +
                "//        } else {\n" +
                "//            throw new RuntimeException(context.toString()\n" +
                "//                    + \" must implement OnFragmentInteractionListener\");\n" +
                "//        }\n" +
                "//    }\n" +
                "//\n" +
                "//    @Override\n" +
                "//    public void onDetach() {\n" +
                "//        super.onDetach();\n" +
                "////        mListener = null;\n" +
                "//    }\n" +
                "\n" +
                "    /**\n" +
                "     * This interface must be implemented by activities that contain this\n" +
                "     * fragment to allow an interaction in this fragment to be communicated\n" +
                "     * to the activity and potentially other fragments contained in that\n" +
                "     * activity.\n" +
                "     * <p>\n" +
                "     * See the Android Training lesson <a href=\n" +
                "     * \"http://developer.android.com/training/basics/fragments/communicating.html\"\n" +
                "     * >Communicating with Other Fragments</a> for more information.\n" +
                "     */\n" +
                "    public interface OnFragmentInteractionListener {\n" +
                "        // TODO: Update argument type and name\n" +
                "        void onFragmentInteraction(Uri uri);\n" +
                "    }\n" +
                "}\n");

        // Returns the complete source text; render itself writes nothing to file.
        return sb.toString();
    }
}
