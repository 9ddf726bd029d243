/*
 * Holds a shared instance, i, of this otherwise empty class.
 */
package com.taltarex.generatorapp.client.i18n.swagger;

public class I18n {
  public static final I18n i = new I18n();
}
