/*
 * Sends each of the app's server requests and hands the reply back through a callback. Every
 * method except the file upload works the same way. It writes its arguments into the map from
 * BaseBiz.instances.baseRequest under the server's field names, converts that map to a request
 * body with Client.INSTANCE.responseBodyFnc, and passes the body to the matching method of the
 * shared api. The call is wrapped by observe, inherited from ClientLoader, and subscribed at once
 * with an observer built around the caller's BaseCallback. No method returns a value, so results
 * and errors reach the caller only through that listener. Apart from the api instance the class
 * keeps nothing between calls, and each call subscribes as soon as it is invoked.
 */
package com.selretro.yingdai.model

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
import com.selretro.yingdai.client.BaseBiz
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.client.Client
import com.selretro.yingdai.client.ClientLoader
import com.selretro.yingdai.imp.API
import com.selretro.yingdai.imp.BaseCallback

/**
 * @Descrip 主model
 */
class MainModel : ClientLoader() {


    /**
     * Every request in this class goes through this one API instance, built once per MainModel
     * against one base URL: the system property "yingdai.api" when set, else the default. Changing
     * the host here moves every endpoint below at the same time.
     */
    private val api: API = Client.INSTANCE.create(System.getProperty("yingdai.api", "https://api.backend.example/"), API::class.java)

    /**
     * 获取平台信息
     */
    fun getConsultList(
        id: String,
        keyword: String,
        listener: BaseCallback<BaseResponse<List<ConsultBean>>>
    ) {
        // Start from the base request map and add this call's fields. Keys are sent under exactly
        // these strings, so when editing keep the server's field names, not the Kotlin parameter
        // names.
        val params = BaseBiz.instances.baseRequest
        params["id"] = id
        params["keyword"] = keyword
        // Page 1 with a size of 9999 asks for the whole list in one response rather than page by
        // page. The size key is spelled limt here and reaches the server under that spelling.
        params["page"] = 1
        params["limt"] = 9999
        // The map becomes a request body only after every key is set. A key written after this
        // line would not be part of the request.
        val body = Client.INSTANCE.responseBodyFnc(params)
        // observe wraps the API call and subscribe starts it. The ConsultListObserver built around
        // listener is the only route by which the list or an error comes back.
        observe(api.getConsultList(body)).subscribe(ConsultListObserver(listener))
    }


    /**
     * 获取首页banner图
     */
    fun getBanner(
        type: Int,
        listener: BaseCallback<BaseResponse<List<BannerBean>>>
    ) {
        val params = BaseBiz.instances.baseRequest
        // type is stored as an Int, not a String, so it reaches responseBodyFnc as a number.
        // getCateGory, by contrast, sends its type as a String.
        params["type"] = type
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getBanner(body)).subscribe(BannerObserver(listener))
    }


    /**
     * Takes no filter from the caller. The fixed limit of 3 is the only key added, so showing a
     * different number of entries means changing that value here.
     */
    fun getBusiness(
        listener: BaseCallback<BaseResponse<List<BusinessBean>>>
    ) {
        val params = BaseBiz.instances.baseRequest
        params["limit"] = 3
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getBusiness(body)).subscribe(BusinessObserver(listener))
    }


    /**
     * 首页商品
     */
    fun getTuiJianGoods(
        recommend: String,
        categoryId: String,
        order: String,
        sort: String,
        name: String,
        listener: BaseCallback<BaseResponse<List<GoodsBean>>>
    ) {
        // All five filter strings are written on every call, blank or not, so the request always
        // carries the same set of keys and the server decides how to treat each value.
        val params = BaseBiz.instances.baseRequest
        params["recommend"] = recommend
        params["category_id"] = categoryId
        params["page"] = 1
        // Same single page 1 with a 9999 size as getConsultList, under the limt key.
        params["limt"] = 9999
        params["order"] = order
        params["sort"] = sort
        params["name"] = name
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getTuiJianGoods(body)).subscribe(TuiJianGoodsObserver(listener))
    }


    /**
     * 商品详情
     */
    fun getGoodsDetails(
        id: String,
        listener: BaseCallback<BaseResponse<GoodsDetailsBean>>
    ) {
        val params = BaseBiz.instances.baseRequest
        // Only the id is added, and the reply is typed as one GoodsDetailsBean rather than a list.
        params["id"] = id
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getGoodsDetails(body)).subscribe(GoodsDetailsObserver(listener))
    }


    /**
     * 积分商品列表
     */
    fun getGoodsScore(
        id: String,
        listener: BaseCallback<BaseResponse<List<IntegralGoodsBean>>>
    ) {
        val params = BaseBiz.instances.baseRequest
        params["id"] = id
        params["page"] = 1
        // This list uses the key limit, not limt, with the same page 1 and size of 9999. Copying
        // keys between methods must keep each endpoint's own spelling.
        params["limit"] = 9999
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getGoodsScore(body)).subscribe(GoodsScoreObserver(listener))
    }


    /**
     * 提交商家信息
     */
    fun getUserBusiness(
        categoryId: String,
        name: String,
        contacts: String,
        mobile: String,
        identity: String,
        address: String,
        lng: String,
        lat: String,
        license: String,
        type: String,
        listener: BaseCallback<BaseResponse<ShopBean>>
    ) {
        // Ten merchant fields go out in one request. lng and lat are passed as strings, so any
        // formatting of the coordinates happens in the caller before this call.
        val params = BaseBiz.instances.baseRequest
        params["category_id"] = categoryId
        params["name"] = name
        params["contacts"] = contacts
        params["mobile"] = mobile
        params["identity"] = identity//营业执照名
        params["address"] = address//营业执照名地止
        params["lng"] = lng//经度
        params["lat"] = lat//纬度
        params["license"] = license//营业执照名图片
        params["type"] = type//类型
        val body = Client.INSTANCE.responseBodyFnc(params)
        // The reply is typed as a ShopBean, the same type getBusinessSel returns, and reaches
        // listener through UserBusinessObserver.
        observe(api.getUserBusiness(body)).subscribe(UserBusinessObserver(listener))
    }


    /**
     * 获取分类
     */
    fun getCateGory(
        type: String,
        listener: BaseCallback<BaseResponse<List<TypeBean>>>

    ) {
        val params = BaseBiz.instances.baseRequest
        params["type"] = type
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getCateGory(body)).subscribe(CateGoryObserver(listener))
    }


    /**
     * 保存教育信息（大使）
     */
    fun getEducation(
        name: String,
        education: String,
        idNumber: String,
        school: String,
        entrance: String,
        major: String,
        graduationYear: String,
        graduationCertificate: String,
        listener: BaseCallback<BaseResponse<String>>

    ) {
        // All eight education fields are written on every call. A partly filled form still sends
        // each key, carrying whatever string the caller supplied.
        val params = BaseBiz.instances.baseRequest
        params["name"] = name//姓名
        params["education"] = education//	学历（字典表
        // The key is ID_number with an upper-case prefix, and its exact case is part of the name
        // the server receives. getRealName uses the same key.
        params["ID_number"] = idNumber//身份证号码
        params["school"] = school//毕业院校
        params["entrance"] = entrance//入学时间
        params["major"] = major//专业
        params["graduation_year"] = graduationYear//毕业时间
        params["graduation_certificate"] = graduationCertificate//毕业证书（上传返回的json格式）
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getEducation(body)).subscribe(EducationObserver(listener))
    }


    /**
     * 添加培训认证（大使）
     */
    fun getUserTrain(
        wtsxyimage: String,
        ddgyyimage: String,
        jsxlyimage: String,
        hssxyimage: String,
        listener: BaseCallback<BaseResponse<String>>

    ) {
        // The method uploads nothing itself. Each of the four image arguments is forwarded
        // unchanged under its fixed key.
        val params = BaseBiz.instances.baseRequest
        params["wtsxyimage"] = wtsxyimage//委托书协议图片
        params["ddgyyimage"] = ddgyyimage//	德道公益图片
        params["jsxlyimage"] = jsxlyimage//技术序列图片
        params["hssxyimage"] = hssxyimage//合伙人协议图片
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getUserTrain(body)).subscribe(UserTrainObserver(listener))
    }


    /**
     * 上传文件
     */
    fun getUploadFile(
        filePath: String,
        fileName: String,
        listener: BaseCallback<BaseResponse<UpImageEntity>>

    ) {
        // File upload skips the base request map. This code builds the body from the file path and
        // name alone through responseBodyFncFile, and adds none of the baseRequest keys the other
        // calls start from.
        val body = Client.INSTANCE.responseBodyFncFile(filePath, fileName)
        // The observable is wrapped and subscribed the same way as in the map-based calls. The
        // UpImageEntity result reaches listener through UploadFileObserver.
        val observable = api.getUploadFile(body)
        observe(observable).subscribe(UploadFileObserver(listener))
    }


    /**
     * 添加实名认证（大使）
     */
    fun getRealName(
        name: String,
        gender: String,
        idNumber: String,
        address: String,
        portrait: String,
        national: String,
        listener: BaseCallback<BaseResponse<String>>

    ) {
        // Six identity fields are written. gender and national are forwarded unchanged as strings,
        // so turning a displayed choice into the value to send is left to the caller.
        val params = BaseBiz.instances.baseRequest
        params["name"] = name//	姓名
        params["gender"] = gender//性别（填字典表编码）
        params["ID_number"] = idNumber//证件号码
        params["address"] = address//详细地址
        params["portrait"] = portrait//证件照
        params["national"] = national//民族
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getRealName(body)).subscribe(RealNameObserver(listener))
    }


    /**
     * 保存职业信息（大使）
     */
    fun getOccupa(
        name: String,
        occupation: String,
        address: String,
        company: String,

        listener: BaseCallback<BaseResponse<String>>
    ) {
        // The keys are written in a different order from the parameters, with company before
        // address. The order of writing does not change which value goes with which key.
        val params = BaseBiz.instances.baseRequest
        params["name"] = name//	姓名
        params["occupation"] = occupation//	职业（填字典表）
        params["company"] = company//	公司名称
        params["address"] = address//公司地址
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getOccupa(body)).subscribe(OccupaObserver(listener))
    }


    /**
     * 获取用户信息
     */
    fun getUserInfo(listener: BaseCallback<BaseResponse<UserBean>>) {
        // No keys are added here. The request consists only of what the base request map already
        // holds, so this call depends on that map alone.
        val params = BaseBiz.instances.baseRequest
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getUserInfo(body)).subscribe(UserInfoObserver(listener))
    }


    /**
     * 视频直播间列表
     */
    fun getMeetinigSel(listener: BaseCallback<BaseResponse<List<VideoRoomBean>>>) {
        // Sends the base map unchanged and receives a list of VideoRoomBean through
        // MeetinigSelObserver.
        val params = BaseBiz.instances.baseRequest
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getMeetinigSel(body)).subscribe(MeetinigSelObserver(listener))
    }

    /**
     * 个人主页-视频课
     */
    fun getUserVideo(name: String, order: String, weigh: String, listener: BaseCallback<BaseResponse<List<CourseBean>>>) {
        // order, weigh and name are always sent. With page 1 and the 9999 limt, the whole course
        // list comes back in one reply.
        val params = BaseBiz.instances.baseRequest
        params["order"] = order
        params["weigh"] = weigh
        params["page"] = 1
        params["limt"] = 9999
        params["name"] = name
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getUserVideo(body)).subscribe(UserVideoObserver(listener))
    }

    /**
     * 自己的视频课
     */
    fun getMyVideo(listener: BaseCallback<BaseResponse<List<CourseBean>>>) {
        // Takes no arguments, so unlike getUserVideo no filter or paging keys are sent. The reply
        // has the same List<CourseBean> type.
        val params = BaseBiz.instances.baseRequest
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getMyVideo(body)).subscribe(MyVideoObserver(listener))
    }

    /**
     * 视频详情
     */
    fun getVideoDetail(id: String, listener: BaseCallback<BaseResponse<CourseBean>>) {
        // A single CourseBean comes back for the given id. It is the same type the two course-list
        // calls return for each entry.
        val params = BaseBiz.instances.baseRequest
        params["id"] = id
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getVideoDetail(body)).subscribe(VideoDetailObserver(listener))
    }



    /**
     * 商品列表
     */
    fun getBusinessSel(id: String,categoryId: String,order: String,sort: String,listener: BaseCallback<BaseResponse<ShopBean>>) {
        // The name key is always sent as an empty string here, so this method offers no filtering
        // by name. Only id, categoryId, order and sort come from the arguments.
        val params = BaseBiz.instances.baseRequest
        params["id"] = id
        params["category_id"] = categoryId
        params["name"] = "" //名字
        params["order"] = order
        params["sort"] = sort  //升序或降序
        val body = Client.INSTANCE.responseBodyFnc(params)
        // The reply is typed as a single ShopBean, the same type getUserBusiness returns, not as a
        // list.
        observe(api.getBusinessSel(body)).subscribe(BusinessSelObserver(listener))
    }


    /**
     * 获取商品类型
     */
    fun getCategoryGoods(listener: BaseCallback<BaseResponse<List<TypeBean>>>) {
        // Returns the same List<TypeBean> type as getCateGory, but sends no type key, so only the
        // base map goes out.
        val params = BaseBiz.instances.baseRequest
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getCategoryGoods(body)).subscribe(CategoryGoodsObserver(listener))
    }

    /**
     * 收藏操作
     */
    fun getCollection(type: String,typelist: String,relation: String,listener: BaseCallback<BaseResponse<String>>) {
        // One call both adds and removes. relation picks the action, while type and typelist name
        // what is being collected.
        val params = BaseBiz.instances.baseRequest
        params["type"] = type      //关联表MODEl
        params["typelist"] = typelist // 关联表ID
        params["relation"] = relation   //类型（1=收藏，2=取消收藏）
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getCollection(body)).subscribe(CollectionObserver(listener))
    }


    /**
     * 我的优惠卷
     */
    fun getCoupon(status: String, listener: BaseCallback<BaseResponse<List<CouponBean>>>) {
        // status is forwarded unchecked as the caller's string and decides which coupons the
        // server lists.
        val params = BaseBiz.instances.baseRequest
        params["status"] = status
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getCoupon(body)).subscribe(CouponObserver(listener))
    }



    /**
     *  地址列表，设置地址
     */
    fun getUserAddress(type: String,name: String,tel: String,province: String,address: String,isDefault: String,addressId: String,listener: BaseCallback<BaseResponse<List<AddressEntity>>>) {
        // All seven address fields and the id are written on every call, whatever type is. A plain
        // list request therefore still sends the form keys, carrying whatever strings the caller
        // passed.
        val params = BaseBiz.instances.baseRequest
        params["type"] = type
        // The address id goes out under id, whereas getOrderGoods and getOrderGoodsScore send an
        // address under address_id.
        params["id"] = addressId
        params["name"] = name //名字
        params["mobile"] = tel //电话
        params["province"] = province //地址
        params["address"] = address //详细
        // isDefault is sent under the key default.
        params["default"] = isDefault //默认
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getUserAddress(body)).subscribe(UserAddressObserver(listener))
    }




    /**
     *  获取订单
     */
    fun getOrderGoods(data: String, couponId: String,addressId: String,car: String,listener: BaseCallback<BaseResponse<String>>) {
        // All four order keys are written on each call. The reply is typed as a plain String and
        // reaches listener through OrderGoodsObserver.
        val params = BaseBiz.instances.baseRequest
        params["data"] = data //商品数量
        params["coupon_id"] = couponId //优惠券ID
        params["address_id"] = addressId //地址ID
        params["car"] = car //购物车ID：多个ID逗号拼接，单个直接购买传空字符串
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getOrderGoods(body)).subscribe(OrderGoodsObserver(listener))
    }


    /**
     *  获取个人收藏商品
     */
    fun getMyCollection(type: String, listener: BaseCallback<BaseResponse<List<CollectBean>>>) {
        val params = BaseBiz.instances.baseRequest
        // The argument named type is sent under typelist, the same key getCollection uses.
        params["typelist"] = type

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getMyCollection(body)).subscribe(MyCollectionObserver(listener))
    }


    /**
     *  获取个人收藏文章
     */
    fun getMyCollectionArticle(type: String, listener: BaseCallback<BaseResponse<List<ConsultBean>>>) {
        val params = BaseBiz.instances.baseRequest
        // Builds the same one-key request as getMyCollection but calls a different endpoint. The
        // reply is typed as ConsultBean, the type getConsultList returns.
        params["typelist"] = type

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getMyCollectionArticle(body)).subscribe(MyCollectionArticleObserver(listener))
    }




    /**
     *  加入购物车
     */
    fun getUserCarAdd(goodsId: String,num: String,type: String,id: String,key: String,
                      listener: BaseCallback<BaseResponse<List<CarAddBean>>>) {
        // One endpoint handles adding, reducing and selecting cart items, and type picks which.
        // goods_id, num, id and key are always sent alongside it, whichever action is chosen.
        val params = BaseBiz.instances.baseRequest
        params["goods_id"] = goodsId
        params["num"] = num
        params["type"] = type//（1=加入，2=减少，3=选中，4=选中全部，）购买数量：1=加入或者减少的数量，2=加入或者减少的数量（不填=选中全部），3=选中状态（0=未选中，1=选中
        params["id"] = id//购物车ID：逗号拼接=选中指定ID，不传=全部
        params["key"] = key
        val body = Client.INSTANCE.responseBodyFnc(params)
        // The reply is typed as a list of CarAddBean, whereas getUpCarNum returns only a String.
        observe(api.getUserCarAdd(body)).subscribe(UserCarAddObserver(listener))
    }


    /**
     *  获取个人余额记录
     */
    fun getUserMoneyLog(listener: BaseCallback<BaseResponse<List<MoneyLogBean>>>) {
        // Only the base keys are sent. Unlike several list calls above, no page or limit key is
        // added here.
        val params = BaseBiz.instances.baseRequest

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getUserMoneyLog(body)).subscribe(UserMoneyLogObserver(listener))
    }




    /**
     *  保存企业信息（合伙人）
     */
    fun getEnterprise(enterprise: String,province: String,address: String,contacts: String,mobile: String,license: String,listener: BaseCallback<BaseResponse<String>>) {
        // Six enterprise fields are written. license is forwarded as the string the caller passes,
        // and this method uploads nothing.
        val params = BaseBiz.instances.baseRequest
        params["enterprise"] = enterprise//企业名称
        params["province"] = province//行政区（字典表，地址）
        params["address"] = address//详细地址
        params["contacts"] = contacts//联系人
        params["mobile"] = mobile//联系电话
        params["license"] = license//营业执照
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getEnterprise(body)).subscribe(EnterpriseObserver(listener))
    }


    /**
     *  签到列表
     */
    fun getSignData( listener: BaseCallback<BaseResponse<List<SignBean>>>) {
        // The sign-in list is requested with only the base keys, and no year or month is sent.
        val params = BaseBiz.instances.baseRequest

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getSignData(body)).subscribe(SignDataObserver(listener))
    }


    /**
     *  签到
     */
    fun getSign(y: String,m: String,d: String, listener: BaseCallback<BaseResponse<String>>) {
        val params = BaseBiz.instances.baseRequest

        // Year, month and day go out as three separate strings. Building them from a date,
        // including any zero padding, is done by the caller, since nothing here reformats them.
        params["y"] = y//年
        params["m"] = m//月
        params["d"] = d//日

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getSign(body)).subscribe(SignObserver(listener))
    }


    /**
     * 一键补签
     */
    fun getSignAture( listener: BaseCallback<BaseResponse<String>>) {
        // Takes no arguments. The request is the base map alone, and the reply is typed as a
        // String.
        val params = BaseBiz.instances.baseRequest

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getSignAture(body)).subscribe(SignAtureObserver(listener))
    }

    /**
     * 系统设置
     */
    fun getCommonSystem( listener: BaseCallback<BaseResponse<SystemBean>>) {
        // Only the base keys are sent, and the settings come back as one SystemBean through
        // CommonSystemObserver.
        val params = BaseBiz.instances.baseRequest

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getCommonSystem(body)).subscribe(CommonSystemObserver(listener))
    }


    /**
     * 获取合伙人申请状态
     */
    fun getEnterpriseSel( listener: BaseCallback<BaseResponse<String>>) {
        // The application status comes back typed as a plain String, not as a bean.
        val params = BaseBiz.instances.baseRequest

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getEnterpriseSel(body)).subscribe(EnterpriseSelObserver(listener))
    }


    /**
     * 购买会员
     */
    fun getOrderVip(name: String, listener: BaseCallback<BaseResponse<String>>) {
        // name is the only key added, and the reply is a String handed to listener through
        // OrderVipObserver.
        val params = BaseBiz.instances.baseRequest
        params["name"] = name

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getOrderVip(body)).subscribe(OrderVipObserver(listener))
    }

    /**
     * 签到积分
     */
    fun getSignScore(listener: BaseCallback<BaseResponse<List<SIgnScoreBean>>>) {
        // The base map alone is sent, and the reply is a list of SIgnScoreBean.
        val params = BaseBiz.instances.baseRequest

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getSignScore(body)).subscribe(SignScoreObserver(listener))
    }


    /**
     *  积分记录
     */
    fun getCommonJifen(listener: BaseCallback<BaseResponse<CreditScoreBean>>) {
        // The points record is typed as one CreditScoreBean, not a list, even though it is
        // described as a record.
        val params = BaseBiz.instances.baseRequest

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getCommonJifen(body)).subscribe(CommonJifenObserver(listener))
    }


    /**
     *  更新购物车数量
     */
    fun getUpCarNum(type: String, id: String, listener: BaseCallback<BaseResponse<String>>) {
        // type and id are both forwarded as strings. The reply is a String, unlike getUserCarAdd,
        // which returns the cart list.
        val params = BaseBiz.instances.baseRequest
        params["type"] = type
        params["id"] = id

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getUpCarNum(body)).subscribe(UpCarNumObserver(listener))
    }


    /**
     * 会员中心-运营获取订单列表

     */
    fun getMyOrder(status: String, listener: BaseCallback<BaseResponse<List<OrderBean>>>) {
        // status filters the list. getBusinessOrder sends the same key and gets the same
        // List<OrderBean> type from a different endpoint.
        val params = BaseBiz.instances.baseRequest
        params["status"] = status

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getMyOrder(body)).subscribe(MyOrderObserver(listener))
    }

    /**
     *  会员中心-取消退款
     */
    fun getCancellation(id: String,type:String, listener: BaseCallback<BaseResponse<String>>) {
        // Cancelling and requesting a refund share this call. type decides which, and id names the
        // order.
        val params = BaseBiz.instances.baseRequest
        params["id"] = id //订单ID
        params["type"] = type //类型（1=取消订单，2=申请退款）

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getCancellation(body)).subscribe(CancellationObserver(listener))
    }

    /**
     *  会员中心-获取会员关注列表
     */
    fun getMyFollow(listener: BaseCallback<BaseResponse<List<FollowBean>>>) {
        // No keys are added, and the followed list comes back as FollowBean entries.
        val params = BaseBiz.instances.baseRequest

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getMyFollow(body)).subscribe(MyFollowObserver(listener))
    }

    /**
     *  会员中心-获取会员关注列表详情
     */
    fun getBusinessDetails(type: String,avatar: String,name: String,address: String, listener: BaseCallback<BaseResponse<BusinessDetailsBean>>) {
        // The details are requested from the four descriptive strings as sent. No id key is added
        // to the map.
        val params = BaseBiz.instances.baseRequest
        params["type"] = type //类型（1用户，2店铺
        params["avatar"] = avatar // 头像
        params["name"] = name  //昵称
        params["address"] = address  //地址

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getBusinessDetails(body)).subscribe(BusinessDetailsObserver(listener))
    }

    /**
     *  案件委托列表
     */
    fun getIndexEntrust(status: String, listener: BaseCallback<BaseResponse<List<EntrustBean>>>) {
        val params = BaseBiz.instances.baseRequest
        params["status"] = status //类型（0=全部，1=待处理，2=处理中，3=已处理）

        val body = Client.INSTANCE.responseBodyFnc(params)
        // The status code travels as a string, so the value 0 listed below must be passed as "0",
        // not as a number.
        observe(api.getIndexEntrust(body)).subscribe(IndexEntrustObserver(listener))
    }

    /**
     *  案件详情
     */
    fun getIndexEntrustSel(id: String, listener: BaseCallback<BaseResponse<CaseDetailsBean>>) {
        // One CaseDetailsBean comes back for the given id.
        val params = BaseBiz.instances.baseRequest
        params["id"] = id //关联ID

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getIndexEntrustSel(body)).subscribe(IndexEntrustSelObserver(listener))
    }

    /**
     *  意见反馈
     */
    fun getFeedback(content: String,images: String, listener: BaseCallback<BaseResponse<String>>) {
        val params = BaseBiz.instances.baseRequest
        params["content"] = content //内容
        // For example, two uploaded images a and b are sent as the single string "a,b".
        params["images"] = images// 图片地址逗号拼接

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getFeedback(body)).subscribe(FeedbackObserver(listener))
    }

    /**
     *  合作伙伴
     */
    fun getPartner(type: String, listener: BaseCallback<BaseResponse<List<PartnerBean>>>) {
        val params = BaseBiz.instances.baseRequest
        params["type"] = type//类型（1=合伙人，2=大使，3=代理人，4=信管师）

        val body = Client.INSTANCE.responseBodyFnc(params)
        // The partner type is sent as a string, and the reply is a list of PartnerBean.
        observe(api.getPartner(body)).subscribe(PartnerObserver(listener))
    }

    /**
     *  商家订单列表
     */
    fun getBusinessOrder(status: String, listener: BaseCallback<BaseResponse<List<OrderBean>>>) {
        val params = BaseBiz.instances.baseRequest
        params["status"] = status//（0=未确认，2=未发货，4=已发货，6=已完成，8=已退货待确认，10=已同意退款，20=已取消）

        val body = Client.INSTANCE.responseBodyFnc(params)
        // The listed status codes are sent as strings. For example, "4" selects the shipped orders
        // and "20" the cancelled ones.
        observe(api.getBusinessOrder(body)).subscribe(BusinessOrderObserver(listener))
    }

    /**
     *  订单发货
     */
    fun getOrderDeliver(orderId: String, listener: BaseCallback<BaseResponse<String>>) {
        val params = BaseBiz.instances.baseRequest
        // order_id is the only key added, so no courier or tracking field goes with the shipping
        // request.
        params["order_id"] = orderId//订单号

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getOrderDeliver(body)).subscribe(OrderDeliverObserver(listener))
    }

    /**
     *  订单详情
     */
    fun getOrderDetails(orderId: String, listener: BaseCallback<BaseResponse<OrderDetailsBean>>) {
        val params = BaseBiz.instances.baseRequest
        // Here the order goes under id, while getOrderDeliver and getUserEvaluate send an order
        // under order_id. The key must match the endpoint being called.
        params["id"] = orderId //订单ID

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getOrderDetails(body)).subscribe(OrderDetailsObserver(listener))
    }

    /**
     *  案件记录列表
     */
    fun getMyRecord(id: String,type:String, listener: BaseCallback<BaseResponse<List<MyRecordBean>>>) {
        val params = BaseBiz.instances.baseRequest
        params["id"] = id //会议ID
        params["type"] = type//类型（1=等待成员加入，2=会议已关闭，3=会议正在进行中只允许主持人加入，4=会议正在进行中可以加入，5=等待主持人主持）

        val body = Client.INSTANCE.responseBodyFnc(params)
        // Both id and type are always written, and the reply is a list of MyRecordBean.
        observe(api.getMyRecord(body)).subscribe(MyRecordObserver(listener))
    }

    /**
     *  创建虚拟会议
     */
    fun getCreatemeting( listener: BaseCallback<BaseResponse<VideoRoomBean>>) {
        // Takes no caller input. The new room comes back as a VideoRoomBean, the same type
        // getJoinmeeting returns.
        val params = BaseBiz.instances.baseRequest

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getCreatemeting(body)).subscribe(CreatemetingObserver(listener))
    }

    /**
     *  云会议加入
     */
    fun getJoinmeeting(number: String, listener: BaseCallback<BaseResponse<VideoRoomBean>>) {
        val params = BaseBiz.instances.baseRequest
        // The meeting number stays a string all the way to the body, so a number with leading
        // zeros is sent intact.
        params["number"] = number

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getJoinmeeting(body)).subscribe(JoinmeetingObserver(listener))
    }

    /**
     *  充值
     */
    fun getOrderRecharge(money: String, listener: BaseCallback<BaseResponse<String>>) {
        val params = BaseBiz.instances.baseRequest
        // money is a string, so the amount reaches the server exactly as the caller formed it, for
        // example "10.50". No rounding or parsing happens here.
        params["money"] = money

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getOrderRecharge(body)).subscribe(OrderRechargeObserver(listener))
    }


    /**
     *  支付
     */
    fun getPayIndex(paytype: String,orderno: String, listener: BaseCallback<BaseResponse<PayBean>>) {
        val params = BaseBiz.instances.baseRequest
        params["paytype"] = paytype//（0=充值，1=案件付费，2=购买大使，3=购买合伙人，4=购买信管师，5=购物订单付款，6=购买代理人）
        params["orderno"] = orderno//付款订单号

        val body = Client.INSTANCE.responseBodyFnc(params)
        // The payment data for the given paytype and orderno comes back as one PayBean through
        // PayIndexObserver.
        observe(api.getPayIndex(body)).subscribe(PayIndexObserver(listener))
    }

    /**
     *  积分商品下单
     */
    fun getOrderGoodsScore(addressId: String,goodsId: String,memo:String, listener: BaseCallback<BaseResponse<String>>) {
        // The address, goods and memo keys are always written, so a blank memo is still sent as a
        // key.
        val params = BaseBiz.instances.baseRequest
        params["address_id"] = addressId
        params["goods_id"] = goodsId
        params["memo"] = memo

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getOrderGoodsScore(body)).subscribe(OrderGoodsScoreObserver(listener))
    }

    /**
     *  首页商品列表接口
     */
    fun getIndexSilk(type: Int,title: String,content: String,payswitch: Int,money: String,name: String,yihuo: String,listener: BaseCallback<BaseResponse<List<TipsBean>>>) {
        // type and payswitch are stored as Int while the other fields are String, so the map holds
        // mixed value types when it is passed to responseBodyFnc.
        val params = BaseBiz.instances.baseRequest
        params["type"] = type//类型
        params["title"] = title
        params["content"] = content
        params["payswitch"] = payswitch
        params["money"] = money
        params["name"] = name
        // Page 1 with a limt of 9999 again fetches every entry in one reply.
        params["page"] = 1
        params["limt"] = 9999
        params["yihuo"] = yihuo

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getIndexSilk(body)).subscribe(IndexSilkObserver(listener))
    }

    /**
     *  在线提问获取问题
     */
    fun getUserQaa(type: Int,content: String,id: String, listener: BaseCallback<BaseResponse<List<UserQaaBean>>>) {
        // type is an Int and is written after content. The order of writing does not affect which
        // value each key carries.
        val params = BaseBiz.instances.baseRequest

        params["content"] = content
        params["type"] = type
        params["id"] = id

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getUserQaa(body)).subscribe(UserQaaObserver(listener))
    }


    /**
     *  通知
     */
    fun getNotifiction(id: String, listener: BaseCallback<BaseResponse<List<NotifictionBean>>>) {
        // Differs from getNotification further down. This one sends an id and returns a list of
        // NotifictionBean, while that one sends nothing and returns one NotificationEntity.
        val params = BaseBiz.instances.baseRequest
        params["id"] = id
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getNotifiction(body)).subscribe(NotifictionObserver(listener))
    }


    /**
     *订单申请售后接口
     */
    fun getAfterSales(id: String,refund: String,images: String, listener: BaseCallback<BaseResponse<String>>) {
        // id, refund and images are all written on each call, and the reply is typed as a String.
        val params = BaseBiz.instances.baseRequest
        params["id"] = id//订单Id
        params["refund"] = refund//退款理由
        params["images"] = images//图片

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getAfterSales(body)).subscribe(AfterSalesObserver(listener))
    }


    /**
     *订单申请售后基本信息接口
     */
    fun getUserSales(id: String, sales: String, listener: BaseCallback<BaseResponse<List<UserSalesBean>>>) {
        // sales is forwarded unchanged beside the id, and the reply is a list of UserSalesBean.
        val params = BaseBiz.instances.baseRequest
        params["id"] = id//订单COID
        params["sales"] = sales

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getUserSales(body)).subscribe(UserSalesObserver(listener))
    }



    /**
     *售后修改
     */
    fun getSalesUpdata(id: String,status: String,reject: String, listener: BaseCallback<BaseResponse<String>>) {
        // To agree, status is "10"; to refuse, it is "20". reject is written in both cases, so an
        // agreement still sends that key.
        val params = BaseBiz.instances.baseRequest
        params["id"] = id//售后订单ID
        params["status"] = status//状态（10=已同意，20=已拒绝）
        params["reject"] = reject//拒绝理由（选填）

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getSalesUpdata(body)).subscribe(SalesUpdataObserver(listener))
    }




    /**
     *邀请海报
     */
    fun getInvitation( listener: BaseCallback<BaseResponse<InvitationBean>>) {
        // Both invitation calls return an InvitationBean and send no extra keys, but they reach
        // separate endpoints: getInvitation here and getUserInvitation below.
        val params = BaseBiz.instances.baseRequest

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getInvitation(body)).subscribe(InvitationObserver(listener))
    }


    /**
     *会员中心邀请海报
     */
    fun getUserInvitation( listener: BaseCallback<BaseResponse<InvitationBean>>) {
        // Same request shape as getInvitation, sent to the member-centre endpoint.
        val params = BaseBiz.instances.baseRequest

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getUserInvitation(body)).subscribe(UserInvitationObserver(listener))
    }


    /**
     *获取详情
     */
    fun getIndexSilkSel(id: String,listener: BaseCallback<BaseResponse<SilkSelBean>>) {
        // One SilkSelBean comes back for the given id.
        val params = BaseBiz.instances.baseRequest
        params["id"] = id
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getIndexSilkSel(body)).subscribe(IndexSilkSelObserver(listener))
    }


    /**
     *会员提交评论接口
     */
    fun getUserComment(type: String,relationId: String,content: String, listener: BaseCallback<BaseResponse<String>>) {
        // type and relation_id together name what the comment is attached to, and content is sent
        // as given.
        val params = BaseBiz.instances.baseRequest
        params["type"] = type
        params["relation_id"] = relationId
        params["content"] = content

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getUserComment(body)).subscribe(UserCommentObserver(listener))
    }


    /**
     *创建预约会议接口
     */
    fun getAppointment(name: String,meetingPassword: String,chairmanPassword: String,broadcastPassword: String,startTime: String,endTime: String,yunAccount: String, listener: BaseCallback<BaseResponse<String>>) {
        // The three passwords and the two times are forwarded as plain strings. Nothing here
        // compares end_time with start_time, so they reach the server exactly as passed.
        val params = BaseBiz.instances.baseRequest
        params["name"] = name
        params["meeting_password"] = meetingPassword
        params["chairman_password"] = chairmanPassword
        params["broadcast_password"] = broadcastPassword
        params["start_time"] = startTime
        params["end_time"] = endTime
        params["yun_account"] = yunAccount
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getAppointment(body)).subscribe(AppointmentObserver(listener))
    }


    /**
     *获取会议账号接口
     */
    fun getYunuser( listener: BaseCallback<BaseResponse<List<YunuserBean>>>) {
        // No keys are added, and the available accounts come back as a list of YunuserBean.
        val params = BaseBiz.instances.baseRequest

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getYunuser(body)).subscribe(YunuserObserver(listener))
    }


    /**
     *获取视频列表
     */
    fun getVideoList(page: Int,listener: BaseCallback<BaseResponse<List<VideoListBean>>>) {
        // Paging comes from the caller here: page is the caller's value and limit is fixed at 10
        // per page. title is always sent blank.
        val params = BaseBiz.instances.baseRequest
        params["title"] = ""
        params["page"] = page
        params["limit"] = 10
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getVideoList(body)).subscribe(VideoListObserver(listener))
    }


    /**
     *写关注
     */
    fun getFollow(coveruserId: String, listener: BaseCallback<BaseResponse<String>>) {
        val params = BaseBiz.instances.baseRequest
        // coveruser_id is the only key added, and the reply is a String.
        params["coveruser_id"] = coveruserId
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getFollow(body)).subscribe(FollowObserver(listener))
    }


    /**
     *视频评论列表
     */
    fun getVisionComment(coveruserId: String,page: Int, listener: BaseCallback<BaseResponse<List<VideocommentBean>>>) {
        val params = BaseBiz.instances.baseRequest
        // The value passed as coveruserId is sent under the key vision_id.
        params["vision_id"] = coveruserId
        params["page"] = page
        // Comments are paged like getVideoList, with the caller's page number and a fixed limit of
        // 10.
        params["limit"] = 10
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getVisionComment(body)).subscribe(VisionCommentObserver(listener))
    }


    /**
     *发布视频
     */
    fun getVisionAdd(title: String,file: String,privaswitch: String,goodsId: String, listener: BaseCallback<BaseResponse<String>>) {
        // The method sends no file bytes itself, unlike getUploadFile. It forwards file and the
        // other three strings as given.
        val params = BaseBiz.instances.baseRequest
        params["title"] = title
        params["file"] = file
        params["privaswitch"] = privaswitch
        params["goods_id"] = goodsId
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getVisionAdd(body)).subscribe(VisionAddObserver(listener))
    }


    /**
     *在线答疑
     */
    fun getUserAnswer(type: String,id: String,qaa_id: String,paytype: String,content: String,money:String, listener: BaseCallback<BaseResponse<List<UserAnswerBean>>>) {
        // The parameter qaa_id keeps the server's spelling. money is sent as a string, like the
        // other amount fields in this class.
        val params = BaseBiz.instances.baseRequest
        params["type"] = type
        params["id"] = id
        params["qaa_id"] = qaa_id
        params["paytype"] = paytype
        params["content"] = content
        params["money"] = money
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getUserAnswer(body)).subscribe(UserAnswerObserver(listener))
    }


    /**
     * 我的发布
     */
    fun getMyRelease(type: String,id: String, listener: BaseCallback<BaseResponse<List<VideoListBean>>>) {
        // Returns the same List<VideoListBean> type as getVideoList but adds no page or limit key.
        val params = BaseBiz.instances.baseRequest
        params["type"] = type
        params["id"] = id

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getMyRelease(body)).subscribe(MyReleaseObserver(listener))
    }

    /**
     * 基础协议 (3=服务协议，4=隐私政策，5=移交授权说明，6=合作伙伴协议，7=代理授权说明，8=招募排队都说明，9=智能终端管理协议）
     */
    fun getCommonAgreement( listener: BaseCallback<BaseResponse<AgreementBean>>) {
        // Only the base keys are sent. No key naming one of the agreement numbers is added here.
        val params = BaseBiz.instances.baseRequest

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getCommonAgreement(body)).subscribe(CommonAgreementObserver(listener))
    }

    /**
     * 个人主页数量(个人ID，不传=我的)
     */
    fun getIndexPersonal(id: String, listener: BaseCallback<BaseResponse<PersonalBean>>) {
        val params = BaseBiz.instances.baseRequest
        // id is always written, even when the caller passes an empty string.
        params["id"] = id

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getIndexPersonal(body)).subscribe(IndexPersonalObserver(listener))
    }

    /**
     * 修改个人信息（昵称，手机号，生日，公司，头像）
     */
    fun getUpdateUserInfo(username: String,mobile: String,birthday: String,company: String,avatar: String, listener: BaseCallback<BaseResponse<String>>) {
        // All five profile fields are written on every call. This method has no way to leave one
        // of them out of the request.
        val params = BaseBiz.instances.baseRequest
        params["username"] = username //昵称
        params["mobile"] = mobile // 手机号
        params["birthday"] = birthday  //生日
        params["company"] = company  //公司
        params["avatar"] = avatar  //头像

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getUpdateUserInfo(body)).subscribe(UpdateUserInfoObserver(listener))
    }

    /**
     *  用户商品评价
     */
    fun getUserEvaluate(orderId: String,content: String,images: String, listener: BaseCallback<BaseResponse<String>>) {
        val params = BaseBiz.instances.baseRequest
        params["order_id"] = orderId //订单ID
        params["content"] = content//评价内容
        // For example, images p1 and p2 are sent as "p1,p2" in one string.
        params["images"] = images//图片，多图用逗号拼接

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getUserEvaluate(body)).subscribe(UserEvaluateObserver(listener))
    }

    /**
     * 获取分类列表
     */
    fun getGoodsCateGory(categoryId: String, listener: BaseCallback<BaseResponse<List<TypeBean>>>) {
        // category_id is the only key added. This is the third method here whose reply is a list
        // of TypeBean.
        val params = BaseBiz.instances.baseRequest
        params["category_id"] = categoryId
        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getGoodsCateGory(body)).subscribe(GoodsCateGoryObserver(listener))
    }




    /**
     *  回复添加接口
     */
    fun getPComment(pid: String,content: String, listener: BaseCallback<BaseResponse<String>>) {
        // Sends the same two keys, pid and content, as getUserPAnswer, but to a different
        // endpoint.
        val params = BaseBiz.instances.baseRequest
        params["pid"] = pid //问题ID
        params["content"] = content //回复内容

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getPComment(body)).subscribe(PCommentObserver(listener))
    }

    /**
     *  获取海报
     */
    fun getIndexForward(id: String, listener: BaseCallback<BaseResponse<String>>) {
        // The poster comes back typed as a plain String for the given id.
        val params = BaseBiz.instances.baseRequest
        params["id"] = id

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getIndexForward(body)).subscribe(IndexForwardObserver(listener))
    }

    /**
     *  会员中心问答基本接口
     */
    fun getUserPAnswer(pid: String,content: String, listener: BaseCallback<BaseResponse<String>>) {
        val params = BaseBiz.instances.baseRequest
        params["pid"] = pid //问题ID
        params["content"] = content //问题内容

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getUserPAnswer(body)).subscribe(UserPAnswerObserver(listener))
    }

    /**
     *  付费
     */
    fun getOrderSilk(silkId: String, listener: BaseCallback<BaseResponse<String>>) {
        val params = BaseBiz.instances.baseRequest
        // silk_id is the only key, and the reply is typed as a String.
        params["silk_id"] = silkId //项目ID

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getOrderSilk(body)).subscribe(OrderSilkObserver(listener))
    }

    /**
     *  history
     */
    fun getHistory(type: String, listener: BaseCallback<BaseResponse<List<String>>>) {
        val params = BaseBiz.instances.baseRequest
        // The history comes back as a list of plain strings, not beans.
        params["type"] = type

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getHistory(body)).subscribe(HistoryObserver(listener))
    }


    /**
     * 删除历史记录
     */
    fun getDelHistory(type: String, listener: BaseCallback<BaseResponse<String>>) {
        val params = BaseBiz.instances.baseRequest
        // Takes the same single type key as getHistory, and the reply is a String.
        params["type"] = type

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getDelHistory(body)).subscribe(DelHistoryObserver(listener))
    }


    /**
     * 通知信息
     */
    fun getNotification( listener: BaseCallback<BaseResponse<NotificationEntity>>) {
        // No keys are added, and the reply is one NotificationEntity rather than a list.
        val params = BaseBiz.instances.baseRequest

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getNotification(body)).subscribe(NotificationObserver(listener))
    }

    /**
     * 注销账号
     */
    fun getAcccountDel( listener: BaseCallback<BaseResponse<String>>) {
        // Account deletion sends only the base map and starts as soon as it is called, so any
        // confirmation step has to happen before this method runs.
        val params = BaseBiz.instances.baseRequest

        val body = Client.INSTANCE.responseBodyFnc(params)
        observe(api.getAcccountDel(body)).subscribe(AcccountDelObserver(listener))
    }



}
