/*
 * Application subclass that lazily builds a single Google Analytics tracker from the
 * R.xml.app_tracker configuration and returns that same instance on every call.
 */
package tube.video.downloader.rapido;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    private Tracker tracker;


    /**
     * Synchronized so that two threads calling at first use cannot both see null and create two
     * trackers.
     */
    synchronized public Tracker getTracker() {

        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.app_tracker);
        }

        return tracker;
    }

}
