// Stand-in for IndexableRecyclerView: a header group shown first under its title, rows bound by the index adapter.
package me.yokeyword.indexablerv

class SimpleHeaderAdapter<T : IndexableEntity>(
    internal val adapter: IndexableAdapter<T>,
    internal val index: String,
    internal val indexTitle: String,
    internal val datas: List<T>
)
