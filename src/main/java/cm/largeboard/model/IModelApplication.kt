/*
 * A hook that is called with the application when it is created.
 */
package cm.largeboard.model

import android.app.Application

interface IModelApplication {
    fun onApplicationCreate(app: Application)
}
