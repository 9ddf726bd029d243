package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.template2.ConfiguredTemplate;
import com.taltarex.generatorapp.server.obf.gen.template2.DaggerModuleGenerator;
import com.taltarex.generatorapp.server.obf.gen.template2.QueryResultWriter;
import com.taltarex.generatorapp.server.obf.gen.template2.RestResultJavaGenerator;
import com.taltarex.generatorapp.server.obf.gen.template2.PackageLineGenerator;
import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;
import com.taltarex.generatorapp.server.obf.gen.android.JavaActionsListenerGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.JavaAdapterGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.DetailActivityGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.AndroidDetailFragmentGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.ListActivitySourceGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.FactoryWriter;
import com.taltarex.generatorapp.server.obf.gen.android.JavaLiveDataWriter;
import com.taltarex.generatorapp.server.obf.gen.android.JavaItemActionsListenerGenerator;
import com.taltarex.generatorapp.server.obf.gen.android.ViewModelWriter;
import com.taltarex.generatorapp.server.gen.di.JavaActivityModuleGenerator;
import com.taltarex.generatorapp.server.gen.di.JavaAppComponentGenerator;
import com.taltarex.generatorapp.server.gen.di.AppInjectorGenerator;
import com.taltarex.generatorapp.server.gen.di.JavaAppModuleGenerator;
import com.taltarex.generatorapp.server.gen.di.JavaFragmentModuleGenerator;
import com.taltarex.generatorapp.server.gen.di.InjectableGenerator;
import com.taltarex.generatorapp.server.gen.di.ViewModelKeyJavaGenerator;
import com.taltarex.generatorapp.server.gen.di.ViewModelModuleJavaGenerator;
import com.taltarex.generatorapp.server.obf.gen.gradle.GradleUpdater;
import com.taltarex.generatorapp.server.obf.gen.template.dao.DaoDeleteTemplate;
import com.taltarex.generatorapp.server.obf.gen.template.dao.FinalDaoDeleteTemplate;
import com.taltarex.generatorapp.server.obf.gen.template.dao.DaoLoadAllTemplate;
import com.taltarex.generatorapp.server.obf.gen.dao.ApiDataSource;
import com.taltarex.generatorapp.server.obf.gen.dao.JavaBaseDaoRepositoryGenerator;
import com.taltarex.generatorapp.server.obf.gen.dao.JavaDaoRepositoryGenerator;
import com.taltarex.generatorapp.server.obf.gen.dao.JavaDaoImplGenerator;
import com.taltarex.generatorapp.server.obf.gen.dao.JavaDaoWriter;
import com.taltarex.generatorapp.server.obf.gen.stub.EmptyFileGenerator;
import com.taltarex.generatorapp.server.obf.gen.stub.BlankFileGenerator;
import com.taltarex.generatorapp.server.gen.codetemplate.EnvGenerator;
import com.taltarex.generatorapp.server.gen.codetemplate.FlavorEnvGenerator;
import com.taltarex.generatorapp.server.gen.codetemplate.ServiceSourceGenerator;
import com.taltarex.generatorapp.server.gen.codetemplate.JavaRetrofitServiceGenerator;
import com.taltarex.generatorapp.server.gen.codetemplate.ServicesWriter;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AndroidAppGenerator extends JavaEntityGenerator2 {

	protected String applicationPackage;
	protected String uiMode;
	private String restMode;
	protected String pagingMode;
	private String dependencyInjection;
	private String testingIncluded;
	private String generateExtIfNotExist;
	private String navigationMode;
	protected String dependencyMode;
	protected String dataTransformerMode;



	protected String getFileExtension() {
		return ".java";
	}

	protected Set<String> stringResourceNames = new HashSet<>();


	public AndroidAppGenerator(Database database, File sourceDir, List<PlatformProperty> platformProperties, Task task) {
		super(database, sourceDir, task);

		applicationPackage = findPlatformValue("applicationPackage", platformProperties);
		uiMode = findPlatformValue("switchUIMode", platformProperties);
		restMode = findPlatformValue("switchREST", platformProperties);
		pagingMode = findPlatformValue("switchPagingMode", platformProperties);
		dependencyInjection = findPlatformValue("isDependencyInjection", platformProperties);
		testingIncluded = findPlatformValue("isTestingIncluded", platformProperties);
		generateExtIfNotExist = findPlatformValue("isGenerateExtIfNotExist", platformProperties);
		dependencyMode = findPlatformValue("switchDependencyMode", platformProperties);
		dataTransformerMode = findPlatformValue("switchDataTransformerMode", platformProperties);
		navigationMode = findPlatformValue("switchNavigationMode", platformProperties);
	}

	protected final boolean isSideBarNavigation(){
		if(navigationMode != null && navigationMode.equals("SideBar/NavigationDrawer"))
			return true;
		return false;
	}




	protected final File getTableUiDir(Table table) {
		File javaDir = getJavaSourceDir();
		File uiDir = new File(javaDir, "ui");
		File tableDir = new File(uiDir, toCamelCase(table.getName()));
		tableDir.mkdirs();
		return tableDir;
	}

	private File getTableExtDir(Table table) {
		File javaDir = getJavaSourceDir();
		File uiDir = new File(javaDir, "ui");
		File uiExtDir = new File(uiDir, "ext");
		File tableDir = new File(uiExtDir, toCamelCase(table.getName()));
		tableDir.mkdirs();
		return tableDir;
	}

	protected final File getJavaSourceDir() {
		StringBuilder path = new StringBuilder();
		if(!sourceDir.getName().equals("app")) {
			File[] files = sourceDir.listFiles();
			if(files != null) {
				for (File file : files) {
					if (file.getName().equals("app")) {
						path.append("app").append(File.separatorChar);
						break;

					} else if (file.getName().equals("mobile")) {
						path.append("mobile").append(File.separatorChar);
						break;
					}
				}
			}
		}
		path.append("src")
			.append(File.separatorChar)
			.append("main")
			.append(File.separatorChar)
			.append("java")
			.append(File.separatorChar);
		if (applicationPackage != null) {
			for (int i = 0; i < applicationPackage.length(); i++) {
				if (applicationPackage.charAt(i) == '.') {
					path.append(File.separatorChar);
				} else {
					path.append(applicationPackage.charAt(i));
				}
			}
		}
		File javaDir = new File(sourceDir, path.toString());
		javaDir.mkdirs();
		return javaDir;
	}

	private File getResDir() {
		StringBuilder path = new StringBuilder();
		File[] files = sourceDir.listFiles();
		if(files != null) {
			for(File file : files){
				if(file.getName().equals("app")){
					path.append("app").append(File.separatorChar);
					break;

				}else if(file.getName().equals("mobile") ){
					path.append("mobile").append(File.separatorChar);
					break;
				}
			}
		}

		path.append("src")
				.append(File.separatorChar)
				.append("main")
				.append(File.separatorChar)
				.append("res")
				.append(File.separatorChar);
		File resDir = new File(sourceDir, path.toString());
		return resDir;
	}

	@Override
	public final BasicGenerator generate()  throws IOException {
		File diDir = new File(getJavaSourceDir(), "di");
		diDir.mkdirs();
		if(database.getTables().size() > 0){



			for(Table table : database.getTables())
				table.setDatabase(database);

			File snippetsFile = new File(diDir, "Snippets.txt");
			new DaggerModuleGenerator(snippetsFile, database.getTables().get(0)).write();

		}
		writeIoUtil();


		StringBuilder values_w900dp_values_xml = new StringBuilder();
		values_w900dp_values_xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		values_w900dp_values_xml.append("<resources>\n");
		values_w900dp_values_xml.append("    <bool name=\"isTablet\">true</bool>\n");
		values_w900dp_values_xml.append("</resources>\n");
		File values_w900dp_dir = new File(getResDir(), "values-w900dp");
		values_w900dp_dir.mkdirs();
		File values_w900dp_values_file = new File(values_w900dp_dir, "values.xml");
		Files.write(Paths.get(values_w900dp_values_file.toURI()), values_w900dp_values_xml.toString().getBytes());


		StringBuilder valuesSwLandXml = new StringBuilder();
		valuesSwLandXml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		valuesSwLandXml.append("<resources>\n");
		valuesSwLandXml.append("    <bool name=\"isTablet\">true</bool>\n");
		valuesSwLandXml.append("</resources>\n");
		File valuesSwLandDir = new File(getResDir(), "values-sw600dp-land");
		valuesSwLandDir.mkdirs();
		File valuesSwLandFile = new File(valuesSwLandDir, "values.xml");
		Files.write(Paths.get(valuesSwLandFile.toURI()), valuesSwLandXml.toString().getBytes());


		StringBuilder valuesXml = new StringBuilder();
		valuesXml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		valuesXml.append("<resources>\n");
		valuesXml.append("    <bool name=\"isTablet\">false</bool>\n");
		valuesXml.append("</resources>\n");
		File valuesDir = new File(getResDir(), "values");
		valuesDir.mkdirs();
		File valuesFile = new File(valuesDir, "values.xml");
		Files.write(Paths.get(valuesFile.toURI()), valuesXml.toString().getBytes());

		writeActionsListener();

		writeAppClass();
		writeDaoMaster();
		writeDaoSession();
		writeBaseDaoRepository();

		if(isGenerateExt() && isSideBarNavigation()) {

			writeMainActivity();

			//SIDEBAR LAYOUTS
			{
				StringBuilder activity_main_xml = new StringBuilder();
				activity_main_xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
				activity_main_xml.append("<androidx.drawerlayout.widget.DrawerLayout\n");
				activity_main_xml.append("        xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");
				activity_main_xml.append("        xmlns:app=\"http://schemas.android.com/apk/res-auto\"\n");
				activity_main_xml.append("        xmlns:tools=\"http://schemas.android.com/tools\"\n");
				activity_main_xml.append("        android:id=\"@+id/drawer_layout\"\n");
				activity_main_xml.append("        android:layout_width=\"match_parent\"\n");
				activity_main_xml.append("        android:layout_height=\"match_parent\"\n");
				activity_main_xml.append("        android:fitsSystemWindows=\"true\"\n");
				activity_main_xml.append("        tools:openDrawer=\"start\">\n");
				activity_main_xml.append("\n");
				activity_main_xml.append("    <include\n");
				activity_main_xml.append("            layout=\"@layout/app_bar_main\"\n");
				activity_main_xml.append("            android:layout_width=\"match_parent\"\n");
				activity_main_xml.append("            android:layout_height=\"match_parent\"/>\n");
				activity_main_xml.append("    <com.google.android.material.navigation.NavigationView\n");
				activity_main_xml.append("        android:id=\"@+id/nav_view\"\n");
				activity_main_xml.append("        android:layout_width=\"wrap_content\"\n");
				activity_main_xml.append("        android:layout_height=\"match_parent\"\n");
				activity_main_xml.append("        android:layout_gravity=\"start\"\n");
				activity_main_xml.append("        android:fitsSystemWindows=\"true\"\n");
				activity_main_xml.append("        app:headerLayout=\"@layout/nav_header_main\"\n");
				activity_main_xml.append("        app:menu=\"@menu/activity_main_drawer\"/>\n");
				activity_main_xml.append("\n");
				activity_main_xml.append("</androidx.drawerlayout.widget.DrawerLayout>\n");
				File layout_dir = new File(getResDir(), "layout");
				layout_dir.mkdirs();
				File activity_main_file = new File(layout_dir, "activity_main.xml");
				Files.write(Paths.get(activity_main_file.toURI()), activity_main_xml.toString().getBytes());
			}


			{
				StringBuilder app_bar_main_xml= new StringBuilder();
				app_bar_main_xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
				app_bar_main_xml.append("<androidx.coordinatorlayout.widget.CoordinatorLayout\n");
				app_bar_main_xml.append("        xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");
				app_bar_main_xml.append("        xmlns:app=\"http://schemas.android.com/apk/res-auto\"\n");
				app_bar_main_xml.append("        xmlns:tools=\"http://schemas.android.com/tools\"\n");
				app_bar_main_xml.append("        android:layout_width=\"match_parent\"\n");
				app_bar_main_xml.append("        android:layout_height=\"match_parent\"\n");
				app_bar_main_xml.append("        tools:context=\".MainActivity\">\n");
				app_bar_main_xml.append("\n");
				app_bar_main_xml.append("\n");
				app_bar_main_xml.append("    <include layout=\"@layout/content_main\"/>\n");
				app_bar_main_xml.append("\n");
				app_bar_main_xml.append("    <!--<com.google.android.material.floatingactionbutton.FloatingActionButton-->\n");
				app_bar_main_xml.append("    <!--android:id=\"@+id/fab\"-->\n");
				app_bar_main_xml.append("    <!--android:layout_width=\"wrap_content\"-->\n");
				app_bar_main_xml.append("    <!--android:layout_height=\"wrap_content\"-->\n");
				app_bar_main_xml.append("    <!--android:layout_gravity=\"bottom|end\" android:visibility=\"gone\"-->\n");
				app_bar_main_xml.append("    <!--android:layout_margin=\"@dimen/fab_margin\"-->\n");
				app_bar_main_xml.append("    <!--app:srcCompat=\"@android:drawable/ic_dialog_email\"/>-->\n");
				app_bar_main_xml.append("\n");
				app_bar_main_xml.append("    <com.google.android.material.appbar.AppBarLayout\n");
				app_bar_main_xml.append("            android:layout_height=\"wrap_content\"\n");
				app_bar_main_xml.append("            android:layout_width=\"match_parent\"\n");
				app_bar_main_xml.append("            android:theme=\"@style/AppTheme.AppBarOverlay\">\n");
				app_bar_main_xml.append("\n");
				app_bar_main_xml.append("        <androidx.appcompat.widget.Toolbar\n");
				app_bar_main_xml.append("                android:id=\"@+id/toolbar\"\n");
				app_bar_main_xml.append("                android:layout_width=\"match_parent\"\n");
				app_bar_main_xml.append("                android:layout_height=\"?attr/actionBarSize\"\n");
				app_bar_main_xml.append("                android:background=\"?attr/colorPrimary\"\n");
				app_bar_main_xml.append("                app:popupTheme=\"@style/AppTheme.PopupOverlay\"/>\n");
				app_bar_main_xml.append("\n");
				app_bar_main_xml.append("    </com.google.android.material.appbar.AppBarLayout>\n");
				app_bar_main_xml.append("</androidx.coordinatorlayout.widget.CoordinatorLayout>\n");
				File layout_dir = new File(getResDir(), "layout");
				layout_dir.mkdirs();
				File app_bar_main_file = new File(layout_dir, "app_bar_main.xml");
				Files.write(Paths.get(app_bar_main_file.toURI()), app_bar_main_xml.toString().getBytes());
			}



			{
				StringBuilder content_main_xml= new StringBuilder();
				content_main_xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
				content_main_xml.append("<androidx.constraintlayout.widget.ConstraintLayout xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");
				content_main_xml.append("    xmlns:app=\"http://schemas.android.com/apk/res-auto\"\n");
				content_main_xml.append("    xmlns:tools=\"http://schemas.android.com/tools\"\n");
				content_main_xml.append("    android:layout_width=\"match_parent\"\n");
				content_main_xml.append("    android:layout_height=\"match_parent\"\n");
				content_main_xml.append("    tools:context=\".MainActivity\"\n");
				content_main_xml.append("    tools:showIn=\"@layout/app_bar_main\">\n");
				content_main_xml.append("\n");
				content_main_xml.append("    <FrameLayout\n");
				content_main_xml.append("        android:id=\"@+id/content\"\n");
				content_main_xml.append("        android:layout_width=\"match_parent\"\n");
				content_main_xml.append("        android:layout_height=\"match_parent\"\n");
				content_main_xml.append("        app:layout_behavior=\"@string/appbar_scrolling_view_behavior\" />\n");
				content_main_xml.append("\n");
				content_main_xml.append("</androidx.constraintlayout.widget.ConstraintLayout>\n");
				File layout_dir = new File(getResDir(), "layout");
				layout_dir.mkdirs();
				File content_main_file = new File(layout_dir, "content_main.xml");
				Files.write(Paths.get(content_main_file.toURI()), content_main_xml.toString().getBytes());

			}



			writeDrawerMenu();


			{
				StringBuilder nav_header_main_xml = new StringBuilder();
				nav_header_main_xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
				nav_header_main_xml.append("<LinearLayout\n");
				nav_header_main_xml.append("        xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");
				nav_header_main_xml.append("        xmlns:app=\"http://schemas.android.com/apk/res-auto\"\n");
				nav_header_main_xml.append("        android:layout_width=\"match_parent\"\n");
				nav_header_main_xml.append("        android:layout_height=\"176dp\"\n");
				nav_header_main_xml.append("        android:background=\"#00695C\"\n");
				nav_header_main_xml.append("        android:paddingBottom=\"16dp\"\n");
				nav_header_main_xml.append("        android:paddingLeft=\"16dp\"\n");
				nav_header_main_xml.append("        android:paddingRight=\"16dp\"\n");
				nav_header_main_xml.append("        android:paddingTop=\"16dp\"\n");
				nav_header_main_xml.append("        android:theme=\"@style/ThemeOverlay.AppCompat.Dark\"\n");
				nav_header_main_xml.append("        android:orientation=\"vertical\"\n");
				nav_header_main_xml.append("        android:gravity=\"bottom\">\n");
				nav_header_main_xml.append("\n");
				nav_header_main_xml.append("    <ImageView\n");
				nav_header_main_xml.append("            android:layout_width=\"wrap_content\"\n");
				nav_header_main_xml.append("            android:layout_height=\"wrap_content\"\n");
				nav_header_main_xml.append("            android:paddingTop=\"8dp\"\n");
				nav_header_main_xml.append("            app:srcCompat=\"@mipmap/ic_launcher_round\"\n");
				nav_header_main_xml.append("            android:contentDescription=\"@string/").append(database.getName().toLowerCase().replaceAll(" ", "_")).append("\"\n");
				nav_header_main_xml.append("            android:id=\"@+id/imageView\"/>\n");
				nav_header_main_xml.append("\n");
				nav_header_main_xml.append("    <TextView\n");
				nav_header_main_xml.append("            android:layout_width=\"match_parent\"\n");
				nav_header_main_xml.append("            android:layout_height=\"wrap_content\"\n");
				nav_header_main_xml.append("            android:paddingTop=\"8dp\"\n");


				stringResourceNames.add(database.getName().toLowerCase().replaceAll(" ", "_"));
				nav_header_main_xml.append("            android:text=\"@string/").append(database.getName().toLowerCase().replaceAll(" ", "_")).append("\"\n");
				nav_header_main_xml.append("            android:textAppearance=\"@style/TextAppearance.AppCompat.Body1\"/>\n");
				nav_header_main_xml.append("\n");
				nav_header_main_xml.append("    <!--<TextView-->\n");
				nav_header_main_xml.append("            <!--android:layout_width=\"wrap_content\"-->\n");
				nav_header_main_xml.append("            <!--android:layout_height=\"wrap_content\"-->\n");
				nav_header_main_xml.append("            <!--android:text=\"@string/nav_header_subtitle\"-->\n");
				nav_header_main_xml.append("            <!--android:id=\"@+id/textView\"/>-->\n");
				nav_header_main_xml.append("\n");
				nav_header_main_xml.append("</LinearLayout>\n");
				File layout_dir = new File(getResDir(), "layout");
				layout_dir.mkdirs();
				File nav_header_main_file = new File(layout_dir, "nav_header_main.xml");
				Files.write(Paths.get(nav_header_main_file.toURI()), nav_header_main_xml.toString().getBytes());

			}

		}



		writeApiResults();





		if(dependencyInjection != null && dependencyInjection.equals("true")){

			createActivityModuleWriter(new File(diDir, "ActivityModule" + getFileExtension())).write();
			createAppComponentWriter(new File(diDir, "AppComponent" + getFileExtension())).write();
			createAppModuleWriter(new File(diDir, "AppModule" + getFileExtension())).write();
			createFragmentModuleWriter(new File(diDir, "FragmentModule" + getFileExtension())).write();
			createViewModelModuleWriter(new File(diDir, "ViewModelModule" + getFileExtension())).write();

			createAppInjectorWriter(new File(diDir, "AppInjector" + getFileExtension())).write();
			createInjectorWriter(new File(diDir, "Injectable" + getFileExtension())).setPrefix(applicationPackage).write();
			createViewModelKeyWriter(new File(diDir, "ViewModelKey" + getFileExtension())).setPrefix(applicationPackage).write();

		}


		for(Table table : database.getTables()){
			table.setDatabase(database);

			writeModel(table);
			writeDao(table);
			writeService(table);
			writeAdapter(table);
			writeTableActionsListener(table);

			writeDbRepository(table);
			writeApiRepository(table);

			if(isGenerateExt()) {
				{


					File detailsExtDir = getTableExtDir(table);
					File detailsActivityExtFile = new File(detailsExtDir, toClassName(table.getName()) + "DetailActivityExt.kt");
					if (!detailsActivityExtFile.exists()) {

						StringBuilder detailsActivityExtSource = new StringBuilder();


						detailsActivityExtSource.append("package ").append(applicationPackage).append(".ui.ext.").append(toCamelCase(table.getName())).append("\n\n");

						detailsActivityExtSource.append("import android.os.Bundle\n");
						detailsActivityExtSource.append("import ").append(applicationPackage).append(".ui.").append(toCamelCase(table.getName())).append(".").append(toClassName(table.getName())).append("DetailActivity\n");
						detailsActivityExtSource.append("import ").append(applicationPackage).append(".ui.").append(toCamelCase(table.getName())).append(".").append(toClassName(table.getName())).append("DetailFragment\n");

						detailsActivityExtSource.append("import kotlinx.android.synthetic.main.activity_").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail.*\n");
						detailsActivityExtSource.append("\n");



						detailsActivityExtSource.append("class ").append(toClassName(table.getName())).append("DetailActivityExt : ").append(toClassName(table.getName())).append("DetailActivity() {\n");
						detailsActivityExtSource.append("\n");



						detailsActivityExtSource.append("    override val detailFragment: ").append(toClassName(table.getName())).append("DetailFragment\n");
						detailsActivityExtSource.append("        get() = ").append(toClassName(table.getName())).append("DetailFragmentExt()\n");
						detailsActivityExtSource.append("    override val listActivity: Class<*>\n");
						detailsActivityExtSource.append("        get() = ").append(toClassName(table.getName())).append("ListActivityExt::class.java\n");
						detailsActivityExtSource.append("\n");
						detailsActivityExtSource.append("    override fun onCreate(savedInstanceState: Bundle?) {\n");
						detailsActivityExtSource.append("        super.onCreate(savedInstanceState)\n");

						detailsActivityExtSource.append("        //fab.hide()\n");



						detailsActivityExtSource.append("    }\n");

						detailsActivityExtSource.append("}");

						Files.write(Paths.get(detailsActivityExtFile.toURI()), detailsActivityExtSource.toString().getBytes());

					}

				}
				writeListActivityExt(table);
				writeListFragmentExt(table);
				{
					StringBuilder listFragmentLayoutXml;
					listFragmentLayoutXml = new StringBuilder();
					File layoutDir = new File(getResDir(), "layout");
					layoutDir.mkdirs();
					File listFragmentLayoutFile = new File(layoutDir, "fragment_" + table.getName().toLowerCase().replaceAll(" ", "_") + "_list.xml");

					listFragmentLayoutXml = new StringBuilder();
					listFragmentLayoutXml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
					listFragmentLayoutXml.append("<androidx.coordinatorlayout.widget.CoordinatorLayout xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");
					listFragmentLayoutXml.append("                                                     xmlns:app=\"http://schemas.android.com/apk/res-auto\"\n");
					listFragmentLayoutXml.append("                                                     android:layout_width=\"match_parent\"\n");
					listFragmentLayoutXml.append("                                                     android:layout_height=\"match_parent\"\n");

					listFragmentLayoutXml.append("\t\t\t\t\t\t\t\t\t\t\t\t\t\tandroid:paddingTop=\"?actionBarSize\"\n");



					listFragmentLayoutXml.append("                                                     android:fitsSystemWindows=\"true\">\n");
					listFragmentLayoutXml.append("\n");
					listFragmentLayoutXml.append("    <FrameLayout\n");
					listFragmentLayoutXml.append("            android:id=\"@+id/frameLayout\"\n");
					listFragmentLayoutXml.append("            android:layout_width=\"match_parent\"\n");
					listFragmentLayoutXml.append("            android:layout_height=\"match_parent\"\n");
					listFragmentLayoutXml.append("            app:layout_behavior=\"@string/appbar_scrolling_view_behavior\">\n");
					listFragmentLayoutXml.append("\n");
					listFragmentLayoutXml.append("        <include layout=\"@layout/").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_list\"/>\n");
					listFragmentLayoutXml.append("    </FrameLayout>\n");
					listFragmentLayoutXml.append("\n");

					listFragmentLayoutXml.append("    <com.google.android.material.floatingactionbutton.FloatingActionButton\n");
					listFragmentLayoutXml.append("            android:id=\"@+id/fab\"\n");
					listFragmentLayoutXml.append("            android:layout_width=\"wrap_content\"\n");
					listFragmentLayoutXml.append("            android:layout_height=\"wrap_content\"\n");
					listFragmentLayoutXml.append("            android:layout_gravity=\"bottom|end\"\n");
					listFragmentLayoutXml.append("            android:layout_margin=\"@dimen/fab_margin\"\n");
					listFragmentLayoutXml.append("            app:srcCompat=\"@android:drawable/ic_input_add\"/>\n");
					listFragmentLayoutXml.append("\n");


					listFragmentLayoutXml.append("</androidx.coordinatorlayout.widget.CoordinatorLayout>\n");

					Files.write(Paths.get(listFragmentLayoutFile.toURI()), listFragmentLayoutXml.toString().getBytes());
				}



				writeDetailFragmentExt(table);
			}
			if(testingIncluded != null && testingIncluded.equals("true")){

				writeTestDB(table);
				writeTestUI(table);

			}

		}

		for(Table table : database.getTables()){
			table.setDatabase(database);

			createDetailFragment(new File(getTableUiDir(table), toClassName(table.getName()) + "DetailFragment" + getFileExtension()), table).setPrefix(applicationPackage).setImports(stringResourceNames).write();
			createDetailActivity(new File(getTableUiDir(table), toClassName(table.getName()) + "DetailActivity" + getFileExtension()), table).setPrefix(applicationPackage).setImports(stringResourceNames).write();
			createListActivity(new File(getTableUiDir(table), toClassName(table.getName()) + "ListActivity" + getFileExtension()), table).setPrefix(applicationPackage).setImports(stringResourceNames).write();


			createListFragment(new File(getTableUiDir(table), toClassName(table.getName()) + "ListFragment" + getFileExtension()), table).setPrefix(applicationPackage).setImports(stringResourceNames).write();

		}

		{
			StringBuilder appViewModel = new StringBuilder();
			boolean kotlin = getFileExtension().equals(".kt");
			appViewModel.append("package ").append(applicationPackage).append(kotlin ? ".ui\n" : ".ui;\n");
			appViewModel.append("\n");

			if(isLegacyMode()) {
				appViewModel.append("import android.arch.lifecycle.ViewModel;\n");
				appViewModel.append("import android.arch.lifecycle.ViewModelProvider;\n");
				appViewModel.append("import android.arch.lifecycle.MutableLiveData;\n");
			}else{
				appViewModel.append("import androidx.lifecycle.ViewModelProvider;\n");
				appViewModel.append("import androidx.lifecycle.ViewModel;\n");
				appViewModel.append("import androidx.lifecycle.MutableLiveData;\n");
			}
			appViewModel.append("\n");
			if (!kotlin) {
				appViewModel.append("import java.util.List;\n");
				appViewModel.append("\n");
				appViewModel.append("import kotlin.Triple;\n");
				appViewModel.append("\n");
			}
			appViewModel.append("/*\n");
			appViewModel.append("\t\t * It will not be overwritten once existing. Be free to update it according to app needs\n");
			appViewModel.append("\t\t */\n");
			appViewModel.append(kotlin ? "abstract class BaseViewModel<T> : ViewModel() {\n" : "public abstract class BaseViewModel<T> extends ViewModel {\n");
			appViewModel.append("\t\t/**\n");
			appViewModel.append("\t\t * The idea of this LiveData Triple - <br>\n");
			appViewModel.append("\t\t *  First integer is the id of the UI field on witch there is record <br>\n");
			appViewModel.append("\t\t *  The second integer to be the String resource ID \n");
			appViewModel.append("\t\t *  The third is string of possible arguments to be passed to the resource String \n");
			appViewModel.append("\t\t */\n");
			appViewModel.append(kotlin ? "    val uiErrors = MutableLiveData<Triple<Int, Int, List<String>>>()\n"
					: "    public final MutableLiveData<Triple<Integer, Integer, List<String>>> uiErrors = new MutableLiveData<>();\n");
			appViewModel.append("\n");
			appViewModel.append(kotlin ? "    open fun isValid(t: T): Boolean {\n" : "    public boolean isValid(T t) {\n");
			appViewModel.append(kotlin ? "        return true\n" : "        return true;\n");
			appViewModel.append("    }\n");
			appViewModel.append("}\n");
			File pckDir = getJavaSourceDir();
			File uiDir = new File(pckDir, "ui");
			uiDir.mkdirs();
			File appViewModelFile = new File(uiDir, "BaseViewModel" + getFileExtension());
			if (!appViewModelFile.exists()) {
				Files.write(Paths.get(appViewModelFile.toURI()), appViewModel.toString().getBytes());
			}
		}


		for(Table table : database.getTables()) {

			{
				StringBuilder activity_detail_xml = new StringBuilder();

				if (isMaterialUi()) {
					activity_detail_xml.append("<android.support.design.widget.CoordinatorLayout xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");
				} else {
					activity_detail_xml.append("<androidx.coordinatorlayout.widget.CoordinatorLayout xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");
				}
				activity_detail_xml.append("    xmlns:app=\"http://schemas.android.com/apk/res-auto\"\n");
				activity_detail_xml.append("    xmlns:tools=\"http://schemas.android.com/tools\"\n");
				activity_detail_xml.append("    android:layout_width=\"match_parent\"\n");
				activity_detail_xml.append("    android:layout_height=\"match_parent\"\n");
				activity_detail_xml.append("    android:fitsSystemWindows=\"true\"\n");
				activity_detail_xml.append("    tools:ignore=\"MergeRootFrame\">\n");
				activity_detail_xml.append("\n");
				if (isMaterialUi()) {
					activity_detail_xml.append("    <android.support.design.widget.AppBarLayout\n");
				} else {
					activity_detail_xml.append("    <com.google.android.material.appbar.AppBarLayout\n");
				}
				activity_detail_xml.append("        android:id=\"@+id/app_bar\"\n");
				activity_detail_xml.append("        android:layout_width=\"match_parent\"\n");
				activity_detail_xml.append("        android:layout_height=\"@dimen/app_bar_height\"\n");
				activity_detail_xml.append("        android:fitsSystemWindows=\"true\"\n");
				activity_detail_xml.append("        android:theme=\"@style/ThemeOverlay.AppCompat.Dark.ActionBar\">\n");
				activity_detail_xml.append("\n");
				if (isMaterialUi()) {
					activity_detail_xml.append("        <android.support.design.widget.CollapsingToolbarLayout\n");
				} else {
					activity_detail_xml.append("        <com.google.android.material.appbar.CollapsingToolbarLayout\n");
				}
				activity_detail_xml.append("            android:id=\"@+id/toolbar_layout\"\n");
				activity_detail_xml.append("            android:layout_width=\"match_parent\"\n");
				activity_detail_xml.append("            android:layout_height=\"match_parent\"\n");
				activity_detail_xml.append("            android:fitsSystemWindows=\"true\"\n");
				activity_detail_xml.append("            app:contentScrim=\"?attr/colorPrimary\"\n");
				activity_detail_xml.append("            app:layout_scrollFlags=\"scroll|exitUntilCollapsed\"\n");
				activity_detail_xml.append("            app:toolbarId=\"@+id/toolbar\">\n");
				activity_detail_xml.append("\n");
				if (isMaterialUi()) {
					activity_detail_xml.append("        <android.support.v7.widget.Toolbar\n");
				} else {
					activity_detail_xml.append("        <androidx.appcompat.widget.Toolbar\n");
				}
				activity_detail_xml.append("                android:id=\"@+id/detail_toolbar\"\n");
				activity_detail_xml.append("                android:layout_width=\"match_parent\"\n");
				activity_detail_xml.append("                android:layout_height=\"?attr/actionBarSize\"\n");
				activity_detail_xml.append("                app:layout_collapseMode=\"pin\"\n");
				activity_detail_xml.append("                app:popupTheme=\"@style/ThemeOverlay.AppCompat.Light\" />\n");
				activity_detail_xml.append("\n");
				if (isMaterialUi()) {
					activity_detail_xml.append("        </android.support.design.widget.CollapsingToolbarLayout>\n");
				} else {
					activity_detail_xml.append("        </com.google.android.material.appbar.CollapsingToolbarLayout>\n");
				}
				activity_detail_xml.append("\n");
				if (isMaterialUi()) {
					activity_detail_xml.append("    </android.support.design.widget.AppBarLayout>\n");
				} else {
					activity_detail_xml.append("    </com.google.android.material.appbar.AppBarLayout>\n");
				}
				activity_detail_xml.append("\n");
				if (isMaterialUi()) {
					activity_detail_xml.append("    <android.support.v4.widget.NestedScrollView\n");
				} else {
					activity_detail_xml.append("    <androidx.core.widget.NestedScrollView\n");
				}
				activity_detail_xml.append("        android:id=\"@+id/").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail_container\"\n");
				activity_detail_xml.append("        android:layout_width=\"match_parent\"\n");
				activity_detail_xml.append("        android:layout_height=\"match_parent\"\n");
				activity_detail_xml.append("        app:layout_behavior=\"@string/appbar_scrolling_view_behavior\" />\n");
				activity_detail_xml.append("\n");
				activity_detail_xml.append("\n");
				if (isMaterialUi()) {
					activity_detail_xml.append("</android.support.design.widget.CoordinatorLayout>\n");
				} else {
					activity_detail_xml.append("</androidx.coordinatorlayout.widget.CoordinatorLayout>\n");
				}

				File layoutDir = new File(getResDir(), "layout");
				layoutDir.mkdirs();
				File detailsActivityFile = new File(layoutDir, "activity_" + table.getName().toLowerCase().replaceAll(" ", "_") + "_detail.xml");
				Files.write(Paths.get(detailsActivityFile.toURI()), activity_detail_xml.toString().getBytes());

			}

			{
				StringBuilder activity_list_xml;
				activity_list_xml = new StringBuilder();


				activity_list_xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
				if (isMaterialUi()) {
					activity_list_xml.append("<android.support.design.widget.CoordinatorLayout xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");

				} else {
					activity_list_xml.append("<androidx.coordinatorlayout.widget.CoordinatorLayout xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");
				}
				activity_list_xml.append("    xmlns:app=\"http://schemas.android.com/apk/res-auto\"\n");
				activity_list_xml.append("    android:layout_width=\"match_parent\"\n");
				activity_list_xml.append("    android:layout_height=\"match_parent\"\n");
				activity_list_xml.append("    android:fitsSystemWindows=\"true\">\n");
				activity_list_xml.append("\n");
				if (isMaterialUi()) {
					activity_list_xml.append("    <android.support.design.widget.AppBarLayout\n");
				} else {
					activity_list_xml.append("    <com.google.android.material.appbar.AppBarLayout\n");
				}
				activity_list_xml.append("        android:id=\"@+id/app_bar\"\n");
				activity_list_xml.append("        android:layout_width=\"match_parent\"\n");
				activity_list_xml.append("        android:layout_height=\"wrap_content\"\n");
				activity_list_xml.append("        android:theme=\"@style/AppTheme.AppBarOverlay\">\n");
				activity_list_xml.append("\n");
				if (isMaterialUi()) {
					activity_list_xml.append("        <android.support.v7.widget.Toolbar\n");
				} else {
					activity_list_xml.append("        <androidx.appcompat.widget.Toolbar\n");
				}
				activity_list_xml.append("            android:id=\"@+id/toolbar\"\n");
				activity_list_xml.append("            android:layout_width=\"match_parent\"\n");
				activity_list_xml.append("            android:layout_height=\"?attr/actionBarSize\"\n");
				if (isMaterialUi()) {
					activity_list_xml.append("            app:popupTheme=\"@style/AppTheme.PopupOverlay\" />\n");
				} else {
					activity_list_xml.append("             app:popupTheme=\"@style/ThemeOverlay.AppCompat.Light\"  />\n");
				}
				activity_list_xml.append("\n");
				if (isMaterialUi()) {
					activity_list_xml.append("    </android.support.design.widget.AppBarLayout>\n");
				} else {
					activity_list_xml.append("    </com.google.android.material.appbar.AppBarLayout>\n");
				}
				activity_list_xml.append("\n");
				activity_list_xml.append("    <FrameLayout\n");
				activity_list_xml.append("        android:id=\"@+id/frameLayout\"\n");
				activity_list_xml.append("        android:layout_width=\"match_parent\"\n");
				activity_list_xml.append("        android:layout_height=\"match_parent\"\n");
				activity_list_xml.append("        app:layout_behavior=\"@string/appbar_scrolling_view_behavior\">\n");
				activity_list_xml.append("\n");

				activity_list_xml.append("        <include layout=\"@layout/").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_list\" />\n");
				activity_list_xml.append("    </FrameLayout>\n");
				activity_list_xml.append("\n");

				if (isMaterialUi()) {
					activity_list_xml.append("    <android.support.design.widget.FloatingActionButton\n");
				} else {
					activity_list_xml.append("    <com.google.android.material.floatingactionbutton.FloatingActionButton\n");
				}
				activity_list_xml.append("        android:id=\"@+id/fab\"\n");
				activity_list_xml.append("        android:layout_width=\"wrap_content\"\n");
				activity_list_xml.append("        android:layout_height=\"wrap_content\"\n");
				activity_list_xml.append("        android:layout_gravity=\"bottom|end\"\n");
				activity_list_xml.append("        android:layout_margin=\"@dimen/fab_margin\"\n");
				activity_list_xml.append("        app:srcCompat=\"@android:drawable/ic_input_add\" />\n");
				activity_list_xml.append("\n");
				activity_list_xml.append("\n");
				if (isMaterialUi()) {
					activity_list_xml.append("</android.support.design.widget.CoordinatorLayout>\n");
				} else {
					activity_list_xml.append("</androidx.coordinatorlayout.widget.CoordinatorLayout>\n");
				}

				File layoutDir = new File(getResDir(), "layout");
				layoutDir.mkdirs();
				File activityListFile = new File(layoutDir, "activity_" + table.getName().toLowerCase().replaceAll(" ", "_") + "_list.xml");

				Files.write(Paths.get(activityListFile.toURI()), activity_list_xml.toString().getBytes());

			}

			writeDetailLayout(table);


			StringBuilder list_xml = new StringBuilder();


			if (isLegacyMode()) {
				list_xml.append("<android.support.constraint.ConstraintLayout xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");
			} else {
				list_xml.append("<androidx.constraintlayout.widget.ConstraintLayout xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");
			}
			list_xml.append("    xmlns:app=\"http://schemas.android.com/apk/res-auto\"\n");
			list_xml.append("    xmlns:tools=\"http://schemas.android.com/tools\"\n");
			list_xml.append("    android:layout_width=\"match_parent\"\n");
			list_xml.append("    android:layout_height=\"match_parent\"\n");
			list_xml.append("    android:animateLayoutChanges=\"true\">\n");
			list_xml.append("\n");


			if (isLegacyMode()) {
				list_xml.append("    <android.support.v7.widget.RecyclerView\n");
			} else {
				list_xml.append("    <androidx.recyclerview.widget.RecyclerView\n");
			}
			list_xml.append("        android:id=\"@+id/").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_list\"\n");
			list_xml.append("        android:layout_width=\"match_parent\"\n");
			list_xml.append("        android:layout_height=\"match_parent\"\n");

			if (isLegacyMode()) {
				list_xml.append("        app:layoutManager=\"android.support.v7.widget.LinearLayoutManager\" />\n");
			} else {
				list_xml.append("        app:layoutManager=\"androidx.recyclerview.widget.LinearLayoutManager\" />\n");
			}
			list_xml.append("\n");
			list_xml.append("    <TextView\n");
			list_xml.append("        android:id=\"@+id/no_").append(pluralize2(table.getName().toLowerCase().replaceAll(" ", "_"))).append("\"\n");
			list_xml.append("        android:layout_width=\"match_parent\"\n");
			list_xml.append("        android:layout_height=\"match_parent\"\n");
			list_xml.append("        android:gravity=\"center\"\n");
			list_xml.append("        android:padding=\"@dimen/text_margin\"\n");
			list_xml.append("        android:text=\"@string/no_").append(pluralize2(table.getName().toLowerCase().replaceAll(" ", "_"))).append("\"\n");
			list_xml.append("        android:visibility=\"gone\"\n");
			list_xml.append("        tools:text=\"no ").append(pluralize2(table.getName().toLowerCase())).append("\" />\n");
			stringResourceNames.add("no_" + pluralize2(table.getName().toLowerCase().replaceAll(" ", "_")));
			if (isLegacyMode()) {
				list_xml.append("</android.support.constraint.ConstraintLayout>\n");
			} else {
				list_xml.append("</androidx.constraintlayout.widget.ConstraintLayout>\n");
			}

			File layoutDir = new File(getResDir(), "layout");
			layoutDir.mkdirs();
			File listFile = new File(layoutDir, table.getName().toLowerCase().replaceAll(" ", "_") + "_list.xml");

			Files.write(Paths.get(listFile.toURI()), list_xml.toString().getBytes());
			writeListContentLayout(table);


			{
				StringBuilder item_list_content_xml = new StringBuilder();
				item_list_content_xml.append("<LinearLayout xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");
				item_list_content_xml.append("    xmlns:app=\"http://schemas.android.com/apk/res-auto\"\n");
				item_list_content_xml.append("    xmlns:tools=\"http://schemas.android.com/tools\"\n");
				item_list_content_xml.append("    android:layout_width=\"match_parent\"\n");
				item_list_content_xml.append("    android:layout_height=\"match_parent\"\n");
				item_list_content_xml.append("    android:layout_marginLeft=\"@dimen/fab_margin\"\n");
				item_list_content_xml.append("    android:layout_marginRight=\"@dimen/fab_margin\"\n");
				item_list_content_xml.append("    android:baselineAligned=\"false\"\n");
				item_list_content_xml.append("    android:orientation=\"horizontal\"\n");
				item_list_content_xml.append("    android:showDividers=\"middle\">\n");
				item_list_content_xml.append("\n");
				item_list_content_xml.append("    <!--\n");
				item_list_content_xml.append("    This layout is a two-pane layout for the ").append(table.getName()).append("s\n");
				item_list_content_xml.append("    master/detail flow.\n");
				item_list_content_xml.append("    See res/values-large/refs.xml and\n");
				item_list_content_xml.append("    res/values-w900dp/refs.xml for an example of layout aliases\n");
				item_list_content_xml.append("    that replace the single-pane version of the layout with\n");
				item_list_content_xml.append("    this two-pane version.\n");
				item_list_content_xml.append("\n");
				item_list_content_xml.append("    For more on layout aliases, see:\n");
				item_list_content_xml.append("    http://developer.android.com/training/multiscreen/screensizes.html#TaskUseAliasFilters\n");
				item_list_content_xml.append("    -->\n");
				item_list_content_xml.append("\n");
				if (isLegacyMode()) {
					item_list_content_xml.append("    <android.support.v7.widget.RecyclerView xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");
				} else {
					item_list_content_xml.append("    <androidx.recyclerview.widget.RecyclerView xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");
				}
				item_list_content_xml.append("        android:id=\"@+id/").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_list\"\n");
				item_list_content_xml.append("        android:layout_width=\"@dimen/item_width\"\n");
				item_list_content_xml.append("        android:layout_height=\"match_parent\"\n");
				item_list_content_xml.append("        android:layout_marginLeft=\"@dimen/fab_margin\"\n");
				item_list_content_xml.append("        android:layout_marginRight=\"@dimen/fab_margin\"\n");
				item_list_content_xml.append("        android:layout_weight=\"3\"\n");
				if (isLegacyMode()) {
					item_list_content_xml.append("        app:layoutManager=\"android.support.v7.widget.LinearLayoutManager\"/>\n");
				} else {
					item_list_content_xml.append("        app:layoutManager=\"androidx.recyclerview.widget.LinearLayoutManager\"/>\n");
				}
				item_list_content_xml.append("\n");
				item_list_content_xml.append("    <FrameLayout  android:visibility=\"gone\"\n");
				item_list_content_xml.append("        android:id=\"@+id/").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail_container\"\n");
				item_list_content_xml.append("        android:layout_width=\"0dp\"\n");
				item_list_content_xml.append("        android:layout_height=\"match_parent\"\n");
				item_list_content_xml.append("        android:layout_weight=\"5\" />\n");
				item_list_content_xml.append("\n");

				item_list_content_xml.append("    <TextView\n");
				item_list_content_xml.append("        android:id=\"@+id/no_").append(pluralize(table.getName().toLowerCase().replaceAll(" ", "_"))).append("\"\n");
				item_list_content_xml.append("        android:layout_width=\"match_parent\"\n");
				item_list_content_xml.append("        android:layout_height=\"match_parent\"\n");
				item_list_content_xml.append("        android:gravity=\"center\"\n");
				item_list_content_xml.append("        android:padding=\"@dimen/text_margin\"\n");
				item_list_content_xml.append("        android:text=\"@string/no_").append(pluralize(table.getName().toLowerCase().replaceAll(" ", "_"))).append("\"\n");
				item_list_content_xml.append("        android:visibility=\"gone\"\n");
				item_list_content_xml.append("        tools:text=\"no ").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("s\" />\n");
				stringResourceNames.add("no_" + pluralize2(table.getName().toLowerCase().replaceAll(" ", "_")));
				item_list_content_xml.append("</LinearLayout>\n");


				layoutDir = new File(getResDir(), "layout-w900dp");
				layoutDir.mkdirs();
				File item_list_content_file = new File(layoutDir, table.getName().toLowerCase().replaceAll(" ", "_") + "_list.xml");
				Files.write(Paths.get(item_list_content_file.toURI()), item_list_content_xml.toString().getBytes());

				layoutDir = new File(getResDir(), "layout-sw600dp-land");
				layoutDir.mkdirs();
				item_list_content_file = new File(layoutDir, table.getName().toLowerCase().replaceAll(" ", "_") + "_list.xml");
				Files.write(Paths.get(item_list_content_file.toURI()), item_list_content_xml.toString().getBytes());

			}
			{
				writeViewModelAndLiveData(table);
			}


		}


		writeGradleDependenciesXml();



		valuesDir = new File(getResDir(), "values");
		valuesDir.mkdirs();
		File stylesFile = new File(valuesDir, "styles.xml");
		StringBuilder stylesXml = new StringBuilder();
		if(stylesFile.exists()){
			stylesXml.append(new String(Files.readAllBytes(Paths.get(stylesFile.getAbsolutePath()))));
			int endIndex = stylesXml.indexOf("</resources>");
			if(endIndex != -1){
				if(stylesXml.indexOf("AppTheme.NoActionBar") == -1) {

					StringBuilder buf = new StringBuilder();
					buf.append("    <style name=\"AppTheme.NoActionBar\">\n");
					buf.append("        <item name=\"windowActionBar\">false</item>\n");
					buf.append("        <item name=\"windowNoTitle\">true</item>\n");
					buf.append("    </style>\n");
					stylesXml.insert(endIndex, buf.toString());
				}

				if(stylesXml.indexOf("AppTheme.AppBarOverlay") == -1) {
					StringBuilder buf = new StringBuilder();
					buf.append("\n");
					buf.append("    <style name=\"AppTheme.AppBarOverlay\" parent=\"ThemeOverlay.AppCompat.Dark.ActionBar\" />\n");
					stylesXml.insert(endIndex, buf.toString());
				}

				if(stylesXml.indexOf("AppTheme.PopupOverlay") == -1) {
					StringBuilder buf = new StringBuilder();
					buf.append("\n");
					buf.append("    <style name=\"AppTheme.PopupOverlay\" parent=\"ThemeOverlay.AppCompat.Light\" />\n");
					stylesXml.insert(endIndex, buf.toString());
				}
			}
		}else{
			stylesXml.append("<resources>\n");
			stylesXml.append("\n");
			stylesXml.append("    <!-- Base application theme. -->\n");
			stylesXml.append("    <style name=\"AppTheme\" parent=\"Theme.AppCompat\">\n");
			stylesXml.append("        <!-- Customize your theme here. -->\n");
			stylesXml.append("       <!-- <item name=\"colorPrimary\">@color/colorPrimary</item> -->\n");
			stylesXml.append("      <!--  <item name=\"colorPrimaryDark\">@color/colorPrimaryDark</item> -->\n");
			stylesXml.append("      <!--  <item name=\"colorAccent\">@color/colorAccent</item> -->\n");
			stylesXml.append("    </style>\n");
			stylesXml.append("\n");
			stylesXml.append("    <style name=\"AppTheme.NoActionBar\">\n");
			stylesXml.append("        <item name=\"windowActionBar\">false</item>\n");
			stylesXml.append("        <item name=\"windowNoTitle\">true</item>\n");
			stylesXml.append("    </style>\n");
			stylesXml.append("\n");
			stylesXml.append("    <style name=\"AppTheme.AppBarOverlay\" parent=\"ThemeOverlay.AppCompat.Dark.ActionBar\" />\n");
			stylesXml.append("\n");
			stylesXml.append("    <style name=\"AppTheme.PopupOverlay\" parent=\"ThemeOverlay.AppCompat.Light\" />\n");
			stylesXml.append("\n");
			stylesXml.append("</resources>\n");
		}
		Files.write(Paths.get(stylesFile.toURI()), stylesXml.toString().getBytes());


		valuesDir = new File(getResDir(), "values");
		valuesDir.mkdirs();
		File dimenFile = new File(valuesDir, "dimens.xml");
		StringBuilder dimenXml = new StringBuilder();
		if(dimenFile.exists()){
			dimenXml.append(new String(Files.readAllBytes(Paths.get(dimenFile.getAbsolutePath()))));
			int endIndex = dimenXml.indexOf("</resources>");
			if(endIndex != -1){
				if(dimenXml.indexOf("fab_margin") == -1)
					dimenXml.insert(endIndex, "<dimen name=\"fab_margin\">16dp</dimen>\n");
				if(dimenXml.indexOf("app_bar_height") == -1)
					dimenXml.insert(endIndex, "<dimen name=\"app_bar_height\">200dp</dimen>\n");
				if(dimenXml.indexOf("item_width") == -1)
					dimenXml.insert(endIndex, "<dimen name=\"item_width\">200dp</dimen>\n");
				if(dimenXml.indexOf("text_margin") == -1)
					dimenXml.insert(endIndex, "<dimen name=\"text_margin\">16dp</dimen>\n");
			}
		}else {
			dimenXml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			dimenXml.append("<resources>\n");
			dimenXml.append("    <dimen name=\"fab_margin\">16dp</dimen>\n");
			dimenXml.append("    <dimen name=\"app_bar_height\">200dp</dimen>\n");
			dimenXml.append("    <dimen name=\"item_width\">200dp</dimen>\n");
			dimenXml.append("    <dimen name=\"text_margin\">16dp</dimen>\n");
			dimenXml.append("</resources>\n");
		}
		Files.write(Paths.get(dimenFile.toURI()), dimenXml.toString().getBytes());


		writeGradleFiles();

		updateStringsXml();

		return this;
	}

	private void writeDrawerMenu() throws IOException {
		StringBuilder menuXml = new StringBuilder();
		menuXml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		menuXml.append("<menu xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");
		menuXml.append("      xmlns:tools=\"http://schemas.android.com/tools\"\n");
		menuXml.append("      tools:showIn=\"navigation_view\">\n");
		menuXml.append("\n");
		menuXml.append("    <group android:checkableBehavior=\"single\">\n");
		menuXml.append("<!--android:icon=\"@drawable/ic_menu_camera\"-->\n");
		for (Table table : database.getTables()) {
			stringResourceNames.add(pluralize(table.getName().toLowerCase().replaceAll(" ", "_")));
			menuXml.append("        <item\n");
			menuXml.append("                android:id=\"@+id/nav_").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("\"\n");
			menuXml.append("                android:title=\"@string/").append(pluralize(table.getName().toLowerCase().replaceAll(" ", "_"))).append("\"/>\n");
		}
		menuXml.append("    </group>\n");
		menuXml.append("\n");
		menuXml.append("    <!--<item android:title=\"Communicate\">-->\n");
		menuXml.append("        <!--<menu>-->\n");
		menuXml.append("            <!--<item-->\n");
		menuXml.append("                    <!--android:id=\"@+id/nav_share\"-->\n");
		menuXml.append("                    <!--android:icon=\"@drawable/ic_menu_share\"-->\n");
		menuXml.append("                    <!--android:title=\"Share\"/>-->\n");
		menuXml.append("            <!--<item-->\n");
		menuXml.append("                    <!--android:id=\"@+id/nav_send\"-->\n");
		menuXml.append("                    <!--android:icon=\"@drawable/ic_menu_send\"-->\n");
		menuXml.append("                    <!--android:title=\"Send\"/>-->\n");
		menuXml.append("        <!--</menu>-->\n");
		menuXml.append("    <!--</item>-->\n");
		menuXml.append("\n");
		menuXml.append("</menu>\n");
		File menuDir = new File(getResDir(), "menu");
		menuDir.mkdirs();
		File menuFile = new File(menuDir, "activity_main_drawer.xml");
		Files.write(Paths.get(menuFile.toURI()), menuXml.toString().getBytes());
	}

	private void writeMainActivity() throws IOException {
		File javaDir = getJavaSourceDir();
		StringBuilder mainActivity = new StringBuilder();
		File mainActivityFile = new File(javaDir, "MainActivity.kt");
		mainActivity.append("package ").append(applicationPackage).append("\n");
		mainActivity.append("\n");
		mainActivity.append("import android.os.Bundle\n");
		mainActivity.append("import android.view.Menu\n");
		mainActivity.append("import android.view.MenuItem\n");
		mainActivity.append("import android.view.View\n");
		mainActivity.append("import androidx.appcompat.app.ActionBarDrawerToggle\n");
		mainActivity.append("import androidx.appcompat.app.AppCompatActivity\n");
		mainActivity.append("import androidx.core.view.GravityCompat\n");
		for (Table table : database.getTables()) {
			if (isGenerateExt()) {
				mainActivity.append("import ").append(applicationPackage).append(".ui.ext.").append(toCamelCase(table.getName())).append(".")
						.append(toClassName(table.getName())).append("ListFragment").append(isGenerateExt() ? "Ext" : "").append("\n");
			}
			mainActivity.append("import ").append(applicationPackage).append(".ui.").append(toCamelCase(table.getName())).append(".")
					.append(toClassName(table.getName())).append("ListFragment\n");
		}
		mainActivity.append("import com.google.android.material.navigation.NavigationView\n");
		mainActivity.append("import kotlinx.android.synthetic.main.activity_main.*\n");
		mainActivity.append("import kotlinx.android.synthetic.main.app_bar_main.*\n");
		mainActivity.append("\n");
		mainActivity.append("class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {\n");
		mainActivity.append("\n");
		mainActivity.append("    override fun onCreate(savedInstanceState: Bundle?) {\n");
		mainActivity.append("        super.onCreate(savedInstanceState)\n");
		mainActivity.append("        setContentView(R.layout.activity_main)\n");
		mainActivity.append("        setSupportActionBar(toolbar)\n");
		mainActivity.append("\n");
		mainActivity.append("        val toggle = ActionBarDrawerToggle(\n");
		stringResourceNames.add("open");
		stringResourceNames.add("close");
		mainActivity.append("            this, drawer_layout, toolbar, R.string.open, R.string.close\n");
		mainActivity.append("        )\n");
		mainActivity.append("        drawer_layout.addDrawerListener(toggle)\n");
		mainActivity.append("        toggle.syncState()\n");
		mainActivity.append("\n");
		mainActivity.append("        nav_view.setNavigationItemSelectedListener(this)\n");
		mainActivity.append("\n");
		if (database.getTables().size() > 0) {
			mainActivity.append("        val fragment = ").append(toClassName(database.getTables().get(0).getName())).append("ListFragmentExt()\n");
			mainActivity.append("        supportFragmentManager.beginTransaction()\n");
			mainActivity.append("            .replace(R.id.content, fragment)\n");
			mainActivity.append("            .commit()\n");
		}
		mainActivity.append("    }\n");
		mainActivity.append("\n");
		mainActivity.append("    override fun onBackPressed() {\n");
		mainActivity.append("        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {\n");
		mainActivity.append("            drawer_layout.closeDrawer(GravityCompat.START)\n");
		mainActivity.append("        } else {\n");
		mainActivity.append("            super.onBackPressed()\n");
		mainActivity.append("        }\n");
		mainActivity.append("    }\n");
		mainActivity.append("\n");
		mainActivity.append("//    override fun onCreateOptionsMenu(menu: Menu): Boolean {\n");
		mainActivity.append("//        // Inflate the menu; this adds items to the action bar if it is present.\n");
		mainActivity.append("//        //menuInflater.inflate(R.menu.main, menu)\n");
		mainActivity.append("//        return true\n");
		mainActivity.append("//    }\n");
		mainActivity.append("\n");
		mainActivity.append("//    override fun onOptionsItemSelected(item: MenuItem): Boolean {\n");
		mainActivity.append("//        // Handle action bar item clicks here. The action bar will\n");
		mainActivity.append("//        // automatically handle clicks on the Home/Up button, so long\n");
		mainActivity.append("//        // as you specify a parent activity in AndroidManifest.xml.\n");
		mainActivity.append("//        when (item.itemId) {\n");
		mainActivity.append("//            //R.id.action_settings -> return true\n");
		mainActivity.append("//            else -> return super.onOptionsItemSelected(item)\n");
		mainActivity.append("//        }\n");
		mainActivity.append("//    }\n");
		mainActivity.append("\n");
		mainActivity.append("    override fun onNavigationItemSelected(item: MenuItem): Boolean {\n");
		mainActivity.append("        // Handle navigation view item clicks here.\n");
		mainActivity.append("        when (item.itemId) {\n");
		for (Table table : database.getTables()) {
			mainActivity.append("            R.id.nav_").append(table.getName().toLowerCase().replaceAll(" ", "_")).append(" -> {\n");
			mainActivity.append("                val fragment = ").append(toClassName(table.getName())).append("ListFragmentExt()\n");
			mainActivity.append("                supportFragmentManager.beginTransaction()\n");
			mainActivity.append("                    .replace(R.id.content, fragment)\n");
			mainActivity.append("                    .commit()\n");
			mainActivity.append("                // Handle the camera action\n");
			mainActivity.append("            }\n");
		}
		mainActivity.append("        }\n");
		mainActivity.append("\n");
		mainActivity.append("        drawer_layout.closeDrawer(GravityCompat.START)\n");
		mainActivity.append("        return true\n");
		mainActivity.append("    }\n");
		mainActivity.append("\n");
		mainActivity.append("    fun hideDetail() {\n");
		mainActivity.append("        val fragment = supportFragmentManager.findFragmentById(R.id.content)\n");
		for (Table table : database.getTables()) {
			mainActivity.append("        if(fragment is ").append(toClassName(table.getName())).append("ListFragment){\n");
			mainActivity.append("            fragment.hideDetail()\n");
			mainActivity.append("        }\n");
		}
		mainActivity.append("\n");
		mainActivity.append("    }\n");
		mainActivity.append("}\n");
		Files.write(Paths.get(mainActivityFile.toURI()), mainActivity.toString().getBytes());
	}

	protected final boolean isGenerateExt() {
		if (generateExtIfNotExist != null && generateExtIfNotExist.equals("true"))
			return true;
		return false;
	}

	private void writeDetailFragmentExt(Table table) throws IOException {
		File extDir = getTableExtDir(table);
		File detailFragmentExtFile = new File(extDir, toClassName(table.getName()) + "DetailFragmentExt.kt");
		if (!detailFragmentExtFile.exists()) {
			StringBuilder detailFragmentExt = new StringBuilder();
			detailFragmentExt.append("package ").append(applicationPackage).append(".ui.ext.").append(toCamelCase(table.getName())).append("\n");
			detailFragmentExt.append("\n");
			detailFragmentExt.append("import android.view.View\n");
			detailFragmentExt.append("import ").append(applicationPackage).append(".R\n");
			for (int i = 0; i < table.getManyToOneReferences().size(); i++) {
				Table reference = table.getManyToOneReferences().get(i);
				if (reference.getId() != table.getId()) {
					detailFragmentExt.append("import ").append(applicationPackage).append(".ui.").append(toCamelCase(reference.getName())).append(".")
							.append(toClassName(reference.getName())).append("DetailFragment\n");
				}
			}
			for (int i = 0; i < table.getManyToOneReferences().size(); i++) {
				Table reference = table.getManyToOneReferences().get(i);
				detailFragmentExt.append("import ").append(applicationPackage).append(".model.").append(toClassName(reference.getName())).append("\n");
			}
			detailFragmentExt.append("import ").append(applicationPackage).append(".ui.").append(toCamelCase(table.getName())).append(".")
					.append(toClassName(table.getName())).append("DetailFragment\n");
			detailFragmentExt.append("import kotlinx.android.synthetic.main.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail.*\n");
			detailFragmentExt.append("\n");
			detailFragmentExt.append("public class ").append(toClassName(table.getName())).append("DetailFragmentExt : ")
					.append(toClassName(table.getName())).append("DetailFragment() {\n");
			detailFragmentExt.append("\n");
			detailFragmentExt.append("    override fun detailLayout(): Int {\n");
			detailFragmentExt.append("         //change to ").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail_ext when ready\n");
			detailFragmentExt.append("         return R.layout.").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_detail\n");
			detailFragmentExt.append("    }\n");
			detailFragmentExt.append("\n");
			detailFragmentExt.append("    override fun onResume() {\n");
			detailFragmentExt.append("        super.onResume()\n");
			for (Property property : table.getProperties()) {
				if (!property.isDisplayField()) {
					int ordinal = property.getType().ordinal();
					if (ordinal == 12) {
						detailFragmentExt.append("        field").append(toClassName(property.getName())).append("Time?.visibility = View.GONE\n");
						detailFragmentExt.append("        field").append(toClassName(property.getName())).append("Date?.visibility = View.GONE\n");
					} else {
						detailFragmentExt.append("        field").append(toClassName(property.getName())).append("?.visibility = View.GONE\n");
					}
					// the detail layout has a separate label for these property types
					boolean hasLabel = ordinal == 7 || ordinal == 12 || ordinal == 10 || ordinal == 11
							|| ((uiMode == null || uiMode.equals("SimpleUI")) && (ordinal == 3 || ordinal == 1 || ordinal == 2));
					if (hasLabel) {
						detailFragmentExt.append("        label_").append(property.getName().toLowerCase().replaceAll(" ", "_")).append("?.visibility = View.GONE\n");
					}
				}
			}
			detailFragmentExt.append("    }\n");
			detailFragmentExt.append("}\n");
			Files.write(Paths.get(detailFragmentExtFile.toURI()), detailFragmentExt.toString().getBytes());
		}
	}

	private void writeListFragmentExt(Table table) throws IOException {
		File extDir = getTableExtDir(table);
		File listFragmentExtFile = new File(extDir, toClassName(table.getName()) + "ListFragmentExt.kt");
		if (!listFragmentExtFile.exists()) {
			StringBuilder listFragmentExt = new StringBuilder();
			listFragmentExt.append("package ").append(applicationPackage).append(".ui.ext.").append(toCamelCase(table.getName()));
			listFragmentExt.append("\n");
			for (Table reference : table.getOneToManyReferences()) {
				listFragmentExt.append("import ").append(applicationPackage).append(".ui.ext.").append(toCamelCase(reference.getName())).append(".")
						.append(toClassName(reference.getName())).append("ListActivityExt\n");
			}
			listFragmentExt.append("import ").append(applicationPackage).append(".ui.").append(toCamelCase(table.getName())).append(".")
					.append(toClassName(table.getName())).append("DetailFragment\n");
			listFragmentExt.append("import ").append(applicationPackage).append(".ui.").append(toCamelCase(table.getName())).append(".")
					.append(toClassName(table.getName())).append("ListFragment\n");
			listFragmentExt.append("\n");
			listFragmentExt.append("class ").append(toClassName(table.getName())).append("ListFragmentExt: ").append(toClassName(table.getName()))
					.append("ListFragment() {\n");
			listFragmentExt.append("    override val detailClass: Class<*>\n");
			listFragmentExt.append("        get() =  ").append(toClassName(table.getName())).append("DetailActivityExt::class.java\n");
			listFragmentExt.append("\n");
			listFragmentExt.append("    override fun detailFragment(): ").append(toClassName(table.getName())).append("DetailFragment {\n");
			listFragmentExt.append("        return ").append(toClassName(table.getName())).append("DetailFragmentExt()\n");
			listFragmentExt.append("    }\n");
			listFragmentExt.append("\n");
			for (Table reference : table.getOneToManyReferences()) {
				listFragmentExt.append("    override fun ").append(toCamelCase(reference.getName())).append("ListActivity(): Class<*>? {\n");
				listFragmentExt.append("        return ").append(toClassName(reference.getName())).append("ListActivityExt::class.java\n");
				listFragmentExt.append("    }\n");
			}
			listFragmentExt.append("}\n");
			Files.write(Paths.get(listFragmentExtFile.toURI()), listFragmentExt.toString().getBytes());
		}
	}

	private void writeListActivityExt(Table table) throws IOException {
		File extDir = getTableExtDir(table);
		File listActivityExtFile = new File(extDir, toClassName(table.getName()) + "ListActivityExt.kt");
		if (!listActivityExtFile.exists()) {
			StringBuilder listActivityExt = new StringBuilder();
			listActivityExt.append("package ").append(applicationPackage).append(".ui.ext.").append(toCamelCase(table.getName())).append("\n");
			listActivityExt.append("\n");
			listActivityExt.append("\n");
			listActivityExt.append("import ").append(applicationPackage).append(".ui.").append(toCamelCase(table.getName())).append(".")
					.append(toClassName(table.getName())).append("DetailActivity\n");
			listActivityExt.append("import ").append(applicationPackage).append(".ui.").append(toCamelCase(table.getName())).append(".")
					.append(toClassName(table.getName())).append("DetailFragment\n");
			listActivityExt.append("import ").append(applicationPackage).append(".ui.").append(toCamelCase(table.getName())).append(".")
					.append(toClassName(table.getName())).append("ListActivity\n");
			for (Table reference : table.getOneToManyReferences()) {
				listActivityExt.append("import ").append(applicationPackage).append(".ui.ext.").append(toCamelCase(reference.getName())).append(".")
						.append(toClassName(reference.getName())).append("ListActivityExt\n");
			}
			listActivityExt.append("\n");
			listActivityExt.append("class ").append(toClassName(table.getName())).append("ListActivityExt : ").append(toClassName(table.getName()))
					.append("ListActivity() {\n");
			listActivityExt.append("\n");
			listActivityExt.append("    override val detailFragment: ").append(toClassName(table.getName())).append("DetailFragment\n");
			listActivityExt.append("        get() = ").append(toClassName(table.getName())).append("DetailFragmentExt()\n");
			listActivityExt.append("\n");
			listActivityExt.append("    override val detailClass: Class<*>\n");
			listActivityExt.append("        get() = ").append(toClassName(table.getName())).append("DetailActivityExt::class.java\n");
			listActivityExt.append("\n");
			for (Table reference : table.getOneToManyReferences()) {
				listActivityExt.append("    override fun ").append(toCamelCase(reference.getName())).append("ListActivity(): Class<*>? {\n");
				listActivityExt.append("        return ").append(toClassName(reference.getName())).append("ListActivityExt::class.java\n");
				listActivityExt.append("    }\n");
			}
			listActivityExt.append("}\n");
			Files.write(Paths.get(listActivityExtFile.toURI()), listActivityExt.toString().getBytes());
		}
	}

	protected void writeTestUI(Table table) throws IOException {
		File testFile = new File(getTableUiDir(table), toClassName(table.getName()) + "TestUI" + getFileExtension());
		new BlankFileGenerator(testFile, table).setPrefix(applicationPackage).write();
	}

	protected void writeTestDB(Table table) throws IOException {
		File testFile = new File(getTableUiDir(table), toClassName(table.getName()) + "TestDB" + getFileExtension());
		new EmptyFileGenerator(testFile, table).setPrefix(applicationPackage).write();
	}

	protected FileTemplate createAppComponentWriter(File file) {
		return new JavaAppComponentGenerator(file, applicationPackage);
	}

	protected FileTemplate createActivityModuleWriter(File file) {
		return new JavaActivityModuleGenerator(file, database, applicationPackage);
	}

	protected FileTemplate createFragmentModuleWriter(File file) {
		return new JavaFragmentModuleGenerator(file, database, applicationPackage);
	}

	protected FileTemplate createAppModuleWriter(File file) {
		return new JavaAppModuleGenerator(file, database, applicationPackage);
	}

	protected FileTemplate createViewModelModuleWriter(File file) {
		return new ViewModelModuleJavaGenerator(file, database, applicationPackage, isLegacyMode());
	}

	protected FileTemplate createAppInjectorWriter(File file) {
		return new AppInjectorGenerator(file, applicationPackage);
	}

	protected ConfiguredTemplate createViewModelKeyWriter(File file) {
		return new ViewModelKeyJavaGenerator(file, applicationPackage, isLegacyMode());
	}

	protected InjectableGenerator createInjectorWriter(File file) {
		return new InjectableGenerator(file, applicationPackage);
	}

	protected ConfiguredTemplate createDetailActivity(File file, Table table) {
		return new DetailActivityGenerator(file, table, isMaterialUi())
				.setDelegate(new DaoDeleteTemplate(applicationPackage));
	}

	protected void writeAdapter(Table table) throws IOException {
		File adapterFile = new File(getTableUiDir(table), toClassName(table.getName()) + "Adapter" + getFileExtension());
		new JavaAdapterGenerator(adapterFile, table, isMaterialUi()).setPrefix(applicationPackage).write();
	}

	protected void writeApiRepository(Table table) throws IOException {
		if (isRetrofit() || isRestSimple()) {
			File repoDir = new File(getJavaSourceDir(), "repo");
			File apiDir = new File(repoDir, "api");
			apiDir.mkdirs();
			File repositoryFile = new File(apiDir, toClassName(table.getName()) + "DaoApiRepository" + getFileExtension());
			new JavaDaoImplGenerator(repositoryFile, table, ".api", isLegacyMode()).setPrefix(applicationPackage).setImports(stringResourceNames)
					.setDelegate(new ApiDataSource()).write();
		}
	}

	protected void writeDbRepository(Table table) throws IOException {
		File repoDir = new File(getJavaSourceDir(), "repo");
		File dbDir = new File(repoDir, "db");
		dbDir.mkdirs();
		File dbRepositoryFile = new File(dbDir, toClassName(table.getName()) + "DaoDbRepository" + getFileExtension());
		new JavaDaoImplGenerator(dbRepositoryFile, table, ".db", isLegacyMode()).setPrefix(applicationPackage).setImports(stringResourceNames)
				.setDelegate(new JavaDaoWriter(isLegacyMode())).write();
		File repositoryFile = new File(repoDir, toClassName(table.getName()) + "DaoRepository" + getFileExtension());
		new JavaDaoRepositoryGenerator(repositoryFile, table, ".db", isLegacyMode()).setPrefix(applicationPackage).setImports(stringResourceNames)
				.setDelegate(new JavaDaoWriter(isLegacyMode())).write();
	}

	protected void writeActionsListener() throws IOException {
		File utilDir = new File(getJavaSourceDir(), "util");
		utilDir.mkdirs();
		File listenerFile = new File(utilDir, "ActionsListener" + getFileExtension());
		new JavaActionsListenerGenerator(listenerFile).setPrefix(applicationPackage).write();
	}

	protected void writeTableActionsListener(Table table) throws IOException {
		File listenerFile = new File(getTableUiDir(table), toClassName(table.getName()) + "ActionsListener" + getFileExtension());
		new JavaItemActionsListenerGenerator(listenerFile, table).setPrefix(applicationPackage).write();
	}

	protected void writeIoUtil() throws IOException {
		StringBuilder ioJava = new StringBuilder();
		ioJava.append("package ").append(applicationPackage).append(".util;\n");
		ioJava.append("\n");
		ioJava.append("import android.os.Handler;\n");
		ioJava.append("import android.os.Looper;\n");
		ioJava.append("\n");
		ioJava.append("import java.util.concurrent.Executor;\n");
		ioJava.append("import java.util.concurrent.Executors;\n");
		ioJava.append("\n");
		ioJava.append("public class IO {\n");
		ioJava.append("\n");
		ioJava.append("    public static Executor getNetworkExecutor() {\n");
		ioJava.append("        if (executorNetwork == null) {\n");
		ioJava.append("            executorNetwork = Executors.newFixedThreadPool(5);\n");
		ioJava.append("        }\n");
		ioJava.append("        return executorNetwork;\n");
		ioJava.append("    }\n");
		ioJava.append("\n");
		ioJava.append("    public static Executor getDiskIOExecutor() {\n");
		ioJava.append("        if (executorDisk == null) {\n");
		ioJava.append("            executorDisk = Executors.newSingleThreadExecutor();\n");
		ioJava.append("        }\n");
		ioJava.append("        return executorDisk;\n");
		ioJava.append("    }\n");
		ioJava.append("\n");
		ioJava.append("    private static Executor executorDisk;\n");
		ioJava.append("    private static Executor executorNetwork;\n");
		ioJava.append("    private static Handler mainHandler;\n");
		ioJava.append("\n");
		ioJava.append("    public static Handler getMain() {\n");
		ioJava.append("        if (mainHandler == null) {\n");
		ioJava.append("            mainHandler = new Handler(Looper.getMainLooper());\n");
		ioJava.append("        }\n");
		ioJava.append("        return mainHandler;\n");
		ioJava.append("    }\n");
		ioJava.append("\n");
		ioJava.append("}\n");
		File utilDir = new File(getJavaSourceDir(), "util");
		utilDir.mkdirs();
		File ioFile = new File(utilDir, "IO" + getFileExtension());
		Files.write(Paths.get(ioFile.toURI()), ioJava.toString().getBytes());
	}

	protected void writeAppClass() throws IOException {
		File appFile = new File(getJavaSourceDir(), "App" + getFileExtension());
		if (!appFile.exists()) {
			StringBuilder appJava = new StringBuilder();
			appJava.append("package ").append(applicationPackage).append(";\n");
			appJava.append("\n");
			appJava.append("import android.app.Application;\n");
			appJava.append("\n");
			appJava.append("public class App extends Application {\n");
			appJava.append("\n");
			appJava.append("    private static App INSTANCE = null;\n");
			appJava.append("    public static App instance() {\n");
			appJava.append("        return INSTANCE;\n");
			appJava.append("    }\n");
			appJava.append("    @Override\n");
			appJava.append("    public void onCreate() {\n");
			appJava.append("        super.onCreate();\n");
			appJava.append("        \n");
			appJava.append("        INSTANCE = this;\n");
			appJava.append("    }\n");
			appJava.append("}\n");
			Files.write(Paths.get(appFile.toURI()), appJava.toString().getBytes());
		}
	}

	protected void writeService(Table table) throws IOException {
		File apiDir = new File(getJavaSourceDir(), "api");
		apiDir.mkdirs();
		if (isRetrofit()) {
			if (isRestFullRetrofit()) {
				new ServiceSourceGenerator(new File(apiDir, toClassName(table.getName()) + "Service" + getFileExtension()))
						.setTable(table).setModelPackage(applicationPackage + ".model").setPackageName(applicationPackage + ".api").write();
				return;
			}
			new JavaRetrofitServiceGenerator(new File(apiDir, toClassName(table.getName()) + "Service" + getFileExtension()))
					.setModelPackage(applicationPackage + ".model").setTable(table).setPackageName(applicationPackage + ".api").write();
			return;
		}
		if (isRestSimple()) {
			new PackageLineGenerator(new File(apiDir, toClassName(table.getName()) + "Service" + getFileExtension()))
					.setPackageName(applicationPackage + ".api").write();
		}
	}

	protected final boolean isRestSimple() {
		if (restMode != null && restMode.equals("RestSimple"))
			return true;
		return false;
	}

	protected final boolean isRetrofit() {
		if (restMode != null && (restMode.equals("RestGetPostRetrofit") || restMode.equals("RestFullRetrofit")))
			return true;
		return false;
	}

	protected void writeApiResults() throws IOException {
		File apiDir = new File(getJavaSourceDir(), "api");
		apiDir.mkdirs();
		new QueryResultWriter(new File(apiDir, "QueryResult" + getFileExtension())).setPackageName(applicationPackage + ".api").write();
		new RestResultJavaGenerator(new File(apiDir, "RestResult" + getFileExtension())).setPackageName(applicationPackage + ".api").write();
		if ((isRetrofit() || isRestSimple()) && isRetrofit()) {
			new ServicesWriter(new File(apiDir, "Services" + getFileExtension()), dataTransformerMode)
					.setDatabase(database).setPackageName(applicationPackage + ".api").write();
			new EnvGenerator(new File(apiDir, "ENV" + getFileExtension())).setPackageName(applicationPackage + ".api").write();
			new FlavorEnvGenerator(new File(apiDir, "FlavorEnv" + getFileExtension())).setPackageName(applicationPackage + ".api").write();
		}
	}

	protected final boolean isRestFullRetrofit() {
		if (restMode != null && restMode.equals("RestFullRetrofit"))
			return true;
		return false;
	}

	protected void writeViewModelAndLiveData(Table table) throws IOException {
		File tableUiDir = getTableUiDir(table);
		createViewModel(new File(tableUiDir, toClassName(table.getName()) + "ViewModel" + getFileExtension()), table).setPrefix(applicationPackage).write();
		createLiveData(new File(tableUiDir, toClassName(table.getName()) + "LiveData" + getFileExtension()), table).setPrefix(applicationPackage).write();
	}

	protected ConfiguredTemplate createLiveData(File file, Table table) {
		return new JavaLiveDataWriter(file, table, isLegacyMode(), isMaterialUi())
				.setDelegate(new DaoLoadAllTemplate(applicationPackage));
	}

	protected ConfiguredTemplate createViewModel(File file, Table table) {
		return new ViewModelWriter(file, table, isLegacyMode());
	}

	protected ConfiguredTemplate createDetailFragment(File file, Table table) {
		return new AndroidDetailFragmentGenerator(file, table, isLegacyMode(), isMaterialUi());
	}

	protected ConfiguredTemplate createListActivity(File file, Table table) {
		return new ListActivitySourceGenerator(file, table, isLegacyMode(), isMaterialUi())
				.setDelegate(new DaoDeleteTemplate(applicationPackage));
	}

	protected ConfiguredTemplate createListFragment(File file, Table table) {
		return new FactoryWriter(file, table, isLegacyMode(), isMaterialUi())
				.setDelegate(new FinalDaoDeleteTemplate(applicationPackage));
	}

	protected void writeGradleFiles() throws IOException {
		new GradleUpdater(sourceDir, getFileExtension()).setRetrofit(isRetrofit()).setUiMode(uiMode)
				.setEditor(new AppManager(this)).setUseSupportLibrary(isLegacyMode()).updateBuildGradle();
	}

	private void writeGradleDependenciesXml() throws IOException {
		StringBuilder path = new StringBuilder();
		if (!sourceDir.getName().equals("app")) {
			File[] files = sourceDir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.getName().equals("app")) {
						path.append("app").append(File.separatorChar);
						break;

					} else if (file.getName().equals("mobile")) {
						path.append("mobile").append(File.separatorChar);
						break;
					}
				}
			}
		}
		path.append("src")
			.append(File.separatorChar)
			.append("main");
		File mainDir = new File(sourceDir, path.toString());
		File manifestFile = new File(mainDir, "AndroidManifest.xml");
		StringBuilder manifestXml = new StringBuilder();
		if (manifestFile.exists()) {
			manifestXml.append(new String(Files.readAllBytes(Paths.get(manifestFile.getAbsolutePath()))));
			int endIndex = manifestXml.indexOf("</application>");
			if (endIndex != -1) {
				boolean generateExt = isGenerateExt();
				for (Table table : database.getTables()) {
					StringBuilder listActivityXml = new StringBuilder();
					String listActivityName = toClassName(table.getName().replaceAll(" ", "_")) + "ListActivity" + (generateExt ? "Ext" : "") + "\"";
					if (manifestXml.toString().indexOf(listActivityName) == -1) {
						listActivityXml.append("     <activity\n");
						listActivityXml.append("            android:name=\".ui." + (generateExt ? "ext." : ""))
								.append(toCamelCase(table.getName().replaceAll(" ", "_"))).append(".")
								.append(toClassName(table.getName().replaceAll(" ", "_")))
								.append("ListActivity" + (generateExt ? "Ext" : "") + "\"\n");
						String pluralName = pluralize(toClassName(table.getName().replaceAll(" ", "_")).toLowerCase().replace(" ", "_"));
						stringResourceNames.add(AndroidDetailFragmentGenerator.escapeJavaKeywords(pluralName));
						if (!isSideBarNavigation() && task != null && task.getStartTableId() != 0L
								&& Long.valueOf(task.getStartTableId()).equals(Long.valueOf(table.getId()))) {
							listActivityXml.append("            android:theme=\"@style/AppTheme.NoActionBar\">\n");
							listActivityXml.append("   <intent-filter>\n");
							listActivityXml.append("                <action android:name=\"android.intent.action.MAIN\" />\n");
							listActivityXml.append("                <category android:name=\"android.intent.category.LAUNCHER\" />\n");
							listActivityXml.append("            </intent-filter>\n");
							listActivityXml.append("        </activity>\n");
						} else {
							listActivityXml.append("            android:theme=\"@style/AppTheme.NoActionBar\"/>\n");
						}
						manifestXml.insert(endIndex, listActivityXml.toString());
					}
					String detailActivityName = toClassName(table.getName().replaceAll(" ", "_")) + "DetailActivity" + (generateExt ? "Ext" : "") + "\"";
					if (manifestXml.toString().indexOf(detailActivityName) == -1) {
						StringBuilder detailActivityXml = new StringBuilder();
						detailActivityXml.append("        <activity\n");
						detailActivityXml.append("            android:name=\".ui." + (generateExt ? "ext." : ""))
								.append(toCamelCase(table.getName().replaceAll(" ", "_"))).append(".")
								.append(toClassName(table.getName().replaceAll(" ", "_")))
								.append("DetailActivity" + (generateExt ? "Ext" : "") + "\"\n");
						String resourceName = toClassName(table.getName()).toLowerCase().replaceAll(" ", "_");
						if (!stringResourceNames.contains(resourceName)) {
							stringResourceNames.add(resourceName);
						}
						detailActivityXml.append("            android:theme=\"@style/AppTheme.NoActionBar\"/>\n");
						manifestXml.insert(endIndex, detailActivityXml.toString());
					}
				}
				if (endIndex != -1 && isSideBarNavigation() && !manifestXml.toString().contains("MainActivity")) {
					StringBuilder mainActivityXml = new StringBuilder();
					mainActivityXml.append("        <activity android:name=\".MainActivity\" android:theme=\"@style/AppTheme.NoActionBar\">\n");
					mainActivityXml.append("            <intent-filter>\n");
					mainActivityXml.append("                <action android:name=\"android.intent.action.MAIN\"/>\n");
					mainActivityXml.append("                <category android:name=\"android.intent.category.LAUNCHER\"/>\n");
					mainActivityXml.append("            </intent-filter>\n");
					mainActivityXml.append("        </activity>\n");
					manifestXml.insert(endIndex, mainActivityXml.toString());
				}
			}
		} else {
			System.out.println("AndroidManifest.xml not found in the default space");
			return;
		}
		Files.write(Paths.get(manifestFile.toURI()), manifestXml.toString().getBytes());
	}

	private void updateStringsXml() throws IOException {
		File valuesDir = new File(getResDir(), "values");
		valuesDir.mkdirs();
		File stringsFile = new File(valuesDir, "strings.xml");
		StringBuilder stringsXml = new StringBuilder();
		if (stringsFile.exists()) {
			stringsXml.append(new String(Files.readAllBytes(Paths.get(stringsFile.getAbsolutePath()))));
		} else {
			stringsXml.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>\n");
			stringsXml.append("<resources>\n");
			stringsXml.append("</resources>\n");
		}
		int endIndex = stringsXml.indexOf("</resources>");
		if (endIndex != -1) {
			for (String name : stringResourceNames) {
				if (!stringsXml.toString().contains("<string name=\"" + name + "\">")) {
					stringsXml.insert(endIndex, "    <string name=\"" + name + "\">"
							+ toLabel(name.trim().replaceFirst("field_", "")) + "</string>\n");
				}
			}
			Files.write(Paths.get(stringsFile.toURI()), stringsXml.toString().getBytes());
		}
	}

	private void writeListContentLayout(Table table) throws IOException {
		StringBuilder listContentXml = new StringBuilder();
		if (uiMode != null && !uiMode.equals("SimpleUI")) {
			listContentXml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			if (isLegacyMode()) {
				listContentXml.append("<android.support.v7.widget.CardView xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");
			} else {
				listContentXml.append("<androidx.cardview.widget.CardView xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");
			}
			listContentXml.append("    xmlns:card_view=\"http://schemas.android.com/apk/res-auto\"\n");
			listContentXml.append("    xmlns:tools=\"http://schemas.android.com/tools\"\n");
			listContentXml.append("    android:layout_width=\"match_parent\"\n");
			listContentXml.append("    android:layout_height=\"wrap_content\"\n");
			listContentXml.append("    android:layout_marginTop=\"8dp\"\n");
			listContentXml.append("    android:layout_marginLeft=\"@dimen/fab_margin\"\n");
			listContentXml.append("    android:layout_marginRight=\"@dimen/fab_margin\"\n");
			listContentXml.append("    android:layout_marginBottom=\"8dp\"\n");
			listContentXml.append("    card_view:cardCornerRadius=\"4dp\">\n");
			listContentXml.append("\n");
			listContentXml.append("    <LinearLayout\n");
			listContentXml.append("        android:id=\"@+id/").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_list_content\"\n");
			listContentXml.append("        android:layout_width=\"match_parent\"\n");
			listContentXml.append("        android:layout_height=\"wrap_content\"\n");
			listContentXml.append("        android:orientation=\"vertical\">\n");
			listContentXml.append("\n");
			listContentXml.append("        <LinearLayout\n");
			listContentXml.append("            android:layout_width=\"match_parent\"\n");
			listContentXml.append("            android:layout_height=\"wrap_content\"\n");
			listContentXml.append("            android:orientation=\"horizontal\"\n");
			listContentXml.append("            tools:ignore=\"UselessParent\">\n");
			listContentXml.append("\n");
			listContentXml.append("            <TextView\n");
			listContentXml.append("                android:id=\"@+id/id\"\n");
			listContentXml.append("                android:layout_width=\"wrap_content\"\n");
			listContentXml.append("                android:layout_height=\"wrap_content\"\n");
			listContentXml.append("                android:layout_margin=\"@dimen/text_margin\"\n");
			listContentXml.append("                android:textAppearance=\"?attr/textAppearanceListItem\" />\n");
			listContentXml.append("\n");
			listContentXml.append("            <TextView\n");
			listContentXml.append("                android:id=\"@+id/content\"\n");
			listContentXml.append("                android:layout_width=\"0dp\"\n");
			listContentXml.append("                android:layout_height=\"wrap_content\"\n");
			listContentXml.append("                android:layout_margin=\"@dimen/text_margin\"\n");
			listContentXml.append("                android:layout_weight=\"1\"\n");
			listContentXml.append("                android:clickable=\"true\"\n");
			listContentXml.append("                android:focusable=\"true\"\n");
			listContentXml.append("                android:background=\"?attr/selectableItemBackground\"\n");
			listContentXml.append("                android:textAppearance=\"?attr/textAppearanceListItem\" />\n");
			listContentXml.append("\n");
			listContentXml.append("            <ImageView\n");
			listContentXml.append("                android:id=\"@+id/delete\"\n");
			listContentXml.append("                android:layout_width=\"wrap_content\"\n");
			listContentXml.append("                android:layout_height=\"match_parent\"\n");
			listContentXml.append("                android:contentDescription=\"@string/delete\"\n");
			stringResourceNames.add("delete");
			listContentXml.append("                android:src=\"@android:drawable/ic_delete\" />\n");
			listContentXml.append("        </LinearLayout>\n");
			listContentXml.append("\n");
			for (Table reference : table.getOneToManyReferences()) {
				listContentXml.append("        <Button\n");
				listContentXml.append("            android:id=\"@+id/count_").append(pluralize2(reference.getName().toLowerCase().replaceAll(" ", "_"))).append("\"\n");
				listContentXml.append("            android:layout_width=\"match_parent\"\n");
				listContentXml.append("            android:layout_height=\"wrap_content\"\n");
				listContentXml.append("            android:layout_margin=\"@dimen/text_margin\" />\n");
			}
			listContentXml.append("    </LinearLayout>\n");
			if (isLegacyMode()) {
				listContentXml.append("</android.support.v7.widget.CardView>\n");
			} else {
				listContentXml.append("</androidx.cardview.widget.CardView>\n");
			}
		} else {
			listContentXml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			listContentXml.append("<LinearLayout xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");
			listContentXml.append("        xmlns:tools=\"http://schemas.android.com/tools\"\n");
			listContentXml.append("        android:id=\"@+id/").append(table.getName().toLowerCase().replaceAll(" ", "_")).append("_list_content\"\n");
			listContentXml.append("        android:layout_width=\"match_parent\"\n");
			listContentXml.append("        android:layout_height=\"wrap_content\"\n");
			listContentXml.append("        android:orientation=\"vertical\">\n");
			listContentXml.append("\n");
			listContentXml.append("        <LinearLayout\n");
			listContentXml.append("            android:layout_width=\"match_parent\"\n");
			listContentXml.append("            android:layout_height=\"wrap_content\"\n");
			listContentXml.append("            android:orientation=\"horizontal\"\n");
			listContentXml.append("            tools:ignore=\"UselessParent\">\n");
			listContentXml.append("\n");
			listContentXml.append("            <TextView\n");
			listContentXml.append("                android:id=\"@+id/id\"\n");
			listContentXml.append("                android:layout_width=\"wrap_content\"\n");
			listContentXml.append("                android:layout_height=\"wrap_content\"\n");
			listContentXml.append("                android:layout_margin=\"@dimen/text_margin\"\n");
			listContentXml.append("                android:textAppearance=\"?attr/textAppearanceListItem\" />\n");
			listContentXml.append("\n");
			listContentXml.append("            <TextView\n");
			listContentXml.append("                android:id=\"@+id/content\"\n");
			listContentXml.append("                android:layout_width=\"0dp\"\n");
			listContentXml.append("                android:layout_height=\"wrap_content\"\n");
			listContentXml.append("                android:layout_margin=\"@dimen/text_margin\"\n");
			listContentXml.append("                android:layout_weight=\"1\"\n");
			listContentXml.append("                android:clickable=\"true\"\n");
			listContentXml.append("                android:focusable=\"true\"\n");
			listContentXml.append("                android:background=\"?attr/selectableItemBackground\"\n");
			listContentXml.append("                android:textAppearance=\"?attr/textAppearanceListItem\" />\n");
			listContentXml.append("\n");
			listContentXml.append("            <ImageView\n");
			listContentXml.append("                android:id=\"@+id/delete\"\n");
			listContentXml.append("                android:layout_width=\"wrap_content\"\n");
			listContentXml.append("                android:layout_height=\"match_parent\"\n");
			listContentXml.append("                android:contentDescription=\"@string/delete\"\n");
			stringResourceNames.add("delete");
			listContentXml.append("                android:src=\"@android:drawable/ic_delete\" />\n");
			listContentXml.append("        </LinearLayout>\n");
			for (Table reference : table.getOneToManyReferences()) {
				listContentXml.append("        <Button\n");
				listContentXml.append("            android:id=\"@+id/count_").append(pluralize2(reference.getName().toLowerCase().replaceAll(" ", "_"))).append("\"\n");
				listContentXml.append("            android:layout_width=\"match_parent\"\n");
				listContentXml.append("            android:layout_height=\"wrap_content\"\n");
				listContentXml.append("            android:layout_margin=\"@dimen/text_margin\" />\n");
			}
			listContentXml.append("    </LinearLayout>\n");
		}
		File layoutDir = new File(getResDir(), "layout");
		layoutDir.mkdirs();
		File listContentFile = new File(layoutDir, table.getName().toLowerCase().replaceAll(" ", "_") + "_list_content.xml");
		Files.write(Paths.get(listContentFile.toURI()), listContentXml.toString().getBytes());
	}

	private void writeDetailLayout(Table table) throws IOException {
		StringBuilder detailXml = new StringBuilder();
		detailXml.append("<LinearLayout xmlns:android=\"http://schemas.android.com/apk/res/android\"\n");
		detailXml.append("    xmlns:tools=\"http://schemas.android.com/tools\"\n");
		detailXml.append("    android:layout_width=\"match_parent\"\n");
		detailXml.append("    android:layout_height=\"match_parent\"");
		detailXml.append("    android:orientation=\"vertical\"\n");
		detailXml.append("    android:padding=\"@dimen/fab_margin\">\n");
		detailXml.append("\n");
		Set<String> addedProperties = new HashSet<>();
		for (Property property : table.getProperties()) {
			String fieldId = property.getName().toLowerCase().replaceAll(" ", "_");
			String fieldResource = "field_" + fieldId;
			stringResourceNames.add(fieldResource);
			if (addedProperties.contains(property.getName())) {
				continue;
			}
			addedProperties.add(property.getName());
			switch (property.getType().ordinal()) {
			case 0:
				detailXml.append("    <CheckBox\n");
				detailXml.append("        android:id=\"@+id/xml_").append(fieldId).append("\"\n");
				detailXml.append("        android:layout_width=\"match_parent\"\n");
				detailXml.append("        android:layout_height=\"wrap_content\"\n");
				detailXml.append("        android:text=\"@string/field_").append(fieldId).append("\" />\n");
				stringResourceNames.add(fieldResource);
				detailXml.append("\n");
				break;
			case 1:
			case 2:
				if (uiMode != null && !uiMode.equals("SimpleUI")) {
					if (uiMode.equals("com.google.android.material:material")) {
						detailXml.append("<com.google.android.material.textfield.TextInputLayout\n");
						detailXml.append("\t\t\t\t        android:id=\"@+id/field_").append(fieldId).append("\"\n");
						detailXml.append("\t\t\t\t        android:layout_width=\"match_parent\"\n");
						detailXml.append("\t\t\t\t        android:layout_height=\"wrap_content\">\n");
						detailXml.append("    <com.google.android.material.textfield.TextInputEditText");
						detailXml.append("    \t   android:maxLines=\"1\"\n");
						detailXml.append("        android:id=\"@+id/xml_").append(fieldId).append("\"\n");
						detailXml.append("  android:hint=\"@string/field_").append(fieldId).append("\"\n");
						if (!stringResourceNames.contains(fieldResource)) {
							stringResourceNames.add(fieldResource);
						}
						detailXml.append("        android:layout_width=\"match_parent\"\n");
						detailXml.append("        android:layout_height=\"wrap_content\"\n");
						detailXml.append("         android:inputType=\"number\" android:text=\"\" />\n");
						detailXml.append("</com.google.android.material.textfield.TextInputLayout>\n");
						break;
					}
					detailXml.append("<android.support.design.widget.TextInputLayout\n");
					detailXml.append("\t\t\t\t        android:id=\"@+id/field_").append(fieldId).append("\"\n");
					detailXml.append("\t\t\t\t        android:layout_width=\"match_parent\"\n");
					detailXml.append("\t\t\t\t        android:layout_height=\"wrap_content\">\n");
					detailXml.append("    <EditText android:lines=\"1\"\n");
					detailXml.append("        android:id=\"@+id/xml_").append(fieldId).append("\"\n");
					detailXml.append("        android:layout_width=\"match_parent\"\n");
					detailXml.append("        android:layout_height=\"wrap_content\"\n");
					detailXml.append("  \t   android:hint=\"@string/field_").append(fieldId).append("\"\n");
					if (!stringResourceNames.contains(fieldResource)) {
						stringResourceNames.add(fieldResource);
					}
					detailXml.append("         android:inputType=\"number\" android:text=\"\" />\n");
					detailXml.append("</android.support.design.widget.TextInputLayout>\n");
					break;
				}
				detailXml.append("\n");
				detailXml.append("    <TextView\n");
				detailXml.append("        android:id=\"@+id/label_").append(fieldId).append("\"\n");
				detailXml.append("        android:layout_width=\"match_parent\"\n");
				detailXml.append("        android:layout_height=\"wrap_content\"\n");
				detailXml.append("        android:text=\"@string/field_").append(fieldId).append("\" />\n");
				if (!stringResourceNames.contains(fieldResource)) {
					stringResourceNames.add(fieldResource);
				}
				detailXml.append("\n");
				detailXml.append("    <EditText android:lines=\"1\"\n");
				detailXml.append("        android:id=\"@+id/xml_").append(fieldId).append("\"\n");
				detailXml.append("        android:layout_width=\"match_parent\"\n");
				detailXml.append("        android:layout_height=\"wrap_content\"\n");
				detailXml.append("        android:hint=\"@string/field_").append(fieldId).append("\"\n");
				detailXml.append("        tools:ignore=\"Autofill\" \n");
				detailXml.append("         android:inputType=\"number\" android:text=\"\" />\n");
				detailXml.append("\n");
				break;
			case 3:
				if (uiMode != null && !uiMode.equals("SimpleUI")) {
					if (uiMode.equals("com.google.android.material:material")) {
						detailXml.append("<com.google.android.material.textfield.TextInputLayout\n");
						detailXml.append("\t\t\t\t        android:id=\"@+id/field_").append(fieldId).append("\"\n");
						detailXml.append("\t\t\t\t        android:layout_width=\"match_parent\"\n");
						detailXml.append("\t\t\t\t        android:layout_height=\"wrap_content\">\n");
						detailXml.append("    <com.google.android.material.textfield.TextInputEditText ");
						detailXml.append("    \t   android:maxLines=\"1\"\n");
						detailXml.append("        android:id=\"@+id/xml_").append(fieldId).append("\"\n");
						detailXml.append("  android:hint=\"@string/field_").append(fieldId).append("\"\n");
						if (!stringResourceNames.contains(fieldResource)) {
							stringResourceNames.add(fieldResource);
						}
						detailXml.append("        android:layout_width=\"match_parent\"\n");
						detailXml.append("        android:layout_height=\"wrap_content\"\n");
						detailXml.append("        android:inputType=\"numberDecimal\" android:text=\"\" />\n");
						detailXml.append("</com.google.android.material.textfield.TextInputLayout>\n");
						break;
					}
					detailXml.append("<android.support.design.widget.TextInputLayout\n");
					detailXml.append("\t\t\t\t        android:id=\"@+id/field_").append(fieldId).append("\"\n");
					detailXml.append("\t\t\t\t        android:layout_width=\"match_parent\"\n");
					detailXml.append("\t\t\t\t        android:layout_height=\"wrap_content\">\n");
					detailXml.append("    <EditText android:lines=\"1\"\n");
					detailXml.append("        android:id=\"@+id/xml_").append(fieldId).append("\"\n");
					detailXml.append("        android:layout_width=\"match_parent\"\n");
					detailXml.append("        android:layout_height=\"wrap_content\"\n");
					detailXml.append("  android:hint=\"@string/field_").append(fieldId).append("\"\n");
					if (!stringResourceNames.contains(fieldResource)) {
						stringResourceNames.add(fieldResource);
					}
					detailXml.append("         android:inputType=\"numberDecimal\" android:text=\"\" />\n");
					detailXml.append("</android.support.design.widget.TextInputLayout>\n");
					break;
				}
				detailXml.append("\n");
				detailXml.append("    <TextView\n");
				detailXml.append("        android:id=\"@+id/label_").append(fieldId).append("\"\n");
				detailXml.append("        android:layout_width=\"match_parent\"\n");
				detailXml.append("        android:layout_height=\"wrap_content\"\n");
				detailXml.append("        android:text=\"@string/field_").append(fieldId).append("\" />\n");
				if (!stringResourceNames.contains(fieldResource)) {
					stringResourceNames.add(fieldResource);
				}
				detailXml.append("\n");
				detailXml.append("    <EditText android:lines=\"1\"\n");
				detailXml.append("        android:id=\"@+id/xml_").append(fieldId).append("\"\n");
				detailXml.append("        android:layout_width=\"match_parent\"\n");
				detailXml.append("        android:layout_height=\"wrap_content\"\n");
				detailXml.append("        android:hint=\"@string/field_").append(fieldId).append("\"\n");
				detailXml.append("        tools:ignore=\"Autofill\" \n");
				detailXml.append("         android:inputType=\"numberDecimal\" android:text=\"\" />\n");
				detailXml.append("\n");
				break;
			case 4:
			case 5:
			case 6:
				if (uiMode != null && !uiMode.equals("SimpleUI")) {
					if (uiMode.equals("com.google.android.material:material")) {
						detailXml.append("<com.google.android.material.textfield.TextInputLayout\n");
						detailXml.append("\t\t\t\t        android:id=\"@+id/field_").append(fieldId).append("\"\n");
						detailXml.append("\t\t\t\t        android:layout_width=\"match_parent\"\n");
						detailXml.append("\t\t\t\t        android:layout_height=\"wrap_content\">\n");
						detailXml.append("    <com.google.android.material.textfield.TextInputEditText android:inputType=\"text")
								.append(property.getType().ordinal() == 6 ? "|textMultiLine" : "").append("\"");
						detailXml.append("    \t   android:maxLines=\"1\"\n");
						detailXml.append("        android:id=\"@+id/xml_").append(fieldId).append("\"\n");
						stringResourceNames.add(fieldResource);
						detailXml.append("  android:hint=\"@string/field_").append(fieldId).append("\"\n");
						if (!stringResourceNames.contains(fieldResource)) {
							stringResourceNames.add(fieldResource);
						}
						detailXml.append("        android:layout_width=\"match_parent\"\n");
						detailXml.append("        android:layout_height=\"wrap_content\"\n");
						detailXml.append("        android:text=\"\" />\n");
						detailXml.append("</com.google.android.material.textfield.TextInputLayout>\n");
						break;
					}
					detailXml.append("<android.support.design.widget.TextInputLayout\n");
					detailXml.append("\t\t\t\t        android:id=\"@+id/field_").append(fieldId).append("\"\n");
					detailXml.append("\t\t\t\t        android:layout_width=\"match_parent\"\n");
					detailXml.append("\t\t\t\t        android:layout_height=\"wrap_content\">\n");
					detailXml.append("    <EditText android:inputType=\"text")
							.append(property.getType().ordinal() == 6 ? "|textMultiLine" : "").append("\"");
					detailXml.append("    \t   android:maxLines=\"1\"\n");
					detailXml.append("        android:id=\"@+id/xml_").append(fieldId).append("\"\n");
					stringResourceNames.add(fieldResource);
					detailXml.append("  android:hint=\"@string/field_").append(fieldId).append("\"\n");
					if (!stringResourceNames.contains(fieldResource)) {
						stringResourceNames.add(fieldResource);
					}
					detailXml.append("        android:layout_width=\"match_parent\"\n");
					detailXml.append("        android:layout_height=\"wrap_content\"\n");
					detailXml.append("        android:text=\"\" />\n");
					detailXml.append("</android.support.design.widget.TextInputLayout>\n");
					break;
				}
				detailXml.append("\n");
				detailXml.append("    <TextView\n");
				detailXml.append("        android:layout_width=\"match_parent\"\n");
				detailXml.append("        android:layout_height=\"wrap_content\"\n");
				detailXml.append("        android:text=\"@string/field_").append(fieldId).append("\" />\n");
				stringResourceNames.add(fieldResource);
				detailXml.append("\n");
				detailXml.append("    <EditText android:inputType=\"text")
						.append(property.getType().ordinal() == 6 ? "|textMultiLine" : "").append("\"");
				detailXml.append("    \t   android:maxLines=\"1\"\n");
				stringResourceNames.add(fieldResource);
				detailXml.append("        android:id=\"@+id/xml_").append(fieldId).append("\"\n");
				detailXml.append("        android:hint=\"@string/field_").append(fieldId).append("\"\n");
				detailXml.append("        tools:ignore=\"Autofill\" \n");
				detailXml.append("        android:layout_width=\"match_parent\"\n");
				detailXml.append("        android:layout_height=\"wrap_content\"\n");
				detailXml.append("        android:text=\"\" />\n");
				detailXml.append("\n");
				break;
			case 7:
				detailXml.append("    <TextView\n");
				detailXml.append("        android:id=\"@+id/label_").append(fieldId).append("\"\n");
				detailXml.append("        android:layout_width=\"match_parent\"\n");
				detailXml.append("        android:layout_height=\"wrap_content\"\n");
				stringResourceNames.add(fieldResource);
				detailXml.append("        android:text=\"@string/field_").append(fieldId).append("\" />\n");
				if (!stringResourceNames.contains(fieldResource)) {
					stringResourceNames.add(fieldResource);
				}
				detailXml.append("\n");
				detailXml.append("    <Button\n");
				detailXml.append("        android:id=\"@+id/xml_").append(fieldId).append("\"\n");
				detailXml.append("        android:layout_width=\"match_parent\"\n");
				detailXml.append("        android:layout_height=\"wrap_content\"\n");
				detailXml.append("       />\n");
				detailXml.append("\n");
				break;
			case 8:
			case 9:
				detailXml.append("\n");
				detailXml.append("    <TextView\n");
				detailXml.append("        android:id=\"@+id/label_").append(fieldId).append("\"\n");
				detailXml.append("        android:layout_width=\"match_parent\"\n");
				detailXml.append("        android:layout_height=\"wrap_content\"\n");
				if (!stringResourceNames.contains(fieldResource)) {
					stringResourceNames.add(fieldResource);
				}
				detailXml.append("        android:text=\"@string/field_").append(fieldId).append("\" />\n");
				detailXml.append("\n");
				detailXml.append("    <Button\n");
				detailXml.append("        android:id=\"@+id/xml_").append(fieldId).append("\"\n");
				detailXml.append("        android:layout_width=\"match_parent\"\n");
				detailXml.append("        android:layout_height=\"wrap_content\"\n");
				detailXml.append("        android:text=\"\"/>\n");
				if (property.getType().ordinal() == 8) {
					detailXml.append("    <ImageView\n");
					detailXml.append("        android:id=\"@+id/img_").append(fieldId).append("\"\n");
					detailXml.append("        android:layout_width=\"match_parent\"\n");
					detailXml.append("        android:contentDescription=\"@string/field_").append(fieldId).append("\"\n");
					detailXml.append("        android:layout_height=\"wrap_content\"\n");
					detailXml.append("        android:visibility=\"gone\"/>\n");
				}
				break;
			case 10:
				detailXml.append("\n");
				detailXml.append("    <TextView\n");
				detailXml.append("        android:id=\"@+id/label_").append(fieldId).append("\"\n");
				detailXml.append("        android:layout_width=\"match_parent\"\n");
				detailXml.append("        android:layout_height=\"wrap_content\"\n");
				detailXml.append("        android:text=\"@string/field_").append(fieldId).append("\" />\n");
				if (!stringResourceNames.contains(fieldResource)) {
					stringResourceNames.add(fieldResource);
				}
				detailXml.append("\n");
				detailXml.append("    <Spinner\n");
				detailXml.append("        android:id=\"@+id/xml_").append(fieldId).append("\"\n");
				detailXml.append("        android:layout_width=\"match_parent\"\n");
				detailXml.append("        android:layout_height=\"wrap_content\"\n");
				detailXml.append("        />\n");
				detailXml.append("\n");
				break;
			case 11:
				detailXml.append("\n");
				detailXml.append("    <TextView\n");
				detailXml.append("        android:id=\"@+id/label_").append(fieldId).append("\"\n");
				detailXml.append("        android:layout_width=\"match_parent\"\n");
				detailXml.append("        android:layout_height=\"wrap_content\"\n");
				detailXml.append("        android:text=\"@string/field_").append(fieldId).append("\" />\n");
				stringResourceNames.add(fieldResource);
				detailXml.append("\n");
				detailXml.append("    <Button\n");
				detailXml.append("        android:id=\"@+id/xml_").append(fieldId).append("\"\n");
				detailXml.append("        android:layout_width=\"match_parent\"\n");
				detailXml.append("\t\t   android:layout_height=\"wrap_content\" \n");
				detailXml.append("       />\n");
				detailXml.append("\n");
				break;
			case 12:
				detailXml.append("\n");
				detailXml.append("    <TextView\n");
				detailXml.append("        android:id=\"@+id/label_").append(fieldId).append("\"\n");
				detailXml.append("        android:layout_width=\"match_parent\"\n");
				detailXml.append("        android:layout_height=\"wrap_content\"\n");
				detailXml.append("        android:text=\"@string/field_").append(fieldId).append("\" />\n");
				stringResourceNames.add(fieldResource);
				detailXml.append("    <LinearLayout\n");
				detailXml.append("        android:layout_width=\"match_parent\"\n");
				detailXml.append("        android:layout_height=\"wrap_content\"\n");
				detailXml.append("        android:orientation=\"horizontal\">\n");
				detailXml.append("\n");
				detailXml.append("        <Button\n");
				detailXml.append("            android:id=\"@+id/xml_").append(fieldId).append("_time\"\n");
				detailXml.append("            android:layout_width=\"0dp\"\n");
				detailXml.append("            android:layout_height=\"wrap_content\"\n");
				detailXml.append("            android:layout_weight=\"1\" />\n");
				detailXml.append("\n");
				detailXml.append("        <Button\n");
				detailXml.append("            android:id=\"@+id/xml_").append(fieldId).append("_date\"\n");
				detailXml.append("            android:layout_width=\"0dp\"\n");
				detailXml.append("            android:layout_height=\"wrap_content\"\n");
				detailXml.append("            android:layout_weight=\"1\" />\n");
				detailXml.append("    </LinearLayout>\n");
				detailXml.append("\n");
				break;
			default:
				break;
			}
		}
		for (Table reference : table.getManyToOneReferences()) {
			String referenceId = reference.getName().toLowerCase().replaceAll(" ", "_");
			stringResourceNames.add("field_" + referenceId);
			detailXml.append("    <TextView\n");
			detailXml.append("        android:id=\"@+id/label_").append(referenceId).append("\"\n");
			detailXml.append("        android:layout_width=\"match_parent\"\n");
			detailXml.append("        android:layout_height=\"wrap_content\"\n");
			stringResourceNames.add("field_" + referenceId);
			detailXml.append("        android:text=\"@string/field_").append(referenceId).append("\" />\n");
			detailXml.append("        <Button\n");
			detailXml.append("            android:id=\"@+id/xml_").append(referenceId).append("_button\"\n");
			detailXml.append("            android:layout_width=\"match_parent\"\n");
			detailXml.append("            android:layout_height=\"wrap_content\" />\n");
		}
		detailXml.append("\n");
		detailXml.append("    <Button\n");
		detailXml.append("        android:id=\"@+id/save\"\n");
		detailXml.append("        android:layout_width=\"match_parent\"\n");
		detailXml.append("        android:layout_height=\"wrap_content\"\n");
		detailXml.append("        android:text=\"@string/save\" />\n");
		detailXml.append("</LinearLayout>\n");
		if (!stringResourceNames.contains("save")) {
			stringResourceNames.add("save");
		}
		File layoutDir = new File(getResDir(), "layout");
		layoutDir.mkdirs();
		File detailFile = new File(layoutDir, table.getName().toLowerCase().replaceAll(" ", "_") + "_detail.xml");
		Files.write(Paths.get(detailFile.toURI()), detailXml.toString().getBytes());
	}

	protected final boolean isMaterialUi() {
		if (uiMode != null && !uiMode.equals("SimpleUI") && !uiMode.equals("MaterialUI"))
			return false;
		return true;
	}

	protected static String toBindType(String type) {
		return type.replaceAll("Int", "Long").replaceAll("Boolean", "Long").replaceAll("Timestamp", "Long")
				.replaceAll("Bytes", "String");
	}

	protected static String toCursorReadType(String type) {
		return type.replaceAll("Boolean", "Long").replaceAll("Timestamp", "Long").replaceAll("Bytes", "String");
	}

	public static String javaTypeOf(Property property) {
		switch (property.getType().ordinal()) {
		case 0:
			return "boolean ";
		case 1:
			return "int ";
		case 2:
		case 11:
			return "long ";
		case 3:
			return "double ";
		case 4:
		case 5:
		case 6:
		case 8:
		case 9:
			return "String ";
		case 7:
		case 12:
			return "Date ";
		case 10:
			return property.getPropertyValueGroup().getName().replaceAll(" ", "_") + " ";
		default:
			return "";
		}
	}

	protected void writeDao(Table table) throws IOException {
		StringBuilder daoJava = new StringBuilder();
		daoJava.append("package ").append(applicationPackage).append(".db;\n");
		daoJava.append("\n");
		if (table.containsDate()) {
			daoJava.append("import java.util.Date;\n");
		}
		daoJava.append("import android.database.Cursor;\n");
		daoJava.append("import android.database.sqlite.SQLiteDatabase;\n");
		daoJava.append("import android.database.sqlite.SQLiteStatement;\n");
		daoJava.append("\n");
		daoJava.append("import de.greenrobot.dao.AbstractDao;\n");
		daoJava.append("import de.greenrobot.dao.Property;\n");
		daoJava.append("import de.greenrobot.dao.internal.DaoConfig;\n");
		daoJava.append("\n");
		daoJava.append("import ").append(applicationPackage).append(".model.").append(toClassName(table.getName())).append(";\n");
		daoJava.append("\n");
		daoJava.append("// THIS CODE IS GENERATED, DO NOT EDIT.\n");
		daoJava.append("/** \n");
		daoJava.append(" * DAO for table ").append(table.getName()).append(".\n");
		daoJava.append("*/\n");
		daoJava.append("public class ").append(toClassName(table.getName())).append("Dao extends AbstractDao<")
				.append(toClassName(table.getName())).append(", Long> {\n");
		daoJava.append("\n");
		daoJava.append("    public static final String TABLENAME = \"").append(table.getName()).append("\";\n");
		daoJava.append("\n");
		daoJava.append("    /**\n");
		daoJava.append("     * Properties of entity ").append(toClassName(table.getName())).append(".<br/>\n");
		daoJava.append("     * Can be used for QueryBuilder and for referencing column names.\n");
		daoJava.append("    */\n");
		daoJava.append("    public static class Properties {\n");
		for (int i = 0; i < table.getProperties().size(); i++) {
			Property property = table.getProperties().get(i);
			daoJava.append("        public final static Property ").append(toClassName(property.getName()))
					.append(" = new Property(").append(i)
					.append(", " + getWrapperTypeName(property) + ".class, \"")
					.append(property.getName()).append("\", ").append(property.isPrimaryKey() ? "true" : "false")
					.append(", \"").append(property.getName()).append("\");\n");
		}
		daoJava.append("    };\n");
		daoJava.append("\n");
		daoJava.append("    protected DaoSession daoSession;\n");
		daoJava.append("\n");
		daoJava.append("\n");
		daoJava.append("    public ").append(toClassName(table.getName())).append("Dao(DaoConfig config) {\n");
		daoJava.append("        super(config);\n");
		daoJava.append("    }\n");
		daoJava.append("    \n");
		daoJava.append("    public ").append(toClassName(table.getName())).append("Dao(DaoConfig config, DaoSession daoSession) {\n");
		daoJava.append("        super(config, daoSession);\n");
		daoJava.append("        this.daoSession = daoSession;\n");
		daoJava.append("    }\n");
		daoJava.append("\n");
		daoJava.append("    /** Creates the underlying database table. */\n");
		daoJava.append("    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {\n");
		daoJava.append("        String constraint = ifNotExists? \"IF NOT EXISTS \": \"\";\n");
		daoJava.append("        db.execSQL(\"CREATE TABLE \" + constraint + \"'").append(table.getName()).append("' (\" + //\n");
		for (int i = 0; i < table.getProperties().size(); i++) {
			Property property = table.getProperties().get(i);
			daoJava.append("                \"'").append(property.getName()).append("' ").append(getSqlType(property.getType()));
			daoJava.append(" ");
			if (property.isPrimaryKey()) {
				daoJava.append("PRIMARY KEY ");
			}
			if (i < table.getProperties().size() - 1) {
				daoJava.append(",");
			}
			daoJava.append("\" ");
			daoJava.append("+");
			daoJava.append("// ").append(i).append(": ").append(property.getName()).append("\n");
		}
		daoJava.append(" \");\"               );\n");
		daoJava.append("    }\n");
		daoJava.append("\n");
		daoJava.append("    /** Drops the underlying database table. */\n");
		daoJava.append("    public static void dropTable(SQLiteDatabase db, boolean ifExists) {\n");
		daoJava.append("        String sql = \"DROP TABLE \" + (ifExists ? \"IF EXISTS \" : \"\") + \"'").append(table.getName()).append("'\";\n");
		daoJava.append("        db.execSQL(sql);\n");
		daoJava.append("    }\n");
		daoJava.append("\n");
		daoJava.append("    /** @inheritdoc */\n");
		daoJava.append("    @Override\n");
		daoJava.append("    protected void bindValues(SQLiteStatement stmt, ").append(toClassName(table.getName())).append(" entity) {\n");
		daoJava.append("        stmt.clearBindings();\n");
		daoJava.append(" \n");
		for (int i = 0; i < table.getProperties().size(); i++) {
			Property property = table.getProperties().get(i);
			String getterSuffix = !property.getType().equals(PropertyTypeObject.File) && !property.getType().equals(PropertyTypeObject.Image)
					? "" : "Str";
			daoJava.append("        ").append(javaTypeOf(property)).append(toCamelCase(property.getName())).append(" = entity.")
					.append(getAccessorName(property)).append(getterSuffix).append("();\n");
			if (!property.getType().equals(PropertyTypeObject.Bool)) {
				if (isObjectType(property.getType())) {
					daoJava.append("        if (").append(toCamelCase(property.getName())).append(" != null) {\n");
				} else {
					daoJava.append("        if (").append(toCamelCase(property.getName())).append(" != 0) {\n");
				}
				String conversion = "";
				if (property.getType().equals(PropertyTypeObject.ENUM)) {
					conversion = ".ordinal()";
				}
				if (property.getType().equals(PropertyTypeObject.Date)) {
					conversion = ".getTime()";
				}
				daoJava.append("            stmt.bind").append(toBindType(getBoxedTypeName(property, database.getType()))).append("(").append(i + 1)
						.append(", ").append(toCamelCase(property.getName())).append(conversion).append(");\n");
				daoJava.append("        }\n");
			} else {
				daoJava.append("            stmt.bind").append(toBindType(getBoxedTypeName(property, database.getType()))).append("(").append(i + 1)
						.append(", ").append(toCamelCase(property.getName())).append(" ? 1l : 0l);\n");
			}
			daoJava.append(" \n");
		}
		daoJava.append("    }\n");
		daoJava.append("\n");
		daoJava.append("    @Override\n");
		daoJava.append("    protected void attachEntity(").append(toClassName(table.getName())).append(" entity) {\n");
		daoJava.append("        super.attachEntity(entity);\n");
		daoJava.append("    }\n");
		daoJava.append("\n");
		daoJava.append("    /** @inheritdoc */\n");
		daoJava.append("    @Override\n");
		daoJava.append("    public Long readKey(Cursor cursor, int offset) {\n");
		boolean keyFound = false;
		for (int i = 0; i < table.getProperties().size(); i++) {
			Property property = table.getProperties().get(i);
			if (property.isPrimaryKey()) {
				daoJava.append("        return cursor.isNull(offset + ").append(i).append(") ? null : cursor.get")
						.append(toBindType(getBoxedTypeName(property, database.getType()))).append("(offset + ").append(i).append(");\n");
				keyFound = true;
				break;
			}
		}
		if (!keyFound) {
			daoJava.append("        return null;\n");
		}
		daoJava.append("    }    \n");
		daoJava.append("\n");
		daoJava.append("    /** @inheritdoc */\n");
		daoJava.append("    @Override\n");
		daoJava.append("    public ").append(toClassName(table.getName())).append(" readEntity(Cursor cursor, int offset) {\n");
		daoJava.append("        ").append(toClassName(table.getName())).append(" entity = new ").append(toClassName(table.getName())).append("(); \n");
		for (int i = 0; i < table.getProperties().size(); i++) {
			Property property = table.getProperties().get(i);
			String propertyName = toClassName(property.getName());
			if (property.getType().equals(PropertyTypeObject.Bool)) {
				if (propertyName.startsWith("Is")) {
					daoJava.append("        entity.set").append(propertyName.substring(2))
							.append("(cursor.isNull(offset + ").append(i).append(") ? null : cursor.getShort(offset + ").append(i).append(") != 0);\n");
				} else {
					daoJava.append("        entity.set").append(propertyName)
							.append("(cursor.isNull(offset + ").append(i).append(") ? null : cursor.getShort(offset + ").append(i).append(")  != 0);\n");
				}
			} else if (property.getType().equals(PropertyTypeObject.ENUM)) {
				if (propertyName.startsWith("Is")) {
					daoJava.append("        entity.set").append(propertyName.substring(2)).append("(")
							.append(property.getPropertyValueGroup().getName().replaceAll(" ", "_"))
							.append(".values()[cursor.isNull(offset + ").append(i).append(") ? 0 : cursor.getShort(offset + ").append(i).append(")]);\n");
				} else {
					daoJava.append("        entity.set").append(propertyName).append("(")
							.append(property.getPropertyValueGroup().getName().replaceAll(" ", "_"))
							.append(".values()[cursor.isNull(offset + ").append(i).append(") ? 0 : cursor.getShort(offset + ").append(i).append(")]);\n");
				}
			} else {
				String setterSuffix = !property.getType().equals(PropertyTypeObject.File)
						&& !property.getType().equals(PropertyTypeObject.Image) ? "" : "Str";
				if (propertyName.startsWith("Is")) {
					daoJava.append("        entity.set").append(propertyName.substring(2)).append(setterSuffix)
							.append("(cursor.isNull(offset + ").append(i).append(") ? null : cursor.get").append(getBoxedTypeName(property, database.getType()))
							.append("(offset + ").append(i).append("));\n");
				} else {
					String readValue = "cursor.get" + toCursorReadType(getBoxedTypeName(property, database.getType())) + "(offset + " + i + ")";
					if (property.getType().equals(PropertyTypeObject.Date)) {
						readValue = "new Date(" + readValue + ")";
					}
					daoJava.append("        entity.set").append(propertyName).append(setterSuffix)
							.append("(cursor.isNull(offset + ").append(i).append(") ? null : ").append(readValue).append(");\n");
				}
			}
		}
		daoJava.append("        return entity;\n");
		daoJava.append("    }\n");
		daoJava.append("     \n");
		daoJava.append("    /** @inheritdoc */\n");
		daoJava.append("    @Override\n");
		daoJava.append("    public void readEntity(Cursor cursor, ").append(toClassName(table.getName())).append(" entity, int offset) {\n");
		for (int i = 0; i < table.getProperties().size(); i++) {
			Property property = table.getProperties().get(i);
			String propertyName = toClassName(property.getName());
			if (property.getType().equals(PropertyTypeObject.Bool)) {
				if (propertyName.startsWith("Is")) {
					daoJava.append("        entity.set").append(propertyName.substring(2))
							.append("(cursor.isNull(offset + ").append(i).append(") ? null : cursor.getShort(offset + ").append(i).append(") != 0);\n");
				} else {
					daoJava.append("        entity.set").append(propertyName)
							.append("(cursor.isNull(offset + ").append(i).append(") ? null : cursor.getShort(offset + ").append(i).append(")  != 0);\n");
				}
			} else if (property.getType().equals(PropertyTypeObject.ENUM)) {
				if (propertyName.startsWith("Is")) {
					daoJava.append("        entity.set").append(propertyName.substring(2)).append("(")
							.append(property.getPropertyValueGroup().getName().replaceAll(" ", "_"))
							.append(".values()[cursor.isNull(offset + ").append(i).append(") ? 0 : cursor.getShort(offset + ").append(i).append(")]);\n");
				} else {
					daoJava.append("        entity.set").append(propertyName).append("(")
							.append(property.getPropertyValueGroup().getName().replaceAll(" ", "_"))
							.append(".values()[cursor.isNull(offset + ").append(i).append(") ? 0 : cursor.getShort(offset + ").append(i).append(")]);\n");
				}
			} else {
				String setterSuffix = !property.getType().equals(PropertyTypeObject.File)
						&& !property.getType().equals(PropertyTypeObject.Image) ? "" : "Str";
				if (propertyName.startsWith("Is")) {
					daoJava.append("        entity.set").append(propertyName.substring(2)).append(setterSuffix)
							.append("(cursor.isNull(offset + ").append(i).append(") ? null : cursor.get").append(getBoxedTypeName(property, database.getType()))
							.append("(offset + ").append(i).append("));\n");
				} else {
					String readValue = "cursor.get" + toCursorReadType(getBoxedTypeName(property, database.getType())) + "(offset + " + i + ")";
					if (property.getType().equals(PropertyTypeObject.Date)) {
						readValue = "new Date(" + readValue + ")";
					}
					daoJava.append("        entity.set").append(propertyName).append(setterSuffix)
							.append("(cursor.isNull(offset + ").append(i).append(") ? null : ").append(readValue).append(");\n");
				}
			}
		}
		daoJava.append("     }\n");
		daoJava.append("    \n");
		daoJava.append("    /** @inheritdoc */\n");
		daoJava.append("    @Override\n");
		daoJava.append("    protected Long updateKeyAfterInsert(").append(toClassName(table.getName())).append(" entity, long rowId) {\n");
		for (int i = 0; i < table.getProperties().size(); i++) {
			Property property = table.getProperties().get(i);
			if (!property.isPrimaryKey()) {
				continue;
			}
			String propertyName = toClassName(property.getName());
			if (property.getType().equals(PropertyTypeObject.Int)) {
				daoJava.append("        entity.set").append(propertyName).append("((int)rowId);\n");
			} else if (propertyName.startsWith("Is")) {
				daoJava.append("        entity.set").append(propertyName.substring(2)).append("(rowId);\n");
			} else {
				daoJava.append("        entity.set").append(propertyName).append("(rowId);\n");
			}
			break;
		}
		daoJava.append("        return rowId;\n");
		daoJava.append("    }\n");
		daoJava.append("    \n");
		daoJava.append("    /** @inheritdoc */\n");
		daoJava.append("    @Override\n");
		daoJava.append("    public Long getKey(").append(toClassName(table.getName())).append(" entity) {\n");
		daoJava.append("        if(entity != null) {\n");
		for (int i = 0; i < table.getProperties().size(); i++) {
			Property property = table.getProperties().get(i);
			if (property.isPrimaryKey()) {
				daoJava.append("            return Long.valueOf(entity.get").append(toClassName(property.getName())).append("());\n");
				break;
			}
		}
		if (!keyFound) {
			daoJava.append("            return null;\n");
		}
		daoJava.append("        } else {\n");
		daoJava.append("            return null;\n");
		daoJava.append("        }\n");
		daoJava.append("    }\n");
		daoJava.append("\n");
		daoJava.append("    /** @inheritdoc */\n");
		daoJava.append("    @Override    \n");
		daoJava.append("    protected boolean isEntityUpdateable() {\n");
		daoJava.append("        return true;\n");
		daoJava.append("    }\n");
		daoJava.append("    \n");
		daoJava.append("\n");
		daoJava.append("    public void saveOrUpdate(").append(toClassName(table.getName())).append(" mItem) {\n");
		boolean hasPrimaryKey = false;
		for (int i = 0; i < table.getProperties().size(); i++) {
			Property property = table.getProperties().get(i);
			if (!property.isPrimaryKey()) {
				continue;
			}
			if (isObjectType(property.getType())) {
				daoJava.append("        if(mItem.get").append(toClassName(property.getName())).append("() == null) {\n");
			} else {
				daoJava.append("        if(mItem.get").append(toClassName(property.getName())).append("() == 0) {\n");
			}
			daoJava.append("            insert(mItem);\n");
			daoJava.append("        } else {\n");
			daoJava.append("            update(mItem);\n");
			daoJava.append("        }\n");
			hasPrimaryKey = true;
			break;
		}
		if (!hasPrimaryKey) {
			daoJava.append("            insert(mItem);\n");
		}
		daoJava.append("    }\n");
		daoJava.append("}\n");
		File dbDir = new File(getJavaSourceDir(), "db");
		dbDir.mkdirs();
		File daoFile = new File(dbDir, toClassName(table.getName()) + "Dao" + getFileExtension());
		Files.write(Paths.get(daoFile.toURI()), daoJava.toString().getBytes());
	}

	protected void writeModel(Table table) throws IOException {
		StringBuilder modelJava = new StringBuilder();
		writeEntityClass(applicationPackage + ".model", table, modelJava);
		File modelDir = new File(getJavaSourceDir(), "model");
		modelDir.mkdirs();
		File modelFile = new File(modelDir, toClassName(table.getName()) + getFileExtension());
		Files.write(Paths.get(modelFile.toURI()), modelJava.toString().getBytes());
		writeEnumClasses(table, applicationPackage);
	}

	protected void writeBaseDaoRepository() throws IOException {
		File repoDir = new File(getJavaSourceDir(), "repo");
		repoDir.mkdirs();
		new JavaBaseDaoRepositoryGenerator(new File(repoDir, "BaseDaoRepository.java"), null, isLegacyMode()).setPrefix(applicationPackage).write();
	}

	@Override
	protected void writeEnumClasses(Table table, String packageName) throws IOException {
		for (Property property : table.getProperties()) {
			if (property.getType().equals(PropertyTypeObject.ENUM)) {
				String enumName = capitalize(property.getPropertyValueGroup().getName().replaceAll(" ", "_"));
				File modelDir = new File(getJavaSourceDir(), "model");
				modelDir.mkdirs();
				File enumFile = new File(modelDir, enumName + getFileExtension());
				enumFile.delete();
				enumFile.createNewFile();
				StringBuilder enumJava = new StringBuilder();
				if (packageName.length() > 0) {
					enumJava.append("package ").append(packageName).append(".model;\n");
				}
				enumJava.append("\n");
				enumJava.append("public class ").append(enumName).append(" {\n");
				enumJava.append("\n");
				for (int i = 0; i < property.getPropertyValueGroup().getPropertyValues().size(); i++) {
					PropertyValue value = property.getPropertyValueGroup().getPropertyValues().get(i);
					enumJava.append(" public static final ").append(enumName).append(" ").append(value.getName().replaceAll(" ", "_"))
							.append(" = new\t").append(enumName);
					if (!value.getType().equals(PropertyTypeObject.String)
							&& !value.getType().equals(PropertyTypeObject.String)
							&& !value.getType().equals(PropertyTypeObject.Text)
							&& !value.getType().equals(PropertyTypeObject.Char)) {
						if (value.getType().equals(PropertyTypeObject.Double)
								|| value.getType().equals(PropertyTypeObject.Int)
								|| value.getType().equals(PropertyTypeObject.Time)
								|| value.getType().equals(PropertyTypeObject.Long)) {
							enumJava.append("(").append(value.getValue()).append(");\n");
						} else {
							enumJava.append("(").append(value.getValue()).append(");\n");
						}
					} else {
						enumJava.append("(\"").append(value.getValue()).append("\");\n");
					}
				}
				enumJava.append(";\n");
				String fieldType = "";
				if (property.getPropertyValueGroup().getPropertyValues().size() > 0) {
					fieldType = getJavaTypeName(property.getPropertyValueGroup().getPropertyValues().get(0).getType());
					enumJava.append("\tprotected final ").append(fieldType).append(" field;\n");
				}
				enumJava.append(" ").append(enumName).append("(").append(fieldType).append(" f) {\n");
				enumJava.append("\t\tfield = f;\n");
				enumJava.append("\t}\n");
				enumJava.append("\tpublic ").append(fieldType).append(" getField() {\n");
				enumJava.append("\t\treturn field;\n");
				enumJava.append("\t}\n");
				enumJava.append("}\n");
				Files.write(Paths.get(enumFile.toURI()), enumJava.toString().getBytes());
			}
		}
	}

	protected void writeDaoSession() throws IOException {
		StringBuilder sessionJava = new StringBuilder();
		sessionJava.append("package ").append(applicationPackage).append(".db;\n");
		sessionJava.append("\n");
		sessionJava.append("import android.database.sqlite.SQLiteDatabase;\n");
		sessionJava.append("import android.content.Context;\n");
		sessionJava.append("import java.util.Map;\n");
		sessionJava.append("\n");
		sessionJava.append("import de.greenrobot.dao.AbstractDao;\n");
		sessionJava.append("import de.greenrobot.dao.AbstractDaoSession;\n");
		sessionJava.append("import de.greenrobot.dao.identityscope.IdentityScopeType;\n");
		sessionJava.append("import de.greenrobot.dao.internal.DaoConfig;\n");
		sessionJava.append("\n");
		for (Table table : database.getTables()) {
			sessionJava.append("import ").append(applicationPackage).append(".model.").append(toClassName(table.getName())).append(";\n");
			sessionJava.append("import ").append(applicationPackage).append(".db.").append(toClassName(table.getName())).append("Dao;\n");
		}
		sessionJava.append("\n");
		sessionJava.append("// THIS CODE IS GENERATED, DO NOT EDIT.\n");
		sessionJava.append("\n");
		sessionJava.append("/**\n");
		sessionJava.append(" * {@inheritDoc}\n");
		sessionJava.append(" * \n");
		sessionJava.append(" * @see de.greenrobot.dao.AbstractDaoSession\n");
		sessionJava.append(" */\n");
		sessionJava.append("public class DaoSession extends AbstractDaoSession {\n");
		sessionJava.append("\n");
		for (Table table : database.getTables()) {
			sessionJava.append("    private final DaoConfig ").append(toCamelCase(table.getName())).append("DaoConfig;\n");
		}
		sessionJava.append("\n");
		for (Table table : database.getTables()) {
			sessionJava.append("    protected final ").append(toClassName(table.getName())).append("Dao ").append(toCamelCase(table.getName())).append("Dao;\n");
		}
		sessionJava.append("\n");
		sessionJava.append("    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>\n");
		sessionJava.append("            daoConfigMap) {\n");
		sessionJava.append("        super(db);\n");
		for (Table table : database.getTables()) {
			sessionJava.append("\n");
			sessionJava.append("        ").append(toCamelCase(table.getName())).append("DaoConfig = daoConfigMap.get(")
					.append(toClassName(table.getName())).append("Dao.class).clone();\n");
			sessionJava.append("        ").append(toCamelCase(table.getName())).append("DaoConfig.initIdentityScope(type);\n");
			sessionJava.append("\n");
		}
		sessionJava.append("\n");
		for (Table table : database.getTables()) {
			sessionJava.append("        ").append(toCamelCase(table.getName())).append("Dao = new ").append(toClassName(table.getName()))
					.append("Dao(").append(toCamelCase(table.getName())).append("DaoConfig, this);\n");
		}
		sessionJava.append("\n");
		for (Table table : database.getTables()) {
			sessionJava.append("        registerDao(").append(toClassName(table.getName())).append(".class, ")
					.append(toCamelCase(table.getName())).append("Dao);\n");
		}
		sessionJava.append("    }\n");
		sessionJava.append("    \n");
		sessionJava.append("    public void clear() {\n");
		for (Table table : database.getTables()) {
			sessionJava.append("        ").append(toCamelCase(table.getName())).append("DaoConfig.getIdentityScope().clear();\n");
		}
		sessionJava.append("    }\n");
		sessionJava.append("\n");
		for (Table table : database.getTables()) {
			sessionJava.append("    public ").append(toClassName(table.getName())).append("Dao get").append(toClassName(table.getName())).append("Dao() {\n");
			sessionJava.append("        return ").append(toCamelCase(table.getName())).append("Dao;\n");
			sessionJava.append("    }\n");
			sessionJava.append("\n");
		}
		sessionJava.append(" public static DaoSession getSession(Context c) {\n");
		sessionJava.append("        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(c, \"").append(applicationPackage).append("\", null);\n");
		sessionJava.append("        DaoSession daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();\n");
		sessionJava.append("        return daoSession;\n");
		sessionJava.append("    }\n");
		sessionJava.append("\n");
		sessionJava.append("}\n");
		File dbDir = new File(getJavaSourceDir(), "db");
		dbDir.mkdirs();
		File sessionFile = new File(dbDir, "DaoSession" + getFileExtension());
		Files.write(Paths.get(sessionFile.toURI()), sessionJava.toString().getBytes());
	}

	protected void writeDaoMaster() throws IOException {
		StringBuilder masterJava = new StringBuilder();
		masterJava.append("package ").append(applicationPackage).append(".db;\n");
		masterJava.append("\n");
		masterJava.append("import android.content.Context;\n");
		masterJava.append("import android.database.sqlite.SQLiteDatabase;\n");
		masterJava.append("import android.database.sqlite.SQLiteDatabase.CursorFactory;\n");
		masterJava.append("import android.database.sqlite.SQLiteOpenHelper;\n");
		masterJava.append("import android.util.Log;\n");
		masterJava.append("import de.greenrobot.dao.AbstractDaoMaster;\n");
		masterJava.append("import de.greenrobot.dao.identityscope.IdentityScopeType;\n");
		masterJava.append("\n");
		for (Table table : database.getTables()) {
			masterJava.append("import ").append(applicationPackage).append(".db.").append(toClassName(table.getName())).append("Dao;\n");
		}
		masterJava.append("\n");
		masterJava.append("// THIS CODE IS GENERATED, DO NOT EDIT.\n");
		masterJava.append("/** \n");
		masterJava.append(" * Master of DAO (schema version 1000): knows all DAOs.\n");
		masterJava.append("*/\n");
		masterJava.append("public class DaoMaster extends AbstractDaoMaster {\n");
		masterJava.append("    public static final int SCHEMA_VERSION = 1000;\n");
		masterJava.append("\n");
		masterJava.append("    /** Creates underlying database table using DAOs. */\n");
		masterJava.append("    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {\n");
		for (Table table : database.getTables()) {
			masterJava.append("        ").append(toClassName(table.getName())).append("Dao.createTable(db, ifNotExists);\n");
		}
		masterJava.append("    }\n");
		masterJava.append("    \n");
		masterJava.append("    /** Drops underlying database table using DAOs. */\n");
		masterJava.append("    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {\n");
		for (Table table : database.getTables()) {
			masterJava.append("        ").append(toClassName(table.getName())).append("Dao.dropTable(db, ifExists);\n");
		}
		masterJava.append("    }\n");
		masterJava.append("    \n");
		masterJava.append("    public static abstract class OpenHelper extends SQLiteOpenHelper {\n");
		masterJava.append("\n");
		masterJava.append("        public OpenHelper(Context context, String name, CursorFactory factory) {\n");
		masterJava.append("            super(context, name, factory, SCHEMA_VERSION);\n");
		masterJava.append("        }\n");
		masterJava.append("\n");
		masterJava.append("        @Override\n");
		masterJava.append("        public void onCreate(SQLiteDatabase db) {\n");
		masterJava.append("            Log.i(\"greenDAO\", \"Creating tables for schema version \" + SCHEMA_VERSION);\n");
		masterJava.append("            createAllTables(db, false);\n");
		masterJava.append("        }\n");
		masterJava.append("    }\n");
		masterJava.append("    \n");
		masterJava.append("    /** WARNING: Drops all table on Upgrade! Use only during development. */\n");
		masterJava.append("    public static class DevOpenHelper extends OpenHelper {\n");
		masterJava.append("        public DevOpenHelper(Context context, String name, CursorFactory factory) {\n");
		masterJava.append("            super(context, name, factory);\n");
		masterJava.append("        }\n");
		masterJava.append("\n");
		masterJava.append("        @Override\n");
		masterJava.append("        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {\n");
		masterJava.append("            Log.i(\"greenDAO\", \"Upgrading schema from version \" + oldVersion + \" to \" + newVersion + \" by dropping all tables\");\n");
		masterJava.append("            dropAllTables(db, true);\n");
		masterJava.append("            onCreate(db);\n");
		masterJava.append("        }\n");
		masterJava.append("    }\n");
		masterJava.append("\n");
		masterJava.append("    public DaoMaster(SQLiteDatabase db) {\n");
		masterJava.append("        super(db, SCHEMA_VERSION);\n");
		masterJava.append("\t\t\t  createAllTables(db, true);\n");
		for (Table table : database.getTables()) {
			masterJava.append("        registerDaoClass(").append(toClassName(table.getName())).append("Dao.class);\n");
		}
		masterJava.append("    }\n");
		masterJava.append("    \n");
		masterJava.append("    public DaoSession newSession() {\n");
		masterJava.append("        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);\n");
		masterJava.append("    }\n");
		masterJava.append("    \n");
		masterJava.append("    public DaoSession newSession(IdentityScopeType type) {\n");
		masterJava.append("        return new DaoSession(db, type, daoConfigMap);\n");
		masterJava.append("    }\n");
		masterJava.append("    \n");
		masterJava.append("}\n");
		File dbDir = new File(getJavaSourceDir(), "db");
		dbDir.mkdirs();
		File masterFile = new File(dbDir, "DaoMaster" + getFileExtension());
		Files.write(Paths.get(masterFile.toURI()), masterJava.toString().getBytes());
	}

	public final String getApplicationPackage() {
		return applicationPackage;
	}

	protected final boolean isLegacyMode() {
		if (dependencyMode != null && !dependencyMode.equals("Legacy"))
			return false;
		return true;
	}
}
