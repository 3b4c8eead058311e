/*
 * Creates a new receiver address or edits an existing one, in a form that also offers deletion
 * when editing. The screen is in edit mode when the incoming address has a non-empty id: the
 * toolbar shows the edit title and the delete button, and the fields are prefilled. Region choice
 * runs through SelectRegionDialog: the dialog asks for a level of regions, the ViewModel loads it,
 * and an observer passes the result back to the dialog. Save and delete send string maps to the
 * ViewModel; their LiveData close the screen, and isComplete hides the loading overlay.
 */
package com.dalvorio.sctstore.ui.me.createReceiverAddress

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.ui.me.receiverAddressList.ReceiverAddressListData
import com.dalvorio.sctstore.utils.UiUtil
import com.dalvorio.sctstore.widgits.SelectRegionDialog
import com.dalvorio.sctstore.widgits.ToastDialog
import kotlinx.android.synthetic.main.activity_create_receiver_address.*

/**
 * 创建收件人地址
 */
class CreateReceiverAddressActivity : BaseActivity() {


    companion object {
        private const val ADDRESS_DATA = "ADDRESS_DATA"

        /**
         * If context is null, the function returns before building the Intent and nothing is
         * launched.
         */
        fun start(context: Context?, addressData: ReceiverAddressListData.Body) {
            val intent = Intent(context ?: return, CreateReceiverAddressActivity::class.java)
            intent.putExtra(ADDRESS_DATA, addressData)
            context.startActivity(intent)
        }
    }

    //地址数据
    private var addressData: ReceiverAddressListData.Body? = null

    // Replaced with a new dialog on every region click; the regionListData observer always targets
    // the latest one.
    var selectRegionDialog: SelectRegionDialog?=null

    //ViewModel
    private var viewModel: CreatReceiverAddressViewModel? = null

    //区
    var areaId = ""
    //市
    var cityId = ""
    //省
    var proId = ""


    override fun getLayoutId(): Int {
        return R.layout.activity_create_receiver_address
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        //修改状态栏字体颜色为深色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, the light status bar flag makes the status bar icons dark. The
            // assignment replaces any other system UI flags on the decor view.
            val decorView = window.decorView
            //设置状态栏字体颜色
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // The safe cast leaves addressData null if the extra is missing or of another type, so the
        // screen then behaves as create mode.
        addressData = intent.getSerializableExtra(ADDRESS_DATA) as? ReceiverAddressListData.Body
        //初始化Toolbar
        initToolbar()

        //ViewModel初始化
        initViewModel()

        /**
         * 数据回显
         */
        if (!addressData?.id.isNullOrEmpty()){
            // Prefills only in edit mode, using the same non-empty id test as initToolbar and
            // editReceiverAddress.
            et_input_receiver?.setText(addressData?.name)
            et_input_phone?.setText(addressData?.phone)
            btn_region?.text = addressData?.area
            et_address_detail?.setText(addressData?.address)
            // A null code becomes the text "null", because toString on a null value returns that
            // string.
            proId = addressData?.proCode.toString()
            cityId = addressData?.cityCode.toString()
            areaId = addressData?.areaCode.toString()
            // The switch is checked only when isDefault equals 1; any other value leaves it
            // unchecked.
            btn_set_default?.setCheckedNoEvent(addressData?.isDefault==1)
        }

        /**
         * 选择区域弹出框
         */
        btn_region?.setOnClickListener {
            selectRegionDialog = SelectRegionDialog(
                this, object : SelectRegionDialog.SelectRegionDialogListener {
                    override fun getRegionList(type: String, id: String) {
                        // The loading overlay shown here is hidden by the isComplete observer
                        // after the region request finishes.
                        UiUtil.showLoading(this@CreateReceiverAddressActivity)
                        getRegionData(type,id)
                    }

                    // Keeps the three codes the dialog returns, so a later save sends these
                    // instead of the prefilled ones.
                    override fun result(region: String, areaId: String, cityId: String, proId: String) {
                        btn_region?.text = region
                        this@CreateReceiverAddressActivity.areaId = areaId
                        this@CreateReceiverAddressActivity.cityId = cityId
                        this@CreateReceiverAddressActivity.proId = proId
                    }

                }
            )
            selectRegionDialog?.show()
        }
        btn_toolbar_right?.setOnClickListener {
            ToastDialog(
                this,
                getString(R.string.confirm_delete_receiver_address),
                getString(R.string.confirm),
                getString(R.string.cancel),
                object : ToastDialog.OnClickListener {
                    override fun onDoClick(toastDialog: ToastDialog) {
                        toastDialog.dismiss()
                    }

                    override fun onCancelClick(toastDialog: ToastDialog) {
                        // Deletion starts from this callback and sends the address id as dataId.
                        // Success finishes the screen through the isDelete observer.
                        UiUtil.showLoading(this@CreateReceiverAddressActivity)
                        deleteReceiverAddress()
                        toastDialog.dismiss()
                    }

                }
            ).show()
        }

        btn_save?.setOnClickListener {
            editReceiverAddress()

        }


    }

    private fun editReceiverAddress(){
        // If a view is null, the safe call yields null and toString gives "null", so the empty
        // check below does not stop it.
        val receiver = et_input_receiver?.text?.trim().toString()
        val phone = et_input_phone?.text?.trim().toString()
        val location = btn_region?.text?.trim().toString()
        val addressDetail = et_address_detail?.text?.trim().toString()
        // The checks run in a fixed order and only the first empty field is reported, for example
        // a missing name before a missing phone.
        if (receiver.isEmpty()) {
            ToastUtil.showToast(App.appContext, getString(R.string.receive_man))
            return
        }
        if (phone.isEmpty()) {
            ToastUtil.showToast(App.appContext, getString(R.string.phone_number))
            return
        }
        if (location.isEmpty()) {
            ToastUtil.showToast(App.appContext, getString(R.string.hint_region))
            return
        }
        if (addressDetail.isEmpty()) {
            ToastUtil.showToast(App.appContext, getString(R.string.hint_address_detail))
            return
        }
        UiUtil.showLoading(this)
        val map = hashMapOf<String, String>()
        // The id is added only when editing. A map without an id is the create request.
        if (!addressData?.id.isNullOrEmpty()){
            map["id"] = addressData?.id.toString()
        }
        map["name"] = receiver
        map["phone"] = phone
        map["area"] = location
        map["address"] = addressDetail
        map["proCode"] = proId
        map["cityCode"] = cityId
        map["areaCode"] = areaId
        // Turns the switch into "1" or "0", so isDefault is always present in the map.
        if (btn_set_default?.isChecked == true) {
            map["isDefault"] = "1"
        } else {
            map["isDefault"] = "0"
        }
        viewModel?.editReceiverAddress(map, this)
    }

    fun getRegionData(type: String, parentId: String) {
        val map = hashMapOf<String, String>()
        // The dialog's type and parent id are sent as type and code. Its result comes back through
        // the regionListData observer.
        map["type"] = type
        map["code"] = parentId
        viewModel?.getRegionList(map, this)
    }

    fun deleteReceiverAddress() {
        val map = hashMapOf<String, String>()
        map["dataId"] = addressData?.id.toString()
        viewModel?.deleteReceiverAddress(map, this)

    }


    /**
     * 初始化ViewModel
     */
    private fun initViewModel() {
        // The observers are registered before any button can send a request, so no result is
        // missed.
        viewModel = ViewModelProviders.of(this).get(CreatReceiverAddressViewModel::class.java)
        // Any value posted on isDelete or isSave closes the screen, whatever that value is.
        viewModel?.isDelete?.observe(this, Observer {
            finish()
        })
        viewModel?.isSave?.observe(this, Observer {
            finish()
        })
        viewModel?.regionListData?.observe(this,object :Observer<CountryData>{
            override fun onChanged(resultCountryData: CountryData?) {
                // Null results are skipped. If no dialog has been created yet, the result is
                // dropped.
                if (resultCountryData!=null) {
                    selectRegionDialog?.refreshRegionData(resultCountryData)
                }
            }

        })
        // One shared signal that hides the loading overlay shown before region, save and delete
        // requests.
        viewModel?.isComplete?.observe(this, Observer {
            UiUtil.hideLoading()
        })
    }


    /**
     * 初始化Toolbar
     */
    private fun initToolbar() {
        custom_toolbar?.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.colorWhite))
        btn_toolbar_left?.setOnClickListener {
            finish()
        }

        btn_toolbar_right?.text=getString(R.string.delete)

        // A missing or empty id means create mode: the title is set for creation and the delete
        // button is hidden but still takes up its space.
        if (addressData?.id.isNullOrEmpty()) {
            tv_toolbar_title?.text=getString(R.string.create_receiver_address)
            btn_toolbar_right?.visibility = View.INVISIBLE
            } else {
            tv_toolbar_title?.text=getString(R.string.edit_receiver_address)
            btn_toolbar_right?.visibility = View.VISIBLE
        }
    }
}
