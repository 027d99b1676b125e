/*
 * Declares the Retrofit service through which the app talks to its backend. Each method takes one
 * okhttp RequestBody that the caller builds; the body is sent as is, with no converter involved.
 * Each method returns an RxJava Observable, so nothing goes over the network until it is
 * subscribed, and every subscription sends a fresh POST. Responses are parsed by the converter
 * configured on the Retrofit instance. Most of them are read into BaseResponse wrapping a bean, a
 * list of beans or a String; checkApkVersion alone is parsed straight into APkVersion.
 * getMyCollection and getMyCollectionArticle post to the same path and differ only in the element
 * type the reply is parsed into.
 */
package com.selretro.yingdai.imp

import com.selretro.yingdai.base.NotifictionBean
import com.selretro.yingdai.base.PersonalBean
import com.selretro.yingdai.bean.AddressEntity
import com.selretro.yingdai.bean.AgreementBean
import com.selretro.yingdai.bean.BannerBean
import com.selretro.yingdai.bean.BusinessBean
import com.selretro.yingdai.bean.BusinessDetailsBean
import com.selretro.yingdai.bean.CarAddBean
import com.selretro.yingdai.bean.CaseDetailsBean
import com.selretro.yingdai.bean.CollectBean
import com.selretro.yingdai.bean.ConsultBean
import com.selretro.yingdai.bean.CouponBean
import com.selretro.yingdai.bean.CourseBean
import com.selretro.yingdai.bean.CreditScoreBean
import com.selretro.yingdai.bean.EntrustBean
import com.selretro.yingdai.bean.FollowBean
import com.selretro.yingdai.bean.GoodsBean
import com.selretro.yingdai.bean.GoodsDetailsBean
import com.selretro.yingdai.bean.IntegralGoodsBean
import com.selretro.yingdai.bean.InvitationBean
import com.selretro.yingdai.bean.LoginBean
import com.selretro.yingdai.bean.MoneyLogBean
import com.selretro.yingdai.bean.MyRecordBean
import com.selretro.yingdai.bean.NotificationEntity
import com.selretro.yingdai.bean.OrderBean
import com.selretro.yingdai.bean.OrderDetailsBean
import com.selretro.yingdai.bean.PartnerBean
import com.selretro.yingdai.bean.PayBean
import com.selretro.yingdai.bean.SIgnScoreBean
import com.selretro.yingdai.bean.ShopBean
import com.selretro.yingdai.bean.SignBean
import com.selretro.yingdai.bean.SilkSelBean
import com.selretro.yingdai.bean.SystemBean
import com.selretro.yingdai.bean.TipsBean
import com.selretro.yingdai.bean.TypeBean
import com.selretro.yingdai.bean.UpImageEntity
import com.selretro.yingdai.bean.UserAnswerBean
import com.selretro.yingdai.bean.UserBean
import com.selretro.yingdai.bean.UserQaaBean
import com.selretro.yingdai.bean.UserSalesBean
import com.selretro.yingdai.bean.VideoListBean
import com.selretro.yingdai.bean.VideoRoomBean
import com.selretro.yingdai.bean.VideocommentBean
import com.selretro.yingdai.bean.YunuserBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.version.APkVersion

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Every path begins with "/", so Retrofit resolves it against the host root of the base URL, and
 * any path segment in the base URL is dropped. Returning Observable requires an RxJava 2 call
 * adapter factory on the Retrofit builder; without one, calling a method throws
 * IllegalArgumentException instead of sending a request. Only the Retrofit-generated proxy should
 * implement this interface.
 */
interface API {


    //版本更新
    @POST("/api/index/edition")
    fun checkApkVersion(@Body tableKind: RequestBody): Observable<APkVersion>

    //上传文件
    @POST("/addons/alioss/index/upload")
    fun getUploadFile(@Body tableKind: RequestBody): Observable<BaseResponse<UpImageEntity>>

    //获取验证码
    @POST("/api/common/sms")
    fun getCodeByPhone(@Body tableKind: RequestBody): Observable<BaseResponse<String>>

    //用户登陆
    @POST("/api/user/login")
    fun userLogin(@Body tableKind: RequestBody): Observable<BaseResponse<LoginBean>>


    //用户注册
    @POST("/api/user/register")
    fun userRegister(@Body tableKind: RequestBody): Observable<BaseResponse<LoginBean>>

    //第三方登陆
    @POST("/api/user/wechat")
    fun getThirdLogin(@Body tableKind: RequestBody): Observable<BaseResponse<LoginBean>>


    //忘记密码
    @POST("/api/user/resetpwd")
    fun forgetPassword(@Body tableKind: RequestBody): Observable<BaseResponse<LoginBean>>

    //获取用户信息
    @POST("/api/user/userinfo")
    fun getUserInfo(@Body tableKind: RequestBody): Observable<BaseResponse<UserBean>>


    //获取系统协议
    @POST("/api/common/agreement")
    fun getCommonAgreement(@Body tableKind: RequestBody): Observable<BaseResponse<AgreementBean>>


    //获取系统配置
    @POST("/api/common/system")
    fun getCommonSystem(@Body tableKind: RequestBody): Observable<BaseResponse<SystemBean>>


    //意见反馈
    @POST("/api/user/feedback")
    fun getFeedback(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    //更改用户信息
    @POST("/api/user/update_userinfo")
    fun getUpdateUserInfo(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    //获取系统通知
    @POST("/api/index/notification")
    fun getNotifiction(@Body tableKind: RequestBody): Observable<BaseResponse<List<NotifictionBean>>>


    //获取我的问答
    @POST("/api/user/qaa")
    fun getUserQaa(@Body tableKind: RequestBody): Observable<BaseResponse<List<UserQaaBean>>>


    //实名认证
    @POST("/api/user/real_name")
    fun getRealName(@Body tableKind: RequestBody): Observable<BaseResponse<String>>

    /**
     * The reply's data is read as a plain String, so any structured result has to be parsed by the
     * caller from that string.
     */
    @POST("/api/user/car_as")
    fun getUpCarNum(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    //评论
    @POST("/api/user/comment")
    fun getUserComment(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    //发表作业
    @POST("/api/user/train")
    fun getUserTrain(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    /**
     * This has the same shape as getEducation below, a body in and BaseResponse<String> out, and
     * only the path differs.
     */
    @POST("/api/user/occupa")
    fun getOccupa(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    //校园专题
    @POST("/api/user/education")
    fun getEducation(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    /*************************首页 ***********************/


    //首页banner
    @POST("/api/index/banner")
    fun getBanner(@Body tableKind: RequestBody): Observable<BaseResponse<List<BannerBean>>>

    //首页服务
    @POST("/api/index/business")
    fun getBusiness(@Body tableKind: RequestBody): Observable<BaseResponse<List<BusinessBean>>>

    //产品服务
    @POST("/api/index/goods")
    fun getTuiJianGoods(@Body tableKind: RequestBody): Observable<BaseResponse<List<GoodsBean>>>


    //获取花丝专题
    @POST("/api/index/silk")
    fun getIndexSilk(@Body tableKind: RequestBody): Observable<BaseResponse<List<TipsBean>>>

    //获取花丝专题详情
    @POST("/api/index/silk_sel")
    fun getIndexSilkSel(@Body tableKind: RequestBody): Observable<BaseResponse<SilkSelBean>>


    /**
     * It returns a list of PartnerBean inside BaseResponse, so callers unwrap the list from the
     * wrapper before use.
     */
    @POST("/api/index/partner")
    fun getPartner(@Body tableKind: RequestBody): Observable<BaseResponse<List<PartnerBean>>>


    //代委托
    @POST("/api/index/entrust")
    fun getIndexEntrust(@Body tableKind: RequestBody): Observable<BaseResponse<List<EntrustBean>>>


    //代委托详情
    @POST("/api/index/entrust_sel")
    fun getIndexEntrustSel(@Body tableKind: RequestBody): Observable<BaseResponse<CaseDetailsBean>>


    //转发赠送积分
    @POST("/api/index/forward")
    fun getIndexForward(@Body tableKind: RequestBody): Observable<BaseResponse<String>>

    //跨境电商
    @POST("/api/index/business_sel")
    fun getBusinessSel(@Body tableKind: RequestBody): Observable<BaseResponse<ShopBean>>


    //个人签名
    @POST("/api/index/personal")
    fun getIndexPersonal(@Body tableKind: RequestBody): Observable<BaseResponse<PersonalBean>>



    //购物车
    @POST("/api/index/sales_update")
    fun getSalesUpdata(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    //课程详情
    @POST("/api/user/video_sel")
    fun getVideoDetail(@Body tableKind: RequestBody): Observable<BaseResponse<CourseBean>>

    /**
     * It is grouped with the home-page calls under /api/index/, and its data is parsed as a list
     * of YunuserBean.
     */
    @POST("/api/index/yunuser")
    fun getYunuser(@Body tableKind: RequestBody): Observable<BaseResponse<List<YunuserBean>>>

    /***************************商城中心**************************/


    @POST("/api/index/goods_category")
    fun getGoodsCateGory(@Body tableKind: RequestBody): Observable<BaseResponse<List<TypeBean>>>

    /**
     * The result is parsed into the same List<TypeBean> as getGoodsCateGory and getCategoryGoods,
     * so code handling one of the three results can handle the others; they differ only by path.
     */
    @POST("/api/index/category")
    fun getCateGory(@Body tableKind: RequestBody): Observable<BaseResponse<List<TypeBean>>>

    /**
     * The result is parsed as List<TypeBean>, the same element type as the two category calls
     * above, not as GoodsBean.
     */
    @POST("/api/index/category_goods")
    fun getCategoryGoods(@Body tableKind: RequestBody): Observable<BaseResponse<List<TypeBean>>>


    /**
     * Its data is parsed as a list of IntegralGoodsBean, a different element type from the
     * GoodsBean list that getTuiJianGoods returns.
     */
    @POST("/api/index/goods_score")
    fun getGoodsScore(@Body tableKind: RequestBody): Observable<BaseResponse<List<IntegralGoodsBean>>>

    /**
     * It returns a single GoodsDetailsBean rather than a list, so the request body has to identify
     * one item; which field does that is set by the caller building the body.
     */
    @POST("/api/index/goods_sel")
    fun getGoodsDetails(@Body tableKind: RequestBody): Observable<BaseResponse<GoodsDetailsBean>>

    /**************************我的售后*********************************/
    @POST("/api/index/after_sales")
    fun getAfterSales(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    /**************************客户顾问*********************************/
    @POST("/api/index/service")
    fun getConsultList(@Body tableKind: RequestBody): Observable<BaseResponse<List<ConsultBean>>>


    /**************************地址*********************************/
    @POST("/api/user/address")
    fun getUserAddress(@Body tableKind: RequestBody): Observable<BaseResponse<List<AddressEntity>>>


    /**************************车型添加*********************************/
    @POST("/api/user/car_add")
    fun getUserCarAdd(@Body tableKind: RequestBody): Observable<BaseResponse<List<CarAddBean>>> //车型添加


    /**************************跟进事件*********************************/
    @POST("/api/user/follow")
    fun getFollow(@Body tableKind: RequestBody): Observable<BaseResponse<String>> //跟进事件


    /**
     * It shares CourseBean with getUserVideo, which returns a list, and with getVideoDetail, which
     * returns a single object, so the same bean carries list rows and detail data.
     */
    @POST("/api/user/my_video")
    fun getMyVideo(@Body tableKind: RequestBody): Observable<BaseResponse<List<CourseBean>>> //我的课程


    //课程列表
    @POST("/api/user/video")
    fun getUserVideo(@Body tableKind: RequestBody): Observable<BaseResponse<List<CourseBean>>>


    /***************************高级商务************************************/
    @POST("/api/user/business")
    fun getUserBusiness(@Body tableKind: RequestBody): Observable<BaseResponse<ShopBean>> //跨境电商


    //商务详情
    @POST("/api/user/business_details")
    fun getBusinessDetails(@Body tableKind: RequestBody): Observable<BaseResponse<BusinessDetailsBean>>


    /**************************我的预约*********************************/
    @POST("/api/user/appointment")
    fun getAppointment(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    /**************************我的收藏*********************************/
    @POST("/api/user/collection")
    fun getCollection(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    /**************************我的款项*********************************/
    @POST("/api/user/sales")
    fun getUserSales(@Body tableKind: RequestBody): Observable<BaseResponse<List<UserSalesBean>>>


    /**************************我的收藏*********************************/
    @POST("/api/user/my_collection")
    fun getMyCollection(@Body tableKind: RequestBody): Observable<BaseResponse<List<CollectBean>>>


    /**************************我的收藏*********************************/

    @POST("/api/user/my_collection")
    fun getMyCollectionArticle(@Body tableKind: RequestBody): Observable<BaseResponse<List<ConsultBean>>>



    /**
     * The reply's data is typed as String, so only the wrapper's contents tell the caller whether
     * the post was accepted.
     */
    @POST("/api/user/p_comment")
    fun getPComment(@Body tableKind: RequestBody): Observable<BaseResponse<String>>

    /**
     * Like getPComment above, it posts and reads the data as String; the two differ only by path.
     */
    @POST("/api/user/p_answer")
    fun getUserPAnswer(@Body tableKind: RequestBody): Observable<BaseResponse<String>>

    /**
     * Its data is parsed as a list of UserAnswerBean, unlike the two posting calls just above,
     * which return String.
     */
    @POST("/api/user/answer")
    fun getUserAnswer(@Body tableKind: RequestBody): Observable<BaseResponse<List<UserAnswerBean>>>

    /**
     * The reply's data is read as a String, so no typed object comes back to the caller.
     */
    @POST("/api/user/evaluate")
    fun getUserEvaluate(@Body tableKind: RequestBody): Observable<BaseResponse<String>>

    /**************************我的关注*********************************/
    @POST("/api/user/my_follow")
    fun getMyFollow(@Body tableKind: RequestBody): Observable<BaseResponse<List<FollowBean>>>

    /**
     * It sits under /api/order/ rather than /api/user/, yet it yields the same List<OrderBean> as
     * getMyOrder, so both lists can be handled by the same code.
     */
    @POST("/api/order/business_order")
    fun getBusinessOrder(@Body tableKind: RequestBody): Observable<BaseResponse<List<OrderBean>>>


    /**************************科普邀请*********************************/
    @POST("/api/index/invitation")
    fun getInvitation(@Body tableKind: RequestBody): Observable<BaseResponse<InvitationBean>>


    /**************************科普邀请*********************************/
    @POST("/api/user/invitation")
    fun getUserInvitation(@Body tableKind: RequestBody): Observable<BaseResponse<InvitationBean>>


    /**************************我的积分*********************************/
    @POST("/api/common/jifen")
    fun getCommonJifen(@Body tableKind: RequestBody): Observable<BaseResponse<CreditScoreBean>>


    /**************************消息通知*********************************/
    @POST("/api/index/popup")
    fun getNotification(@Body tableKind: RequestBody): Observable<BaseResponse<NotificationEntity>>


    /**
     * Its data is parsed as a list of VideoListBean, the same element type as getMyRelease below.
     */
    @POST("/api/index/vision")
    fun getVideoList(@Body tableKind: RequestBody): Observable<BaseResponse<List<VideoListBean>>>


    /**
     * It returns the same List<VideoListBean> as getVideoList but from a /api/user/ path.
     */
    @POST("/api/user/my_release")
    fun getMyRelease(@Body tableKind: RequestBody): Observable<BaseResponse<List<VideoListBean>>>


    /**
     * It posts to vision_add and reads the data as a String rather than returning the created item
     * as a VideoListBean.
     */
    @POST("/api/user/vision_add")
    fun getVisionAdd(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    /**
     * Its data is parsed as a list of VideocommentBean.
     */
    @POST("/api/index/vision_comment")
    fun getVisionComment(@Body tableKind: RequestBody): Observable<BaseResponse<List<VideocommentBean>>>


    /**************************取消*********************************/
    @POST("/api/user/cancellation")
    fun getCancellation(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    /**************************删除*********************************/
    @POST("/api/user/del_history")
    fun getDelHistory(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    /**************************历史记录*********************************/
    @POST("/api/user/history")
    fun getHistory(@Body tableKind: RequestBody): Observable<BaseResponse<List<String>>>


    /**************************我的记录*********************************/
    @POST("/api/user/my_record")
    fun getMyRecord(@Body tableKind: RequestBody): Observable<BaseResponse<List<MyRecordBean>>>


    /**************************优惠券*********************************/
    @POST("/api/user/coupon")
    fun getCoupon(@Body tableKind: RequestBody): Observable<BaseResponse<List<CouponBean>>>


    /**************************用户资金记录*********************************/
    @POST("/api/user/user_money_log")
    fun getUserMoneyLog(@Body tableKind: RequestBody): Observable<BaseResponse<List<MoneyLogBean>>>


    /**************************  视频房间 ********************/

    @POST("/api/user/createmeeting")
    fun getCreatemeting(@Body tableKind: RequestBody): Observable<BaseResponse<VideoRoomBean>>

    /**
     * It returns the same single VideoRoomBean as getCreatemeting above, so both calls hand back
     * one room object in the same shape.
     */
    @POST("/api/user/joinmeeting")
    fun getJoinmeeting(@Body tableKind: RequestBody): Observable<BaseResponse<VideoRoomBean>>

    /**
     * Unlike the two calls above, it returns a list of VideoRoomBean, so an empty list and a list
     * of several rooms are both possible parses.
     */
    @POST("/api/user/meeting_sel")
    fun getMeetinigSel(@Body tableKind: RequestBody): Observable<BaseResponse<List<VideoRoomBean>>>


    /**************************  签约领域 ********************/
    @POST("/api/sign/sign")
    fun getSign(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    /**
     * Like getSign above, its data is read as a String, and it posts to a separate path under
     * /api/sign/.
     */
    @POST("/api/sign/sign_ature")
    fun getSignAture(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    /**************************  签名记录 ********************/
    @POST("/api/sign/sign_data")
    fun getSignData(@Body tableKind: RequestBody): Observable<BaseResponse<List<SignBean>>>


    /**
     * Its data is parsed as a list of SIgnScoreBean, the only list in the /api/sign/ group besides
     * getSignData.
     */
    @POST("/api/sign/score")
    fun getSignScore(@Body tableKind: RequestBody): Observable<BaseResponse<List<SIgnScoreBean>>>


    /**
     * The reply's data is read as a String.
     */
    @POST("/api/user/enterprise")
    fun getEnterprise(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    /**
     * Unlike the other _sel paths in this interface, which return detail beans, this one reads its
     * data as a String.
     */
    @POST("/api/user/enterprise_sel")
    fun getEnterpriseSel(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    /**************************  我的订单*********************************/
    @POST("/api/user/order_good")
    fun getMyOrder(@Body tableKind: RequestBody): Observable<BaseResponse<List<OrderBean>>>


    /**************************  我的订单*********************************/
    @POST("/api/order/order_goods_score")
    fun getOrderGoodsScore(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    /**************************  我的订单*********************************/
    @POST("/api/index/order_good_sel")
    fun getOrderDetails(@Body tableKind: RequestBody): Observable<BaseResponse<OrderDetailsBean>>


    /**************************  我的订单*********************************/
    @POST("/api/index/deliver")
    fun getOrderDeliver(@Body tableKind: RequestBody): Observable<BaseResponse<String>>

    /********************************订单支付相关接口***************************************/

    @POST("/api/order/pay_goods")
    fun getOrderGoods(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    //直接支付
    @POST("/api/order/order_silk")
    fun getOrderSilk(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    /**
     * Like the order calls around it, it reads the data as a String, and any order identifier it
     * carries has to be taken from that string by the caller.
     */
    @POST("/api/order/order_vip")
    fun getOrderVip(@Body tableKind: RequestBody): Observable<BaseResponse<String>>


    /**
     * The reply's data is read as a String, in the same shape as getOrderVip above.
     */
    @POST("/api/order/recharge")
    fun getOrderRecharge(@Body tableKind: RequestBody): Observable<BaseResponse<String>>

    /**
     * It is the only call in the payment group that parses its data into a typed bean, PayBean;
     * the order calls above return only a String.
     */
    @POST("/api/pay/index")
    fun getPayIndex(@Body tableKind: RequestBody): Observable<BaseResponse<PayBean>>


    /**************************    删除账号   *********************************/
    @POST("/api/user/account_del")
    fun getAcccountDel(@Body tableKind: RequestBody): Observable<BaseResponse<String>>

}
