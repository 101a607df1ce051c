package com.rentevel.crowdpark;

import com.parse.ParseTestHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's Application for tests: Robolectric creates one per test, while Parse's state lives
 * on, so the previous initialisation is undone before the app's own.
 */
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        ParseTestHelper.destroy();
        // A one second retry delay is set before the app's Parse set-up; goOffline can change it
        // later.
        ParseTestHelper.setRetryDelay(1000);
        super.onCreate();
    }
}
