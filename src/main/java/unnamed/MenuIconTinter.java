/*
 * Recolors a menu item's icon white in place; an item with no icon is left untouched.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.zalrorel.sc.mykad.R;

public class MenuIconTinter {
    public static void tintIcon(MenuItem item, Context ctx) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            // mutate gives this icon its own state, so the color filter does not recolor other
            // users of the same drawable. SRC_IN keeps the icon's shape through its alpha and
            // replaces its colors.
            icon.mutate().setColorFilter(ctx.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            item.setIcon(icon);
        }
    }
}
