package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.server.obf.gen.android.AndroidDetailFragmentGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.FactoryWriter;
import com.taltarex.generatorapp.server.obf.gen.android.ListActivityGenerator2;
import com.taltarex.generatorapp.server.obf.gen.android.ListActivitySourceGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.ListFragmentGenerator2;
import com.taltarex.generatorapp.server.obf.gen.android.ViewModelWriter;
import com.taltarex.generatorapp.server.obf.gen.dao.JavaDaoImplGenerator;
import com.taltarex.generatorapp.server.obf.gen.dao.JavaDaoRepositoryGenerator;
import com.taltarex.generatorapp.server.obf.gen.dao.JavaDaoWriter;
import com.taltarex.generatorapp.server.obf.gen.gradle.ArchDependencyEditor;
import com.taltarex.generatorapp.server.obf.gen.gradle.GradleUpdater;
import com.taltarex.generatorapp.server.obf.gen.writers.mappers.ContextInjector;
import com.taltarex.generatorapp.server.obf.gen.writers.mappers.DataSourceInjector;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class RoomCodeGenerator extends AndroidAppGenerator {

	public RoomCodeGenerator(Database database, File sourceDir, List<PlatformProperty> properties, Task task) {
		super(database, sourceDir, properties, task);
	}

	@Override
	protected ConfiguredTemplate createDetailFragment(File sourceFile, Table table) {
		return new AndroidDetailFragmentGenerator(sourceFile, table, isLegacyMode(), isMaterialUi());
	}

	@Override
	protected ConfiguredTemplate createListActivity(File sourceFile, Table table) {
		if (isPagingApi()) {
			return new ListActivityGenerator2(sourceFile, table, isLegacyMode(), isMaterialUi())
					.setDelegate(new ContextInjector(applicationPackage, isLegacyMode()));
		}
		else {
			return new ListActivitySourceGenerator(sourceFile, table, isLegacyMode(), isMaterialUi())
					.setDelegate(new ContextInjector(applicationPackage, isLegacyMode()));
		}
	}

	@Override
	protected ConfiguredTemplate createListFragment(File sourceFile, Table table) {
		if (isPagingApi()) {
			return new ListFragmentGenerator2(sourceFile, table, isLegacyMode(), isMaterialUi())
					.setDelegate(new DataSourceInjector(applicationPackage, isLegacyMode()));
		}
		else {
			return new FactoryWriter(sourceFile, table, isLegacyMode(), isMaterialUi())
					.setDelegate(new DataSourceInjector(applicationPackage, isLegacyMode()));
		}
	}

	@Override
	protected void writeDbRepository(Table table) throws IOException {
		File repoDir = new File(getJavaSourceDir(), "repo");
		File dbRepoDir;
		(dbRepoDir = new File(repoDir, "db")).mkdirs();

		// ADD FULL DAO
		File daoDbFile = new File(dbRepoDir, toClassName(table.getName()) + "DaoDbRepository" + getFileExtension());
		new JavaDaoImplGenerator(daoDbFile, table, ".db", isLegacyMode())
				.setPrefix(applicationPackage)
				.setImports(stringResourceNames)
				.setDelegate(new JavaDaoWriter(isLegacyMode())
						.setPaging(isPagingApi()))
				.write();

		// adds repository
		File daoRepoFile = new File(repoDir, toClassName(table.getName()) + "DaoRepository" + getFileExtension());
		new JavaDaoRepositoryGenerator(daoRepoFile, table, ".db", isLegacyMode())
				.setPrefix(applicationPackage)
				.setImports(stringResourceNames)
				.setDelegate(new JavaDaoWriter(isLegacyMode()))
				.write();
	}

	@Override
	protected final void writeDaoSession() {
		/** nothing to do here, it is not DaoSession. */
	}

	@Override
	protected void writeDao(Table table) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("package ").append(applicationPackage).append(".db;\n\n");
		if (table.containsDate()) {
			sb.append("import java.util.Date;\n");
		}

		sb.append("import java.util.List;\n");
		sb.append("import java.util.ArrayList;\n");
		sb.append("\n");
		sb.append("import android.content.Context;\n");

		if (isLegacyMode()) {
			sb.append("import android.arch.lifecycle.*;\n");
			sb.append("import android.arch.persistence.room.*;\n");
		}
		else {
			sb.append("import androidx.lifecycle.*;\n");
			sb.append("import androidx.room.*;\n");
		}

		if (isPagingApi()) {
			sb.append(isLegacyMode() ? "import android.arch.paging.DataSource;\n" : "import androidx.paging.DataSource;\n");
		}

		sb.append("\n");

		sb.append("import ").append(applicationPackage).append(".model.").append(toClassName(table.getName())).append(";\n");
		sb.append("\n");
		sb.append("// THIS CODE IS GENERATED, DO NOT EDIT.\n");
		sb.append("/** \n");
		sb.append("import android.arch.paging.DataSource;\n");
		sb.append("\n");
		sb.append("// THIS CODE IS GENERATED, DO NOT EDIT.\n");

		sb.append("\n");
		sb.append("/**\n");
		sb.append(" * DAO for table ").append(table.getName()).append(".\n");
		sb.append(" */\n");
		sb.append("@Dao\n");
		sb.append("public interface ").append(toClassName(table.getName())).append("Dao {\n\n");

		// queries
		if (isPagingApi()) {
			sb.append("    @Query(\"SELECT * FROM ").append(escapeName(table.getName())).append("\")\n");
			sb.append("    public DataSource.Factory<Integer, ").append(toClassName(table.getName())).append("> loadAll").append(toClassName(table.getName())).append("sDS();\n");
		}

		sb.append("\n    @Query(\"SELECT * FROM ").append(escapeName(table.getName())).append("\")\n");
		sb.append("    public LiveData<List<").append(toClassName(table.getName())).append(">> loadAll").append(toClassName(table.getName())).append("s();\n");

		sb.append("\n    @Query(\"SELECT * FROM ").append(escapeName(table.getName())).append("\")\n");
		sb.append("    public List<").append(toClassName(table.getName())).append("> loadAll").append(toClassName(table.getName())).append("sSync();\n\n");

		sb.append("\n    @Query(\"SELECT * FROM ").append(escapeName(table.getName())).append(" LIMIT :offset, :limit\")\n");
		sb.append("    public List<").append(toClassName(table.getName())).append("> loadAll").append(toClassName(table.getName())).append("sSync(long offset, long limit);\n");

		// Insert.
		sb.append("\n    @Insert(onConflict = OnConflictStrategy.REPLACE)\n");
		sb.append("    public List<Long> insert").append(toClassName(table.getName())).append("s(").append(toClassName(table.getName())).append("... ").append(toCamelCase(table.getName())).append(")");
		sb.append(";\n");

		sb.append("\n    @Update\n");
		sb.append("    public void update").append(toClassName(table.getName())).append("s(").append(toClassName(table.getName())).append("... ").append(toCamelCase(table.getName())).append(");\n");

		sb.append("\n    @Delete\n");
		sb.append("    public void delete").append(toClassName(table.getName())).append("s(").append(toClassName(table.getName())).append("... ").append(toCamelCase(table.getName())).append(");\n");

		sb.append("}\n");

		File dbDir = new File(getJavaSourceDir(), "db");
		dbDir.mkdirs();
		File targetFile = new File(dbDir, toClassName(table.getName()) + "Dao.java");
		Files.write(Paths.get(targetFile.toURI()), sb.toString().getBytes());
	}

	@Override
	protected final ConfiguredTemplate createViewModel(File sourceFile, Table table) {
		return new ViewModelWriter(sourceFile, table, isLegacyMode()).setPaged(isPagingApi());
	}

	@Override
	protected void writeViewModelAndLiveData(Table table) throws IOException {
		File dir = getTableUiDir(table);

		File vmFile = new File(dir, toClassName(table.getName()) + "ViewModel.java");
		ConfiguredTemplate vmTemplate = createViewModel(vmFile, table);

		// write view model
		vmTemplate.setPrefix(applicationPackage).write();
	}

	@Override
	protected void writeDaoMaster() throws IOException {
		File dbdir = new File(getJavaSourceDir(), "db");
		dbdir.mkdirs();

		StringBuilder sb = new StringBuilder();
		sb.append("package ").append(applicationPackage).append(".db;\n\n");
		sb.append(isLegacyMode() ? "import android.arch.persistence.room.TypeConverter;\n" : "import androidx.room.TypeConverter;\n").append("\n");
		sb.append("import java.util.Date;\n").append("\n");
		sb.append("public class Converters {\n");
		sb.append("    @TypeConverter\n").append("    public static Date fromTimestamp(Long value) {\n");
		sb.append("        return value == null ? null : new Date(value);\n");
		sb.append("    }\n").append("\n").append("    @TypeConverter\n");
		sb.append("    public static Long dateToTimestamp(Date date) {\n");
		sb.append("        return date == null ? null : date.getTime();\n").append("    }\n");
		sb.append("}\n");

		File converterFile = new File(dbdir, "Converters.java");
		Files.write(Paths.get(converterFile.toURI()), sb.toString().getBytes());

		sb = new StringBuilder();
		sb.append("package ").append(applicationPackage).append(".db;\n\n");
		sb.append("import ").append(applicationPackage).append(".App;\n");
		sb.append(isLegacyMode() ? "import android.arch.persistence.room.*;\n" : "import androidx.room.*;\n");
		sb.append("import android.content.Context;\n");

		for (Table m : database.getTables()) {
			sb.append("import ").append(applicationPackage).append(".model.").append(toClassName(m.getName())).append(";\n");
		}

		sb.append(isLegacyMode() ? "@android.arch.persistence.room.Database(entities = {" : "@androidx.room.Database(entities = {");
		for (Table m : database.getTables()) {
			sb.append(toClassName(m.getName())).append(".class, ");
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.deleteCharAt(sb.length() - 1);
		sb.append("}, version = 1, exportSchema = false)\n");
		sb.append("@TypeConverters({Converters.class})\n");
		sb.append("public abstract class ").append(toClassName(database.getName())).append("Database extends RoomDatabase {\n\n");

		sb.append("        public static final boolean ENABLE_PLACEHOLDERS = false;\n");
		sb.append("        public static final int PAGE_SIZE = 10;\n");

		sb.append("\t\t   private static ").append(toClassName(database.getName())).append("Database INSTANCE;\n\n");

		//Now build instance
		sb.append("    public static ").append(toClassName(database.getName())).append("Database getDatabase() {\n");
		sb.append("        if (INSTANCE == null) {\n");
		sb.append("            INSTANCE =\n");
		sb.append("                    Room.databaseBuilder(App.instance(), ").append(toClassName(database.getName()));
		sb.append("Database.class, \"").append(toClassName(database.getName())).append(".db\")\n");
		sb.append("                            .build();\n");
		sb.append("        }\n").append("        return INSTANCE;\n").append("    }\n\n");

		for (Table m: database.getTables()) {
			sb.append("    public abstract ").append(toClassName(m.getName())).append("Dao ").append(toCamelCase(m.getName())).append("Dao();\n");
		}

		sb.append("}\n");

		File targetFile = new File(dbdir, toClassName(database.getName()) + "Database.java");
		Files.write(Paths.get(targetFile.toURI()), sb.toString().getBytes());
	}

	@Override
	protected void writeModel(Table table) throws IOException {
		StringBuilder sb = new StringBuilder();
		int nPKs = 0;

		for (Property p: table.getProperties()) {
			if (p.isPrimaryKey()) {
				nPKs++;
			}
		}

		String packageName = applicationPackage + ".model";
		String className = escapeName(toClassName(table.getName()));

		if (packageName.length() > 0) {
			sb.append("package ").append(packageName).append(";\n");
		}

		sb.append("import java.io.Serializable;\n");

		// add import to support dates
		if (table.containsDate()) {
			sb.append("\n").append("import java.util.Date;\n").append("\n");
		}

		// any dependency mode other than "Legacy" uses androidx
		if (this.dependencyMode != null && !this.dependencyMode.equals("Legacy")) {
			sb.append("\n").append("import androidx.room.*;\n").append("\n");
		}
		else {
			sb.append("\n").append("import android.arch.persistence.room.*;\n").append("\n");
		}

		sb.append("import java.util.List;\n").append("import java.util.ArrayList;\n").append("import java.util.Arrays;\n");

		/** Add entity to table SQLite */
		sb.append("@Entity(tableName = \"").append(escapeName(table.getName())).append("\"");
		if (nPKs > 1) {
			sb.append(", primaryKeys = {");
			for (Property p: table.getProperties()) {
				if (p.isPrimaryKey()) {
					sb.append("\"").append(p.getName()).append("\", ");
				}
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.append("}");
		}
		sb.append(")\n").append("public class ").append(className).append(" implements Serializable{\n\n");

		/** Properties definition */
		for (Property p: table.getProperties()) {
			if (p.isPrimaryKey() && nPKs == 1) {
				sb.append("\t@PrimaryKey");
				if (p.isAutoincrement()) {
					sb.append("(autoGenerate = true)");
				}
				sb.append("\n");
			}
			sb.append("\t@ColumnInfo(name = \"").append(p.getName()).append("\")\t" + "private ");
			sb.append(javaTypeOf(p));
			sb.append(toCamelCase(p.getName())).append(";\n");
			if (p.getType().equals(PropertyTypeObject.File) || p.getType().equals(PropertyTypeObject.Image)) {
				sb.append("\t@ColumnInfo(name = \"").append(p.getName()).append("_str\")\tprivate String ");
				sb.append(toCamelCase(p.getName())).append("Str;\n");
			}
		}

		for (Table m: table.getManyToOneReferences()) {
			sb.append("\t@Ignore\t" + "private ");
			sb.append(toClassName(m.getName())).append(" ");
			sb.append(toCamelCase(m.getName())).append(";\n");
		}

		for (Table m: table.getOneToManyReferences()) {
			sb.append("\t@Ignore\t" + "private List<");
			sb.append(toClassName(m.getName())).append("> ");
			sb.append(pluralizeAs(m.getName(), false)).append(" = " + "new ArrayList<");
			sb.append(toClassName(m.getName())).append(">();\n");

			sb.append("\t@Ignore\t" + "private long ").append("count").append(toClassName(m.getName()));
			sb.append(" = 0l ;\n");
		}

		sb.append("\n");

		for (Table m: table.getManyToOneReferences()) {
			sb.append("\tpublic void set")
					.append(toClassName(m.getName()));
			sb.append("(")
					.append(toClassName(m.getName()))
					.append(" ")
					.append(toCamelCase(m.getName()))
					.append(") {\n");
			sb.append("\t\tthis.").append(toCamelCase(m.getName())).append(" = ")
					.append(toCamelCase(m.getName()))
					.append(";\n")
					.append("\t}\n\n");

			sb.append("\tpublic ")
					.append(toClassName(m.getName())).append(" get")
					.append(toClassName(m.getName()))
					.append("() {\n");
			sb.append("\t\treturn ").append(toCamelCase(m.getName())).append(";\n").append("\t}\n\n");
		}

		for (Table m: table.getOneToManyReferences()) {
			sb.append("\tpublic void set").append(pluralizeAs(m.getName(), true));
			sb.append("(List<").append(toClassName(m.getName())).append("> ");
			sb.append(toCamelCase(m.getName())).append(") {\n");
			sb.append("\t\tthis.").append(pluralizeAs(m.getName(), false)).append(" = ");
			sb.append(toCamelCase(m.getName())).append(";\n");
			sb.append("\t}\n\n");

			sb.append("\tpublic List<").append(toClassName(m.getName())).append("> get");
			sb.append(pluralizeAs(m.getName(), true)).append("() {\n");
			sb.append("\t\treturn ").append(pluralizeAs(m.getName(), false)).append(";\n");
			sb.append("\t}\n\n");

			// count getters and setters
			sb.append("\tpublic void setCount").append(toClassName(m.getName()));
			sb.append("(long ").append("count").append(toClassName(m.getName())).append(") {\n");
			sb.append("\t\tthis.").append("count").append(toClassName(m.getName())).append(" = ");
			sb.append("count").append(toClassName(m.getName())).append(";\n");
			sb.append("\t}\n\n");

			sb.append("\tpublic long getCount").append(toClassName(m.getName())).append("() {\n");
			sb.append("\t\treturn ").append("count").append(toClassName(m.getName())).append(";\n");
			sb.append("\t}\n\n");
		}

		for (Property p: table.getProperties()) {
			sb.append("\tpublic void set").append(stripIsPrefix(toClassName(p.getName())));
			sb.append("(").append(javaTypeOf(p)).append(toCamelCase(p.getName())).append(") {\n");
			sb.append("\t\tthis.").append(toCamelCase(p.getName())).append(" = ");
			sb.append(toCamelCase(p.getName())).append(";\n");
			sb.append("\t}\n\n");

			sb.append("\tpublic ").append(javaTypeOf(p)).append(getAccessorName(p)).append("() {\n");
			sb.append("\t\treturn ").append(toCamelCase(p.getName())).append(";\n");
			sb.append("\t}\n\n");

			// build extra field
			if (p.getType().equals(PropertyTypeObject.File) || p.getType().equals(PropertyTypeObject.Image)) {
				sb.append("\tpublic void set").append(stripIsPrefix(toClassName(p.getName())));
				sb.append("Str(String ").append(toCamelCase(p.getName())).append("Str) {\n");
				sb.append("\t\tthis.").append(toCamelCase(p.getName())).append("Str = ");
				sb.append(toCamelCase(p.getName())).append("Str;\n");
				sb.append("\t}\n\n");

				sb.append("\tpublic String ").append(getAccessorName(p)).append("Str() {\n");
				sb.append("\t\treturn ").append(toCamelCase(p.getName())).append("Str;\n");
				sb.append("\t}\n\n");
			}
		}

		/** write hashCode, equals and toString */
		sb.append("\n");
		sb.append("\t@Override\n");
		sb.append("\tpublic int hashCode() {\n");
		sb.append("\t\tfinal int prime = 31;\n");
		sb.append("\t\tint result = 1;\n");
		sb.append("\t\tlong temp;\n");
		for (Property p: table.getProperties()) {
			if (p.isPrimaryKey()) {
				// grouped by the ordinal of the property type
				switch (p.getType().ordinal()) {
					case 0:
						sb.append("result = prime * result + (").append(toCamelCase(p.getName())).append(" ? 1231 : 1237);\n");
						break;
					case 1:
						sb.append("\t\tresult = prime * result + ").append(toCamelCase(p.getName())).append(";\n");
						break;
					case 2:
					case 11:
						sb.append("\t\tresult = prime * result + (int) (").append(toCamelCase(p.getName()));
						sb.append(" ^ (").append(toCamelCase(p.getName())).append(" >>> 32));\n");
						break;
					case 3:
						sb.append("\t\t\t\t\t\ttemp = Double.doubleToLongBits(").append(toCamelCase(p.getName())).append(");\n");
						sb.append("\t\t\t\t\t\tresult = prime * result + (int) (temp ^ (temp >>> 32));\n");
						break;
					case 4:
					case 5:
					case 6:
					case 7:
					case 12:
						sb.append("result = prime * result + ((").append(toCamelCase(p.getName())).append(" == null) ? 0 : ");
						sb.append(toCamelCase(p.getName())).append(".hashCode());\n");
						break;
					case 8:
					case 9:
						sb.append("result = prime * result + Arrays.hashCode(").append(toCamelCase(p.getName())).append(");\n");
						break;
				}
			}
		}

		sb.append("\t\treturn result;\n");
		sb.append("\t}\n");
		sb.append("\n");
		sb.append("\t@Override\n");
		sb.append("\tpublic boolean equals(Object obj) {\n");
		sb.append("\t\tif (this == obj)\n");
		sb.append("\t\t\treturn true;\n");
		sb.append("\t\tif (obj == null)\n");
		sb.append("\t\t\treturn false;\n");
		sb.append("\t\tif (getClass() != obj.getClass())\n");
		sb.append("\t\t\treturn false;\n");
		sb.append("\t\t").append(className).append(" other = (").append(className).append(") obj;\n");

		/* write equal */
		for (Property p: table.getProperties()) {
			if (p.isPrimaryKey()) {
				switch (p.getType().ordinal()) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 11:
						sb.append("\t\tif (").append(toCamelCase(p.getName())).append(" != other.").append(toCamelCase(p.getName())).append(")\n");
						sb.append("\t\t\t\treturn false;\n");
						break;
					case 8:
					case 9:
						sb.append("\tif (!Arrays.equals(").append(toCamelCase(p.getName()));
						sb.append(", other.").append(toCamelCase(p.getName())).append("))\n");
						sb.append("\t\t return false;\n");
						break;
					case 4:
					case 5:
					case 6:
					case 7:
					case 12:
						sb.append(" if (").append(toCamelCase(p.getName()));
						sb.append(" == null) {\n");
						sb.append("\t\t\t if (other.").append(toCamelCase(p.getName())).append(" != null)\n");
						sb.append("\t\t\t return false;\n");
						sb.append("\t\t\t } else if (!").append(toCamelCase(p.getName()));
						sb.append(".equals(other.").append(toCamelCase(p.getName())).append("))\n");
						sb.append("\t\t\t return false;\n");
						break;
				}
			}
		}

		sb.append("\t\treturn true;\n");
		sb.append("\t}\n");

		sb.append("\t@Override\n");
		sb.append("\tpublic String toString() {\n");
		sb.append("\t\tStringBuilder builder = new StringBuilder();\n");
		sb.append(" builder.append(\"").append(className).append(" [\");\n");
		for (Property p: table.getProperties()) {
			sb.append(" builder.append(\", ").append(toCamelCase(p.getName())).append("=\");\n");
			sb.append(" builder.append(").append(toCamelCase(p.getName())).append(");\n");
		}
		sb.append(" builder.append(\"]\");\n");
		sb.append("\t\treturn builder.toString();\n");
		sb.append("\t}\n");
		sb.append("}\n");

		File modelDir = new File(getJavaSourceDir(), "model");
		modelDir.mkdirs();
		File modelFile = new File(modelDir, className + ".java");
		Files.write(Paths.get(modelFile.toURI()), sb.toString().getBytes());

		/** write enums */
		writeEnumClasses(table, applicationPackage);
	}

	@Override
	protected void writeGradleFiles() throws IOException {
		GradleUpdater gradleUpdater = new GradleUpdater(sourceDir, getFileExtension())
				.setRetrofit(this.isRetrofit())
				.setUiMode(uiMode)
				.setEditor(new ArchDependencyEditor(this.isLegacyMode(), isPagingApi()))
				.setUseSupportLibrary(this.isLegacyMode());
		gradleUpdater.updateBuildGradle();
	}

	/* XXX: Helper functions */
	public static String escapeName(String in) {
		String res = in;
		if (res.equals("table")) {
			res = "table1";
		} else if (res.equals("database")) {
			res = "database1";
		}
		else if (res.equals("App")) {
			res = "App1";
		}
		else if (res.equals("when")) {
			res = "when1";
		}
		return res.replaceAll(" ", "_");
	}

	public final boolean isPagingApi() {
		if (pagingMode != null && pagingMode.contentEquals("PagingAPI")) {
			return true;
		}
		else {
			return false;
		}
	}
}
