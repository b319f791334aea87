// Stand-in for the app's backend (the real server can't be had): the plain reference data it
// serves - preset bill categories, icons for custom categories, asset types, banks, currencies with
// rates (units per 1 CNY) and banners. Icons are image names served as placeholder PNGs under /img/.
package com.dramenix.stubserver

object ReferenceData {
    class Preset(val name: String, val icon: String, val hidden: Boolean = false)
    class IconGroup(val id: Long, val name: String, val iconIds: List<Long>)
    class AssetItem(val id: Long, val name: String, val category: Int, val icon: String)
    class AssetType(
        val id: Long, val name: String, val desc: String?, val direction: Int, val category: Int,
        val icon: String, val items: List<AssetItem> = emptyList()
    )
    class Bank(val id: Long, val name: String, val icon: String)
    class Currency(val id: Long, val code: String, val name: String, val rate: String)
    class Banner(val img: String, val page: String?, val title: String)

    const val DEFAULT_BOOK = "默认账本"

    val outgo = listOf(
        Preset("餐饮", "out_food"), Preset("交通", "out_traffic"), Preset("购物", "out_shop"),
        Preset("娱乐", "out_fun"), Preset("居住", "out_house"), Preset("医疗", "out_medical"),
        Preset("通讯", "out_phone"), Preset("日用", "out_daily"), Preset("教育", "out_study"),
        Preset("服饰", "out_clothes"), Preset("运动", "out_sport", true), Preset("旅行", "out_travel", true)
    )
    val income = listOf(
        Preset("工资", "in_salary"), Preset("奖金", "in_bonus"), Preset("理财", "in_finance"),
        Preset("兼职", "in_parttime"), Preset("红包", "in_gift"), Preset("其他", "in_other", true)
    )

    /** Icons for custom categories: icon id N is image "icon_N" (icon1) and "icon_N_s" (icon2). */
    val iconGroups = listOf(
        IconGroup(1, "生活", (101L..108L).toList()),
        IconGroup(2, "出行", (201L..204L).toList()),
        IconGroup(3, "娱乐", (301L..304L).toList()),
        IconGroup(4, "收入", (401L..404L).toList())
    )

    /** Categories: 1 fixed name, 2 typed name, 3 fixed name + card no., 4 typed bank name + card no. */
    val assetTypes = listOf(
        AssetType(1, "现金", null, 1, 1, "asset_cash"),
        AssetType(2, "网络账户", "支付宝、微信等", 1, 1, "asset_online", listOf(
            AssetItem(201, "支付宝", 1, "asset_alipay"), AssetItem(202, "微信钱包", 1, "asset_wechat"),
            AssetItem(203, "其他网络账户", 2, "asset_online"))),
        AssetType(3, "储蓄卡", "银行卡", 1, 3, "asset_debit", listOf(
            AssetItem(301, "工商银行", 3, "bank_1"), AssetItem(302, "建设银行", 3, "bank_2"),
            AssetItem(303, "农业银行", 3, "bank_3"), AssetItem(304, "招商银行", 3, "bank_5"),
            AssetItem(305, "其他银行", 4, "asset_debit"))),
        AssetType(4, "投资理财", "股票、基金等", 1, 1, "asset_invest", listOf(
            AssetItem(401, "股票", 1, "asset_stock"), AssetItem(402, "基金", 1, "asset_fund"),
            AssetItem(403, "其他投资", 2, "asset_invest"))),
        AssetType(5, "其他资产", "自定义资产", 1, 2, "asset_other"),
        AssetType(6, "信用卡", null, -1, 3, "debt_credit", listOf(
            AssetItem(601, "工商银行信用卡", 3, "bank_1"), AssetItem(602, "招商银行信用卡", 3, "bank_5"),
            AssetItem(603, "其他银行信用卡", 4, "debt_credit"))),
        AssetType(7, "贷款", "房贷、车贷等", -1, 1, "debt_loan", listOf(
            AssetItem(701, "房贷", 1, "debt_house"), AssetItem(702, "车贷", 1, "debt_car"),
            AssetItem(703, "其他贷款", 2, "debt_loan"))),
        AssetType(8, "其他负债", "借款等", -1, 2, "debt_other")
    )

    val banks = listOf(
        Bank(1, "工商银行", "bank_1"), Bank(2, "建设银行", "bank_2"), Bank(3, "农业银行", "bank_3"),
        Bank(4, "中国银行", "bank_4"), Bank(5, "招商银行", "bank_5"), Bank(6, "交通银行", "bank_6"),
        Bank(7, "浦发银行", "bank_7"), Bank(8, "中信银行", "bank_8")
    )

    /** First group (a longer name) is the common one; then single-letter groups by the name's pinyin. */
    val currencies = listOf(
        "常用" to listOf(Currency(1, "CNY", "人民币", "1.0000"), Currency(2, "EUR", "欧元", "0.1270"),
            Currency(3, "JPY", "日元", "20.8000"), Currency(4, "HKD", "港币", "1.0780"),
            Currency(5, "USD", "美元", "0.1380"), Currency(6, "GBP", "英镑", "0.1090")),
        "A" to listOf(Currency(11, "AUD", "澳大利亚元", "0.2090"), Currency(12, "AED", "阿联酋迪拉姆", "0.5070")),
        "B" to listOf(Currency(13, "BRL", "巴西雷亚尔", "0.6900")),
        "E" to listOf(Currency(14, "RUB", "俄罗斯卢布", "12.6000")),
        "F" to listOf(Currency(15, "PHP", "菲律宾比索", "7.9000")),
        "G" to listOf(Currency(16, "HKD", "港币", "1.0780")),
        "H" to listOf(Currency(17, "KRW", "韩元", "188.5000")),
        "J" to listOf(Currency(18, "CAD", "加拿大元", "0.1890")),
        "M" to listOf(Currency(19, "USD", "美元", "0.1380"), Currency(20, "MYR", "马来西亚林吉特", "0.6480")),
        "N" to listOf(Currency(21, "NOK", "挪威克朗", "1.4800"), Currency(22, "ZAR", "南非兰特", "2.5600")),
        "O" to listOf(Currency(23, "EUR", "欧元", "0.1270")),
        "R" to listOf(Currency(24, "CNY", "人民币", "1.0000"), Currency(25, "JPY", "日元", "20.8000"),
            Currency(26, "CHF", "瑞士法郎", "0.1220"), Currency(27, "SEK", "瑞典克朗", "1.4600")),
        "T" to listOf(Currency(28, "THB", "泰铢", "4.9500")),
        "X" to listOf(Currency(29, "SGD", "新加坡元", "0.1860"), Currency(30, "NZD", "新西兰元", "0.2280")),
        "Y" to listOf(Currency(31, "GBP", "英镑", "0.1090"), Currency(32, "INR", "印度卢比", "11.5000"),
            Currency(33, "IDR", "印尼盾", "2190.0000"))
    )

    val banners = listOf(
        Banner("banner_1", "tips", "记账小技巧"),
        Banner("banner_2", null, "理财知识")
    )
}
