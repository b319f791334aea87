package com.dramenix.manager.bean

import java.io.Serializable
import java.math.BigDecimal

/**
 * 资产/负债账户详情
 * */
data class AssetDetail(
    val balance: BigDecimal,// 账户余额
    val cardLastFourNum: String?,// 卡号后四位
    val category: Int,// 分类
    val direction: Int,// 所属方向
    val createTime: String,// 创建时间
    val icon: String,// 图标
    val id: Long,// 账户ID
    val name: String,// 名称
    val remark: String?,// 备注
    val updateTime: String?,// 更新时间
    val recordPage: AssetOperationPageInfo?,// 流水列表分页信息
) : Serializable
