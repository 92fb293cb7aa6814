/*
 * Reads a table from a buffer. initWith finds the table's vtable and its length, and
 * getFieldOffset then reads per-field offsets from that vtable. Building a Table also creates the
 * shared AppUtils instance if none exists.
 */
package app.table;

import java.nio.ByteBuffer;

import app.core.AppUtils;

public class Table {

    public int position;
    public int vtableOffset;
    public int vtableLength;
    public ByteBuffer buffer;

    public Table() {

        if ( AppUtils.instance != null ) return;
        else {
            AppUtils.instance = new AppUtils();
        }
    }

    public int getFieldOffset( int field) {

        // field is a byte offset into the vtable; offsets at or past its length give 0.
        return field < this.vtableLength ? this.buffer.getShort(this.vtableOffset + field) : 0;
    }

    public void initWith( int position, ByteBuffer buffer) {

        this.buffer = buffer;

        if (buffer != null) {
            this.position = position;
            // The int stored at the table position is subtracted from it: position 100 holding 12
            // puts the vtable at 88.
            this.vtableOffset = this.position - buffer.getInt(this.position);
            this.vtableLength = this.buffer.getShort(vtableOffset);
        } else {
            // With no buffer the length is 0, so any non-negative field gives 0 without touching a
            // buffer.
            this.position = 0;
            this.vtableOffset = 0;
            this.vtableLength = 0;
        }

    }

}
