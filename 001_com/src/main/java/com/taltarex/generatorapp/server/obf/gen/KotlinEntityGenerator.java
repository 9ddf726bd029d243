/*
 * Mirrors the Java ObjectBox generator for Kotlin output on top of AndroidKotlinGenerator. It
 * supplies ObjectBox imports and annotations for each entity and writes a Kotlin BoxStoreUtil
 * object into the db package. The DAO and DAO session hooks write nothing. Each per-table template
 * factory converts its destination with toKotlinFile before constructing the Kotlin template.
 * Storage work goes to ObjectBox delegates built from applicationPackage; the detail fragment gets
 * a save delegate, and the list screens get delete delegates.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.server.obf.gen.android.DetailFragmentGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.KotlinLiveDataWriter;
import com.taltarex.generatorapp.server.obf.gen.android.ListActivityGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.ListFragmentGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.ViewModelTemplate;
import com.taltarex.generatorapp.server.obf.gen.template.objectbox.FinalObjectBoxDeleteTemplate;
import com.taltarex.generatorapp.server.obf.gen.template.objectbox.KotlinObjectBoxDeleteTemplate;
import com.taltarex.generatorapp.server.obf.gen.template.objectbox.KotlinObjectBoxLoadAllTemplate;
import com.taltarex.generatorapp.server.obf.gen.template.objectbox.KotlinObjectBoxSaveTemplate;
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

public final class KotlinEntityGenerator extends AndroidKotlinGenerator {


    public KotlinEntityGenerator(final Database database, final File baseClassDir, final List<PlatformProperty> properties, final Task task) {
        super(database, baseClassDir, properties, task);
    }


    @Override
    protected final String getSerializableImport() {
        // These are Kotlin imports with no semicolons, and unlike the Java list they do not
        // include Serializable.
        return "\n"+
                "import io.objectbox.annotation.Entity\n"+
                "import io.objectbox.annotation.Id\n"+
                "import io.objectbox.annotation.NameInDb\n";
    }


    @Override
    protected final void writeDao(final Table table) {
        // no-op
    }


    @Override
    protected final String getTableAnnotation(final Table table) {
        // Unlike the Java variant, this annotation carries a four-space indent.
        return "    @Entity\n";
    }


    @Override
    protected final String getPropertyAnnotation(final Property property) {
        final StringBuilder annotation = new StringBuilder();
        // Every property gets @NameInDb with its model name. For example, a property named "id"
        // yields @NameInDb("id") indented by four spaces.
        annotation.append("    @NameInDb(\"").append(property.getName()).append("\")\n");
        // Only primary-key properties also receive @Id, on the following line.
        if (property.isPrimaryKey()) {
            annotation.append("    @Id\n");
        }
        return annotation.toString();
    }


    @Override
    protected final void writeDaoMaster() throws IOException {
        // This emits a Kotlin object singleton, whose getInstance is @Synchronized so concurrent
        // first calls build a single BoxStore. The instance var is nullable and is set before the
        // return whenever it is null. The !! converts BoxStore? to the declared non-null BoxStore
        // return type.
        final StringBuilder builder = new StringBuilder();

        builder.append("package ").append(applicationPackage).append(".db\n");
        builder.append("\n");
        builder.append("import android.content.Context\n");
        builder.append("\n");
        builder.append("import io.objectbox.BoxStore\n");
        builder.append("\n");
        builder.append("object BoxStoreUtil {\n");
        builder.append("    private var instance: BoxStore? = null\n");
        builder.append("\n");
        builder.append("    @Synchronized\n");
        builder.append("    fun getInstance(application: Context): BoxStore {\n");
        builder.append("        if (instance == null) {\n");
        builder.append("            instance = MyObjectBox.builder().androidContext(application).build()\n");
        builder.append("        }\n");
        builder.append("        return this!!.instance!!\n");
        builder.append("    }\n");
        builder.append("}\n");

        // The Kotlin file is still placed under getJavaSourceDir, in the db directory that matches
        // the ".db" package.
        final File middleJavaDir = new File(getJavaSourceDir(), "db");
        middleJavaDir.mkdirs();

        final File javaFile = new File(middleJavaDir, "BoxStoreUtil.kt");
        // The .kt name sets it apart from the Java generator's output, and Files.write truncates
        // any existing file.
        Files.write(Paths.get(javaFile.toURI()), builder.toString().getBytes());
    }


    @Override
    protected final void writeDaoSession() {
        // no-op
    }


    /**
     * Every Kotlin template receives file through toKotlinFile, while the Java generator
     * passes it unchanged.
     */
    @Override
    protected final ConfiguredTemplate createListFragment(final File file, final Table table) {
        final ListFragmentGenerator fragment = new ListFragmentGenerator(toKotlinFile(file), table, isLegacyMode(), isMaterialUi());
        return fragment.setDelegate(new FinalObjectBoxDeleteTemplate(applicationPackage));
    }


    @Override
    protected final ConfiguredTemplate createViewModel(final File file, final Table table) {
        // The view model is built without an ObjectBox delegate.
        return new ViewModelTemplate(toKotlinFile(file), table, isLegacyMode());
    }


    @Override
    protected final ConfiguredTemplate createLiveData(final File file, final Table table) {
        // Live data loads all rows through the Kotlin ObjectBox load-all delegate.
        final KotlinLiveDataWriter liveData = new KotlinLiveDataWriter(toKotlinFile(file), table, isLegacyMode(), isMaterialUi());
        return liveData.setDelegate(new KotlinObjectBoxLoadAllTemplate(applicationPackage));
    }


    @Override
    protected final ConfiguredTemplate createDetailFragment(final File file, final Table table) {
        // Only this factory passes isSideBarNavigation to its template. The detail fragment also
        // gets a save delegate, which the Java variant does not attach.
        final DetailFragmentGenerator detail = new DetailFragmentGenerator(toKotlinFile(file), table, isLegacyMode(), isMaterialUi(), isSideBarNavigation());
        return detail.setDelegate(new KotlinObjectBoxSaveTemplate(applicationPackage));
    }


    @Override
    protected final ConfiguredTemplate createListActivity(final File file, final Table table) {
        // The list activity uses the Kotlin delete delegate, while the list fragment above uses
        // FinalObjectBoxDeleteTemplate.
        final ListActivityGenerator activity = new ListActivityGenerator(toKotlinFile(file), table, isLegacyMode(), isMaterialUi());
        return activity.setDelegate(new KotlinObjectBoxDeleteTemplate(applicationPackage));
    }
}
