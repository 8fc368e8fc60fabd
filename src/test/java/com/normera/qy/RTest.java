/*
 * Robolectric tests that walk the generated R class by reflection and check each resource against
 * the app's Resources. They confirm that ids name their resources and that strings, colours,
 * drawables and layouts all load. They also check theme window flags, custom attributes read
 * through styleable arrays, and the manifest label and icon. Each test builds its state from the
 * shared context and res, so test order does not matter.
 */
package com.normera.qy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    @Test
    public void everyIdNamesItsResourceAndNoneFollows() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            // Styleable holds int arrays and index constants, not resource ids, so getInt and the
            // name check do not apply to it.
            if (type == R.styleable.class) continue;
            // Tracks the highest id in this type, so last + 1 is the slot just past it; if the
            // highest is 0x7f0e0003, then 0x7f0e0004 must not resolve.
            int last = 0;
            for (Field f : type.getFields()) {
                int id = f.getInt(null);
                assertEquals("com.normera.qy:" + type.getSimpleName() + "/" + f.getName(), res.getResourceName(id));
                last = Math.max(last, id);
            }
            // getResourceName throws NotFoundException for an unknown id, so reaching fail means a
            // resource exists beyond the declared fields; fail's AssertionError is not caught
            // here.
            try {
                fail("extra resource " + res.getResourceName(last + 1));
            } catch (Resources.NotFoundException expected) {
            }
        }
    }

    @Test
    public void everyStringHasText() throws Exception {
        for (Field f : R.string.class.getFields()) {
            assertFalse(f.getName(), res.getString(f.getInt(null)).isEmpty());
        }
    }

    @Test
    public void everyColourResolves() throws Exception {
        for (Field f : R.color.class.getFields()) {
            // There is no assertion: an unresolved colour throws and fails the test.
            res.getColor(f.getInt(null), null);
        }
        // As an ARGB int, 0xFFFFFFFF is opaque white (-1).
        assertEquals(0xFFFFFFFF, res.getColor(R.color.qs_white, null));
    }

    @Test
    public void everyImageLoads() throws Exception {
        for (Field f : R.drawable.class.getFields()) {
            assertNotNull(f.getName(), res.getDrawable(f.getInt(null), null));
        }
        // The launcher icon is a mipmap, so the drawable loop does not cover it.
        assertNotNull(res.getDrawable(R.mipmap.ic_launcher, null));
    }

    @Test
    public void everyLayoutInflatesAndEveryIdIsAViewInOne() throws Exception {
        // Ids are collected across all layouts, so each id need appear in only one.
        Set<Integer> found = new HashSet<>();
        for (Field layout : R.layout.class.getFields()) {
            View root = LayoutInflater.from(context).inflate(layout.getInt(null), null);
            for (Field id : R.id.class.getFields()) {
                if (root.findViewById(id.getInt(null)) != null) found.add(id.getInt(null));
            }
        }
        for (Field id : R.id.class.getFields()) {
            assertTrue(id.getName(), found.contains(id.getInt(null)));
        }
    }

    @Test
    public void stylesGiveTheirParentsWindow() {
        assertTrue(flag(R.style.QSGame_Dialog, android.R.attr.windowIsFloating));
        assertTrue(flag(R.style.QSGame_AgeTips_Dialog, android.R.attr.windowIsFloating));
        assertTrue(flag(R.style.QSGame_Theme_FullScreen, android.R.attr.windowFullscreen));
        assertTrue(flag(R.style.QSGame_Theme_Translucent_FullScreen, android.R.attr.windowIsTranslucent));
        // The plain full-screen theme must not also pick up translucency.
        assertFalse(flag(R.style.QSGame_Theme_FullScreen, android.R.attr.windowIsTranslucent));
    }

    /**
     * Uses a fresh theme per call so styles from earlier checks do not stack; if the attribute is
     * absent, the default makes it read as false.
     */
    private boolean flag(int style, int attr) {
        Resources.Theme theme = res.newTheme();
        theme.applyStyle(style, true);
        TypedArray a = theme.obtainStyledAttributes(new int[] {attr});
        boolean value = a.getBoolean(0, false);
        a.recycle();
        return value;
    }

    @Test
    public void customAttributesReadThroughStyleable() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dotColor, "@color/qs_gold")
                .addAttribute(R.attr.delSrc, "@drawable/qs_delete")
                .build();
        // Styleable values are index constants into the obtained array, not resource ids.
        TypedArray dotted = context.obtainStyledAttributes(attrs, R.styleable.DottedLine);
        assertEquals(res.getColor(R.color.qs_gold, null), dotted.getColor(R.styleable.DottedLine_dotColor, 0));
        TypedArray delete = context.obtainStyledAttributes(attrs, R.styleable.ETWithDelete);
        assertEquals(R.drawable.qs_delete, delete.getResourceId(R.styleable.ETWithDelete_delSrc, 0));
    }

    @Test
    public void hostLoadsTheAppWithItsLabelAndIcon() {
        ApplicationInfo info = context.getApplicationInfo();
        assertEquals("com.normera.qy", context.getPackageName());
        // loadLabel resolves the manifest label through the package manager, so it must equal the
        // app_name string.
        assertEquals(res.getString(R.string.app_name), info.loadLabel(context.getPackageManager()).toString());
        assertEquals(R.mipmap.ic_launcher, info.icon);
    }
}
