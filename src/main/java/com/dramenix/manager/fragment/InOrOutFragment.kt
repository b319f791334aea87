/*
 * Shows the income or the outgoing bill categories in a five-column grid, built from fragment
 * arguments and rebuilt on each category-list refresh event from the event bus. getInstance packs
 * the lists and the full category response into a Bundle, and onCreateView reads them back before
 * wiring the adapter. The click handler and the refresh observer share list and currentIndex, so
 * each must leave currentIndex pointing into the current list, or at -1.
 */
package com.dramenix.manager.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.activity.CategorySettingActivity
import com.dramenix.manager.adapter.InOrOutCategoryAdapter
import com.dramenix.manager.base.BaseFragment
import com.dramenix.manager.bean.BillCategory
import com.dramenix.manager.bean.BillCategoryResponse
import java.io.Serializable

class InOrOutFragment : BaseFragment() {

    private lateinit var adapter: InOrOutCategoryAdapter

    /**
     * Set only in onCreateView, so reading it before the view is created throws.
     */
    lateinit var allCategory: BillCategoryResponse

    private lateinit var recyclerView: RecyclerView

    private var list: MutableList<BillCategory>? = null
    private var moreList: List<BillCategory>? = null

    private var isIncome = true
    /**
     * Position in list of the selected category, or -1 when none is selected.
     */
    var currentIndex = -1
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_income, container, false)
        recyclerView = view.findViewById(R.id.income_recycler_view)
        // A plain cast, so a missing response throws here, while the two lists below fall back to
        // null.
        allCategory = requireArguments().getSerializable(ALL_CATEGORY) as BillCategoryResponse
        list = (requireArguments().getSerializable(BILL_CATEGORY) as? MutableList<BillCategory>)?.toMutableList()
        moreList = requireArguments().getSerializable(MORE_CATEGORY) as? MutableList<BillCategory>
        // The selection comes from the data, as on a refresh below: the first entry flagged
        // selected, or -1.
        currentIndex = list?.indexOfFirst { it.isSelected } ?: -1
        // The settings entry is appended last, so the click handler can spot it by position; it is
        // added to a copy of the list from the arguments, so the caller's list stays as it was and
        // a new view gets one entry.
        list?.add(BillCategory(1L, 1, "", "", 1L, "设置", 1, 1, "", false))
        isIncome = requireArguments().getBoolean(IS_INCOME)
        adapter = InOrOutCategoryAdapter(list)
        // Five cells per row.
        val manager = GridLayoutManager(context, 5)
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter

        adapter.setOnItemClickListener { adapter, _, position ->
            if (position == list!!.size - 1) {
                CategorySettingActivity.startActivity(requireActivity(), allCategory, isIncome)
                return@setOnItemClickListener
            }
            // A second tap on the selected cell changes nothing, so a tap cannot clear the
            // selection.
            if (currentIndex == position) return@setOnItemClickListener
            // Example: with currentIndex 2, a tap on 4 clears the flag on entry 2, sets it on
            // entry 4, makes currentIndex 4 and redraws the whole grid.
            if (currentIndex != -1) {
                list!![currentIndex].isSelected = false
            }
            list!![position].isSelected = true
            currentIndex = position
            adapter.notifyDataSetChanged()
        }
        //监听数据变化
        LiveEventBus.get<BillCategoryResponse>("ev_refresh_category_list")
            .observe(viewLifecycleOwner, Observer {
                // A copy, as in onCreateView, since the settings entry is appended to it.
                list = if (isIncome) {
                    // The side shown is fixed by isIncome from the arguments, so each fragment
                    // takes only its half of the response.
                    it.inList?.toMutableList()
                } else {
                    it.outList?.toMutableList()
                }
                // Reset first, so a list with no selected entry ends with -1 rather than keeping
                // an old position.
                currentIndex = -1
                val size = list!!.size
                var i = 0
                // Stops at the first selected entry, the same rule onCreateView applies.
                while (i < size) {
                    if (!list!![i].isSelected) {
                        i++
                        continue
                    }
                    currentIndex = i;
                    break
                }
                moreList =
                    if (isIncome) {
                        it.inMoreList
                    } else {
                        it.outMoreList
                    }
                list?.add(BillCategory(1L, 1, "", "", 1L, "设置", 1, 1, "", false))
                // After this the adapter holds the same list object the click handler edits, so
                // their flags stay in step.
                adapter.setNewInstance(list)
            })
        recyclerView.isNestedScrollingEnabled = false
        return view
    }

    companion object {
        private const val BILL_CATEGORY = "bill_category"
        private const val MORE_CATEGORY = "more_category"
        private const val ALL_CATEGORY = "all_category"
        private const val IS_INCOME = "is_income"
        /**
         * isIncome defaults to true, giving an income grid.
         */
        fun getInstance(
            list: List<BillCategory>?,
            moreList: List<BillCategory>?,
            billCategoryResponse: BillCategoryResponse,
            isIncome: Boolean = true
        ): InOrOutFragment {
            val args = Bundle()
            // A list that is not Serializable is stored as null by the as? cast.
            args.putSerializable(BILL_CATEGORY, list as? Serializable)
            args.putSerializable(MORE_CATEGORY, moreList as? Serializable)
            args.putSerializable(ALL_CATEGORY, billCategoryResponse)
            args.putBoolean(IS_INCOME, isIncome)
            val fragment = InOrOutFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
