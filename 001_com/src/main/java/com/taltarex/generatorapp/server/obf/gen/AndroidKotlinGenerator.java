package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.server.obf.gen.template2.QueryResultGenerator;
import com.taltarex.generatorapp.server.obf.gen.template2.RestResultKotlinGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.AppTemplate;
import com.taltarex.generatorapp.server.obf.gen.android.DetailActivityWriter;
import com.taltarex.generatorapp.server.obf.gen.android.DetailFragmentGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.IoTemplate;
import com.taltarex.generatorapp.server.obf.gen.android.KotlinActionsListenerGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.KotlinAdapterGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.KotlinItemActionsListenerGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.KotlinLiveDataWriter;
import com.taltarex.generatorapp.server.obf.gen.android.ListActivityGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.ListFragmentGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.ViewModelTemplate;
import com.taltarex.generatorapp.server.obf.gen.template.dao.DaoDeleteTemplate;
import com.taltarex.generatorapp.server.obf.gen.template.dao.KotlinDaoDeleteTemplate;
import com.taltarex.generatorapp.server.obf.gen.template.dao.KotlinDaoLoadAllTemplate;
import com.taltarex.generatorapp.server.obf.gen.template.dao.KotlinDaoTemplate;
import com.taltarex.generatorapp.server.gen.di.ConverterTypeWriter;
import com.taltarex.generatorapp.server.gen.di.InjectableGenerator;
import com.taltarex.generatorapp.server.gen.di.InjectableGenerator2;
import com.taltarex.generatorapp.server.gen.di.KotlinActivityModuleGenerator;
import com.taltarex.generatorapp.server.gen.di.KotlinAppComponentGenerator;
import com.taltarex.generatorapp.server.gen.di.KotlinAppModuleGenerator;
import com.taltarex.generatorapp.server.gen.di.KotlinFragmentModuleGenerator;
import com.taltarex.generatorapp.server.gen.di.ViewModelKeyKotlinGenerator;
import com.taltarex.generatorapp.server.gen.di.ViewModelModuleKotlinGenerator;
import com.taltarex.generatorapp.server.obf.gen.dao.JavaDaoWriter;
import com.taltarex.generatorapp.server.obf.gen.dao.KotlinBaseDaoRepositoryGenerator;
import com.taltarex.generatorapp.server.obf.gen.dao.KotlinDaoImplGenerator;
import com.taltarex.generatorapp.server.obf.gen.dao.KotlinDaoRepositoryGenerator;
import com.taltarex.generatorapp.server.obf.gen.dao.KotlinDaoWriter;
import com.taltarex.generatorapp.server.obf.gen.dao.RetrofitBodyWriter;
import com.taltarex.generatorapp.server.obf.gen.stub.BlankFlaggedFileGenerator;
import com.taltarex.generatorapp.server.obf.gen.stub.StubFileGenerator;
import com.taltarex.generatorapp.server.gen.codetemplate.EnvInterfaceCopyWriter;
import com.taltarex.generatorapp.server.gen.codetemplate.FlavorEnvCopyWriter;
import com.taltarex.generatorapp.server.gen.codetemplate.KotlinRetrofitServiceGenerator;
import com.taltarex.generatorapp.server.gen.codetemplate.KotlinRetrofitServiceWithRefsGenerator;
import com.taltarex.generatorapp.server.gen.codetemplate.ServicesWriter2;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class AndroidKotlinGenerator extends AndroidAppGenerator {

    public AndroidKotlinGenerator(Database database, File baseDir, List<PlatformProperty> platformProperties, Task task) {
        super(database, baseDir, platformProperties, task);
    }

    @Override
    protected final void writeTableActionsListener(Table table) throws IOException {
        new KotlinItemActionsListenerGenerator(
                new File(getTableUiDir(table), toClassName(table.getName()) + "ActionsListener.kt"),
                table).setPrefix(applicationPackage).write();
    }

    @Override
    protected final void writeAppClass() throws IOException {
        new AppTemplate(new File(getJavaSourceDir(), "App.kt")).setPrefix(getApplicationPackage()).write();
    }

    @Override
    protected final void writeActionsListener() throws IOException {
        File outputDir = new File(getJavaSourceDir(), "util");
        outputDir.mkdirs();
        new KotlinActionsListenerGenerator(new File(outputDir, "ActionsListener.kt"))
                .setPrefix(applicationPackage)
                .write();
    }

    @Override
    protected final void writeIoUtil() throws IOException {
        File outputDir = new File(getJavaSourceDir(), "util");
        outputDir.mkdirs();
        new IoTemplate(new File(outputDir, "IO.kt"))
                .setPrefix(getApplicationPackage())
                .write();
    }

    @Override
    protected ConfiguredTemplate createListActivity(File file, Table table) {
        return new ListActivityGenerator(toKotlinFile(file), table, isLegacyMode(),
                isMaterialUi()).setDelegate(new KotlinDaoDeleteTemplate(applicationPackage));
    }

    @Override
    protected final void writeTestUI(Table table) throws IOException {
        new StubFileGenerator(new File(getTableUiDir(table), toClassName(table.getName()) + "TestUI.kt"),
                table).setPrefix(applicationPackage).write();
    }

    @Override
    protected final void writeTestDB(Table table) throws IOException {
        new BlankFlaggedFileGenerator(new File(getTableUiDir(table), toClassName(table.getName()) + "TestDB.kt"),
                table, isLegacyMode()).setPrefix(applicationPackage).write();
    }

    @Override
    protected final void writeAdapter(Table table) throws IOException {
        KotlinAdapterGenerator writer = new KotlinAdapterGenerator(
                new File(getTableUiDir(table), toClassName(table.getName()) + "Adapter.kt"),
                table, isMaterialUi());
        writer.setPrefix(applicationPackage).write();
    }

    @Override
    protected void writeDaoSession() throws IOException {
        StringBuilder s = new StringBuilder();
        s.append("package ").append(applicationPackage).append(".db\n");
        s.append("\n");
        s.append("import android.database.sqlite.SQLiteDatabase\n");
        s.append("import android.content.Context\n");
        s.append("\n");
        s.append("import de.greenrobot.dao.AbstractDao\n");
        s.append("import de.greenrobot.dao.AbstractDaoSession\n");
        s.append("import de.greenrobot.dao.identityscope.IdentityScopeType\n");
        s.append("import de.greenrobot.dao.internal.DaoConfig\n");
        s.append("\n");
        s.append("// THIS CODE IS GENERATED, DO NOT EDIT.\n");
        s.append("\n");
        s.append("/**\n");
        s.append(" * {@inheritDoc}\n");
        s.append(" *\n");
        s.append(" * @see de.greenrobot.dao.AbstractDaoSession\n");
        s.append(" */\n");
        s.append("class DaoSession(db: SQLiteDatabase, type: IdentityScopeType, daoConfigMap: Map<Class<out AbstractDao<*, *>>, DaoConfig>) : AbstractDaoSession(db) {\n");
        s.append("\n");

        for (Table table : database.getTables()) {
            s.append("    private val ").append(toCamelCase(table.getName())).append("DaoConfig: DaoConfig\n");
        }

        s.append("\n");

        for (Table table : database.getTables()) {
            s.append("    val ").append(toCamelCase(table.getName())).append("Dao: ").append(toClassName(table.getName())).append("Dao\n");
        }

        s.append("\n");

        s.append("    init {\n");
        s.append("\n");
        for (Table table : database.getTables()) {
            s.append("        ").append(toCamelCase(table.getName()))
                    .append("DaoConfig = daoConfigMap[").append(toClassName(table.getName())).append("Dao::class.java]!!.clone()\n");
            s.append("        ").append(toCamelCase(table.getName())).append("DaoConfig.initIdentityScope(type)\n");
        }
        s.append("\n");

        s.append("\n");
        for (Table table : database.getTables()) {
            s.append("        ").append(toCamelCase(table.getName())).append("Dao = ").append(toClassName(table.getName()))
                    .append("Dao(").append(toCamelCase(table.getName())).append("DaoConfig, this)\n");
            s.append("        registerDao(").append(toClassName(table.getName())).append("::class.java, ").append(toCamelCase(table.getName())).append("Dao)\n");
        }
        s.append("    }\n");
        s.append("\n");

        s.append("    fun clear() {\n");
        for (Table table : database.getTables()) {
            s.append("        ").append(toCamelCase(table.getName()))
                    .append("DaoConfig.identityScope.clear()\n");

        }
        s.append("    }\n");
        s.append("\n");
        s.append("    companion object {\n");
        s.append("\n");
        s.append("        fun getSession(c: Context): DaoSession {\n");
        s.append("            val helper = DaoMaster.DevOpenHelper(c, \"")
                .append(getPackageName())
                .append("s\", null)\n");
        s.append("            return DaoMaster(helper.writableDatabase).newSession()\n");
        s.append("        }\n");
        s.append("    }\n");
        s.append("\n");
        s.append("}\n");

        File outputDir = new File(getJavaSourceDir(), "db");
        outputDir.mkdirs();

        File output = new File(outputDir, "DaoSession.kt");
        Files.write(Paths.get(output.toURI()), s.toString().getBytes());
    }

    @Override
    protected final void writeApiResults() throws IOException {
        File outputDir = new File(getJavaSourceDir(), "api");
        outputDir.mkdirs();
        new RestResultKotlinGenerator(new File(outputDir, "RestResult.kt"))
                .setPackageName(applicationPackage + ".api")
                .write();
        new QueryResultGenerator(new File(outputDir, "QueryResult.kt"))
                .setPackageName(applicationPackage + ".api")
                .write();
        if ((isRetrofit() || isRestSimple()) && isRetrofit()) {
            new ServicesWriter2(new File(outputDir, "Services.kt"), dataTransformerMode)
                    .setDatabase(database)
                    .setPackageName(applicationPackage + ".api")
                    .write();
            new EnvInterfaceCopyWriter(new File(outputDir, "ENV.kt"))
                    .setPackageName(applicationPackage + ".api")
                    .write();
            new FlavorEnvCopyWriter(new File(outputDir, "FlavorEnv.kt"))
                    .setPackageName(applicationPackage + ".api")
                    .write();
        }
    }

    @Override
    protected final void writeBaseDaoRepository() throws IOException {
        File outputDir = new File(getJavaSourceDir(), "repo");
        outputDir.mkdirs();
        new KotlinBaseDaoRepositoryGenerator(new File(outputDir, "BaseDaoRepository.kt"), null, isLegacyMode())
                .setPrefix(applicationPackage)
                .write();
    }


    @Override
    protected void writeDaoMaster() throws IOException {
        StringBuilder s = new StringBuilder();
        s.append("package ").append(applicationPackage).append(".db\n");
        s.append("\n");
        s.append("import android.content.Context\n");
        s.append("import android.database.sqlite.SQLiteDatabase\n");
        s.append("import android.database.sqlite.SQLiteDatabase.CursorFactory\n");
        s.append("import android.database.sqlite.SQLiteOpenHelper\n");
        s.append("import android.util.Log\n");
        s.append("import de.greenrobot.dao.AbstractDaoMaster\n");
        s.append("import de.greenrobot.dao.identityscope.IdentityScopeType\n");
        s.append("\n");
        s.append("// THIS CODE IS GENERATED, DO NOT EDIT.\n");
        s.append("/**\n");
        s.append(" * Master of DAO (schema version 1000): knows all DAOs.\n");
        s.append(" */\n");
        s.append("class DaoMaster(db: SQLiteDatabase) : AbstractDaoMaster(db, SCHEMA_VERSION) {\n");
        s.append("\n");
        s.append("    abstract class OpenHelper(context: Context, name: String, factory: CursorFactory?) : SQLiteOpenHelper(context, name, factory, SCHEMA_VERSION) {\n");
        s.append("\n");

        s.append("        override fun onCreate(db: SQLiteDatabase) {\n");
        s.append("            Log.i(\"greenDAO\", \"Creating tables for schema version \" + SCHEMA_VERSION)\n");
        s.append("            createAllTables(db, false)\n");
        s.append("        }\n");
        s.append("    }\n");
        s.append("\n");

        s.append("    /** WARNING: Drops all table on Upgrade! Use only during development.  */\n");
        s.append("    class DevOpenHelper(context: Context, name: String, factory: CursorFactory?) : OpenHelper(context, name, factory) {\n");
        s.append("\n");

        s.append("        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {\n");
        s.append("            Log.i(\"greenDAO\", \"Upgrading schema from version $oldVersion to $newVersion by dropping all tables\")\n");
        s.append("            dropAllTables(db, true)\n");
        s.append("            onCreate(db)\n");
        s.append("        }\n");
        s.append("    }\n");
        s.append("\n");

        s.append("    init {\n");
        s.append("        createAllTables(db, true)\n");
        for (Table table : database.getTables()) {
            s.append("        registerDaoClass(").append(toClassName(table.getName())).append("Dao::class.java)\n");
        }
        s.append("    }\n");
        s.append("\n");

        s.append("    override fun newSession(): DaoSession {\n");
        s.append("        return DaoSession(db, IdentityScopeType.Session, daoConfigMap)\n");
        s.append("    }\n");
        s.append("\n");

        s.append("    override fun newSession(type: IdentityScopeType): DaoSession {\n");
        s.append("        return DaoSession(db, type, daoConfigMap)\n");
        s.append("    }\n");
        s.append("\n");
        s.append("    companion object {\n");
        s.append("        val SCHEMA_VERSION = 1000\n");
        s.append("\n");
        s.append("        /** Creates underlying database table using DAOs.  */\n");
        s.append("        fun createAllTables(db: SQLiteDatabase, ifNotExists: Boolean) {\n");
        for (Table table : database.getTables()) {
            s.append("            ").append(toClassName(table.getName())).append("Dao.createTable(db, ifNotExists)\n");
        }
        s.append("        }\n");
        s.append("\n");
        s.append("  \tfun getSession(context: Context): DaoSession {\n");
        s.append("\t     \tvar helper = DaoMaster.DevOpenHelper(context, \"").append(database.getName()).append("-db\", null)\n");
        s.append("\t    \tvar db = helper.getWritableDatabase()\n");
        s.append("   \t\tvar daoMaster = DaoMaster(db)\n");
        s.append("     \treturn daoMaster.newSession()\n");
        s.append(" \t }\n");
        s.append("\n");
        s.append("        /** Drops underlying database table using DAOs.  */\n");
        s.append("        fun dropAllTables(db: SQLiteDatabase, ifExists: Boolean) {\n");
        for (Table table : database.getTables()) {
            s.append("            ").append(toClassName(table.getName())).append("Dao.dropTable(db, ifExists)\n");
        }
        s.append("        }\n");
        s.append("    }\n");
        s.append("\n");
        s.append("}\n");

        File outputDir = new File(getJavaSourceDir(), "db");
        outputDir.mkdirs();

        File output = new File(outputDir, "DaoMaster.kt");
        Files.write(Paths.get(output.toURI()), s.toString().getBytes());
    }

    public static String toKotlinType(Property prop) {
        if (prop != null) {
            switch (prop.getType()) {
                case Int:
                    return "Int ";
                case Text:
                    return "String ";
                case Bool:
                    return "Boolean ";
                case Long:
                    return "Long ";
                case Time:
                    return "Long ";
                case Date:
                    return "Date ";
                case File:
                    return "String ";
                case Image:
                    return "String ";
                case String:
                    return "String ";
                case Double:
                    return "Double ";
                case ENUM:
                    return "Int ";
                case Char:
                    return "String ";
                case DateTime:
                    return "Date ";
            }
        }
        return "";
    }

    @Override
    protected final void writeModel(Table table) throws IOException {
        StringBuilder s = new StringBuilder();
        String entityPackage = applicationPackage + ".model";
        String className = toClassName(table.getName());
        if (entityPackage.length() > 0) {
            s.append("package ").append(entityPackage).append("\n");
        }
        if (table.containsDate()) {
            s.append("\n");
            s.append("import java.util.Date\n");
        }
        s.append("import java.io.Serializable\n");
        s.append(getSerializableImport());
        s.append("\n");
        s.append(getTableAnnotation(table));
        s.append("class ").append(className).append(" : Serializable {\n");
        s.append("\n");
        for (Property prop : table.getProperties()) {
            s.append(getPropertyAnnotation(prop));
            s.append("    var ").append(toCamelCase(prop.getName())).append(": ").append(toKotlinType(prop));
            if (prop.getType().equals(PropertyTypeObject.Bool)) {
                s.append("? = false\n");
            } else {
                if (isObjectType(prop.getType())) {
                    s.append("?");
                }
                String valType = " = null";
                if (!isObjectType(prop.getType())) {
                    switch (prop.getType()) {
                        case Int:
                            valType = " = 0";
                            break;
                        case Double:
                            valType = " = 0.toDouble()";
                            break;
                        case Long:
                        case Time:
                            valType = " = 0L";
                            break;
                        case Bool:
                            valType = " = false";
                            break;
                    }
                }
                s.append(valType).append("\n");
            }
        }

        s.append("\n");
        s.append("\n");

        s.append("    override fun hashCode(): Int {\n");
        boolean hasInt = table.containsPK(PropertyTypeObject.Int) || table.containsPK(PropertyTypeObject.Date) || table.containsPK(PropertyTypeObject.DateTime) || table.containsPK(PropertyTypeObject.ENUM);
        if (hasInt) {
            s.append("        val prime = 31\n");
        }
        s.append("        var result = 1\n");
        if (table.containsDouble()) {
            s.append("        val temp: Long\n");
        }
        for (Property prop : table.getProperties()) {
            if (prop.isPrimaryKey()) {
                switch (prop.getType()) {
                    case Int:
                        s.append("        result = prime * result + ").append(toCamelCase(prop.getName())).append("\n");
                        break;
                    case Double:
                        s.append("        temp = java.lang.Double.doubleToLongBits(").append(toCamelCase(prop.getName())).append(")\n");
                        s.append("        result = 31 * result + (temp xor temp.ushr(32)).toInt()\n");
                        break;
                    case Text:
                    case File:
                    case Image:
                    case String:
                    case Char:
                        s.append("        result += ").append(toCamelCase(prop.getName())).append("!!.hashCode()\n");
                        break;
                    case Long:
                    case Time:
                        s.append("        result = 31 * result + (").append(toCamelCase(prop.getName())).append(" xor ").append(toCamelCase(prop.getName())).append(".ushr(32)).toInt()\n");
                        break;
                    case Bool:
                        s.append("        result = 31 * result + if (").append(toCamelCase(prop.getName())).append(") 1 else 0\n");
                        break;
                    case Date:
                    case DateTime:
                        s.append("        result = prime * result + ").append(toCamelCase(prop.getName())).append("!!.hashCode()\n");
                        break;
                    case ENUM:
                        s.append(" result = prime * result + ").append(toCamelCase(prop.getName())).append("?.ordinal()\n");
                        break;
                }
            }
        }
        s.append("        return result\n");
        s.append("    }\n");
        s.append("\n");


        s.append("    override fun equals(other: Any?): Boolean {\n");
        s.append("        if (this === other) return true\n");
        s.append("        if (other == null || javaClass != other.javaClass) return false\n");
        s.append("\n");
        s.append("        val ").append(toCamelCase(table.getName())).append(" = other as ").append(className).append("?\n");
        s.append("\n");

        for (Property prop : table.getProperties()) {
            if (prop.isPrimaryKey()) {
                switch (prop.getType()) {
                    case Double:
                        s.append("   if (java.lang.Double.compare(").append(toCamelCase(table.getName())).append(".").append(toCamelCase(prop.getName())).append(", ").append(toCamelCase(prop.getName())).append(") != 0) return false\n");
                        break;
                    case Text:
                    case File:
                    case Image:
                    case String:
                    case Char:
                    case Time:
                    case Date:
                    case Long:
                    case Int:
                    case Bool:
                    case DateTime:
                        s.append("        if (").append(toCamelCase(prop.getName())).append(" != ").append(toCamelCase(table.getName())).append("?.").append(toCamelCase(prop.getName())).append(") return false\n");
                        break;
                }
            }
        }

        s.append("        return true\n");
        s.append("    }\n");
        s.append("\n");
        s.append("    override fun toString(): String {\n");
        s.append("        val builder = StringBuilder()\n");
        s.append("        builder.append(\"").append(className).append("[\")\n");
        for (Property prop : table.getProperties()) {
            s.append("        builder.append(\", ").append(toCamelCase(prop.getName())).append("=\")\n");
            s.append("        builder.append(").append(toCamelCase(prop.getName())).append(")\n");
        }
        s.append("        builder.append(\"]\")\n");
        s.append("        return builder.toString()\n");
        s.append("    }\n");
        s.append("}\n");

        File outputDir = new File(getJavaSourceDir(), "model");
        outputDir.mkdirs();

        File output = new File(outputDir, className + ".kt");
        Files.write(Paths.get(output.toURI()), s.toString().getBytes());

        writeEnumClasses(table, applicationPackage);

    }

    @Override
    protected final void writeService(Table table) throws IOException {
        File outputDir = new File(getJavaSourceDir(), "api");
        outputDir.mkdirs();
        if (isRetrofit()) {
            if (isRestFullRetrofit()) {
                new KotlinRetrofitServiceGenerator(new File(outputDir, toClassName(table.getName()) + "Service.kt"))
                        .setTable(table)
                        .setModelPackage(applicationPackage + ".model")
                        .setPackageName(applicationPackage + ".api")
                        .write();
            } else {
                new KotlinRetrofitServiceWithRefsGenerator(new File(outputDir, toClassName(table.getName()) + "Service.kt"))
                        .setModelPackage(applicationPackage + ".model")
                        .setTable(table)
                        .setPackageName(applicationPackage + ".api")
                        .write();
            }
        }
    }

    @Override
    protected final void writeViewModelAndLiveData(Table table) throws IOException {
        File outputDir = getTableUiDir(table);
        outputDir.mkdirs();
        ConfiguredTemplate vm = new ViewModelTemplate(new File(outputDir, toClassName(table.getName()) + "ViewModel.kt"), table,
                isLegacyMode());
        vm.setPrefix(applicationPackage).write();
        ConfiguredTemplate liveData = createLiveData(new File(outputDir, toClassName(table.getName()) + "LiveData.kt"), table);
        liveData.setPrefix(applicationPackage).write();
    }

    @Override
    protected void writeDao(Table table) throws IOException {
        StringBuilder s = new StringBuilder();
        s.append("package ").append(applicationPackage).append(".db\n");
        s.append("\n");
        s.append("import android.database.Cursor\n");
        s.append("import android.database.sqlite.SQLiteDatabase\n");
        s.append("import android.database.sqlite.SQLiteStatement\n");
        s.append("\n");
        s.append("import de.greenrobot.dao.AbstractDao\n");
        s.append("import de.greenrobot.dao.Property\n");
        s.append("import de.greenrobot.dao.internal.DaoConfig\n");
        s.append("\n");
        s.append("import ").append(applicationPackage).append(".model.").append(toClassName(table.getName())).append("\n");
        s.append("import java.util.*\n");
        s.append("\n");
        s.append("// THIS CODE IS GENERATED, DO NOT EDIT.\n");
        s.append("/**\n");
        s.append(" * DAO for table ").append(table.getName()).append(".\n");
        s.append(" */\n");
        s.append("class ").append(toClassName(table.getName())).append("Dao : AbstractDao<").append(toClassName(table.getName())).append(", Long> {\n");
        s.append("\n");
        s.append("    protected open var daoSession: DaoSession? = null\n");
        s.append("\n");
        s.append("    /**\n");
        s.append("     * Properties of entity ").append(toClassName(table.getName())).append(".<br></br>\n");
        s.append("     * Can be used for QueryBuilder and for referencing column names.\n");
        s.append("     */\n");
        s.append("    object Properties {\n");
        for (int i = 0; i < table.getProperties().size(); i++) {
            Property prop = table.getProperties().get(i);
            s.append("        val ").append(toClassName(prop.getName())).append(" = Property(").append(i).append(", ").append(getWrapperTypeName(prop)).append("::class.java, \"").append(prop.getName()).append("\", ").append(prop.isPrimaryKey() ? "true" : "false").append(", \"").append(prop.getName()).append("\")\n");
        }
        s.append("    }\n");
        s.append("\n");
        s.append("\n");
        s.append("    constructor(config: DaoConfig) : super(config) {}\n");
        s.append("\n");
        s.append("    constructor(config: DaoConfig, daoSession: DaoSession) : super(config, daoSession) {\n");
        s.append("        this.daoSession = daoSession\n");
        s.append("    }\n");
        s.append("\n");
        s.append("    /** @inheritdoc\n");
        s.append("     */\n");
        s.append("    override fun bindValues(stmt: SQLiteStatement, entity: ").append(toClassName(table.getName())).append(") {\n");
        s.append("        stmt.clearBindings()\n");
        s.append("\n");
        String to = "";
        String ob = "";
        String f = "";
        for (int i = 0; i < table.getProperties().size(); i++) {
            Property prop = table.getProperties().get(i);
            f = "";
            if (prop.getType().equals(PropertyTypeObject.File) || prop.getType().equals(PropertyTypeObject.Image)) {
                f = "";
            }
            s.append("        val ").append(toCamelCase(prop.getName())).append(" = entity.").append(getAccessorName(prop)).append(f).append("\n");
            to = prop.getType().equals(PropertyTypeObject.Long) || prop.getType().equals(PropertyTypeObject.Time) ? "L" : "";
            ob = prop.getType().equals(PropertyTypeObject.Double) ? ".0" : "";
            if (!prop.getType().equals(PropertyTypeObject.Bool)) {
                if (isObjectType(prop.getType())) {
                    s.append("        if (").append(toCamelCase(prop.getName())).append(" != null) {\n");
                } else {
                    s.append("        if (").append(toCamelCase(prop.getName())).append(" != 0").append(to).append(ob).append(") {\n");
                }
                String extra = "";
                if (prop.getType().equals(PropertyTypeObject.ENUM)) {
                    extra = ".ordinal";
                }
                if (prop.getType().equals(PropertyTypeObject.Date)) {
                    extra = ".time";
                }
                s.append("            stmt.bind").append(toBindType(getBoxedTypeName(prop, database.getType()))).append("(").append(i + 1).append(", ").append(toCamelCase(prop.getName())).append(extra).append(")\n");
                s.append("        }\n");
            } else {
                s.append("        if (").append(toCamelCase(prop.getName())).append(" != null) {\n");
                s.append("            stmt.bind").append(toBindType(getBoxedTypeName(prop, database.getType()))).append("(").append(i + 1).append(", if (").append(toCamelCase(prop.getName())).append(") 1").append(to).append(ob).append(" else 0").append(to).append(ob).append(")\n");
                s.append("        }\n");

            }
            s.append(" \n");
        }

        s.append("\n");
        s.append("    }\n");


        s.append("\n");
        s.append("    override fun attachEntity(entity: ").append(toClassName(table.getName())).append("?) {\n");
        s.append("        super.attachEntity(entity)\n");
        s.append("    }\n");
        s.append("\n");
        s.append("    /** @inheritdoc\n");
        s.append("     */\n");
        s.append("    public override fun readKey(cursor: Cursor, offset: Int): Long? {\n");
        s.append("        return if (cursor.isNull(offset + 0)) 0L else cursor.getLong(offset + 0)\n");
        s.append("    }\n");
        s.append("\n");
        s.append("    /** @inheritdoc\n");
        s.append("     */\n");
        s.append("    public override fun readEntity(cursor: Cursor, offset: Int): ").append(toClassName(table.getName())).append(" {\n");
        s.append("        val entity = ").append(toClassName(table.getName())).append("()\n");
        for (int i = 0; i < table.getProperties().size(); i++) {
            Property prop = table.getProperties().get(i);
            if (prop.getType().equals(PropertyTypeObject.Bool)) {
                s.append("        entity.").append(toCamelCase(prop.getName())).append(" = if(cursor.isNull(offset + ").append(i).append(")) null else cursor.getShort(offset + ").append(i).append(").toInt() != 0\n");
            } else if (prop.getType().equals(PropertyTypeObject.ENUM)) {
                s.append("        entity.").append(toCamelCase(prop.getName())).append(" = if(cursor.isNull(offset + ").append(i).append(")) 0 else cursor.getInt(offset + ").append(i).append(")\n");
            } else {
                f = "";
                if (prop.getType().equals(PropertyTypeObject.File) || prop.getType().equals(PropertyTypeObject.Image)) {
                    f = "";
                }
                ob = "cursor.get" + toCursorReadType(getBoxedTypeName(prop, database.getType())) + "(offset + " + i + ")";
                ob = prop.getType().equals(PropertyTypeObject.Date) ? " Date(" + ob + ")" : ob;
                s.append("        entity.").append(toCamelCase(prop.getName())).append(f).append(" = if( cursor.isNull(offset + ").append(i).append(")) ").append(defaultLiteral(prop)).append(" else ").append(ob).append("\n");
            }
        }
        s.append("        return entity\n");
        s.append("    }\n");
        s.append("\n");
        s.append("    /** @inheritdoc\n");
        s.append("     */\n");
        s.append("    public override fun readEntity(cursor: Cursor, entity: ").append(toClassName(table.getName())).append(", offset: Int) {\n");
        for (int i = 0; i < table.getProperties().size(); i++) {
            Property prop = table.getProperties().get(i);
            if (prop.getType().equals(PropertyTypeObject.Bool)) {
                s.append("        entity.").append(toCamelCase(prop.getName())).append(" = if(cursor.isNull(offset + ").append(i).append(")) null else cursor.getShort(offset + ").append(i).append(").toInt() != 0\n");
            } else if (prop.getType().equals(PropertyTypeObject.ENUM)) {
                s.append("        entity.").append(toCamelCase(prop.getName())).append(" = if(cursor.isNull(offset + ").append(i).append(")) 0 else cursor.getInt(offset + ").append(i).append(")\n");
            } else {
                f = "";
                if (prop.getType().equals(PropertyTypeObject.File) || prop.getType().equals(PropertyTypeObject.Image)) {
                    f = "";
                }
                ob = "cursor.get" + toCursorReadType(getBoxedTypeName(prop, database.getType())) + "(offset + " + i + ")";
                ob = prop.getType().equals(PropertyTypeObject.Date) ? " Date(" + ob + ")" : ob;
                s.append("        entity.").append(toCamelCase(prop.getName())).append(f).append(" = if( cursor.isNull(offset + ").append(i).append(")) ").append(defaultLiteral(prop)).append(" else ").append(ob).append("\n");
            }
        }
        s.append("    }\n");
        s.append("\n");
        s.append("    /** @inheritdoc\n");
        s.append("     */\n");
        s.append("    override fun updateKeyAfterInsert(entity: ").append(toClassName(table.getName())).append(", rowId: Long): Long? {\n");
        for (int i = 0; i < table.getProperties().size(); i++) {
            Property prop = table.getProperties().get(i);
            if (prop.isPrimaryKey()) {
                String capitalizedName = toClassName(prop.getName());
                if (prop.getType().equals(PropertyTypeObject.Int)) {
                    s.append("        entity.").append(toCamelCase(prop.getName())).append(" = rowId.toInt()\n");
                } else {
                    String conv = prop.getType().equals(PropertyTypeObject.Long) || prop.getType().equals(PropertyTypeObject.Time) ? "" : ".toInt()";
                    if (capitalizedName.startsWith("Is")) {
                        s.append("        entity.").append(toCamelCase(prop.getName()).substring(2)).append(" = rowId").append(conv).append("\n");
                    } else {
                        s.append("        entity.").append(toCamelCase(prop.getName())).append(" = rowId").append(conv).append("\n");
                    }
                }
                break;
            }
        }
        s.append("        return rowId\n");
        s.append("    }\n");
        s.append("\n");
        s.append("    /** @inheritdoc\n");
        s.append("     */\n");
        s.append("    public override fun getKey(entity: ").append(toClassName(table.getName())).append("?): Long? {\n");
        s.append("        return if (entity != null) {\n");
        boolean primKeyAvailable = false;
        for (int i = 0; i < table.getProperties().size(); i++) {
            Property prop = table.getProperties().get(i);
            if (prop.isPrimaryKey()) {
                primKeyAvailable = true;
                s.append("         return entity.").append(toCamelCase(prop.getName())).append(".toLong()\n");
                break;
            }
        }
        if (!primKeyAvailable) {
            s.append("            return null\n");
        }
        s.append("        } else {\n");
        s.append("            return null\n");
        s.append("        }\n");
        s.append("    }\n");
        s.append("\n");
        s.append("    /** @inheritdoc\n");
        s.append("     */\n");
        s.append("    override fun isEntityUpdateable(): Boolean {\n");
        s.append("        return true\n");
        s.append("    }\n");
        s.append("\n");
        s.append("\n");
        s.append("    fun saveOrUpdate(mItem: ").append(toClassName(table.getName())).append(") {\n");
        primKeyAvailable = false;
        for (int i = 0; i < table.getProperties().size(); i++) {
            Property prop = table.getProperties().get(i);
            if (prop.isPrimaryKey()) {
                primKeyAvailable = true;
                if (isObjectType(prop.getType())) {
                    s.append("        if(mItem.").append(toCamelCase(prop.getName())).append(" == null) {\n");
                } else {
                    s.append("        if(mItem.").append(toCamelCase(prop.getName())).append(" == 0) {\n");
                }
                s.append("            insert(mItem)\n");
                s.append("        } else {\n");
                s.append("            update(mItem)\n");
                s.append("        }\n");
                break;
            }
        }
        if (!primKeyAvailable) {
            s.append("            insert(mItem)\n");
        }
        s.append("    }\n");
        s.append("\n");
        s.append("    companion object {\n");
        s.append("\n");
        s.append("        val TABLENAME = \"").append(table.getName()).append("\"\n");
        s.append("\n");
        s.append("        /** Creates the underlying database table.  */\n");
        s.append("        fun createTable(db: SQLiteDatabase, ifNotExists: Boolean) {\n");
        s.append("            val constraint = if (ifNotExists) \"IF NOT EXISTS \" else \"\"\n");
        s.append("            db.execSQL(\"CREATE TABLE \" + constraint + \"'").append(table.getName()).append("' (\" + //\n");
        s.append("\n");
        for (int i = 0; i < table.getProperties().size(); i++) {
            Property prop = table.getProperties().get(i);
            s.append("                \"'").append(prop.getName()).append("' ").append(getSqlType(prop.getType()));
            s.append(" ");
            if (prop.isPrimaryKey()) {
                s.append("PRIMARY KEY ");
            }

            if (i < table.getProperties().size() - 1) {
                s.append(",");
            }
            s.append("\" ");
            s.append("+");
            s.append("// ").append(i).append(": ").append(prop.getName()).append("\n");
        }
        s.append("                    \");\")\n");
        s.append("        }\n");
        s.append("\n");
        s.append("        /** Drops the underlying database table.  */\n");
        s.append("        fun dropTable(db: SQLiteDatabase, ifExists: Boolean) {\n");
        s.append("            val sql = \"DROP TABLE \" + (if (ifExists) \"IF EXISTS \" else \"\") + \"'").append(table.getName()).append("'\"\n");
        s.append("            db.execSQL(sql)\n");
        s.append("        }\n");
        s.append("    }\n");
        s.append("}\n");

        File outputDir = new File(getJavaSourceDir(), "db");
        outputDir.mkdirs();

        File output = new File(outputDir, toClassName(table.getName()) + "Dao.kt");
        Files.write(Paths.get(output.toURI()), s.toString().getBytes());
    }

    private static String defaultLiteral(Property prop) {
        if (prop.getType().equals(PropertyTypeObject.Long) || prop.getType().equals(PropertyTypeObject.Time)) return "0L";
        if (prop.getType().equals(PropertyTypeObject.Int)) return "0";
        if (prop.getType().equals(PropertyTypeObject.Double)) return "0.0";
        return "null";
    }

    @Override
    protected ConfiguredTemplate createViewModel(File file, Table table) {
        return new ViewModelTemplate(toKotlinFile(file), table, isLegacyMode());
    }

    @Override
    protected ConfiguredTemplate createDetailFragment(File file, Table table) {
        return new DetailFragmentGenerator(toKotlinFile(file), table,
                isLegacyMode(), isMaterialUi(), isSideBarNavigation())
                .setDelegate(new KotlinDaoTemplate(applicationPackage));
    }

    @Override
    protected ConfiguredTemplate createLiveData(File file, Table table) {
        return new KotlinLiveDataWriter(toKotlinFile(file), table, isLegacyMode(), isMaterialUi())
                .setDelegate(new KotlinDaoLoadAllTemplate(applicationPackage));
    }

    @Override
    protected ConfiguredTemplate createListFragment(File file, Table table) {
        return new ListFragmentGenerator(toKotlinFile(file), table, isLegacyMode(), isMaterialUi())
                .setDelegate(new KotlinDaoTemplate(applicationPackage));
    }

    @Override
    protected final void writeApiRepository(Table table) throws IOException {
        if (isRetrofit() || isRestSimple()) {
            File outputDir = new File(getJavaSourceDir(), "repo");
            outputDir = new File(outputDir, "api");
            outputDir.mkdirs();
            File output = new File(outputDir, toClassName(table.getName()) + "DaoApiRepository.kt");
            new KotlinDaoImplGenerator(output, table, ".api", isLegacyMode(), output.getName())
                    .setPrefix(applicationPackage)
                    .setImports(stringResourceNames)
                    .setDelegate(new RetrofitBodyWriter())
                    .write();
        }
    }


    @Override
    protected final void writeDbRepository(Table table) throws IOException {
        File outputDir = new File(getJavaSourceDir(), "repo");
        outputDir = new File(outputDir, "db");
        outputDir.mkdirs();
        File output = new File(outputDir, toClassName(table.getName()) + "DaoDbRepository.kt");
        new KotlinDaoImplGenerator(output, table, ".db", isLegacyMode(), output.getName())
                .setPrefix(applicationPackage)
                .setImports(stringResourceNames)
                .setDelegate(new KotlinDaoWriter(isLegacyMode()))
                .write();

        outputDir = new File(getJavaSourceDir(), "repo");
        output = new File(outputDir, toClassName(table.getName()) + "DaoRepository.kt");
        new KotlinDaoRepositoryGenerator(output, table, ".db", isLegacyMode())
                .setPrefix(applicationPackage)
                .setImports(stringResourceNames)
                .setDelegate(new JavaDaoWriter(isLegacyMode()))
                .write();
    }

    @Override
    protected final FileTemplate createAppComponentWriter(File output) {
        return new KotlinAppComponentGenerator(output, applicationPackage);
    }

    @Override
    protected final FileTemplate createActivityModuleWriter(File output) {
        return new KotlinActivityModuleGenerator(output, database, applicationPackage);
    }

    @Override
    protected final FileTemplate createFragmentModuleWriter(File output) {
        return new KotlinFragmentModuleGenerator(output, database, applicationPackage);
    }

    @Override
    protected final FileTemplate createAppModuleWriter(File output) {
        return new KotlinAppModuleGenerator(output, database, applicationPackage);
    }

    @Override
    protected final FileTemplate createViewModelModuleWriter(File output) {
        return new ViewModelModuleKotlinGenerator(output, database, applicationPackage, isLegacyMode());
    }

    @Override
    protected final FileTemplate createAppInjectorWriter(File output) {
        return new ConverterTypeWriter(output, applicationPackage);
    }

    @Override
    protected final ConfiguredTemplate createViewModelKeyWriter(File output) {
        return new ViewModelKeyKotlinGenerator(output, applicationPackage, isLegacyMode());
    }

    @Override
    protected final InjectableGenerator createInjectorWriter(File output) {
        return new InjectableGenerator2(output, applicationPackage);
    }

    @Override
    protected final ConfiguredTemplate createDetailActivity(File file, Table table) {
        return new DetailActivityWriter(file, table, isMaterialUi())
                .setDelegate(new DaoDeleteTemplate(applicationPackage));
    }

    @Override
    protected final String getFileExtension() {
        return ".kt";
    }

    @Override
    protected final void writeEnumClasses(Table table, String packageName) throws IOException {
        for (Property prop : table.getProperties()) {
            if (prop.getType().equals(PropertyTypeObject.ENUM)) {
                String className = prop.getPropertyValueGroup().getName().replaceAll(" ", "_");
                className = capitalize(className);
                File outputDir = new File(getJavaSourceDir(), "model");
                outputDir.mkdirs();
                File file = new File(outputDir, className + ".kt");
                file.delete();
                file.createNewFile();
                StringBuilder s = new StringBuilder();
                if (packageName.length() > 0) {
                    s.append("package ").append(packageName).append(".model\n");
                }
                s.append("\n");
                String type = "";
                if (prop.getPropertyValueGroup().getPropertyValues().size() > 0) {
                    type = RoomAppGenerator.kotlinBoxedTypeOf(prop.getPropertyValueGroup().getPropertyValues().get(0).getType());
                }
                s.append("class ").append(className).append(" internal constructor(val field: ").append(type).append(") {\n");
                s.append("    companion object {\n");
                for (int i = 0; i < prop.getPropertyValueGroup().getPropertyValues().size(); i++) {
                    PropertyValue pv = prop.getPropertyValueGroup().getPropertyValues().get(i);
                    s.append("        val ").append(pv.getName().replaceAll(" ", "_")).append(" = ").append(className);
                    if (pv.getType().equals(PropertyTypeObject.String) || pv.getType().equals(PropertyTypeObject.String)
                            || pv.getType().equals(PropertyTypeObject.Text) || pv.getType().equals(PropertyTypeObject.Char)) {
                        s.append("(\"").append(String.valueOf(pv.getValue()).replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$")).append("\")\n");
                    } else if (pv.getType().equals(PropertyTypeObject.Double) || pv.getType().equals(PropertyTypeObject.Int)
                            || pv.getType().equals(PropertyTypeObject.Time) || pv.getType().equals(PropertyTypeObject.Long)) {
                        s.append("(").append(pv.getValue()).append(")\n");
                    }
                }
                s.append("   }\n");
                s.append("}\n");
                Files.write(Paths.get(file.toURI()), s.toString().getBytes());
            }
        }
    }

}
