/*
 * Shows the credit card list loaded through CreditCardListViewModel and hands the tapped card back
 * to the activity that started this one. onCreate wires the RecyclerView, registers the result
 * observer and only then requests the list.
 */
package com.dramenix.manager.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dramenix.manager.R
import com.dramenix.manager.adapter.CreditCardAdapter
import com.dramenix.manager.base.BaseActivity
import com.dramenix.manager.bean.CreditCard
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.viewmodel.CreditCardListViewModel

class SelectBankActivity : BaseActivity() {

    private val creditCardListViewModel by viewModels<CreditCardListViewModel>()

    /**
     * Starts with an empty list; the observer replaces it with the loaded cards through
     * setNewInstance.
     */
    private val adapter = CreditCardAdapter(ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_bank)
        setTitle("选择银行")

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        adapter.setOnItemClickListener { adapter, _, position ->
            val intent = Intent()
            // The tapped card goes under the "bank" extra, which the caller reads from the result
            // Intent along with RESULT_OK.
            intent.putExtra("bank", adapter.getItem(position) as CreditCard)
            setResult(RESULT_OK, intent)
            finish()
        }

        creditCardListViewModel.getCreditCardResult().observe(this,{
            when(it.code){
                0->{
                    // If data is not a list, the safe cast gives null and the adapter keeps its
                    // current items.
                    val list = it.data as? MutableList<CreditCard>
                    if(list!=null) {
                        adapter.setNewInstance(list)
                    }
                }
                // session is no longer valid
                2, 3->{
                    showShortToast(it.msg)
                    DrameNixUtils.reLogin(this)
                }
                else -> showShortToast(it.msg)
            }
        })

        // Called after observe, so the observer is registered before the request is made.
        creditCardListViewModel.getCreditCardList()
    }
}
