// For the stand-ins of Firebase, cloud services that can't be had here: their real clients find the application
// without being handed a Context (Firebase starts itself from a provider in its own manifest). The stand-ins ask
// the running process for it instead.
package stubs

import android.content.Context

internal fun applicationContext(): Context =
    Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
