/*
 * Runs a four-page first-run guide in a ViewPager. initView inflates the pages into pageViews, and
 * initData then builds the adapter and attaches click handlers to views inside those pages.
 * initView must therefore run first, or indexing pages 0 to 3 fails. Every handled button ends the
 * guide the same way: it records that first use is done and opens login or the main screen.
 */
package com.meltatec.community.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.meltatec.community.MainActivity
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import com.meltatec.community.view.StateButton
import unnamed.AppConfigKeys
import unnamed.GuidePagerAdapter
import io.reactivex.Observable
import unnamed.SpUtils

/**
 * 引导页Activity
 */

class GuideActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_guide

    /**
     * Holds the four pages in order. initData reads indexes 0 to 3 directly.
     */
    val pageViews = ArrayList<View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is called before super.onCreate, and that order should be kept.
        setFullScreen(true)
        super.onCreate(savedInstanceState)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.stb_skip, R.id.stb_now, R.id.stb_skip1, R.id.stb_skip2, R.id.stb_skip3, R.id.stb_skip4 -> {
                // Cleared before navigating, so the first-use flag is already false when the next
                // screen starts.
                SpUtils.putBoolean(AppConfigKeys.IS_FIRST_USER, false)
                // The login flag defaults to false, so a missing value sends the user to login.
                if (!SpUtils.getBoolean(AppConfigKeys.ISLOGIN, false)) {
                    openActivity(this, LoginActivity::class.java)
                } else {
                    openActivity(this, MainActivity::class.java)
                }
                // The guide finishes itself, so back from the next screen does not return here.
                finish()
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun initView() {
        val layoutInflater = LayoutInflater.from(this)
        val view1 = layoutInflater.inflate(R.layout.guide_pages_1, null)
        val view2 = layoutInflater.inflate(R.layout.guide_pages_2, null)
        val view3 = layoutInflater.inflate(R.layout.guide_pages_3, null)
        val view4 = layoutInflater.inflate(R.layout.guide_pages_4, null)
        // Adds each of the four inflated pages to pageViews in the order given.
        Observable
                .fromArray(view1, view2, view3, view4)
                .subscribe { t -> pageViews.add(t) }
    }

    override fun initData() {
        val pagerAdapter = GuidePagerAdapter(pageViews, this)
        findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(PageChangeListener())
        findViewById<StateButton>(R.id.stb_skip).setOnClickListener(this)
        findViewById<StateButton>(R.id.stb_now).setOnClickListener(this)
        // Each page has its own skip button. stb_now is wired both in the activity layout and on
        // the fourth page.
        pageViews[0].findViewById<StateButton>(R.id.stb_skip1).setOnClickListener(this)
        pageViews[1].findViewById<StateButton>(R.id.stb_skip2).setOnClickListener(this)
        pageViews[2].findViewById<StateButton>(R.id.stb_skip3).setOnClickListener(this)
        pageViews[3].findViewById<StateButton>(R.id.stb_skip4).setOnClickListener(this)
        pageViews[3].findViewById<StateButton>(R.id.stb_now).setOnClickListener(this)
    }

}
