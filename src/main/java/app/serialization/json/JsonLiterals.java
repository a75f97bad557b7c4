package app.serialization.json;

import na.a1_2;
import na.n0_2;
import na.x_2;

public abstract class JsonLiterals{
  /**
   * Descriptor registered under the JsonUnquotedLiteral serial name.
   */
  public static final x_2 unquotedLiteralDescriptor=n0_2.a(a1_2.a, "kotlinx.serialization.json.JsonUnquotedLiteral");
}
