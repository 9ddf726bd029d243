/*
 * Returns a fixed block of pubspec dependency entries, each indented two spaces to sit under a
 * dependencies key; no generator setting changes the output, and most packages are constrained to
 * any version.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.taltarex.generatorapp.server.obf.gen.template2.FileTemplate;

import java.io.File;

final class PubspecDependencies extends FileTemplate {

  PubspecDependencies(FlutterAppGenerator generator, final File file) {

    super(file);
  }

  @Override
  protected final String render() {
    StringBuilder sb = new StringBuilder();
    sb.append("  sqflite: any\n");
    sb.append("  path_provider: any\n");
    sb.append("  connectivity: any\n");
    sb.append("  http: any\n");
    sb.append("  redux: any\n");
    sb.append("  rxdart: any\n");
    sb.append("  shared_preferences: any\n");
    sb.append("  flutter_redux: any\n");
    sb.append("  cloud_firestore: any\n");
    // flutter_localizations is taken from the Flutter SDK, hence the nested sdk entry instead of a
    // version.
    sb.append("  flutter_localizations:\n");
    sb.append("    sdk: flutter\n");
    sb.append("  intl: any #in dev_dependencies:\n");
    return sb.toString();
  }
}
