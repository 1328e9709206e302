/*
 * Small static view helpers: days in a zero-based month, a scale pulse animation, and API-level
 * checks that guard accessibility calls on older Android versions.
 */
package unnamed;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

public class ViewUtils {
    public static int daysInMonth(int month, int year)
    {
        // Months are zero-based as in Calendar, so 1 is February and 12 or -1 throw.
        switch (month)
        {
            default:
                throw new IllegalArgumentException("Invalid Month");
            case 0:
            case 2:
            case 4:
            case 6:
            case 7:
            case 9:
            case 11:
                return 31;

            // For example, 2024 gives 29, 1900 gives 28 and 2000 gives 29.
            case 1:
                // February has 29 days in a leap year: divisible by 4, but not by 100 unless by 400.
                return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;

            case 3:
            case 5:
            case 8:
            case 10:
                return 30;
        }
    }

    /**
     * Scales both axes from 1 to firstScale, then to secondScale, then back to 1. With 544 ms,
     * firstScale is reached at about 150 ms and secondScale at about 375 ms.
     */
    public static ObjectAnimator createPulseAnimation(View view, float firstScale, float secondScale)
    {
        final Keyframe kf0 = Keyframe.ofFloat(0.0F, 1.0F);
        final Keyframe kf1 = Keyframe.ofFloat(0.275F, firstScale);
        final Keyframe kf2 = Keyframe.ofFloat(0.69F, secondScale);
        final Keyframe kf3 = Keyframe.ofFloat(1.0F, 1.0F);
        final PropertyValuesHolder values[] = new PropertyValuesHolder[2];
        // The same four keyframes drive both axes, so the view scales evenly.
        values[0] = PropertyValuesHolder.ofKeyframe("scaleX", new Keyframe[] { kf0, kf1, kf2, kf3 });
        values[1] = PropertyValuesHolder.ofKeyframe("scaleY", new Keyframe[] { kf0, kf1, kf2, kf3 });
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, values);
        animator.setDuration(544L);
        return animator;
    }

    public static boolean isJellyBeanOrLater()
    {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isTouchExplorationOn(AccessibilityManager accessibilityManager)
    {
        // Below Ice Cream Sandwich, touch exploration is reported as off without asking the
        // manager.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            return accessibilityManager.isTouchExplorationEnabled();
        }else{
            return false;
        }

    }

    @SuppressLint("NewApi")
    public static void announceText(View view, CharSequence text)
    {
        // Announcing needs Jelly Bean or later; on older versions, or with a null view or text,
        // the call does nothing.
        if(isJellyBeanOrLater() && view != null && text != null)
        {
            view.announceForAccessibility(text);
        }
    }

}
