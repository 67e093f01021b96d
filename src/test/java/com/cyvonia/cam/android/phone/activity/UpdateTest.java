package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.update.UpdateApkService;
import com.cyvonia.cam.android.phone.view.UpdateDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** About: a newer release on the server is offered, and its package is downloaded when the user agrees. */
public class UpdateTest extends AppTestBase {

    @Test
    public void newerReleaseIsOfferedAndItsPackageDownloaded() throws Exception {
        signIn(STAFF, PASSWORD);
        String pkg = "package-" + System.nanoTime();
        JSONObject release = server().store().insert("releases", new JSONObject()
                .put("versioncode", app.getVersionCode() + 1).put("versionname", "9.9.9")
                .put("immediate", 1).put("des", new JSONArray().put("考勤页面改进")).put("data", pkg));
        try {
            // the Me tab opens About with no extras
            AboutActivity about = Robolectric
                    .buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
            click(about, R.id.version_query);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                    && ShadowDialog.getLatestDialog().isShowing());

            Dialog offer = ShadowDialog.getLatestDialog();
            offer.findViewById(R.id.updatedialog_update).performClick();

            File apk = new File(UpdateApkService.getSaveFileName());
            waitFor(() -> apk.exists() && apk.length() == pkg.length());
            assertEquals(pkg, new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        } finally {
            server().store().remove("releases", release.optString("id"));
        }
    }
}
