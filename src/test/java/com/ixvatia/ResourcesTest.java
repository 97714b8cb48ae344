/*
 * Checks that the R class compiled into the tests agrees with the resource table Robolectric
 * loads. Each R field that resolves by name must have the same id. Each field that does not
 * resolve must not be referenced from any source whose class was built. Sources are scanned as
 * text with a regular expression, then the nested R classes are walked by reflection.
 */
package com.ixvatia;

import android.content.res.Resources;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.ixvatia.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ResourcesTest {

	/** Each R.java name that is packaged has R.java's id; each one the built code names is packaged. */
	@Test
	public void packagedIdsAreRJavas() throws Exception {
		Set<String> used = new HashSet<String>();
		// Both source roots are scanned, and a file counts only if its class was built.
		for (String dir : new String[] { "src/main/java", "stubs/main/java" }) {
			try (Stream<Path> walk = Files.walk(Paths.get(dir))) {
				for (Iterator<Path> it = walk.iterator(); it.hasNext();) {
					Path source = it.next();
					// Maps a/b/Foo.java to a/b/Foo.class relative to the root, so it can be
					// checked against target/classes.
					String built = Paths.get(dir).relativize(source).toString().replaceAll("\\.java$", ".class");
					if (built.endsWith(".class") && new File("target/classes", built).exists()) { // not kept out of the build
						// The lookbehind skips R. that follows a word character or a dot, such as
						// android.R.id or MyR.id; R.id.btnSend records "id.btnSend".
						Matcher m = Pattern.compile("(?<![\\w.])R\\.(\\w+\\.\\w+)")
								.matcher(new String(Files.readAllBytes(source), "UTF-8"));
						while (m.find()) {
							used.add(m.group(1));
						}
					}
				}
			}
		}
		Resources res = AppStart.startApplication().getResources();
		for (Class<?> type : R.class.getClasses()) {
			String t = type.getSimpleName();
			// styleable fields hold attribute arrays and indexes rather than ids, so none are
			// checked.
			for (Field f : type == R.styleable.class ? new Field[0] : type.getFields()) {
				// aapt names style DialogText.Title as R.style.DialogText_Title
				int id = res.getIdentifier(t.equals("style") ? f.getName().replace('_', '.') : f.getName(), t,
						"com.ixvatia");
				// getIdentifier returns 0 for a name the resource table does not have.
				if (id != 0) {
					assertEquals(t + "/" + f.getName(), f.getInt(null), id);
				} else {
					// A name missing from the table passes only if no built source refers to it.
					assertFalse("not packaged: " + t + "/" + f.getName(), used.contains(t + "." + f.getName()));
				}
			}
		}
	}
}
