/*
 * Lists articles with a rounded thumbnail, a date, a read count and a headline, and passes row
 * clicks to the caller with the position and the article. renderBanner separately fills a carousel
 * with an ArticleBannerAdapter built from a list of ArticleInfo. The banner, indicator and
 * container fields are lateinit, so they must be initialized before renderBanner runs.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norvetia.muma.R
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.visible
import com.norvetia.muma.mvp.model.ArticleInfo
import com.norvetia.muma.utils.GlideRoundedCornersTransform
import com.norvetia.uilibrary.banner.BannerLayout
import com.norvetia.uilibrary.banner.indicator.BannerBottomIndicator
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class ArticleListAdapter(var context: Context, var datas: MutableList<ArticleInfo>, var clickItemListener: (Int, ArticleInfo) -> Unit) : RecyclerView.Adapter<CommonViewHolder>() {
    private lateinit var banner: BannerLayout
    private lateinit var bannerIndicator: BannerBottomIndicator
    private lateinit var bannerContainer: LinearLayout

    private var mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val v = mInflater.inflate(R.layout.item_article, parent, false)
        return CommonViewHolder(v, viewType)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val bean: ArticleInfo = datas[position]
        // Rounds all four corners by 5 dp, converted to pixels for the Glide transform.
        val options = RequestOptions().optionalTransform(GlideRoundedCornersTransform(context.dp2px(5).toFloat(), GlideRoundedCornersTransform.CornerType.ALL))
        Glide.with(context).load(bean.bannerUrl.toString()).apply(options).into(holder.getView(R.id.item_img)!!)

        // Shows only the text before the first space, so a start time written as a date, a space
        // and a clock time displays only the date.
        var startTime = bean.startTime.toString().split(" ")
        if (startTime.isEmpty()) {
            holder.setText(R.id.item_time, bean.startTime.toString())

        } else {
            holder.setText(R.id.item_time, bean.startTime.toString().split(" ")[0])
        }
        // The shown count is browseSum plus initBrowseSum; for example, 40 and 100 display 阅读 140.
        holder.setText(R.id.item_count, "阅读 ${bean.browseSum + bean.initBrowseSum}")
        holder.setText(R.id.item_head, bean.headline)
        holder.setOnItemClickListener(View.OnClickListener {
            clickItemListener.invoke(position, bean)
        })
    }

    /**
     * Hides the container when the list is empty. It then builds the URL and headline lists in
     * input order, so ArticleBannerAdapter can read both at the same index.
     */
    fun renderBanner(it: List<ArticleInfo>, clickBannerListener: (Int) -> Unit){
        if (it.isEmpty()) {
            bannerContainer?.gone()
        } else {
            bannerContainer?.visible()
        }

        val data = mutableListOf<String>()
        val heads = mutableListOf<String>()
        it.forEach { info ->
            data.add(info.bannerUrl)
            heads.add(info.headline)
        }
        val bannerAdapter = ArticleBannerAdapter(context, data, heads, clickBannerListener)
        banner.setAdapter(bannerAdapter)

        // The indicator starts at 1 of data.size and is updated with each index the banner
        // reports.
        bannerIndicator.setData(1, data.size)
        banner.addCustomIndicatorListener { index ->
            bannerIndicator.setData(index, data.size)
        }
    }

}
