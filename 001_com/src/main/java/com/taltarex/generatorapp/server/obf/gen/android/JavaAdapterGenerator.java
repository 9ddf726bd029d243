/*
 * Builds the Java source of a RecyclerView adapter for one table. It goes in prefix.ui.<camel-case
 * table name>, next to the per-table listener interface, so that type needs no import. render
 * appends the whole class to one StringBuilder from top to bottom, so the order of the appends is
 * the order of the generated file. Inside onBindViewHolder, the first property's binding is
 * written directly, and then AppManager.visitDisplayField may append more lines through
 * JavaAdapterBindingVisitor into the same builder.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.AppManager;
import com.taltarex.generatorapp.server.obf.gen.BasicGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;

public final class JavaAdapterGenerator extends ConfiguredTemplate {
    /**
     * True selects the support-library RecyclerView import; false selects the AndroidX one.
     */
    private boolean useSupportLibrary;

    public JavaAdapterGenerator(File file, Table entity, boolean useSupportLibrary) {
        super(file, entity);
        this.useSupportLibrary = useSupportLibrary;
    }

    @Override
    protected final String render() {
        StringBuilder builder = new StringBuilder();
        // The package segment is toCamelCase of the table name, the same segment
        // JavaItemActionsListenerGenerator writes. This is what lets the adapter use
        // <ClassName>ActionsListener without an import.
        builder.append("package ").append(prefix).append(".ui.").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(";");
        builder.append("\n");
        builder.append("\n");
        if (useSupportLibrary)
            builder.append("import android.support.v7.widget.RecyclerView;");
        else
            builder.append("import androidx.recyclerview.widget.RecyclerView;");
        builder.append("\n");
        builder.append("import android.view.LayoutInflater;");
        builder.append("\n");
        builder.append("import android.view.View;");
        builder.append("\n");
        builder.append("import android.view.ViewGroup;");
        builder.append("\n");
        builder.append("import android.widget.TextView;");
        builder.append("\n");
        builder.append("");
        builder.append("\n");
        // R is imported from the prefix package because the generated listItemLayout and
        // ViewHolder refer to R.layout and R.id.
        builder.append("import ").append(prefix).append(".R;").append("");
        builder.append("\n");
        // The model class is expected under prefix.model with the name toClassName gives the
        // table. The list type, constructor parameter and mItem field all use that same name.
        builder.append("import ").append(prefix).append(".model.").append(JavaEntityGenerator2.toClassName(table.getName())).append(";");
        builder.append("\n");
        builder.append("\n");
        builder.append("import java.util.List;");
        builder.append("\n");
        builder.append("\n");
        // The class is named <ClassName>Adapter and is parameterised with its own nested
        // ViewHolder, which is emitted at the end of the class.
        builder.append("public class ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Adapter").append("\n");
        builder.append("        extends RecyclerView.Adapter<").append(JavaEntityGenerator2.toClassName(table.getName())).append("Adapter").append(".ViewHolder>").append(" {");
        builder.append("\n");
        builder.append("");
        builder.append("\n");
        builder.append("    protected final List<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> mValues;");
        builder.append("\n");
        builder.append("    private ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ActionsListener listener;");
        builder.append("\n");
        builder.append("");
        builder.append("\n");
        // The generated constructor keeps the caller's list by reference, so getItemCount and
        // onBindViewHolder see later changes to that list.
        builder.append("    public ").append(JavaEntityGenerator2.toClassName(table.getName())).append("Adapter").append("(List<").append(JavaEntityGenerator2.toClassName(table.getName())).append("> items, ").append(JavaEntityGenerator2.toClassName(table.getName())).append("ActionsListener listener) {");
        builder.append("\n");
        builder.append("        mValues = items;");
        builder.append("\n");
        builder.append("        this.listener = listener;");
        builder.append("\n");
        builder.append("    }");
        builder.append("\n");
        builder.append("\n");
        builder.append("");
        builder.append("\n");
        builder.append("    protected int listItemLayout() {");
        builder.append("\n");
        // The layout name is the lowercased table name with spaces turned into underscores,
        // followed by _list_content. For example, table Order Item gives
        // R.layout.order_item_list_content. The generated method is protected so a subclass can
        // return another layout.
        builder.append("        return R.layout.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_list_content;");
        builder.append("\n");
        builder.append("    }");
        builder.append("\n");
        builder.append("\n");
        builder.append("    @Override");
        builder.append("\n");
        builder.append("    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {");
        builder.append("\n");
        builder.append("        View view = LayoutInflater.from(parent.getContext())");
        builder.append("\n");
        builder.append("                .inflate(listItemLayout(), parent, false);");
        builder.append("\n");
        builder.append("        return new ViewHolder(view);");
        builder.append("\n");
        builder.append("    }");
        builder.append("\n");
        builder.append("");
        builder.append("\n");
        builder.append("    @Override");
        builder.append("\n");
        builder.append("    public void onBindViewHolder(final ViewHolder holder, int position) {");
        builder.append("\n");
        // mItem is assigned first so every binding line and click handler below reads the item for
        // this position.
        builder.append("        holder.mItem = mValues.get(position);");
        builder.append("\n");

        // The visitor appends into the same builder. It must therefore run while the output is
        // inside the onBindViewHolder body, after mItem is assigned.
        // The size check keeps get(0) from failing on a table without properties.
        if (table.getProperties().size() > 0) {
            // Writes the first property's binding inline using the same type rule as
            // JavaAdapterBindingVisitor: Text and String values are passed as they are, and any
            // other type gets +"" appended.
            Property property = table.getProperties().get(0);
            builder.append("        holder.mContentView.setText(holder.mItem.").append(BasicGenerator.getAccessorName(property)).append("()");
            if (!property.getType().equals(PropertyTypeObject.Text) && !property.getType().equals(PropertyTypeObject.String)) {
                builder.append("+\"\"");
            }
            builder.append(");\n");
        }
        // This runs after the inline binding, so any lines the visitor writes follow it in the
        // generated method. Each of those lines also sets text on mContentView.
        AppManager.visitDisplayField(table, new JavaAdapterBindingVisitor(this, builder));
        builder.append("");
        builder.append("\n");
        // A click on the delete view calls onDeleteClicked. A click on either the content view or
        // the whole row calls onItemClicked. Each passes the currently bound mItem.
        builder.append("        holder.mDelete.setOnClickListener(v -> listener.onDeleteClicked(holder.mItem));");
        builder.append("\n");
        builder.append("");
        builder.append("\n");
        builder.append("        holder.mContentView.setOnClickListener(v -> listener.onItemClicked(holder.mItem));");
        builder.append("\n");
        builder.append("        holder.mView.setOnClickListener(v -> listener.onItemClicked(holder.mItem));");
        builder.append("\n");
        builder.append("    }");
        builder.append("\n");
        builder.append("");
        builder.append("\n");
        builder.append("    @Override");
        builder.append("\n");
        builder.append("    public int getItemCount() {");
        builder.append("\n");
        builder.append("        return mValues.size();");
        builder.append("\n");
        builder.append("    }");
        builder.append("\n");
        builder.append("");
        builder.append("\n");
        // The delete and content views are looked up once, in the holder's constructor. The item
        // layout must define ids delete and content, because onBindViewHolder sets click listeners
        // on those views.
        builder.append("    public class ViewHolder extends RecyclerView.ViewHolder {");
        builder.append("\n");
        builder.append("        public final View mView;");
        builder.append("\n");
        builder.append("        public final TextView mIdView;");
        builder.append("\n");
        builder.append("        public final View mDelete;");
        builder.append("\n");
        builder.append("        public final TextView mContentView;");
        builder.append("\n");
        // mItem is not final because onBindViewHolder reassigns it whenever a recycled holder is
        // bound to a new position.
        builder.append("        public ").append(JavaEntityGenerator2.toClassName(table.getName())).append(" mItem;");
        builder.append("\n");
        builder.append("");
        builder.append("\n");
        builder.append("        public ViewHolder(View view) {");
        builder.append("\n");
        builder.append("            super(view);");
        builder.append("\n");
        builder.append("            mView = view;");
        builder.append("\n");
        builder.append("            mIdView = view.findViewById(R.id.id);");
        builder.append("\n");
        builder.append("            mContentView = view.findViewById(R.id.content);");
        builder.append("\n");
        builder.append("            mDelete = view.findViewById(R.id.delete);");
        builder.append("\n");
        builder.append("        }");
        builder.append("\n");
        builder.append("    }");
        builder.append("\n");
        builder.append("}");
        builder.append("\n");

        return builder.toString();
    }
}
