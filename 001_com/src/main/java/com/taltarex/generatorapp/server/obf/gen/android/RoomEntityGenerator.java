/*
 * Generates the Kotlin source for a Room entity that mirrors one table. It writes the entity class
 * with its column properties, plus @Ignore'd one-to-many lists and counts. It also writes hashCode
 * and equals built from the primary-key columns only, and a toString. After the class come a data
 * class that embeds the entity together with per-reference counts, and, for tables with
 * one-to-many references, a Spinner subclass. The primary-key count is computed first because it
 * decides whether keys are declared on the @Entity annotation or on a single column.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.RoomAppGenerator;
import com.taltarex.generatorapp.server.obf.gen.RoomCodeGenerator;
import com.taltarex.generatorapp.server.obf.gen.JavaEntityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class RoomEntityGenerator extends ConfiguredTemplate {

    /**
     * Selects which Room package is imported: the old android.arch one when true, androidx
     * otherwise.
     */
    private boolean legacyRoom;

    public RoomEntityGenerator(File file, Table table, boolean legacyRoom, String packageName) {
        super(file, table);
        this.legacyRoom = legacyRoom;
        // The package name is kept in the inherited prefix field; render() appends ".model" to it
        // for the package line.
        this.prefix = packageName;
    }

    @Override
    protected final String render() {
        StringBuilder builder = new StringBuilder();
        // A count above one means a composite key listed on @Entity. Exactly one means a
        // per-column @PrimaryKey. Zero means no key annotation at all.
        int primaryKeyCount = 0;
        for (Property property : table.getProperties()) {
            if (property.isPrimaryKey()) {
                primaryKeyCount++;
            }
        }
        String entityName = JavaEntityGenerator2.toClassName(this.table.getName());
        // The class name and the table name (at the next escape call) go through the same escaping
        // before they are written into the source.
        entityName = RoomCodeGenerator.escapeName(entityName);

        builder.append("package ").append(prefix).append(".model\n");
        // The Date import is written only when the table holds a date column, so other entities
        // carry no unused import.
        if (table.containsDate()) {
            builder.append("\n");
            builder.append("import java.util.Date\n");
            builder.append("\n");
        }
        builder.append("import java.io.Serializable\n");
        builder.append("\n");
        if (legacyRoom) {
            builder.append("import android.arch.persistence.room.*\n");
        } else {
            builder.append("import androidx.room.*\n");
        }
        builder.append("\n");
        String tableName = table.getName();
        tableName = RoomCodeGenerator.escapeName(tableName);
        builder.append("@Entity(tableName = \"").append(tableName).append("\"");

        // composite keys are declared on the entity instead of on the columns
        if (primaryKeyCount > 1) {
            builder.append(", primaryKeys = [");
            for (Property property : table.getProperties()) {
                if (property.isPrimaryKey()) {
                    // Names use the same space-to-underscore rule as the @ColumnInfo names below,
                    // so they match the real column names; keys "order id" and "line" give
                    // `primaryKeys = ["order_id", "line"]`.
                    builder.append("\"").append(property.getName().replaceAll(" ", "_")).append("\", ");
                }
            }
            // drop the trailing ", "
            builder.deleteCharAt(builder.length() - 1);
            builder.deleteCharAt(builder.length() - 1);
            builder.append("]");
        }
        builder.append(")\n");

        // The class is open so that the Spinner subclass generated at the end can extend it.
        builder.append("open class ").append(entityName).append(" : Serializable {\n");

        builder.append("\n");

        builder.append("    constructor() {\n");
        builder.append("\n");
        builder.append("    }\n");

        // The copy constructor takes the companion Data wrapper generated at the bottom and copies
        // every column from its embedded entity, plus every count field.
        builder.append("    constructor(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Data: ").append(entityName).append("Data) {\n");
        builder.append("\n");
        for (Property property : table.getProperties()) {
            builder.append("        this.").append(JavaEntityGenerator2.toCamelCase(property.getName()))
                    .append(" = ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Data.").append(JavaEntityGenerator2.toCamelCase(table.getName()))
                    .append(".").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("\n");
        }
        for (Table oneToManyReference : table.getOneToManyReferences()) {
            // Count names use the pluralized reference name with the flag set to true, the same
            // form used for the @Ignore'd count var and the Data class parameters, so the three
            // stay in step.
            builder.append("        this.count").append(JavaEntityGenerator2.pluralizeAs(oneToManyReference.getName(), true)).append(" = ")
                    .append(JavaEntityGenerator2.toCamelCase(table.getName())).append("Data.count")
                    .append(JavaEntityGenerator2.pluralizeAs(oneToManyReference.getName(), true)).append("\n");
        }
        builder.append("    }\n");
        builder.append("\n");

        // Tracks names already emitted so a duplicated property name yields only one column
        // declaration; only its first occurrence is written.
        Set<String> mentionedProperties = new HashSet<String>();
        for (Property property : table.getProperties()) {

            if (!mentionedProperties.contains(property.getName())) {

                mentionedProperties.add(property.getName());

                // The column-level @PrimaryKey is used only for a single key; autoincrement then
                // adds autoGenerate = true.
                if (property.isPrimaryKey() && primaryKeyCount == 1) {
                    builder.append("\t@PrimaryKey");

                    if (property.isAutoincrement()) {
                        builder.append("(autoGenerate = true)");
                    }

                    builder.append("\n");
                }

                // The column name keeps the underscored form while the Kotlin property uses
                // camelCase; annotation and var are written on the same line.
                builder.append("    @ColumnInfo(name = \"").append(property.getName().replaceAll(" ", "_")).append("\")" +
                        "    var ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(": ").append(RoomAppGenerator.kotlinTypeOf(property));

                // Reference types become nullable unless they are the key, and defaultValueOf
                // supplies the initializer that follows.
                if (RoomAppGenerator.isReferenceType(property.getType()) && !property.isPrimaryKey()) {
                    builder.append("?");
                }

                builder.append(RoomAppGenerator.defaultValueOf(property)).append("\n");
            }
        }
        builder.append("\n");

        for (Table oneToManyReference : table.getOneToManyReferences()) {
            builder.append("\n");
            // @Ignore keeps Room from mapping the related list and its count to columns; the list
            // starts as null and the count as 0.
            builder.append("    @Ignore\n");
            builder.append("    var ").append(JavaEntityGenerator2.pluralizeAs(oneToManyReference.getName(), false)).append(": ")
                    .append("List<").append(JavaEntityGenerator2.toClassName(oneToManyReference.getName())).append(">").append("? = null\n");
            builder.append("    @Ignore\n");
            builder.append("    var count").append(JavaEntityGenerator2.pluralizeAs(oneToManyReference.getName(), true))
                    .append(" = 0\n");
        }

        builder.append("\n");

        // hashCode()
        builder.append("    override fun hashCode(): Int {\n");
        // `prime` is declared in the output only when a key of Int, Date, DateTime or ENUM type
        // exists; the branches below that emit `prime * result` depend on that declaration.
        boolean usesPrime = table.containsPK(PropertyTypeObject.Int) ||
                table.containsPK(PropertyTypeObject.Date) ||
                table.containsPK(PropertyTypeObject.DateTime) ||
                table.containsPK(PropertyTypeObject.ENUM);
        if (usesPrime) {
            builder.append("        val prime = 31\n");
        }
        builder.append("        var result = 1\n");

        if (table.containsDoublePK()) {
            // `temp` is declared once for double keys and is then assigned by the ordinal-3
            // branch.
            builder.append("        val temp: Long\n");
        }

        for (Property property : table.getProperties()) {

            // Only key columns feed the hash, matching equals below, which compares only key
            // columns.
            if (!property.isPrimaryKey()) {
                continue;
            }

            // cases are PropertyTypeObject ordinals
            switch (property.getType().ordinal()) {

                case 0:
                    // A boolean-like key contributes 1 or 0 through Kotlin's if-expression.
                    builder.append("        result = 31 * result + if (").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(") 1 else 0\n");
                    break;

                case 1:
                    builder.append("        result = prime * result + ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("\n");
                    break;

                case 2:
                case 11:
                    // `v xor v.ushr(32)` folds the high half of a 64-bit value into the low half
                    // before toInt() keeps 32 bits. For v = 0x100000002, ushr gives 1, xor gives
                    // 0x100000003, toInt gives 3, so result = 31*1+3 = 34.
                    builder.append("        result = 31 * result + (").append(JavaEntityGenerator2.toCamelCase(property.getName()))
                            .append(" xor ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(".ushr(32)).toInt()\n");
                    break;

                case 3:
                    // doubleToLongBits turns the double into its bit pattern so the same fold as
                    // for 64-bit integers can be applied.
                    builder.append("        temp = java.lang.Double.doubleToLongBits(").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(")\n");
                    builder.append("        result = 31 * result + (temp xor temp.ushr(32)).toInt()\n");
                    break;
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                    // These branches set result directly to the key's hashCode, using `!!` on the
                    // nullable property.
                    builder.append("        result = ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("!!.hashCode()\n");
                    break;
                case 7:
                case 12:
                    builder.append("        result = prime * result + ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("!!.hashCode()\n");
                    break;

                case 10:
                    builder.append("        result = prime * result + ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("\n");
                    break;

                default:
                    break;
            }

        }

        builder.append("        return result\n");
        builder.append("    }\n");
        builder.append("\n");

        // equals(Object)
        builder.append("    override fun equals(other: Any?): Boolean {\n");

        builder.append("    if (this === other) return true\n");
        builder.append("        if (other == null || javaClass != other.javaClass) return false\n");
        builder.append("\n");

        // `other` is cast to the nullable entity type under a local named after the table, and the
        // comparisons below reach through it with `?.`.
        builder.append("        val ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(" = other as ").append(entityName).append("?\n");
        builder.append("\n");

        for (Property property : table.getProperties()) {

            if (!property.isPrimaryKey()) {
                continue;
            }

            // cases are PropertyTypeObject ordinals
            switch (property.getType().ordinal()) {

                case 0:
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                case 12:
                    builder.append("        if (").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(" != ")
                            .append(JavaEntityGenerator2.toCamelCase(table.getName())).append("?.").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(") return false\n");
                    break;

                case 3:
                    // Double.compare is used instead of `!=`, so NaN equals NaN and 0.0 differs
                    // from -0.0.
                    builder.append("   if (java.lang.Double.compare(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append("!!.").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(", ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(") != 0) return false\n");
                    break;

                default:
                    break;
            }

        }

        builder.append("        return true\n");
        builder.append("    }\n");
        builder.append("\n");

        // toString()
        builder.append("    override fun toString(): String {\n");
        builder.append("        val builder = StringBuilder()\n");

        // Every property is listed, each with a leading ", ", so output looks like `Item[, id=1,
        // name=x]`.
        builder.append("        builder.append(\"").append(entityName).append("[\")\n");
        for (Property property : table.getProperties()) {
            builder.append("        builder.append(\", ").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("=\")\n");
            builder.append("        builder.append(").append(JavaEntityGenerator2.toCamelCase(property.getName())).append(")\n");
        }

        builder.append("        builder.append(\"]\")\n");
        builder.append("        return builder.toString()\n");

        builder.append("    }\n");

        builder.append("}\n\n");

        // The data class embeds the entity with @Embedded and adds one Int count per one-to-many
        // reference, defaulting to 0; the copy constructor above reads from exactly this shape.
        builder.append("data class ").append(entityName).append("Data(" +
                "@Embedded var ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(": ").append(entityName);
        for (Table reference : table.getOneToManyReferences()) {
            builder.append(", var count").append(JavaEntityGenerator2.pluralizeAs(reference.getName(), true)).append(": Int = 0");
        }
        builder.append(")\n");

        // The Spinner subclass is generated only when the table has one-to-many references; its
        // toString returns spinnerTitle with `!!`, and that string is what a spinner shows.
        if (!table.getOneToManyReferences().isEmpty()) {
            builder.append("class ").append(entityName).append("Spinner() : ").append(entityName).append("() {\n");
            builder.append("    var spinnerTitle: String? = \"\"\n");

            builder.append("    constructor(").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(": ").append(entityName).append(") : this(){\n");
            for (Property property : table.getProperties()) {
                builder.append("        this.").append(JavaEntityGenerator2.toCamelCase(property.getName()))
                        .append(" = ").append(JavaEntityGenerator2.toCamelCase(table.getName())).append(".").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("\n");
            }

            for (Property property : table.getProperties()) {
                // Only the first display field sets the title, through a string template; with no
                // display field the title stays "".
                if (property.isDisplayField()) {
                    builder.append("        spinnerTitle = \"${this.").append(JavaEntityGenerator2.toCamelCase(property.getName())).append("}\"\n");
                    break;
                }
            }
            builder.append("    }\n");

            // This second constructor sets the title directly, with "" as the default.
            builder.append("    constructor(spinnerTitle: String? = \"\") : this() {\n");
            builder.append("        this.spinnerTitle = spinnerTitle\n");
            builder.append("    }\n");
            builder.append("    override fun toString(): String {\n");
            builder.append("        return spinnerTitle!!\n");
            builder.append("    }\n");
            builder.append("}\n");
        }


        return builder.toString();
    }

}
