/*
 * Generates an Angular front end for one database model, but only when sourceDir is a folder named
 * app. It writes TypeScript models, HTTP services, IndexedDB services, view models, list and edit
 * components, a sidebar shell and a dynamic component injector, and it patches app.module.ts and
 * angular.json. The constructor reads folder names, URL parts and switches from platform
 * properties, and generate() then visits every table once for each kind of artifact, in a fixed
 * order. The generated files find each other through derived names (class name plus Service,
 * IdbService, ViewModel, Component, optionally Ext) and through relative import paths computed
 * from the configured folders, so changing one naming pattern means changing every writer that
 * uses it. The shared translationKeys set is filled while components are written and is saved last
 * by writeI18nFile.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltarex.generatorapp.server.obf.gen.template.DisplayFieldTemplateGenerator;
import com.taltarex.generatorapp.server.obf.gen.template.TableTemplateGenerator;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyValue;
import com.taltarex.generatorapp.shared.model.Table;
import com.taltarex.generatorapp.shared.model.Task;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Generates the Angular sources of a database: models, services, IndexedDB services,
 * view models, components and the app module entries.
 */
public class AngularGenerator extends BasicGenerator {
    /**
     * Subfolders, relative to sourceDir, for model classes, components and HTTP services. The
     * IndexedDB service folder is serviceDir with one trailing slash or backslash removed and idb
     * appended. Every generated import path is derived from these strings at write time, so they
     * must not change between the writers of one generate() run.
     */
    private String modelDir;
    private String uiDir;
    private String serviceDir;
    /**
     * Path of the JSON translation map that writeI18nFile reads and rewrites. The pretty-printed
     * dev. copy is written into the same folder.
     */
    private String i18nFile;

    /**
     * Translation keys collected while components and templates are generated: count column
     * headers, dropdown labels, table plurals and the paging words. writeI18nFile adds any of
     * these keys that the i18n JSON lacks, so a key added after that call is not saved.
     */
    protected Set<String> translationKeys = new HashSet<>();
    /**
     * Copied verbatim between single quotes into the generated HttpConstantsService as
     * SERVER_BASE. Every URL built by the generated HTTP services starts with it.
     */
    private String serverBase;


    /**
     * List, delete and add/edit page parts, emitted as LIST_PAGE, DELETE_PAGE and ADD_EDIT_PAGE.
     * The HTTP services append them after SERVER_BASE and the lower-cased class name.
     */
    private String listBase;
    private String deleteBase;
    private String editBase;
    /**
     * Read by isRestSimple. When it is null or restSimple, the services use POST for save and
     * delete. Any other value makes them use PUT and DELETE, with the primary key values appended
     * to the URL.
     */
    private String switchRest;
    /**
     * Theme switch tested through TableTemplateGenerator. The sq theme adds datatable columns,
     * dropdown options, extra module imports and angular.json styles. The bootstrap theme leaves
     * out the displayedColumns list.
     */
    private String uiThemeSwitch;
    /**
     * Only the exact text true turns on the ext subfolder of extending components. When it is on,
     * the sidebar links, app module imports and declarations name the ComponentExt classes instead
     * of the base components.
     */
    private String generateExt;

    /**
     * Looks up each configurable value by its platform property key and stores it as returned,
     * without checks. The database and task go to BasicGenerator, where dbVersion later reads the
     * task version and the writers read the tables.
     */
    public AngularGenerator(Database database, File sourceDir, List<PlatformProperty> platformProperties, Task task) {
        super(database, sourceDir, task);
        this.modelDir = findPlatformValue("modelRelativeSubdirectory", platformProperties);
        this.serviceDir = findPlatformValue("serviceRelativeSubdirectory", platformProperties);
        this.uiDir = findPlatformValue("uiRelativeSubdirectory", platformProperties);

        this.serverBase = findPlatformValue("ajaxServerBase", platformProperties);
        this.listBase = findPlatformValue("ajaxListBase", platformProperties);
        this.deleteBase = findPlatformValue("ajaxDeleteBase", platformProperties);
        this.editBase = findPlatformValue("ajaxEditBase", platformProperties);
        this.i18nFile = findPlatformValue("i18nFile", platformProperties);
        this.switchRest = findPlatformValue("switchREST", platformProperties);
        this.uiThemeSwitch = findPlatformValue("switchUITheme", platformProperties);
        this.generateExt = findPlatformValue("isGenerateExtIfNotExist", platformProperties);

    }

    /**
     * Creates sourceDir and then does nothing more unless its name is exactly app. Otherwise it
     * writes in this order: sidebar and injector, models and QueryResult, HTTP services, IndexedDB
     * services, view models, the base component, per-table component files, app module, HTTP
     * constants and i18n, and last angular.json for the sq theme. i18n has to come after the
     * component and template writers because they add to translationKeys. Returns this so calls
     * can be chained.
     */
    @Override
    public final BasicGenerator generate() throws IOException {

        this.sourceDir.mkdirs();
        if (this.sourceDir.getName().equals("app")) {
            File modelDir = new File(this.sourceDir, this.modelDir);
            modelDir.mkdirs();


            // sidebar.ts is written only when it does not exist yet, so local edits survive
            // reruns. Its navigateTo stores a class name and toggles the drawer. ngAfterViewInit
            // waits 300 ms, looks for the registered component factory whose class name equals
            // that stored name, and has DomService.replaceAll render that component into the
            // element with id content.
            File sidebarTs = new File(this.sourceDir, "sidebar.ts");
            StringBuilder sb = new StringBuilder();
            sb.append("import { Component, ViewChild, AfterViewInit, ComponentFactoryResolver, Type, Input, ViewEncapsulation, OnInit } from '@angular/core';\n");
            sb.append("import { DomService } from './injector';\n");
            sb.append("import { MatSidenav } from '@angular/material';\n");
            sb.append("\n");
            sb.append("@Component({\n");
            sb.append("    selector: 'sidebar',\n");
            sb.append("    templateUrl: './sidenav.html', encapsulation: ViewEncapsulation.None,\n");
            sb.append("})\n");
            sb.append("export class SideBarTemplate implements AfterViewInit, OnInit {\n");
            sb.append("    ngOnInit(): void {\n");
            sb.append("        this.transss = window['transss']\n");
            sb.append("    }\n");
            sb.append("    public transss: any;\n");
            sb.append("    @ViewChild(\"drawer\", { static: false })\n");
            sb.append("    drawer: MatSidenav;\n");
            sb.append("    @Input() content: String;\n");
            sb.append("    constructor(protected injector: DomService,\n");
            sb.append("        private resolver: ComponentFactoryResolver, ) {\n");
            sb.append("    }\n");
            sb.append("    navigateTo(nav: string) {\n");
            sb.append("        this.content = nav;\n");
            sb.append("        this.ngAfterViewInit();\n");
            sb.append("\n");
            sb.append("        this.drawer.toggle();\n");
            sb.append("    }\n");
            sb.append("    ngAfterViewInit() {\n");
            sb.append("        setTimeout(() => {\n");
            sb.append("            const factories = Array.from(this.resolver['_factories'].keys());\n");
            sb.append("            const factoryClass = <Type<any>>factories.find((x: any) => x.name === this.content);\n");
            sb.append("            var myMap = new Map<string, any>();\n");
            sb.append("            this.injector.replaceAll(factoryClass,\n");
            sb.append("                document.getElementById('content'), myMap\n");
            sb.append("            );\n");
            sb.append("        }, 300);\n");
            sb.append("    }\n");
            sb.append("}\n");
            if (!sidebarTs.exists()) {
                writeFile(sidebarTs, sb);
            }


            // The sidebar links pass component class names to navigateTo. Those names must match
            // the classes written by writeComponentTs, or by writeComponentExt when ext generation
            // is on.
            writeSidebarHtml(new File(this.sourceDir, "sidebar.html"));

            // injector.ts is handed to writeFile on every run with no existence check. Its
            // replaceAll creates the component and sets each map entry as a property on the
            // instance before attaching the view. That is how a parent screen passes foreign-key
            // values to a child screen. It then clears the target element and appends the
            // component's root node. appendComponentToBody instead detaches and destroys its
            // component after 3000 ms.
            File injector = new File(this.sourceDir, "injector.ts");
            StringBuilder injectorSource = new StringBuilder();

            injectorSource.append("import {\n");
            injectorSource.append("    Injectable,\n");
            injectorSource.append("    Injector,\n");
            injectorSource.append("    ComponentFactoryResolver,\n");
            injectorSource.append("    EmbeddedViewRef,\n");
            injectorSource.append("    ApplicationRef\n");
            injectorSource.append("} from '@angular/core';\n");
            injectorSource.append("\n");
            injectorSource.append("@Injectable()\n");
            injectorSource.append("export class DomService {\n");
            injectorSource.append("  \n");
            injectorSource.append("  constructor(\n");
            injectorSource.append("      private componentFactoryResolver: ComponentFactoryResolver,\n");
            injectorSource.append("      private appRef: ApplicationRef,\n");
            injectorSource.append("      private injector: Injector\n");
            injectorSource.append("  ) { }\n");
            injectorSource.append("  \n");
            injectorSource.append("  replaceAll(component: any, wheretoappend: HTMLElement, mapParams:Map<String, any>) {\n");
            injectorSource.append("    // 1. Create a component reference from the component \n");
            injectorSource.append("    const componentRef = this.componentFactoryResolver\n");
            injectorSource.append("      .resolveComponentFactory(component)\n");
            injectorSource.append("      .create(this.injector);\n");
            injectorSource.append("    \n");
            injectorSource.append("      mapParams.forEach((value: any, key: string) => {\n");
            injectorSource.append("        componentRef.instance[key] = value;\n");
            injectorSource.append("    });\n");
            injectorSource.append("     \n");
            injectorSource.append("    // 2. Attach component to the appRef so that it's inside the ng component tree\n");
            injectorSource.append("    this.appRef.attachView(componentRef.hostView);\n");
            injectorSource.append("    \n");
            injectorSource.append("    // 3. Get DOM element from component\n");
            injectorSource.append("    const domElem = (componentRef.hostView as EmbeddedViewRef<any>)\n");
            injectorSource.append("      .rootNodes[0] as HTMLElement;\n");
            injectorSource.append("    \n");
            injectorSource.append("    // 4. Append DOM element to the body\n");
            injectorSource.append("    for(var i =0; i < wheretoappend.childElementCount;i++){\n");
            injectorSource.append("      wheretoappend.removeChild(wheretoappend.childNodes[i]);\n");
            injectorSource.append("    }\n");
            injectorSource.append("    wheretoappend.appendChild(domElem);\n");
            injectorSource.append("    //wheretoappend.replaceChild(domElem);\n");
            injectorSource.append("    \n");
            injectorSource.append("    // 5. Wait some time and remove it from the component tree and from the DOM\n");
            injectorSource.append("    // setTimeout(() => {\n");
            injectorSource.append("    //     this.appRef.detachView(componentRef.hostView);\n");
            injectorSource.append("    //     componentRef.destroy();\n");
            injectorSource.append("    // }, 3000);\n");
            injectorSource.append("  }\n");
            injectorSource.append("\n");
            injectorSource.append("  appendComponentToBody(component: any, wheretoappend: HTMLElement) {\n");
            injectorSource.append("    // 1. Create a component reference from the component \n");
            injectorSource.append("    const componentRef = this.componentFactoryResolver\n");
            injectorSource.append("      .resolveComponentFactory(component)\n");
            injectorSource.append("      .create(this.injector);\n");
            injectorSource.append("      //componentRef.instance['title'] = \"Injected Title\";\n");
            injectorSource.append("      \n");
            injectorSource.append("    \n");
            injectorSource.append("    // 2. Attach component to the appRef so that it's inside the ng component tree\n");
            injectorSource.append("    this.appRef.attachView(componentRef.hostView);\n");
            injectorSource.append("    \n");
            injectorSource.append("    //componentRef.instance['title'] = \"Injected Title 2\";\n");
            injectorSource.append("    // 3. Get DOM element from component\n");
            injectorSource.append("    const domElem = (componentRef.hostView as EmbeddedViewRef<any>)\n");
            injectorSource.append("      .rootNodes[0] as HTMLElement;\n");
            injectorSource.append("    \n");
            injectorSource.append("    // 4. Append DOM element to the body\n");
            injectorSource.append("    wheretoappend.appendChild(domElem);\n");
            injectorSource.append("    \n");
            injectorSource.append("    //componentRef.instance['title'] = \"Injected Title 3\";\n");
            injectorSource.append("    // 5. Wait some time and remove it from the component tree and from the DOM\n");
            injectorSource.append("    setTimeout(() => {\n");
            injectorSource.append("        this.appRef.detachView(componentRef.hostView);\n");
            injectorSource.append("        componentRef.destroy();\n");
            injectorSource.append("    }, 3000);\n");
            injectorSource.append("  }\n");
            injectorSource.append("}\n");
            injectorSource.append("//https://hackernoon.com/angular-pro-tip-how-to-dynamically-create-components-in-body-ba200cc289e6\n");

            writeFile(injector, injectorSource);


            // The database is attached to each table before any writer runs. writeComponentTs
            // reads the database name through table.getDatabase() for the element id that
            // drill-down renders into.
            for (Table table : this.database.getTables()) {
                table.setDatabase(this.database);

                writeModel(modelDir, table);
            }

            //write the query result model object
            StringBuilder queryResultSource = new StringBuilder();
            // QueryResult is the page shape shared by the HTTP and IndexedDB services: list holds
            // one page of rows and count holds the total number of rows. The component paging text
            // and BaseComponent.isVisible both rely on count.
            queryResultSource.append("export class QueryResult<T> {\n");
            queryResultSource.append("  list: T[] = [];\n");
            queryResultSource.append("  count = 0;\n");
            queryResultSource.append("}\n");
            writeFile(new File(modelDir, "queryresult.ts"), queryResultSource);

            File serviceOut = new File(this.sourceDir, this.serviceDir);
            serviceOut.mkdirs();
            for (Table table : this.database.getTables()) {
                writeService(serviceOut, table);
            }

            // write IndexedDB services
            File idbServiceOut = new File(this.sourceDir, this.serviceDir.replaceAll("[/\\\\]$", "") + "idb");
            idbServiceOut.mkdirs();
            for (Table table : this.database.getTables()) {
                writeIdbService(idbServiceOut, table);
            }


            // View models always go into the fixed viewmodel folder. writeComponentTs imports from
            // ../viewmodel and writeAppModule imports from ./viewmodel to match it.
            File viewModelOut = new File(this.sourceDir, "viewmodel");
            viewModelOut.mkdirs();
            for (Table table : this.database.getTables()) {
                writeViewModel(viewModelOut, table);
            }


            File uiOut = new File(this.sourceDir, this.uiDir);
            uiOut.mkdirs();

            // BaseComponent holds the paging state shared by every generated list component, with
            // a fixed page size of 10. ngOnInit calls load, which subclasses override, and each
            // paging method changes offset and then calls load. Example with 25 rows: nextPage
            // from 10 gives 20, previousPage from 5 is clamped to 0, and lastPage gives 25 - 10 =
            // 15.
            StringBuilder baseComponentSource = new StringBuilder();
            baseComponentSource.append("import {OnInit} from '@angular/core';\n\n");
            baseComponentSource.append("export class BaseComponent implements OnInit {\n");
            baseComponentSource.append("\n");
            baseComponentSource.append("  protected pagingText = '';\n");
            baseComponentSource.append("  \n");
            baseComponentSource.append("  protected offset = 0;\n  public transss:any;\n");
            baseComponentSource.append("\n");
            baseComponentSource.append(" constructor(offset:number) { \n");
            baseComponentSource.append(" \tthis.offset = offset;\n");
            baseComponentSource.append(" \tthis.transss = window['transss'];\n");
            baseComponentSource.append(" }\n");
            baseComponentSource.append("\n");
            baseComponentSource.append("\n");
            baseComponentSource.append("  protected load(): void{\n");
            baseComponentSource.append("  }\n");
            baseComponentSource.append("  \n");
            baseComponentSource.append("   public ngOnInit() {\n");
            baseComponentSource.append("    this.load();\n");
            baseComponentSource.append("  }\n");
            baseComponentSource.append("   protected setOffset(offset:number) {\n");
            baseComponentSource.append("  \t this.offset = offset;\n");
            baseComponentSource.append("   }\n");
            baseComponentSource.append("    protected setPagingText(text:string) {\n");
            baseComponentSource.append("  \t this.pagingText = text;\n");
            baseComponentSource.append("   }\n");
            baseComponentSource.append("   \n");
            baseComponentSource.append("    protected getOffset():number{\n");
            baseComponentSource.append("  \t return this.offset;\n");
            baseComponentSource.append("   }\n");
            baseComponentSource.append("  protected firstPage(): void{\n");
            baseComponentSource.append("   this.offset = 0;\n");

            baseComponentSource.append("    this.load();\n");
            baseComponentSource.append("  }\n");
            baseComponentSource.append("  protected previousPage(): void {\n");
            baseComponentSource.append("\t   this.offset = this.offset-10;\n");
            baseComponentSource.append("\t   if(this.offset < 0) {\n");
            baseComponentSource.append("\t   \t\tthis.offset = 0;\n");
            baseComponentSource.append("\t   }\n");
            baseComponentSource.append("\t   this.load();\n");
            baseComponentSource.append("   }\n");
            baseComponentSource.append("  protected nextPage(): void {\n");
            baseComponentSource.append("   \t\tthis.offset = this.offset + 10;\n");

            baseComponentSource.append("   \t\tthis.load();\n");
            baseComponentSource.append("  }\n");
            baseComponentSource.append("  protected lastPage(itemscount:number): void{\n");
            baseComponentSource.append("   \t\tthis.offset =  itemscount-10;\n");
            baseComponentSource.append("   \t\tthis.load();\n");
            baseComponentSource.append("  }\n");
            // isVisible controls the paging buttons. No button shows when there are 10 rows or
            // fewer. td 0 and 1 show when offset is not 0. td 2 and 3 show when offset plus 10 is
            // below the count. Example: with count 25 and offset 20, 2 and 3 are hidden because 30
            // is not below 25.
            baseComponentSource.append("  protected isVisible(td: number, itemscount: number):boolean {\n");
            baseComponentSource.append("\t\tif(itemscount <= 10) {\n");
            baseComponentSource.append("\t\t  return false;\n");
            baseComponentSource.append("\t\t}\n");
            baseComponentSource.append("\t\tswitch(td) {\n");
            baseComponentSource.append("\t\t\tcase 0:\n");
            baseComponentSource.append("\t\t\tcase 1:\n");
            baseComponentSource.append("\t\t\t\tif(this.offset == 0) {\n");
            baseComponentSource.append("\t\t\t\t\treturn false;\n");
            baseComponentSource.append("\t\t\t\t} else {\n");
            baseComponentSource.append("\t\t\t\t\treturn true;\n");
            baseComponentSource.append("\t\t\t\t}\n");
            baseComponentSource.append("\t\t\tcase 2:\n");
            baseComponentSource.append("\t\t\tcase 3:\n");
            baseComponentSource.append("\t\t\tif(this.offset + 10 < itemscount) {\n");
            baseComponentSource.append("\t\t\t\t\treturn true;\n");
            baseComponentSource.append("\t\t\t\t} else {\n");
            baseComponentSource.append("\t\t\t\t\treturn false;\n");
            baseComponentSource.append("\t\t\t\t}\n");
            baseComponentSource.append("\t\t}\n");
            baseComponentSource.append("  }\n");

            // setTitle waits one millisecond and then looks up the element whose id is the
            // camel-cased database name followed by Title. writeSidebarHtml gives the toolbar span
            // that same id. If the element is absent, nothing happens.
            baseComponentSource.append("  setTitle(title:string){\n");

            baseComponentSource.append("\t\tsetTimeout(() => {\n");
            baseComponentSource.append("\t\t\tvar titleDiv = document.getElementById(\"" + toCamelCase(this.database.getName()) + "Title\");\n");
            baseComponentSource.append("\t\t\tif (titleDiv != null) {\n");
            baseComponentSource.append("\t\t\t\ttitleDiv.innerText = title;\n");
            baseComponentSource.append("\t\t\t}\n");
            baseComponentSource.append("\t\t},1);\n");
            baseComponentSource.append("\t}\n");
            baseComponentSource.append("}\n");

            writeFile(new File(uiOut, "base.component.ts"), baseComponentSource);


            // For each table, the plain css, HTML template, spec and TypeScript component are
            // produced on every run. With ext generation on, the ext css and html files are
            // created only when missing, so they can be hand-edited. The ext TypeScript class is
            // regenerated on every run.
            for (Table table : this.database.getTables()) {
                StringBuilder componentCss = new StringBuilder();

                componentCss.append("table, mat-form-field {\n");
                componentCss.append("    width: 100%;\n");
                componentCss.append("  }\n");
                componentCss.append("  .basic-container , form{\n");
                componentCss.append("    padding: 10px;\n");
                componentCss.append("  }\n");
                componentCss.append("  \n");
                // The lower-cased class name gives the file names that writeComponentTs puts in
                // the component's styleUrls and templateUrl.
                writeFile(new File(uiOut, toClassName(table.getName()).toLowerCase() + ".component.css"), componentCss);

                writeComponentHtml(uiOut, table, new StringBuilder());
                writeComponentSpec(uiOut, table, new StringBuilder());
                writeComponentTs(uiOut, table, new StringBuilder());

                // Same test as isGenerateExt: only the exact string true enables the ext files.
                if(this.generateExt != null && this.generateExt.equals("true")) {
                    File extLib = new File(uiOut, "ext");
                    extLib.mkdirs();

                    File extension = new File(extLib, toClassName(table.getName()).toLowerCase() + ".componentExt.css");
                    if (!extension.exists()) {
                        StringBuilder extCss = new StringBuilder();
                        extCss.append("table, mat-form-field {\n");
                        extCss.append("    width: 100%;\n");
                        extCss.append("  }\n");
                        extCss.append("  form{\n");
                        extCss.append("    padding: 10px;\n");
                        extCss.append("  }\n");
                        extCss.append("  \n");
                        extCss.append("  .basic-container {\n");
                        extCss.append("    height: 100%;\n");
                        extCss.append("    padding: 10px;\n");
                        extCss.append("  }\n");
                        extCss.append("\n");
                        extCss.append("  .mat-drawer-content{\n");
                        extCss.append("    overflow-x: hidden;\n");
                        extCss.append("  }\n");

                        writeFile(extension, extCss);
                    }

                    File ext = new File(extLib, toClassName(table.getName()).toLowerCase() + ".componentExt.html");
                    if (!ext.exists()) {
                        // The ext template writer gets the same translationKeys set, so any keys
                        // it records exist before writeI18nFile runs.
                        new DisplayFieldTemplateGenerator(ext, table, this.uiThemeSwitch).setReservedWords(
                            this.translationKeys).write();
                    }

                    writeComponentExt(extLib, table);
                }


            }

            // Merges every table's imports, declarations and providers into app.module.ts.
            // Existing content is kept.
            writeAppModule();


            // Each configured value is pasted as a single-quoted TypeScript literal. A null field
            // is rendered by string concatenation as the text null.
            StringBuilder httpConstantsSource = new StringBuilder();

            httpConstantsSource.append("import {Injectable} from '@angular/core';\n");
            httpConstantsSource.append("\n");
            httpConstantsSource.append("@Injectable()\n");
            httpConstantsSource.append("export class HttpConstantsService {\n");

            httpConstantsSource.append("  SERVER_BASE = '" + this.serverBase + "';\n");
            httpConstantsSource.append("  LIST_PAGE = '" + this.listBase + "';\n");
            httpConstantsSource.append("  DELETE_PAGE = '" + this.deleteBase + "';\n");
            httpConstantsSource.append("  ADD_EDIT_PAGE = '" + this.editBase + "';\n");

            httpConstantsSource.append("  constructor() {}\n");
            httpConstantsSource.append("}\n");

            writeFile(new File(this.sourceDir, "httpconstants.service.ts"), httpConstantsSource);


            // Must run after every component and template writer, since they fill translationKeys.
            writeI18nFile();


            // For the sq theme, angular.json is taken from two folders above sourceDir, which is
            // the project root when sourceDir is src/app. If that file is missing, nothing is
            // written.
            if(TableTemplateGenerator.isSqTheme(this.uiThemeSwitch)) {
                final File angularJSONFile = new File(this.sourceDir.getParentFile().getParentFile(), "angular.json");
                final StringBuilder angularJSON;
                if(angularJSONFile.exists()) {
                    angularJSON = new StringBuilder(readFile(angularJSONFile.getAbsolutePath()));

                    // The probe text is a prefix of the inserted .scss path. It therefore matches
                    // once an earlier run has inserted the entries, and the block below is then
                    // skipped, so reruns do not add the styles twice.
                    final String shouldBe =  "./node_modules/@sq-ui/ng-sq-common/sq-ui-theme.scs";
                    int indexOfShouldBe = angularJSON.toString().indexOf(shouldBe);

                    if(indexOfShouldBe == -1) {
                        final String target = "\"src/styles.css\"";
                        // The insert after the last occurrence of "src/styles.css" is done first.
                        // That point lies after the first occurrence, so the first occurrence's
                        // index is still correct for the second insert. Each block starts one
                        // character past the closing quote and begins with a comma to continue the
                        // array. A second block is added only when the first and last occurrences
                        // differ, so at most two style arrays are patched.
                        int indexOfLast = angularJSON.toString().lastIndexOf(target);
                        if (indexOfLast != -1) {
                            StringBuilder styleEntries = new StringBuilder();

                            styleEntries.append(",\"./node_modules/@sq-ui/ng-sq-common/sq-ui-theme.scss\",\n");
                            styleEntries.append("  \"./node_modules/@sq-ui/ng-sq-ui/styles/form-elements.scss\",\n");
                            styleEntries.append("  \"./node_modules/font-awesome/scss/font-awesome.scss\"\n");
                            angularJSON.insert(indexOfLast+target.length() + 1, styleEntries);

                            int indexOf = angularJSON.toString().indexOf(target);
                            if (indexOf != -1 && indexOf != indexOfLast) {

                                StringBuilder repeatedStyleEntries = new StringBuilder();

                                repeatedStyleEntries.append(",\"./node_modules/@sq-ui/ng-sq-common/sq-ui-theme.scss\",\n");
                                repeatedStyleEntries.append("  \"./node_modules/@sq-ui/ng-sq-ui/styles/form-elements.scss\",\n");
                                repeatedStyleEntries.append("  \"./node_modules/font-awesome/scss/font-awesome.scss\"\n");
                                angularJSON.insert(indexOf + target.length() + 1, repeatedStyleEntries);
                            }

                        }
                    }

                    // The file is handed back to writeFile whenever it exists, even if no entries
                    // were inserted.
                    writeFile(angularJSONFile, angularJSON);
                }
            }




        }
        return this;
    }

    /**
     * Writes <Class>IdbService.ts, a browser IndexedDB store for one table. It exposes the method
     * names the view model forwards to: get<Plural>(offset), save, removeRecord, and one
     * get<Plural>By<Other> for each many-to-one reference. Every generated method goes through
     * initDB, which opens the database on first use and passes the opened database to a callback.
     */
    private void writeIdbService(File dir, Table table) throws IOException {
        StringBuilder sb = new StringBuilder();


        sb.append("import { Injectable } from '@angular/core';\n");
        sb.append("import { Observable } from 'rxjs';\n");
        sb.append("\n");

        // Normalises the model folder to forward slashes with no leading or trailing slash, then
        // climbs one ../ for each path segment. Example: \shared\model\ becomes shared/model with
        // depth 2, giving imports such as ../../shared/model/foo for class Foo.
        String modelPath = this.modelDir.replaceAll("\\\\", "/"); //for windows
        if (modelPath.endsWith("/")) {
            modelPath = modelPath.substring(0, modelPath.length() - 1);
        }
        if (modelPath.startsWith("/")) {
            modelPath = modelPath.substring(1, modelPath.length());
        }

        StringBuilder modelClimb = new StringBuilder();

        int depth = modelPath.split("/").length;

        for (int i = 0; i < depth; i++) {
            modelClimb.append("../");
        }


        // The module file name is the lower-cased class name, matching the file that writeModel
        // writes.
        sb.append("import { " + toClassName(table.getName()) + " } from '" + modelClimb.toString() + modelPath + "/" + toClassName(table.getName()).toLowerCase() + "';\n");
        sb.append("import { QueryResult } from '" + modelClimb.toString() + modelPath + "/queryresult';\n");
        sb.append("\n");

        sb.append("@Injectable()\n");
        sb.append("export class " + toClassName(table.getName()) + "IdbService {\n");
        sb.append("\n");
        sb.append("  private _dbPromise: IDBOpenDBRequest;\n");
        sb.append("  initDB(result: Function) {\n");
        // initDB stores the open request in _dbPromise on the first call. Later calls skip opening
        // and pass this._dbPromise.result straight to the callback.
        sb.append("    if (this._dbPromise == null) {\n");
        // The database name comes from the application, not the table, so all generated
        // IdbServices open one shared IndexedDB database. The version is dbVersion().
        sb.append("      this._dbPromise = indexedDB.open(\"" + toCamelCase(this.database.getApp().getName()) + "\", " + dbVersion() + ");\n");
        sb.append("      var self = this._dbPromise;\n");
        sb.append("\n");

        sb.append("      var onerror = (e) => {\n");
        sb.append("        console.log(e);\n");
        sb.append("      };\n");
        sb.append("      this._dbPromise.onerror = onerror;\n");
        sb.append("      this._dbPromise.onsuccess = function (event) {\n");
        sb.append("        result.call(self.result, self.result);\n");
        sb.append("      };\n");
        sb.append("      this._dbPromise.onupgradeneeded = function (event) {\n");

        sb.append("\n");
        sb.append("        self.result.onerror = onerror;\n");
        sb.append("\n");
        // The upgrade handler creates an object store for every table of the database, not only
        // this one, and skips stores that already exist. Whichever IdbService opens the database
        // first at a higher version therefore creates all missing stores. A table added later gets
        // its store only when the task version, and with it dbVersion(), goes up.
        sb.append("        if (event.oldVersion < " + dbVersion() + ") {\n");
        for (Table currentTable : this.database.getTables()) {
            sb.append("          if (!self.result.objectStoreNames.contains(\"" + pluralizeAs(currentTable.getName(), false) + "\")) {\n");
            sb.append("          var store = self.result.createObjectStore(\"" + pluralizeAs(currentTable.getName(), false) + "\",\n");

            // Each autoincrement property adds an in-line keyPath with autoIncrement to the
            // options. Without one, the options stay empty braces. Every other property gets an
            // index named after its camel-cased name.
            sb.append("            { ");
            for (Property p : currentTable.getProperties()) {
                if (p.isAutoincrement()) {
                    sb.append(" keyPath: \"" + toCamelCase(p.getName()) + "\", autoIncrement: true ");
                }
            }
            sb.append(" });\n");

            for (Property p : currentTable.getProperties()) {
                if (!p.isAutoincrement()) {
                    sb.append("          store.createIndex(\"" + toCamelCase(p.getName()) + "\", \"" + toCamelCase(p.getName()) + "\");\n");
                }
            }
            sb.append("          }\n");
        }
        sb.append("        }\n");
        sb.append("      };\n");
        sb.append("      this._dbPromise.onblocked = function (e) {\n");
        sb.append("        console.log(e);\n");
        sb.append("      };\n");
        sb.append("    } else {\n");
        sb.append("      result.call(this._dbPromise.result, this._dbPromise.result);\n");
        sb.append("    }\n");
        sb.append("  }\n");
        sb.append("\n");
        // Paged read with a page size of 10. store.count() and a cursor run side by side, and
        // whichever finishes second emits the QueryResult. cnt stays -1 until the count arrives,
        // and hasFinishedGoingThrought marks the cursor side as done, so the result is emitted
        // once whichever side ends last.
        sb.append("  get" + pluralizeAs(table.getName(), true) + "(offset: number): Observable<QueryResult<" + toClassName(table.getName()) + ">> {\n");
        sb.append("    var get" + pluralizeAs(table.getName(), true) + " = new Observable<QueryResult<" + toClassName(table.getName()) + ">>((observer) => {\n");
        sb.append("\n");
        sb.append("      const total = 10;\n");
        sb.append("      var cats = [];\n");
        sb.append("      var hasFinishedGoingThrought = false;\n");
        sb.append("      var cnt = -1;\n");
        sb.append("      this.initDB((db: IDBDatabase) => {\n");
        // Reads use a readonly transaction on the store named by the table's plural. The upgrade
        // handler created the store under that same name.
        sb.append("        const tx = db.transaction(\"" + pluralizeAs(table.getName(), false) + "\", 'readonly');\n");
        sb.append("        const store = tx.objectStore(\"" + pluralizeAs(table.getName(), false) + "\");\n");
        sb.append("        const cntFun = store.count();\n");
        sb.append("        cntFun.onsuccess = function (e) {\n");
        sb.append("          cnt = cntFun.result;\n");
        sb.append("\n");
        sb.append("          if (hasFinishedGoingThrought) {\n");
        sb.append("            var res = new QueryResult<" + toClassName(table.getName()) + ">();\n");
        sb.append("            res.count = cnt;\n");
        sb.append("            res.list = cats;\n");
        sb.append("            observer.next(res);\n");
        sb.append("            observer.complete();\n");
        sb.append("          }\n");
        sb.append("        };\n");
        sb.append("\n");
        sb.append("        var onerror = (e) => {\n");
        sb.append("          console.log(e);\n");
        sb.append("        };\n");
        sb.append("        cntFun.onerror = onerror;\n");
        sb.append("        const cursor = store.openCursor();\n");
        sb.append("          var hasSkipped = false;\n");

        sb.append("        cursor.onerror = onerror;\n");
        sb.append("        cursor.onsuccess = function (e) {\n");
        sb.append("\n");
        // With a positive offset, the first callback advances the cursor by offset records and
        // returns, and the next callback starts on the wanted page. Example: offset 20 skips 20
        // records, then collects records 21 to 30 and stops once 10 are in the list.
        sb.append("          if (!hasSkipped && offset > 0) {\n");
        sb.append("            hasSkipped = true;\n");
        sb.append("            cursor.result.advance(offset);\n");
        sb.append("            return;\n");
        sb.append("          }\n");
        sb.append("\n");
        sb.append("          if (cursor.result) {\n");
        sb.append("            console.log('pushing ', cursor.result.value);\n");
        sb.append("            cats.push(cursor.result.value);\n");
        sb.append("            if (cats.length < total) {\n");
        sb.append("              cursor.result.continue();\n");
        sb.append("            } else {\n");
        sb.append("              hasFinishedGoingThrought = true;\n");
        sb.append("              if (cnt != -1) {\n");
        sb.append("                var res = new QueryResult<" + toClassName(table.getName()) + ">();\n");
        sb.append("                res.count = cnt;\n");
        sb.append("                res.list = cats;\n");
        sb.append("                observer.next(res);\n");
        sb.append("                observer.complete();\n");
        sb.append("              }\n");
        sb.append("            }\n");
        sb.append("          } else {\n");
        sb.append("            hasFinishedGoingThrought = true;\n");
        sb.append("            if (cnt != -1) {\n");
        sb.append("              var res = new QueryResult<" + toClassName(table.getName()) + ">();\n");
        sb.append("              res.count = cnt;\n");
        sb.append("              res.list = cats;\n");
        sb.append("              observer.next(res);\n");
        sb.append("              observer.complete();\n");
        sb.append("            }\n");
        sb.append("          }\n");
        sb.append("        };\n");
        sb.append("      });\n");
        sb.append("    });\n");
        sb.append("    return get" + pluralizeAs(table.getName(), true) + ";\n");
        sb.append("  }\n");

        // Generates insert-or-update logic. If the table has an autoincrement column and the
        // record's key still holds its unassigned value, the key is deleted and the record goes
        // through add, so IndexedDB generates a new key. Any other record goes through put, which
        // stores it under its existing key. Tables without such a column always use put.
        sb.append("  save(f: " + toClassName(table.getName()) + "): Observable<any> {\n");
        sb.append("    var save = new Observable<any>((observer) => {\n");
        sb.append("\n");
        sb.append("      this.initDB((db: IDBDatabase) => {\n");
        sb.append("        const tx = db.transaction(\"" + pluralizeAs(table.getName(), false) + "\", 'readwrite');\n");
        sb.append("        const store = tx.objectStore(\"" + pluralizeAs(table.getName(), false) + "\");\n");
        sb.append("\n");
        sb.append("        var onsuccess = (e) => {\n");
        sb.append("          observer.next(\"\");\n");
        sb.append("          observer.complete();\n");
        sb.append("        };\n");
        sb.append("        var onerror = (e) => {\n");
        sb.append("          console.log(e);\n");
        sb.append("        };\n");
        sb.append("        var add;\n");

        if (table.containsAutoIncrement()) {

            sb.append("        if (");


            for (Property p : table.getProperties()) {
                if (p.isAutoincrement()) {
                    sb.append("f." + toCamelCase(p.getName()) + " == ");
                    // value of a key that has not been assigned yet
                    String emptyValue;
                    // Object types compare against null. Otherwise the type ordinal picks the
                    // literal: 0 gives false; 1, 2 and 11 give 0; 3 gives 0.0; any other ordinal
                    // gives null. Example: an autoincrement property id of ordinal 1 produces if
                    // (f.id == 0) { once the trailing && is trimmed.
                    if (JavaEntityGenerator2.isObjectType(p.getType())) {
                        emptyValue = "null";
                    } else {
                        switch (p.getType().ordinal()) {
                            case 0:
                                emptyValue = "false";
                                break;
                            case 1:
                            case 2:
                            case 11:
                                emptyValue = "0";
                                break;
                            case 3:
                                emptyValue = "0.0";
                                break;
                            default:
                                emptyValue = "null";
                                break;
                        }
                    }
                    sb.append(emptyValue);
                    sb.append(" &&");
                    // Only the first autoincrement property takes part in the test.
                    break;
                }
            }
            // The three deletions remove the space and && appended after the comparison.
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
            sb.append(") {\n");
            for (Property p : table.getProperties()) {
                if (p.isAutoincrement()) {
                    sb.append("          delete f." + toCamelCase(p.getName()) + ";\n");
                    break;
                }
            }
            sb.append("          add = store.add(f);\n");

            sb.append("        } else {\n");
            sb.append("          add = store.put(f);\n");
            sb.append("        }\n");

        } else {

            sb.append("          add = store.put(f);\n");
        }


        sb.append("        \n");
        sb.append("        add.onerror = onerror;\n");
        sb.append("        add.onsuccess = onsuccess;\n");
        sb.append("      });\n");
        sb.append("    });\n");
        sb.append("    return save;\n");
        sb.append("  }\n");
        sb.append("\n");
        sb.append("  removeRecord(f: " + toClassName(table.getName()) + "): Observable<any> {\n");
        sb.append("    var removeRecord = new Observable<any>((observer) => {\n");
        sb.append("\n");
        sb.append("      this.initDB((db: IDBDatabase) => {\n");
        sb.append("        const tx = db.transaction(\"" + pluralizeAs(table.getName(), false) + "\", 'readwrite');\n");
        sb.append("        const store = tx.objectStore(\"" + pluralizeAs(table.getName(), false) + "\");\n");
        // Deletes by the first autoincrement property's value. Without one, it deletes by the
        // first property's value, and for a table with no properties the literal key 1 is written.
        sb.append("        const put = store.delete(");
        boolean pushed = false;
        for (Property p : table.getProperties()) {
            if (p.isAutoincrement()) {
                sb.append("f." + toCamelCase(p.getName()));
                pushed = true;
                break;
            }
        }
        if (!pushed) {
            if (table.getProperties().size() > 0) {
                sb.append("f." + toCamelCase(table.getProperties().get(0).getName()));
            } else {
                sb.append("1");
            }
        }

        sb.append(");\n");
        sb.append("        put.onsuccess = (e) => {\n");
        sb.append("          observer.next(\"\");\n");
        sb.append("          observer.complete();\n");
        sb.append("        };\n");
        sb.append("        put.onerror = (e) => {\n");
        sb.append("          console.log(e);\n");
        sb.append("        }\n");
        sb.append("      });\n");
        sb.append("\n");
        sb.append("    });\n");
        sb.append("    return removeRecord;\n");
        sb.append("  }\n");


        // Adds one filtered getter per many-to-one reference, named get<Plural>By<Other>. For each
        // referencing table t, t's local and remote column lists for this table are looked up, and
        // the property whose camel-cased name matches a remote column becomes the parameter. c is
        // reset for every column pair, so only the match for the last pair is kept. idAdded skips
        // a column that another reference has already produced a method for.
        List<Integer> idAdded = new ArrayList<>();

        if (table.getManyToOneReferences().size() > 0) {
            for (Table t : table.getManyToOneReferences()) {
                Property c = null;
                List<String> locals = t.getOneToManyReferencesLocalColumns().get(table);
                List<String> remotes = t.getOneToManyReferencesRemoteColumns().get(table);
                if (locals != null && remotes != null) {
                    for (int i = 0; i < locals.size(); i++) {
                        c = null;
                        for (Property columnCol : table.getProperties()) {
                            if (toCamelCase(columnCol.getName()).equals(toCamelCase(remotes.get(clampIndex(i, remotes))))) {
                                c = columnCol;
                                break;
                            }
                        }
                    }
                }
                if (c != null && !idAdded.contains(c.getId())) {
                    idAdded.add(c.getId());


                    sb.append("  get" + pluralizeAs(table.getName(), true) + "By" + toClassName(t.getName()));
                    sb.append("(" + toCamelCase(c.getName()));
                    sb.append(": number, offset: number): Observable<QueryResult<" + toClassName(table.getName()) + ">> { //TODO update the filter\n");


                    sb.append("    var get" + pluralizeAs(table.getName(), true) + " = new Observable<QueryResult<" + toClassName(table.getName()) + ">>((observer) => {\n");
                    sb.append("\n");
                    sb.append("      const total = 10;\n");
                    sb.append("      var cats = [];\n");
                    sb.append("      var hasFinishedGoingThrought = false;\n");
                    sb.append("      var cnt = -1;\n");
                    sb.append("      this.initDB((db: IDBDatabase) => {\n");
                    sb.append("        const tx = db.transaction(\"" + pluralizeAs(table.getName(), false) + "\", 'readonly');\n");
                    sb.append("        const store = tx.objectStore(\"" + pluralizeAs(table.getName(), false) + "\");\n");
                    sb.append("        const cntFun = store.count();\n");
                    sb.append("        cntFun.onsuccess = function (e) {\n");
                    sb.append("          cnt = cntFun.result;\n");
                    sb.append("\n");
                    sb.append("          if (hasFinishedGoingThrought) {\n");
                    sb.append("            var res = new QueryResult<" + toClassName(table.getName()) + ">();\n");
                    sb.append("            res.count = cnt;\n");
                    sb.append("            res.list = cats;\n");
                    sb.append("            observer.next(res);\n");
                    sb.append("            observer.complete();\n");
                    sb.append("          }\n");
                    sb.append("        };\n");

                    sb.append("\n");
                    sb.append("        var onerror = (e) => {\n");
                    sb.append("          console.log(e);\n");
                    sb.append("        };\n");
                    sb.append("        cntFun.onerror = onerror;\n");
                    sb.append("        const cursor = store.openCursor();\n");
                    sb.append("          var hasSkipped = false;\n");

                    sb.append("        cursor.onerror = onerror;\n");
                    sb.append("        cursor.onsuccess = function (e) {\n");
                    sb.append("\n");
                    sb.append("          if (!hasSkipped && offset > 0) {\n");
                    sb.append("            hasSkipped = true;\n");
                    sb.append("            cursor.result.advance(offset);\n");
                    sb.append("            return;\n");
                    sb.append("          }\n");
                    sb.append("\n");
                    sb.append("          if (cursor.result) {\n");
                    sb.append("            console.log('pushing ', cursor.result.value);\n");
                    sb.append("            cats.push(cursor.result.value);\n");
                    sb.append("            if (cats.length < total) {\n");
                    sb.append("              cursor.result.continue();\n");
                    sb.append("            } else {\n");
                    sb.append("              hasFinishedGoingThrought = true;\n");
                    sb.append("              if (cnt != -1) {\n");
                    sb.append("                var res = new QueryResult<" + toClassName(table.getName()) + ">();\n");
                    sb.append("                res.count = cnt;\n");
                    sb.append("                res.list = cats;\n");
                    sb.append("                observer.next(res);\n");
                    sb.append("                observer.complete();\n");
                    sb.append("              }\n");
                    sb.append("            }\n");
                    sb.append("          } else {\n");
                    sb.append("            hasFinishedGoingThrought = true;\n");
                    sb.append("            if (cnt != -1) {\n");
                    sb.append("              var res = new QueryResult<" + toClassName(table.getName()) + ">();\n");
                    sb.append("              res.count = cnt;\n");
                    sb.append("              res.list = cats;\n");
                    sb.append("              observer.next(res);\n");
                    sb.append("              observer.complete();\n");
                    sb.append("            }\n");
                    sb.append("          }\n");
                    sb.append("        };\n");
                    sb.append("      });\n");
                    sb.append("    });\n");
                    sb.append("    return get" + pluralizeAs(table.getName(), true) + ";\n");
                    sb.append("  }\n");
                }
            }
        }


        sb.append("}\n");
        writeFile(new File(dir, toClassName(table.getName()) + "IdbService.ts"), sb);
    }

    /**
     * Both indexedDB.open and the oldVersion comparison in the upgrade handler use this value, so
     * within one generated file they agree. Without a task it falls back to 1.
     */
    private String dbVersion() {
        if (this.task != null) {
            return String.valueOf(this.task.getVersion());
        }
        return "1";
    }

    /**
     * Writes <Class>ViewModel.ts into the viewmodel folder, the one class the components call for
     * data. Each method forwards its arguments unchanged to the injected IdbService, so reads and
     * writes go to IndexedDB. The constructor parameter is named <camel>Service even though its
     * type is the IdbService.
     */
    private void writeViewModel(File dir, Table table) throws IOException {

        StringBuilder sb = new StringBuilder();

        String modelPath = this.modelDir.replaceAll("\\\\", "/"); //for windows
        if (modelPath.endsWith("/")) {
            modelPath = modelPath.substring(0, modelPath.length() - 1);
        }
        if (modelPath.startsWith("/")) {
            modelPath = modelPath.substring(1, modelPath.length());
        }

        StringBuilder modelClimb = new StringBuilder();

        int depth = modelPath.split("/").length;

        for (int i = 0; i < depth; i++) {
            modelClimb.append("../");
        }


        sb.append("import { " + toClassName(table.getName()) + " } from '" + modelClimb.toString() + modelPath + "/" + toClassName(table.getName()).toLowerCase() + "';\n");
        sb.append("import { Observable } from 'rxjs';\n");
        sb.append("import { QueryResult } from '" + modelClimb.toString() + modelPath + "/queryresult';\n");


        // The service imports climb one ../ for each service path segment. Example: serviceDir
        // services gives ../services/foo.service and ../servicesidb/FooIdbService for class Foo.
        // The idb path appends idb to the trimmed service path, as generate() does.
        String servicePath = this.serviceDir.replaceAll("\\\\", "/"); //for windows
        if (servicePath.endsWith("/")) {
            servicePath = servicePath.substring(0, servicePath.length() - 1);
        }
        if (servicePath.startsWith("/")) {
            servicePath = servicePath.substring(1, servicePath.length());
        }

        StringBuilder serviceClimb = new StringBuilder();

        int serviceDepth = servicePath.split("/").length;

        for (int i = 0; i < serviceDepth; i++) {
            serviceClimb.append("../");
        }

        sb.append("import { " + toClassName(table.getName()) + "Service } from '" + serviceClimb.toString() + servicePath + "/" + toClassName(table.getName()).toLowerCase() + ".service';\n");
        sb.append("import { " + toClassName(table.getName()) + "IdbService } from '" + serviceClimb.toString() + servicePath + "idb/" + toClassName(table.getName()) + "IdbService';\n");
        sb.append("import { Injectable } from '@angular/core';\n");


        sb.append("@Injectable()\n");
        sb.append("export class " + toClassName(table.getName()) + "ViewModel {\n");

        sb.append("      \n");
        sb.append("    constructor(protected " + toCamelCase(table.getName()) + "Service: " + toClassName(table.getName()) + "IdbService) {}\n");

        sb.append("       get" + pluralizeAs(table.getName(), true) + "(offset:number): Observable<QueryResult<" + toClassName(table.getName()) + ">> {\n");
        sb.append("           return this." + toCamelCase(table.getName()) + "Service.get" + pluralizeAs(table.getName(), true) + "(offset);\n");
        sb.append("      }\n");

        sb.append("      \n");
        sb.append("      save(f: " + toClassName(table.getName()) + "):Observable<any>{\n");
        sb.append("          return this." + toCamelCase(table.getName()) + "Service.save(f);\n");
        sb.append("      }\n");

        sb.append("      \n");
        sb.append("      removeRecord(f: " + toClassName(table.getName()) + "):Observable<any>{\n");

        sb.append("          return  this." + toCamelCase(table.getName()) + "Service.removeRecord(f);\n");
        sb.append("      }\n");


        // Runs the same reference scan as writeIdbService, so each forwarding method matches an
        // IdbService method in name and parameters.
        List<Integer> idAdded = new ArrayList<>();

        if (table.getManyToOneReferences().size() > 0) {
            for (Table t : table.getManyToOneReferences()) {
                Property c = null;
                List<String> locals = t.getOneToManyReferencesLocalColumns().get(table);
                List<String> remotes = t.getOneToManyReferencesRemoteColumns().get(table);
                if (locals != null && remotes != null) {
                    for (int i = 0; i < locals.size(); i++) {
                        c = null;
                        for (Property columnCol : table.getProperties()) {
                            if (toCamelCase(columnCol.getName()).equals(toCamelCase(remotes.get(clampIndex(i, remotes))))) {
                                c = columnCol;
                                break;
                            }
                        }
                    }
                }
                if (c != null && !idAdded.contains(c.getId())) {
                    idAdded.add(c.getId());


                    sb.append("    get" + pluralizeAs(table.getName(), true) + "By" + toClassName(t.getName()));
                    sb.append("(" + toCamelCase(c.getName()));
                    sb.append(": number, offset: number): Observable<QueryResult<" + toClassName(table.getName()) + ">> {\n");


                    sb.append("        return this." + toCamelCase(table.getName()) + "Service.get" + pluralizeAs(table.getName(), true) + "By" + toClassName(t.getName()) + "(" + toCamelCase(c.getName()) + ", offset);\n");

                    sb.append("    }\n");
                }
            }
        }


        // Closes the generated class body.
        sb.append("    }\n");

        writeFile(new File(dir, toClassName(table.getName()) + "ViewModel.ts"), sb);
    }


    /**
     * Writes the navigation shell only when the file does not exist. Each link calls navigateTo
     * with <Class>Component, plus Ext when ext generation is on, and that name must equal the
     * class name the sidebar script looks up. Link labels come from transss under the table's
     * plural name. The title span id is the one BaseComponent.setTitle targets, and the content
     * div receives the chosen component.
     */
    private void writeSidebarHtml(File file) throws IOException {
        StringBuilder sb = new StringBuilder();


        sb.append("  <mat-sidenav-container class=\"example-container\">\n");
        sb.append("          <mat-sidenav #drawer mode=\"over\" role=\"navigation\">\n");
        sb.append("              <mat-nav-list>\n");


        for (Table t : this.database.getTables()) {
            sb.append("              <a mat-list-item (click)=\"navigateTo('" + toClassName(t.getName()) + "Component" + (isGenerateExt()?"Ext":"") + "')\"> {{transss." + pluralizeAs(t.getName(), false) + "}} </a>\n");
        }

        sb.append("              </mat-nav-list>\n");
        sb.append("          </mat-sidenav>\n");
        sb.append("          <mat-sidenav-content >\n");
        sb.append("                  <mat-toolbar color=\"primary\">\n");
        sb.append("                          <mat-toolbar-row>\n");
        sb.append("                      <button type=\"button\" mat-icon-button>\n");
        sb.append("                          <mat-icon (click)=\"drawer.toggle()\">menu</mat-icon>\n");
        sb.append("                      </button>\n");
        sb.append("                      <span id=\"" + toCamelCase(this.database.getName()) + "Title\">" + toLabel(this.database.getApp().getName()) + "</span>\n");
        sb.append("                  </mat-toolbar-row>\n");
        sb.append("                  </mat-toolbar>\n");
        sb.append("                  <div id=\"appmodeler\" layout=\"column\" style=\"padding : 10px;display: flex;\n");
        sb.append("                   align-items: stretch;  flex-direction: column; flex-grow: 1;\">\n");
        sb.append("                  <div id=\"content\"></div>\n");
        sb.append("                  </div>\n");
        sb.append("          </mat-sidenav-content>\n");
        sb.append("        </mat-sidenav-container>\n");

        if (!file.exists()) {
            writeFile(file, sb);
        }
    }


    /**
     * Merges translationKeys into the JSON map stored at i18nFile. Existing entries are kept, and
     * each missing key is added with itself as its value. The map is written compactly to i18nFile
     * and pretty-printed to a dev.-prefixed copy beside it. Any exception, including malformed
     * JSON, is printed and swallowed, so generation carries on without i18n output.
     */
    protected void writeI18nFile() {
        try {

            String i18nStr = "";
            File i18n = new File(this.i18nFile);
            if (i18n.exists()) {
                i18nStr = readFile(this.i18nFile);
            }

            // This Type tells Gson how to build i18nMap from the JSON text.
            Type type = new StringMapTypeToken(this).getType();

            HashMap<String, String> i18nMap = new Gson().fromJson(i18nStr, type);
            // Gson returns null when there is no JSON content, as happens when the file does not
            // exist. An empty map is used then, so every key is added.
            if (i18nMap == null) {
                i18nMap = new HashMap<>();
            }

            //map all keys

            for (String key : this.translationKeys) {
                // Translations already in the file win. A key is only added when absent, with the
                // key itself as a visible placeholder.
                if (!i18nMap.containsKey(key)) {
                    i18nMap.put(key, key);
                }
            }

            i18n = new File(this.i18nFile);
            StringBuilder prodStrB = new StringBuilder(new Gson().toJson(i18nMap));
            writeFile(i18n, prodStrB);

            StringBuilder devStrB = new StringBuilder(new GsonBuilder().setPrettyPrinting().create().toJson(i18nMap));
            // Example: for i18n/labels.json the dev copy is i18n/dev.labels.json.
            File i18nDev = new File(i18n.getParentFile(), "dev." + i18n.getName());
            writeFile(i18nDev, devStrB);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Patches app.module.ts in place, or builds it from scratch if absent. The goal is that every
     * table's view model, IdbService, HTTP service and component, plus the shared Angular modules,
     * are imported, declared and provided. Each addition is guarded by a substring search, so
     * reruns do not duplicate entries. The flip side is that any occurrence of a name anywhere in
     * the text, even inside a comment, counts as present.
     */
    private void writeAppModule() throws IOException {
//appmodule for each database

        File appModule = new File(this.sourceDir, "app.module.ts");
        StringBuilder appModuleStringBuilder = new StringBuilder();

        if (appModule.exists()) {

            appModuleStringBuilder = new StringBuilder(readFile(appModule.getAbsolutePath()));
        }

        for (Table t : this.database.getTables()) {

            String importDir = this.serviceDir.replaceAll("\\\\", "/"); //for windows
            if (importDir.endsWith("/")) {
                importDir = importDir.substring(0, importDir.length() - 1);
            }
            if (importDir.startsWith("/")) {
                importDir = importDir.substring(1, importDir.length());
            }

            // Import lines are inserted at position 0, so they end up in reverse order of
            // insertion above the existing content. The searches run on the growing text, so a
            // line inserted for one table satisfies the same check for later tables. The
            // HttpConstantsService and Angular module imports are added this way only once.
            if (!appModuleStringBuilder.toString().contains(toClassName(t.getName()) + "ViewModel")) {

                appModuleStringBuilder.insert(0, "import { " + toClassName(t.getName()) + "ViewModel } from './viewmodel/" + toClassName(t.getName()) + "ViewModel';\n");

            }

            if (!appModuleStringBuilder.toString().contains(toClassName(t.getName()) + "IdbService")) {

                // The idb import uses the trimmed service path plus idb, the folder generate()
                // creates. Example: services gives ./servicesidb/FooIdbService.
                appModuleStringBuilder.insert(0, "import { " + toClassName(t.getName()) + "IdbService } from './" + (importDir) + "idb/" + toClassName(t.getName()) + "IdbService';\n");


            }

            if (!appModuleStringBuilder.toString().contains(toClassName(t.getName()) + "Service")) {
                appModuleStringBuilder.insert(0, "import { " + toClassName(t.getName()) + "Service } from './" + importDir + "/" + toClassName(t.getName()).toLowerCase() + ".service';\n");
            }

            if (!appModuleStringBuilder.toString().contains("HttpConstantsService")) {
                appModuleStringBuilder.insert(0, "import { HttpConstantsService } from './httpconstants.service';\n");
            }


            String importViews = this.uiDir.replaceAll("\\\\", "/"); //for windows
            if (importViews.endsWith("/")) {
                importViews = importViews.substring(0, importViews.length() - 1);
            }
            if (importViews.startsWith("/")) {
                importViews = importViews.substring(1, importViews.length());
            }

            // Unlike the checks above, the component import is matched as the complete line. With
            // ext generation on, it names <Class>ComponentExt and points into the ext subfolder of
            // the UI folder.
            String componentImport = "import { " + toClassName(t.getName()) + "Component"
                + (isGenerateExt() ? "Ext" : "")
                + " } from './" + importViews + "/" + (isGenerateExt() ? "ext/" : "") + toClassName(t.getName()).toLowerCase() + ".component"
                + (isGenerateExt() ? "Ext" : "") + "';";
            if (appModuleStringBuilder.toString().indexOf(componentImport) == -1) {

                appModuleStringBuilder.insert(0, componentImport + "\n");

            }

            if(TableTemplateGenerator.isSqTheme(this.uiThemeSwitch)) {
                if (appModuleStringBuilder.toString().indexOf("NgSqUiModule") == -1) {

                    appModuleStringBuilder.insert(0, "import { NgSqUiModule } from '@sq-ui/ng-sq-ui';\n");
                }

                if (appModuleStringBuilder.toString().indexOf("NgDatatableModule") == -1) {

                    appModuleStringBuilder.insert(0, "import { NgDatatableModule } from '@sq-ui/ng-datatable';\n");
                }
            }

            // The FormsModule line also imports ReactiveFormsModule, and the HttpClientModule line
            // also imports HttpClient.
            if (appModuleStringBuilder.toString().indexOf("CommonModule") == -1) {

                appModuleStringBuilder.insert(0, "import { CommonModule } from '@angular/common';\n");
            }

            if (appModuleStringBuilder.toString().indexOf("FormsModule") == -1) {

                appModuleStringBuilder.insert(0, "import { FormsModule, ReactiveFormsModule } from '@angular/forms';\n");
            }

            if (appModuleStringBuilder.toString().indexOf("HttpClientModule") == -1) {

                appModuleStringBuilder.insert(0, "import { HttpClientModule, HttpClient } from '@angular/common/http';\n");
            }

        }

        //declarations
        String declarationsBegin = "declarations: [";
        // Takes the text between the first declarations: [ and the next ]. Each component class
        // missing from it is inserted right after the opening bracket, followed by a comma and
        // newline so the existing entries stay valid. If the file has no declarations: [ section,
        // nothing is added.
        int declarationsBeginIndex = appModuleStringBuilder.toString().indexOf(declarationsBegin);

        if (declarationsBeginIndex != -1) {
            String declarations = substringBetween(appModuleStringBuilder.toString(), declarationsBegin, "]");

            StringBuilder missingDeclarations = new StringBuilder();
            for (int i = 0; i < this.database.getTables().size(); i++) {
                Table g = this.database.getTables().get(i);
                if (!declarations.contains(toClassName(g.getName()) + "Component" + (isGenerateExt() ? "Ext" : ""))) {
                    missingDeclarations.append(toClassName(g.getName()) + "Component" + (isGenerateExt() ? "Ext" : "") + ",\n");
                }

            }
            if (appModuleStringBuilder.toString().indexOf(missingDeclarations.toString()) == -1) {
                appModuleStringBuilder.insert(declarationsBeginIndex + declarationsBegin.length(), missingDeclarations.toString());
            }
        }


        //imports
        String importsBegin = "imports: [";
        // The missing module names are inserted right after the first imports: [. Each is followed
        // by a comma, so the entries already in the array stay valid. The two sq theme modules are
        // only considered when that theme is selected.
        int importsBeginIndex = appModuleStringBuilder.toString().indexOf(importsBegin);

        if (importsBeginIndex != -1) {
            StringBuilder missingImports = new StringBuilder();
            String imports = substringBetween(appModuleStringBuilder.toString(), importsBegin, "]");
            if (!imports.contains("HttpClientModule")) {
                missingImports.append("HttpClientModule,\n");
            }

            if (!imports.contains("FormsModule")) {
                missingImports.append("FormsModule,\n");
            }

            if (!imports.contains("ReactiveFormsModule")) {
                missingImports.append("ReactiveFormsModule,\n");
            }

            if (!imports.contains("CommonModule")) {
                missingImports.append("CommonModule,\n");
            }

            if(TableTemplateGenerator.isSqTheme(this.uiThemeSwitch)) {
                if (!imports.contains("NgSqUiModule")) {
                    missingImports.append("NgSqUiModule,\n");
                }
                if (!imports.contains("NgDatatableModule")) {
                    missingImports.append("NgDatatableModule,\n");
                }
            }

            appModuleStringBuilder.insert(importsBeginIndex + importsBegin.length(), missingImports.toString());

        }



        //providers
        String providersBegin = "providers: [";
        // For each table, its IdbService, HTTP service and view model are added when their names
        // are absent from the providers text. That text is read once before the loop, so names
        // queued for one table are not visible to the checks for later tables.
        int providersBeginIndex = appModuleStringBuilder.toString().indexOf(providersBegin);

        if (providersBeginIndex != -1) {
            String providers = substringBetween(appModuleStringBuilder.toString(), providersBegin, "]");

            StringBuilder missingProviders = new StringBuilder();

            for (int i = 0; i < this.database.getTables().size(); i++) {
                Table g = this.database.getTables().get(i);
                if (!providers.contains(toClassName(g.getName()) + "IdbService")) {
                    missingProviders.append(toClassName(g.getName()) + "IdbService,\n");
                }
                if (!providers.contains(toClassName(g.getName()) + "Service")) {
                    missingProviders.append(toClassName(g.getName()) + "Service,\n");
                }
                if (!providers.contains(toClassName(g.getName()) + "ViewModel")) {
                    missingProviders.append(toClassName(g.getName()) + "ViewModel,\n");
                }
                if (!providers.contains("HttpConstantsService")) {
                    missingProviders.append("HttpConstantsService,\n");
                }
            }
            if (appModuleStringBuilder.toString().indexOf(missingProviders.toString()) == -1) {
                appModuleStringBuilder.insert(providersBeginIndex + providersBegin.length(), missingProviders.toString());
            }
        }


        // The file is handed to writeFile on every call, even when nothing was missing.
        writeFile(appModule, appModuleStringBuilder);
    }

    /**
     * The comparison is case-sensitive: only the exact text true enables Ext, while null or True
     * disables it.
     */
    private boolean isGenerateExt() {
        return this.generateExt != null && this.generateExt.equals("true");
    }


    /**
     * Returns the text after the first open marker up to the next close marker, or null when
     * either is missing. Example: for declarations: [A, B] with open declarations: [ and close ],
     * it returns A, B. A nested ] ends the match at the first closing bracket.
     */
    private static String substringBetween(String str, String open, String close) {
        int start = str.indexOf(open);
        if (start >= 0) {
            start += open.length();
            int end = str.indexOf(close, start);
            if (end != -1) {
                return str.substring(start, end);
            }
        }
        return null;
    }


    /**
     * Writes ext/<lc>.componentExt.ts on every run: a subclass of the generated component that
     * uses the ext template and css. It lists only the display-field columns plus the count and
     * commands columns. Its per-child methods return the child's ComponentExt class and override
     * the base methods of the same name, so drilling down from an ext screen opens ext screens.
     * Its imports are rooted at src/app rather than being relative.
     */
    private void writeComponentExt(File extDir, Table table) throws IOException {
        File comp = new File(extDir, toClassName(table.getName()).toLowerCase() + ".componentExt.ts");
        comp.exists();


        String modelPath = this.modelDir.replaceAll("\\\\", "/"); //for windows
        if (modelPath.endsWith("/")) {
            modelPath = modelPath.substring(0, modelPath.length() - 1);
        }
        if (modelPath.startsWith("/")) {
            modelPath = modelPath.substring(1, modelPath.length());
        }




        StringBuilder sb = new StringBuilder();


        sb.append("import { " + toClassName(table.getName()) + "Component } from '../" + toClassName(table.getName()).toLowerCase() + ".component';\n");

        sb.append("import { Component, ViewEncapsulation, ComponentFactoryResolver, ViewChild, ViewContainerRef } from '@angular/core';\n");
        sb.append("import { " + toClassName(table.getName()) + "ViewModel } from 'src/app/viewmodel/" + toClassName(table.getName()) + "ViewModel';\n");
        sb.append("import { FormBuilder } from '@angular/forms';\n");
        sb.append("import { HttpConstantsService } from 'src/app/httpconstants.service';\n");
        sb.append("import { " + toClassName(table.getName()) + " } from 'src/app/" + modelPath + "/" + toClassName(table.getName()).toLowerCase() + "';\n");
        sb.append("import { DomService } from 'src/app/injector';\n");
        for (Table g : table.getOneToManyReferences()) {
            sb.append("import { " + toClassName(g.getName()) + "ComponentExt } from './" + toClassName(g.getName()).toLowerCase() + ".componentExt';\n");
        }

        sb.append("@Component({\n");
        sb.append("  selector: 'app-" + toClassName(table.getName()).toLowerCase() + "ext',\n");
        sb.append("  templateUrl: './" + toClassName(table.getName()).toLowerCase() + ".componentExt.html',\n");
        sb.append("  styleUrls: ['./" + toClassName(table.getName()).toLowerCase() + ".componentExt.css'],\n");

        sb.append("  encapsulation: ViewEncapsulation.None,\n");
        sb.append("  providers: [" + toClassName(table.getName()) + "ViewModel, HttpConstantsService, DomService]\n");
        sb.append("})\n");

        sb.append("export class " + toClassName(table.getName()) + "ComponentExt extends " + toClassName(table.getName()) + "Component {\n");
        sb.append("\n");


        // Each count<Child> column is also recorded as a translation key, so the i18n file gets an
        // entry for its header.
        sb.append("  displayedColumns = [ ");
        for (Property p : table.getProperties()) {
            if (p.isDisplayField()) {
                sb.append("\"" + toCamelCase(p.getName()) + "\", ");
            }
        }
        for (Table g : table.getOneToManyReferences()) {
            sb.append("\"count" + toClassName(g.getName()) + "\", ");
            this.translationKeys.add("count" + toClassName(g.getName()));
        }
        sb.append("'commands'\n");
        sb.append("  ];\n");

        // Passes the view model, form builder and DomService through to the base component
        // constructor, which expects them in that order.
        sb.append("  constructor( " + toCamelCase(table.getName()) + "ViewModel: " + toClassName(table.getName()) + "ViewModel, " + " fb: FormBuilder, " + " injector: DomService, private componentFactoryResolver: ComponentFactoryResolver) {\n");
        sb.append("    super(" + toCamelCase(table.getName()) + "ViewModel, fb,  injector);\n");
        sb.append(" \n");

        sb.append("  }\n");

        for (Table g : table.getOneToManyReferences()) {

            sb.append(" protected " + toCamelCase(g.getName()) + "Component() {\n");
            sb.append("   return " + toClassName(g.getName()) + "ComponentExt;\n");
            sb.append(" }\n");
        }

        sb.append("}\n");


        writeFile(comp, sb);
    }

    /**
     * Writes <lc>.component.ts, the list-and-edit screen for one table, which extends
     * BaseComponent. It loads pages through the view model, switching to a filtered getter when a
     * parent screen has set a foreign-key field. It edits rows through a FormGroup and opens child
     * tables in place through DomService. Parts that depend on the sq theme or on type ordinal 10
     * are emitted only when both apply.
     */
    private void writeComponentTs(File dir, Table table, StringBuilder sb) throws IOException {
        sb.append("import { Component, OnInit, ViewEncapsulation, Input , Type } from '@angular/core';\n");

        String modelPath = this.modelDir.replaceAll("\\\\", "/"); //for windows
        if (modelPath.endsWith("/")) {
            modelPath = modelPath.substring(0, modelPath.length() - 1);
        }
        if (modelPath.startsWith("/")) {
            modelPath = modelPath.substring(1, modelPath.length());
        }

        StringBuilder modelClimb = new StringBuilder();

        int depth = modelPath.split("/").length;

        for (int i = 0; i < depth; i++) {
            modelClimb.append("../");
        }

        sb.append("import { " + toClassName(table.getName()) + " } from '" + modelClimb.toString() + modelPath + "/" + toClassName(table.getName()).toLowerCase() + "';\n");
        sb.append("import { QueryResult } from '" + modelClimb.toString() + modelPath + "/queryresult';\n");

        String servicePath = this.serviceDir.replaceAll("\\\\", "/"); //for windows
        if (servicePath.endsWith("/")) {
            servicePath = servicePath.substring(0, servicePath.length() - 1);
        }
        if (servicePath.startsWith("/")) {
            servicePath = servicePath.substring(1, servicePath.length());
        }

        StringBuilder serviceClimb = new StringBuilder();

        int serviceDepth = servicePath.split("/").length;

        for (int i = 0; i < serviceDepth; i++) {
            serviceClimb.append("../");
        }

        sb.append("import { " + toClassName(table.getName()) + "Service } from '" + serviceClimb.toString() + servicePath + "/" + toClassName(table.getName()).toLowerCase() + ".service';\n");
        if (serviceClimb.length() == 0) {
            serviceClimb.append("./");
        }
        sb.append("import { HttpConstantsService } from '" + serviceClimb.toString() + "httpconstants.service';\n");

        if(TableTemplateGenerator.isSqTheme(this.uiThemeSwitch))
            sb.append("import { SortItem, DatatableColumn } from '@sq-ui/ng-datatable';\n");

        sb.append("import { FormBuilder, FormGroup } from '@angular/forms';\n");

        for (Property p : table.getProperties()) {
            // The LabelValuePair import is written once, at the first ordinal-10 property, and
            // only for the sq theme. The same condition decides which dropdown option arrays are
            // generated below.
            if (p.getType().ordinal() == 10 && TableTemplateGenerator.isSqTheme(this.uiThemeSwitch)) {
                sb.append("import { LabelValuePair } from '@sq-ui/ng-sq-common';\n");
                break;
            }
        }

        sb.append("import { BaseComponent } from './base.component';\n");
        sb.append("declare var transss: any;/*import js file with an object named transss containing translations*/ \n");
        sb.append("import { DomService } from 'src/app/injector';\n");

        for (Table g : table.getOneToManyReferences()) {
            sb.append("\n");
            sb.append("import { " + toClassName(g.getName()) + "Component } from './" + toClassName(g.getName()).toLowerCase() + ".component';\n");
        }

        sb.append("import { " + toClassName(table.getName()) + "ViewModel } from '../viewmodel/" + toClassName(table.getName()) + "ViewModel';\n");
        sb.append("\n");
        sb.append("@Component({\n");
        sb.append("  selector: 'app-" + toClassName(table.getName()).toLowerCase() + "',\n");
        sb.append("  templateUrl: './" + toClassName(table.getName()).toLowerCase() + ".component.html',\n");
        sb.append("  styleUrls: ['./" + toClassName(table.getName()).toLowerCase() + ".component.css'],\n");

        sb.append("  encapsulation: ViewEncapsulation.None,\n");
        sb.append("  providers: [" + toClassName(table.getName()) + "ViewModel , HttpConstantsService]\n");
        sb.append("})\n");


        sb.append("export class " + toClassName(table.getName()) + "Component extends BaseComponent" + " {\n");
        sb.append("\n");

        for (Property p : table.getProperties()) {
            if (p.getType().ordinal() == 10 && TableTemplateGenerator.isSqTheme(this.uiThemeSwitch)) {
                // Writes one LabelValuePair per property value. The label is read from transss by
                // the camel-cased value name, which is also recorded as a translation key, and the
                // value is the camel-cased value text. A property without a value group gets an
                // empty array.
                sb.append(" " + toCamelCase(p.getName()) + "DropdownOptions: LabelValuePair[] = [\n");
                if (p.getPropertyValueGroup() != null && p.getPropertyValueGroup().getPropertyValues() != null) {
                    for (PropertyValue val : p.getPropertyValueGroup().getPropertyValues()) {
                        sb.append("    {\n");

                        this.translationKeys.add(toCamelCase(val.getName()));
                        sb.append("      label: transss." + toCamelCase(val.getName()) + ",\n");
                        sb.append("      value: '" + toCamelCase(val.getValue()) + "'\n");
                        sb.append("    },\n");
                    }
                }
                sb.append("    \n");
                sb.append("  ];\n");
            }
        }


        // idsSet collects this table's foreign-key columns, one per camel-cased name. For each
        // many-to-one reference, a remote column that matches a property becomes a component field
        // with that property's type and default value. Example: a matching property x of ordinal 1
        // becomes x: number = 0;. A parent screen fills these fields through the map given to
        // DomService.replaceAll, keyed by the same names.
        Set<String> idsSet = new HashSet<>();
        for (Table g : table.getManyToOneReferences()) {
            List<String> locals = g.getOneToManyReferencesLocalColumns().get(table);
            List<String> remotes = g.getOneToManyReferencesRemoteColumns().get(table);
            if (locals != null && remotes != null) {
                for (int i = 0; i < locals.size(); i++) {
                    Property c = null;
                    for (Property columnCol : table.getProperties()) {
                        if (toCamelCase(columnCol.getName()).equals(toCamelCase(remotes.get(clampIndex(i, remotes)))) && !idsSet.contains(toCamelCase(columnCol.getName()))) {
                            c = columnCol;
                            idsSet.add(toCamelCase(columnCol.getName()));
                            break;
                        }
                    }
                    if (c != null) {
                        sb.append("  " + toCamelCase(remotes.get(clampIndex(i, remotes))) + ": " + "" + tsType(c) + " = " + defaultValue(c) + ";\n");
                    }
                }
            }
        }
        sb.append("  selected" + toClassName(table.getName()) + ": " + toClassName(table.getName()) + ";\n");

        if(TableTemplateGenerator.isSqTheme(this.uiThemeSwitch)) {


            // The column list depends on the theme. The sq theme gets one unsortable
            // DatatableColumn per property, and the bootstrap theme gets none. Any other theme
            // gets the camel-cased property names, then a count<Child> column for each one-to-many
            // child, then commands.
            sb.append("displayedColumns : DatatableColumn[] = [\n");
            for (Property p : table.getProperties()) {
                sb.append("    {\n" );
                sb.append("      canBeSortedAgainst: false,\n" );
                sb.append("      name: \"" + toCamelCase(p.getName()) + "\"\n" );
                sb.append("    },\n" );
            }

            sb.append("\n");
            sb.append("  ];\n");
        } else if(!TableTemplateGenerator.isBootstrapTheme(this.uiThemeSwitch)) {
            sb.append("  displayedColumns = [");
            for (Property p : table.getProperties()) {
                sb.append("\"" + toCamelCase(p.getName()) + "\", ");
            }
            for (Table g : table.getOneToManyReferences()) {
                sb.append("\"count" + toClassName(g.getName()) + "\", ");
                this.translationKeys.add("count" + toClassName(g.getName()));
            }
            sb.append("'commands'\n");
            sb.append("  ];\n");
        }
        sb.append("  " + pluralizeAs(table.getName(), false) + ": QueryResult<" + toClassName(table.getName()) + "> = new QueryResult<" + toClassName(table.getName()) + ">();\n");
        sb.append("  " + toCamelCase(table.getName()) + "Form: FormGroup;\n");
        sb.append("  \n");
        // resultCallback stores the page and builds the paging text from offset and count.
        // Example: offset 20 with count 25 gives 21 - 25, then the from and total translations,
        // then 25; offset 0 with count 0 gives 0 - 0. errorCallback empties the list and shows the
        // error message instead.
        sb.append("  get" + pluralizeAs(table.getName(), true) + "(offset: number, limit: number): void {\n");
        sb.append("    var resultCallback = (" + pluralizeAs(table.getName(), false) + ") => {\n");
        sb.append("      \n");
        sb.append("      this." + pluralizeAs(table.getName(), false) + " = " + pluralizeAs(table.getName(), false) + ";\n");
        sb.append("      this.setPagingText((this." + pluralizeAs(table.getName(), false) + ".count > 0 ? this.getOffset() + 1 : this.getOffset()) + ' - ' +\n");
        sb.append("        ((this.getOffset() + 10) > this." + pluralizeAs(table.getName(), false) + ".count ? this." + pluralizeAs(table.getName(), false) + ".count : (this.getOffset() + 10))\n");
        sb.append("        + ' ' + transss.from + ' ' + transss.total + ' ' + this." + pluralizeAs(table.getName(), false) + ".count);\n");
        sb.append("    };\n");
        sb.append("    var errorCallback = (error) => {\n");
        sb.append("      this." + pluralizeAs(table.getName(), false) + " = { list: [], count: 0 };\n");
        sb.append("      this.setPagingText(error.message);\n");
        sb.append("    };\n");
        sb.append("\n");


        // Builds an if/else chain. For each reference whose column was found, a field that differs
        // from its default routes the call to that reference's filtered getter; otherwise the next
        // test follows. The chain ends with the unfiltered getter. Example with foreign keys a and
        // b of ordinal 1: if (this.a != 0) …ByA else if (this.b != 0) …ByB else get<Plural>.
        if (table.getManyToOneReferences().size() > 0) {
            for (Table g : table.getManyToOneReferences()) {
                Property c = null;
                List<String> locals = g.getOneToManyReferencesLocalColumns().get(table);
                List<String> remotes = g.getOneToManyReferencesRemoteColumns().get(table);
                if (locals != null && remotes != null) {
                    for (int i = 0; i < locals.size(); i++) {
                        c = null;
                        for (Property columnCol : table.getProperties()) {
                            if (toCamelCase(columnCol.getName()).equals(toCamelCase(remotes.get(clampIndex(i, remotes))))) {
                                c = columnCol;
                                break;
                            }
                        }
                    }
                }
                if (c != null) {
                    sb.append("    if (this." + toCamelCase(c.getName()) + " != " + defaultValue(c) + ") \n");
                    sb.append("      this." + toCamelCase(table.getName()) + "ViewModel.get" + pluralizeAs(table.getName(), true) + "By" + toClassName(g.getName()) + "(this." + toCamelCase(c.getName()) + ", this.getOffset())\n");
                    sb.append("        .subscribe(resultCallback, errorCallback);\n");
                    sb.append("    else\n");
                }
            }
        }
        sb.append("      this." + toCamelCase(table.getName()) + "ViewModel.get" + pluralizeAs(table.getName(), true) + "(this.getOffset())\n");

        sb.append("        .subscribe(resultCallback, errorCallback);\n");

        sb.append("      }\n");

        // The paging text reads from and total from transss, so both are recorded as keys.
        this.translationKeys.add("from");
        this.translationKeys.add("total");


        // load refreshes the page at the current offset through getOffset. The base class paging
        // methods change the offset first and then call load.
        sb.append("  protected load(): void {\n");

        sb.append("  \tthis.get" + pluralizeAs(table.getName(), true) + "(0, 100);\n");
        sb.append("  }\n");

        // super(0) starts on the first page. The form gets one control per property, set to an
        // empty string, or to the component field for foreign-key columns. The title is taken from
        // transss under the table's plural name, which is recorded as a translation key.
        sb.append("  constructor(protected " + toCamelCase(table.getName()) + "ViewModel: " + toClassName(table.getName()) + "ViewModel, protected fb: FormBuilder, protected injector: DomService) { \n");
        sb.append("    super(0); \n");
        sb.append("    this." + toCamelCase(table.getName()) + "Form = this.fb.group({\n");
        for (Property p : table.getProperties()) {
            String key = "\"\"";
            if (idsSet.contains(toCamelCase(p.getName()))) {
                key = "this." + toCamelCase(p.getName());
            }
            sb.append("      " + toCamelCase(p.getName()) + " : " + key + ",\n");
        }
        sb.append("    });\n");
        this.translationKeys.add(pluralizeAs(table.getName(), false));
        sb.append("    this.setTitle(transss." + pluralizeAs(table.getName(), false) + ");\n");
        sb.append("  }\n");
        // Copies every property of the chosen row into its form control and replaces the list with
        // an empty result.
        sb.append("  onSelect(f: " + toClassName(table.getName()) + "): void {\n");


        sb.append("    this.selected" + toClassName(table.getName()) + " = f;\n");
        sb.append("    \n");

        for (Property p : table.getProperties()) {
            sb.append("    this." + toCamelCase(table.getName()) + "Form.controls['" + toCamelCase(p.getName()) + "'].setValue(this.selected" + toClassName(table.getName()) + "." + toCamelCase(p.getName()) + ");\n");
        }

        sb.append("    this." + pluralizeAs(table.getName(), false) + " = { list: [], count:0};\n");
        sb.append("  }\n");
        sb.append("   save(): void { \n");


        // With the sq theme, the object to save is taken from the form value. Each ordinal-10
        // field is replaced by its .value parsed as an integer, or 0 when parsing gives NaN. With
        // other themes, the selected<Class> object is saved as it stands.
        if(TableTemplateGenerator.isSqTheme(this.uiThemeSwitch)) {

            sb.append("    this.selected" + toClassName(table.getName()) + " = this." + toCamelCase(table.getName()) + "Form.value;\n");

            for (Property p : table.getProperties()) {
                if (p.getType().ordinal() == 10) {
                    sb.append("    this.selected" + toClassName(table.getName()) + "." + toCamelCase(p.getName()) + " = Number.parseInt(this." + toCamelCase(table.getName()) + "Form.value." + toCamelCase(p.getName())+ ".value)\n");
                    sb.append("    if (isNaN(this.selected" + toClassName(table.getName()) + "." + toCamelCase(p.getName())+ ")) {\n" );
                    sb.append("      this.selected" + toClassName(table.getName()) + "." + toCamelCase(p.getName())+ " = 0;\n" );
                    sb.append("    }\n" );
                }
            }
        }

        // After a save succeeds, the selection is cleared and load refreshes the current page.
        // Delete follows the same pattern.
        sb.append("    this." + toCamelCase(table.getName()) + "ViewModel.save(this.selected" + toClassName(table.getName()) + ")\n");
        sb.append("      .subscribe( a => {\n");
        sb.append("\t\t   \t this.selected" + toClassName(table.getName()) + " = null;\n");
        sb.append("\t\t\t this.load();\n");
        sb.append("      });   \n");
        sb.append("    }\n");
        sb.append("    removeRecord(f: " + toClassName(table.getName()) + "): void { \n");

        sb.append("\t    this." + toCamelCase(table.getName()) + "ViewModel.removeRecord(f)\n");
        sb.append("\t      .subscribe( a => {\n");
        sb.append("\t\t\t   \t this.selected" + toClassName(table.getName()) + " = null;\n");
        sb.append("\t\t\t\t this.load();\n");
        sb.append("\t      });   \n");
        sb.append("    }\n");
        sb.append("   cancel(): void { \n");
        sb.append("     this.selected" + toClassName(table.getName()) + " = null;\n");
        sb.append("\t this.load();\n");
        sb.append("   }\n");
        // Starts a new record and copies each foreign-key field held by the component into it, so
        // the new row belongs to the parent shown. It then loads the record into the form and
        // empties the list.
        sb.append("  add" + toClassName(table.getName()) + "(): void { \n");
        sb.append("\tthis.selected" + toClassName(table.getName()) + " = new " + toClassName(table.getName()) + "();\n");

        for (String key : idsSet) {
            sb.append("\t\t  this.selected" + toClassName(table.getName()) + "." + key + " = this." + key + ";\n");
        }

        sb.append("\n");
        sb.append("    \n");
        for (Property p : table.getProperties()) {
            sb.append("    this." + toCamelCase(table.getName()) + "Form.controls['" + toCamelCase(p.getName()) + "'].setValue(this.selected" + toClassName(table.getName()) + "." + toCamelCase(p.getName()) + ");\n");
        }

        sb.append("\tthis." + pluralizeAs(table.getName(), false) + " = { list: [], count:0};\n");

        sb.append("  }\n");

        // For each one-to-many child, a method taking a row maps each child remote column to the
        // row's matching local column value. DomService.replaceAll then renders the child screen
        // into the element whose id is the camel-cased database name, and the map entries land on
        // the child's foreign-key fields. The child class comes from <child>Component(), which the
        // ext subclass overrides.
        for (Table g : table.getOneToManyReferences()) {
            sb.append("  protected " + toCamelCase(table.getName()) + pluralizeAs(g.getName(), true) + "(" + toCamelCase(table.getName()) + ": " + toClassName(table.getName()) + "){\n");
            sb.append("    var myMap = new Map<string, any>();\n");


            List<String> locals = table.getOneToManyReferencesLocalColumns().get(g);
            List<String> remotes = table.getOneToManyReferencesRemoteColumns().get(g);
            if (locals != null && remotes != null) {
                for (int i = 0; i < locals.size(); i++) {
                    sb.append("    myMap.set(\"" + toCamelCase(remotes.get(clampIndex(i, remotes))) + "\", " + toCamelCase(table.getName()) + "." + toCamelCase(locals.get(clampIndex(i, locals))) + ");\n");
                }
            }
            sb.append("    this.injector.replaceAll(this." + toCamelCase(g.getName()) + "Component()"
                + ", \n");
            sb.append("      document.getElementById('" + toCamelCase(table.getDatabase().getName()) + "'), myMap\n");
            sb.append("     );\n");

            sb.append(" }\n");

            sb.append(" protected " + toCamelCase(g.getName()) + "Component(): Type<BaseComponent>{\n");
            sb.append("   return " + toClassName(g.getName()) + "Component;\n");
            sb.append(" }\n");
        }


        sb.append("}\n");
        writeFile(new File(dir, toClassName(table.getName()).toLowerCase() + ".component.ts"), sb);
    }


    /**
     * The template file name is the one named by the component's templateUrl.
     * TableTemplateGenerator writes it with the theme and the shared translationKeys.
     */
    protected void writeComponentHtml(File dir, Table table, StringBuilder sb) throws IOException {

        new TableTemplateGenerator(new File(dir, toClassName(table.getName()).toLowerCase() + ".component.html")
            , table,this.uiThemeSwitch).setReservedWords(this.translationKeys).write();


    }


    /**
     * Appends a minimal TestBed spec, which only checks that the component can be created, to the
     * given builder and writes it beside the component.
     */
    protected void writeComponentSpec(File dir, Table table, StringBuilder sb) throws IOException {


        sb.append("import { async, ComponentFixture, TestBed } from '@angular/core/testing';\n");
        sb.append("\n");
        sb.append("import { " + toClassName(table.getName()) + "Component } from './" + toClassName(table.getName()).toLowerCase() + ".component';\n");
        sb.append("\n");
        sb.append("describe('" + toClassName(table.getName()) + "Component', () => {\n");
        sb.append("  let component: " + toClassName(table.getName()) + "Component;\n");
        sb.append("  let fixture: ComponentFixture<" + toClassName(table.getName()) + "Component>;\n");
        sb.append("\n");
        sb.append("  beforeEach(async(() => {\n");
        sb.append("    TestBed.configureTestingModule({\n");
        sb.append("      declarations: [ " + toClassName(table.getName()) + "Component ]\n");
        sb.append("    })\n");
        sb.append("    .compileComponents();\n");
        sb.append("  }));\n");
        sb.append("\n");
        sb.append("  beforeEach(() => {\n");
        sb.append("    fixture = TestBed.createComponent(" + toClassName(table.getName()) + "Component);\n");
        sb.append("    component = fixture.componentInstance;\n");
        sb.append("    fixture.detectChanges();\n");
        sb.append("  });\n");
        sb.append("\n");
        sb.append("  it('should create', () => {\n");
        sb.append("    expect(component).toBeTruthy();\n");
        sb.append("  });\n");
        sb.append("});\n");

        writeFile(new File(dir, toClassName(table.getName()).toLowerCase() + ".component.spec.ts"), sb);
    }

    /**
     * Writes <lc>.service.ts, the HTTP client for one table, followed by its spec. Every URL is
     * SERVER_BASE, then the lower-cased class name and a slash, then a page constant or a fixed
     * path, so the backend has to follow that layout.
     */
    private void writeService(File dir, Table table) throws IOException {
        StringBuilder sb = new StringBuilder();

        sb.append("import {Injectable} from '@angular/core';\n");
        //TODO this needs to be relative to the service dirs location just the model

        String modelPath = this.modelDir.replaceAll("\\\\", "/"); //for windows
        if (modelPath.endsWith("/")) {
            modelPath = modelPath.substring(0, modelPath.length() - 1);
        }
        if (modelPath.startsWith("/")) {
            modelPath = modelPath.substring(1, modelPath.length());
        }

        StringBuilder modelClimb = new StringBuilder();

        int depth = modelPath.split("/").length;

        for (int i = 0; i < depth; i++) {
            modelClimb.append("../");
        }


        sb.append("import { " + toClassName(table.getName()) + " } from '" + modelClimb.toString() + modelPath + "/" + toClassName(table.getName()).toLowerCase() + "';\n");

        sb.append("import { QueryResult } from '" + modelClimb.toString() + modelPath + "/queryresult';\n");

        sb.append("\n");

        //now find the path to the httpconstants

        if (modelClimb.length() == 0) {
            modelClimb.append("./");
        }

        sb.append("import {HttpConstantsService} from '" + modelClimb.toString() + "httpconstants.service';\n");

        sb.append("\n");

        sb.append("import { HttpClient, HttpHeaders } from '@angular/common/http';\n");

        sb.append(" import {Observable} from 'rxjs';\n");
        sb.append("import { of } from 'rxjs';\n");
        sb.append("\n");

        sb.append("@Injectable()\n");
        sb.append("export class " + toClassName(table.getName()) + "Service {\n");
        sb.append("\n");


        sb.append("  constructor(private http: HttpClient, private constants: HttpConstantsService) {}\n");


        // Runs the same many-to-one scan as writeIdbService. Each column found gives a GET to
        // <lc>/<pluralized camel name>By<Other>Json.jsp, with offset and the column value as query
        // parameters.
        List<Integer> idAdded = new ArrayList<>();

        if (table.getManyToOneReferences().size() > 0) {
            for (Table t : table.getManyToOneReferences()) {
                Property c = null;
                List<String> locals = t.getOneToManyReferencesLocalColumns().get(table);
                List<String> remotes = t.getOneToManyReferencesRemoteColumns().get(table);
                if (locals != null && remotes != null) {
                    for (int i = 0; i < locals.size(); i++) {
                        c = null;
                        for (Property columnCol : table.getProperties()) {
                            if (toCamelCase(columnCol.getName()).equals(toCamelCase(remotes.get(clampIndex(i, remotes))))) {
                                c = columnCol;
                                break;
                            }
                        }
                    }
                }
                if (c != null && !idAdded.contains(c.getId())) {
                    idAdded.add(c.getId());


                    sb.append("  get" + pluralizeAs(table.getName(), true) + "By" + toClassName(t.getName()));
                    sb.append("(" + toCamelCase(c.getName()));
                    sb.append(": number, offset: number) {\n");


                    sb.append("    return this.http.get<QueryResult<" + toClassName(table.getName()) + ">>((this.constants.SERVER_BASE +\n");
                    sb.append("       '" + toClassName(table.getName()).toLowerCase() + "/" + pluralize(toCamelCase(table.getName())) + "By" + toClassName(t.getName()) + "Json.jsp?offset=' + offset + '&"
                        + toCamelCase(c.getName()) + "=' + " + (toCamelCase(c.getName()))  + "));\n");

                    sb.append("  }\n");
                }
            }
        }

        // Example: for class Foo the list URL is SERVER_BASE + foo/ + LIST_PAGE + ?offset= +
        // offset.
        sb.append("   get" + pluralizeAs(table.getName(), true) + "(offset:number): Observable<QueryResult<" + toClassName(table.getName()) + ">> {\n");
        sb.append("     return  this.http.get<QueryResult<" + toClassName(table.getName()) + ">>( (this.constants.SERVER_BASE + '"
            + toClassName(table.getName()).toLowerCase() + "/' + this.constants.LIST_PAGE+ '?offset=' +offset) );\n");
        sb.append("  }\n");

        sb.append("  \n");
        sb.append("  save(f: " + toClassName(table.getName()) + "):Observable<any>{\n");
        // In restSimple mode, save POSTs the whole object to the edit page. Otherwise it PUTs the
        // object to the edit page followed by each primary key value and a slash, in property
        // order. Example with keys a = 1 and b = 2: SERVER_BASE + foo/ + ADD_EDIT_PAGE + 1/2/.
        if (isRestSimple()) {
            sb.append("  \treturn this.http.post( (this.constants.SERVER_BASE + '" + toClassName(table.getName()).toLowerCase() + "/' " +
                "+ this.constants.ADD_EDIT_PAGE), f );\n");
        } else {
            sb.append("  \treturn this.http.put( (this.constants.SERVER_BASE + '" + toClassName(table.getName()).toLowerCase() + "/' " +
                "+ this.constants.ADD_EDIT_PAGE");

            for (Property p : table.getProperties()) {
                if (p.isPrimaryKey()) {
                    sb.append(" + f." + toCamelCase(p.getName()) + " + \"/\"");
                }
            }

            sb.append("), f );\n");
        }
        sb.append("  }\n");

        sb.append("  \n");
        sb.append("  removeRecord(f: " + toClassName(table.getName()) + "):Observable<any>{\n");
        // In restSimple mode, the object is POSTed to DELETE_PAGE. Otherwise an HTTP DELETE goes
        // to DELETE_PAGE followed by each primary key value and a slash, with no body.
        if (isRestSimple()) {
            sb.append("  \treturn this.http.post( (this.constants.SERVER_BASE + '" + toClassName(table.getName()).toLowerCase() + "/' + this.constants.DELETE_PAGE), f );\n");
        } else {
            sb.append("  \treturn this.http.delete( (this.constants.SERVER_BASE + '" + toClassName(table.getName()).toLowerCase() + "/' + this.constants.DELETE_PAGE+ \"\" ");

            for (Property p : table.getProperties()) {
                if (p.isPrimaryKey()) {
                    sb.append("+ f." + toCamelCase(p.getName()) + " + \"/\"");
                }
            }

            sb.append(") );\n");
        }
        sb.append("  }\n");


        sb.append("}\n");

        writeFile(new File(dir, toClassName(table.getName()).toLowerCase() + ".service.ts"), sb);



        writeServiceSpec(dir, table);
    }

    /**
     * A missing switch counts as restSimple. Any value other than restSimple selects the PUT and
     * DELETE style.
     */
    private boolean isRestSimple() {
        return this.switchRest == null || this.switchRest.equals("restSimple");
    }

    /**
     * Writes a minimal TestBed spec that only checks the service can be injected.
     */
    protected void writeServiceSpec(File dir, Table table) throws IOException {
        StringBuilder sb = new StringBuilder();

        sb.append("import { TestBed, inject } from '@angular/core/testing';\n");
        sb.append("\n");
        sb.append("import { " + toClassName(table.getName()) + "Service } from './" + toClassName(table.getName()).toLowerCase() + ".service';\n");
        sb.append("\n");
        sb.append("describe('" + toClassName(table.getName()) + "Service', () => {\n");
        sb.append("  beforeEach(() => {\n");
        sb.append("    TestBed.configureTestingModule({\n");
        sb.append("      providers: [" + toClassName(table.getName()) + "Service]\n");
        sb.append("    });\n");
        sb.append("  });\n");
        sb.append("\n");
        sb.append("  it('should be created', inject([" + toClassName(table.getName()) + "Service], (service: "
            + toClassName(table.getName()) + "Service) => {\n");
        sb.append("    expect(service).toBeTruthy();\n");
        sb.append("  }));\n");
        sb.append("});\n");
        writeFile(new File(dir, toClassName(table.getName()).toLowerCase() + ".service.spec.ts"), sb);
    }


    /**
     * Writes <lc>.ts, the plain model class shared by services and components. Each property
     * becomes a field typed by tsType and initialised by defaultValue. Each one-to-many child adds
     * a count<Child> number starting at 0 and a child array under the child's plural name, which
     * is why the child classes are imported from the same folder.
     */
    private void writeModel(File dir, Table table) throws IOException {
        StringBuilder sb = new StringBuilder();


        for (Table g : table.getOneToManyReferences()) {
            sb.append("import { " + toClassName(g.getName()) + " } from './" + toClassName(g.getName()).toLowerCase() + "';\n");
        }

        sb.append("export class " + toClassName(table.getName()) + " {\n");

        for (Property p : table.getProperties()) {
            sb.append(" " + toCamelCase(p.getName()) + ": " + "" + tsType(p) + " = " + defaultValue(p) + ";\n");
        }

        for (Table g : table.getOneToManyReferences()) {
            sb.append(" count" + "");
            sb.append(toClassName(g.getName()) + ": number = 0;\n");

            sb.append(" " + "");
            sb.append(pluralizeAs(g.getName(), false) + ": Array<" + toClassName(g.getName()) + ">;\n");
        }

        sb.append("}\n");




        writeFile(new File(dir, toClassName(table.getName()).toLowerCase() + ".ts"), sb);
    }

    // initial TypeScript value for a property, chosen by the ordinal of its type
    private static String defaultValue(Property p) {
        // A null property yields the TypeScript empty string. writeComponentTs also compares
        // foreign-key fields against this literal, so for a numeric key the value 0 means no
        // parent has been set.
        if (p == null) {
            return "\"\"";
        }
        // Keep in step with tsType: here ordinals 7 and 12 give the current date, 3 gives 0.0, and
        // 0 gives false.
        switch (p.getType().ordinal()) {
            case 0:
                return "false";
            case 1:
            case 2:
            case 10:
            case 11:
                return "0";
            case 3:
                return "0.0";
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
                return "\"\"";
            case 7:
            case 12:
                return "new Date()";
            default:
                return "";
        }
    }

    // TypeScript type for a property, chosen by the ordinal of its type
    private static Object tsType(Property p) {
        // Returns a String typed as Object. For an unlisted ordinal it returns null, which string
        // concatenation writes as the text null.
        switch (p.getType().ordinal()) {
            case 0:
                return "boolean";
            case 1:
            case 2:
            case 3:
            case 10:
            case 11:
                return "number";
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
                return "string";
            case 7:
            case 12:
                return "Date";
            default:
                return null;
        }
    }

    /**
     * These setters replace values read in the constructor. They take effect for files written by
     * a later generate() call.
     */
    public final void setModelDir(String modelDir) {
        this.modelDir = modelDir;
    }

    public final void setUiDir(String uiDir) {
        this.uiDir = uiDir;
    }

    public final void setServiceDir(String serviceDir) {
        this.serviceDir = serviceDir;
    }

    /**
     * Changes only the literals written into HttpConstantsService, which generate() regenerates on
     * each run.
     */
    public final void setServerBase(String serverBase) {
        this.serverBase = serverBase;
    }

    public final void setListBase(String listBase) {
        this.listBase = listBase;
    }

    public final void setDeleteBase(String deleteBase) {
        this.deleteBase = deleteBase;
    }

    public final void setEditBase(String editBase) {
        this.editBase = editBase;
    }

    public final void setI18nFile(String i18nFile) {
        this.i18nFile = i18nFile;
    }

}
