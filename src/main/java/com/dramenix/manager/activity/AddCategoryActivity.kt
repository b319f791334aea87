/*
 * Lets the user pick an icon, enter a name and add a category. Icon groups are loaded through
 * CustomCategoryViewModel and shown in the list. The chosen icon arrives on the LiveEventBus key
 * "ev_category_selected", is kept in currentCategory and is drawn into icon_iv with Coil.
 * Submitting sends the icon id, the name and the intent's "type" extra to AddCategoryViewModel. On
 * success the new BillCategory is posted on "ev_add_category" and the screen closes.
 */
package com.dramenix.manager.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.adapter.AddCategoryAdapter
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.BillCategory
import com.dramenix.manager.bean.CustomCategory
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.bean.IconCategory
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.viewmodel.AddCategoryViewModel
import com.dramenix.manager.viewmodel.CustomCategoryViewModel

class AddCategoryActivity : BaseActivity() {

    private val customCategoryViewModel: CustomCategoryViewModel by viewModels()
    private val addCategoryViewModel: AddCategoryViewModel by viewModels()
    private var currentCategory: IconCategory? = null
    private var list: MutableList<CustomCategory> = ArrayList()
    /**
     * The adapter is built around the empty starting list. Because list is later reassigned,
     * setNewInstance must be called to hand it the loaded data.
     */
    private val adapter = AddCategoryAdapter(list)
    private fun initView() {
        setTitle("添加类别")
        setRightText("完成") {
            //添加类别
            if (currentCategory == null) {
                // Until a load has picked a default icon there is nothing to submit, so tapping
                // the button requests the categories again instead.
                customCategoryViewModel.getCustomCategory()
            } else {
                val name = findViewById<EditText>(R.id.name_edt).text.toString()
                if (TextUtils.isEmpty(name)) {
                    showShortToast("请输入类别名称")
                    return@setRightText
                }
                // The type extra falls back to 1 when the caller did not supply it.
                addCategoryViewModel.addCategory(
                    currentCategory!!.id, name, intent.getIntExtra(
                        "type", 1
                    )
                )
            }
        }
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_category)
        initView()
        // Codes 2 and 3 show the message and start reLogin. Any other nonzero code only shows the
        // message. The add result below handles codes the same way.
        customCategoryViewModel.getCustomCategoryResult().observe(this) {
            when (it.code) {
                0 -> {
                    val data = it.data as MutableList<CustomCategory>?
                    if (data != null) {
                        list = data
                        // The first icon of the first group becomes the default selection, so the
                        // header image appears before the user taps anything.
                        currentCategory = list[0].iconVOList[0]
                        currentCategory?.isSelected = true
                        val iconIv = findViewById<ImageView>(R.id.icon_iv)
                        Coil.imageLoader(iconIv.context).enqueue(
                            ImageRequest.Builder(iconIv.context).data(currentCategory?.icon2).target(iconIv).build()
                        )
                        adapter.setNewInstance(list)
                    }
                }

                2, 3 -> {
                    DrameNixUtils.showToast(this, it.msg)
                    DrameNixUtils.reLogin(this)
                }

                else -> {
                    DrameNixUtils.showToast(this, it.msg)
                }
            }
        }
        addCategoryViewModel.addCategoryResult.observe(this) {
            when (it.code) {
                0 -> {
                    val data = it.data
                    if (data != null) {
                        // Posting the new category before finish() lets screens that observe
                        // "ev_add_category" receive it.
                        LiveEventBus.get<BillCategory>("ev_add_category").post(data)
                        finish()
                    }
                }

                2, 3 -> {
                    DrameNixUtils.showToast(this, it.msg)
                    DrameNixUtils.reLogin(this)
                }

                else -> {
                    DrameNixUtils.showToast(this, it.msg)
                }
            }
        }
        LiveEventBus.get<IconCategory>("ev_category_selected")
            .observe(this) { category ->
                if (category != currentCategory) {
                    // The old flag is cleared before the new one is set, so only one icon is
                    // marked. Both rows change, which is why the whole adapter is refreshed.
                    currentCategory?.isSelected = false
                    currentCategory = category
                    currentCategory?.isSelected = true
                    val iconIv = findViewById<ImageView>(R.id.icon_iv)
                    Coil.imageLoader(iconIv.context).enqueue(
                        ImageRequest.Builder(iconIv.context).data(currentCategory?.icon2).target(iconIv).build()
                    )
                    adapter.notifyDataSetChanged()
                }
            }
        // The load is started only after the observers above are registered, so its result is
        // handled.
        customCategoryViewModel.getCustomCategory()
    }
}
