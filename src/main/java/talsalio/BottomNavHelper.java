/*
 * Turns off the shifting behaviour of a design-support bottom navigation bar by writing a private
 * field through reflection, then resets each item so the change shows. It assumes the bar's first
 * child is its menu view and that this view declares a field named mShiftingMode; if that field is
 * absent or can't be written, an error is logged and the items are left untouched.
 */
package talsalio;

import android.annotation.SuppressLint;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.Log;

import java.lang.reflect.Field;

class BottomNavHelper {

    @SuppressLint("RestrictedApi")
    static void disableShiftMode(BottomNavigationView view) {

        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);

        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);

            for (int i = 0; i < menuView.getChildCount(); i++) {

                // The cast assumes every child of the menu view is an item view.
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShiftingMode(false);
                // set once again checked value, so view will be updated
                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {

            Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field");
        } catch (IllegalAccessException e) {

            Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
        }
    }
}
