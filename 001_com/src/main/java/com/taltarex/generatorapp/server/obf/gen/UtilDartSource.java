/*
 * Renders the Dart Util.dart source: a FadeRoute class and a static Util class with layout,
 * parsing, connectivity and key-value storage helpers. Three generator flags decide the code.
 * Legacy network adds imports, DAO picks SharedPreferences and the connectivity plugin, and web or
 * no-DAO picks browser window and localStorage through the js and html prefixes. Each conditional
 * body must use only what the matching import block brought in, so the flag tests in the imports
 * and in the methods have to change together. The class ends with whatever appendGuidMethod writes
 * into the same builder.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;

import java.io.File;

final class UtilDartSource extends FileTemplate {
  /**
   * Read for the package name and the legacy-network, DAO and web flags.
   */
  private FlutterAppGenerator generator;

  UtilDartSource(FlutterAppGenerator generator, final File file) {
    super(file);
    this.generator = generator;
  }

  @Override
  protected final String render() {
    StringBuilder sb = new StringBuilder();
    sb.append("import 'dart:async';\n");
    sb.append("import 'dart:convert';\n");
    sb.append("import 'package:flutter/material.dart';\n");
    sb.append("\n");
    if (generator.isLegacyNetwork()) {
      sb.append("import 'package:" + generator.getDartPackageName() + "/rest/Constants.dart';\n");
      sb.append("import 'package:uuid/uuid.dart';\n");
      sb.append("import 'package:uuid/uuid_util.dart';\n");
    }
    // With DAO on, the mobile plugins connectivity and shared_preferences are imported. Otherwise,
    // or when web is also on, dart:js and dart:html are imported, and the js and html prefixes used
    // further down come from them.
    if (generator.isDaoEnabled()) {
      sb.append("\n");
      sb.append("import 'package:connectivity/connectivity.dart';\n");
      sb.append("import 'package:shared_preferences/shared_preferences.dart';\n");
      if (generator.isWebEnabled()) {
        sb.append("import 'dart:js' as js;\n");
        sb.append("import 'dart:html' as html;\n");
      }
    } else {
      sb.append("import 'dart:js' as js;\n");
      sb.append("import 'dart:html' as html;\n");
      sb.append("import 'dart:js';\n");
    }
    FlutterAppGenerator.noOp();
    sb.append("\n");
    // FadeRoute keeps MaterialPageRoute's behaviour but replaces its transition with a
    // FadeTransition whose opacity follows the route's animation.
    sb.append("class FadeRoute<T> extends MaterialPageRoute<T> {\n");
    sb.append("  FadeRoute({ WidgetBuilder builder, RouteSettings settings })\n");
    sb.append("      : super(builder: builder, settings: settings);\n");
    sb.append("\n");
    sb.append("  @override\n");
    sb.append("  Widget buildTransitions(BuildContext context,\n");
    sb.append("      Animation<double> animation,\n");
    sb.append("      Animation<double> secondaryAnimation,\n");
    sb.append("      Widget child) {\n");
    sb.append("   // if (settings.isInitialRoute)\n");
    sb.append("     // return child;\n");
    sb.append("    // Fades between routes. (If you don't want any animation,\n");
    sb.append("    // just return child.)\n");
    sb.append("    return new FadeTransition(opacity: animation, child: child);\n");
    sb.append("  }\n");
    sb.append("}\n");
    sb.append("\n");
    sb.append("class Util {\n");
    // True when width is over 900, or between 600 and 900 exclusive in landscape. Examples: 1000
    // wide is true in any orientation, 800 landscape is true, 800 portrait is false, and exactly
    // 900 is false because neither test accepts it.
    sb.append("  static isLarge(BuildContext context) {\n");
    sb.append("    MediaQueryData data = MediaQuery.of(context);\n");
    sb.append("    var orientation = data.orientation;\n");
    sb.append("    var size = data.size;\n");
    sb.append("    return size.width > 900 ||\n");
    sb.append("        (size.width > 600 &&\n");
    sb.append("            size.width < 900 &&\n");
    sb.append("            orientation == Orientation.landscape);\n");
    sb.append("  }\n");
    sb.append("\n");
    // Normalizes stored booleans: a bool is returned as is, an int is true only when it equals 1
    // (so 0 and 2 are false), and any other value is returned unchanged.
    sb.append("  static fromBool(b) {\n");
    sb.append("    if (b is bool) {\n");
    sb.append("      return b;\n");
    sb.append("    }\n");
    sb.append("    if (b is int) {\n");
    sb.append("      return b == 1;\n");
    sb.append("    }\n");
    sb.append("    return b;\n");
    sb.append("  }\n");
    sb.append("\n");
    // A String body is JSON-decoded; anything else is assumed to be already decoded and is
    // returned as is.
    sb.append("  static asList(jsonBody) {\n");
    sb.append("    if (jsonBody is String) {\n");
    sb.append("      return jsonDecode(jsonBody);\n");
    sb.append("    } else {\n");
    sb.append("      return jsonBody;\n");
    sb.append("    }\n");
    sb.append("  }\n");
    sb.append("\n");
    sb.append("  static Widget fit(String foodItemsTitle, Color titleColor) {\n");
    sb.append("    return Flexible(\n");
    sb.append("        child: Container(\n");
    sb.append("            child: Column(\n");
    sb.append("                crossAxisAlignment: CrossAxisAlignment.center,\n");
    sb.append("                children: <Widget>[\n");
    sb.append("          Text(\n");
    sb.append("            foodItemsTitle,\n");
    sb.append("            style: TextStyle(color: titleColor),\n");
    sb.append("          )\n");
    sb.append("        ])));\n");
    sb.append("  }\n");
    sb.append("\n");
    // The emitted body returns the description unchanged; the DOM-based conversion stays commented
    // out in the output.
    sb.append("  static String tohtml(String description) {\n");
    sb.append("    // var dd = DivElement();\n");
    sb.append("    // dd.innerHtml = description;\n");
    sb.append("    // return dd.text;\n");
    sb.append("    //TODO do it the non-web way\n");
    sb.append("    return description;\n");
    sb.append("  }\n");
    sb.append("\n");
    // Wraps the check in a Completer so both variants return a Future<bool>.
    sb.append("  static Future<bool> isOnline() async {\n");
    sb.append("    Completer<bool> c = Completer<bool>();\n");
    // This web body uses the html prefix, which is imported when DAO is off or web is on. On
    // mobile, any connectivity result other than none counts as online.
    if (this.generator.isWebEnabled() || !this.generator.isDaoEnabled()) {
      sb.append("    c.complete(html.window.navigator.onLine);\n");
    } else {
      sb.append("    Connectivity connectivity = Connectivity();\n");
      sb.append("      connectivity.checkConnectivity().then((connResult) {\n");
      sb.append("      c.complete(connResult != ConnectivityResult.none);\n");
      sb.append("      });\n");
    }
    sb.append("    return c.future;\n");
    sb.append("  }\n");
    // DAO takes precedence even when web is also on; with neither flag the emitted method has an
    // empty body and stores nothing.
    sb.append("  static void setValueMap(Map<String, String> map) {\n");
    if (generator.isDaoEnabled()) {
      sb.append("    SharedPreferences.getInstance().then((prefs) {\n");
      sb.append("      map.forEach((key, value) {\n");
      sb.append("        prefs.setString(key, value);\n");
      sb.append("      });\n");
      sb.append("    });\n");
    } else if (generator.isWebEnabled()) {
      sb.append("      map.forEach((k,v){\n");
      sb.append("        html.window.localStorage[k] = v;\n");
      sb.append("      });\n");
    }
    sb.append("  }\n");
    sb.append("\n");
    // Same flag precedence as setValueMap: SharedPreferences when DAO is on, else localStorage
    // when web is on, else an empty body.
    sb.append("  static void clearStorage() {\n");
    if (generator.isDaoEnabled()) {
      sb.append("    SharedPreferences.getInstance().then((prefs) {\n");
      sb.append("      prefs.clear();\n");
      sb.append("    });\n");
    } else if (generator.isWebEnabled()) {
      sb.append("    html.window.localStorage.clear();\n");
    }
    sb.append("  }\n");
    sb.append("\n");
    // Both variants return a future that completes with an empty string. In the DAO variant it
    // completes only after SharedPreferences has loaded and setString has been called; in the
    // other variant, which relies on the html import present whenever DAO is off, it completes
    // right away.
    sb.append("  static setValue(String s, String data) {\n");
    if (generator.isDaoEnabled()) {
      sb.append("    Completer<String> c = Completer<String>();\n");
      sb.append("    SharedPreferences.getInstance().then((prefs) {\n");
      sb.append("      prefs.setString(s, data);\n");
      sb.append("     c.complete(\"\");\n");
      sb.append("    });\n");
      sb.append("    return c.future;\n");
    } else {
      sb.append("    Completer<String> c = Completer<String>();\n");
      sb.append("    html.window.localStorage[s] = data;\n");
      sb.append("     c.complete(\"\");\n");
      sb.append("    return c.future;\n");
    }
    sb.append("  }\n");
    sb.append("\n");
    // A missing key completes the future with null in both variants, since prefs.getString and
    // localStorage indexing return null for absent keys.
    sb.append("  static Future<String> getValue(String s) async {\n");
    sb.append("    Completer<String> c = Completer<String>();\n");
    if (generator.isDaoEnabled()) {
      sb.append("    SharedPreferences.getInstance().then((prefs) {\n");
      sb.append("      c.complete(prefs.getString(s));\n");
      sb.append("    });\n");
    } else {
      sb.append("      c.complete(html.window.localStorage[s]);\n");
    }
    sb.append("    return c.future;\n");
    sb.append("  }\n");
    // Only with web enabled, so the js prefix this method uses is always imported; it calls
    // setTitle on the JavaScript global named util.
    if (generator.isWebEnabled()) {
      sb.append("  static setTitle(String s){\n");
      sb.append("     (js.context[\"util\"] as js.JsObject).callMethod(\"setTitle\", [s]);\n");
      sb.append("  }\n");
      sb.append("\n");
    }
    // Written before the closing brace, so whatever the generator appends becomes members of Util.
    generator.appendGuidMethod(sb);
    sb.append("}\n");
    return sb.toString();
  }
}
