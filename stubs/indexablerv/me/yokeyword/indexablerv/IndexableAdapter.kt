// Stand-in for IndexableRecyclerView: creates and binds the title and content rows of an IndexableLayout.
package me.yokeyword.indexablerv

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class IndexableAdapter<T : IndexableEntity> {
    internal var items: List<T> = emptyList()
    internal var onChanged: (() -> Unit)? = null

    abstract fun onCreateTitleViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
    abstract fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
    abstract fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder, indexTitle: String)
    abstract fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, entity: T)

    fun setDatas(datas: List<T>) {
        items = datas
        onChanged?.invoke()
    }
}
