/*
 * Hands one remote user-list record (command 13) straight to a freshly created OmChatService, then
 * reads back the stored row for key "0_2" and checks it column by column.
 */
package privalia.outlookmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import service.OmChatService;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Test
    public void userListRecordLandsInItsColumns() {
        OmChatService service = Robolectric.buildService(OmChatService.class).create().get();
        // remote user list (13): status (5) and port (10) empty, mail and phone given
        service.process((short) 13, "PC2<D<K10.0.0.6<D<bob<D<Bob<D<Sales<D<<D<M<D<10:07 AM<D<6.0.53"
                + "<D<F<D<<D< hi there <D<0_2<D<bob@example.com<D<555-0102");
        Cursor user = ((MyApplication) service.getApplication()).getDataBaseAdapter().readUserFromKey("0_2");
        // moveToFirst is false when no row was stored under "0_2", so the test fails here before
        // any column is read.
        assertTrue(user.moveToFirst());
        // The record's "Sales" is expected lowercased as "sales", and " hi there " trimmed to "hi
        // there".
        String[][] expected = {{"hostName", "PC2"}, {"ipAddress", "K10.0.0.6"}, {"userName", "bob"},
            {"displayName", "Bob"}, {"groupName", "sales"}, {"statusMsg", ""}, {"gender", "M"},
            {"time", "10:07 AM"}, {"version", "6.0.53"}, {"personalMsg", "hi there"},
            {"mail", "bob@example.com"}, {"phoneNo", "555-0102"}, {"server", "true"}};
        for (String[] column : expected) {
            // The column name is the assertion message, so a failure names the column that
            // differs.
            assertEquals(column[0], column[1], user.getString(user.getColumnIndexOrThrow(column[0])));
        }
        user.close();
    }
}
