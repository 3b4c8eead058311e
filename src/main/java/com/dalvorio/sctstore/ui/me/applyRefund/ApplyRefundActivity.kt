/*
 * Lets the user apply for a refund (refundType 1) or a return-and-refund (any other type) on one
 * order by choosing a reason, typing an explanation and attaching up to three photos. initView
 * reads the launch extras and wires the photo slots, reason dialog and submit button, and initData
 * asks the view model for the order detail and the list of reasons. Each view-model result arrives
 * through an observer registered in initViewModel, which fills the amount, goods list and reason
 * text. On submit with photos, the images are compressed one after another and uploaded, and the
 * returned paths feed the final apply request; a success result shows a toast and closes the
 * screen.
 */
package com.dalvorio.sctstore.ui.me.applyRefund

import android.app.Activity
import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.dalvorio.common.utils.PackgeInfoUtil
import com.dalvorio.common.utils.ToastUtil
import com.dalvorio.imagebrowser.Mango
import com.dalvorio.imagebrowser.MultiplexImage
import com.dalvorio.sctstore.R
import com.dalvorio.sctstore.base.App
import com.dalvorio.sctstore.base.BaseActivity
import com.dalvorio.sctstore.helper.EasyPhotoGlideEngine
import com.dalvorio.sctstore.ui.me.orderDetail.OrderDetailData
import com.dalvorio.sctstore.utils.UiUtil
import com.dalvorio.sctstore.widgits.SelectRefundReasonDialog

import id.zelory.compressor.Compressor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ApplyRefundActivity : BaseActivity() {

    companion object {
        private const val ORDER_ID = "ORDER_ID"
        private const val PRODUCT_ID = "PRODUCT_ID"
        private const val REFUND_TYPE = "REFUND_TYPE"
        /**
         * If context is null the function returns before building the intent, so nothing starts.
         * productId defaults to empty; the return-and-refund branch of the order-detail observer
         * matches it against each item's orderDetailId.
         */
        fun start(context: Context?, orderId: String, refundType: Int = 1, productId: String = "") {
            val intent = Intent(context ?: return, ApplyRefundActivity::class.java)
            intent.putExtra(ORDER_ID, orderId)
            intent.putExtra(REFUND_TYPE, refundType)
            intent.putExtra(PRODUCT_ID, productId)
            context.startActivity(intent)
        }
    }

    private var orderId: String = ""
    private var applyRefundAdapter: ApplyRefundAdapter? = null
    private var applyRefundViewModel: ApplyRefundViewModel? = null
    private var refundType: Int = 1 //申请类型1.退款 2.退货退款
    private var productId: String = ""
    /**
     * ivImages and ivDeletes are parallel lists of three slots: index i in one belongs to index i
     * in the other, and refreshPhotos walks both with the same index.
     */
    private val ivImages: MutableList<ImageView> = mutableListOf()
    private val ivDeletes: MutableList<ImageView> = mutableListOf()
    /**
     * Photo i is drawn in slot i, so removing an entry shifts every later photo one slot to the
     * left.
     */
    var selectPhotos: MutableList<Photo> = mutableListOf()
    /**
     * Filled by compressAndUploadImages and cleared at the start of each submit, so parts from an
     * earlier failed attempt are not sent twice.
     */
    private val uploadImageFiles: MutableList<MultipartBody.Part> = mutableListOf()
    /**
     * Stays empty until the refundReasonData observer replaces it, so opening the dialog before
     * then shows no reasons.
     */
    var refundReasonData: RefundReasonData = RefundReasonData()

    override fun getLayoutId(): Int = R.layout.activity_apply_refund

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The light-status-bar flag exists only from API 23 on; it makes the status-bar icons dark
        // against the white toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        orderId = intent.getStringExtra(ORDER_ID)
        refundType = intent.getIntExtra(REFUND_TYPE, 1)
        productId = intent.getStringExtra(PRODUCT_ID)

        initToolbar()
        initViewModel()
        findViewById<TextView>(R.id.btn_select_reason)?.hint =
            if (refundType == 1) getString(R.string.refund_reason2) else getString(R.string.return_sales_reason)

        ivImages.add(findViewById(R.id.iv_update_image1))
        ivImages.add(findViewById(R.id.iv_update_image2))
        ivImages.add(findViewById(R.id.iv_update_image3))
        ivDeletes.add(findViewById(R.id.iv_delete1))
        ivDeletes.add(findViewById(R.id.iv_delete2))
        ivDeletes.add(findViewById(R.id.iv_delete3))

        // A slot marked selected by refreshPhotos holds a photo, and tapping it opens the image
        // browser at that index. An unselected slot opens the album picker, which receives the
        // current selection, limits the total to three and reports back under request code 1000.
        ivImages.forEachIndexed { index, imageView ->
            imageView.setOnClickListener {
                if (it.isSelected) {
                    val list = mutableListOf<MultiplexImage>().apply {
                        selectPhotos.forEach {
                            add(MultiplexImage(it.path, 1))
                        }
                    }
                    Mango.setImages(list)
                    Mango.setPosition(index)
                    Mango.open(this)
                } else
                    EasyPhotos.createAlbum(this, true, EasyPhotoGlideEngine.instance)
                        .setFileProviderAuthority(PackgeInfoUtil.getAppPackgeName(this) + ".provider")
                        .setSelectedPhotos(selectPhotos as ArrayList<Photo>)
                        .setGif(false).setCount(3)
                        .setPuzzleMenu(false).start(1000)
            }
        }

        // The guard ignores taps on slots that hold no photo.
        for (i in ivDeletes.indices) {
            ivDeletes[i].setOnClickListener {
                if (i < selectPhotos.size) {
                    selectPhotos.removeAt(i)
                    refreshPhotos()
                }
            }
        }

        findViewById<TextView>(R.id.btn_select_reason)?.setOnClickListener {
            // Before each opening, only the first reason keeps isSelect set, so earlier picks are
            // not carried into the dialog.
            refundReasonData.data.forEachIndexed { index, body ->
                body.isSelect = index == 0
            }
            SelectRefundReasonDialog(
                this,
                refundReasonData,
                onItemClickListener = object : SelectRefundReasonDialog.OnItemClickListener {
                    override fun onConfirmClick(value: RefundReasonData.Body?) {
                        // A null choice empties the button text, and the empty-reason check in
                        // applyRefund or applyReturnSales then blocks submission.
                        findViewById<TextView>(R.id.btn_select_reason)?.text = value?.content ?: ""
                    }
                }).show()
        }

        // With photos attached, submission goes through the upload and the photosData observer.
        // Without photos, the apply request is sent directly with no imgs entry.
        findViewById<TextView>(R.id.btn_submit)?.setOnClickListener {
            if (selectPhotos.size > 0) {
                uploadImageFiles.clear()
                compressAndUploadImages(0)
            } else {
                if (refundType == 1) applyRefund() else applyReturnSales()
            }
        }

        findViewById<RecyclerView>(R.id.rv_list)?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        applyRefundAdapter = ApplyRefundAdapter(this)
        findViewById<RecyclerView>(R.id.rv_list).adapter = applyRefundAdapter
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        super.initData()
        // The loading view stays up until the view model posts isComplete.
        UiUtil.showLoading(this)
        getOrderDetail()
        getRefundReason()
    }

    private fun getOrderDetail() {
        val map: HashMap<String, String> = hashMapOf()
        map["orderId"] = orderId
        applyRefundViewModel?.getOrderDetail(map, this)
    }

    /**
     * The reason is checked before the explanation, so only the first missing field is reported.
     * The request is keyed by orderId, and imgs is added only when the upload returned at least
     * one path.
     */
    private fun applyRefund(photo: String = "") {
        val refundExplain = findViewById<EditText>(R.id.et_refund_explain)?.text?.trim().toString()
        val refundReason = findViewById<TextView>(R.id.btn_select_reason)?.text?.trim().toString()
        if (refundReason.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.refund_reason2))
            return
        }
        if (refundExplain.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.hint_input_refund_explain))
            return
        }
        UiUtil.showLoading(this)
        val map: HashMap<String, String> = hashMapOf()
        map["orderId"] = orderId
        map["remark"] = refundExplain
        map["reason"] = refundReason
        if (photo.isNotEmpty()) map["imgs"] = photo
        applyRefundViewModel?.applyRefund(map, this)
    }


    /**
     * Unlike applyRefund, this keys the request by the orderDetailId of the first adapter item.
     * For this refund type the adapter holds only the goods whose orderDetailId equals productId.
     */
    private fun applyReturnSales(photo: String = "") {
        val refundExplain = findViewById<EditText>(R.id.et_refund_explain)?.text?.trim().toString()
        val refundReason = findViewById<TextView>(R.id.btn_select_reason)?.text?.trim().toString()
        if (refundReason.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.return_sales_reason))
            return
        }
        if (refundExplain.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.hint_input_refund_explain))
            return
        }
        UiUtil.showLoading(this)
        val map: HashMap<String, String> = hashMapOf()
        map["orderDetailId"] = applyRefundAdapter?.data?.firstOrNull()?.orderDetailId.toString()
        map["remark"] = refundExplain
        map["reason"] = refundReason
        if (photo.isNotEmpty()) map["imgs"] = photo
        applyRefundViewModel?.applyReturnSales(map, this)
    }

    private fun getRefundReason() {
        UiUtil.showLoading(this)
        val map: HashMap<String, String> = hashMapOf()
        map["type"] = refundType.toString()
        applyRefundViewModel?.getRefundReason(map, this)
    }

    /**
     * Photos are compressed one at a time. Compression runs on the IO scheduler and the result is
     * handled on the main thread, where the next index is started. For example, with two photos,
     * index 0 adds a part and, since 1 < 3 and 1 < 2, continues to index 1. Index 1 adds a part,
     * and since 2 < 2 is false, both parts are uploaded together. A failure at any index stops the
     * chain, hides the loading view and shows a toast.
     */
    private fun compressAndUploadImages(index: Int) {
        if (index < 0 || index >= selectPhotos.size) return
        Compressor(this)
            .setMaxWidth(720)
            .setMaxHeight(1280)
            .setQuality(90)
            .compressToFileAsFlowable(File(selectPhotos[index].path))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                val requestBody: RequestBody = RequestBody.create(MediaType.parse("image/jpeg"), it)
                // Each part is sent under the form field "files" with the compressed file's name.
                val photo: MultipartBody.Part = MultipartBody.Part.createFormData("files", it.name, requestBody)
                uploadImageFiles.add(photo)
                // Besides the selection size, the chain stops after three photos, matching the
                // picker's count.
                if ((index + 1) < 3 && (index + 1) < selectPhotos.size)
                    compressAndUploadImages(index + 1)
                else {
                    UiUtil.showLoading(this)
                    applyRefundViewModel?.upLoadMultiImage(uploadImageFiles, this)
                }
            }, Consumer<Throwable> {
                UiUtil.hideLoading()
                ToastUtil.showToast(this, getString(R.string.compress_image_fail))
            });
    }

    @SuppressLint("SetTextI18n")
    private fun initViewModel() {
        applyRefundViewModel = ViewModelProviders.of(this).get(ApplyRefundViewModel::class.java)
        // For a plain refund the shown amount is total plus feight, and every good in the order is
        // listed. Otherwise the amount is the price of the single item whose orderDetailId equals
        // productId, and only that item is listed.
        applyRefundViewModel?.orderDetailData?.observe(this, Observer {
            it?.data?.apply {
                if (refundType == 1) {
                    findViewById<TextView>(R.id.tv_refund_sun)?.text = "¥${this.total.add(this.feight)}"
                    applyRefundAdapter?.refreshData(this.goods)
                } else {
                    findViewById<TextView>(R.id.tv_refund_sun)?.text =
                        "¥${this.goods.firstOrNull { it.orderDetailId == productId }?.price?.toPlainString()}"
                    applyRefundAdapter?.refreshData(this.goods.filter { it.orderDetailId == productId }.toMutableList())
                }
            }
        })

        // The returned paths are joined with ";", so ["a", "b"] becomes "a;b". An empty or null
        // list gives an empty string, and the apply request then leaves out imgs.
        applyRefundViewModel?.photosData?.observe(this, Observer {
            val imgs = StringBuilder()
            it?.data?.forEachIndexed { index, s ->
                if (index == 0) {
                    imgs.append(s)
                } else {
                    imgs.append(";$s")
                }
            }
            if (refundType == 1) applyRefund(imgs.toString()) else applyReturnSales(imgs.toString())
        })

        applyRefundViewModel?.refundReasonData?.observe(this, Observer {
            it?.apply {
                refundReasonData = it
                // The first reason is preset as the button text, so the empty-reason check only
                // fails when the list is empty.
                findViewById<TextView>(R.id.btn_select_reason)?.text =
                    refundReasonData.data.firstOrNull()?.content ?: ""
            }
        })

        // Both success observers react to any posted value in the same way: a toast, then the
        // screen closes.
        applyRefundViewModel?.applyRefundData?.observe(this, Observer {
            ToastUtil.showToast(this, getString(R.string.apply_refund_success))
            finish()
        })

        applyRefundViewModel?.applyReturnSalesData?.observe(this, Observer {
            ToastUtil.showToast(this, getString(R.string.apply_refund_success))
            finish()
        })

        // Every request path posts isComplete, and it is the one place the loading view is hidden
        // after a server call.
        applyRefundViewModel?.isComplete?.observe(this, Observer {
            UiUtil.hideLoading()
        })
    }

    /**
     * An OK result replaces the selection with the photos the picker returns.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker keeps the photos already chosen.
        if (resultCode != Activity.RESULT_OK) return
        // Replacing rather than appending is correct because the picker was opened with the
        // current selection and returns the full new list.
        selectPhotos.clear()
        selectPhotos.addAll(data?.getParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS) ?: listOf())
        refreshPhotos()
    }

    /**
     * Every slot is reset first, then slots below the photo count show their photo and delete
     * button. The slot at exactly the count shows the add icon, and the rest stay invisible. For
     * example, one photo gives slot 0 the photo, slot 1 the add icon and slot 2 hidden. With three
     * photos no add slot appears. isSelected is what the click handler in initView uses to tell a
     * filled slot from an empty one.
     */
    internal fun refreshPhotos() {
        for (i in ivImages.indices) {
            ivImages[i].isSelected = false
            ivImages[i].visibility = View.INVISIBLE
            ivDeletes[i].visibility = View.INVISIBLE
            ivImages[i].setImageResource(R.drawable.shape_round_white1)
            if (i < selectPhotos.size) {
                ivImages[i].isSelected = true
                ivImages[i].visibility = View.VISIBLE
                ivDeletes[i].visibility = View.VISIBLE
                Glide.with(this)
                    .load(File(selectPhotos[i].path))
                    .into(ivImages[i])
            } else if (i == selectPhotos.size) {
                ivImages[i].visibility = View.VISIBLE
                ivImages[i].setImageResource(R.drawable.photo)
            }
        }
    }

    /**
     * The title depends on refundType, so initView must read the extras before it calls this.
     */
    private fun initToolbar() {
        findViewById<View>(R.id.custom_toolbar)?.setBackgroundColor(
            ContextCompat.getColor(
                App.getAppContext(),
                R.color.colorWhite
            )
        )
        findViewById<ImageButton>(R.id.btn_toolbar_left)?.setOnClickListener {
            finish()
        }
        if (refundType == 1) {
            findViewById<TextView>(R.id.tv_toolbar_title)?.text = getString(R.string.refund_apply)
        } else {
            findViewById<TextView>(R.id.tv_toolbar_title)?.text = getString(R.string.sales_return_apply)
        }
    }

}
