// Stand-in for the cm.lib base activity (the library is not served here).
package cm.lib.tool

import androidx.appcompat.app.AppCompatActivity

open class CMBaseActivity : AppCompatActivity()
