// Stand-in for IndexableRecyclerView: a RecyclerView listing header groups first, then the adapter's
// entities grouped by the upper-cased first letter of getFieldIndexBy() ("#" for others, last).
package me.yokeyword.indexablerv

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

class IndexableLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private class Row(val adapter: IndexableAdapter<IndexableEntity>, val title: String?, val entity: IndexableEntity?)

    private val rv = RecyclerView(context)
    private var adapter: IndexableAdapter<IndexableEntity>? = null
    private val headers = mutableListOf<SimpleHeaderAdapter<*>>()
    private var rows = listOf<Row>()
    private val types = mutableListOf<IndexableAdapter<IndexableEntity>>()

    init {
        addView(rv, -1, -1)
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = rows.size
            override fun getItemViewType(position: Int) =
                rows[position].let { types.indexOf(it.adapter) * 2 + if (it.title == null) 1 else 0 }
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = types[viewType / 2].let {
                if (viewType % 2 == 0) it.onCreateTitleViewHolder(parent) else it.onCreateContentViewHolder(parent)
            }
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = rows[position].let {
                if (it.title != null) it.adapter.onBindTitleViewHolder(holder, it.title)
                else it.adapter.onBindContentViewHolder(holder, it.entity!!)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun refresh() {
        val list = mutableListOf<Row>()
        headers.forEach { h ->
            val a = h.adapter as IndexableAdapter<IndexableEntity>
            list += Row(a, h.indexTitle, null)
            h.datas.forEach { list += Row(a, null, it) }
        }
        adapter?.let { a ->
            fun key(e: IndexableEntity) = e.getFieldIndexBy().take(1).uppercase().takeIf { it.isNotEmpty() && it[0] in 'A'..'Z' } ?: "#"
            a.items.sortedBy { key(it).replace("#", "\uFFFF") }.groupBy { key(it) }.forEach { (k, es) ->
                list += Row(a, k, null)
                es.forEach { list += Row(a, null, it) }
            }
        }
        rows = list
        list.forEach { if (it.adapter !in types) types += it.adapter }
        rv.adapter?.notifyDataSetChanged()
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) { rv.layoutManager = layoutManager }

    @Suppress("UNCHECKED_CAST")
    fun <T : IndexableEntity> setAdapter(adapter: IndexableAdapter<T>) {
        this.adapter = adapter as IndexableAdapter<IndexableEntity>
        adapter.onChanged = ::refresh
        refresh()
    }

    fun <T : IndexableEntity> addHeaderAdapter(headerAdapter: SimpleHeaderAdapter<T>) {
        headers += headerAdapter
        refresh()
    }

    /** Sticky titles and the letter side bar are not drawn by this stand-in. */
    fun setStickyEnable(enable: Boolean) {}
    fun showAllLetter(show: Boolean) {}
}
