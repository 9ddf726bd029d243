package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.server.obf.gen.template2.QueryResultGenerator;
import com.taltarex.generatorapp.server.obf.gen.template2.RestResultKotlinGenerator;
import com.taltarex.generatorapp.server.gen.codetemplate.EnvInterfaceCopyWriter;
import com.taltarex.generatorapp.server.gen.codetemplate.FlavorEnvCopyWriter;
import com.taltarex.generatorapp.server.gen.codetemplate.KotlinRetrofitServiceGenerator;
import com.taltarex.generatorapp.server.gen.codetemplate.KotlinRetrofitServiceWithRefsGenerator;
import com.taltarex.generatorapp.server.gen.codetemplate.ServicesWriter2;
import com.taltarex.generatorapp.server.obf.gen.android.AppTemplate;
import com.taltarex.generatorapp.server.obf.gen.android.DetailActivityWriter;
import com.taltarex.generatorapp.server.obf.gen.android.DetailFragmentGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.IoTemplate;
import com.taltarex.generatorapp.server.obf.gen.android.KotlinActionsListenerGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.KotlinAdapterGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.KotlinItemActionsListenerGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.ListActivityGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.ListFragmentGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.PropertyValueConstantsGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.RoomEntityGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.ViewModelTemplate;
import com.taltarex.generatorapp.server.gen.di.ConverterTypeWriter;
import com.taltarex.generatorapp.server.gen.di.InjectableGenerator;
import com.taltarex.generatorapp.server.gen.di.KotlinActivityModuleGenerator;
import com.taltarex.generatorapp.server.gen.di.KotlinAppComponentGenerator;
import com.taltarex.generatorapp.server.gen.di.KotlinAppModuleGenerator;
import com.taltarex.generatorapp.server.gen.di.KotlinFragmentModuleGenerator;
import com.taltarex.generatorapp.server.gen.di.InjectableGenerator2;
import com.taltarex.generatorapp.server.gen.di.ViewModelKeyKotlinGenerator;
import com.taltarex.generatorapp.server.gen.di.ViewModelModuleKotlinGenerator;
import com.taltarex.generatorapp.server.obf.gen.gradle.GradleUpdater;
import com.taltarex.generatorapp.server.obf.gen.gradle.ArchDependencyEditor;
import com.taltarex.generatorapp.server.obf.gen.gradle.KaptPluginEditor;
import com.taltarex.generatorapp.server.obf.gen.dao.KotlinBaseDaoRepositoryGenerator;
import com.taltarex.generatorapp.server.obf.gen.dao.JavaDaoWriter;
import com.taltarex.generatorapp.server.obf.gen.dao.KotlinDaoImplGenerator;
import com.taltarex.generatorapp.server.obf.gen.dao.KotlinDaoRepositoryGenerator;
import com.taltarex.generatorapp.server.obf.gen.dao.KotlinDaoWriter;
import com.taltarex.generatorapp.server.obf.gen.dao.RetrofitBodyWriter;
import com.taltarex.generatorapp.server.obf.gen.stub.BlankFlaggedFileGenerator;
import com.taltarex.generatorapp.server.obf.gen.stub.StubFileGenerator;
import com.taltarex.generatorapp.server.obf.gen.writers.mappers.ColumnMapper;
import com.taltarex.generatorapp.server.obf.gen.writers.mappers.TypeMapper;
import com.taltarex.generatorapp.server.obf.gen.writers.mappers.ValueMapper;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValueGroup;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public final class RoomAppGenerator extends RoomCodeGenerator {


    public RoomAppGenerator(Database database, File sourceDir, List<PlatformProperty> properties, Task task) {
        super(database, sourceDir, properties, task);
    }

    @Override
    protected final void writeDaoMaster() throws IOException {
        File dbDir = new File(getJavaSourceDir(), "db");
        dbDir.mkdirs();
        {
            StringBuilder converters = new StringBuilder();
            converters.append("package ").append(applicationPackage).append(".db\n");
            converters.append("\n");
            if (isLegacyMode()) {
                converters.append("import android.arch.persistence.room.TypeConverter\n");
            } else {
                converters.append("import androidx.room.TypeConverter\n");
            }
            converters.append("\n");
            converters.append("import java.util.Date\n");
            converters.append("\n");
            converters.append("class Converters {\n");
            converters.append("    @TypeConverter\n");
            converters.append("    fun fromTimestamp(value: Long?): Date? {\n");
            converters.append("        return if (value == null) null else Date(value)\n");
            converters.append("    }\n");
            converters.append("\n");
            converters.append("    @TypeConverter\n");
            converters.append("    fun dateToTimestamp(date: Date?): Long? {\n");
            converters.append("        return date?.time\n");
            converters.append("    }\n");
            converters.append("}\n");
            File f = new File(dbDir, "Converters.kt");
            Files.write(Paths.get(f.toURI()), converters.toString().getBytes());
        }
        {
            StringBuilder daoBase = new StringBuilder();
            daoBase.append("package ").append(applicationPackage).append(".db\n");
            daoBase.append("\n");
            daoBase.append("import ").append(applicationPackage).append(".App\n");
            if (isLegacyMode()) {
                daoBase.append("import android.arch.persistence.room.*\n");
            } else {
                daoBase.append("import androidx.room.*\n");
            }
            daoBase.append("import android.content.Context\n");
            for (Table table : database.getTables()) {
                daoBase.append("import ").append(applicationPackage).append(".model.").append(toClassName(table.getName())).append("\n");
            }
            daoBase.append("\n");
            if (isLegacyMode()) {
                daoBase.append("@android.arch.persistence.room.Database(entities = arrayOf(");
            } else {
                daoBase.append("@androidx.room.Database(entities = arrayOf(");
            }
            for (Table table : database.getTables()) {
                daoBase.append(toClassName(table.getName())).append("::class, ");
            }
            daoBase.deleteCharAt(daoBase.length() - 1);
            daoBase.deleteCharAt(daoBase.length() - 1);
            daoBase.append("), version = ").append(task != null ? String.valueOf(task.getVersion()) : "1").append(", exportSchema = false)\n");
            daoBase.append("@TypeConverters(Converters::class)\n");
            daoBase.append("abstract class ").append(toClassName(database.getName())).append("Database : RoomDatabase() {\n");
            daoBase.append("\n");
            for (Table table : database.getTables()) {
                daoBase.append("    abstract fun ").append(toCamelCase(table.getName())).append("Dao(): ").append(toClassName(table.getName())).append("Dao\n");
            }
            daoBase.append("    companion object {\n");
            daoBase.append("\n");
            daoBase.append("        val ENABLE_PLACEHOLDERS = false\n");
            daoBase.append("        val PAGE_SIZE = 10\n");
            daoBase.append("        private var INSTANCE: ").append(toClassName(database.getName())).append("Database? = null\n");
            daoBase.append("\n");
            daoBase.append("        @JvmStatic fun getDatabase(): ").append(toClassName(database.getName())).append("Database {\n");
            daoBase.append("            if (INSTANCE == null) {\n");
            daoBase.append("                INSTANCE = Room.databaseBuilder(App.instance()!!, ").append(toClassName(database.getName())).append("Database::class.java, \"").append(database.getName()).append(".db\")\n");
            daoBase.append("                        .allowMainThreadQueries()\n");
            daoBase.append("                        .fallbackToDestructiveMigration()\n");
            daoBase.append("                        .build()\n");
            daoBase.append("            }\n");
            daoBase.append("            return INSTANCE as ").append(toClassName(database.getName())).append("Database\n");
            daoBase.append("        }\n");
            daoBase.append("    }\n");
            daoBase.append("}\n");
            File f = new File(dbDir, toClassName(database.getName()) + "Database.kt");
            Files.write(Paths.get(f.toURI()), daoBase.toString().getBytes());
        }
    }

    @Override
    protected final void writeDao(Table table) throws IOException {
        StringBuilder dao = new StringBuilder();
        dao.append("package ").append(applicationPackage).append(".db\n");
        dao.append("\n");
        if (table.containsDate()) {
            dao.append("import java.util.Date\n");
        }
        if (isLegacyMode()) {
            dao.append("import android.arch.lifecycle.*\n");
            dao.append("import android.arch.persistence.room.*\n");
        } else {
            dao.append("import androidx.lifecycle.*\n");
            dao.append("import androidx.room.*\n");
        }
        dao.append("\n");
        dao.append("import ").append(applicationPackage).append(".model.").append(toClassName(table.getName())).append("\n");
        dao.append("import ").append(applicationPackage).append(".model.").append(toClassName(table.getName())).append("Data\n");
        dao.append("\n");
        dao.append("// THIS CODE IS GENERATED, DO NOT EDIT.\n");
        dao.append("/**\n");
        dao.append(" * DAO for table ").append(table.getName()).append(".\n");
        dao.append(" */\n");
        dao.append("@Dao\n");
        dao.append("interface ").append(toClassName(table.getName())).append("Dao {\n");
        dao.append("\n");
        dao.append("    @Query(\"SELECT * FROM ").append(escapeName(table.getName())).append("\")\n");
        dao.append("    fun loadAll").append(toClassName(table.getName())).append("s(): LiveData<List<").append(toClassName(table.getName())).append(">>\n");
        dao.append("\n");
        dao.append("    @Query(\"SELECT * FROM ").append(escapeName(table.getName())).append("\")\n");
        dao.append("    fun loadAll").append(toClassName(table.getName())).append("sSync(): List<").append(toClassName(table.getName())).append(">\n\n");
        {
            dao.append("    @Query(\"SELECT ").append(escapeName(table.getName())).append(".* ");
            for (Table childTable : table.getOneToManyReferences()) {
                final List<String> localColumns;
                List<String> remoteColumns = table.getOneToManyReferencesRemoteColumns().get(childTable);
                if (remoteColumns.size() > 0) {
                    dao.append(", (select count(").append(escapeName(childTable.getName())).append(childTable.getId()).append(".").append(escapeName(remoteColumns.get(0))).append(") from ").append(escapeName(childTable.getName())).
                            append(" as ").append(escapeName(childTable.getName())).append(childTable.getId()).append(" where ");
                    localColumns = table.getOneToManyReferencesLocalColumns().get(childTable);
                    remoteColumns = table.getOneToManyReferencesRemoteColumns().get(childTable);
                    if (localColumns != null && remoteColumns != null) {
                        for (int i = 0; i < localColumns.size(); i++) {
                            dao.append(escapeName(childTable.getName())).append(childTable.getId()).append(".").append(escapeName(remoteColumns.get(clampIndex(i, remoteColumns))))
                                    .append(" = ")
                                    .append(escapeName(table.getName())).append(".").
                                    append(escapeName(localColumns.get(clampIndex(i, localColumns))))
                                    .append(" AND");
                        }
                        dao.deleteCharAt(dao.length() - 1);
                        dao.deleteCharAt(dao.length() - 1);
                        dao.deleteCharAt(dao.length() - 1);
                    }
                    dao.append(") as count").append(pluralizeAs(childTable.getName(), true)).append(" ");
                }
            }
            dao.append(" FROM ").append(escapeName(table.getName())).append(" ");
            if (table.getOneToManyReferences().size() > 0) {
                dao.append(" group by ");
                boolean useComma = false;
                for (Property column : table.getProperties()) {
                    if (column.isPrimaryKey()) {
                        dao.append(escapeName(table.getName())).append(".").append(column.getName()).append(", ");
                        useComma = true;
                    }
                }
                if (useComma) {
                    dao.deleteCharAt(dao.length() - 1);
                    dao.deleteCharAt(dao.length() - 1);
                }
            }
            dao.append(" LIMIT :offset, :limit ");
            dao.append(" \")\n");
            dao.append("    fun loadAll").append(toClassName(table.getName())).append("sSync(offset: Long, limit: Long): List<").append(toClassName(table.getName())).append("Data>\n");
            dao.append("\n");
        }
        dao.append("    @Insert(onConflict = OnConflictStrategy.REPLACE)\n");
        dao.append("    fun insert").append(toClassName(table.getName())).append("s(vararg ").append(toCamelCase(table.getName())).append(": ").append(toClassName(table.getName())).append("): Array<Long>\n");
        dao.append("\n");
        dao.append("    @Update\n");
        dao.append("    fun update").append(toClassName(table.getName())).append("s(vararg ").append(toCamelCase(table.getName())).append(": ").append(toClassName(table.getName())).append("): Int\n");
        dao.append("\n");
        dao.append("    @Delete\n");
        dao.append("    fun delete").append(toClassName(table.getName())).append("s(vararg ").append(toCamelCase(table.getName())).append(": ").append(toClassName(table.getName())).append("): Int\n\n");
        {
            dao.append("    @Query(\"SELECT count(*) FROM ").append(escapeName(table.getName())).append("\")\n");
            dao.append("    fun loadCount").append(toClassName(table.getName())).append("sSync(): Long\n\n");
        }
        {
            dao.append("    @Query(\"SELECT * FROM ").append(escapeName(table.getName()));
            //where clause and params
            if (table.containsId()) {
                dao.append(" where ");
                boolean keyFound = false;
                for (Property column : table.getProperties()) {
                    if (column.isPrimaryKey()) {
                        dao.append(column.getName()).append(" = :").append(toCamelCase(column.getName())).append(" AND ");
                        keyFound = true;
                    }
                }
                if (keyFound) {
                    dao.deleteCharAt(dao.length() - 1);
                    dao.deleteCharAt(dao.length() - 1);
                    dao.deleteCharAt(dao.length() - 1);
                    dao.deleteCharAt(dao.length() - 1);
                }
            }
            dao.append("\")\n");
            dao.append("    fun load").append(toClassName(table.getName())).append("(");
            boolean keyFound = false;
            for (Property column : table.getProperties()) {
                if (column.isPrimaryKey()) {
                    dao.append(toCamelCase(column.getName())).append(": ").append(kotlinTypeOf(findProperty(table, column.getName())).trim()).append(", ");
                    keyFound = true;
                }
            }
            if (keyFound) {
                dao.deleteCharAt(dao.length() - 1);
                dao.deleteCharAt(dao.length() - 1);
            }
            dao.append("): ").append(toClassName(table.getName())).append("\n\n");
        }
        for (Table parentTable : table.getManyToOneReferences()) {
            dao.append("    @Query(\"SELECT ").append(escapeName(table.getName())).append(".* ");
            for (Table childTable : table.getOneToManyReferences()) {
                final List<String> localColumns;
                List<String> remoteColumns = table.getOneToManyReferencesRemoteColumns().get(childTable);
                if (remoteColumns.size() > 0) {
                    dao.append(", (select count(").append(escapeName(childTable.getName())).append(childTable.getId()).append(".").append(escapeName(remoteColumns.get(0))).append(") from ").append(escapeName(childTable.getName())).
                            append(" as ").append(escapeName(childTable.getName())).append(childTable.getId()).append(" where ");
                    localColumns = table.getOneToManyReferencesLocalColumns().get(childTable);
                    remoteColumns = table.getOneToManyReferencesRemoteColumns().get(childTable);
                    if (localColumns != null && remoteColumns != null) {
                        for (int i = 0; i < localColumns.size(); i++) {
                            dao.append(escapeName(childTable.getName())).append(childTable.getId()).append(".").append(escapeName(remoteColumns.get(clampIndex(i, remoteColumns))))
                                    .append(" = ")
                                    .append(escapeName(table.getName())).append(".").
                                    append(escapeName(localColumns.get(clampIndex(i, localColumns))))
                                    .append(" AND");
                        }
                        dao.deleteCharAt(dao.length() - 1);
                        dao.deleteCharAt(dao.length() - 1);
                        dao.deleteCharAt(dao.length() - 1);
                    }
                    dao.append(") as count").append(pluralizeAs(childTable.getName(), true)).append(" ");
                }
            }
            dao.append(" FROM ").append(escapeName(table.getName())).append(" where ");
            String and = " ";
            for (String c : parentTable.getOneToManyReferencesRemoteColumns().get(table)) {
                dao.append(and).append(escapeName(c)).append(" = :").append(toCamelCase(c));
                and = " AND ";
            }
            dao.append(" LIMIT :offset, :limit");
            dao.append(" \")\n");
            dao.append("    fun load").append(toClassName(parentTable.getName())).append(toClassName(table.getName())).append("sSync(");
            for (String c : parentTable.getOneToManyReferencesRemoteColumns().get(table)) {
                dao.append(toCamelCase(c)).append(": ").append(kotlinTypeOf(findProperty(table, c)).trim()).append(", ");
            }
            dao.append("offset: Long, limit: Long): List<").append(toClassName(table.getName())).append("Data>\n\n");

            dao.append("    @Query(\"SELECT count(*) FROM ").append(escapeName(table.getName())).append(" where ");
            and = " ";
            for (String c : parentTable.getOneToManyReferencesRemoteColumns().get(table)) {
                dao.append(and).append(escapeName(c)).append(" = :").append(toCamelCase(c));
                and = " AND ";
            }
            dao.append("\")\n");
            dao.append("    fun loadCount").append(toClassName(parentTable.getName())).append(toClassName(table.getName())).append("sSync(");
            for (String c : parentTable.getOneToManyReferencesRemoteColumns().get(table)) {
                dao.append(toCamelCase(c)).append(": ").append(kotlinTypeOf(findProperty(table, c))).append(", ");
            }
            dao.deleteCharAt(dao.length() - 1);
            dao.deleteCharAt(dao.length() - 1);
            dao.append("): Long\n");
        }

        dao.append("}\n");
        {
            File dbDir = new File(getJavaSourceDir(), "db");
            dbDir.mkdirs();
            File f = new File(dbDir, toClassName(table.getName()) + "Dao.kt");
            Files.write(Paths.get(f.toURI()), dao.toString().getBytes());
        }
    }

    // Falls back to the first property when no property has the given name.
    private static Property findProperty(Table table, String name) {
        for (Property p : table.getProperties()) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return table.getProperties().get(0);
    }

    @Override
    protected final void writeModel(Table table) throws IOException {
        File modelDir = new File(getJavaSourceDir(), "model");
        modelDir.mkdirs();
        String tableName = toClassName(table.getName());
        tableName = escapeName(tableName);
        File f = new File(modelDir, tableName + ".kt");
        RoomEntityGenerator generator = new RoomEntityGenerator(f, table, isLegacyMode(), applicationPackage);

        generator.write();
        writeEnumClasses(table, applicationPackage);
    }

    @Override
    protected final void writeEnumClasses(Table table, String packageOf) throws IOException {
        for (Property column : table.getProperties()) {
            if (column.getType().equals(PropertyTypeObject.ENUM)) {
                PropertyValueGroup propertyValueGroup = column.getPropertyValueGroup();
                File modelDir = new File(getJavaSourceDir(), "model");
                modelDir.mkdirs();
                String enumName = capitalize(propertyValueGroup.getName().replaceAll(" ", "_"));
                File f = new File(modelDir, enumName + ".kt");
                PropertyValueConstantsGenerator generator = new PropertyValueConstantsGenerator(f, packageOf, propertyValueGroup, enumName);
                generator.write();
            }
        }
    }

    @Override
    protected final void writeApiRepository(Table table) throws IOException {
        if (isRetrofit() || isRestSimple()) {
            File dir = new File(getJavaSourceDir(), "repo");
            dir = new File(dir, "api");
            dir.mkdirs();
            File f = new File(dir, toClassName(table.getName()) + "DaoApiRepository" + ".kt");
            KotlinDaoImplGenerator gen = new KotlinDaoImplGenerator(f, table, ".api", isLegacyMode(), f.getName());
            gen.setPrefix(applicationPackage).setImports(stringResourceNames).setDelegate(new RetrofitBodyWriter()).write();
        }
    }

    @Override
    protected final void writeBaseDaoRepository() throws IOException {
        File dir = new File(getJavaSourceDir(), "repo");
        dir.mkdirs();
        File f = new File(dir, "BaseDaoRepository.kt");
        KotlinBaseDaoRepositoryGenerator generator = new KotlinBaseDaoRepositoryGenerator(f, null, isLegacyMode());
        generator.setPrefix(applicationPackage).write();
    }

    @Override
    protected final void writeDbRepository(Table table) throws IOException {
        File repoDir = new File(getJavaSourceDir(), "repo");
        File dir = new File(repoDir, "db");
        dir.mkdirs();
        File f = new File(dir, toClassName(table.getName()) + "DaoDbRepository" + ".kt");
        KotlinDaoImplGenerator daoImplGenerator = new KotlinDaoImplGenerator(f, table, ".db", isLegacyMode(), f.getName());
        daoImplGenerator.setPrefix(applicationPackage).setImports(stringResourceNames).setDelegate(new KotlinDaoWriter(isLegacyMode())).write();
        f = new File(repoDir, toClassName(table.getName()) + "DaoRepository" + ".kt");
        KotlinDaoRepositoryGenerator daoRepositoryGenerator = new KotlinDaoRepositoryGenerator(f, table, ".db", isLegacyMode());
        daoRepositoryGenerator.setPrefix(applicationPackage).setImports(stringResourceNames).setDelegate(new JavaDaoWriter(isLegacyMode())).write();
    }

    @Override
    protected final void writeAdapter(Table table) throws IOException {
        File f = new File(getTableUiDir(table), toClassName(table.getName()) + "Adapter" + ".kt");
        KotlinAdapterGenerator generator = new KotlinAdapterGenerator(f, table, isMaterialUi());
        generator.setPrefix(applicationPackage).write();
    }

    @Override
    protected final void writeViewModelAndLiveData(Table table) throws IOException {
        File dir = getTableUiDir(table);
        File f = new File(dir, toClassName(table.getName()) + "ViewModel" + ".kt");
        ViewModelTemplate viewModelTemplate = new ViewModelTemplate(f, table, isLegacyMode());
        viewModelTemplate.setPrefix(applicationPackage).setImports(stringResourceNames).write();
    }

    @Override
    protected final void writeTestUI(Table table) throws IOException {
        File dir = getTableUiDir(table);
        File f = new File(dir, toClassName(table.getName()) + "TestUI" + ".kt");
        StubFileGenerator stubFileGenerator = new StubFileGenerator(f, table);
        stubFileGenerator.setPrefix(applicationPackage).write();
    }

    @Override
    protected final void writeTestDB(Table table) throws IOException {
        File dir = getTableUiDir(table);
        File f = new File(dir, toClassName(table.getName()) + "TestDB" + ".kt");
        BlankFlaggedFileGenerator stubFileGenerator = new BlankFlaggedFileGenerator(f, table, isLegacyMode());
        stubFileGenerator.setPrefix(applicationPackage).write();
    }

    @Override
    protected final void writeApiResults() throws IOException {
        File dir = new File(getJavaSourceDir(), "api");
        dir.mkdirs();
        File f = new File(dir, "QueryResult" + ".kt");
        QueryResultGenerator resultGenerator = new QueryResultGenerator(f);
        resultGenerator.setPackageName(applicationPackage + ".api").write();

        f = new File(dir, "RestResult" + ".kt");
        RestResultKotlinGenerator restResultGenerator = new RestResultKotlinGenerator(f);
        restResultGenerator.setPackageName(applicationPackage + ".api").write();

        ServicesWriter2 servicesWriter;
        if (isRetrofit() || isRestSimple()) {
            if (isRetrofit()) {
                f = new File(dir, "Services" + ".kt");
                servicesWriter = new ServicesWriter2(f, dataTransformerMode).setDatabase(database);
                servicesWriter.setPackageName(applicationPackage + ".api").write();
                f = new File(dir, "ENV" + ".kt");
                EnvInterfaceCopyWriter envWriter = new EnvInterfaceCopyWriter(f);
                envWriter.setPackageName(applicationPackage + ".api").write();
                f = new File(dir, "FlavorEnv" + ".kt");
                FlavorEnvCopyWriter flavorEnvWriter = new FlavorEnvCopyWriter(f);
                flavorEnvWriter.setPackageName(applicationPackage + ".api").write();
            }
        }
    }


    // Cases are PropertyTypeObject ordinals.
    public static boolean isReferenceType(PropertyTypeObject type) {
        switch (type.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 11: {
                return false;
            }
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15: {
                return true;
            }
        }
        return false;
    }

    // Cases are PropertyTypeObject ordinals.
    public static String kotlinBoxedTypeOf(PropertyTypeObject property) {
        switch (property.ordinal()) {
            case 0:
                return "Boolean ";
            case 1:
            case 10:
                return "Int ";
            case 2:
            case 11:
                return "Long ";
            case 3:
                return "Double ";
            case 4:
            case 6:
                return "String ";
            case 5:
                return "String ";
            case 7:
            case 12:
                return "Date ";
            case 8:
            case 9:
                return "ByteArray ";

            default:
                return "";
        }
    }

    // Cases are PropertyTypeObject ordinals.
    public static String kotlinTypeOf(Property column) {
        switch (column.getType().ordinal()) {
            case 0:
                return "Boolean ";
            case 1:
                return "Int ";
            case 2:
            case 11:
                return "Long ";
            case 3:
                return "Double ";
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 14:
            case 15:
                return "String ";
            case 7:
            case 12: {
                return "Date ";
            }
            case 10:
                return "Int ";
            default:
                return "";
        }
    }

    // Cases are PropertyTypeObject ordinals.
    public static String defaultValueOf(Property p) {
        if (isReferenceType(p.getType())) {
            if (!p.isPrimaryKey()) {
                return " = null";
            }
            switch (p.getType().ordinal()) {
                case 4:
                    return " = \"\"";
                case 5:
                    return " = ' '";
                case 6:
                case 14:
                case 15:
                    return " = \"\"";
                case 7:
                    return " = Date()";
                case 8:
                    return " = File(\"\")";
                case 9:
                    return " = File(\"\")";
                case 10:
                    return " = 0";
                case 12:
                    return " = Date()";
                default:
                    break;
            }
        } else {
            switch (p.getType().ordinal()) {
                case 0:
                    return " = false";
                case 1:
                    return " = 0";
                case 2:
                case 11:
                    return " = 0";
                case 3:
                    return " = 0.toDouble()";
                default:
                    break;
            }
        }
        return " = null";
    }

    @Override
    protected final FileTemplate createAppComponentWriter(File f) {
        return new KotlinAppComponentGenerator(f, applicationPackage);
    }

    @Override
    protected final FileTemplate createAppModuleWriter(File f) {
        return new KotlinAppModuleGenerator(f, database, applicationPackage);
    }

    @Override
    protected final FileTemplate createActivityModuleWriter(File f) {
        return new KotlinActivityModuleGenerator(f, database, applicationPackage);
    }

    @Override
    protected final FileTemplate createFragmentModuleWriter(File f) {
        return new KotlinFragmentModuleGenerator(f, database, applicationPackage);
    }

    @Override
    protected final FileTemplate createViewModelModuleWriter(File f) {
        return new ViewModelModuleKotlinGenerator(f, database, applicationPackage, isLegacyMode());
    }

    @Override
    protected final FileTemplate createAppInjectorWriter(File f) {
        return new ConverterTypeWriter(f, applicationPackage);
    }

    @Override
    protected final ConfiguredTemplate createViewModelKeyWriter(File f) {
        return new ViewModelKeyKotlinGenerator(f, applicationPackage, isLegacyMode());
    }

    @Override
    protected final InjectableGenerator createInjectorWriter(File f) {
        return new InjectableGenerator2(f, applicationPackage);
    }

    @Override
    protected final void writeService(Table table) throws IOException {
        File dir = new File(getJavaSourceDir(), "api");
        dir.mkdirs();
        if (isRetrofit() || isRestSimple()) {
            if (isRetrofit()) {
                if (isRestFullRetrofit()) {
                    File f = new File(dir, toClassName(table.getName()) + "Service.kt");
                    KotlinRetrofitServiceGenerator generator = new KotlinRetrofitServiceGenerator(f);
                    generator.setTable(table).setModelPackage(applicationPackage + ".model").setPackageName(applicationPackage + ".api").write();
                } else {
                    File f = new File(dir, toClassName(table.getName()) + "Service.kt");
                    KotlinRetrofitServiceWithRefsGenerator generator = new KotlinRetrofitServiceWithRefsGenerator(f);
                    generator.setModelPackage(applicationPackage + ".model").setTable(table).setPackageName(applicationPackage + ".api").write();
                }
            }
        }
    }

    @Override
    protected final void writeActionsListener() throws IOException {
        File utilDir = new File(getJavaSourceDir(), "util");
        utilDir.mkdirs();
        File f = new File(utilDir, "ActionsListener.kt");
        KotlinActionsListenerGenerator generator = new KotlinActionsListenerGenerator(f);
        generator.setPrefix(applicationPackage).write();
    }

    @Override
    protected final void writeTableActionsListener(Table table) throws IOException {
        File dir = getTableUiDir(table);
        File f = new File(dir, toClassName(table.getName()) + "ActionsListener.kt");
        KotlinItemActionsListenerGenerator generator = new KotlinItemActionsListenerGenerator(f, table);
        generator.setPrefix(applicationPackage).write();
    }

    @Override
    protected final ConfiguredTemplate createDetailActivity(File f, final Table table) {
        DetailActivityWriter generator = new DetailActivityWriter(toKotlinFile(f), table, isLegacyMode());

        return generator.setDelegate(new TypeMapper(applicationPackage, isLegacyMode()));
    }

    @Override
    protected final ConfiguredTemplate createDetailFragment(File f, final Table table) {

        DetailFragmentGenerator generator = new DetailFragmentGenerator(toKotlinFile(f), table, isLegacyMode(), isMaterialUi(), isSideBarNavigation());
        return generator.setDelegate(new ValueMapper(applicationPackage));
    }

    @Override
    protected final ConfiguredTemplate createListActivity(File f, final Table table) {
        ListActivityGenerator generator = new ListActivityGenerator(toKotlinFile(f), table, isLegacyMode(), isMaterialUi());

        return generator.setDelegate(new TypeMapper(applicationPackage, isLegacyMode()));
    }

    @Override
    protected final ConfiguredTemplate createListFragment(File f, final Table table) {
        ListFragmentGenerator generator = new ListFragmentGenerator(toKotlinFile(f), table, isLegacyMode(), isMaterialUi());

        return generator.setDelegate(new ColumnMapper(applicationPackage, isLegacyMode()));
    }

    @Override
    protected final void writeAppClass() throws IOException {
        File f = new File(getJavaSourceDir(), "App.kt");
        AppTemplate generator = new AppTemplate(f);
        generator.setPrefix(getApplicationPackage()).write();
    }

    @Override
    protected final void writeIoUtil() throws IOException {
        File utilDir = new File(getJavaSourceDir(), "util");
        utilDir.mkdirs();
        File f = new File(utilDir, "IO" + ".kt");
        IoTemplate generator = new IoTemplate(f);
        generator.setPrefix(getApplicationPackage()).write();
    }

    @Override
    protected final void writeGradleFiles() throws IOException {
        GradleUpdater updater = new GradleUpdater(sourceDir, ".kt");
        updater.setRetrofit(isRetrofit()).setEditor(new ArchDependencyEditor(isLegacyMode(), isPagingApi())).setEditor(new KaptPluginEditor(isLegacyMode(), isPagingApi())).setUseSupportLibrary(isLegacyMode()).updateBuildGradle();

    }

    @Override
    protected final String getFileExtension() {
        return ".kt";
    }

}
