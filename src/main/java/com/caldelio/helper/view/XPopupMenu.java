/*
 * Builds a PopupMenu in a fluent chain: layout anchors it on a view and inflates a menu resource,
 * click sets the item listener, show displays it and close dismisses and drops it. layout creates
 * nothing when the anchor's context does not lead to a live Activity, and the later calls then do
 * nothing.
 */
package com.caldelio.helper.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import java.lang.reflect.Method;

public class XPopupMenu {

    private PopupMenu popupMenu;

    public static XPopupMenu newInstance() {
        return new XPopupMenu();
    }

    public XPopupMenu layout(View anchor, int menuId) {
        final Activity activity = getActivityFromContext(anchor.getContext());
        // Returning early leaves any menu from an earlier layout call in place.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return this;
        }
        popupMenu = new PopupMenu(activity, anchor);
        final MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(menuId, popupMenu.getMenu());
        return this;
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it finds an Activity; a chain
     * that ends in a context that is not a wrapper gives null.
     */
    private Activity getActivityFromContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return ((Activity) context);
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public XPopupMenu click(PopupMenu.OnMenuItemClickListener listener) {
        if (popupMenu != null) {
            popupMenu.setOnMenuItemClickListener(listener);
        }
        return this;
    }

    public XPopupMenu show() {
        if (popupMenu == null) {
            return this;
        }
        // Errors from show are printed and not thrown, so the chain keeps going.
        try {
            popupMenu.show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return this;
    }
    /**
     * Calls the hidden setOptionalIconsVisible method by reflection so menu items show their
     * icons; it needs a menu from layout, and any failure, including a null menu, is printed.
     */
    public void setIconEnable() {
        try {
            Class<?> clazz = Class.forName("com.android.internal.view.menu.MenuBuilder");
            @SuppressLint("DiscouragedPrivateApi") Method m = clazz.getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            m.setAccessible(true);
            m.invoke(popupMenu.getMenu(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void close() {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        // Cleared even when no menu existed, so a later show does nothing until layout runs again.
        popupMenu = null;
    }

    /**
     * Null before a successful layout and after close.
     */
    public PopupMenu getMenu() {
        return popupMenu;
    }
}
