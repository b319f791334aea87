/*
 * Declares the backend calls for login, bills, categories, budgets, assets, charts and credit card
 * bills as Retrofit suspend functions, and DrameNixApi turns this interface into a working client.
 * Every method is a POST whose decoded reply is a HttpResponseWrapper around the method's result
 * type. Form-encoded methods send each @Field as a form parameter, and Retrofit leaves null values
 * out of the body, so a null year, month, id or bookId is simply absent. @Body methods serialize
 * their request object to JSON through the Moshi converter of the shared Retrofit. Because the
 * functions suspend and return the wrapper directly, a network failure or a non-2xx status is
 * thrown as an exception.
 */
package com.dramenix.manager.network

import com.dramenix.manager.bean.AddAssetRequest
import com.dramenix.manager.bean.AddBudgetRequest
import com.dramenix.manager.bean.AddCreditCardBillRequest
import com.dramenix.manager.bean.AssetCategoryResponse
import com.dramenix.manager.bean.AssetDetail
import com.dramenix.manager.bean.AssetDetailRequest
import com.dramenix.manager.bean.AssetManagerResponse
import com.dramenix.manager.bean.BillAnalyze
import com.dramenix.manager.bean.BillCategory
import com.dramenix.manager.bean.BillCategoryResponse
import com.dramenix.manager.bean.BudgetDetailResponse
import com.dramenix.manager.bean.BudgetResponse
import com.dramenix.manager.bean.ChartRequest
import com.dramenix.manager.bean.ChartResponse
import com.dramenix.manager.bean.ConfigureResponse
import com.dramenix.manager.bean.CreditCard
import com.dramenix.manager.bean.CreditCardBill
import com.dramenix.manager.bean.CustomCategory
import com.dramenix.manager.bean.HomeBillResponse
import com.dramenix.manager.bean.HttpResponseWrapper
import com.dramenix.manager.bean.LoginResponse
import com.dramenix.manager.bean.MineInfoResponse
import com.dramenix.manager.bean.ModifyBudgetRequest
import com.dramenix.manager.bean.MomentBanner
import com.dramenix.manager.bean.MoneyRateResponse
import com.dramenix.manager.bean.MonthBillDetail
import com.dramenix.manager.bean.PersonInfo
import com.dramenix.manager.bean.RankingRequest
import com.dramenix.manager.bean.RankingResponse
import com.dramenix.manager.bean.SortRequest
import com.dramenix.manager.bean.YearBillResponse
import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.viewmodel.EditAssetRequest

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The bookId defaults read DrameNixUtils.loginInfo each time a method is called without that
 * argument, not once when the interface loads, so calls follow the current login. Before login, or
 * once loginInfo is null, they send no bookId field at all. In the same way, addOrEditBill leaves
 * remark and id out of the form when they are null. Paths begin with a slash, so Retrofit resolves
 * them from the root of the base URL's host: with a base whose path is /v1, /api/account/item/qry
 * still goes to /api/account/item/qry and not to /v1/api/account/item/qry.
 */
interface DrameNixApiService {
    /**
     * 获取短信验证码接口
     *
     * @param mobile 手机号
     * @param checkReg 短信类型
     */
    @FormUrlEncoded
    @POST("/api/user-device/verify/getSmsCode")
    suspend fun getSmsCode(
        @Field("mobile") mobile: String,
        @Field("checkReg") checkReg: Int = 0
    ): HttpResponseWrapper<String>

    /**
     * 登录接口
     * @param mobile 登录手机号
     * @param smsCode 验证码
     */
    @FormUrlEncoded
    @POST("/api/user-device/login/sms")
    suspend fun login(
        @Field("mobile") mobile: String, @Field("smsCode") smsCode: String
    ): HttpResponseWrapper<LoginResponse>

    /**
     * 获取首页的账单数据
     * @param year 账本年
     * @param month 账本月
     * @param bookId 账本id
     */
    @FormUrlEncoded
    @POST("/api/account/item/qry")
    suspend fun getHomeBill(
        @Field("year") year: Int? = null,
        @Field("month") month: Int? = null,
        @Field("bookId") bookId: Long? = DrameNixUtils.loginInfo?.bookId,
    ): HttpResponseWrapper<HomeBillResponse>

    /**
     * 获取图形验证码
     * @param mobile 手机号
     */
    @FormUrlEncoded
    @POST("/api/user-device/verify/getGraphicCode")
    suspend fun getPicCode(@Field("mobile") mobile: String): HttpResponseWrapper<String>

    /**
     * 验证图形验证码
     * @param mobile 手机号
     * @param picCode 图形验证码
     */
    @FormUrlEncoded
    @POST("/api/user-device/verify/verifyGraphicCode")
    suspend fun verifyPicCode(
        @Field("mobile") mobile: String, @Field("graphicCode") picCode: String
    ): HttpResponseWrapper<String>

    /**
     * 获取预算列表
     * @param year 年
     * @param month 月
     * @param bookId 账本id
     */
    @FormUrlEncoded
    @POST("/api/account/budget/qry")
    suspend fun getBudget(
        @Field("year") year: Int,
        @Field("month") month: Int,
        @Field("bookId") bookId: Long? = DrameNixUtils.loginInfo?.bookId
    ): HttpResponseWrapper<BudgetResponse>

    /**
     *
     * 获取分类列表
     * @param bookId 账本id
     */
    @FormUrlEncoded
    @POST("/api/account/in-out/qry")
    suspend fun getBillCategory(@Field("bookId") bookId: Long? = DrameNixUtils.loginInfo?.bookId)
            : HttpResponseWrapper<BillCategoryResponse>

    /**
     * 隐藏分类
     * @param id 分类的id
     */
    @FormUrlEncoded
    @POST("/api/account/in-out/del")
    suspend fun deleteCategory(@Field("id") id: Long): HttpResponseWrapper<Any>

    /**
     * 重新添加类型
     * @param id 分类的id
     */
    @FormUrlEncoded
    @POST("/api/account/in-out/enable")
    suspend fun reAddCategory(@Field("id") id: Long): HttpResponseWrapper<Any>

    /**
     * 新增自定义分类
     * @param iconId 类型图片
     * @param name 类型名称
     */
    @FormUrlEncoded
    @POST("/api/account/in-out/add")
    suspend fun addCategory(
        @Field("iconId") iconId: Long,
        @Field("name") name: String,
        @Field("type") type: Int,
        @Field("bookId") bookId: Long? = DrameNixUtils.loginInfo?.bookId
    ): HttpResponseWrapper<BillCategory>

    /**
     * 获取支持的类型列表
     */
    @POST("/api/account/in-out/icon/qry")
    suspend fun getCustomCategory(): HttpResponseWrapper<List<CustomCategory>>

    /**
     * 根据日期获取账本列表
     * @param year 年份
     * @param bookId 账本id
     */
    @FormUrlEncoded
    @POST("/api/account/bill/list")
    suspend fun getYearBillList(
        @Field("year") year: Int? = null, @Field("bookId") bookId: Long? = DrameNixUtils.loginInfo?.bookId
    ): HttpResponseWrapper<YearBillResponse>

    /**
     * 获取预算详情
     * @param id 预算id
     * @param bookId 账本id
     */
    @FormUrlEncoded
    @POST("/api/account/budget/detail/qry")
    suspend fun getBudgetDetail(
        @Field("id") id: Long? = null, @Field("bookId") bookId: Long? = DrameNixUtils.loginInfo?.bookId
    ): HttpResponseWrapper<BudgetDetailResponse>

    /**
     * 获取用户总体信息
     */
    @POST("/api/user-device/info/person")
    suspend fun getPersonInfo(): HttpResponseWrapper<PersonInfo>

    /**
     * 获取余额信息
     */
    @POST("/api/account/assets/qry")
    suspend fun getAssets(): HttpResponseWrapper<AssetManagerResponse>

    /**
     * 新增添加资产
     */
    @POST("/api/account/assets/add")
    suspend fun addAsset(@Body request: AddAssetRequest): HttpResponseWrapper<Any>

    /**
     * 获取资产分类列表
     */
    @POST("/api/account/assets/category/qry")
    suspend fun getAssetsCategory(): HttpResponseWrapper<AssetCategoryResponse>

    /**
     * 获取资产详情
     */
    @POST("/api/account/assets/detail/qry")
    suspend fun getAssetDetail(@Body request: AssetDetailRequest): HttpResponseWrapper<AssetDetail>

    /**
     * 更新资产余额
     * @param id 资产id
     * @param balance 余额
     */
    @FormUrlEncoded
    @POST("/api/account/assets/amt/edit")
    suspend fun modifyAssetAmount(
        @Field("id") id: Long, @Field("balance") balance: String
    ): HttpResponseWrapper<Any>

    /**
     * 更新资产信息
     */
    @POST("/api/account/assets/edit")
    suspend fun editAsset(@Body request: EditAssetRequest): HttpResponseWrapper<Any>

    /**
     * 删除资产
     * @param id 资产id
     */
    @FormUrlEncoded
    @POST("/api/account/assets/del")
    suspend fun deleteAsset(
        @Field("id") id: Long
    ): HttpResponseWrapper<Any>

    /**
     * 新增预算
     */
    @POST("/api/account/budget/add")
    suspend fun addBudget(@Body request: AddBudgetRequest): HttpResponseWrapper<Any>

    /**
     * 删除预算
     */
    @FormUrlEncoded
    @POST("/api/account/budget/del")
    suspend fun deleteBudget(@Field("id") id: Long): HttpResponseWrapper<Any>

    /**
     * 修改预算
     */
    @POST("/api/account/budget/edit")
    suspend fun modifyBudget(@Body request: ModifyBudgetRequest): HttpResponseWrapper<Any>

    @POST("/api/account/item/rank")
    suspend fun getInOrOutRanking(@Body request: RankingRequest)
            : HttpResponseWrapper<RankingResponse>

    /**
     * 获取账单分析报告
     */
    @FormUrlEncoded
    @POST("/api/account/bill/analysis")
    suspend fun billAnalyze(
        @Field("year") year: Int,
        @Field("month") month: Int,
        @Field("bookId") bookId: Long? = DrameNixUtils.loginInfo?.bookId,
    ): HttpResponseWrapper<BillAnalyze>

    /**
     * 账单分类排序调整
     */
    @POST("/api/account/in-out/sort")
    suspend fun categorySort(@Body sortRequest: SortRequest): HttpResponseWrapper<Any>

    /**
     * Takes no parameters and is not form-encoded, so Retrofit sends the POST with an empty body,
     * and only the headers from the shared client's interceptor go along. The reply's data is
     * decoded straight into a list, one MomentBanner per JSON element.
     */
    @POST("/api/account/common/adv/qry")
    suspend fun getMomentBanner(): HttpResponseWrapper<List<MomentBanner>>

    /**
     * 添加或者修改账单
     */
    @FormUrlEncoded
    @POST("/api/account/item/addOrEdit")
    suspend fun addOrEditBill(
        @Field("amount") amount: String,
        @Field("createDate") createDate: String,
        @Field("inOutId") inOutId: Long,
        @Field("remark") remark: String? = null,
        @Field("id") id: Long? = null,
        @Field("billingTime") billingTime: String
    ): HttpResponseWrapper<MonthBillDetail>

    /**
     * 退出登录
     */
    @POST("/api/user-device/login/out")
    suspend fun logout(): HttpResponseWrapper<Any>

    /**
     * 获取配置信息
     */
    @POST("/api/user-device/common/common/getConfigures")
    suspend fun getConfigures(): HttpResponseWrapper<ConfigureResponse>

    /**
     * Like getMomentBanner, this is a bodiless POST whose data is a JSON array decoded to a list
     * of MoneyRateResponse. Any BigDecimal fields in those elements go through BigDecimalAdapter,
     * which is registered on the converter's Moshi.
     */
    @POST("/api/account/common/currency/qry")
    suspend fun getMoneyRateList(): HttpResponseWrapper<List<MoneyRateResponse>>

    /**
     * ChartRequest is serialized as the JSON body by Moshi, and any BigDecimal properties are
     * written as JSON strings by BigDecimalAdapter rather than as numbers. The result is a single
     * ChartResponse object, not a list.
     */
    @POST("/api/account/chart/analysis")
    suspend fun getChart(@Body request: ChartRequest): HttpResponseWrapper<ChartResponse>

    /**
     * 获取统计信息
     */
    @FormUrlEncoded
    @POST("/api/user-device/info/mine")
    suspend fun getMineInfo(@Field("bookId") bookId: Long? = DrameNixUtils.loginInfo?.bookId)
            : HttpResponseWrapper<MineInfoResponse>

    /**
     * 删除账单
     */
    @FormUrlEncoded
    @POST("/api/account/item/del")
    suspend fun deleteBill(@Field("id") id: Long): HttpResponseWrapper<Any>

    /**
     * Sends no request data. The only per-user input is the headers the shared interceptor adds,
     * including XR-AccessToken while loginInfo is set. The result is a list of CreditCardBill.
     */
    @POST("/api/account/circle/card/qry")
    suspend fun getCreditCardBill(): HttpResponseWrapper<List<CreditCardBill>>

    /**
     * Bodiless POST returning a list of CreditCard. It is separate from getCreditCardBill, which
     * reads CreditCardBill entries from a different path.
     */
    @POST("/api/account/circle/bank/list")
    suspend fun getCreditCardList(): HttpResponseWrapper<List<CreditCard>>

    /**
     * The whole AddCreditCardBillRequest goes out as JSON. With the result type Any, any data in
     * the reply decodes to untyped maps, lists, strings, doubles or booleans, so callers can rely
     * only on the wrapper itself.
     */
    @POST("/api/account/circle/card/addOrEdit")
    suspend fun addCreditCardBill(@Body request: AddCreditCardBillRequest)
            : HttpResponseWrapper<Any>

    /**
     * Sends the id as the only form field. Since id is a non-null Long, Retrofit always includes
     * it, unlike the nullable fields elsewhere that may be left out.
     */
    @FormUrlEncoded
    @POST("/api/account/circle/card/del")
    suspend fun deleteCreditCardBill(@Field("id") id: Long): HttpResponseWrapper<Any>
}
