/*
 * Supplies the ObjectBox-specific parts of Java Android app generation on top of
 * AndroidAppGenerator. It provides the import block and annotations spliced into each generated
 * entity class, and writes a BoxStoreUtil holder class into the db package. It also builds the
 * per-table templates for the list fragment, view model, live data, detail fragment and list
 * activity. The DAO and DAO session hooks write nothing, so BoxStoreUtil is the only storage
 * source file these hooks produce. Templates that touch storage get an ObjectBox delegate built
 * from the inherited applicationPackage.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.server.obf.gen.android.AndroidDetailFragmentGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.FactoryWriter;
import com.taltarex.generatorapp.server.obf.gen.android.JavaLiveDataWriter;
import com.taltarex.generatorapp.server.obf.gen.android.ListActivitySourceGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.ViewModelWriter;
import com.taltarex.generatorapp.server.obf.gen.template.objectbox.FinalObjectBoxDeleteTemplate;
import com.taltarex.generatorapp.server.obf.gen.template.objectbox.ObjectBoxDeleteTemplate;
import com.taltarex.generatorapp.server.obf.gen.template.objectbox.ObjectBoxLoadAllTemplate;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public final class JavaEntityGenerator extends AndroidAppGenerator {


    public JavaEntityGenerator(final Database database, final File baseClassDir, final List<PlatformProperty> properties, final Task task) {
        super(database, baseClassDir, properties, task);
    }


    @Override
    protected final String getSerializableImport() {
        // The leading newline separates this block from the preceding text. It brings in exactly
        // the annotations that getTableAnnotation and getPropertyAnnotation emit, plus
        // Serializable.
        return "\n"+
                "import io.objectbox.annotation.Entity;\n"+
                "import io.objectbox.annotation.Id;\n"+
                "import io.objectbox.annotation.NameInDb;\n"+
                "import java.io.Serializable;\n";
    }


    @Override
    protected final void writeDao(final Table table) {
        // no-op
    }


    @Override
    protected final String getTableAnnotation(final Table table) {
        // Unlike the Kotlin variant, this annotation has no indent because it precedes the class
        // declaration.
        return "@Entity\n";
    }


    @Override
    protected final String getPropertyAnnotation(final Property property) {
        final StringBuilder annotation = new StringBuilder();
        // Every property gets @NameInDb carrying its model name, so the stored name follows the
        // model rather than the generated field name. For example, a property named user_id yields
        // a line reading @NameInDb("user_id") indented by four spaces.
        annotation.append("    @NameInDb(\"").append(property.getName()).append("\")\n");
        // Only primary-key properties also get @Id, placed on the line after @NameInDb.
        if (property.isPrimaryKey()) {
            annotation.append("    @Id\n");
        }
        return annotation.toString();
    }


    @Override
    protected final void writeDaoMaster() throws IOException {
        // The generated class lazily builds one BoxStore on the first synchronized getInstance
        // call and returns that same instance afterwards. MyObjectBox is not imported, so it must
        // resolve inside the same db package.
        final StringBuilder builder = new StringBuilder();

        builder.append("package ").append(applicationPackage).append(".db;\n");
        builder.append("\n");
        builder.append("import android.content.Context;\n");
        builder.append("\n");
        builder.append("import io.objectbox.BoxStore;\n");
        builder.append("\n");
        builder.append("public class BoxStoreUtil {\n");
        builder.append("    private static BoxStore instance = null;\n");
        builder.append("\n");
        builder.append("    public static synchronized BoxStore getInstance(Context application) {\n");
        builder.append("        if(instance == null) {\n");
        builder.append("            instance =  MyObjectBox.builder().androidContext(application).build();\n");
        builder.append("        }\n");
        builder.append("        return instance;\n");
        builder.append("    }\n");
        builder.append("}\n");

        // The db subdirectory matches the ".db" package declared in the generated text. mkdirs
        // creates any missing parents and does nothing harmful if the directory already exists.
        final File middleJavaDir = new File(getJavaSourceDir(), "db");
        middleJavaDir.mkdirs();

        final File javaFile = new File(middleJavaDir, "BoxStoreUtil.java");
        // Files.write without options creates or truncates, so a BoxStoreUtil.java left from an
        // earlier run is replaced.
        Files.write(Paths.get(javaFile.toURI()), builder.toString().getBytes());
    }


    @Override
    protected final void writeDaoSession() {
        // no-op
    }


    @Override
    protected final ConfiguredTemplate createListFragment(final File destinationDir, final Table table) {
        // The list fragment gets FinalObjectBoxDeleteTemplate, while the list activity below gets
        // ObjectBoxDeleteTemplate. The two screens use different delete delegates.
        final FactoryWriter fragment = new FactoryWriter(destinationDir, table, isLegacyMode(), isMaterialUi());
        return fragment.setDelegate(new FinalObjectBoxDeleteTemplate(applicationPackage));
    }


    @Override
    protected final ConfiguredTemplate createViewModel(final File destinationDir, final Table table) {
        // The view model gets no ObjectBox delegate.
        return new ViewModelWriter(destinationDir, table, isLegacyMode());
    }


    @Override
    protected final ConfiguredTemplate createLiveData(final File destinationDir, final Table table) {
        // Live data is filled through the ObjectBox load-all delegate.
        final JavaLiveDataWriter liveData = new JavaLiveDataWriter(destinationDir, table, isLegacyMode(), isMaterialUi());
        return liveData.setDelegate(new ObjectBoxLoadAllTemplate(applicationPackage));
    }


    @Override
    protected final ConfiguredTemplate createDetailFragment(final File destinationDir, final Table table) {
        // The detail fragment gets no delegate here, whereas the Kotlin variant attaches a save
        // template.
        return new AndroidDetailFragmentGenerator(destinationDir, table, isLegacyMode(), isMaterialUi());
    }


    @Override
    protected final ConfiguredTemplate createListActivity(final File destinationDir, final Table table) {
        // The list activity receives its own ObjectBox delete delegate.
        final ListActivitySourceGenerator activity = new ListActivitySourceGenerator(destinationDir, table, isLegacyMode(), isMaterialUi());
        return activity.setDelegate(new ObjectBoxDeleteTemplate(applicationPackage));
    }
}
