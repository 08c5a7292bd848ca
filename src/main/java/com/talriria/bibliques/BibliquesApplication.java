/*
 * Supplies WorkManager's configuration from the Application, naming the app's package as the
 * default process, which is the app's main process, where its work is scheduled.
 */
package com.talriria.bibliques;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * Gives WorkManager its configuration, so that WorkManager.getInstance initialises it on demand.
 */
public class BibliquesApplication extends Application implements Configuration.Provider {

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }
}
