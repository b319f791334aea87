/*
 * Shows a drag-sortable list of bill categories, with a footer list of unused ones, and keeps both
 * in step with server answers. The arguments supply the two lists and whether the page is for
 * income, and onCreateView builds an adapter over each list. Delete taps, re-add taps and drag
 * ends each go through DeleteCategoryViewModel. The observers change list and moreList only after
 * a code 0 answer, and then notify the matching adapter. Categories posted on the ev_add_category
 * bus are appended when their type fits the page.
 */
package com.dramenix.manager.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.chad.library.adapter.base.module.BaseDraggableModule
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.adapter.CategorySettingAdapter
import com.dramenix.manager.adapter.UnUsedCategoryAdapter
import com.dramenix.manager.base.BaseFragment
import com.dramenix.manager.bean.BillCategory
import com.dramenix.manager.bean.SortRequest
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.viewmodel.DeleteCategoryViewModel
import java.io.Serializable

class CategorySettingFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: CategorySettingAdapter
    /**
     * Passed to adapter; each edit to it below is followed by a notify call on adapter.
     */
    lateinit var list: MutableList<BillCategory>
    /**
     * Unused categories shown in the footer. Each edit is paired with a footAdapter notification
     * and a call to showOrHideFootView.
     */
    lateinit var moreList: MutableList<BillCategory>
    private var isIncome: Boolean = true

    private lateinit var footView: View
    private lateinit var footRecyclerView: RecyclerView
    private lateinit var footAdapter: UnUsedCategoryAdapter
    private val deleteCategoryViewModel by viewModels<DeleteCategoryViewModel>()

    companion object {

        private const val BILL_CATEGORY = "bill_category"
        private const val MORE_CATEGORY = "more_category"
        private const val IS_INCOME = "is_income"

        // The two lists and the flag travel in the arguments Bundle and are read back in
        // onCreateView. isIncome decides which category type the bus listener accepts.
        fun getInstance(
            list: List<BillCategory>,
            moreList: List<BillCategory>,
            isIncome: Boolean = true
        ): CategorySettingFragment {
            return CategorySettingFragment().apply {
                arguments = Bundle().also {
                    it.putSerializable(BILL_CATEGORY, list as? Serializable)
                    it.putSerializable(MORE_CATEGORY, moreList as? Serializable)
                    it.putBoolean(IS_INCOME, isIncome)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_income, container, false)

        recyclerView = view.findViewById(R.id.income_recycler_view)

        // These casts expect the lists stored by getInstance. requireArguments throws if the
        // fragment was created without arguments.
        list = requireArguments().getSerializable(BILL_CATEGORY) as MutableList<BillCategory>
        moreList = requireArguments().getSerializable(MORE_CATEGORY) as MutableList<BillCategory>
        isIncome = requireArguments().getBoolean(IS_INCOME)

        adapter = CategorySettingAdapter(list, object : OnItemDeleteListener {
            override fun onItemDelete(position: Int) {
                // list[position] throws for a position outside list. The catch drops that
                // exception, so the tap sends no request.
                try {
                    deleteCategoryViewModel.deleteCategory(list[position].id)
                } catch (e: Exception) {

                }
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        val draggableModule = BaseDraggableModule(adapter)
        draggableModule.isDragEnabled = true
        // Drag moves are limited to up and down.
        draggableModule.itemTouchHelperCallback.setDragMoveFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN)
        draggableModule.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {

            }

            override fun onItemDragMoving(
                source: RecyclerView.ViewHolder?,
                from: Int,
                target: RecyclerView.ViewHolder?,
                to: Int
            ) {

            }

            // Sends every id in list's current order when the drag ends, so a list now holding ids
            // 7, 5, 9 sends SortRequest([7, 5, 9]).
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                val idList = arrayListOf<Long>()
                list.forEach {
                    idList.add(it.id)
                }
                deleteCategoryViewModel.categorySort(SortRequest(idList))
            }

        })
        draggableModule.attachToRecyclerView(recyclerView)

        // Inflated without a parent, then added below the sortable rows as the adapter's footer.
        footView = inflater.inflate(R.layout.footer_unuesd_category, null)
        footRecyclerView = footView.findViewById(R.id.foot_recycler_view)
        footAdapter = UnUsedCategoryAdapter(moreList, object : OnItemDeleteListener {
            override fun onItemDelete(position: Int) {
                try {
                    deleteCategoryViewModel.reAddCategory(moreList[position].id)
                } catch (e: Exception) {

                }
            }
        })
        footRecyclerView.layoutManager = LinearLayoutManager(context)
        footRecyclerView.adapter = footAdapter

        adapter.addFooterView(footView)

        showOrHideFootView()

        // The answer arrives with the id that was sent. Example: with list ids [5, 7, 9], an
        // answer for 7 finds index 1 and removes that row. If the removed category's category
        // field is 1, it goes to the top of moreList with isSelected cleared.
        deleteCategoryViewModel.getDeleteCategoryResult().observe(viewLifecycleOwner) { (id, result) ->
            when (result.code) {
                0 -> {
                    // Code 0 means the request succeeded. The row is looked up by the id that came
                    // back with the answer, as other deletes or a drag may have moved it since.
                    val deletedPosition = list.indexOfFirst { category -> category.id == id }
                    // indexOfFirst gives -1 when the id is no longer in list, and getOrNull(-1)
                    // then ends the observer without any change.
                    val category: BillCategory = list.getOrNull(deletedPosition) ?: return@observe
                    if (list.remove(category)) {
                        adapter.notifyItemRemoved(deletedPosition)
                        if (category.category == 1) {
                            category.isSelected = false
                            moreList.add(0, category)
                            footAdapter.notifyItemInserted(0)
                            showOrHideFootView()
                        }
                    }
                }
                // Codes 2 and 3 show the server message and then call DrameNixUtils.reLogin; any
                // other non-zero code only shows the message.
                2, 3 -> {
                    showShortToast(result.msg)

                    DrameNixUtils.reLogin(activity)
                }
                else -> {
                    showShortToast(result.msg)
                }
            }
        }

        deleteCategoryViewModel.getReAddCategoryResult().observe(viewLifecycleOwner) { (id, result) ->
            when (result.code) {
                0 -> {
                    // The unused row is looked up by the id that came back with the answer.
                    val addedPosition = moreList.indexOfFirst { category -> category.id == id }
                    // Same lookup as for deletes: an id missing from moreList gives -1, and
                    // getOrNull returns null, so nothing changes.
                    val category: BillCategory = moreList.getOrNull(addedPosition) ?: return@observe
                    if (moreList.remove(category)) {
                        footAdapter.notifyItemRemoved(addedPosition)
                        showOrHideFootView()

                        // A re-added category goes to the end of list, the same place where
                        // categories from the bus are added.
                        list.add(category)
                        adapter.notifyItemInserted(list.size - 1)
                    }
                }
                2, 3 -> {
                    showShortToast(result.msg)

                    DrameNixUtils.reLogin(activity)
                }
                else -> {
                    showShortToast(result.msg)
                }
            }
        }

        deleteCategoryViewModel.getCategorySortResult().observe(viewLifecycleOwner) {
            when (it.code) {
                // Code 0 leaves the screen as it is.
                0 -> {

                }
                2, 3 -> {
                    showShortToast(it.msg)

                    DrameNixUtils.reLogin(activity)
                }
                else -> {
                    showShortToast(it.msg)
                }
            }
        }

        // Each bus event is cast to BillCategory. An income page takes only type 1 and the other
        // page only type 2, and an accepted category is appended at the end.
        LiveEventBus.get<Any>("ev_add_category").observe(viewLifecycleOwner) {
            val category: BillCategory = it as BillCategory
            if (isIncome) {
                if (category.type == 1) {
                    list.add(category)
                    adapter.notifyItemInserted(list.size - 1)
                }
            } else {
                if (category.type == 2) {
                    list.add(category)
                    adapter.notifyItemInserted(list.size - 1)
                }
            }
        }

        return view
    }

    /**
     * Called after each change to moreList, so the footer is hidden while moreList is empty.
     */
    private fun showOrHideFootView() {
        if (moreList.size == 0) {
            footView.visibility = View.GONE
        } else {
            footView.visibility = View.VISIBLE
        }
    }

    /**
     * Both adapters report taps through this, with the row's position in their own list.
     */
    interface OnItemDeleteListener {

        fun onItemDelete(position: Int)
    }
}
