/*
 * Holds a notification's settings in public mutable fields that callers assign directly and later
 * read one by one; there are no setters or checks. ActionBundler.toBundle reads an Action's icon,
 * title and intent to fill a Bundle. The three lists start empty rather than null, while extras,
 * largeIcon and contentIntent stay null until assigned.
 */
package compat.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;

/**
 * The state of a notification being built, read field by field when the platform notification is
 * made from it.
 */
public class NotificationBuilder {
    public Context context;
    public String channelId;
    /**
     * The platform Notification starts blank apart from when, which the constructor sets to the
     * creation time in epoch milliseconds.
     */
    public Notification notification = new Notification();
    public Bitmap largeIcon;
    public PendingIntent contentIntent;
    public int priority;
    public ArrayList<Action> actions = new ArrayList<>();
    public ArrayList<Action> invisibleActions = new ArrayList<>();
    public Bundle extras;
    /**
     * showWhen and allowSystemGeneratedContextualActions default to true; every other boolean and
     * int field starts at false or 0.
     */
    public boolean showWhen = true;
    public boolean localOnly;
    public int groupAlertBehavior;
    public int color;
    public int visibility;
    public ArrayList<String> people = new ArrayList<>();
    public int badgeIconType;
    public boolean allowSystemGeneratedContextualActions = true;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        notification.when = System.currentTimeMillis();
    }

    /** A button of the notification. */
    public static class Action {
        public IconCompat icon;
        public CharSequence title;
        public PendingIntent actionIntent;

        public Action(IconCompat icon, CharSequence title, PendingIntent actionIntent) {
            this.icon = icon;
            this.title = title;
            this.actionIntent = actionIntent;
        }
    }
}
