package com.cyvonia.cam.android.fecolibrary;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.fecolibrary.activity.BorrowHistoryFragmentActivity;
import com.cyvonia.cam.android.fecolibrary.activity.ISBNScanActivity;
import com.cyvonia.cam.android.fecolibrary.activity.LibInputActivity;
import com.cyvonia.cam.android.fecolibrary.activity.LibraryMainActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The library (workbench tile 59): the books from the stand-in, a book lent by its number typed on
 * the scan screen's input, a book whose copies are all lent refused with the server's reason, and a
 * lent book returned, then shown in the borrow history.
 */
public class LibraryTest extends AppTestBase {

    private LibraryMainActivity open() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, LibraryMainActivity.class);
        intent.putExtra("back", "工作");
        LibraryMainActivity lib = Robolectric.buildActivity(LibraryMainActivity.class, intent).setup().get();
        waitFor(() -> holdsText(lib.getWindow().getDecorView(), "Java编程思想"));
        return lib;
    }

    /** From the library screen: the lend (or return) button, the scan screen's input, the number, submit. */
    private LibInputActivity enter(LibraryMainActivity lib, int button, String isbn) {
        click(lib, button);
        ISBNScanActivity scan = next(lib);
        click(scan, R.id.tv_input);
        LibInputActivity input = next(scan);
        type(input, R.id.edt_name, isbn);
        click(input, R.id.btn_submit);
        return input;
    }

    /** The lendings of this book not yet returned. */
    private static List<JSONObject> lent(String isbn) {
        return server().store().where("booklends", l -> l.optString("isbn").equals(isbn) && l.optInt("state") == 1);
    }

    @Test
    public void bookLentByNumber() {
        JSONObject book = server().store().find("books", "isbn", "9787111213826");
        int inventory = book.optInt("inventory");
        enter(open(), R.id.lendLayout, "9787111213826");

        waitFor(() -> !lent("9787111213826").isEmpty());
        assertEquals("s2", lent("9787111213826").get(0).optString("staffid"));
        assertEquals(inventory - 1, book.optInt("inventory"));
        waitFor(() -> "借书成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bookAllLentOutRefused() {
        enter(open(), R.id.lendLayout, "9787544253994");

        waitFor(() -> "操作失败：这本书已全部借出".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(lent("9787544253994").isEmpty());
    }

    @Test
    public void lentBookReturnedAndInHistory() throws Exception {
        JSONObject lend = server().store().insert("booklends", new JSONObject().put("staffid", "s2")
                .put("isbn", "9787111213826").put("borrowdate", System.currentTimeMillis() - 86400000L)
                .put("returndate", 0).put("state", 1));
        LibraryMainActivity lib = open();
        enter(lib, R.id.returnLayout, "9787111213826");

        waitFor(() -> lend.optInt("state") == 0);
        waitFor(() -> "还书成功".equals(ShadowToast.getTextOfLatestToast()));

        click(lib, R.id.tv_history);
        BorrowHistoryFragmentActivity history = next(lib);
        waitFor(() -> holdsText(history.getWindow().getDecorView(), "Java编程思想"));
    }
}
