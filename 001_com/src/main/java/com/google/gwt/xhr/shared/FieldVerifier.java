/*
 * Names pass only when they are non-null and at least four characters long.
 */
package com.google.gwt.xhr.shared;

public class FieldVerifier {
  public static boolean isValidName(String name) {
    if (name == null) {
      return false;
    }
    return (name.length() > 3);
  }
}
