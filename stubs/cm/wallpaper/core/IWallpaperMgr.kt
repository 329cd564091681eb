// Stand-in for the wallpaper library (not served here): its page shows the preview, its button sets
// that picture as the wallpaper, and leaving the page hands on to the listener.
package cm.wallpaper.core

import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import cm.wallpaper.CMWallpaperFactory

interface IWallpaperMgrListener {
    fun onJump(context: Context)
    fun onSuccess()
}

interface IWallpaperMgr {
    fun isLiveWallpaperRunning(): Boolean
    fun setPreviewRes(res: Int)
    fun addListener(activity: Activity, listener: IWallpaperMgrListener?)
    fun startSetWallPage(activity: Activity)
}

class WallpaperMgr : IWallpaperMgr {
    var preview = 0
        private set
    var listener: IWallpaperMgrListener? = null

    override fun isLiveWallpaperRunning() = WallpaperManager.getInstance(CMWallpaperFactory.getApplication()).wallpaperInfo != null

    override fun setPreviewRes(res: Int) {
        preview = res
    }

    override fun addListener(activity: Activity, listener: IWallpaperMgrListener?) {
        this.listener = listener
    }

    override fun startSetWallPage(activity: Activity) = activity.startActivity(Intent(activity, WallpaperActivity::class.java))
}

class WallpaperActivity : Activity() {
    private val wallpaperMgr
        get() = CMWallpaperFactory.getInstance().createInstance(IWallpaperMgr::class.java) as WallpaperMgr

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preview = ImageView(this).apply { setImageResource(wallpaperMgr.preview) }
        val set = Button(this).apply {
            text = "设为壁纸"
            setOnClickListener {
                WallpaperManager.getInstance(this@WallpaperActivity)
                    .setBitmap(BitmapFactory.decodeResource(resources, wallpaperMgr.preview))
                wallpaperMgr.listener?.onSuccess()
                finish()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(set)
            addView(preview)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) wallpaperMgr.listener?.onJump(this)
    }
}
