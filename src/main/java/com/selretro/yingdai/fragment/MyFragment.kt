/*
 * Shows the current user's account page: it fetches the user through MainModel, fills the header
 * with avatar, name, money, score and reputation, and routes taps on many views to their
 * activities. bindEvent wires the fixed navigation once, while getUserInfo runs on initData, on
 * every onResume and whenever the fragment becomes visible again, so the header refreshes
 * repeatedly. The two merchant entries are wired only inside the success callback because their
 * behavior depends on the fetched business flag. Until the first successful response, this class
 * gives them no listener.
 */
package com.selretro.yingdai.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.yingdai.R
import com.selretro.yingdai.activity.AddressManagementActivity
import com.selretro.yingdai.activity.CollectActivity
import com.selretro.yingdai.activity.CouponActivity
import com.selretro.yingdai.activity.CreditScoreActivity
import com.selretro.yingdai.activity.FeedbackActivity
import com.selretro.yingdai.activity.GoCarActivity
import com.selretro.yingdai.activity.IntegralActivity
import com.selretro.yingdai.activity.MemberCentreActivity
import com.selretro.yingdai.activity.MerchantCenterActivity
import com.selretro.yingdai.activity.MerchantSettledActivity
import com.selretro.yingdai.activity.MyEntrustActivity
import com.selretro.yingdai.activity.MyFocusActivity
import com.selretro.yingdai.activity.MyOrderActivity
import com.selretro.yingdai.activity.MyRecordActivity
import com.selretro.yingdai.activity.MyReleaseActivity
import com.selretro.yingdai.activity.MyVideoClassActivity
import com.selretro.yingdai.activity.PartnerActivity
import com.selretro.yingdai.activity.SettingActivity
import com.selretro.yingdai.activity.ShareActivity
import com.selretro.yingdai.activity.SponsorActivity
import com.selretro.yingdai.activity.UserHomeActivity
import com.selretro.yingdai.activity.WalletActivity
import com.selretro.yingdai.base.BaseAppFragment
import com.selretro.yingdai.bean.UserBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import kotlinx.android.synthetic.main.fragment_my.*

class MyFragment : BaseAppFragment() {
    // One MainModel serves this fragment instance and is reused for every getUserInfo call.
    val mMainModel = MainModel()

    override fun initView(): Int {
        return R.layout.fragment_my

    }

    override fun initData() {
        getUserInfo()
    }

    // Every listener here ignores user data, so it is set once rather than on each refresh.
    override fun bindEvent() {
        ivSetting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(SettingActivity::class.java)
            }
        })
        llYue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(WalletActivity::class.java)
            }
        })
        // Opens the member centre for any user, because no membership status is checked here.
        tvVip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(MemberCentreActivity::class.java)
            }
        })
        llIntegral.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(IntegralActivity::class.java)
            }
        })
        llCreditScore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(CreditScoreActivity::class.java)
            }
        })
        // All order shortcuts open MyOrderActivity with an Int extra under the key type: 0 from
        // tvOrder, then 1 to 5 from tvDfk, tvDfh, tvDsh, tvDpj and tvSh in that order. The
        // receiver must therefore read it with getInt.
        tvOrder.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putInt("type", 0)
                openActivity(MyOrderActivity::class.java,bundle)
            }
        })
        tvDfk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putInt("type", 1)
                openActivity(MyOrderActivity::class.java,bundle)
            }
        })
        tvDfh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putInt("type", 2)
                openActivity(MyOrderActivity::class.java,bundle)
            }
        })
        tvDsh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putInt("type", 3)
                openActivity(MyOrderActivity::class.java,bundle)
            }
        })
        tvDpj.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putInt("type", 4)
                openActivity(MyOrderActivity::class.java,bundle)
            }
        })
        tvSh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putInt("type", 5)
                openActivity(MyOrderActivity::class.java,bundle)
            }
        })
        tvCollect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(CollectActivity::class.java)
            }
        })
        tvGoCar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(GoCarActivity::class.java)
            }
        })
        tvMyClass.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(MyVideoClassActivity::class.java)
            }
        })
        tvMyRecord.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(MyRecordActivity::class.java)
            }
        })
        tvCoupon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(CouponActivity::class.java)
            }
        })
        // Unlike the order shortcuts, this type extra is the String "0", so the address screen
        // must read it with getString. A getInt call on this key would fall back to its default.
        tvAddress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putString("type", "0")
                openActivity(AddressManagementActivity::class.java, bundle)
            }
        })
        tvEntrust.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(MyEntrustActivity::class.java)
            }
        })
        tvMyRelease.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(MyReleaseActivity::class.java)
            }
        })
        tvMyFocus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(MyFocusActivity::class.java)
            }
        })
        tvFeedback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(FeedbackActivity::class.java)
            }
        })
        tvSponsor.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(SponsorActivity::class.java)
            }
        })
        tvPartner.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(PartnerActivity::class.java)
            }
        })
        tvShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(ShareActivity::class.java)
            }
        })
        // The avatar view is both the Glide target in getUserInfo and a link to UserHomeActivity.
        image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openActivity(UserHomeActivity::class.java)
            }
        })
    }

    // Hiding and showing a fragment does not trigger onResume, so this refetches when the fragment
    // becomes visible again. Together with onResume, it covers both returning from another
    // activity and being shown again, and each call sends a new request.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getUserInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        getUserInfo()
    }

    // Requests the current user and, on success, rebinds the header views and the merchant
    // listeners. On error only a toast is shown, and the views keep whatever the last success set.
    fun getUserInfo() {
        mMainModel.getUserInfo(object : BaseCallback<BaseResponse<UserBean>> {
            override fun onSuccess(result: BaseResponse<UserBean>) {
                // The avatar path is appended to a fixed base. If data or avatar is null, Kotlin
                // string concatenation inserts the text null, the load fails, and the error image
                // R.mipmap.my_head_img is shown instead.
                Glide.with(mContext)
                    .load("https://assets.example/" + result.data?.avatar)
                    .apply(RequestOptions().circleCrop().error(R.mipmap.my_head_img).dontAnimate())
                    .into(image)
                // Only the name has a fallback. Money, score and reputation are assigned as
                // nullable values, and a null text leaves the TextView empty.
                tvName.text = result.data?.username ?: ""
                tvYue.text = result.data?.money
                tvIntegral.text = result.data?.score
                tvCreditScore.text = result.data?.reputation
                // The listener is replaced on each successful fetch and captures that result, so a
                // tap uses the business flag from the most recent success.
                tvMerchantCenter.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Only the exact string 1 opens the merchant centre, while 0, null or any
                        // other value shows the not-a-merchant toast.
                        if (result.data?.business == "1") {
                            openActivity(MerchantCenterActivity::class.java)
                        } else {
                            EasyToast.DEFAULT.show("您还不是商家！")
                        }
                    }
                })
                tvMerchantSettled.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The two checks are not complementary. With business 1, the centre opens
                        // and this entry shows the already-a-merchant toast, and with 0 this entry
                        // opens settlement. With null or an unexpected value, both entries only
                        // show toasts.
                        if (result.data?.business == "0") {
                            openActivity(MerchantSettledActivity::class.java)
                        } else {
                            EasyToast.DEFAULT.show("您已是商家了！")
                        }
                    }
                })
            }

            // No loading indicator is shown for this request, so a failure surfaces only as this
            // toast.
            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
