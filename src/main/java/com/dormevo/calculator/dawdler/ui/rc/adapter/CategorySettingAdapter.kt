/*
 * Binds category choices as CheckBoxes with an icon above the label. The first row is styled gray
 * and never checked, while the others use a style-dependent selector and are checked when their id
 * equals the one given to setCategoryId.
 */
package com.dormevo.calculator.dawdler.ui.rc.adapter

import android.annotation.SuppressLint
import android.widget.CheckBox
import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.rc.CategorySettingBean
import com.dormevo.calculator.dawdler.util.StyleUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CategorySettingAdapter : BaseQuickAdapter<CategorySettingBean, BaseViewHolder>(R.layout.rc_schedule_setting_items) {

    /**
     * Stays -1 until set, so no row is checked unless an item also has id -1; setCategoryId does
     * not refresh rows already bound.
     */
    private var categoryId = -1

    fun setCategoryId(categoryId: Int) {
        this.categoryId = categoryId
    }

    @SuppressLint("UseCompatLoadingForDrawables", "ResourceType")
    override fun convert(holder: BaseViewHolder, item: CategorySettingBean) {
        val ivIcon = holder.getView<CheckBox>(R.id.iv_icon)
        val drawable = context.getDrawable(item.imageString)
        // setCompoundDrawables draws using the drawable's own bounds, so they are set from its
        // minimum size first.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        //将图片放到TextView控件的哪一边
        //left,top,right,bottom是以bitmap图片为中心，差不多就是在哪一边放哪个图
        ivIcon.setCompoundDrawables(null, drawable, null, null)

        ivIcon.text = item.data
        if (holder.adapterPosition == 0){
            ivIcon.setBackgroundResource(R.drawable.rc_setting_gray_icon)
            ivIcon.setTextColor(context.resources.getColor(R.color.rc_content_text_color_light, null))
            ivIcon.isChecked = false
        } else {
            var selectorID =  StyleUtils.getRmindercheckboxIcon(context)
            ivIcon.setBackgroundResource(selectorID)
            ivIcon.isChecked = categoryId == item.id
        }

    }
}
