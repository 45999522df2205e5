package compat.core.app;

import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

/** Writes a notification action into a Bundle, as the car extensions keep them. */
public final class ActionBundler {
    private ActionBundler() {
    }

    public static Bundle toBundle(NotificationBuilder.Action action) {
        Bundle bundle = new Bundle();
        IconCompat icon = action.icon;
        bundle.putInt("icon", icon != null && icon.getType() == IconCompat.TYPE_RESOURCE ? icon.getResId() : 0);
        bundle.putCharSequence("title", action.title);
        bundle.putParcelable("actionIntent", action.actionIntent);
        return bundle;
    }
}
