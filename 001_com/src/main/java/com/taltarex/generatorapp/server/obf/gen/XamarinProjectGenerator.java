/*
 * Turns the app's table model into a Xamarin.Forms C# solution on disk. It writes entity and enum
 * models, a per-table data-store interface with SQLite, in-memory and Azure implementations, view
 * models, XAML pages with code-behind, and a file-path helper for the Android, iOS and UWP
 * folders. generate() loops over the tables once per output folder, builds each file in a fresh
 * StringBuilder and writes it with Files.write. The private build helpers fill a builder they are
 * handed. The generated files refer to each other only through names derived from the table and
 * app names, so every method must derive them the same way.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Declares no fields of its own and reads only the inherited database and sourceDir. Running
 * generate() again rewrites every file whose name it produces again.
 */
public final class XamarinProjectGenerator extends BasicGenerator {

	/**
	 * Hands the model, the output root and the task to BasicGenerator unchanged; nothing touches
	 * the disk until generate() runs.
	 */
	public XamarinProjectGenerator(Database database, File sourceDir, Task task) {
		super(database, sourceDir, task);
	}

	/**
	 * Generate and save Xamarin Project
	 * 
	 * @return this generator
	 * @throws IOException
	 */
	@Override
	public final BasicGenerator generate() throws IOException {
		// The root is created first, and each subfolder gets its own mkdirs just before its first
		// write. Files.write does not create missing parent directories; without these calls it
		// would throw an IOException, which leaves the files already written in place.
		sourceDir.mkdirs();
		// These relative names start with the root folder's own name and are resolved under
		// sourceDir. For a root of out/Shop the models land in out/Shop/Shop/Models.
		String modelsDir = sourceDir.getName() + File.separator + "Models";
		String servicesDir = sourceDir.getName() + File.separator + "Services";
		String viewModelsDir = sourceDir.getName() + File.separator + "ViewModels";
		String viewsDir = sourceDir.getName() + File.separator + "Views";

		// The platform folders sit beside the shared project folder inside the root: a root named
		// Shop gives Shop/Shop.Android, Shop/Shop.iOS and Shop/Shop.UWP.
		String androidDir = sourceDir.getName() + ".Android";
		String iosDir = sourceDir.getName() + ".iOS";
		String uwpDir = sourceDir.getName() + ".UWP";

		// Create modelsFolder
		File modelsFolder = new File(sourceDir, modelsDir);
		modelsFolder.mkdirs();

		// First pass over the tables: one model class per table, plus one enum file for each
		// enum-typed property of that table.
		for (Table table : database.getTables()) {
			// Generate model class
			File modelFile = new File(modelsFolder, toClassName(table.getName()) + ".cs");
			StringBuilder modelClassBuilder = new StringBuilder();
			buildModelClass(table, modelClassBuilder);
			// getBytes() with no argument encodes with the platform default charset, while the
			// XAML files below are written explicitly as UTF-8. With no open options, Files.write
			// creates the file or truncates an existing one.
			Files.write(Paths.get(modelFile.toURI()), modelClassBuilder.toString().getBytes());
			// Create model for Enum(if exist)
			for (Property property : table.getProperties()) {
				if (property.getType().equals(PropertyTypeObject.ENUM)) {
					// The enum file is named after the property's value group, not the property.
					// Two properties that share a group therefore rewrite the same file with the
					// same text. Spaces are replaced by underscores exactly as appendCSharpType
					// does for such a property, so the field type and the enum class name agree.
					File enumFile = new File(modelsFolder, toClassName(property.getPropertyValueGroup().getName().replaceAll(" ", "_")) + ".cs");
					StringBuilder enumBuilder = new StringBuilder();
					enumBuilder.append("using System;\n");
					enumBuilder.append("using System.Collections.Generic;\n");
					enumBuilder.append("using System.Text;\n");
					enumBuilder.append("\n");
					enumBuilder.append("namespace ").append(toClassName(database.getApp().getName())).append(".Models\n");
					enumBuilder.append("{\n");
					enumBuilder.append("    public enum ").append(toClassName(property.getPropertyValueGroup().getName().replaceAll(" ", "_"))).append("\n");
					enumBuilder.append("    {\n");
					// Each converted value name is followed by ", ". Values Red and Green give
					// "Red, Green, " on one line, and C# accepts the trailing comma inside an enum
					// body.
					for (PropertyValue pv : property.getPropertyValueGroup().getPropertyValues()) {
						enumBuilder.append(toClassName(pv.getName())).append(", ");
					}
					enumBuilder.append("\n    }\n");
					enumBuilder.append("}\n");

					Files.write(Paths.get(enumFile.toURI()), enumBuilder.toString().getBytes());
				}
			}

		}

		// Create servicesFolder
		File servicesFolder = new File(sourceDir, servicesDir);
		servicesFolder.mkdirs();

		// IFileHelper is written once, not per table. The SQLite stores obtain it through
		// DependencyService, and each platform folder written at the end supplies one
		// implementation.
		File iFileHelperFile = new File(servicesFolder, "IFileHelper.cs");
		StringBuilder builder = new StringBuilder();

		builder.append("using System;\n");
		builder.append("using System.Collections.Generic;\n");
		builder.append("using System.Text;\n");
		builder.append("\n");
		// Each C# file written here takes the converted app name as its root namespace plus a
		// folder suffix (Models, Services, ViewModels, Views or a platform suffix), and the using
		// lines in the other files rely on these names.
		builder.append("namespace ").append(toClassName(database.getApp().getName())).append(".Services\n");
		builder.append("{\n");
		builder.append("    public interface IFileHelper\n");
		builder.append("    {\n");
		builder.append("        string GetLocalFilePath(string filename);\n");
		builder.append("    }\n");
		builder.append("}\n");

		Files.write(Paths.get(iFileHelperFile.toURI()), builder.toString().getBytes());

		// Second pass: four service files per table. The interface and the three stores build
		// their GetItemAsync parameter list from the primary-key properties in table order, so the
		// implementations match the interface signature.
		for (Table table : database.getTables()) {
			// Generate IDataStore file
			File interfaceFile = new File(servicesFolder, toClassName(table.getName()) + "IDataStore.cs");
			StringBuilder iDataStoreBuilder = new StringBuilder();
			// buildDataStoreInterface takes the builder first and the table second, which is the
			// reverse of the other build helpers.
			buildDataStoreInterface(iDataStoreBuilder, table);
			Files.write(Paths.get(interfaceFile.toURI()), iDataStoreBuilder.toString().getBytes());

			// Generate Sqlite file
			File sqliteFile = new File(servicesFolder, toClassName(table.getName()) + "SqliteDataStore.cs");
			StringBuilder sqliteBuilder = new StringBuilder();
			buildSqliteDataStore(table, sqliteBuilder);
			Files.write(Paths.get(sqliteFile.toURI()), sqliteBuilder.toString().getBytes());

			// Generate Mock file
			File mockFile = new File(servicesFolder, toClassName(table.getName()) + "MockDataStore.cs");
			StringBuilder mockBuilder = new StringBuilder();
			buildMockDataStore(table, mockBuilder);
			Files.write(Paths.get(mockFile.toURI()), mockBuilder.toString().getBytes());

			// Generate Azure file
			File azureFile = new File(servicesFolder, toClassName(table.getName()) + "AzureDataStore.cs");
			StringBuilder azureBuilder = new StringBuilder();
			buildAzureDataStore(table, azureBuilder);
			Files.write(Paths.get(azureFile.toURI()), azureBuilder.toString().getBytes());

		}

		// Create viewModelsFolder
		File viewModelsFolder = new File(sourceDir, viewModelsDir);
		viewModelsFolder.mkdirs();

		// Third pass: a base, list and detail view model per table. Each table gets its own base
		// class because the generated DataStore property is typed to that table's interface.
		for (Table table : database.getTables()) {
			// Generate BaseViewModel
			File baseFile = new File(viewModelsFolder, toClassName(table.getName()) + "BaseViewModel.cs");
			StringBuilder baseBuilder = new StringBuilder();

			baseBuilder.append("using System;\n");
			baseBuilder.append("using System.Collections.Generic;\n");
			baseBuilder.append("using System.ComponentModel;\n");
			baseBuilder.append("using System.Runtime.CompilerServices;\n");
			baseBuilder.append("\n");
			baseBuilder.append("using Xamarin.Forms;\n");
			baseBuilder.append("\n");
			baseBuilder.append("using ").append(toClassName(database.getApp().getName())).append(".Models;\n");
			baseBuilder.append("using ").append(toClassName(database.getApp().getName())).append(".Services;\n");
			baseBuilder.append("\n");
			baseBuilder.append("namespace ").append(toClassName(database.getApp().getName())).append(".ViewModels\n");
			baseBuilder.append("{\n");
			baseBuilder.append("    public class ").append(toClassName(table.getName())).append("BaseViewModel : INotifyPropertyChanged\n");
			baseBuilder.append("    {\n");
			// The SQLite store file carries an assembly Dependency attribute for its class, and
			// that registration is what DependencyService.Get can return here. If the lookup
			// yields null, the ?? operator constructs a SQLite store directly. This expression is
			// re-evaluated on every access of DataStore.
			baseBuilder.append("        public ").append(toClassName(table.getName())).append("IDataStore DataStore => DependencyService.Get<").append(toClassName(table.getName())).append("IDataStore>() ?? new ").append(toClassName(table.getName())).append("SqliteDataStore();\n");
			baseBuilder.append("\n");
			// IsBusy and Title go through SetProperty, so changes reach bindings. The list page
			// XAML binds the page title to Title and the pull-to-refresh indicator to IsBusy.
			baseBuilder.append("        bool isBusy = false;\n");
			baseBuilder.append("        public bool IsBusy\n");
			baseBuilder.append("        {\n");
			baseBuilder.append("            get { return isBusy; }\n");
			baseBuilder.append("            set { SetProperty(ref isBusy, value); }\n");
			baseBuilder.append("        }\n");
			baseBuilder.append("\n");
			baseBuilder.append("        string title = string.Empty;\n");
			baseBuilder.append("        public string Title\n");
			baseBuilder.append("        {\n");
			baseBuilder.append("            get { return title; }\n");
			baseBuilder.append("            set { SetProperty(ref title, value); }\n");
			baseBuilder.append("        }\n");
			baseBuilder.append("\n");
			// SetProperty stores the value and raises PropertyChanged only when
			// EqualityComparer<T>.Default says the value differs. Assigning the same value returns
			// false and notifies nobody. CallerMemberName fills in the calling property's name, so
			// IsBusy's setter reports "IsBusy".
			baseBuilder.append("        protected bool SetProperty<T>(ref T backingStore, T value,\n");
			baseBuilder.append("            [CallerMemberName]string propertyName = \"\",\n");
			baseBuilder.append("            Action onChanged = null)\n");
			baseBuilder.append("        {\n");
			baseBuilder.append("            if (EqualityComparer<T>.Default.Equals(backingStore, value))\n");
			baseBuilder.append("                return false;\n");
			baseBuilder.append("\n");
			baseBuilder.append("            backingStore = value;\n");
			baseBuilder.append("            onChanged?.Invoke();\n");
			baseBuilder.append("            OnPropertyChanged(propertyName);\n");
			baseBuilder.append("            return true;\n");
			baseBuilder.append("        }\n");
			baseBuilder.append("\n");
			baseBuilder.append("        #region INotifyPropertyChanged\n");
			baseBuilder.append("        public event PropertyChangedEventHandler PropertyChanged;\n");
			baseBuilder.append("        protected void OnPropertyChanged([CallerMemberName] string propertyName = \"\")\n");
			baseBuilder.append("        {\n");
			// Copying the event into a local before the null check means a subscriber removed
			// between the check and the call cannot leave a null delegate to invoke.
			baseBuilder.append("            var changed = PropertyChanged;\n");
			baseBuilder.append("            if (changed == null)\n");
			baseBuilder.append("                return;\n");
			baseBuilder.append("\n");
			baseBuilder.append("            changed.Invoke(this, new PropertyChangedEventArgs(propertyName));\n");
			baseBuilder.append("        }\n");
			baseBuilder.append("        #endregion\n");
			baseBuilder.append("    }\n");
			baseBuilder.append("}\n");

			Files.write(Paths.get(baseFile.toURI()), baseBuilder.toString().getBytes());

			// Generate ListViewModel
			File listFile = new File(viewModelsFolder, toClassName(table.getName()) + "sViewModel.cs");
			StringBuilder listBuilder = new StringBuilder();

			listBuilder.append("using System;\n");
			listBuilder.append("using System.Collections.ObjectModel;\n");
			listBuilder.append("using System.Diagnostics;\n");
			listBuilder.append("using System.Threading.Tasks;\n");
			listBuilder.append("\n");
			listBuilder.append("using Xamarin.Forms;\n");
			listBuilder.append("\n");
			listBuilder.append("using ").append(toClassName(database.getApp().getName())).append(".Models;\n");
			listBuilder.append("using ").append(toClassName(database.getApp().getName())).append(".Views;\n");
			listBuilder.append("\n");
			listBuilder.append("namespace ").append(toClassName(database.getApp().getName())).append(".ViewModels\n");
			listBuilder.append("{\n");
			listBuilder.append("    public class  ").append(toClassName(table.getName())).append("sViewModel :  ").append(toClassName(table.getName())).append("BaseViewModel\n");
			listBuilder.append("    {\n");
			// The list page XAML binds ItemsSource to this exact property name, and the list
			// page's OnAppearing reads its Count.
			listBuilder.append("        public ObservableCollection< ").append(toClassName(table.getName())).append(">  ").append(toClassName(table.getName())).append("sList { get; set; }\n");
			listBuilder.append("        public Command LoadItemsCommand { get; set; }\n");
			listBuilder.append("\n");
			listBuilder.append("        public  ").append(toClassName(table.getName())).append("sViewModel()\n");
			listBuilder.append("        {\n");
			listBuilder.append("            Title = \"Browse ").append(toClassName(table.getName())).append("s\";\n");
			listBuilder.append("             ").append(toClassName(table.getName())).append("sList = new ObservableCollection<").append(toClassName(table.getName())).append(">();\n");
			// The XAML binds the ListView's RefreshCommand to LoadItemsCommand, so pull-to-refresh
			// and the first page appearance both run ExecuteLoadItemsCommand.
			listBuilder.append("            LoadItemsCommand = new Command(async () => await ExecuteLoadItemsCommand());\n");
			listBuilder.append("\n");
			// The subscription is keyed by the sender type <Name>NewPage and the message
			// "Add<Name>". The new page's Save_Clicked sends exactly that pair, so the two strings
			// must change together or saved items never reach this list.
			listBuilder.append("            MessagingCenter.Subscribe< ").append(toClassName(table.getName())).append("NewPage,  ").append(toClassName(table.getName())).append(">(this, \"Add").append(toClassName(table.getName())).append("\", async (obj, item) =>\n");
			listBuilder.append("            {\n");
			listBuilder.append("                ").append(toClassName(table.getName())).append("sList.Add(item);\n");
			// The item is shown in the list before it is handed to DataStore.AddItemAsync.
			listBuilder.append("                await DataStore.AddItemAsync(item);\n");
			listBuilder.append("            });\n");
			listBuilder.append("        }\n");
			listBuilder.append("\n");
			listBuilder.append("        async Task ExecuteLoadItemsCommand()\n");
			listBuilder.append("        {\n");
			// A second load started while one is running returns at once. The finally block clears
			// IsBusy even when the store throws, because otherwise every later load would return
			// at this guard.
			listBuilder.append("            if (IsBusy)\n");
			listBuilder.append("                return;\n");
			listBuilder.append("\n");
			listBuilder.append("            IsBusy = true;\n");
			listBuilder.append("\n");
			listBuilder.append("            try\n");
			listBuilder.append("            {\n");
			listBuilder.append("                ").append(toClassName(table.getName())).append("sList.Clear();\n");
			// The argument true asks for a refresh. Only the Azure store acts on it, by pulling
			// from the server; the SQLite and mock stores ignore it.
			listBuilder.append("                var ").append(toClassName(table.getName())).append("s = await DataStore.GetItemsAsync(true);\n");
			listBuilder.append("                foreach (var ").append(toClassName(table.getName())).append(" in ").append(toClassName(table.getName())).append("s)\n");
			listBuilder.append("                {\n");
			listBuilder.append("                    ").append(toClassName(table.getName())).append("sList.Add(").append(toClassName(table.getName())).append(");\n");
			listBuilder.append("                }\n");
			listBuilder.append("            }\n");
			listBuilder.append("            catch (Exception ex)\n");
			listBuilder.append("            {\n");
			listBuilder.append("                Debug.WriteLine(ex);\n");
			listBuilder.append("            }\n");
			listBuilder.append("            finally\n");
			listBuilder.append("            {\n");
			listBuilder.append("                IsBusy = false;\n");
			listBuilder.append("            }\n");
			listBuilder.append("        }\n");
			listBuilder.append("    }\n");
			listBuilder.append("}\n");

			Files.write(Paths.get(listFile.toURI()), listBuilder.toString().getBytes());

			// Generate DetailViewModel
			File detailFile = new File(viewModelsFolder, toClassName(table.getName()) + "DetailViewModel.cs");
			StringBuilder detailBuilder = new StringBuilder();

			detailBuilder.append("using System;\n");
			detailBuilder.append("\n");
			detailBuilder.append("using ").append(toClassName(database.getApp().getName())).append(".Models;\n");
			detailBuilder.append("\n");
			detailBuilder.append("namespace ").append(toClassName(database.getApp().getName())).append(".ViewModels\n");
			detailBuilder.append("{\n");
			detailBuilder.append("    public class  ").append(toClassName(table.getName())).append("DetailViewModel : ").append(toClassName(table.getName())).append("BaseViewModel\n");
			detailBuilder.append("    {\n");
			detailBuilder.append("        public  ").append(toClassName(table.getName())).append("  ").append(toClassName(table.getName())).append(" { get; set; }\n");
			// The item parameter defaults to null, so the same constructor serves both the list
			// page, which passes the selected item, and callers with nothing to pass.
			detailBuilder.append("        public  ").append(toClassName(table.getName())).append("DetailViewModel( ").append(toClassName(table.getName())).append("  ").append(toClassName(table.getName())).append(" = null)\n");
			detailBuilder.append("        {\n");
			// The visitor is handed detailBuilder after the opening brace of the constructor, so
			// whatever it appends becomes constructor code that runs before the item is assigned
			// on the next generated line.
			AppManager.visitDisplayField(table, new TitleWriter(this, detailBuilder, table));
			detailBuilder.append("              this.").append(toClassName(table.getName())).append(" =  ").append(toClassName(table.getName())).append(";\n");
			detailBuilder.append("        }\n");
			detailBuilder.append("    }\n");
			detailBuilder.append("}\n");

			Files.write(Paths.get(detailFile.toURI()), detailBuilder.toString().getBytes());

		}

		// Create viewsFolder
		File viewsFolder = new File(sourceDir, viewsDir);
		viewsFolder.mkdirs();

		// Fourth pass: a detail, new and list page per table, each as a XAML file with a matching
		// .xaml.cs partial class.
		for (Table table : database.getTables()) {
			// Generate detailPage.xaml
			File detailPageXamlFile = new File(viewsFolder, toClassName(table.getName()) + "DetailPage.xaml");
			StringBuilder detailPageXamlBuilder = new StringBuilder();
			buildDetailPageXaml(table, detailPageXamlBuilder);
			// The XAML is encoded as UTF-8 to match the encoding named in its XML declaration.
			Files.write(Paths.get(detailPageXamlFile.toURI()), detailPageXamlBuilder.toString().getBytes(StandardCharsets.UTF_8));

			// Generate detailPage.cs
			File detailPageCsFile = new File(viewsFolder, toClassName(table.getName()) + "DetailPage.xaml.cs");
			StringBuilder detailPageCsBuilder = new StringBuilder();

			detailPageCsBuilder.append("using System;\n");
			detailPageCsBuilder.append("\n");
			detailPageCsBuilder.append("using Xamarin.Forms;\n");
			detailPageCsBuilder.append("using Xamarin.Forms.Xaml;\n");
			detailPageCsBuilder.append("\n");
			detailPageCsBuilder.append("using ").append(toClassName(database.getApp().getName())).append(".Models;\n");
			detailPageCsBuilder.append("using ").append(toClassName(database.getApp().getName())).append(".ViewModels;\n");
			detailPageCsBuilder.append("\n");
			detailPageCsBuilder.append("namespace ").append(toClassName(database.getApp().getName())).append(".Views\n");
			detailPageCsBuilder.append("{\n");
			detailPageCsBuilder.append("\t[XamlCompilation(XamlCompilationOptions.Compile)]\n");
			detailPageCsBuilder.append("\tpublic partial class ").append(toClassName(table.getName())).append("DetailPage : ContentPage\n");
			detailPageCsBuilder.append("\t{\n");
			detailPageCsBuilder.append("        ").append(toClassName(table.getName())).append("DetailViewModel viewModel;\n");
			detailPageCsBuilder.append("\n");
			// The list page uses this constructor with a view model built around the selected
			// item. The parameterless one below builds an empty item and its own view model.
			detailPageCsBuilder.append("        public ").append(toClassName(table.getName())).append("DetailPage(").append(toClassName(table.getName())).append("DetailViewModel viewModel)\n");
			detailPageCsBuilder.append("        {\n");
			detailPageCsBuilder.append("            InitializeComponent();\n");
			detailPageCsBuilder.append("\n");
			detailPageCsBuilder.append("            BindingContext = this.viewModel = viewModel;\n");
			detailPageCsBuilder.append("        }\n");
			detailPageCsBuilder.append("\n");
			detailPageCsBuilder.append("        public ").append(toClassName(table.getName())).append("DetailPage()\n");
			detailPageCsBuilder.append("        {\n");
			detailPageCsBuilder.append("            InitializeComponent();\n");
			detailPageCsBuilder.append("\n");
			// The object initializer is left empty, so every property of the new item keeps its C#
			// default value.
			detailPageCsBuilder.append("            var ").append(toClassName(table.getName())).append(" = new ").append(toClassName(table.getName())).append("\n");
			detailPageCsBuilder.append("            {\n");
			detailPageCsBuilder.append("            };\n");
			detailPageCsBuilder.append("\n");
			detailPageCsBuilder.append("            viewModel = new ").append(toClassName(table.getName())).append("DetailViewModel(").append(toClassName(table.getName())).append(");\n");
			detailPageCsBuilder.append("            BindingContext = viewModel;\n");
			detailPageCsBuilder.append("        }\n");
			detailPageCsBuilder.append("    }\n");
			detailPageCsBuilder.append("}\n");

			Files.write(Paths.get(detailPageCsFile.toURI()), detailPageCsBuilder.toString().getBytes());

			// Generate newPage.xaml
			File newPageXamlFile = new File(viewsFolder, toClassName(table.getName()) + "NewPage.xaml");
			StringBuilder newPageXamlBuilder = new StringBuilder();

			// The XAML binds each entry to <Name>.<Property> on the page itself, which works
			// because the code-behind below sets BindingContext to this and exposes the item as a
			// property named after the type.
			buildNewPageXaml(table, newPageXamlBuilder);
			Files.write(Paths.get(newPageXamlFile.toURI()), newPageXamlBuilder.toString().getBytes(StandardCharsets.UTF_8));

			// Generate newPage.cs
			File newPageCsFile = new File(viewsFolder, toClassName(table.getName()) + "NewPage.xaml.cs");
			StringBuilder newPageCsBuilder = new StringBuilder();
			newPageCsBuilder.append("using System;\n");
			newPageCsBuilder.append("using System.Collections.Generic;\n");
			newPageCsBuilder.append("\n");
			newPageCsBuilder.append("using Xamarin.Forms;\n");
			newPageCsBuilder.append("using Xamarin.Forms.Xaml;\n");
			newPageCsBuilder.append("\n");
			newPageCsBuilder.append("using ").append(toClassName(database.getApp().getName())).append(".Models;\n");
			newPageCsBuilder.append("\n");
			newPageCsBuilder.append("namespace ").append(toClassName(database.getApp().getName())).append(".Views\n");
			newPageCsBuilder.append("{\n");
			newPageCsBuilder.append("    [XamlCompilation(XamlCompilationOptions.Compile)]\n");
			newPageCsBuilder.append("    public partial class ").append(toClassName(table.getName())).append("NewPage : ContentPage\n");
			newPageCsBuilder.append("    {\n");
			newPageCsBuilder.append("        public ").append(toClassName(table.getName())).append(" ").append(toClassName(table.getName())).append(" { get; set; }\n");
			newPageCsBuilder.append("\n");
			newPageCsBuilder.append("        public ").append(toClassName(table.getName())).append("NewPage()\n");
			newPageCsBuilder.append("        {\n");
			newPageCsBuilder.append("            InitializeComponent();\n");
			newPageCsBuilder.append("\n");
			newPageCsBuilder.append("            ").append(toClassName(table.getName())).append(" = new ").append(toClassName(table.getName())).append("\n");
			newPageCsBuilder.append("            {\n");
			newPageCsBuilder.append("            };\n");
			newPageCsBuilder.append("\n");
			newPageCsBuilder.append("            BindingContext = this;\n");
			newPageCsBuilder.append("        }\n");
			newPageCsBuilder.append("\n");
			newPageCsBuilder.append("        async void Save_Clicked(object sender, EventArgs e)\n");
			newPageCsBuilder.append("        {\n");
			// Sends the page as sender with the key "Add<Name>" and the edited item. This must
			// match the sender type and key subscribed in the list view model.
			newPageCsBuilder.append("            MessagingCenter.Send(this, \"Add").append(toClassName(table.getName())).append("\", ").append(toClassName(table.getName())).append(");\n");
			// Closes the modal page that the list page's AddItem_Clicked pushed.
			newPageCsBuilder.append("            await Navigation.PopModalAsync();\n");
			newPageCsBuilder.append("        }\n");
			newPageCsBuilder.append("    }\n");
			newPageCsBuilder.append("}\n");

			Files.write(Paths.get(newPageCsFile.toURI()), newPageCsBuilder.toString().getBytes());

			// Generate ListPage.xaml
			File listPageXamlFile = new File(viewsFolder, toClassName(table.getName()) + "sPage.xaml");
			StringBuilder listPageXamlBuilder = new StringBuilder();
			buildListPageXaml(table, listPageXamlBuilder);
			Files.write(Paths.get(listPageXamlFile.toURI()), listPageXamlBuilder.toString().getBytes(StandardCharsets.UTF_8));

			// Generate ListPage.cs
			File listPageCsFile = new File(viewsFolder, toClassName(table.getName()) + "sPage.xaml.cs");
			StringBuilder listPageCsBuilder = new StringBuilder();
			listPageCsBuilder.append("using System;\n");
			listPageCsBuilder.append("using System.Collections.Generic;\n");
			listPageCsBuilder.append("using System.Linq;\n");
			listPageCsBuilder.append("using System.Text;\n");
			listPageCsBuilder.append("using System.Threading.Tasks;\n");
			listPageCsBuilder.append("\n");
			listPageCsBuilder.append("using Xamarin.Forms;\n");
			listPageCsBuilder.append("using Xamarin.Forms.Xaml;\n");
			listPageCsBuilder.append("\n");
			listPageCsBuilder.append("using ").append(toClassName(database.getApp().getName())).append(".Models;\n");
			listPageCsBuilder.append("using ").append(toClassName(database.getApp().getName())).append(".Views;\n");
			listPageCsBuilder.append("using ").append(toClassName(database.getApp().getName())).append(".ViewModels;\n");
			listPageCsBuilder.append("\n");
			listPageCsBuilder.append("namespace ").append(toClassName(database.getApp().getName())).append(".Views\n");
			listPageCsBuilder.append("{\n");
			listPageCsBuilder.append("\t[XamlCompilation(XamlCompilationOptions.Compile)]\n");
			listPageCsBuilder.append("\tpublic partial class ").append(toClassName(table.getName())).append("sPage : ContentPage\n");
			listPageCsBuilder.append("\t{\n");
			listPageCsBuilder.append("        ").append(toClassName(table.getName())).append("sViewModel viewModel;\n");
			listPageCsBuilder.append("\n");
			listPageCsBuilder.append("        public ").append(toClassName(table.getName())).append("sPage()\n");
			listPageCsBuilder.append("        {\n");
			listPageCsBuilder.append("            InitializeComponent();\n");
			listPageCsBuilder.append("\n");
			listPageCsBuilder.append("            BindingContext = viewModel = new ").append(toClassName(table.getName())).append("sViewModel();\n");
			listPageCsBuilder.append("        }\n");
			listPageCsBuilder.append("\n");
			listPageCsBuilder.append("        async void OnItemSelected(object sender, SelectedItemChangedEventArgs args)\n");
			listPageCsBuilder.append("        {\n");
			// Setting SelectedItem to null further down raises ItemSelected again with no item.
			// The as-cast then gives null and this check returns, so no second navigation happens.
			listPageCsBuilder.append("            var ").append(toClassName(table.getName())).append(" = args.SelectedItem as ").append(toClassName(table.getName())).append(";\n");
			listPageCsBuilder.append("            if (").append(toClassName(table.getName())).append(" == null)\n");
			listPageCsBuilder.append("                return;\n");
			listPageCsBuilder.append("\n");
			// Navigates to the detail page with a view model wrapping the tapped item, using the
			// detail page constructor that takes a view model.
			listPageCsBuilder.append("            await Navigation.PushAsync(new ").append(toClassName(table.getName())).append("DetailPage(new ").append(toClassName(table.getName())).append("DetailViewModel(").append(toClassName(table.getName())).append(")));\n");
			listPageCsBuilder.append("\n");
			listPageCsBuilder.append("            // Manually deselect item.\n");
			// <Name>sListView is the x:Name written by buildListPageXaml, and the XAML compiler
			// generates this field from it. Renaming one side breaks the build of the generated
			// project.
			listPageCsBuilder.append("            ").append(toClassName(table.getName())).append("sListView.SelectedItem = null;\n");
			listPageCsBuilder.append("        }\n");
			listPageCsBuilder.append("\n");
			listPageCsBuilder.append("        async void AddItem_Clicked(object sender, EventArgs e)\n");
			listPageCsBuilder.append("        {\n");
			listPageCsBuilder.append("            await Navigation.PushModalAsync(new NavigationPage(new ").append(toClassName(table.getName())).append("NewPage()));\n");
			listPageCsBuilder.append("        }\n");
			listPageCsBuilder.append("\n");
			listPageCsBuilder.append("        protected override void OnAppearing()\n");
			listPageCsBuilder.append("        {\n");
			listPageCsBuilder.append("            base.OnAppearing();\n");
			listPageCsBuilder.append("\n");
			// Loading runs only while the list is empty, so returning from a detail page keeps the
			// current items. Later reloads come from pull-to-refresh.
			listPageCsBuilder.append("            if (viewModel.").append(toClassName(table.getName())).append("sList.Count == 0)\n");
			listPageCsBuilder.append("                viewModel.LoadItemsCommand.Execute(null);\n");
			listPageCsBuilder.append("        }\n");
			listPageCsBuilder.append("    }\n");
			listPageCsBuilder.append("}\n");
			Files.write(Paths.get(listPageCsFile.toURI()), listPageCsBuilder.toString().getBytes());

		}

		// Generate Android
		File androidFolder = new File(sourceDir, androidDir);
		androidFolder.mkdirs();
		File androidFileHandlerFile = new File(androidFolder, "AndroidFileHandler.cs");
		StringBuilder androidHandlerBuilder = new StringBuilder();

		androidHandlerBuilder.append("//https://developer.xamarin.com/guides/xamarin-forms/application-fundamentals/databases/\n");
		androidHandlerBuilder.append("using System;\n");
		androidHandlerBuilder.append("using System.Collections.Generic;\n");
		androidHandlerBuilder.append("using System.IO;\n");
		androidHandlerBuilder.append("using System.Linq;\n");
		androidHandlerBuilder.append("using System.Text;\n");
		androidHandlerBuilder.append("\n");
		androidHandlerBuilder.append("using Android.App;\n");
		androidHandlerBuilder.append("using Android.Content;\n");
		androidHandlerBuilder.append("using Android.OS;\n");
		androidHandlerBuilder.append("using Android.Runtime;\n");
		androidHandlerBuilder.append("using Android.Views;\n");
		androidHandlerBuilder.append("using Android.Widget;\n");
		androidHandlerBuilder.append("using Xamarin.Forms;\n");
		// The Android folder is named .Android, but the code inside uses the .Droid namespace,
		// which is what this using line and the namespace below refer to.
		androidHandlerBuilder.append("using ").append(toClassName(database.getApp().getName())).append(".Droid;\n");
		androidHandlerBuilder.append("using ").append(toClassName(database.getApp().getName())).append(".Services;\n");
		androidHandlerBuilder.append("\n");
		// The assembly Dependency attribute registers AndroidFileHandler with DependencyService,
		// which is how DependencyService.Get<IFileHelper>() in the SQLite stores finds it.
		androidHandlerBuilder.append("[assembly: Dependency(typeof(AndroidFileHandler))]\n");
		androidHandlerBuilder.append("namespace ").append(toClassName(database.getApp().getName())).append(".Droid\n");
		androidHandlerBuilder.append("{\n");
		androidHandlerBuilder.append("    class AndroidFileHandler : IFileHelper\n");
		androidHandlerBuilder.append("    {\n");
		androidHandlerBuilder.append("        public string GetLocalFilePath(string filename)\n");
		androidHandlerBuilder.append("        {\n");
		androidHandlerBuilder.append("\n");
		// The database file sits directly in the Personal special folder, joined with the
		// requested file name.
		androidHandlerBuilder.append("            string path = System.Environment.GetFolderPath(System.Environment.SpecialFolder.Personal);\n");
		androidHandlerBuilder.append("            return Path.Combine(path, filename);\n");
		androidHandlerBuilder.append("        }\n");
		androidHandlerBuilder.append("    }\n");
		androidHandlerBuilder.append("}\n");
		Files.write(Paths.get(androidFileHandlerFile.toURI()), androidHandlerBuilder.toString().getBytes());

		// Generate IOS
		File iosFolder = new File(sourceDir, iosDir);
		iosFolder.mkdirs();
		// The iOS file is named IosFileHandler.cs, but the class inside is FileHelper, and the
		// Dependency attribute names that class.
		File iosFileHandlerFile = new File(iosFolder, "IosFileHandler.cs");
		StringBuilder iosHandlerBuilder = new StringBuilder();

		iosHandlerBuilder.append("//https://developer.xamarin.com/guides/xamarin-forms/application-fundamentals/databases/\n");
		iosHandlerBuilder.append("using System;\n");
		iosHandlerBuilder.append("using System.IO;\n");
		iosHandlerBuilder.append("using Xamarin.Forms;\n");
		iosHandlerBuilder.append("using ").append(toClassName(database.getApp().getName())).append(".Services;\n");
		iosHandlerBuilder.append("[assembly: Dependency(typeof(FileHelper))]\n");
		iosHandlerBuilder.append("namespace ").append(toClassName(database.getApp().getName())).append(".iOS\n");
		iosHandlerBuilder.append("{\n");
		iosHandlerBuilder.append("    public class FileHelper : IFileHelper\n");
		iosHandlerBuilder.append("    {\n");
		iosHandlerBuilder.append("        public string GetLocalFilePath(string filename)\n");
		iosHandlerBuilder.append("        {\n");
		iosHandlerBuilder.append("            string docFolder = Environment.GetFolderPath(Environment.SpecialFolder.Personal);\n");
		// The path goes from Personal up one level into Library/Databases. The folder is created
		// on first use, since it may not exist yet.
		iosHandlerBuilder.append("            string libFolder = Path.Combine(docFolder, \"..\", \"Library\", \"Databases\");\n");
		iosHandlerBuilder.append("\n");
		iosHandlerBuilder.append("            if (!Directory.Exists(libFolder))\n");
		iosHandlerBuilder.append("            {\n");
		iosHandlerBuilder.append("                Directory.CreateDirectory(libFolder);\n");
		iosHandlerBuilder.append("            }\n");
		iosHandlerBuilder.append("\n");
		iosHandlerBuilder.append("            return Path.Combine(libFolder, filename);\n");
		iosHandlerBuilder.append("        }\n");
		iosHandlerBuilder.append("    }\n");
		iosHandlerBuilder.append("}\n");
		Files.write(Paths.get(iosFileHandlerFile.toURI()), iosHandlerBuilder.toString().getBytes());

		// Generate UWP
		File uwpFolder = new File(sourceDir, uwpDir);
		uwpFolder.mkdirs();
		// As on iOS, the file name differs from the class FileHelper that the Dependency attribute
		// registers.
		File uwpFileHandlerFile = new File(uwpFolder, "UWPFileHandler.cs");
		StringBuilder uwpHandlerBuilder = new StringBuilder();

		uwpHandlerBuilder.append("//https://developer.xamarin.com/guides/xamarin-forms/application-fundamentals/databases/\n");
		uwpHandlerBuilder.append("using Windows.Storage;\n");
		uwpHandlerBuilder.append("using ").append(toClassName(database.getApp().getName())).append(".Services;\n");
		uwpHandlerBuilder.append("using ").append(toClassName(database.getApp().getName())).append(".UWP;\n");
		uwpHandlerBuilder.append("using Xamarin.Forms;\n");
		uwpHandlerBuilder.append("using System.IO;\n");
		uwpHandlerBuilder.append("//...\n");
		uwpHandlerBuilder.append("\n");
		uwpHandlerBuilder.append("[assembly: Dependency(typeof(FileHelper))]\n");
		uwpHandlerBuilder.append("namespace ").append(toClassName(database.getApp().getName())).append(".UWP\n");
		uwpHandlerBuilder.append("{\n");
		uwpHandlerBuilder.append("    public class FileHelper : IFileHelper\n");
		uwpHandlerBuilder.append("    {\n");
		uwpHandlerBuilder.append("        public string GetLocalFilePath(string filename)\n");
		uwpHandlerBuilder.append("        {\n");
		// On UWP the file goes straight into the app's local data folder, with no subfolder.
		uwpHandlerBuilder.append("            return Path.Combine(ApplicationData.Current.LocalFolder.Path, filename);\n");
		uwpHandlerBuilder.append("        }\n");
		uwpHandlerBuilder.append("    }\n");
		uwpHandlerBuilder.append("}\n");
		Files.write(Paths.get(uwpFileHandlerFile.toURI()), uwpHandlerBuilder.toString().getBytes());

		// Returns this generator, as the BasicGenerator contract asks.
		return this;
	}

	/**
	 * Builds the browse page: a toolbar Add button, a pull-to-refresh ListView bound to the list
	 * view model, and an item template with labels chosen from the table's display fields. Handler
	 * and element names here must match the code-behind written in generate().
	 */
	private void buildListPageXaml(Table table, StringBuilder builder) {
		builder.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
		builder.append("<ContentPage xmlns=\"http://xamarin.com/schemas/2014/forms\"\n");
		builder.append("             xmlns:x=\"http://schemas.microsoft.com/winfx/2009/xaml\"\n");
		// x:Class ties this XAML to the partial class <Name>sPage in the app's Views namespace,
		// which is exactly what the .xaml.cs written in generate() declares.
		builder.append("             x:Class=\"").append(toClassName(database.getApp().getName())).append(".Views.").append(toClassName(table.getName())).append("sPage\"\n");
		builder.append("              Title=\"{Binding Title}\"\n");
		builder.append("             x:Name=\"BrowseItemsPage\">\n");
		builder.append("    <ContentPage.ToolbarItems>\n");
		builder.append("        <ToolbarItem Text=\"Add\" Clicked=\"AddItem_Clicked\" />\n");
		builder.append("    </ContentPage.ToolbarItems>\n");
		builder.append("    <ContentPage.Content>\n");
		builder.append("        <StackLayout>\n");
		// This x:Name becomes the field the code-behind uses to clear the selection after
		// navigating.
		builder.append("            <ListView x:Name=\"").append(toClassName(table.getName())).append("sListView\" \n");
		builder.append("                ItemsSource=\"{Binding ").append(toClassName(table.getName())).append("sList}\"\n");
		builder.append("                VerticalOptions=\"FillAndExpand\"\n");
		builder.append("                 HasUnevenRows=\"true\"\n");
		builder.append("                 RefreshCommand=\"{Binding LoadItemsCommand}\"\n");
		builder.append("                 IsPullToRefreshEnabled=\"true\"\n");
		// OneWay keeps the refresh spinner a view of IsBusy; the ListView's own changes to
		// IsRefreshing are not pushed back into the view model.
		builder.append("                 IsRefreshing=\"{Binding IsBusy, Mode=OneWay}\"\n");
		builder.append("                 CachingStrategy=\"RecycleElement\"\n");
		builder.append("                 ItemSelected=\"OnItemSelected\">\n");
		builder.append("                <ListView.ItemTemplate>\n");
		builder.append("                    <DataTemplate>\n");
		builder.append("                        <ViewCell>\n");
		builder.append("                            <StackLayout Padding=\"10\">\n");

		// One label per display field; if none is marked, the last property is shown
		boolean hasProperties = table.getProperties().size() > 0;
		Property last = null;
		boolean hasDisplayField = false;
		// After the loop, last holds the final property in table order, and the fallback uses it
		// when no display field was found.
		for (int i = 0; i < table.getProperties().size(); i++) {
			last = table.getProperties().get(i);
			if (last.isDisplayField()) {
				hasDisplayField = true;
				builder.append("                                <Label Text=\"{Binding ");
				builder.append(toClassName(last.getName()));
				builder.append("}\" \n");
				builder.append("                       LineBreakMode=\"NoWrap\" \n");
				builder.append("                       Style=\"{DynamicResource ListItemTextStyle}\" \n");
				// The font size depends on the property's position in the table, not on being the
				// first display field. Properties [Title*, Body*] give Title 16 and Body 13, but
				// [Id, Name*, Note*] give both Name and Note 13.
				if (i == 0) {
					builder.append("                       FontSize=\"16\" />\n");
				} else {
					builder.append("                       FontSize=\"13\" />\n");
				}
			}
		}
		// Example: properties [Id, Name], neither marked as a display field, give a single
		// 16-point label bound to Name.
		if (!hasDisplayField) {
			if (hasProperties) {
				builder.append("                                <Label Text=\"{Binding ");
				builder.append(toClassName(last.getName()));
				builder.append("}\" \n");
				builder.append("                       LineBreakMode=\"NoWrap\" \n");
				builder.append("                       Style=\"{DynamicResource ListItemTextStyle}\" \n");
				builder.append("                       FontSize=\"16\" />\n");
			}
		}
		builder.append("                            </StackLayout>\n");
		builder.append("                        </ViewCell>\n");
		builder.append("                    </DataTemplate>\n");
		builder.append("                </ListView.ItemTemplate>\n");
		builder.append("            </ListView>\n");
		builder.append("        </StackLayout>\n");
		builder.append("    </ContentPage.Content>\n");
		builder.append("</ContentPage>\n");
	}

	/**
	 * Builds the entry form: one caption label and one Entry per property, in table order. Each
	 * Entry binds to <Name>.<Property>, which resolves against the page because the code-behind
	 * sets BindingContext to the page.
	 */
	private void buildNewPageXaml(Table table, StringBuilder builder) {
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		builder.append("<ContentPage xmlns=\"http://xamarin.com/schemas/2014/forms\" \n");
		builder.append("             xmlns:x=\"http://schemas.microsoft.com/winfx/2009/xaml\" \n");
		builder.append("             x:Class=\"").append(toClassName(database.getApp().getName())).append(".Views.").append(toClassName(table.getName())).append("NewPage\"\n");
		builder.append("\t\t     Title=\"New ").append(toClassName(table.getName())).append("\">\n");
		builder.append("    <ContentPage.ToolbarItems>\n");
		builder.append("        <ToolbarItem Text=\"Save\" Clicked=\"Save_Clicked\" />\n");
		builder.append("    </ContentPage.ToolbarItems>\n");
		builder.append("    <ContentPage.Content>\n");
		builder.append("        <StackLayout Spacing=\"20\" Padding=\"15\">\n");
		for (Property property : table.getProperties()) {
			builder.append("            <Label Text=\"").append(toClassName(property.getName())).append("\" FontSize=\"Medium\" />\n");
			builder.append("            <Entry Text=\"{Binding ").append(toClassName(table.getName())).append(".").append(toClassName(property.getName())).append("}\" FontSize=\"Small\" ");
			// Auto-increment properties get a disabled Entry, matching the AutoIncrement attribute
			// buildModelClass puts on the same property.
			if (property.isAutoincrement()) {
				builder.append(" IsEnabled=\"False\" ");
			}
			builder.append(" />\n");
		}
		builder.append("        </StackLayout>\n");
		builder.append("    </ContentPage.Content>\n");
		builder.append("</ContentPage>\n");
	}

	/**
	 * Builds the read-only detail page: a caption and a value label per property. The values bind
	 * to <Name>.<Property> on the detail view model, whose item property has the same name as its
	 * type.
	 */
	private void buildDetailPageXaml(Table table, StringBuilder builder) {
		builder.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
		builder.append("<ContentPage xmlns=\"http://xamarin.com/schemas/2014/forms\"\n");
		builder.append("             xmlns:x=\"http://schemas.microsoft.com/winfx/2009/xaml\"\n");
		builder.append("             x:Class=\"").append(toClassName(database.getApp().getName())).append(".Views.").append(toClassName(table.getName())).append("DetailPage\"\n");
		builder.append("             Title=\"{Binding Title}\">\n");
		builder.append("    <StackLayout Spacing=\"20\" Padding=\"15\">\n");
		for (Property property : table.getProperties()) {
			builder.append("        <Label Text=\"").append(toClassName(property.getName())).append(":\" FontSize=\"Medium\" />\n");
			builder.append("        <Label Text=\"{Binding ").append(toClassName(table.getName())).append(".").append(toClassName(property.getName())).append("}\" FontSize=\"Small\"/>\n");
		}
		builder.append("    </StackLayout>\n");
		builder.append("</ContentPage>\n");
	}

	/**
	 * Builds an offline-sync store over the Azure Mobile Apps client. Every public operation first
	 * awaits InitializeAsync, which creates the client, the local SQLite sync store and the sync
	 * table once. Writes go to the local table and are then pushed and pulled by SyncAsync.
	 */
	private void buildAzureDataStore(Table table, StringBuilder builder) {
		builder.append("using System;\n");
		builder.append("using System.Collections.Generic;\n");
		builder.append("using System.Diagnostics;\n");
		builder.append("using System.IO;\n");
		builder.append("using System.Threading.Tasks;\n");
		builder.append("\n");
		builder.append("using ").append(toClassName(database.getApp().getName())).append(".Models;\n");
		builder.append("using Microsoft.WindowsAzure.MobileServices;\n");
		builder.append("using Microsoft.WindowsAzure.MobileServices.SQLiteStore;\n");
		builder.append("using Microsoft.WindowsAzure.MobileServices.Sync;\n");
		builder.append("\n");
		builder.append("namespace ").append(toClassName(database.getApp().getName())).append(".Services\n");
		builder.append("{\n");
		builder.append("\tpublic class ").append(toClassName(table.getName())).append("AzureDataStore : ").append(toClassName(table.getName())).append("IDataStore\n");
		builder.append("\t{\n");
		builder.append("        bool isInitialized;\n");
		builder.append("\t\tIMobileServiceSyncTable<").append(toClassName(table.getName())).append("> ").append(toClassName(table.getName())).append("sTable;\n");
		builder.append("\n");
		builder.append("\t\tpublic MobileServiceClient MobileService { get; set; }\n");
		builder.append("\n");
		builder.append("\t\tpublic async Task<IEnumerable<").append(toClassName(table.getName())).append(">> GetItemsAsync(bool forceRefresh = false)\n");
		builder.append("\t\t{\n");
		builder.append("\t\t\tawait InitializeAsync();\n");
		builder.append("\t\t\tif (forceRefresh)\n");
		builder.append("\t\t\t\tawait PullLatestAsync();\n");
		builder.append("\n");
		builder.append("\t\t\treturn await ").append(toClassName(table.getName())).append("sTable.ToEnumerableAsync();\n");
		builder.append("\t\t}\n");
		builder.append("\n");
		builder.append("\t\tpublic async Task<").append(toClassName(table.getName())).append("> GetItemAsync(");
		// The key loop produces a parameter per primary key. Keys Id (int) and Code (string) give
		// "( int  Id,  string  Code". With no key, nothing is added and the parentheses stay
		// empty.
		boolean keyFound = false;

		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				appendCSharpType(builder, property);
				builder.append(" ").append(toClassName(property.getName())).append(", ");
				keyFound = true;
			}
		}
		if (keyFound) {
			// Two deletions remove the ", " left after the last parameter.
			builder.deleteCharAt(builder.length() - 1);
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append(")\n");
		builder.append("\t\t{\n");
		builder.append("\t\t\tawait InitializeAsync();\n");
		builder.append("\t\t\tawait PullLatestAsync();\n");
		// The lambda ANDs one equality per key, comparing each item field with the parameter of
		// the same name.
		builder.append("\t\t\tvar ").append(toClassName(table.getName())).append("s = await ").append(toClassName(table.getName())).append("sTable.Where(s => ");
		keyFound = false;
		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				builder.append(" s.").append(toClassName(property.getName())).append(" == ").append(toClassName(property.getName())).append(" && ");
				keyFound = true;
			}
		}
		if (keyFound) {
			// Three deletions remove the trailing "&& ". " s.Id == Id &&  s.Code == Code && "
			// becomes " s.Id == Id &&  s.Code == Code " before the closing parenthesis.
			builder.deleteCharAt(builder.length() - 1);
			builder.deleteCharAt(builder.length() - 1);
			builder.deleteCharAt(builder.length() - 1);
		} else {
			// Without a key every item matches, so the first one is returned.
			builder.append("true");
		}
		builder.append(").ToListAsync();\n");

		builder.append("\n");
		// The lookup returns the first match, or null when the query returns nothing.
		builder.append("\t\t\tif (").append(toClassName(table.getName())).append("s == null || ").append(toClassName(table.getName())).append("s.Count == 0)\n");
		builder.append("\t\t\t\treturn null;\n");
		builder.append("\n");
		builder.append("\t\t\treturn ").append(toClassName(table.getName())).append("s[0];\n");
		builder.append("\t\t}\n");
		builder.append("\n");
		builder.append("\t\tpublic async Task<bool> AddItemAsync(").append(toClassName(table.getName())).append(" ").append(toClassName(table.getName())).append(")\n");
		builder.append("\t\t{\n");
		builder.append("\t\t\tawait InitializeAsync();\n");
		// Add pulls first, inserts into the local sync table, then SyncAsync pushes the insert and
		// pulls again. Update skips the initial pull, while delete pulls first like add.
		builder.append("\t\t\tawait PullLatestAsync();\n");
		builder.append("\t\t\tawait ").append(toClassName(table.getName())).append("sTable.InsertAsync(").append(toClassName(table.getName())).append(");\n");

		builder.append("\t\t\tawait SyncAsync();\n");
		builder.append("\n");
		builder.append("\t\t\treturn true;\n");
		builder.append("\t\t}\n");
		builder.append("\n");
		builder.append("\t\tpublic async Task<bool> UpdateItemAsync(").append(toClassName(table.getName())).append(" ").append(toClassName(table.getName())).append(")\n");
		builder.append("\t\t{\n");
		builder.append("\t\t\tawait InitializeAsync();\n");
		builder.append("\t\t\tawait ").append(toClassName(table.getName())).append("sTable.UpdateAsync(").append(toClassName(table.getName())).append(");\n");
		builder.append("\t\t\tawait SyncAsync();\n");
		builder.append("\n");
		builder.append("\t\t\treturn true;\n");
		builder.append("\t\t}\n");
		builder.append("\n");
		builder.append("\t\tpublic async Task<bool> DeleteItemAsync(").append(toClassName(table.getName())).append(" ").append(toClassName(table.getName())).append(")\n");
		builder.append("\t\t{\n");
		builder.append("\t\t\tawait InitializeAsync();\n");
		builder.append("\t\t\tawait PullLatestAsync();\n");
		builder.append("\t\t\tawait ").append(toClassName(table.getName())).append("sTable.DeleteAsync(").append(toClassName(table.getName())).append(");\n");
		builder.append("\t\t\tawait SyncAsync();\n");
		builder.append("\n");
		builder.append("\t\t\treturn true;\n");
		builder.append("\t\t}\n");
		builder.append("\n");
		builder.append("\t\tpublic async Task InitializeAsync()\n");
		builder.append("\t\t{\n");
		// isInitialized is set only at the end of this method, so if any step throws, the next
		// call starts the whole setup again.
		builder.append("\t\t\tif (isInitialized)\n");
		builder.append("\t\t\t\treturn;\n");
		builder.append("\n");
		builder.append("\t\t\tMobileService = new MobileServiceClient(App.AzureMobileAppUrl)\n");
		builder.append("\t\t\t{\n");
		builder.append("\t\t\t\tSerializerSettings = new MobileServiceJsonSerializerSettings\n");
		builder.append("\t\t\t\t{\n");
		builder.append("\t\t\t\t\tCamelCasePropertyNames = true\n");
		builder.append("\t\t\t\t}\n");
		builder.append("\t\t\t};\n");
		builder.append("\n");
		// Every table's Azure store uses the same local file name, syncstore.db, under the
		// client's default database path.
		builder.append("            var path = \"syncstore.db\";\n");
		builder.append("            path = Path.Combine(MobileServiceClient.DefaultDatabasePath, path);\n");
		builder.append("            var store = new MobileServiceSQLiteStore(path);\n");
		builder.append("\n");
		// The table must be defined on the store before SyncContext.InitializeAsync, because the
		// store's schema is fixed once the sync context is initialized.
		builder.append("\t\t\tstore.DefineTable<").append(toClassName(table.getName())).append(">();\n");
		builder.append("\t\t\tawait MobileService.SyncContext.InitializeAsync(store, new MobileServiceSyncHandler());\n");
		builder.append("\t\t\t").append(toClassName(table.getName())).append("sTable = MobileService.GetSyncTable<").append(toClassName(table.getName())).append(">();\n");
		builder.append("\n");
		builder.append("\t\t\tisInitialized = true;\n");
		builder.append("\t\t}\n");
		builder.append("\n");
		builder.append("\t\tpublic async Task<bool> PullLatestAsync()\n");
		builder.append("\t\t{\n");
		builder.append("\t\t\ttry\n");
		builder.append("\t\t\t{\n");
		// The query id "all<TypeName>" names the pull, which lets the client pull incrementally
		// from where the last pull under that id stopped. Any failure is logged and reported as
		// false instead of thrown.
		builder.append("\t\t\t\tawait ").append(toClassName(table.getName())).append("sTable.PullAsync($\"all{typeof(").append(toClassName(table.getName())).append(").Name}\", ").append(toClassName(table.getName())).append("sTable.CreateQuery());\n");
		builder.append("\t\t\t}\n");
		builder.append("\t\t\tcatch (Exception ex)\n");
		builder.append("\t\t\t{\n");
		builder.append("\t\t\t\tDebug.WriteLine($\"Unable to pull items: {ex.Message}\");\n");
		builder.append("\n");
		builder.append("\t\t\t\treturn false;\n");
		builder.append("\t\t\t}\n");
		builder.append("\t\t\treturn true;\n");
		builder.append("\t\t}\n");
		builder.append("\n");
		builder.append("\t\tpublic async Task<bool> SyncAsync()\n");
		builder.append("\t\t{\n");
		builder.append("\t\t\ttry\n");
		builder.append("\t\t\t{\n");
		// The push sends pending local changes first, and a successful pull afterwards then yields
		// true. A failed pull returns false.
		builder.append("\t\t\t\tawait MobileService.SyncContext.PushAsync();\n");
		builder.append("\t\t\t\tif (!(await PullLatestAsync().ConfigureAwait(false)))\n");
		builder.append("\t\t\t\t\treturn false;\n");
		builder.append("\t\t\t}\n");
		builder.append("\t\t\tcatch (MobileServicePushFailedException exc)\n");
		builder.append("\t\t\t{\n");
		// A push failure without a PushResult is only logged, and the method returns false with
		// the changes still queued locally.
		builder.append("\t\t\t\tif (exc.PushResult == null)\n");
		builder.append("\t\t\t\t{\n");
		builder.append("\t\t\t\t\tDebug.WriteLine($\"Unable to sync, that is alright as we have offline capabilities: {exc.Message}\");\n");
		builder.append("\n");
		builder.append("\t\t\t\t\treturn false;\n");
		builder.append("\t\t\t\t}\n");
		builder.append("\t\t\t\tforeach (var error in exc.PushResult.Errors)\n");
		builder.append("\t\t\t\t{\n");
		// A failed update that carries the server's copy takes that copy. Every other failed
		// operation is dropped from the local queue. After the loop, the method falls through to
		// return true.
		builder.append("\t\t\t\t\tif (error.OperationKind == MobileServiceTableOperationKind.Update && error.Result != null)\n");
		builder.append("\t\t\t\t\t{\n");
		builder.append("\t\t\t\t\t\t//Update failed, reverting to server's copy.\n");
		builder.append("\t\t\t\t\t\tawait error.CancelAndUpdateItemAsync(error.Result);\n");
		builder.append("\t\t\t\t\t}\n");
		builder.append("\t\t\t\t\telse\n");
		builder.append("\t\t\t\t\t{\n");
		builder.append("\t\t\t\t\t\t// Discard local change.\n");
		builder.append("\t\t\t\t\t\tawait error.CancelAndDiscardItemAsync();\n");
		builder.append("\t\t\t\t\t}\n");
		builder.append("\n");
		builder.append("\t\t\t\t\tDebug.WriteLine($\"Error executing sync operation. Item: {error.TableName} ({error.Item[\"id\"]}). Operation discarded.\");\n");
		builder.append("\t\t\t\t}\n");
		builder.append("\t\t\t}\n");
		builder.append("\t\t\tcatch (Exception ex)\n");
		builder.append("\t\t\t{\n");
		builder.append("\t\t\t\tDebug.WriteLine($\"Unable to sync items: {ex.Message}\");\n");
		builder.append("\t\t\t\treturn false;\n");
		builder.append("\t\t\t}\n");
		builder.append("\n");
		builder.append("\t\t\treturn true;\n");
		builder.append("\t\t}\n");
		builder.append("\t}\n");
		builder.append("}\n");
	}

	/**
	 * Builds an in-memory store backed by a List. Each operation completes at once, with its
	 * result wrapped in Task.FromResult. Lookups match on the primary keys, or on the item
	 * reference when the table has none.
	 */
	private void buildMockDataStore(Table table, StringBuilder builder2) {
		builder2.append("using System;\n");
		builder2.append("using System.Collections.Generic;\n");
		builder2.append("using System.Linq;\n");
		builder2.append("using System.Threading.Tasks;\n");
		builder2.append("\n");
		builder2.append("using ").append(toClassName(database.getApp().getName())).append(".Models;\n");
		builder2.append("\n");
		builder2.append("namespace ").append(toClassName(database.getApp().getName())).append(".Services\n");
		builder2.append("{\n");
		builder2.append("    public class ").append(toClassName(table.getName())).append("MockDataStore : ").append(toClassName(table.getName())).append("IDataStore\n");
		builder2.append("    {\n");
		builder2.append("        List<").append(toClassName(table.getName())).append("> ").append(toClassName(table.getName())).append("s;\n");
		builder2.append("\n");
		builder2.append("        public ").append(toClassName(table.getName())).append("MockDataStore()\n");
		builder2.append("        {\n");
		builder2.append("            ").append(toClassName(table.getName())).append("s = new List<").append(toClassName(table.getName())).append(">();\n");
		builder2.append("            var mock").append(toClassName(table.getName())).append("s = new List<").append(toClassName(table.getName())).append(">\n");
		builder2.append("            {\n");
		// The sample entries are written inside a C# block comment, so the generated list
		// initializer is empty and the store starts with no items.
		builder2.append("              /*  new Item { Id = Guid.NewGuid().ToString(), Text = \"First item\", Description=\"This is an item description.\" },\n");
		builder2.append("                new Item { Id = Guid.NewGuid().ToString(), Text = \"Second item\", Description=\"This is an item description.\" },\n");
		builder2.append("                new Item { Id = Guid.NewGuid().ToString(), Text = \"Third item\", Description=\"This is an item description.\" },\n");
		builder2.append("                new Item { Id = Guid.NewGuid().ToString(), Text = \"Fourth item\", Description=\"This is an item description.\" },\n");
		builder2.append("                new Item { Id = Guid.NewGuid().ToString(), Text = \"Fifth item\", Description=\"This is an item description.\" },\n");
		builder2.append("                new Item { Id = Guid.NewGuid().ToString(), Text = \"Sixth item\", Description=\"This is an item description.\" },\n");
		builder2.append("                */\n");
		builder2.append("    };\n");
		builder2.append("\n");
		builder2.append("            foreach (var ").append(toClassName(table.getName())).append(" in mock").append(toClassName(table.getName())).append("s)\n");
		builder2.append("            {\n");
		builder2.append("                ").append(toClassName(table.getName())).append("s.Add(").append(toClassName(table.getName())).append(");\n");
		builder2.append("            }\n");
		builder2.append("        }\n");
		builder2.append("\n");
		builder2.append("        public async Task<bool> AddItemAsync(").append(toClassName(table.getName())).append(" ").append(toClassName(table.getName())).append(")\n");
		builder2.append("        {\n");
		builder2.append("            ").append(toClassName(table.getName())).append("s.Add(").append(toClassName(table.getName())).append(");\n");
		builder2.append("\n");
		builder2.append("            return await Task.FromResult(true);\n");
		builder2.append("        }\n");
		builder2.append("\n");
		builder2.append("        public async Task<bool> UpdateItemAsync(").append(toClassName(table.getName())).append(" ").append(toClassName(table.getName())).append(")\n");
		builder2.append("        {\n");
		// Finds the stored item with the same key values as the argument; FirstOrDefault gives
		// null if none exists.
		builder2.append("            var _").append(toClassName(table.getName())).append(" = ").append(toClassName(table.getName())).append("s.Where( (").append(toClassName(table.getName())).append(" arg) => ");

		boolean keyFound = false;
		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				// The argument is referenced by the table-name variable, so key Id gives " arg.Id
				// == Order.Id " after the trailing "&& " is cut.
				builder2.append(" arg.").append(toClassName(property.getName())).append(" == ").append(toClassName(table.getName())).append(".").append(toClassName(property.getName())).append(" && ");
				keyFound = true;
			}
		}
		if (keyFound) {
			builder2.deleteCharAt(builder2.length() - 1);
			builder2.deleteCharAt(builder2.length() - 1);
			builder2.deleteCharAt(builder2.length() - 1);
		} else {
			// Without a key the item itself is looked up.
			builder2.append("arg == ").append(toClassName(table.getName()));
		}
		builder2.append(").FirstOrDefault();\n");
		// Update removes the old entry and appends the new one, so the item moves to the end: [A,
		// B, C] updated at B becomes [A, C, B']. Removing null when nothing matched leaves the
		// list unchanged, and the item is still added.
		builder2.append("            ").append(toClassName(table.getName())).append("s.Remove(_").append(toClassName(table.getName())).append(");\n");
		builder2.append("            ").append(toClassName(table.getName())).append("s.Add(").append(toClassName(table.getName())).append(");\n");
		builder2.append("\n");
		builder2.append("            return await Task.FromResult(true);\n");
		builder2.append("        }\n");
		builder2.append("\n");
		builder2.append("        public async Task<bool> DeleteItemAsync(").append(toClassName(table.getName())).append(" ").append(toClassName(table.getName())).append(")\n");
		builder2.append("        {\n");
		builder2.append("            var _").append(toClassName(table.getName())).append(" = ").append(toClassName(table.getName())).append("s.Where((").append(toClassName(table.getName())).append(" arg) => ");
		keyFound = false;
		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				builder2.append("arg.").append(toClassName(property.getName())).append(" == ").append(toClassName(table.getName())).append(".").append(toClassName(property.getName())).append(" && ");
				keyFound = true;
			}
		}
		if (keyFound) {
			builder2.deleteCharAt(builder2.length() - 1);
			builder2.deleteCharAt(builder2.length() - 1);
			builder2.deleteCharAt(builder2.length() - 1);
		} else {
			// Without a key the item itself is looked up.
			builder2.append("arg == ").append(toClassName(table.getName()));
		}
		builder2.append(").FirstOrDefault();\n");
		builder2.append("            ").append(toClassName(table.getName())).append("s.Remove(_").append(toClassName(table.getName())).append(");\n");
		builder2.append("\n");
		builder2.append("            return await Task.FromResult(true);\n");
		builder2.append("        }\n");
		builder2.append("\n");
		builder2.append("        public async Task<").append(toClassName(table.getName())).append("> GetItemAsync(");
		keyFound = false;
		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				appendCSharpType(builder2, property);
				builder2.append(" ").append(toClassName(property.getName())).append(", ");
				keyFound = true;
			}
		}
		if (keyFound) {
			builder2.deleteCharAt(builder2.length() - 1);
			builder2.deleteCharAt(builder2.length() - 1);
		}
		builder2.append(")\n");
		builder2.append("        {\n");
		// Matches on all key parameters, as in the Azure store's lookup, but in memory.
		builder2.append("            return await Task.FromResult(").append(toClassName(table.getName())).append("s.FirstOrDefault(s => ");
		keyFound = false;
		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				builder2.append(" s.").append(toClassName(property.getName())).append(" == ").append(toClassName(property.getName())).append(" && ");
				keyFound = true;
			}
		}
		if (keyFound) {
			builder2.deleteCharAt(builder2.length() - 1);
			builder2.deleteCharAt(builder2.length() - 1);
			builder2.deleteCharAt(builder2.length() - 1);
		} else {
			// With no key, the predicate accepts every item, so the call returns the first stored
			// item, or null when the list is empty.
			builder2.append("true");
		}
		builder2.append("));\n");
		builder2.append("        }\n");
		builder2.append("\n");
		builder2.append("        public async Task<IEnumerable<").append(toClassName(table.getName())).append(">> GetItemsAsync(bool forceRefresh = false)\n");
		builder2.append("        {\n");
		// Returns the store's own list, not a copy, so callers see later additions and removals.
		builder2.append("            return await Task.FromResult(").append(toClassName(table.getName())).append("s);\n");
		builder2.append("        }\n");
		builder2.append("    }\n");
		builder2.append("}\n");
	}

	/**
	 * Builds a SQLite-backed store with one database file per table. The class registers itself
	 * with DependencyService and gets its file path from the platform IFileHelper. Reads and
	 * writes go through SQLiteAsyncConnection.
	 */
	private void buildSqliteDataStore(Table table, StringBuilder builder) {
		builder.append("using SQLite.Net;\n");
		builder.append("using System;\n");
		builder.append("using System.Collections.Generic;\n");
		builder.append("using System.Text;\n");
		builder.append("using System.Threading.Tasks;\n");
		builder.append("using ").append(toClassName(database.getApp().getName())).append(".Models;\n");
		builder.append("using SQLite.Net.Interop;\n");
		builder.append("using System.IO;\n");
		builder.append("using SQLite;\n");
		builder.append("using Xamarin.Forms;\n");
		builder.append("\n");
		// The fully qualified class name in the attribute is what lets the base view model's
		// DependencyService.Get<...IDataStore>() return this store.
		builder.append("[assembly: Dependency(typeof(").append(toClassName(database.getApp().getName())).append(".Services.").append(toClassName(table.getName())).append("SqliteDataStore))]\n");
		builder.append("namespace ").append(toClassName(database.getApp().getName())).append(".Services\n");
		builder.append("{\n");
		builder.append("    class ").append(toClassName(table.getName())).append("SqliteDataStore : ").append(toClassName(table.getName())).append("IDataStore\n");
		builder.append("    {\n");
		builder.append("        SQLite.SQLiteAsyncConnection database;\n");
		builder.append("        \n");
		builder.append("        public ").append(toClassName(table.getName())).append("SqliteDataStore()\n");
		builder.append("        {\n");
		// The file name is toCamelCase(table name) plus ".db3", so each table's store opens its
		// own database file through the platform path helper.
		builder.append("            database = new SQLiteAsyncConnection((DependencyService.Get<IFileHelper>().GetLocalFilePath(\"").append(toCamelCase(table.getName())).append(".db3\")));\n");
		// Wait() blocks the constructor until the table exists, so no query can run against a
		// missing table.
		builder.append("            database.CreateTableAsync<").append(toClassName(table.getName())).append(">().Wait();\n");
		builder.append("        }\n");
		builder.append("        \n");
		builder.append("        public async Task<bool> AddItemAsync(").append(toClassName(table.getName())).append(" ").append(toClassName(table.getName())).append(")\n");
		builder.append("        {\n");
		builder.append("            int x = await database.InsertAsync(").append(toClassName(table.getName())).append(");\n");
		builder.append("            return true;\n");
		builder.append("        }\n");
		builder.append("\n");
		builder.append("        public async Task<bool> DeleteItemAsync(").append(toClassName(table.getName())).append(" ").append(toClassName(table.getName())).append(")\n");
		builder.append("        {\n");
		builder.append("            await database.DeleteAsync(").append(toClassName(table.getName())).append(");\n");
		builder.append("            return true;\n");
		builder.append("        }\n");
		builder.append("\n");
		builder.append("        public async Task<").append(toClassName(table.getName())).append("> GetItemAsync(");
		boolean keyFound = false;

		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				// The parameter list is built exactly as in the interface, so the method signature
				// still matches when there are several keys.
				appendCSharpType(builder, property);
				builder.append(" ").append(toClassName(property.getName())).append(", ");
				keyFound = true;
			}
		}
		if (keyFound) {
			builder.deleteCharAt(builder.length() - 1);
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append(")\n");
		builder.append("        {\n");
		// The list below is the argument passed to GetAsync. It holds a single name, or a
		// predicate when the table has no primary key.
		builder.append("            ").append(toClassName(table.getName())).append(" i = await database.GetAsync<").append(toClassName(table.getName())).append(">(");
		// Only the first primary key is passed to the lookup
		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				// With keys Id and Code, the call becomes GetAsync<Order>( Id), although both keys
				// are still declared as parameters.
				builder.append(" ").append(toClassName(property.getName()));
				break;
			}
		}
		// Without a key the lookup takes a predicate that any row matches.
		if (!keyFound) {
			builder.append("s => true");
		}
		builder.append(");\n");
		builder.append("            return i;\n");
		builder.append("        }\n");
		builder.append("\n");
		builder.append("        public async Task<IEnumerable<").append(toClassName(table.getName())).append(">> GetItemsAsync(bool forceRefresh = false)\n");
		builder.append("        {\n");
		// Reads every row of the table into a list on each call.
		builder.append("            return await database.Table<").append(toClassName(table.getName())).append(">().ToListAsync();\n");
		builder.append("        }\n");
		builder.append("\n");
		builder.append("        public async Task<bool> UpdateItemAsync(").append(toClassName(table.getName())).append(" ").append(toClassName(table.getName())).append(")\n");
		builder.append("        {\n");
		builder.append("            await database.UpdateAsync(").append(toClassName(table.getName())).append(");\n");
		builder.append("            return true;\n");
		builder.append("        }\n");
		builder.append("    }\n");
		builder.append("}\n");
	}

	/**
	 * Builds the per-table interface that the view models program against. Its GetItemAsync
	 * parameters come from the primary keys in the same way as in the three stores, which keeps
	 * their signatures in step with it.
	 */
	private void buildDataStoreInterface(StringBuilder builder, Table table) {
		builder.append("using System;\n");
		builder.append("using System.Collections.Generic;\n");
		builder.append("using ").append(toClassName(database.getApp().getName())).append(".Models;\n");
		builder.append("using System.Threading.Tasks;\n");
		builder.append("\n");
		builder.append("namespace ").append(toClassName(database.getApp().getName())).append(".Services\n");
		builder.append("{\n");
		builder.append("    public interface ").append(toClassName(table.getName())).append("IDataStore\n");
		builder.append("    {\n");
		builder.append("        Task<bool> AddItemAsync(").append(toClassName(table.getName())).append(" item);\n");
		builder.append("        Task<bool> UpdateItemAsync(").append(toClassName(table.getName())).append(" item);\n");
		builder.append("        Task<bool> DeleteItemAsync(").append(toClassName(table.getName())).append(" item);\n");
		// With no primary key the declaration becomes GetItemAsync(), matching the stores'
		// parameterless versions.
		builder.append("        Task<").append(toClassName(table.getName())).append(">  GetItemAsync(");
		boolean keyFound = false;

		for (Property property : table.getProperties()) {
			if (property.isPrimaryKey()) {
				appendCSharpType(builder, property);
				builder.append(" ").append(toClassName(property.getName())).append(", ");
				keyFound = true;
			}
		}
		if (keyFound) {
			builder.deleteCharAt(builder.length() - 1);
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append(");\n");
		builder.append("        Task<IEnumerable<").append(toClassName(table.getName())).append("> > GetItemsAsync(bool forceRefresh = false);\n");
		builder.append("    }\n");
		builder.append("}\n");
	}

	/**
	 * Builds the entity class: one auto-property per table property, in table order, carrying
	 * SQLite attributes for keys and auto-increment, plus a ToString that lists every property
	 * value.
	 */
	private void buildModelClass(Table table, StringBuilder builder) {

		builder.append("using SQLite.Net.Attributes;\n");
		builder.append("using System;\n");
		builder.append("\n");
		builder.append("namespace ").append(toClassName(database.getApp().getName())).append(".Models\n");
		builder.append("{\n");
		builder.append("    public class ").append(toClassName(table.getName())).append("\n");
		builder.append("    {\n");
		// Create body
		for (Property property : table.getProperties()) {
			// A key that auto-increments gets [PrimaryKey, AutoIncrement]. A plain key gets
			// [PrimaryKey], and an auto-increment non-key gets [AutoIncrement].
			if (property.isPrimaryKey() || property.isAutoincrement()) {
				builder.append("        [");
				if (property.isPrimaryKey()) {
					builder.append("PrimaryKey");
					if (property.isAutoincrement()) {
						builder.append(", AutoIncrement");
					}
				} else {
					builder.append("AutoIncrement");
				}
				builder.append("]\n");
			}
			// No space follows "public"; appendCSharpType supplies the spaces on both sides,
			// giving "public int Id { get; set; }". A type ordinal with no case adds no text here.
			builder.append("        public");
			appendCSharpType(builder, property);
			builder.append(toClassName(property.getName())).append(" { get; set; }\n");

		}

		builder.append("\n");
		builder.append("        public override string ToString()\n");
		builder.append("        {\n");
		// Properties Id and Name on table Order give string.Format("Order {0}, {1}", Id, Name).
		builder.append("            return string.Format(\"").append(toClassName(table.getName())).append(" ");
		for (int i = 0; i < table.getProperties().size(); i++) {
			builder.append("{").append(i).append("}, ");
		}
		// Trims the ", " after the last placeholder. With no properties, there is nothing to trim
		// and the format string is just the class name and a space.
		if (table.getProperties().size() > 0) {
			builder.deleteCharAt(builder.length() - 1);
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append("\", ");
		for (Property property : table.getProperties()) {
			builder.append(toClassName(property.getName())).append(", ");
		}
		// Cuts the ", " left after the last property name, or after the format string if none.
		builder.deleteCharAt(builder.length() - 1);
		builder.deleteCharAt(builder.length() - 1);

		builder.append(");\n");
		builder.append("        }\n");
		builder.append("    }\n");
		builder.append("} \n");
	}

	/**
	 * Appends the C# type for a property, padded with one space on each side. The padding matters
	 * because callers glue the result directly between "public" or "(" and the member name.
	 */
	private static void appendCSharpType(StringBuilder builder, Property property) {
		// Cases follow the declaration order of PropertyTypeObject
		switch (property.getType().ordinal()) {
		case 0:
			builder.append(" bool ");
			break;
		case 1:
			builder.append(" int ");
			break;
		case 2:
			builder.append(" long ");
			break;
		case 3:
			builder.append(" double ");
			break;
		case 4:
		// Ordinals 4 and 6 both map to string, 8 and 9 to byte[], and 7 and 11 to DateTime.
		case 6:
			builder.append(" string ");
			break;
		case 5:
			builder.append(" char ");
			break;
		case 7:
			builder.append(" DateTime ");
			break;
		case 8:
		case 9:
			builder.append(" byte[] ");
			break;
		case 10:
			// The type is the class name of the value group's name with spaces replaced by underscores.
			builder.append(" ").append(toClassName(property.getPropertyValueGroup().getName().replaceAll(" ", "_"))).append(" ");
			break;
		case 11:
			builder.append(" DateTime ");
			break;
		// An ordinal without a case appends nothing, which leaves the caller's text without a
		// type.
		default:
			break;
		}
	}

}
