/*
 * Builds the Kotlin source of a RecyclerView adapter for one table, appending the whole file to
 * one StringBuilder in output order. Unlike the Java generator, it also handles the table's
 * one-to-many references. Three separate loops over getOneToManyReferences add, for each
 * referenced table, a count-button field in ViewHolder, a text binding in onBindViewHolder and a
 * click handler. All three loops must produce the same mCount<ClassName>View name. The handler
 * name must also match the method KotlinItemActionsListenerGenerator declares.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.AppManager;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class KotlinAdapterGenerator extends ConfiguredTemplate {
    /**
     * True selects the support-library RecyclerView import; false selects the AndroidX one.
     */
    private boolean useSupportLibrary;

    public KotlinAdapterGenerator(File file, Table entity, boolean useSupportLibrary) {
        super(file, entity);
        this.useSupportLibrary = useSupportLibrary;
    }

    @Override
    protected final String render() {
        StringBuilder builder = new StringBuilder();
        // The package line has no semicolon, as Kotlin allows. Its ui.<camel-case> segment matches
        // KotlinItemActionsListenerGenerator's, so the listener type needs no import.
        builder.append("package ").append(prefix).append(".ui.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("" + "");
        builder.append("\n");
        builder.append("\n");
        builder.append("import android.annotation.SuppressLint\n");
        if (useSupportLibrary)
            builder.append("import android.support.v7.widget.RecyclerView\n");
        else
            builder.append("import androidx.recyclerview.widget.RecyclerView\n");
        builder.append("import android.view.LayoutInflater\n");
        builder.append("import android.widget.LinearLayout\n");
        builder.append("import android.view.View\n");
        builder.append("import android.view.ViewGroup\n");
        builder.append("import android.widget.Button\n");
        builder.append("import android.widget.TextView\n");
        builder.append("");
        builder.append("\n");
        builder.append("import ").append(prefix).append(".R\n").append("");
        builder.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(table.getName())).append("\n");
        builder.append("\n");
        // The primary constructor declares mValues and listener as properties, so no field
        // assignments are generated. open lets subclasses override listItemLayout.
        builder.append("open class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Adapter").append("(" + "protected val mValues: List<")
                .append(JavaEntityGenerator2.toClassName(table.getName())).append(">, private val listener: ")
                .append(JavaEntityGenerator2.toClassName(table.getName())).append("ActionsListener").append(") : RecyclerView.Adapter<").append(JavaEntityGenerator2.toClassName(table.getName())).append("Adapter").append(".ViewHolder>() {").append("\n").append("");
        builder.append("\n");
        builder.append("");
        builder.append("\n");
        builder.append("    protected open fun listItemLayout(): Int {");
        builder.append("\n");
        // For example, table Order Item gives R.layout.order_item_list_content.
        builder.append("        return R.layout.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_list_content");
        builder.append("\n");
        builder.append("    }");
        builder.append("\n");
        builder.append("");
        builder.append("\n");
        builder.append("    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {");
        builder.append("\n");
        builder.append("        val view = LayoutInflater.from(parent.context)");
        builder.append("\n");
        builder.append("                .inflate(listItemLayout(), parent, false)");
        builder.append("\n");
        builder.append("        return ViewHolder(view)");
        builder.append("\n");
        builder.append("    }");
        builder.append("\n");
        builder.append("");
        builder.append("\n");
        // Suppresses Android lint's warning about passing built strings to setText, which the
        // bindings below do through string templates.
        builder.append("    @SuppressLint(\"SetTextI18n\")");
        builder.append("\n");
        builder.append("    override fun onBindViewHolder(holder: ViewHolder, position: Int) {");
        builder.append("\n");

        // mItem must be assigned before the visitor runs, because every binding and click handler
        // appended after this dereferences it with !!.
        builder.append("        holder.mItem = mValues[position]").append("\n");
        AppManager.visitDisplayField(table, new KotlinAdapterBindingVisitor(this, builder));
        // For each reference, the count view shows the model's count<pluralizeAs name> value, then
        // a space and a string resource. The resource is named by pluralize of the lowercased,
        // underscored reference name.
        for (Table item : table.getOneToManyReferences()) {
            builder.append("        holder.mCount").append(JavaEntityGenerator2.toClassName(item.getName()))
                    .append("View.text = \"${holder.mItem!!.count").append(JavaEntityGenerator2.pluralizeAs(item.getName(), true))
                    .append(".toString()} ${holder.mCount").append(JavaEntityGenerator2.toClassName(item.getName())).append("View.context.getString(R.string.")
                    .append(JavaEntityGenerator2.pluralize(item.getName().toLowerCase().replaceAll(" ", "_"))).append(")}\"\n");
        }
        builder.append("");
        builder.append("\n");
        builder.append("        holder.mDelete.setOnClickListener { listener.onDeleteClicked(holder.mItem!!) }");
        builder.append("\n");
        builder.append("");
        builder.append("\n");
        builder.append("        holder.mContentView.setOnClickListener { listener.onItemClicked(holder.mItem!!) }");
        builder.append("\n");
        builder.append("        holder.mView.setOnClickListener { listener.onItemClicked(holder.mItem!!) }");
        builder.append("\n");
        builder.append("");
        builder.append("\n");
        // Each count button calls onItemClickedFor<ClassName>s with the bound item. The name is
        // built exactly as in KotlinItemActionsListenerGenerator.
        for (Table item : table.getOneToManyReferences()) {
            builder.append("        holder.mCount").append(JavaEntityGenerator2.toClassName(item.getName())).append("View.setOnClickListener { listener.onItemClickedFor")
                    .append(JavaEntityGenerator2.toClassName(item.getName())).append("s(holder.mItem!!) }")
                    .append("\n");
        }
        builder.append("    }");
        builder.append("\n");
        builder.append("");
        builder.append("\n");
        builder.append("    override fun getItemCount(): Int {");
        builder.append("\n");
        builder.append("        return mValues.size");
        builder.append("\n");
        builder.append("    }");
        builder.append("\n");
        builder.append("");
        builder.append("\n");
        // The view lookups are property initialisers, so they run once per holder, when it is
        // created.
        builder.append("    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {");
        builder.append("\n");
        builder.append("        val mIdView = mView.findViewById<TextView>(R.id.id)");
        builder.append("\n");
        builder.append("        val mDelete = mView.findViewById<View>(R.id.delete)");
        builder.append("\n");
        builder.append("        val mContentView = mView.findViewById<TextView>(R.id.content)");
        builder.append("\n");
        for (Table item : table.getOneToManyReferences()) {
            // Count buttons are found by R.id.count_ followed by pluralize2 of the lowercased,
            // underscored name. The string resource above uses pluralize instead, so the layout
            // ids must follow pluralize2's output.
            builder.append("        val mCount").append(JavaEntityGenerator2.toClassName(item.getName())).append("View = mView.findViewById<Button>(R.id.count_")
                    .append(JavaEntityGenerator2.pluralize2(item.getName().toLowerCase().replaceAll(" ", "_"))).append(")")
                    .append("\n");
        }
        // mItem is nullable and starts as null because a holder exists before onBindViewHolder
        // gives it an item, which is why every use has !!.
        builder.append("        var mItem: ").append(JavaEntityGenerator2.toClassName(table.getName())).append("? = null");
        builder.append("\n");
        builder.append("");
        builder.append("\n");
        builder.append("    }");
        builder.append("\n");
        builder.append("}");
        builder.append("\n");

        return builder.toString();
    }
}
