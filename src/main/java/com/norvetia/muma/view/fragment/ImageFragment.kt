/*
 * Shows one image whose URL comes from the fragment arguments and, when tapped, routes the user
 * onward. setArguments must run before initViews, because it fills the title, URL and location
 * fields that the view setup and the click handler read. On a tap, canNext first sends a
 * logged-out user to login or an incomplete profile to the info screen. Only when canNext returns
 * true does the title text choose between the coupons screen and a web page.
 */
package com.norvetia.muma.view.fragment

import android.os.Bundle
import android.util.Log
import android.view.View

import com.bumptech.glide.Glide
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseFragment
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.view.activity.CompleteInfoForUser
import com.norvetia.muma.view.activity.LoginActivity
import com.norvetia.muma.view.activity.fortuneteller.CouponsActivity
import com.norvetia.muma.view.activity.general.WebActivity
import kotlinx.android.synthetic.main.image_to_show.*

/**
 * A simple [Fragment] subclass.
 *
 */
class ImageFragment : BaseFragment() {
    private var titleName = ""
    private var iconUrl = ""
    private var location = ""

    // Arguments are required: a null bundle fails on the force-unwrap, and each of the three
    // string keys is read into a non-null field.
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        titleName = args!!.getString("title")
        iconUrl = args.getString("iconUrl")
        location = args.getString("location")
    }

    override fun getLayoutRes(): Int = R.layout.image_to_show

    override fun initViews(view: View) {
        Log.d("===image", "$titleName $iconUrl $location")
        Glide.with(this).load(iconUrl).into(image)

        image.setOnClickListener {
            if (canNext()) {
                // The title text alone chooses the destination: a title containing this literal
                // opens the coupons screen, and any other title opens a web page at location.
                if (titleName.contains("优惠券")) {
                    CouponsActivity.start(context!!)
                } else {
                    // The final flag is false only when the title contains this second literal.
                    WebActivity.start(context!!, titleName, location, !titleName.contains("答案之书"))
                }

            }
        }
    }

    // A stored user id of 0, which is also the default when none is saved, opens login and returns
    // false. A logged-in user whose completion flag is false or missing opens the info screen and
    // returns false. For example, userId 42 with key_complete unset leads to CompleteInfoForUser.
    // Only a nonzero id with the flag true lets the tap continue.
    private fun canNext(): Boolean {
        val userId = Preferences.getInt("key_userid", 0)
        return when {
            userId == 0 -> {
                LoginActivity.start(activity!!)

                false
            }
            Preferences.getBoolean("key_complete", false) == false -> {
                CompleteInfoForUser.start(activity!!)
                false
            }
            else -> true
        }
    }

    override fun onStateChange(state: State) {

    }

}
