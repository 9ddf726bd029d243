package com.taltarex.generatorapp.server.obf.gen;

import static com.taltarex.generatorapp.server.obf.gen.GenFiles.read;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarex.generatorapp.testutil.SampleModel;

/** Ordinals 11 (Angular) and 17 (NativeScript-Angular), run into an Angular CLI project's src/app. */
public class AngularGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String MODULE = "import { NgModule } from '@angular/core';\nimport { AppComponent } from './app.component';\n\n"
			+ "@NgModule({\n  declarations: [\n    AppComponent\n  ],\n  imports: [\n    BrowserModule\n  ],\n  providers: [],\n  bootstrap: [AppComponent]\n})\nexport class AppModule { }\n";

	/** A CLI project with its app.module.ts, angular.json and the i18n file; returns src/app. */
	private File project(String name) throws IOException {
		File root = tmp.newFolder(name);
		ProjectFiles.write(root, "angular.json", "{\"styles\": [\n  \"src/styles.css\"\n]}\n");
		ProjectFiles.write(root, "src/assets/i18n/en.json", "{\"cars\":\"Autos\"}");
		ProjectFiles.write(root, "src/app/app.module.ts", MODULE);
		return new File(root, "src/app");
	}

	private File generate(boolean nativeScript, String name, String... extra) throws IOException {
		File app = project(name);
		String[] props = { "modelRelativeSubdirectory", "model", "serviceRelativeSubdirectory", "service",
				"uiRelativeSubdirectory", "ui", "ajaxServerBase", "http://localhost:8080/shop/", "i18nFile",
				new File(app, "../assets/i18n/en.json").getPath() };
		String[] all = new String[props.length + extra.length];
		System.arraycopy(props, 0, all, 0, props.length);
		System.arraycopy(extra, 0, all, props.length, extra.length);
		if (nativeScript) {
			new AngularComponentGenerator(SampleModel.database(), app, SampleModel.properties(all), null).generate();
		} else {
			new AngularGenerator(SampleModel.database(), app, SampleModel.properties(all), null).generate();
		}
		return app;
	}

	@Test
	public void angularWritesModelsServicesComponentsAndMergesModuleAndI18n() throws IOException {
		File app = generate(false, "web");
		String owner = read(app, "model/owner.ts");
		assertTrue(owner, owner.contains("import { Car } from './car';") && owner.contains("birthDate: Date = new Date();")
				&& owner.contains("cars: Array<Car>;"));
		assertTrue(read(app, "model/car.ts").contains(" price: number = 0.0;\n colour: number = 0;"));
		String service = read(app, "service/car.service.ts");
		assertTrue(service, service.contains("import { Car } from '../model/car';")
				&& service.contains("getCarsByOwner(ownerId: number, offset: number)") && service.contains("'car/carsByOwnerJson.jsp?offset="));
		String idb = read(app, "serviceidb/CarIdbService.ts");
		assertTrue(idb, idb.contains("indexedDB.open(\"shop\", 1)") && idb.contains("createObjectStore(\"cars\"")
				&& idb.contains("store.createIndex(\"ownerId\", \"ownerId\");"));
		assertTrue(read(app, "viewmodel/CarViewModel.ts").contains("constructor(protected carService: CarIdbService)"));
		String component = read(app, "ui/car.component.ts");
		assertTrue(component, component.contains("export class CarComponent extends BaseComponent")
				&& component.contains("displayedColumns = [\"id\", \"model\", \"price\", \"colour\", \"bought\", \"ownerId\""));
		assertTrue(read(app, "ui/car.component.html").contains("<ng-container matColumnDef=\"colour\">"));
		assertTrue(read(app, "ui/owner.component.spec.ts").contains("OwnerComponent"));
		assertTrue(read(app, "httpconstants.service.ts").contains("SERVER_BASE = 'http://localhost:8080/shop/';"));
		assertTrue(read(app, "sidebar.html").contains("navigateTo('CarComponent')"));

		String module = read(app, "app.module.ts");
		assertTrue(module, module.contains("import { CarComponent } from './ui/car.component';")
				&& module.contains("import { CarIdbService } from './serviceidb/CarIdbService';")
				&& module.contains("declarations: [OwnerComponent,\nCarComponent,\n\n    AppComponent")
				&& module.contains("providers: [OwnerIdbService,\nOwnerService,\nOwnerViewModel,"));
		// Every provider is imported, else the module does not compile.
		assertTrue(module, module.contains("import { CarService } from './service/car.service';")
				&& module.contains("import { HttpConstantsService } from './httpconstants.service';"));
		String i18n = read(app, "../assets/i18n/en.json");
		assertTrue(i18n, i18n.contains("\"cars\":\"Autos\"") && i18n.contains("\"colour\":\"colour\"") && i18n.contains("\"next_page\""));
		assertTrue(read(app, "../assets/i18n/dev.en.json").contains("\"birthDate\": \"birthDate\""));
	}

	@Test
	public void nativeScriptAngularWritesNativeScriptMarkupAndNoSpecs() throws IOException {
		File app = generate(true, "mobile");
		String html = read(app, "ui/car.component.html");
		assertTrue(html, html.startsWith("<ListView [items]=\"cars.list\"") && html.contains("text=\"{{car.colour}}\"")
				&& html.contains("<TextField hint=\"{{transss.model}}\"") && !html.contains("hint=\"{{transss.price}}\"")
				&& html.contains("(click)=\"addCar()\""));
		// A property binding takes an expression, not an interpolation.
		assertTrue(html, html.contains("[text]=\"selectedCar.model\""));
		assertTrue(read(app, "ui/car.component.ts").contains("export class CarComponent extends BaseComponent"));
		assertTrue(read(app, "model/car.ts").contains("export class Car {"));
		assertFalse(new File(app, "ui/car.component.spec.ts").exists());
		assertFalse(new File(app, "service/car.service.spec.ts").exists());
		assertTrue(read(app, "app.module.ts").contains("CarViewModel,"));
		assertTrue(read(app, "../assets/i18n/en.json").contains("\"last_page\":\"last_page\""));
	}

	@Test
	public void restAndThemeSwitchesAndExtChangeTheOutput() throws IOException {
		// Absent switchREST: PUT and DELETE with the key in the path; "restSimple": POST to the pages.
		File rest0 = generate(false, "rest", "isGenerateExtIfNotExist", "true");
		String rest = read(rest0, "service/car.service.ts");
		assertTrue(rest, rest.contains("this.http.put( (this.constants.SERVER_BASE + 'car/' + this.constants.ADD_EDIT_PAGE + f.id + \"/\"), f );")
				&& rest.contains("this.http.delete("));
		File simple = generate(false, "simple", "switchREST", "restSimple", "switchUITheme", "UITheme_SQ-UI");
		String post = read(simple, "service/car.service.ts");
		assertTrue(post, post.contains("this.http.post( (this.constants.SERVER_BASE + 'car/' + this.constants.DELETE_PAGE), f );")
				&& !post.contains("http.put"));

		// SQ-UI: the theme's styles go into angular.json after src/styles.css, its modules into app.module.ts.
		assertTrue(read(simple, "../../angular.json").contains("\"src/styles.css\"\n,\"./node_modules/@sq-ui/ng-sq-common/sq-ui-theme.scss\""));
		String module = read(simple, "app.module.ts");
		assertTrue(module, module.contains("import { NgSqUiModule } from '@sq-ui/ng-sq-ui';") && module.contains("imports: [HttpClientModule,\nFormsModule,\nReactiveFormsModule,\nCommonModule,\nNgSqUiModule,"));
		assertFalse(read(new File(tmp.getRoot(), "rest/src/app"), "app.module.ts").contains("NgSqUiModule"));
		assertFalse(read(tmp.getRoot(), "rest/angular.json").contains("sq-ui"));

		// Bootstrap markup.
		assertTrue(read(generate(false, "boot", "switchUITheme", "UITheme_Bootstrap"), "ui/car.component.html")
				.contains("<table class=\"Cars table table-striped\">"));

		// isGenerateExtIfNotExist: the module declares the Ext components, whose (Material) template
		// lists only the display field and hides the other inputs.
		String ext = read(rest0, "ui/ext/car.componentExt.html");
		assertTrue(ext, ext.contains("<div style='display:none'>") && ext.contains("matColumnDef=\"model\"")
				&& !ext.contains("matColumnDef=\"price\""));
		assertTrue(read(rest0, "ui/ext/car.componentExt.ts").contains("CarComponentExt"));
		assertTrue(read(rest0, "app.module.ts").contains("import { CarComponentExt } from './ui/ext/car.componentExt';"));
	}
}
