/*
 * Item-touch callback for a RecyclerView whose holders are
 * NotificationAdapter.NotificationViewHolder. While an item is dragged or swiped, it moves only
 * the holder's foreground layout and lifts it above the other children. When the interaction ends,
 * clearView restores both the position and the elevation. Completed swipes are forwarded to a
 * SwipeListener together with the adapter position, and relative start/end direction flags are
 * converted to left/right for the layout direction.
 */
package app.util;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.velrivio.NotificationAdapter;

import com.amgeneral.amassurance.R;

import androidx.core.view.ViewCompat;

public class ElevationTouchCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Receives every completed swipe; it must be non-null or onSwiped throws.
     */
    public SwipeListener callback;

    public ElevationTouchCallback(int dragDirs, int swipeDirs, SwipeListener callback) {
        super(dragDirs, swipeDirs);
        this.callback = callback;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Accepts every drag target without changing the adapter.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while adapter updates are
        // pending, and that value is passed on unchanged.
        callback.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Any holder of another type throws ClassCastException here and in onChildDraw.
        View foreground = ((NotificationAdapter.NotificationViewHolder)viewHolder).foregroundLayout;
        Object tag = foreground.getTag(R.id.item_touch_helper_previous_elevation);
        // Restores the elevation saved by onChildDraw. The tag is then cleared, so the next drag
        // saves a fresh value.
        if (tag instanceof Float) {
            ViewCompat.setElevation(foreground, (float) tag);
        }
        foreground.setTag(R.id.item_touch_helper_previous_elevation, null);
        foreground.setTranslationX(0);
        foreground.setTranslationY(0);
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // relative (start/end) direction flags of all action states
        int masked = flags & 0x303030;
        if (masked != 0) {
            // ItemTouchHelper packs 8 bits per action state, with START = LEFT << 2 and END =
            // RIGHT << 2. In LTR, a shift right by 2 turns START into LEFT and END into RIGHT. In
            // RTL, a shift by 1 turns START into RIGHT, while END lands on the START bit and a
            // further shift by 2 makes it LEFT. Example: END (32) in RTL becomes 16, then 4, which
            // is LEFT.
            int swipeFlags = flags & ~masked;
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                swipeFlags |= masked >> 2;
            } else {
                swipeFlags |= (masked >> 1) & ~0x303030;
                swipeFlags |= ((masked >> 1) & 0x303030) >> 2;
            }
            return swipeFlags;
        } else {
            return flags;
        }
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX,
                            float dY, int actionState, boolean isCurrentlyActive) {
        View foreground = ((NotificationAdapter.NotificationViewHolder)viewHolder).foregroundLayout;
        if (isCurrentlyActive) {
            Object originalElevation = foreground.getTag(R.id.item_touch_helper_previous_elevation);
            // The original elevation is saved only on the first active frame; a set tag marks the
            // item as already lifted.
            if (originalElevation == null) {
                originalElevation = ViewCompat.getElevation(foreground);

                // Find max elevation of the other children
                final int itemViewCount = recyclerView.getChildCount();
                float max = 0;

                for (int i = 0; i < itemViewCount; i++) {
                    final View child = recyclerView.getChildAt(i);
                    if (child == foreground) {
                        continue;
                    }
                    final float elevation = ViewCompat.getElevation(child);

                    if (elevation > max) {
                        max = elevation;
                    }
                }

                // Example: other children at elevations 2 and 4 put the foreground at 5, so it
                // draws above them.
                float newElevation = 1f + max;
                ViewCompat.setElevation(foreground, newElevation);
                foreground.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
            }
        }

        // Applied on every frame, including the settling animation after release, and only to the
        // foreground layout, not the item view.
        foreground.setTranslationX(dX);
        foreground.setTranslationY(dY);
    }

    /***
     * Swipe Listener Interface
     */
    public interface SwipeListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
