// Stand-in for SmartTable (com.bin.david.form), which no registry serves: only the members this SDK calls.
package com.bin.david.form.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes a field of a row class a column: {@code name} is its title, {@code id} its order (ascending) and
 * {@link com.bin.david.form.data.column.Column#getId()}, {@code fixed} keeps it in view while the table
 * scrolls sideways. The target is FIELD so that Kotlin puts it on a property's backing field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SmartColumn {
    int id() default 0;

    String name() default "";

    boolean fixed() default false;
}
