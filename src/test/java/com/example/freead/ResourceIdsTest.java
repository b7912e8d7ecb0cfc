/*
 * Uses reflection over R's nested classes to check that each field whose id resolves in the
 * packaged resources resolves to an entry of the same name and type.
 */
package com.example.freead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every resource the packaged apk holds sits at the id R.java gives its name (public.xml pins them). */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void packagedResourcesHaveRJavaIds() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			// Skipped because styleable fields are attribute arrays and indexes, not resource ids.
			if (type.getSimpleName().equals("styleable")) continue;
			for (Field f : type.getFields()) {
				int id = f.getInt(null);
				String name;
				try {
					name = res.getResourceEntryName(id);
				} catch (Resources.NotFoundException absent) {
					// Ids that do not resolve are skipped rather than failed.
					continue;
				}
				// Entry names may hold dots that R writes as underscores, so "a.b" must match
				// field a_b.
				assertEquals(type.getSimpleName() + " " + f.getName(), f.getName(), name.replace('.', '_'));
				assertEquals(f.getName(), type.getSimpleName(), res.getResourceTypeName(id));
				found++;
			}
		}
		// Requiring more than 300 matches keeps a run that resolves almost nothing from passing.
		assertTrue("only " + found + " resources found", found > 300);
	}
}
