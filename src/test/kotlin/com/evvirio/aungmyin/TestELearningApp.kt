package com.evvirio.aungmyin

/**
 * Robolectric's stand-in for ELearningApp in tests (it picks "Test" + the manifest's application
 * class): starts the backend stand-in before any of the app's code reads the base URL.
 */
class TestELearningApp : ELearningApp() {
    override fun onCreate() {
        TestBackend.server
        super.onCreate()
    }
}
