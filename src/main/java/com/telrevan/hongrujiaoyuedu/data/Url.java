/*
 * Collects the server endpoints the app calls; each constant is HOST followed by a fixed path
 * under /index.php/app, grouped by the screen or feature named in its comment. HOST is read once,
 * when the class initializes. System.getProperty is not a compile-time constant, so neither HOST
 * nor any constant built from it is inlined into callers. Setting the property before this class
 * is first used therefore changes every endpoint at once. Path segments differ in case (app/user
 * versus app/User) and are sent exactly as written.
 */
package com.telrevan.hongrujiaoyuedu.data;

/**
 * Holds only static constants, with no methods or instance state. Static initializers run in
 * textual order, so HOST must stay above every constant that uses it. A constant placed above HOST
 * that names it by simple name is an illegal forward reference and does not compile. A change to
 * the property after initialization has no effect, because every value is computed once. TIAOKUAN
 * already carries a query string, so any extra parameters on that URL must be joined with '&'
 * rather than '?'.
 */
public class Url {

    /**
     * 服务器地址: the system property hrjy.host, by default the production server
     */
    public static final String HOST = System.getProperty("hrjy.host", "https://203.0.113.10/hrjy");

    /**
     * 获取图片验证码1 GetImgCode
     */
    public static final String GetImgCode = HOST + "/index.php/app/user/getImgCode";
    /**
     * 获取图片验证码2 GetVerifyCodeNew
     */
    public static final String GET_VERIFY_CODE_NEW = HOST + "/index.php/app/user/GetVerifyCodeNew";
    /**
     * 获取手机验证码
     */
    public static final String GET_VERIFY_CODE = HOST + "/index.php/app/user/GetVerifyCode";
    /**
     * 注册
     */
    public static final String REGISTER = HOST + "/index.php/app/user/Register";
    /**
     * 登录
     */
    public static final String LOGIN = HOST + "/index.php/app/user/Login";
    /**
     * 修改密码
     */
    public static final String MODIFY_PASSWORD = HOST + "/index.php/app/user/ModifyPassword";
    /**
     * [关于我们]条款
     */
    public static final String TIAOKUAN=HOST + "/index.php/app/news/Dynamic?id=60";
    /**
     * [首页]动态列表
     */
    public static final String DYNAMICLIST = HOST + "/index.php/app/News/DynamicList";
    /**
     * [我-我的课程]课程分类识别码和类型
     */
    public static final String TYPE_LIST=HOST + "/index.php/app/User/TypeList";
    /**
     * Built the same way as its neighbours, HOST plus a lowercase app/user path, and likewise
     * fixed at class initialization.
     */
    public static final String ACTIVATIONMEMBER = HOST+"/index.php/app/user/ActivationMember";
    /**
     * [我-我的课程]专业分类识别码和类型
     */
    public static final String MAJOR_LIST=HOST + "/index.php/app/User/MajorList";

    /**
     * [我-个人信息]修改头像
     */
    public static final String MODIFIEDHEADIMG = HOST + "/index.php/app/user/ModifiedHeadimg";

    /**
     * [我-购物车列表]
     */
    public static final String SHOPPING_CART_LIST = HOST + "/index.php/app/User/ShopCartList";
    /**
     * [我-删除购物车商品]
     */
    public static final String DELETE_SHOPPING_CART = HOST + "/index.php/app/User/DelShopCart";
    /**
     * [我-加入购物车]
     */
    public static final String JOIN_SHOPPING_CART = HOST + "/index.php/app/User/JoinedShopCart";

    /**
     * [我-充值]
     */
    public static final String RECHARGE = HOST + "/index.php/app/User/Recharge";

    /**
     * [我-余额支付]
     */
    public static final String PAYMENT_OF_BALANCE = HOST + "/index.php/app/User/BalancePayment";

    /**
     * [我-订单列表]
     */
    public static final String ORDER_LIST = HOST + "/index.php/app/User/OrderList";

    /**
     * [我-添加订单]
     */
    public static final String ADD_ORDER = HOST + "/index.php/app/User/AddOrder";

    /**
     * [我-删除订单]
     */
    public static final String DELETE_ORDER = HOST + "/index.php/app/User/DelOrder";

    /**
     * [我-取消订单]
     */
    public static final String CANCEL_ORDER = HOST + "/index.php/app/User/CancelOrder";

    /**
     * 课程
     * 讲师列表
     */
    public static final String TEACHER_LIST = HOST + "/index.php/app/User/TeacherList";

    /**
     * [通用]课程包或者详情
     */
    public static final String SUBJECT = HOST + "/index.php/app/Topic/Subject";

    /**
     * [课程-所有课程]课程分类列表
     */
    public static final String CLASS = HOST + "/index.php/app/User/GetClass";

    /**
     * [课程-所有课程]课程搜索
     */
    public static final String COURSE_SEARCH = HOST + "/index.php/app/User/SubjectSearch";


    /**
     * [课程-所有课程]课程列表
     */
    public static final String COURSE = HOST + "/index.php/app/User/SubjectList";



    /**
     * 创建订单
     */
    public static final String CREAT_ORDER = HOST + "/index.php/app/User/PlaceOrder";

    /**
     * [我-消息列表]
     */
    public static final String MSG_LIST = HOST + "/index.php/app/User/Msglist";

    /**
     * [我-删除消息]
     */
    public static final String DELETE_MESSAGE = HOST + "/index.php/app/User/DeleteMsg";

    /**
     * [我-余额]
     */
    public static final String BALANCE = HOST + "/index.php/app/User/Balance";

    /**
     * [我-添加优惠券]
     */
    public static final String ADD_COUPON = HOST + "/index.php/app/User/AddCoupon";
    /**
     * [我-优惠券列表]
     */
    public static final String COUPON_LIST = HOST + "/index.php/app/User/CouponList";
    /**
     * [我-个人信息]编辑个人信息
     */
    public static final String INFORMATION = HOST + "/index.php/app/user/Information";

    /**
     * [我-我的发表]提交疑问
     */
    public static final String COMMIT_QUESTION = HOST + "/index.php/app/User/Question";

    /**
     * [我-忘记密码]忘记密码
     */
    public static final String FORGET_PASSWORD = HOST + "/index.php/app/user/ForgetPassword";

    /**
     * [我-联系我]联系
     */
    public static final String CONTACT = HOST + "/index.php/app/User/Contact";

    /**
     * [视频播放器]视频播放次数
     */

    public static final String VIDEOPLAYCOUNT=HOST+ "/index.php/app/user/VideoPlayCount";

    /**
     * [视频播放器]获取视频
     */
    public static final String GETVIDEO=HOST+ "/index.php/app/user/getVideo";

    /**
     * [题库]版本
     */
    public static final String VERSION=HOST+ "/index.php/app/Topic/Version";
    /**
     * [题库]子科目
     */
    public static final String CHARGESUBJECT=HOST+ "/index.php/app/Topic/ChargeSubject";
    /**
     * [题库]剩余天数
     */
    public static final String SURPLUSDAY=HOST+ "/index.php/app/Topic/SurplusDay";

    /**
     * [题库]试卷列表
     */
    public static final String TESTLIST=HOST+ "/index.php/app/Topic/TestList";

    /**
     * [题库]试题列表
     */
    public static final String TESTQUESTIONS=HOST+ "/index.php/app/Topic/TestQuestions";

    /**
     * [题库]删除收藏和错题集
     */
    public static final String DELFAVOUTITES=HOST+ "/index.php/app/Topic/DelFavorites";

    /**
     * [题库]我的收藏和我的错题集
     */
    public static final String FAVOUTITES=HOST+ "/index.php/app/Topic/Favorites";

    /**
     * [题库]添加收藏
     */
    public static final String FAVOURITESADD=HOST+ "/index.php/app/Topic/FavoritesAdd";

    /**
     * [题库]添加错题集
     */
    public static final String ERRORSUBJECTADD=HOST+ "/index.php/app/Topic/ErrorSubjectAdd";

    /**
     * [题库]删除错题集
     */
    public static final String DELERRORSUBJECT=HOST+ "/index.php/app/Topic/DelErrorSubject";

    /**
     * [侧边栏]问题页面
     */
    public static final String QUESTION=HOST + "/index.php/app/user/questionPage";

    /**
     * [首页banner列表]
     */
    public static final String BANNERLIST=HOST+ "/index.php/app/News/Bannerlist";
}
