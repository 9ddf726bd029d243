/*
 * Generates a Kotlin source file that gives a group of property values named constants on a small
 * wrapper class. The class gets an internal constructor over a single `field`, whose Kotlin type
 * comes from the first value in the group. Each value then becomes one `val` in the companion
 * object, built by calling that constructor. Each literal is written quoted or raw, depending on
 * the value's type.
 */
package com.taltarex.generatorapp.server.obf.gen.android;

import com.taltarex.generatorapp.server.obf.gen.RoomAppGenerator;
import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.PropertyValueGroup;

import java.io.File;

/**
 * Keeps the package, value group and class name from construction, and uses them only when the
 * inherited template calls render().
 */
public final class PropertyValueConstantsGenerator extends FileTemplate {

    public PropertyValueConstantsGenerator(File file, String packageName, PropertyValueGroup valueGroup,
                                           String className) {
        super(file);

        this.packageName = packageName;
        this.valueGroup = valueGroup;
        this.className = className;
    }

    @Override
    protected final String render() {
        final StringBuilder builder = new StringBuilder();


        // An empty package name leaves out the package line entirely; otherwise ".model" is
        // appended, so "com.acme" becomes "package com.acme.model".
        if (this.packageName.length() > 0) {
            builder.append("package ").append(this.packageName).append(".model\n");
        }


        builder.append("\n");
        String type = "";
        if(this.valueGroup.getPropertyValues().size() > 0){
            // Only the first value's type is read, and that type is used for the constructor
            // parameter of the whole class.
            type = RoomAppGenerator.kotlinBoxedTypeOf(this.valueGroup.getPropertyValues().get(0).getType());
        }
        builder.append("class ").append(this.className).append(" internal constructor(val field: ")
                .append(type.trim()).append(") {\n");
        builder.append("    companion object {\n");
        for (int i = 0; i < this.valueGroup.getPropertyValues().size(); i++) {
            PropertyValue propertyValue = this.valueGroup.getPropertyValues().get(i);

            String id = propertyValue.getValue();

            // A missing or empty value string falls back to the value's numeric id, so the
            // constant still gets an argument.
            if(id == null || id.equals("")){
                id = String.valueOf(propertyValue.getId());
            }

            // Spaces in the value name become underscores so the name is a valid Kotlin
            // identifier, e.g. "Very High" becomes `val Very_High`.
            builder.append("        val ").append(propertyValue.getName().replaceAll(" ","_")).append(" = ").append(this.className);
            // cases are PropertyTypeObject ordinals
            switch(propertyValue.getType().ordinal()){
                case 1:
                case 2:
                case 3:
                case 11:
                    builder.append("(").append(id).append(")\n");
                    break;
                case 4:
                case 5:
                case 6:
                    // Backslashes are escaped before quotes and dollar signs, so the backslashes
                    // added by the later replaces are not doubled again; the input a"b$c becomes
                    // "a\"b\$c". Escaping `$` stops Kotlin from reading it as a string template.
                    builder.append("(\"").append(id.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$")).append("\")\n");
                    break;
                default:
                    // Any other ordinal is emitted unquoted, the same as the numeric cases above.
                    builder.append("(").append(id).append(")\n");
                    break;
            }

        }
        builder.append("   }\n");
        builder.append("}\n");


        return (builder.toString());
    }

    private final String packageName;
    private final PropertyValueGroup valueGroup;
    private final String className;
}
