/*
 * Shows schedule categories in a three-column grid, lets the user pick or manage them, and returns
 * the pick to the caller as an activity result. actionStart writes the caller's current id and
 * text into companion fields before launching. Taps in the grid change those fields, and the
 * right-title handler sends them back. The list holds six built-in entries followed by whatever
 * ScheduleUtils.getCategoryList returns. Tapping the first cell adds a stored category, and
 * long-pressing a later cell edits one, reloads the list and posts the edited bean on EventBus.
 */
package com.dormevo.calculator.dawdler.ui.rc.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dormevo.calculator.dawdler.R
import com.dormevo.calculator.dawdler.ui.base.BaseActivity
import com.dormevo.calculator.dawdler.ui.rc.CategorySettingBean
import com.dormevo.calculator.dawdler.ui.rc.ScheduleUtils
import com.dormevo.calculator.dawdler.ui.rc.adapter.CategorySettingAdapter
import com.dormevo.calculator.dawdler.ui.rc.dialog.CustomCategoryDialog
import com.dormevo.calculator.dawdler.ui.rc.dialog.UpdateCategoryDialog
import com.dormevo.calculator.dawdler.util.RxUtils
import com.dormevo.calculator.dawdler.util.StatusBarUtil

import org.greenrobot.eventbus.EventBus

class CategorySettingActivity : BaseActivity() {

    /**
     * A new dialog is built on each tap of the first cell; this field only keeps the latest one.
     */
    private var customCategoryDialog: CustomCategoryDialog? = null
    private var updateCategoryDialog: UpdateCategoryDialog? = null
    private var categorySettingAdapter = CategorySettingAdapter()
    /**
     * Backs the adapter: indexes 0 to 5 are the built-ins, then the stored categories. A cell's
     * index is what gets returned as categoryId.
     */
    private var categorySettingList: MutableList<CategorySettingBean> = ArrayList()

    companion object {
        // These live in the companion object, so every instance shares them and they keep their
        // values after the screen closes. Without actionStart, a launch sees whatever an earlier
        // session left.
        private var categoryId = -1
        private var categoryString = ""
        fun actionStart(activity: Activity, requestCode: Int, categoryId: Int, category: String) {
            this.categoryId = categoryId
            this.categoryString = category
            activity.startActivityForResult(Intent(activity, CategorySettingActivity::class.java), requestCode)
        }
    }

    /**
     * The built-ins get ids equal to their positions, 0 to 5. With two stored categories, the grid
     * shows eight cells.
     */
    override fun initZsData() {
        categorySettingList.add(CategorySettingBean(0, R.mipmap.category_setting_diy, "自定义"))
        categorySettingList.add(CategorySettingBean(1, R.mipmap.category_setting_life, "生活"))
        categorySettingList.add(CategorySettingBean(2, R.mipmap.category_setting_birthday, "生日"))
        categorySettingList.add(CategorySettingBean(3, R.mipmap.category_setting_job, "工作"))
        categorySettingList.add(CategorySettingBean(4, R.mipmap.category_setting_stydy, "学习"))
        categorySettingList.add(CategorySettingBean(5, R.mipmap.category_setting_entertainment, "娱乐"))
        val categoryList = ScheduleUtils.getCategoryList()
        categorySettingList.addAll(categoryList)
        categorySettingAdapter.setList(categorySettingList)
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initViewZs(savedInstanceState: Bundle?) {
        val rl_category_top: RelativeLayout = findViewById<RelativeLayout>(R.id.rl_category_top)
        StatusBarUtil.setPaddingSmart(this, rl_category_top)
        StatusBarUtil.darkMode(this, true)

        val tv_cancel: TextView = findViewById<TextView>(R.id.tv_cancel)
        tv_cancel.setOnClickListener {
            finish()
        }

        val tv_right_title: TextView = findViewById<TextView>(R.id.tv_right_title)
        // Confirms the choice by returning the companion's current id and text under these extra
        // keys. Cancel finishes without this, so the caller gets no data back.
        RxUtils.doubleClick(tv_right_title, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent()
                intent.putExtra("categoryId", categoryId)
                intent.putExtra("categoryString", categoryString)
                setResult(RESULT_OK, intent)
                finish()
            }

        })

        val category_setting_recycler: RecyclerView = findViewById<RecyclerView>(R.id.category_setting_recycler)
        category_setting_recycler.layoutManager = GridLayoutManager(this, 3)
        category_setting_recycler.adapter = categorySettingAdapter
        // Tells the adapter which cell to highlight, starting from the caller's value.
        categorySettingAdapter.setCategoryId(categoryId)
        categorySettingAdapter.setOnItemClickListener { adapter, view, position ->
            // The first item opens the dialog for adding a custom category
            if (position == 0) {
                // Adding is still allowed at exactly 20 entries, so the list can reach 21 cells
                // (six built-in plus 15 custom) before this message shows.
                if (categorySettingList.size > 20) {
                    Toast.makeText(this, "自定义已达上限", Toast.LENGTH_SHORT).show()
                } else {
                    customCategoryDialog = CustomCategoryDialog(this)
                    customCategoryDialog?.setOnSelectButtonListener(object : CustomCategoryDialog.OnSelectButtonListener {
                        override fun sure(category: String) {
                            // The new id is the list size, which is also the index the bean takes
                            // once it is appended. For example, an eight-entry list gives id 8 at
                            // index 8.
                            val categorySettingBean = CategorySettingBean(categorySettingList.size, R.mipmap.category_setting_diy, category)
                            // The bean is saved first and then appended in memory, so the grid
                            // matches storage without a reload.
                            ScheduleUtils.insertCategory(categorySettingBean)
                            categorySettingList.add(categorySettingBean)
                            categorySettingAdapter.setList(categorySettingList)

                        }
                    })
                    customCategoryDialog?.show()
                    categorySettingAdapter.notifyItemChanged(0)
                }
            } else {
                // The selection id is the grid position, not the bean's own id field. For the
                // built-ins the two are equal.
                categoryId = position
                categoryString = categorySettingAdapter.data[position].data
                categorySettingAdapter.setCategoryId(categoryId)
                // A full refresh is needed so the previously highlighted cell loses its highlight,
                // not just the tapped one.
                categorySettingAdapter.notifyDataSetChanged()
            }
        }
        categorySettingAdapter.setOnItemLongClickListener { adapter, view, position ->
            // Only categories after the six built-in ones can be edited
            if (position > 5) {
                updateCategoryDialog = UpdateCategoryDialog(this, categorySettingAdapter.data[position])
                updateCategoryDialog?.setOnSelectButtonListener(object : UpdateCategoryDialog.OnSelectButtonListener {
                    override fun sure(category: CategorySettingBean) {
                        ScheduleUtils.updateCategory(category)
                        // After the update the whole list is rebuilt from storage instead of
                        // patching one entry, keeping the built-ins first.
                        categorySettingList.clear()
                        categorySettingList.add(CategorySettingBean(0, R.mipmap.category_setting_diy, "自定义"))
                        categorySettingList.add(CategorySettingBean(1, R.mipmap.category_setting_life, "生活"))
                        categorySettingList.add(CategorySettingBean(2, R.mipmap.category_setting_birthday, "生日"))
                        categorySettingList.add(CategorySettingBean(3, R.mipmap.category_setting_job, "工作"))
                        categorySettingList.add(CategorySettingBean(4, R.mipmap.category_setting_stydy, "学习"))
                        categorySettingList.add(CategorySettingBean(5, R.mipmap.category_setting_entertainment, "娱乐"))
                        categorySettingList.addAll(ScheduleUtils.getCategoryList())
                        // The edited entry becomes the current selection, using the position
                        // captured by the long press.
                        categoryId = position
                        categoryString = categorySettingAdapter.data[position].data
                        categorySettingAdapter.setCategoryId(categoryId)
                        categorySettingAdapter.setList(categorySettingList)

                        // Posts the edited bean on the default bus so subscribers on other screens
                        // can refresh.
                        EventBus.getDefault().post(category)
                    }

                })
                updateCategoryDialog?.show()
            }

            // Reports the long press as not handled.
            return@setOnItemLongClickListener false
        }
    }

    override fun setZsLayoutId(): Int {
        return R.layout.activity_category_setting
    }
}
