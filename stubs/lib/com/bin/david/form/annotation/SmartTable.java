// Stand-in for SmartTable (com.bin.david.form), which no registry serves: only the members this SDK calls.
package com.bin.david.form.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a row class for {@link com.bin.david.form.core.SmartTable#setData}; name is the table's name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SmartTable {
    String name() default "";
}
