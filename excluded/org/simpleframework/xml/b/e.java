/*
 * Reads a type override and an array length from an element's attributes, taking each one out of
 * attributes with remove as it reads it. The public a method resolves the type first, then returns
 * an a built from that type and the length when the context type is an array, a c wrapping the
 * type when it differs from the context type, and null otherwise.
 */
package org.simpleframework.xml.b;

import java.io.IOException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.simpleframework.xml.stream.m;
import org.simpleframework.xml.stream.o;
import org.xmlpull.v1.XmlPullParserException;

public class e implements d {
  private final b a = new b();
  private final String b;
  private final String c;

  public e() {
    this("class", "length");
  }

  public e(String classAttr, String lengthAttr) {
    this.b = lengthAttr;
    this.c = classAttr;
  }

  @Override
  public g a(f context, o attributes, Map map) throws IOException,
      ClassNotFoundException, XMLStreamException, XmlPullParserException {
    Class type = a(context, attributes);
    Class contextType = context.h_();
    if (contextType.isArray()) {
      return a(type, attributes);
    }
    // A class attribute that names the context type itself still ends here with null.
    if (contextType != type) {
      return new c(type);
    }
    return null;
  }

  private g a(Class type, o attributes) throws IOException,
      XMLStreamException, XmlPullParserException {
    m attribute = attributes.remove(b);
    // A missing length attribute gives 0, while a non-numeric value makes parseInt throw
    // NumberFormatException.
    int length = attribute != null ? Integer.parseInt(attribute.d()) : 0;
    return new a(type, length);
  }

  // Uses the class attribute when present, otherwise the declared (component) type.
  private Class a(f context, o attributes) throws IOException,
      ClassNotFoundException, XMLStreamException, XmlPullParserException {
    m attribute = attributes.remove(c);
    Class type = context.h_();
    if (type.isArray()) {
      type = type.getComponentType();
    }
    if (attribute != null) {
      String name = attribute.d();
      type = a.a(name);
    }
    return type;
  }
}
