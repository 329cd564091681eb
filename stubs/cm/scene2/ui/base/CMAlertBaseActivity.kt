// Stand-in for the scene library's alert page base (the library is not served here).
package cm.scene2.ui.base

import androidx.appcompat.app.AppCompatActivity

open class CMAlertBaseActivity : AppCompatActivity()
