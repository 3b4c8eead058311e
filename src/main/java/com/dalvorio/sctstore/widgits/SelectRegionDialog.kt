package com.dalvorio.sctstore.widgits

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.ui.me.createReceiverAddress.CountryData
import com.dalvorio.sctstore.ui.me.createReceiverAddress.RegionAdapter

/**
 * Province -> city -> area picker. Each level is asked of the host with getRegionList(type, parent
 * code): type "1" provinces (parent "0"), "2" cities of a province, "3" areas of a city. The host
 * answers through refreshRegionData. Picking an area reports the names (space separated) and the
 * three codes, then closes. The level tabs go back to an earlier level.
 */
class SelectRegionDialog(context: Context, val listener: SelectRegionDialogListener) :
    Dialog(context, R.style.DialogStyle) {

    interface SelectRegionDialogListener {
        fun getRegionList(type: String, id: String)
        fun result(region: String, areaId: String, cityId: String, proId: String)
    }

    private val adapter = RegionAdapter()
    /**
     * 1 is province, 2 city and 3 area; the level decides what a tapped row means.
     */
    private var level = 1
    private var province: CountryData.Body? = null
    private var city: CountryData.Body? = null

    init {
        // Must come before setContentView, or the window throws.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_select_region)
        window?.setGravity(Gravity.BOTTOM)
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = lp

        adapter.onItemClickListener = object : RegionAdapter.OnItemClickListener {
            override fun onContainerClick(value: CountryData.Body) {
                when (level) {
                    1 -> {
                        province = value
                        showLevel(2)
                    }
                    2 -> {
                        city = value
                        showLevel(3)
                    }
                    else -> {
                        // For example, names "A", "B" and "C" give "A B C"; the codes are reported
                        // area first, then city, then province.
                        listener.result(
                            "${province?.name ?: ""} ${city?.name ?: ""} ${value.name ?: ""}",
                            value.code.toString(), city?.code.toString(), province?.code.toString()
                        )
                        dismiss()
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter

        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener { dismiss() }
        // Tabs only go back; tapping the current or a later level does nothing.
        findViewById<TextView>(R.id.tv_province)?.setOnClickListener { if (level > 1) showLevel(1) }
        findViewById<TextView>(R.id.tv_city)?.setOnClickListener { if (level > 2) showLevel(2) }
    }

    /**
     * The provinces are asked for once the dialog is up, so the host's loading shows above it.
     */
    override fun show() {
        super.show()
        showLevel(1)
    }

    /**
     * Receives the list of the level asked for last.
     */
    fun refreshRegionData(data: CountryData) {
        // Replaces all rows; the level is not checked, so the rows are taken as the current
        // level's.
        adapter.refreshData(data.data)
    }

    private fun showLevel(value: Int) {
        level = value
        // Going back forgets the deeper choices, so a newly picked province needs a new city.
        if (value < 3) city = null
        if (value < 2) province = null
        findViewById<TextView>(R.id.tv_province)?.text = province?.name ?: "Province"
        findViewById<TextView>(R.id.tv_city)?.text = city?.name ?: "City"
        // Only the current level's tab is shown as selected.
        findViewById<TextView>(R.id.tv_province)?.isSelected = value == 1
        findViewById<TextView>(R.id.tv_city)?.isSelected = value == 2
        findViewById<TextView>(R.id.tv_area)?.isSelected = value == 3
        // The old level's rows are cleared so they cannot be picked while the next level loads.
        adapter.refreshData(arrayListOf())
        when (value) {
            // Provinces are asked for with parent "0".
            1 -> listener.getRegionList("1", "0")
            2 -> listener.getRegionList("2", province?.code.toString())
            else -> listener.getRegionList("3", city?.code.toString())
        }
    }
}
