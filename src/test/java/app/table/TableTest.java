/*
 * Builds a tiny little-endian buffer holding a vtable at 0 and a table at 8. It then checks that
 * Table.getFieldOffset resolves a present field through the vtable and returns 0 for a slot past
 * the vtable's length. It also checks that creating a Table leaves the shared AppUtils instance
 * unchanged.
 */
package app.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.core.AppUtils;

public class TableTest {

    @Test
    public void readsFieldOffsetsFromTheVtable() {
        ByteBuffer buffer = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(0, (short) 6);  // vtable: its own length, the table size, field 0
        buffer.putShort(2, (short) 8);
        buffer.putShort(4, (short) 4);
        buffer.putInt(8, 8);            // table at 8: the distance back to its vtable
        buffer.putInt(12, 42);          // field 0
        Table table = new Table();
        table.initWith(8, buffer);
        // Vtable slot 4 holds 4, so the field is read at 8 + 4 = 12, where 42 was stored.
        assertEquals(42, buffer.getInt(8 + table.getFieldOffset(4)));
        // Offset 6 equals the vtable length of 6, so the slot lies outside the vtable and yields
        // 0.
        assertEquals(0, table.getFieldOffset(6));

        AppUtils shared = AppUtils.instance;
        new Table();
        assertSame(shared, AppUtils.instance);
    }
}
