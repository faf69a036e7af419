/*
 * Finds every screen by scanning the source files in each package directory for the first R.layout
 * reference. It then launches each screen with Robolectric and checks that the content view holds
 * one child of the same class as that layout's inflated root. The count is fixed at 30, so adding
 * or removing a screen fails the test until the number is updated.
 */
package com.talmebex.driver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Each screen class with the layout that its onCreate names, read from its source. */
    static List<Object[]> screens() throws IOException {
        List<Object[]> out = new ArrayList<>();
        Pattern layout = Pattern.compile("R\\.layout\\.(\\w+)");
        // The path is relative to the test run's working directory; only one level of
        // subdirectories is scanned.
        File[] pkgs = new File("src/main/java/com/talmebex/driver").listFiles(File::isDirectory);
        for (File pkg : pkgs) {
            for (File f : pkg.listFiles()) {
                // Only the first layout reference in a file counts, and the class name is built
                // from the directory and file names.
                Matcher m = layout.matcher(new String(Files.readAllBytes(f.toPath())));
                if (m.find()) {
                    String cls = "com.talmebex.driver." + pkg.getName() + "." + f.getName().replace(".java", "");
                    out.add(new Object[] {cls, m.group(1)});
                }
            }
        }
        return out;
    }

    @Test
    public void everyScreenShowsItsLayout() throws Exception {
        List<Object[]> screens = screens();
        assertEquals(30, screens.size());
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName((String) s[0]);
            Activity activity = Robolectric.buildActivity(cls).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The layout id is read from R.layout by reflection, using the name found in the
            // source.
            int id = R.layout.class.getField((String) s[1]).getInt(null);
            View expected = LayoutInflater.from(activity).inflate(id, null);
            String name = (String) s[0];
            assertEquals(name, 1, content.getChildCount());
            // Only the root view classes are compared, not the whole view tree.
            assertEquals(name, expected.getClass(), content.getChildAt(0).getClass());
        }
    }
}
