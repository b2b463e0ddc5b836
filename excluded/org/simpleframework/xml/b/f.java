/*
 * Supplies a Class through h_ and looks up an annotation by its annotation class, returning it
 * typed as that class.
 */
package org.simpleframework.xml.b;

import java.lang.annotation.Annotation;

public interface f {
   Class h_();
   <T extends Annotation> T a(Class<T> type);   
}
