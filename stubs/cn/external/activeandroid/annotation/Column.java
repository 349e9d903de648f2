// Stands in for the ActiveAndroid ORM library (no registry serves it): marks a Model field stored in a column.
package cn.external.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	String name();

	/** A row saved with the value of a unique column already present replaces the old row. */
	boolean unique() default false;
}
