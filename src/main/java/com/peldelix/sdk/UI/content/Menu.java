package com.peldelix.sdk.UI.content;

import android.content.Context;
import android.view.View;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.MenuRow;
import com.peldelix.sdk.strings.StringsResource;

/**
 * The social bar's menu: one row per page. A tap replaces the bar's pages with a new instance of
 * the row's page and hides the menu.
 */
public class Menu extends ContentView {
    /**
     * Builds the page a row opens.
     */
    public interface Page {
        ContentView create(Context context);
    }

    // Row icons, one solid shape each.
    private static final String ICON_ACTIVITY = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAASklEQVR42mP4//8/Ay0xsQpxAYosIBWQZAG5gCgLKAV4LaAWwGoBtcEws4BWYNSCkWTBaEYjygKaF3Z0Ka7pUuHQpcqkS6VPFQwA1Zg4OW6Y0BQAAAAASUVORK5CYII=";
    private static final String ICON_CHAT = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAM0lEQVR42mNgGAWDDvynENDUcIKWjFowasGoBXSwgOZFBT6LaFro0bRUpWmxPVp5DQ8AANHedLb0ydtWAAAAAElFTkSuQmCC";
    private static final String ICON_LEADERBOARDS = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAKklEQVR42mP4//8/Ay0xAz0toDYYtWDUglELRi0YtWDUglELyLNgaLYqADk3SCnN9SYqAAAAAElFTkSuQmCC";
    private static final String ICON_ACHIEVEMENTS = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAXElEQVR42r2VSQoAIAzE+v9P15MHxaVrAj1KQO2MqKp0jvfApEWwUyq4USL4kRJYCQm8uARRTIIsT0EVR0E1i6ALTtB+RcgjI98UWTQkKpCwQ+IaKRykMpHSD80A6rPAohk1M8UAAAAASUVORK5CYII=";
    private static final String ICON_NOTIFICATIONS = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAR0lEQVR42mNgGAXUAP/ny/zHhmlmMFUsItZwsiwh1XCSLCHXcKItoakFlBpO0JJRC0aABUM/H9ClqKBLYUeX4pouFc4oAAEAMFa5H9sVu5YAAAAASUVORK5CYII=";
    private static final String ICON_APPS_FOR_YOU = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAMAAADXqc3KAAAABlBMVEUAAAD///+l2Z/dAAAAAnRSTlMA/1uRIrUAAAA/SURBVHjapdHBCQAgDARBp/+mbeAWBPN0ICaXc36Ket/CFrawhS1sYQtbCEnIVv15j9sLdiQdYsfeh+rTPtYFBDcA3W6GWVAAAAAASUVORK5CYII=";
    private static final String ICON_SETTINGS = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAQklEQVR42mP4//8/Ay0xw4izAAaGpgXoYGhZgAsMDQsIgcFtAbFgcFpAKhhcFpALBocFlIKBtYBaYGAsoDYYJpU+AG1vgOLuzya2AAAAAElFTkSuQmCC";

    public Menu(Context context) {
        super(context);

        setTitle(StringsResource.getInstance().get("MenuTitle"));
        setBackgroundColor(0xFF252525);

        addRow("MenuItemActivity", ICON_ACTIVITY, Discussions::new);
        addRow("MenuItemChat", ICON_CHAT, ChatList::new);
        addRow("MenuItemLeaderboards", ICON_LEADERBOARDS, Leaderboards::new);
        addRow("MenuItemAchievmenets", ICON_ACHIEVEMENTS, Achievements::new);
        addRow("NotificationTitle", ICON_NOTIFICATIONS, Notifications::new);
        addRow("MenuItemAppsForYou", ICON_APPS_FOR_YOU, AppWall::new);
        addRow("MenuItemSettings", ICON_SETTINGS, Settings::new);
    }

    /**
     * Appends a row.
     *
     * @param titleKey a StringsResource key
     * @param icon     a Base64 PNG
     * @param page     builds the page the row opens
     */
    public MenuRow addRow(String titleKey, String icon, final Page page) {
        MenuRow row = new MenuRow(getContext());
        row.setTitle(StringsResource.getInstance().get(titleKey));
        row.setIcon(icon);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                show(page.create(getContext()));
            }
        });
        addScrollingView(row);
        return row;
    }

    /**
     * Makes the page the bar's only page and hides the menu.
     */
    public void show(ContentView page) {
        getScreen().showContentView(page);
    }
}
