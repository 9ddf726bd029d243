/*
 * Defines the build-script edits GradleUpdater delegates to: a general edit, plus Room and
 * lifecycle dependency inserts.
 */
package com.taltarex.generatorapp.server.obf.gen.gradle;

public interface DependencyEditor {

  boolean editBuildScript(StringBuilder text);
  boolean addRoomRuntime(StringBuilder text, int insertPos);
  boolean addArchDependencies(StringBuilder text, int insertPos, boolean kotlin);

}
