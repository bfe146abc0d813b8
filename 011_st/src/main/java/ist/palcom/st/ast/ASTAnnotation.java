/*
 * Reads a comment line by line and turns its annotation lines into a method description: a
 * constructor flag, parallel lists of parameter names and types, and a return type. The
 * comment-taking constructor sets defaults (not a constructor, empty lists, return type "void")
 * and then parses. Each @param line appends, and a later @return replaces an earlier one. The
 * other constructor takes the values directly, does not parse, and leaves the names and comment
 * unset. toString renders the result for display.
 */
package ist.palcom.st.ast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;

/**
 * An ASTAnnotation is a parsed comment annotation.
 */
public class ASTAnnotation extends ASTNode {
  private boolean isConstructor;
  private List<String> parameterTypes;
  private List<String> parameterNames;
  private String returnType;

  private String comment;

  public ASTAnnotation(boolean isConstructor, List<String> parameterTypes,
                       String returnType) {
    this.isConstructor = isConstructor;
    this.parameterTypes = parameterTypes;
    this.returnType = returnType;
  }

  public ASTAnnotation(String comment) {
    this.comment = comment;
    isConstructor = false;
    parameterTypes = new LinkedList<String>();
    parameterNames = new LinkedList<String>();
    returnType = "void";
    this.parse();
  }

  public boolean isConstructor() {
    return isConstructor;
  }

  public List<String> getParameterTypes() {
    return parameterTypes;
  }

  public List<String> getParameterNames() {
    return parameterNames;
  }

  public String getReturnType() {
    return returnType;
  }

  public String getComment() {
    return comment;
  }

  private void parse() {
    // Each line gets its own StreamTokenizer, so a token can never run across lines. An
    // IOException is printed, and whatever was collected before it is kept.
    BufferedReader reader = new BufferedReader(new StringReader(comment));
    try {
      String aLine = reader.readLine();
      while (aLine != null) {
        StreamTokenizer preTokenizer = new StreamTokenizer(new StringReader(aLine));

        // Only a line whose first token is '@' is used. With the default tokenizer settings, a
        // line like " * @param x Int" starts with '*' and is skipped, and an unknown word after
        // '@' is ignored.
        switch(preTokenizer.nextToken()) {
          case '@':

            preTokenizer.nextToken();
            String annotation = preTokenizer.sval;

            // For "@param count Integer" the name is "count" and the type is "Integer". The name
            // comes first, and both lists grow together, so index i of each describes the same
            // parameter.
            if( annotation.equals("param" )) {
              preTokenizer.nextToken();
              String name = preTokenizer.sval;

              preTokenizer.nextToken();
              String type = preTokenizer.sval;

              parameterTypes.add(type);
              parameterNames.add(name);
            } else if( annotation.equals("return")) {
              preTokenizer.nextToken();
              returnType = preTokenizer.sval;
            } else if( annotation.equals("constructor")) {
              isConstructor = true;
            }
            break;
        }
        aLine = reader.readLine();
      }
    } catch(IOException e) {
      e.printStackTrace();
    }
  }

  public String toString() {
    if( isConstructor ) {
      // For a constructor with parameter types [Integer, String], this gives "[init [Integer,
      // String]]"; otherwise the result looks like "[[Integer] > Boolean]".
      return "[init " +parameterTypes+"]";
    }
    return "["+parameterTypes + " > "+returnType+"]";
  }
}
