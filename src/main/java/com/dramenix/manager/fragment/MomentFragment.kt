/*
 * Shows a list of credit card bills with a footer of calculator shortcuts and an image banner,
 * plus a header that is shown when there are no bills. onViewCreated attaches the footer and
 * header, observes MomentViewModel's bill, banner and delete results and a bus event, then loads
 * both lists. A long press on a bill asks for confirmation, and a confirmed delete triggers a new
 * bill fetch. Result codes 2 and 3 show the message and send the user to log in again.
 */
package com.dramenix.manager.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dramenix.manager.R
import com.dramenix.manager.activity.AddCreditCardBillActivity
import com.dramenix.manager.activity.LoanCalculateActivity
import com.dramenix.manager.activity.RateConversionActivity
import com.dramenix.manager.activity.WebViewActivity
import com.dramenix.manager.adapter.MomentAdapter
import com.dramenix.manager.base.BaseFragment
import com.dramenix.manager.bean.CreditCardBill
import com.dramenix.manager.bean.MomentBanner
import com.dramenix.manager.utils.BarUtils
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.view.DeleteBillDialog
import com.dramenix.manager.viewmodel.MomentViewModel
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.DrawableIndicator
import org.json.JSONObject

class MomentFragment : BaseFragment() {
    /**
     * The long-click listener reads momentViewModel only when a press happens, so the lazy view
     * model is resolved after the fragment is attached, not while this field is initialised.
     */
    private var adapter = MomentAdapter(
            ArrayList(),
            object : MomentAdapter.OnBillLongClickListener {
                override fun onItemLongClick(item: CreditCardBill) {
                    val dialog = DeleteBillDialog(object : DeleteBillDialog.OnSureListener {
                        override fun onSure() {
                            // The outcome comes back through deleteBillResult, whose observer
                            // refetches the bills.
                            momentViewModel.deleteCreditCardBill(item.id)
                        }
                    }, "确定删除信用卡账单")
                    dialog.show(childFragmentManager, "deleteCreditBill")
                }

            })

    private val momentViewModel by viewModels<MomentViewModel>()

    private var emptyView: View? = null

    /**
     * Kept on the fragment and flipped by taps on the header of the empty view.
     */
    private var isSampleExpanded = true

    private lateinit var banner: Banner<MomentBanner, BannerImageAdapter<MomentBanner>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_moment, container, false)
        // Sets the title's top margin to the status bar height, so the title sits below the status
        // bar. The cast holds only while the title's parent in the layout is a ConstraintLayout.
        val lp = view.findViewById<TextView>(R.id.moment_title_tv).layoutParams as ConstraintLayout.LayoutParams
        lp.topMargin = BarUtils.getStatusBarHeight()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // The footer must be inflated before the observers are registered, because getFootView
        // assigns the lateinit banner that the banner observer writes to. The adapter outlives a
        // view, so a new view's footer and empty view take the old ones' places.
        adapter.setFooterView(getFootView())
        setEmptyView()
        momentViewModel.getBillResult.observe(viewLifecycleOwner) {
            when (it.code) {
                0 -> {
                    // A null or empty list shows the empty view. Because that view is an adapter
                    // header, it appears above the rows instead of replacing the list.
                    if (it.data == null || it.data.isEmpty()) {
                        emptyView?.visibility = View.VISIBLE
                    } else {
                        emptyView?.visibility = View.GONE
                    }
                    // If data is null, null is passed on as it is; nothing here turns it into an
                    // empty list.
                    adapter.setNewInstance(it.data?.toMutableList())
                }
                // 登录失效，重新登录
                2, 3 -> {
                    showShortToast(it.msg)
                    DrameNixUtils.reLogin(activity)
                }
                else -> {
                    showShortToast(it.msg)
                }
            }
        }

        momentViewModel.getBannerResult.observe(viewLifecycleOwner) {
            when (it.code) {
                0 -> {
                    // Replaces the banner's items. The banner starts with an empty list from
                    // getFootView.
                    banner.setDatas(it.data)
                }
                // 登录失效，重新登录
                2, 3 -> {
                    showShortToast(it.msg)
                    DrameNixUtils.reLogin(activity)
                }
                else -> {
                    showShortToast(it.msg)
                }
            }
        }

        // Every delete result triggers a refetch, whatever its code. Only the bills are reloaded,
        // not the banner.
        momentViewModel.deleteBillResult.observe(viewLifecycleOwner) {
            momentViewModel.getBill()
        }

        // The Boolean carried by the event is ignored; any post to this key reloads the bills.
        LiveEventBus.get<Boolean>("ev_refresh_credit_bill").observe(viewLifecycleOwner) {
            momentViewModel.getBill()
        }

        getBill()
    }

    /**
     * Both requests run without waiting on each other, and their results arrive through the
     * observers registered in onViewCreated.
     */
    fun getBill() {
        momentViewModel.getBill()
        momentViewModel.getBanner()
    }

    private fun getFootView(): View {
        // The view is inflated with no parent, so its layout params are left to the adapter that
        // hosts it as a footer.
        val footView = View.inflate(context, R.layout.footer_moment, null)
        footView.findViewById<TextView>(R.id.gongjijin_loan_tv).setOnClickListener {
            // Both loan entries open the same activity with no extras.
            startActivity(Intent(requireContext(), LoanCalculateActivity::class.java))
        }
        footView.findViewById<TextView>(R.id.business_loan_tv).setOnClickListener {
            startActivity(Intent(requireContext(), LoanCalculateActivity::class.java))
        }
        footView.findViewById<TextView>(R.id.add_bill_tv).setOnClickListener {
            startActivity(Intent(requireContext(), AddCreditCardBillActivity::class.java))
        }
        footView.findViewById<TextView>(R.id.rate_conversion_tv).setOnClickListener {
            startActivity(Intent(requireContext(), RateConversionActivity::class.java))
        }
        banner = footView.findViewById(R.id.banner)
        // The adapter starts with an empty list; items arrive later through setDatas in the banner
        // observer.
        banner.setAdapter(object : BannerImageAdapter<MomentBanner>(ArrayList()) {
            override fun onBindView(
                holder: BannerImageHolder,
                data: MomentBanner,
                position: Int,
                size: Int
            ) {
                val imageView = holder.imageView
                // Each bind queues a Coil request that loads imgUrl into the holder's ImageView.
                Coil.imageLoader(imageView.context).enqueue(
                    ImageRequest.Builder(imageView.context).data(data.imgUrl).target(imageView).build()
                )
                DrameNixUtils.setViewClickEvent(imageView, {
                    // A banner with a null linkUrl does nothing when tapped. Otherwise the page
                    // gets a JSON string shaped like {"url": link, "config": {"shouldNavi": true,
                    // "title": title}}.
                    data.linkUrl?.let {
                        val jsonObject = JSONObject()
                        jsonObject.put("url", it)
                        val configObject = JSONObject()
                        configObject.put("shouldNavi", true)
                        configObject.put("title", data.title)
                        jsonObject.put("config", configObject)
                        WebViewActivity.startActivity(activity, jsonObject.toString())
                    }

                })
            }

        })
        // Registers the banner with this fragment's lifecycle and uses the two mipmap drawables as
        // the unselected and selected page indicators.
        banner.addBannerLifecycleObserver(this).setIndicator(DrawableIndicator(
            context,
            R.mipmap.indicator_normal_icon,
            R.mipmap.indicator_selected_icon
        ))
        return footView
    }

    private fun setEmptyView() {
        // A new empty view is inflated for each fragment view. It starts GONE, so it shows only
        // after a successful fetch returns no bills.
        emptyView = layoutInflater.inflate(R.layout.empty_view_moment_bill, null)
        emptyView!!.visibility = View.GONE
        val headerLayout = emptyView!!.findViewById<ConstraintLayout>(R.id.header_layout)
        val bottomLayout = emptyView!!.findViewById<ConstraintLayout>(R.id.bottom_layout)
        val arrowTv = emptyView!!.findViewById<TextView>(R.id.arrow_tv)
        headerLayout.setOnClickListener {
            // isSampleExpanded starts true, so the first tap collapses the bottom section. The
            // arrow points up while expanded and down while collapsed.
            isSampleExpanded = !isSampleExpanded
            bottomLayout.visibility = if (isSampleExpanded) View.VISIBLE else View.GONE
            arrowTv.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, if (isSampleExpanded) {
                    R.mipmap.moment_bill_up_icon
                } else {
                    R.mipmap.moment_bill_down_icon
                }, 0
            )
        }
        // The empty view is added as the adapter's header, so it sits above any bill rows.
        adapter.setHeaderView(emptyView!!)
    }
}
