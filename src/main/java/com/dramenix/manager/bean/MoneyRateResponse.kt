package com.dramenix.manager.bean

import java.io.Serializable
import me.yokeyword.indexablerv.IndexableEntity

data class MoneyRateResponse(
    var category: String,
    val currencyList: List<MoneyRate>
):Serializable, IndexableEntity {
    /**
     * Each group is indexed by its category string.
     */
    override fun getFieldIndexBy(): String {
        return category
    }

    // The index always comes from category, so values set by the indexer are ignored
    override fun setFieldIndexBy(indexField: String) {
    }

    /**
     * Pinyin is not stored; category alone drives the index.
     */
    override fun setFieldPinyinIndexBy(pinyin: String) {
    }

}
