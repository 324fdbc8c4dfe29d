/*
 * Resolves the ids held in BackupStringIds, BackupIconIds and AutoStartResources under the "ru"
 * qualifier, to confirm that each one points to a resource of the expected kind. The plurals are
 * read with counts that fall in different Russian plural categories, the message string with its
 * two format arguments, and the icon id by inflating it into a LinearLayout, which throws if the
 * id is not a layout.
 */
package com.lorsalin.Dewdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.LinearLayout;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.autostart.AutoStartResources;
import app.backup2.BackupIconIds;
import app.backup2.BackupStringIds;

/** The pinned ids name the resources the build gives them (read under Russian plural rules). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "ru")
public class ResourceIdsTest {

    @Test
    public void pinnedIdsResolveToTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Under Russian plural rules 2 falls in the "few" category and 15 in "many"; each count is
        // passed both as the quantity and as the format argument.
        assertEquals("2 часа", res.getQuantityString(BackupStringIds.backupTitle, 2, 2));
        assertEquals("15 минут", res.getQuantityString(BackupStringIds.backupMessage, 15, 15));
        assertTrue(res.getString(AutoStartResources.messageResId, "Dewdrop", "Xiaomi").contains("Xiaomi"));
        LinearLayout root = new LinearLayout(RuntimeEnvironment.getApplication());
        // Attaching to root is enough: inflate throws if the id is not a layout.
        LayoutInflater.from(root.getContext()).inflate(BackupIconIds.backupIcon, root, true);
    }
}
