// Stand-in for IndexableRecyclerView: an entity indexed by the first letter of its index field.
package me.yokeyword.indexablerv

interface IndexableEntity {
    fun getFieldIndexBy(): String
    fun setFieldIndexBy(indexField: String)
    fun setFieldPinyinIndexBy(pinyin: String)
}
