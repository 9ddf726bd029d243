package com.taltarex.generatorapp.server.gen.di;

import java.io.File;

/**
 * Emits the Kotlin form of the ViewModelKey map-key annotation, marked internal and taking a
 * KClass of a ViewModel. It reuses the parent's constructor for the prefix but replaces the whole
 * render output.
 */
public final class ViewModelKeyKotlinGenerator extends ViewModelKeyJavaGenerator {
  /**
   * Stored again here because the parent's field of the same name is private and cannot be read
   * from this class.
   */
  private boolean useLegacyLifecycle;

	public ViewModelKeyKotlinGenerator(File file, String prefix, boolean useLegacyLifecycle) {
		super(file, prefix, useLegacyLifecycle);
		this.useLegacyLifecycle = useLegacyLifecycle;
	}

  @Override
	protected final String render() {
		StringBuilder b=new StringBuilder();
		b.append("package "+prefix+".di\n");
    b.append("\n");
		if (useLegacyLifecycle) {
			b.append("import android.arch.lifecycle.ViewModel\n");
		}
		else  {
			b.append("import androidx.lifecycle.ViewModel\n");
		}
    b.append("\n");
    b.append("import java.lang.annotation.Documented\n");
    b.append("import java.lang.annotation.Retention\n");
    b.append("import java.lang.annotation.RetentionPolicy\n");
    b.append("\n");
    b.append("import dagger.MapKey\n");
    b.append("import kotlin.reflect.KClass\n");
    b.append("\n");
    b.append("@Documented\n");
    // Kotlin annotation targets cover functions and property getters and setters, so the key can
    // sit on a provider method or on a property accessor.
    b.append("@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)\n");
		b.append("@Retention(RetentionPolicy.RUNTIME)\n");
    b.append("@MapKey\n");
    b.append("internal annotation class ViewModelKey(val value: KClass<out ViewModel>)\n");
		return b.toString();
	}
}
