/*
 * Extends the Room and lifecycle inserts by prepending the kotlin-kapt plugin line when the script
 * does not contain it yet, reporting true only when it inserts.
 */
package com.taltarex.generatorapp.server.obf.gen.gradle;

public final class KaptPluginEditor extends ArchDependencyEditor {

  public KaptPluginEditor(boolean legacySupport, boolean usePaging) {
    super(legacySupport, usePaging);
  }

  @Override
  public final boolean editBuildScript(StringBuilder text) {
    if (!text.toString().contains("apply plugin: 'kotlin-kapt'")) {
      text.insert(0, "apply plugin: 'kotlin-kapt'\n");
      return true;
    }
    return false;
  }

}
