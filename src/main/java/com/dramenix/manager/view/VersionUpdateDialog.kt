/*
 * A version update dialog that cannot be cancelled. It shows the update notes and downloads and
 * installs a package on demand. constraintUpdate controls closing. A value of 2 hides the close
 * button. Only 1 gives it a dismiss action. Pressing update hides both buttons and shows a
 * progress area. The download then runs on a new thread, and every UI change is posted back
 * through the activity. Success opens the installer for the downloaded file.
 */
package com.dramenix.manager.view

import android.app.Activity
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dramenix.manager.R
import com.dramenix.manager.bean.UpdateConfig
import com.dramenix.manager.utils.DisplayUtils
import com.dramenix.manager.utils.InstallUtil
import com.dramenix.manager.utils.DrameNixUtils
import java.io.File

/**
 * 版本更新弹窗
 */
class VersionUpdateDialog(private val updateConfig: UpdateConfig) : BaseDialogFragment(R.layout.dialog_version_update) {

    override fun initView(view: View) {
        isCancelable = false
        val closeBtn = view.findViewById<ImageView>(R.id.close_iv)
        // Any value other than 2 leaves the close button visible.
        closeBtn.visibility = if (updateConfig.constraintUpdate == 2) View.GONE else View.VISIBLE
        val updateBtn = view.findViewById<Button>(R.id.update_btn)
        val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
        val progressTv = view.findViewById<TextView>(R.id.progress_tv)
        DrameNixUtils.setViewClickEvent(updateBtn, {
            // The close button is hidden once the download starts, so even an optional update
            // cannot be closed while it downloads.
            closeBtn.visibility = View.GONE
            updateBtn.visibility = View.GONE
            view.findViewById<ConstraintLayout>(R.id.progress_layout).visibility = View.VISIBLE
            // The download runs off the main thread, so the listener callbacks cannot touch views
            // directly and post through runOnUiThread.
            Thread {
                try {
                    InstallUtil.downloadApk(context, updateConfig.downloadUrl, object : InstallUtil.OnDownloadListener {
                        override fun onDownloadSuccess(file: File) {
                            // If the fragment has left its activity, activity is null and the
                            // install step is skipped.
                            activity?.runOnUiThread { InstallUtil.installApk(activity as Activity, file.absolutePath) }
                        }

                        override fun onDownloading(progress: Int) {
                            activity?.runOnUiThread {
                                progressBar.progress = progress
                                // A progress value of 45 sets the bar to 45 and puts the number
                                // followed by a percent sign into the label.
                                progressTv.text = "版本下载中" + progress + "%"
                            }

                        }

                        override fun onDownloadFailed() {
                        }
                    })
                } catch (e: Exception) {
                    // Only exceptions thrown out of downloadApk on this thread reach this handler,
                    // and it closes the dialog on the UI thread.
                    activity?.runOnUiThread { dismiss() }
                }
            }.start()
        })
        // The close action is attached only for value 1. Pressing close at that value simply
        // closes the dialog.
        if (updateConfig.constraintUpdate == 1) {
            DrameNixUtils.setViewClickEvent(closeBtn, { dismiss() })
        }
        val contentTv = view.findViewById<TextView>(R.id.content_tv)
        contentTv.text = updateConfig.updateContent
        // The scrolling movement method lets long update notes scroll inside the TextView.
        contentTv.movementMethod = ScrollingMovementMethod.getInstance()
    }

    override fun getDialogWidth(): Int {
        return DisplayUtils.dp2px(310f)
    }

}
