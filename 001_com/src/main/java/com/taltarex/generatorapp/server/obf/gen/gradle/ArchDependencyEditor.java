/*
 * Adds Room, lifecycle, paging and test dependency lines to the text of a Gradle build script held
 * in a StringBuilder, choosing android.arch coordinates when legacySupport is set and androidx
 * coordinates otherwise. Each line is inserted only when a search of the text finds no existing
 * declaration, and each method reports whether it inserted anything. GradleUpdater passes the
 * insert position just after the dependencies block opener and ORs the returned flags into its own
 * change flag.
 */
package com.taltarex.generatorapp.server.obf.gen.gradle;

public class ArchDependencyEditor implements DependencyEditor  {

  /**
   * Selects the android.arch coordinate set when true and the androidx set when false, for both
   * Room and lifecycle entries.
   */
  private boolean legacySupport;
  /**
   * When false, no paging-runtime line is added, whichever coordinate set is in use.
   */
  private boolean usePaging;

  public ArchDependencyEditor(boolean legacySupport, boolean usePaging) {
    this.legacySupport = legacySupport;
    this.usePaging = usePaging;
  }

  @Override
  public boolean editBuildScript(StringBuilder b) {
    // Leaves the script untouched and reports no change; subclasses can override this to edit
    // parts outside the dependencies block.
    return false;
  }

  @Override
  public final boolean addRoomRuntime(StringBuilder b, int insertPos) {
    // Becomes true as soon as any line is inserted, so the caller knows whether the file needs
    // rewriting.
    boolean changed = false;
    if (legacySupport) {
      // Both single-quoted and double-quoted declarations count as present, so a script written in
      // either Gradle quoting style is not given a duplicate entry.
      if (b.indexOf("implementation 'android.arch.persistence.room:runtime") == -1 && b.indexOf("implementation \"android.arch.persistence.room:runtime") == -1) {
        changed = true;
        b.insert(insertPos, " implementation 'android.arch.persistence.room:runtime:2.0.0'\n");
      }
    }
    else {
      if (b.indexOf("implementation 'androidx.room:room-runtime") == -1 && b.indexOf("implementation \"androidx.room:room-runtime") == -1) {
        changed = true;
        b.insert(insertPos, " implementation 'androidx.room:room-runtime:2.0.0'\n");
      }
    }
    return changed;
  }

  @Override
  public final boolean addArchDependencies(StringBuilder b, int insertPos, boolean kotlin) {
    // Java projects get Room and lifecycle processors under annotationProcessor; Kotlin projects
    // get them under kapt, which also appears in the duplicate checks so an entry under the other
    // configuration is not counted as present.
    String kapt = "annotationProcessor";
    if (kotlin) {
      kapt = "kapt";
    }
    boolean changed = false;
    if (legacySupport) {
      if (b.indexOf(" 'android.arch.persistence.room:compiler") == -1 && b.indexOf(kapt + " \"android.arch.persistence.room:compiler") == -1) {
        changed = true;
        // Every insert uses the same insertPos, so each later line lands above the earlier ones:
        // after a fresh insert of compiler then runtime, the runtime line sits above the compiler
        // line in the script.
        b.insert(insertPos, " " + kapt + " 'android.arch.persistence.room:compiler:2.0.0'\n");
      }
      if (b.indexOf("implementation 'android.arch.persistence.room:runtime") == -1 && b.indexOf("implementation \"android.arch.persistence.room:runtime") == -1) {
        changed = true;
        b.insert(insertPos, " implementation 'android.arch.persistence.room:runtime:2.0.0'\n");
      }
    }
    else {
      if (b.indexOf(kapt + " 'androidx.room:room-compiler") == -1 && b.indexOf(kapt + " \"androidx.room:room-compiler") == -1) {
        changed = true;
        b.insert(insertPos, " " + kapt + " 'androidx.room:room-compiler:2.0.0'\n");
      }
      if (b.indexOf("implementation 'androidx.room:room-runtime") == -1 && b.indexOf("implementation \"androidx.room:room-runtime") == -1) {
        changed = true;
        b.insert(insertPos, " implementation 'androidx.room:room-runtime:2.0.0'\n");
      }
    }
    // This second legacySupport branch handles lifecycle, paging and test entries after Room, so
    // the same coordinate set is kept across the whole method.
    if (legacySupport) {
      if (b.indexOf("android.arch.lifecycle:extensions") == -1) {
        changed = true;
        b.insert(insertPos, " implementation 'android.arch.lifecycle:extensions:2.0.0'\n");
      }
      if (b.indexOf("implementation 'android.arch.lifecycle:viewmode") == -1 && b.indexOf("implementation \"android.arch.lifecycle:viewmode") == -1) {
        changed = true;
        b.insert(insertPos, " implementation 'android.arch.lifecycle:viewmodel:2.0.0'\n");
      }
      if (b.indexOf("implementation 'android.arch.lifecycle:livedata") == -1 && b.indexOf("implementation \"android.arch.lifecycle:livedata") == -1) {
        changed = true;
        b.insert(insertPos, " implementation 'android.arch.lifecycle:livedata:2.0.0'\n");
      }
      if (b.indexOf(kapt + " 'android.arch.lifecycle:compiler") == -1 && b.indexOf(kapt + " \"android.arch.lifecycle:compiler") == -1) {
        changed = true;
        b.insert(insertPos, " " + kapt + " 'android.arch.lifecycle:compiler:2.0.0'\n");
      }
      if (usePaging && b.indexOf("implementation 'android.arch.paging:runtime") == -1 && b.indexOf("implementation \"android.arch.paging:runtime") == -1) {
        changed = true;
        b.insert(insertPos, " implementation 'android.arch.paging:runtime:1.0.1'\n");
      }
      if (b.indexOf("testImplementation 'android.arch.core:core-testing") == -1 && b.indexOf("testImplementation \"android.arch.core:core-testing") == -1) {
        changed = true;
        b.insert(insertPos, " testImplementation 'android.arch.core:core-testing:2.0.0'\n");
      }
      if (b.indexOf("testImplementation 'android.arch.persistence.room:testing") == -1 && b.indexOf("testImplementation \"android.arch.persistence.room:testing") == -1) {
        changed = true;
        b.insert(insertPos, " testImplementation 'android.arch.persistence.room:testing:2.0.0'\n");
      }
    }
    else {
      // Matching only the artifact name means any existing lifecycle-extensions declaration,
      // whatever its configuration or version, stops this insert.
      if (b.indexOf("androidx.lifecycle:lifecycle-extensions") == -1) {
        changed = true;
        b.insert(insertPos, " implementation 'androidx.lifecycle:lifecycle-extensions:2.0.0'\n");
      }
      if (b.indexOf("implementation 'androidx.lifecycle:lifecycle-viewmodel") == -1 && b.indexOf("implementation \"androidx.lifecycle:lifecycle-viewmodel") == -1) {
        changed = true;
        b.insert(insertPos, " implementation 'androidx.lifecycle:lifecycle-viewmodel:2.0.0'\n");
      }
      if (b.indexOf("implementation 'androidx.lifecycle:lifecycle-livedata") == -1 && b.indexOf("implementation \"androidx.lifecycle:lifecycle-livedata") == -1) {
        changed = true;
        b.insert(insertPos, " implementation 'androidx.lifecycle:lifecycle-livedata:2.0.0'\n");
      }
      if (b.indexOf(kapt + " 'androidx.lifecycle:lifecycle-compiler") == -1 && b.indexOf(kapt + " \"androidx.lifecycle:lifecycle-compiler") == -1) {
        changed = true;
        b.insert(insertPos, " " + kapt + " 'androidx.lifecycle:lifecycle-compiler:2.0.0'\n");
      }
      // The paging check is skipped entirely when usePaging is false, leaving changed as it was.
      if (usePaging && b.indexOf("implementation 'androidx.paging:paging-runtime") == -1 && b.indexOf("implementation \"androidx.paging:paging-runtime") == -1) {
        changed = true;
        b.insert(insertPos, " implementation 'androidx.paging:paging-runtime:2.0.0'\n");
      }
      if (b.indexOf("testImplementation 'androidx.arch.core:core-testing") == -1 && b.indexOf("testImplementation \"androidx.arch.core:core-testing") == -1) {
        changed = true;
        b.insert(insertPos, " testImplementation 'androidx.arch.core:core-testing:2.0.0'\n");
      }
    }
    // Returns true when at least one line was inserted; a script that already declares every entry
    // comes back unchanged with false.
    return changed;
  }


}
