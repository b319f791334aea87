/*
 * Base activity that screens can extend. On creation it makes the status bar transparent with dark
 * icons, fetches SharedViewModel through the App's provider and adds NetworkStateManager as an
 * observer of this activity's lifecycle. It also listens for the "ev_logout" event and finishes
 * itself when one arrives. The title and right-text helpers look up fixed view ids, so the
 * subclass must set a layout containing those ids before calling them.
 */
package com.dramenix.manager.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.activity.UnLoginActivity
import com.dramenix.manager.network.NetworkStateManager
import com.dramenix.manager.others.App
import com.dramenix.manager.utils.BarUtils
import com.dramenix.manager.utils.DrameNixUtils

open class BaseActivity : AppCompatActivity() {
    protected lateinit var mSharedViewModel: SharedViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)

        mSharedViewModel = getAppViewModelProvider()[SharedViewModel::class.java]
        lifecycle.addObserver(NetworkStateManager.instance)

        // When "ev_logout" fires, every open activity built on this class finishes, except
        // UnLoginActivity, which returns early and stays open.
        LiveEventBus.get<Any>("ev_logout").observe(this) {
            if (this is UnLoginActivity) {
                return@observe
            }
            finish()
        }
    }

    /**
     * When isFirst is true, the title bar also gets a top margin equal to the status bar height,
     * because the bar is transparent, and the back icon is wired up. Pass false on later calls to
     * change only the text.
     */
    fun setTitle(title: String, isFirst : Boolean = true) {
        findViewById<TextView>(R.id.title_tv).text = title
        if (isFirst) {
            val titleLayout = findViewById<ConstraintLayout>(R.id.title_layout)
            val titleLayoutParams = titleLayout.layoutParams
            // The margin is set only when the title layout's parent is a ConstraintLayout;
            // otherwise this step is skipped.
            if (titleLayoutParams is ConstraintLayout.LayoutParams) {
                titleLayoutParams.topMargin = BarUtils.getStatusBarHeight()
            }
            val backIv = findViewById<ImageView>(R.id.back_iv)
            backIv.setOnClickListener {
                onBackClick()
            }
        }
    }

    fun setRightText(text: String, clickListener: View.OnClickListener? = null) {
        val rightTv = findViewById<TextView>(R.id.right_tv)
        rightTv.text = text
        // A null listener leaves any click handler already set on the right text untouched.
        clickListener?.let {
            DrameNixUtils.setViewClickEvent(rightTv, it)
        }

    }

    protected fun onBackClick() {
        // The back icon goes through onBackPressed, so a subclass that overrides back handling
        // also covers the icon.
        onBackPressed()
    }

    fun showShortToast(text: String?) {
        DrameNixUtils.showToast(applicationContext, text)
    }

    protected fun getAppViewModelProvider(): ViewModelProvider {
        return (applicationContext as App).getAppViewModelProvider(this)
    }

    /**
     * The ViewModels from this provider are scoped to the given activity rather than the app.
     */
    protected fun getActivityViewModelProvider(activity: AppCompatActivity): ViewModelProvider {
        return ViewModelProvider(activity, activity.defaultViewModelProviderFactory)
    }
}
