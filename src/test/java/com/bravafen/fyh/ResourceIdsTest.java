/*
 * Reflects over the app's and the library's R classes and asks the Robolectric resource table to
 * name each int id. The resolved name must match the type class and field name. The lower bounds
 * on the counts stop the check from passing when nearly every id fails to resolve and is skipped.
 */
package com.bravafen.fyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The committed R.java ids must name the resources that res/ defines (public.xml pins them). */
public class ResourceIdsTest extends AppTestBase {

    @Test
    public void committedIdsNameTheirResources() throws Exception {
        int app = check(com.bravafen.fyh.R.class);
        int library = check(com.bravafen.library.R.class);
        assertTrue("checked " + app, app > 300);
        assertTrue("checked " + library, library > 30);
    }

    /** Checks every int of R's type classes that names a defined resource; returns their number. */
    private static int check(Class<?> r) throws IllegalAccessException {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : r.getClasses()) {
            for (Field field : type.getFields()) {
                // styleable holds attribute indexes and arrays rather than resource ids, so it is
                // skipped along with any non-int field.
                if (type.getSimpleName().equals("styleable") || field.getType() != int.class) {
                    continue;
                }
                String name;
                try {
                    name = res.getResourceName(field.getInt(null));
                } catch (Resources.NotFoundException e) {
                    continue;
                }
                // Both R classes are checked against this one app package prefix, so library
                // resources must also resolve under com.bravafen.fyh.
                String expected = "com.bravafen.fyh:" + type.getSimpleName() + "/" + field.getName();
                if (type.getSimpleName().equals("style")) {
                    // Style fields use underscores where resource names use dots, so both sides
                    // are normalised before they are compared.
                    assertEquals(expected.replace('.', '_'), name.replace('.', '_'));
                } else {
                    assertEquals(expected, name);
                }
                checked++;
            }
        }
        return checked;
    }
}
