package d0;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class f_2 extends Drawable.ConstantState {
    public int a;
    public Drawable.ConstantState b;
    public ColorStateList c = null;
    public PorterDuff.Mode d_3 = d.h;

    /**
     * With a null state the fields keep their defaults. Otherwise b and c are shared with the
     * given state, not copied.
     */
    public f_2(f_2 state) {
        if (state != null) {
            this.a = state.a;
            this.b = state.b;
            this.c = state.c;
            this.d_3 = state.d_3;
        }
    }

    @Override
    public Drawable newDrawable() {
        return new e_2(this, null);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        return new e_2(this, res);
    }

    @Override
    public int getChangingConfigurations() {
        int i = this.a;
        Drawable.ConstantState constantState = this.b;
        // Combines this state's own flags with those of b. For example, a = 0x1 and b reporting
        // 0x200 give 0x201.
        return i | (constantState != null ? constantState.getChangingConfigurations() : 0);
    }
}
