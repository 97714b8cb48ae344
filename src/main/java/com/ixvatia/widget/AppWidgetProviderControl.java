/*
 * Keeps a home-screen widget's logo wired to open the main Wi-Fi activity. Every broadcast goes
 * through the base dispatch first. Then, if the launcher hosts at least one instance of this
 * provider, a fresh RemoteViews with a click PendingIntent is built. It is pushed to all instances
 * at once through a lazily cached ComponentName and AppWidgetManager.
 */
package com.ixvatia.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixvatia.R;
import com.ixvatia.WIFIMainActivity;

public class AppWidgetProviderControl extends AppWidgetProvider {
    private static final String TAG = AppWidgetProviderControl.class.getSimpleName();
    
    /**
     * Set on first use by updateWidget together with mWidgetMgr; both point at this provider
     * class, so every placed instance is updated together.
     */
    private ComponentName mCompoName;
    private AppWidgetManager mWidgetMgr;
    
 
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base call routes standard widget actions to onUpdate and the other callbacks before
        // the views are rebuilt below.
        super.onReceive(context, intent);
        if(context != null && intent != null && isWidgetInLaucher(context)){
            updteRemoteViews(context);
        }
    }
 
    private void updteRemoteViews(Context context){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widget_layout);
        Intent mainIntent = new Intent(context, WIFIMainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every rebuild reuse one PendingIntent for
        // this intent rather than adding new ones.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_logo, pendingIntent);
        updateWidget(context, remoteViews);
    }

    private void updateWidget(Context context, RemoteViews remoteViews){
        if(mCompoName == null){
            mCompoName = new ComponentName(context, AppWidgetProviderControl.class);
        }
        try{
            if(mWidgetMgr == null){
                mWidgetMgr = AppWidgetManager.getInstance(context);
            }
            // Updating by ComponentName replaces the views of every placed instance of this
            // provider, not a single widget id.
            mWidgetMgr.updateAppWidget(mCompoName, remoteViews);
        }catch(Exception e){
        }
    }
 
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
 
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }
 
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }
 
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }
 
    private boolean isWidgetInLaucher(Context context) {
        boolean isWidget = false;
        ComponentName mWidget;
        AppWidgetManager appWidgetManager;
        try
        {
             mWidget = new ComponentName(context,AppWidgetProviderControl.class);
             appWidgetManager = AppWidgetManager.getInstance(context);
        }
        catch (Throwable e)
        {
            return false;
        }
        // A non-empty id array means at least one instance is placed; null or empty yields false,
        // so onReceive pushes no views.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(mWidget);
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            isWidget = true;
        }
        return isWidget;
    }
}
