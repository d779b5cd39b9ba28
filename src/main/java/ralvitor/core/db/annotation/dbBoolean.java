/*
 * Field-only marker annotation with no elements. It is kept at runtime so that reflection can read
 * it.
 */
package ralvitor.core.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface dbBoolean {
}
