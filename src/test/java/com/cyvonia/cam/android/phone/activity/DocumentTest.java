package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.YunFileAdapter;
import com.cyvonia.cam.android.phone.bean.FileBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Cloud documents: the cloud folder lists what the server holds for the signed-in staff only. */
public class DocumentTest extends AppTestBase {

    private static JSONObject file(String owner, String name) throws Exception {
        return new JSONObject().put("owner", owner).put("name", name).put("parent", "")
                .put("isfolder", false).put("isshare", false).put("size", 2048)
                .put("ossid", "oss-" + name).put("createtime", System.currentTimeMillis());
    }

    private static boolean shows(YunFileAdapter adapter, String name) {
        for (FileBean f : adapter.getList()) {
            if (name.equals(f.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void cloudFolderListsTheStaffsOwnFiles() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        signIn(STAFF, PASSWORD);
        JSONObject staff = server().store().find("staffs", "cellphone", STAFF);
        JSONObject other = server().store().find("staffs", "cellphone", MANAGER);
        String mine = "季度总结" + System.nanoTime() + ".docx";
        String theirs = "部门预算" + System.nanoTime() + ".xlsx";
        server().store().insert("diskfiles", file(staff.optString("id"), mine));
        server().store().insert("diskfiles", file(other.optString("id"), theirs));

        // the Me tab's cloud entry starts the documents screen with no extras
        DocumentActivity documents = Robolectric
                .buildActivity(DocumentActivity.class, new Intent(app, DocumentActivity.class)).setup().get();
        click(documents, R.id.doc_cloud_plate_layout);
        YunFileActivity cloud = next(documents);

        YunFileAdapter adapter = (YunFileAdapter) ((ListView) cloud.findViewById(R.id.yun_file_list)).getAdapter();
        waitFor(() -> shows(adapter, mine));
        assertTrue(shows(adapter, mine));
        assertFalse(shows(adapter, theirs));
    }
}
