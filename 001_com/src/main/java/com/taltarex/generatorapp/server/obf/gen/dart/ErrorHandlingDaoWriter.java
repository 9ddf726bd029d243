/*
 * Adds error handling to the Dart list page that the parent generator produces. It splices a
 * catchError handler in after every "offset, PAGE_SIZE)" call in that output. An error whose text
 * starts with "401" sends the user to the login route and clears the navigation stack. Any other
 * error turns off the loading flag and puts the error into message.
 */
package com.taltarex.generatorapp.server.obf.gen.dart;

import com.taltarex.generatorapp.shared.model.Table;

import java.io.File;
import java.util.Set;

public final class ErrorHandlingDaoWriter
  extends FlutterListPageGenerator
{
  public ErrorHandlingDaoWriter(File file, Table table, boolean useDrawer, Set<String> messageKeys)
  {
    super(file, table, useDrawer, messageKeys);
  }
  
  @Override
  protected final String render()
  {
    // The handler text is built before the parent renders, so the same fragment is inserted at
    // every match.
    StringBuffer buffer = new StringBuffer();
    
    buffer.append(".catchError((error){\n");
    buffer.append("      print(error);\n");
    buffer.append("      if(error.toString().startsWith(\"401\")){\n");
    buffer.append("        Navigator.of(context).pushNamedAndRemoveUntil('/LoginScreen', (Route<dynamic> route) => false);\n");
    
    buffer.append("      } else {\n");
    buffer.append("        setState(() {\n");
    buffer.append("        \t _isLoading = false;\n");
    buffer.append("          message = error;\n");
    buffer.append("        });\n");
    buffer.append("      }\n");
    // The fragment ends with "})" and has no semicolon, because whatever followed the matched ")"
    // in the parent output is left in place to end the statement.
    buffer.append("    })");
    
    // attach the error handler after every paged load call of the generated page
    String result = super.render();
    // String.replace matches the literal text, not a pattern. If the parent output has no such
    // call, the page comes back unchanged.
    result = result.replace("offset, PAGE_SIZE" + ")", "offset, PAGE_SIZE" + ")" + buffer.toString());
    
    return result;
  }
}
