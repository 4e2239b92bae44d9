/*
 * Every widget update, whatever its ids, only starts BatteryService with no extras;
 * BatteryServiceTest shows that a newly created widget then gets its battery picture.
 */
package com.soltatra.widget.batteryindicator.sexygirl;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The home-screen widget. BatteryService draws into every placed widget, so an update only starts
 * it.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        BatteryService.startBatteryService(context, null);
    }
}
