package cn.ad;

import android.app.NotificationManager;
import android.graphics.Bitmap;

/**
 * Holds the channel, id, texts, icon and manager for one local notification; the constructor sets
 * the title, description and icon.
 */
public class NotificationConfig {

    public String channelId = "custom";

    public int notificationId = 110;

    public String description = "蔬菜成熟了，快来收获吧~";

    public String title = "幸福菜市场";

    public Bitmap icon = null;

    public NotificationManager notificationManager;

    public NotificationConfig(String title, String description, Bitmap icon, boolean isNew) {
        this.icon = icon;
        this.description = description;
        this.title = title;
        // With isNew the id becomes 111 and the channel "custom111"; otherwise the defaults 110
        // and "custom" stay.
        if (isNew) {
            notificationId = 111;
            channelId = "custom" + notificationId;
        }
    }

}
